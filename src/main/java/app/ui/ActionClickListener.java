package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.teltevo.recomp.CapturesActivity;
import com.teltevo.recomp.R;

import kotlin.jvm.functions.Function0;

/**
 * An {@link View.OnClickListener} used for various UI interactions within a dialog or view.
 *
 * <p>The action performed is determined by the mode:
 *
 * <ul>
 *   <li>0: Goes back on the {@code CapturesActivity}.
 *   <li>1: Opens a confirmation dialog on the {@code CapturesActivity}.
 *   <li>Any other mode: Calls {@code invoke()} on the associated callback.
 * </ul>
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ActionClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
      // In modes 0 and 1 the target must be a CapturesActivity, and in any other mode a Function0.
      switch (mode) {
      case 0: ((CapturesActivity) target).getOnBackPressedDispatcher().onBackPressed();
              return;
      case 1: final CapturesActivity activity = (CapturesActivity) target;
              // The dialog only asks. The confirming action goes to a mode-0 DialogActionListener
              // bound to the same activity.
              new AlertDialog.Builder(activity) {{
                setTitle(R.string.captures_delete_all);
                setMessage(R.string.captures_delete_all_message);
                setNegativeButton(R.string.cancel, null);
                setPositiveButton(R.string.captures_delete_all, new DialogActionListener(0, activity));
                show();
              }};
              return;
      default: ((Function0) target).invoke();
      }
    }
}
