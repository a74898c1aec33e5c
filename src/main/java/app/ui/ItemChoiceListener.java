package app.ui;

import android.content.DialogInterface;

import com.teltevo.recomp.GameActivity;

import java.util.List;

/**
 * Item listener of the macro list: kind 2 plays the chosen macro once.
 */
public final class ItemChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final GameActivity activity;
    public final List names;

    public ItemChoiceListener(GameActivity activity, List names, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.names = names;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 2: {
                String name = (String) names.get(which);
                // The result line goes to the macro log, as for a remote "play".
                MacroRecorder.playMacro(activity, name, 1, new CallbackAdapter(new FileOrFormatFunction(4), 0, name));
                break;
            }
        }
    }
}
