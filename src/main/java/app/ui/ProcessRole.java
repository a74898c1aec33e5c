package app.ui;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;

/* Tells the game process (its name ends in ":game") apart from the launcher process. */
public final class ProcessRole implements Function0<Object> {
    @Override
    public final Object invoke() {
        String str;
        try {
            String cmdline = FilesKt.readText(new File("/proc/self/cmdline"), Charsets.UTF_8);
            str = StringsKt.substringBefore(cmdline, '\u0000', cmdline);
        } catch (Throwable unused) {
            str = "";
        }
        if (StringsKt.endsWith(str, ":game", false)) {
            return "game";
        }
        return "launcher";
    }
}
