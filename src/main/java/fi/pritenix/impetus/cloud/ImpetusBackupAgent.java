package fi.pritenix.impetus.cloud;

import android.annotation.TargetApi;
import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

@TargetApi(8)
public class ImpetusBackupAgent extends BackupAgentHelper {

    // A key to uniquely identify the set of backup data
    static final String PREFS_BACKUP_KEY = "prefs";

    // Allocate a helper and add it to the backup agent
    @Override
    public void onCreate() {
        // SharedPreferencesBackupHelper takes the preference file name as given to
        // getSharedPreferences, so PREFS must match the file PreferenceManager writes.
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
        // Restored data is matched to this helper by key, so renaming the key leaves earlier
        // backups unread.
        addHelper(PREFS_BACKUP_KEY, helper);
    }

    // Name of file with preferences provided by PreferenceManager
    static final String PREFS = "fi.pritenix.impetus_preferences";
}
