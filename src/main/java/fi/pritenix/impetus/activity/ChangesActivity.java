/*
 * Shows a bundled HTML changes page in a WebView and records that the user has seen it by storing
 * the app's versionCode under the ImpetusPrefs.SEENCHANGES preference key. The version is saved
 * when the close button is tapped, or when back is pressed and the WebView has no page history
 * left. A back press with history only steps back inside the WebView.
 */
package fi.pritenix.impetus.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.preferences.ImpetusPrefs;

public class ChangesActivity extends AppCompatActivity {

	@BindView(R.id.closeButton) Button closeButton;
	@BindView(R.id.webview) WebView webView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.changes);
		ButterKnife.bind(this);

		initWebView();

		setCloseButtonListener();
	}

	private void setCloseButtonListener() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				markChangesSeen();
				finish();
			}
		});
	}

	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		// The page is a local asset, so password and form-data saving are turned off and only zoom
		// is enabled.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setSupportZoom(true);
		webView.loadUrl("file:///android_asset/changes.html");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Detect when the back button is pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean callSuper = true;
		// Back first walks the WebView history; only when nothing is left does it record the
		// version and let the activity handle the key, which normally finishes it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			callSuper = true;
		}
		else {
			if (keyCode == KeyEvent.KEYCODE_BACK)
				markChangesSeen();
			callSuper = super.onKeyDown(keyCode, event);
		}
		return callSuper;
	}

	/**
	 * commit() writes synchronously, so the value is stored before finish() runs; a missing
	 * package entry is rethrown as IllegalArgumentException.
	 */
	private void markChangesSeen() {
		try {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			final SharedPreferences.Editor editor = prefs.edit();
			int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			editor.putInt(ImpetusPrefs.SEENCHANGES, version);
			editor.commit();
		}
		catch (PackageManager.NameNotFoundException e) {
			throw new IllegalArgumentException("Could not get app version!");
		}
	}

}
