/*
 * Lets the user check plans from the application's list and export them to a named XML file, which
 * is then offered to other apps through an ACTION_SEND intent. The export button is enabled only
 * while at least one row is checked and write-external-storage permission is held; the permission
 * is requested on create if missing. Confirming the file name dialog rejects names containing any
 * of ImpetusUtils.ILLEGAL_CHARACTERS and otherwise starts ProgressTask. The task writes the file
 * in the background through writeXmlToFile with the checked item ids, then shares it by a
 * FileProvider URI and finishes, or shows the error in a dialog.
 */
package fi.pritenix.impetus.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.adapter.ExportListAdapter;
import fi.pritenix.impetus.common.CustomDialogBuilder;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.common.RequestCodes;

import java.io.File;
import java.nio.charset.Charset;

public class ExportListActivity extends AppCompatActivity {

	private static final Charset charset = Charset.forName("UTF-8");
	private ImpetusApplication controller;

	@BindView(R.id.exportList) ListView listView;
	@BindView(R.id.exportButton) Button exportButton;
	@BindView(R.id.toggleButton) Button toggleButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = (ImpetusApplication)getApplicationContext();
		setContentView(R.layout.export_list);
		ButterKnife.bind(this);
		listView.setAdapter(new ExportListAdapter(this, R.layout.export_list_row, controller.getPlans()));
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If every row is checked all are unchecked, otherwise all are checked: with 3
				// rows and 2 checked, allSelected is false and all three become checked.
				final int num = listView.getCheckItemIds().length;
				boolean allSelected = (num==listView.getAdapter().getCount());
				for (int i=0; i<listView.getAdapter().getCount(); i++) {
					listView.setItemChecked(i, !allSelected);
				}
				// setItemChecked does not fire the item click listener, so the button state is
				// recomputed here with the same rule.
				exportButton.setEnabled(listView.getCheckItemIds().length > 0 &&
						ContextCompat.checkSelfPermission(ExportListActivity.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
			}
		});
		// Starts disabled because no row is checked yet.
		exportButton.setEnabled(false);
		exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExport();
			}
		});
		// Rows must not take focus, or clicks would not reach the list to toggle the checked
		// state.
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				exportButton.setEnabled(listView.getCheckItemIds().length > 0 
						&& ContextCompat.checkSelfPermission(ExportListActivity.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
			}				
		});
		ActionBar bar = getSupportActionBar();
		bar.setTitle(R.string.str_export);
		bar.setDisplayHomeAsUpEnabled(true);
		// The result comes back under RequestCodes.PERMISSION_WRITE_STORAGE_EXPORT.
		if(ContextCompat.checkSelfPermission(ExportListActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestCodes.PERMISSION_WRITE_STORAGE_EXPORT);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
			// The up arrow simply finishes; other items go to the default handling.
			case android.R.id.home:
				finish();
				break;
			default:
				retval = super.onOptionsItemSelected(item);
		}
		return retval;
	}

	@Override
    protected void onResume() {
        super.onResume();
		listView.setItemsCanFocus(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void confirmExport() {
		LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.export_dialog, null);
        // The message names the default export directory under the external storage root.
        new CustomDialogBuilder(this)
        	.setCustomView(textEntryView)
        	.setMessage(getResources().getString(R.string.str_export_dir, 
        			new File(Environment.getExternalStorageDirectory(), 
        					getResources().getString(R.string.str_dir_default)).getAbsolutePath()))
        	.setPositiveButton(R.string.str_common_ok, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        			EditText fileText = (EditText) textEntryView.findViewById(R.id.filename);
        			String filename = fileText.getText().toString();
        			// An empty name just closes the dialog with no export and no message.
        			if (filename != null && filename.length() > 0) {
        				boolean fileOk = true;
        				// A single illegal character rejects the name and shows an alert crouton
        				// instead of exporting.
        				for (final char c : ImpetusUtils.ILLEGAL_CHARACTERS) {
        					if (filename.indexOf(c) != -1) {
        						fileOk = false;
        						break;
        					}
        				}
        				if (fileOk) {
        					new ProgressTask(filename, ExportListActivity.this).execute();
        				}
        				else {
							Crouton.makeText(ExportListActivity.this, R.string.str_filename_invalid, Style.ALERT).show();
        				}
        			}
        		}
        	})
        	.setNegativeButton(R.string.str_common_cancel, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        			dialog.dismiss();
        		}
        	})
        	.show();
    }

	private class ProgressTask extends AsyncTask<String, Void, Boolean> {

		private Context context;
		private ProgressDialog dialog;
		/**
		 * Set by doInBackground and read in onPostExecute; error is set only on failure.
		 */
		private File file;
		private Throwable error;
		private String filename;
		
		public ProgressTask(String filename, ExportListActivity activity) {
			this.context = activity;
			this.dialog = new ProgressDialog(context);
			this.filename = filename;
		}
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage(getResources().getString(R.string.str_export_on));
			dialog.show();
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The dialog may already be gone, so it is dismissed only while showing.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (success) {
				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
				// getUriForFile needs a FileProvider registered under this authority whose paths
				// cover the written file.
				Uri uri = FileProvider.getUriForFile(ExportListActivity.this, "fi.pritenix.impetus.provider", file);
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				sendIntent.setType("text/xml");
				ExportListActivity.this.startActivity(sendIntent);
				ExportListActivity.this.finish();
			}
			else {
				// On failure the exception's message is inserted into the error text; a null
				// message is formatted as "null".
				new CustomDialogBuilder(ExportListActivity.this)
					.setMessage(getResources().getString(R.string.str_export_error, error.getMessage()))
					.setPositiveButton(R.string.str_common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
			}
		}
		
		@Override
		protected Boolean doInBackground(String... args) {
			Boolean success;
			try {
				// Any exception from the write is kept in error and reported as failure; the
				// checked ids are read when the task runs.
				file = controller.writeXmlToFile(filename, listView.getCheckItemIds());
				success = true;
			}
			catch(Exception e) {
				error = e;
				success = false;
			}
			return success;
		}
	}

}
