/*
 * Builds its layout in code from the application's interval log. Each entry gets a row with its
 * phase text, its time and a numeric reps field, and repsFields is index-aligned with log. The
 * send button copies the typed reps into each log entry. It then turns every entry's toCsvData
 * columns into one quoted CSV line and offers the text through a share chooser.
 */
package fi.pritenix.impetus.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.common.ImpetusUtils;
import fi.pritenix.impetus.log.IntervalData;

import java.util.List;

/**
 * The interval log of a finished session: a row per phase with its time and the reps done, and a
 * button that sends the rows as CSV text.
 */
public class IntervalLogDialog extends Activity {

    private List<IntervalData> log;
    private EditText[] repsFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.str_log_title);
        log = ((ImpetusApplication) getApplication()).getIntervalLog();
        // One field per log entry at the same index, so send() can pair fields with entries.
        repsFields = new EditText[log.size()];

        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < log.size(); i++) {
            IntervalData data = log.get(i);
            LinearLayout row = new LinearLayout(this);
            TextView text = new TextView(this);
            text.setText(data.getPhaseData().makeFullDataForDisplay() + "  "
                    + ImpetusUtils.makeTimeText(data.getTime(), false));
            // A width of 0 with weight 1 makes the text fill whatever space the reps field leaves.
            row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            repsFields[i] = new EditText(this);
            repsFields[i].setHint(R.string.str_reps);
            // Shows a number keyboard for the reps count.
            repsFields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            row.addView(repsFields[i]);
            rows.addView(row);
        }
        Button send = new Button(this);
        send.setText(R.string.str_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        rows.addView(send);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(rows);
        setContentView(scroll);
    }

    private void send() {
        StringBuilder csv = new StringBuilder();
        for (int i = 0; i < log.size(); i++) {
            String reps = repsFields[i].getText().toString();
            // An empty field is stored as 0 reps. The value is written into the log entry itself,
            // which is the application's shared list.
            log.get(i).setReps(reps.length() > 0 ? Integer.parseInt(reps) : 0);
            String[] columns = log.get(i).toCsvData();
            for (int c = 0; c < columns.length; c++) {
                // Each column is wrapped in quotes, inner quotes are doubled, and columns are
                // joined by commas. For example, Push "up" becomes "Push ""up""".
                csv.append(c > 0 ? "," : "").append('"').append(columns[c].replace("\"", "\"\"")).append('"');
            }
            csv.append('\n');
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, csv.toString());
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(intent, getString(R.string.str_send)));
    }
}
