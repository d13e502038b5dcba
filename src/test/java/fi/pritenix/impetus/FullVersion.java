package fi.pritenix.impetus;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test code alone: installs the full version's package, signed like this app, so that the
 * signature check finds it.
 */
final class FullVersion {

    private FullVersion() {
    }

    static void install(ImpetusApplication app) {
        Signature signature = new Signature("30820122300d06092a864886f70d0101");
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signature};
        PackageInfo full = new PackageInfo();
        full.packageName = ImpetusApplication.FULL_PACKAGE;
        full.signatures = new Signature[]{signature};
        shadowOf(pm).installPackage(full);
    }
}
