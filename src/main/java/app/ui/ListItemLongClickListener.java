/*
 * Handles a long press on a list row. Kind 0 asks to delete the pressed capture. Other kinds show
 * a driver's name and description with an install button that runs ConfirmActionListener kind 0.
 * Returning true consumes the long press, so no normal click follows it.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.teltevo.recomp.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

// Custom OnItemLongClickListener
public final class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final int kind;
    public final AppCompatActivity owner;

    public ListItemLongClickListener(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        switch (kind) {
            case 0: {
                com.teltevo.recomp.CapturesActivity activity = (com.teltevo.recomp.CapturesActivity) owner;
                // The index matches the tap handler: captures map one-to-one to rows.
                BackupEntry entry = (BackupEntry) ((List) activity.captures).get(position);
                activity.confirmDelete(entry);
                break;
            }
            default: {
                // Row 0 is the clear-driver row and has nothing to describe; driver rows are
                // offset by one, so position 2 shows drivers[1].
                if (position > 0) {
                    com.teltevo.recomp.DriverActivity activity = (com.teltevo.recomp.DriverActivity) owner;
                    DriverInfo driver = activity.drivers.get(position - 1);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(driver.name);
                    builder.setMessage(driver.description);
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.install, new ConfirmActionListener(activity, driver, 0));
                    builder.show();
                }
                break;
            }
        }
        return true;
    }
}
