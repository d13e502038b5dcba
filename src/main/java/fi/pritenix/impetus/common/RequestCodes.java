package fi.pritenix.impetus.common;

/**
 * Defines various request codes
 */
public class RequestCodes {

    /**
     * These values overlap the permission codes below (2 and 3). They stay apart only while each
     * set goes to its own result callback.
     */
    public static final int EDIT_CODE = 2;
    public static final int TEMPLATE_CODE = 3;
    public static final int SAVE_CODE = 4;

    /**
     * Code for checking that app has been granted import permission
     */
    public static final int PERMISSION_WRITE_STORAGE_IMPORT = 1;

    /**
     * Code for checking that app has been granted export permission
     */
    public static final int PERMISSION_WRITE_STORAGE_EXPORT = 2;

    /**
     * Code for checking that app has been granted export playlist permission
     */
    public static final int PERMISSION_WRITE_STORAGE_PLAYLIST = 3;
}
