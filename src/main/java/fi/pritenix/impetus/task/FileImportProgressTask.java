/*
 * Imports plans from an XML file on the background thread, using the same parse-then-save steps as
 * the byte variant. Any exception is kept in the inherited error field instead of being thrown.
 */
package fi.pritenix.impetus.task;

import android.app.Activity;

import java.io.File;

public class FileImportProgressTask extends ImportProgressTask {

    private final File file;

    public FileImportProgressTask(final Activity activity,
            final File file) {
        super(activity);
        this.file = file;
    }

    /**
     * The string arguments are unused. A parse failure skips savePlans. A save failure leaves the
     * parsed plans assigned while still returning false.
     */
    @Override
    protected Boolean doInBackground(String... strings) {
        boolean success;
        try {
            plans = controller.parseXml(file);
            controller.savePlans(plans);
            success = true;
        } catch (Exception e) {
            error = e;
            success = false;
        }
        return success;
    }
}
