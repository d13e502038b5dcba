/*
 * Imports plans from an in-memory XML byte array on the background thread. It parses the bytes,
 * saves the plans, and reports the outcome through the inherited plans and error fields and its
 * Boolean result.
 */
package fi.pritenix.impetus.task;

import android.app.Activity;

public class ByteImportProgressTask extends ImportProgressTask {

    private final byte[] bytes;

    public ByteImportProgressTask(final Activity activity,
            final byte[] bytes) {
        super(activity);
        this.bytes = bytes;
    }

    /**
     * The string arguments are ignored. Saving runs only after parsing succeeds. If saving throws,
     * plans stays set even though false is returned.
     */
    @Override
    protected Boolean doInBackground(String... strings) {
        boolean success;
        try {
            plans = controller.parseXml(bytes);
            controller.savePlans(plans);
            success = true;
        } catch (Exception e) {
            error = e;
            success = false;
        }
        return success;
    }
}
