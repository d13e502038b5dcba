/*
 * Builds a centred column in code with a message and a button. The button asks the application to
 * end the session, and the screen changes only if the application reports that ending may proceed.
 * The fragment must sit in a MainActivity, because the click handler casts its activity to that
 * class.
 */
package fi.pritenix.impetus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.pritenix.impetus.ImpetusApplication;
import fi.pritenix.impetus.R;
import fi.pritenix.impetus.SessionCallback;
import fi.pritenix.impetus.activity.MainActivity;

/**
 * Shown on the edit tab while a session is on: editing first ends the session.
 */
public class ConfirmFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView message = new TextView(getActivity());
        message.setText(R.string.str_abandon_confirm);
        layout.addView(message);
        Button button = new Button(getActivity());
        button.setText(R.string.str_abandon);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so that the callback can use it, since the callback runs only once the
                // exit question is answered.
                final MainActivity activity = (MainActivity) getActivity();
                ImpetusApplication controller = (ImpetusApplication) activity.getApplication();
                controller.confirmSessionExit(activity, new SessionCallback() {
                    @Override
                    public void canProceed(boolean proceed) {
                        // A false answer leaves this screen as it is.
                        if (proceed) {
                            // Switching away and back makes the edit tab choose its fragment
                            // again, now with no session; EditTest expects a SimpleEditFragment
                            // under the tag edit after this.
                            activity.switchToTab(0);
                            activity.switchToTab(1);
                        }
                    }
                });
            }
        });
        layout.addView(button);
        return layout;
    }
}
