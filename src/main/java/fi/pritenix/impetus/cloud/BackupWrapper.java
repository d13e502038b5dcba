package fi.pritenix.impetus.cloud;

import android.app.backup.BackupManager;
import android.content.Context;

/**
 * Keeps BackupManager out of classes that load where it does not exist.
 */
public class BackupWrapper {

    static {
        try {
            Class.forName("android.app.backup.BackupManager");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private final BackupManager backupManager;

    /**
     * Loading this class fails where BackupManager is missing; calling this makes it load.
     */
    public static void checkAvailable() {
    }

    public BackupWrapper(Context context) {
        backupManager = new BackupManager(context);
    }

    public void dataChanged() {
        backupManager.dataChanged();
    }
}
