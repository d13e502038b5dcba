/*
 * Controls a bar with a message and an undo button. showUndoBar stores the message and token and
 * makes the bar visible. hideUndoBar hides the bar and sets both to null. The button hides the bar
 * and then calls the listener's onUndo. onSaveInstanceState writes the message and token into a
 * Bundle, and onRestoreInstanceState shows the bar again only when a message was saved, so a
 * hidden bar stays hidden after recreation.
 */
package fi.pritenix.impetus.common;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import fi.pritenix.impetus.R;

/**
 * Shows the undo bar after a delete; its button hands the token back to the listener.
 */
public class UndoBarController {

    private static final String STATE_MESSAGE = "undo_message";
    private static final String STATE_TOKEN = "undo_token";

    public interface UndoListener {
        void onUndo(Parcelable token);
    }

    private final View barView;
    private final TextView messageView;
    private final UndoListener listener;
    private CharSequence message;
    private Parcelable token;

    public UndoBarController(View undobar, UndoListener undoListener) {
        barView = undobar;
        listener = undoListener;
        messageView = (TextView) barView.findViewById(R.id.undobar_message);
        barView.findViewById(R.id.undobar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideUndoBar();
                listener.onUndo(token);
            }
        });
        // The bar starts hidden, with no message or token.
        hideUndoBar();
    }

    public void showUndoBar(boolean immediate, CharSequence message, Parcelable token) {
        this.message = message;
        this.token = token;
        messageView.setText(message);
        barView.setVisibility(View.VISIBLE);
        // A normal show fades in from fully transparent. Restoring passes immediate as true so the
        // bar appears at once.
        if (!immediate) {
            barView.setAlpha(0f);
            barView.animate().alpha(1f);
        }
    }

    public void hideUndoBar() {
        barView.setVisibility(View.GONE);
        // A null message marks the bar as hidden for save and restore.
        message = null;
        token = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putCharSequence(STATE_MESSAGE, message);
        outState.putParcelable(STATE_TOKEN, token);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing message means the bar was hidden when the state was saved, so nothing is
        // shown.
        if (savedInstanceState != null && savedInstanceState.getCharSequence(STATE_MESSAGE) != null) {
            showUndoBar(true, savedInstanceState.getCharSequence(STATE_MESSAGE),
                    savedInstanceState.getParcelable(STATE_TOKEN));
        }
    }
}
