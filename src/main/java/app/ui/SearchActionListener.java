package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * An OnEditorActionListener implementation for a text input field in a dialog.
 *
 * <p>When the done action ({@link EditorInfo#IME_ACTION_DONE}) is performed,
 * this listener performs a click on the dialog's positive button.</p>
 */
public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final AlertDialog dialog;
    public SearchActionListener(AlertDialog dialog) { this.dialog = dialog; }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action is consumed. Returning false for any other action leaves the text
        // view to apply its default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
          return true;
        }
        return false;
      }
}
