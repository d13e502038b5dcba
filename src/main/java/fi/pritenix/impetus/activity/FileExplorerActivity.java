/*
 * Lets the user walk the folder tree, starting at the external storage root and listing only
 * subfolders and .xml files. Tapping a listed .xml file starts a FileImportProgressTask for it.
 * show() sets the current folder and rebuilds names, and the click listener maps a tapped position
 * back into that same list. For this reason names, current and the adapter must change together.
 */
package fi.pritenix.impetus.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.task.FileImportProgressTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the storage folders; a picked .xml file is imported.
 */
public class FileExplorerActivity extends AppCompatActivity {

    /**
     * Label of the row that goes up one folder. The click handler recognises that row by this
     * exact text.
     */
    private static final String UP = "..";

    @BindView(R.id.path) TextView pathName;
    @BindView(R.id.fileList) ListView listView;

    private File current;
    private final List<String> names = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_explorer);
        ButterKnife.bind(this);
        getSupportActionBar().setTitle(R.string.str_import);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = names.get(position);
                // Folder rows carry a trailing separator, for example "Music/". java.io.File drops
                // that separator, so new File(current, "Music/") still names the folder.
                File picked = name.equals(UP) ? current.getParentFile() : new File(current, name);
                if (picked.isDirectory()) {
                    show(picked);
                } else if (name.toLowerCase().endsWith(".xml")) {
                    new FileImportProgressTask(FileExplorerActivity.this, picked).execute();
                }
            }
        });
        // Browsing starts at the root of external storage.
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        current = dir;
        pathName.setText(dir.getAbsolutePath());
        names.clear();
        // The filesystem root has no parent, so it gets no ".." row.
        if (dir.getParentFile() != null) {
            names.add(UP);
        }
        // list() returns null when the folder cannot be read. In that case only the ".." row, if
        // any, is shown.
        String[] files = dir.list();
        if (files != null) {
            // Names are sorted in plain String order, so uppercase names come before lowercase
            // ones and folders are mixed in with files.
            Arrays.sort(files);
            for (String file : files) {
                File f = new File(dir, file);
                if (f.isDirectory() || file.toLowerCase().endsWith(".xml")) {
                    names.add(f.isDirectory() ? file + File.separator : file);
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }
}
