/*
 * Offers the full version and opens its store page. remindFullVersion shows an OK/Cancel dialog
 * whose OK button calls buyFull. buyFull opens the str_impetus_plus_market URI with an ACTION_VIEW
 * intent.
 */
package fi.pritenix.impetus.activity.options;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.common.CustomDialogBuilder;

public class FullVersionReminder {

	public static void remindFullVersion(final Activity activity) {
		new CustomDialogBuilder(activity)
		.setMessage(R.string.str_version_reminder)
		.setPositiveButton(R.string.str_common_ok, new DialogInterface.OnClickListener() {
 
			public void onClick(final DialogInterface dialog, final int id) {
				// The store activity is started before the dialog is dismissed. Cancel only
				// dismisses.
				buyFull(activity);
				dialog.dismiss();
			}
		}) 
		.setNegativeButton(R.string.str_common_cancel, new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
			}
		})
		.show();
	}

	public static void buyFull(final Activity activity) {
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(
	    		activity.getResources().getString(R.string.str_impetus_plus_market)));
	    activity.startActivity(goToMarket);
	}

}
