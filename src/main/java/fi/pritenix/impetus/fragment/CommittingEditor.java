package fi.pritenix.impetus.fragment;

/**
 * Editors whose values AbstractPagerFragment writes back through commit during onPause.
 */
public interface CommittingEditor {

    /**
     * Commit possibly changed values.
     *
     * @return true if new information was committed, false otherwise
     */
    boolean commit();

}
