/*
 * Base for plan imports that run off the UI thread. A progress dialog is shown before the
 * subclass's doInBackground runs, and afterwards a message gives either the number of imported
 * plans or a failure notice.
 */
package fi.pritenix.impetus.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.common.CustomDialogBuilder;
import fi.pritenix.impetus.element.container.Plan;

import java.util.List;

/**
 * Imports plans off the UI thread with a progress dialog, then tells how it went.
 */
public abstract class ImportProgressTask extends AsyncTask<String, Void, Boolean> {

    protected final ImpetusApplication controller;
    protected List<Plan> plans;
    protected Exception error;
    private final Activity activity;
    private final ProgressDialog dialog;

    public ImportProgressTask(Activity activity) {
        this.activity = activity;
        // The application context is cast to ImpetusApplication once, for use by subclasses.
        this.controller = (ImpetusApplication) activity.getApplicationContext();
        this.dialog = new ProgressDialog(activity);
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(activity.getString(R.string.str_import_on));
        dialog.show();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // The dialog may already have been closed, for example with back, so it is dismissed only
        // while it is still showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // The result is unboxed here, so doInBackground must return non-null, and on true plans
        // must be set because its size goes into the message.
        String message = success
                ? activity.getString(R.string.str_import_done, plans.size())
                : activity.getString(R.string.str_import_failed);
        new CustomDialogBuilder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.str_common_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
