package app.ui;

import files.FileUtil;
import functions.Callback;
import text.PathUtils;
import text.StringUtils;

import java.io.File;

/* Tells the game process (its name ends in ":game") apart from the launcher process. */
public final class ProcessRole implements Callback {
    @Override
    public final Object get() {
        String str;
        try {
            str = StringUtils.firstField(FileUtil.readText(new File("/proc/self/cmdline")), '\u0000');
        } catch (Throwable unused) {
            str = "";
        }
        if (PathUtils.hasPart(str, ":game", false)) {
            return "game";
        }
        return "launcher";
    }
}
