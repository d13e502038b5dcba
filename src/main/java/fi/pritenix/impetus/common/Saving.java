package fi.pritenix.impetus.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.ImpetusApplication.PlanSaveListener;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.element.container.Plan;

/**
 * Public tools for prompt plan names and such.
 */
public class Saving {

    /**
     * Prompt for saving new plan to SQLite database.
     *
     * @param activity    Current activity
     * @param application Application instance
     * @param listener    Saved event listener
     * @param unsaved     Plan to be saved
     */
    public static void promptNew(Activity activity, ImpetusApplication application, PlanSaveListener listener, Plan unsaved) {
        CustomDialogBuilder alert = new CustomDialogBuilder(activity);
        alert.setTitle(R.string.str_new_preset);

        // Nothing is prefilled here, so the name box starts empty and OK starts disabled.
        prompt(
                activity,
                application,
                listener,
                alert,
                new SaveNewTask(activity, application, unsaved)
        );
    }

    /**
     * Prompt for renaming an old plan to SQLite database.
     *
     * @param activity    Current activity
     * @param application Application instance
     * @param listener    Saved event listener
     */
    public static void promptRename(Activity activity, ImpetusApplication application, PlanSaveListener listener) {
        CustomDialogBuilder alert = new CustomDialogBuilder(activity);
        alert.setTitle(R.string.str_menu_rename_plan);

        prompt(
                activity,
                application,
                listener,
                alert,
                new SaveTask(activity, application)
        );
        // This must run after prompt, which assigns nameText and summaryText from the shown
        // dialog. Setting the name fires the TextWatcher, which enables OK for a non-blank name.
        initName(application);
    }

    /**
     * Prompt for copying old plan to SQLite database.
     *
     * @param activity    Current activity
     * @param application Application instance
     * @param listener    Saved event listener
     */
    public static void promptCopy(Activity activity, ImpetusApplication application, PlanSaveListener listener) {
        CustomDialogBuilder alert = new CustomDialogBuilder(activity);
        alert.setTitle(R.string.str_menu_copy_plan);

        prompt(
                activity,
                application,
                listener,
                alert,
                new CopyTask(activity, application)
        );
        // Same ordering as in promptRename: the fields exist only after prompt has shown the
        // dialog.
        initName(application);
    }

    /**
     * Copies items from Plan to prompt dialog.
     *
     * @param application Application instance
     */
    private static void initName(ImpetusApplication application) {
        // suggest existing name
        Plan plan = application.getCurrentPlan();
        nameText.setText(plan.getDescription());
        // put cursor at the end
        nameText.setSelection(nameText.getText().length());
        summaryText.setText(plan.getSummary());
    }

    /**
     * Inflates plan details layout and shows dialog with it.
     *
     * @param activity    Current activity
     * @param application Application instance
     * @param listener    Saved event listener
     * @param alert       Empty builder prepared for showing dialog
     * @param task        Corresponding task for the save case: save, rename or copy
     */
    private static void prompt(final Activity activity, final ImpetusApplication application, final PlanSaveListener listener, final CustomDialogBuilder alert, final SaveTask task) {
        // preset_details provides the preset_name and preset_summary fields, which are looked up
        // after show.
        alert.setCustomView(R.layout.preset_details);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The text is read from the static fields at click time, so it comes from the most
                // recently shown prompt.
                String name = nameText.getText().toString();
                String summary = summaryText.getText().toString();
                // An AsyncTask runs only once. Each prompt builds its own task, so a second
                // execute on the same task would throw IllegalStateException.
                task.execute(new SaveTask.TaskParams(name, summary, listener));
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        // show dialog and focus on name box immediately with keyboard
        AlertDialog dialog = alert.show();
        // These views can be found only after show has created the dialog content.
        nameText = (EditText) dialog.findViewById(R.id.preset_name);
        summaryText = (EditText) dialog.findViewById(R.id.preset_summary);
        // The keyboard opens together with the dialog so the name can be typed immediately.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        nameText.requestFocus();
        // getButton is used after show because the buttons exist only once the dialog is created.
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        setListener(nameText, positive);
    }

    /**
     * These fields are shared by every prompt and hold the views of the last shown dialog, so only
     * one prompt can be served at a time.
     */
    private static EditText nameText;
    private static EditText summaryText;

    /**
     * Sets dialog's positive button enabled depending on whether EditText has content.
     *
     * @param input  EditText to listen
     * @param button Dialog's positive button to enable or disable
     */
    private static void setListener(final EditText input, final Button button) {
        // set positive button disabled if empty
        if (input.getText().toString().trim().length() == 0) {
            // Whitespace-only names count as empty because of the trim. This only disables OK;
            // re-enabling is left to the watcher.
            button.setEnabled(false);
        }
        // enable if changed to not empty
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state is recomputed after every edit, so clearing the name disables
                // OK again.
                button.setEnabled(input.getText().toString().trim().length() > 0);
            }
        });
    }

    /**
     * Saves plan to SQLite database in background including progress dialog and return listener.
     */
    private static class SaveTask extends AsyncTask<SaveTask.TaskParams, Void, Long> {

        private final Activity activity;
        protected final ImpetusApplication application;
        private ProgressDialog dialog;
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes writes from the
         * background step visible to onPostExecute.
         */
        protected PlanSaveListener listener;

        public SaveTask(Activity activity, ImpetusApplication application) {
            this.activity = activity;
            this.application = application;
        }

        /**
         * Runs on the UI thread before the background work starts, so the progress dialog is shown
         * first.
         */
        protected void onPreExecute() {
            // set progress dialog
            dialog = new ProgressDialog(activity);
            dialog.setIndeterminate(true);
            dialog.setMessage(application.getResources().getString((R.string.str_saving)));
            dialog.show();
        }

        /**
         * Runs off the UI thread. Only params[0] is used.
         */
        protected Long doInBackground(TaskParams... params) {
            // set new values for the same Plan
            String name = params[0].getName();
            String summary = params[0].getSummary();
            listener = params[0].getListener();
            Plan plan = application.getCurrentPlan();
            plan.setDescription(name);
            plan.setSummary(summary);
            // save current and replace loaded by copy of the new
            long id = application.savePlan();
            application.loadPlanToCurrent(id, false);
            return id;
        }

        protected void onPostExecute(Long result) {
            // The progress dialog may already be gone when the task ends, so it is dismissed only
            // if still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The listener receives the stored plan's id on the UI thread.
            listener.planSaved(result);
        }

        /**
         * Wrapper for parameters.
         */
        public static class TaskParams {

            /**
             * These fields are final, so the values captured at click time cannot change while the
             * task runs.
             */
            private final String name;
            private final String summary;
            private final PlanSaveListener listener;

            public TaskParams(String name, String summary, PlanSaveListener listener) {
                this.name = name;
                this.summary = summary;
                this.listener = listener;
            }

            public String getName() {
                return name;
            }

            public String getSummary() {
                return summary;
            }

            public PlanSaveListener getListener() {
                return listener;
            }
        }
    }

    /**
     * Saves plan as new to SQLite database.
     */
    private static class SaveNewTask extends SaveTask {

        /**
         * This is the plan passed in, not the current one. It becomes current only through
         * loadPlanToCurrent below.
         */
        private final Plan unsaved;

        public SaveNewTask(Activity activity, ImpetusApplication application, Plan unsaved) {
            super(activity, application);
            this.unsaved = unsaved;
        }

        protected Long doInBackground(TaskParams... params) {
            // set new values for the same Plan
            String name = params[0].getName();
            String summary = params[0].getSummary();
            listener = params[0].getListener();
            unsaved.setDescription(name);
            unsaved.setSummary(summary);
            // save new and assign it as current
            long id = application.savePlan(unsaved);
            application.loadPlanToCurrent(id, false);
            return id;
        }
    }

    /**
     * Saves copy of plan to SQLite database.
     */
    private static class CopyTask extends SaveTask {

        public CopyTask(Activity activity, ImpetusApplication application) {
            super(activity, application);
        }

        protected Long doInBackground(TaskParams... params) {
            // set new values for the same Plan
            String name = params[0].getName();
            String summary = params[0].getSummary();
            listener = params[0].getListener();
            // The current plan's name and summary are changed in memory before copying. The loaded
            // copy then replaces it as the current plan.
            Plan plan = application.getCurrentPlan();
            plan.setDescription(name);
            plan.setSummary(summary);
            // save copy and switch to new plan
            long id = application.copyPlan();
            application.loadPlanToCurrent(id, false);
            return id;
        }
    }
}
