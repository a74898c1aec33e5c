package app.ui;

import android.util.Log;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Single-argument function whose {@link #mode} selects the work: checking
 * whether a file is a regular file, returning Unit, incrementing an integer,
 * logging a macro line, or formatting a byte as two hex digits.
 */
public final class FileOrFormatFunction implements Function1 {
    public final int mode;
  public FileOrFormatFunction(int mode) { this.mode = mode; }

    @Override
    public final Object invoke(Object arg) {
      // The argument type must match the mode or the cast fails. Modes 0, 1, 7 and any unlisted
      // mode all return whether the File is a regular file.
      switch (mode) {
      case 0: return ((File) arg).isFile();
      case 1: return ((File) arg).isFile();
      case 2: return Unit.INSTANCE;
      case 3: return ((Integer) arg) + 1;
      case 4: return Log.i("PES17.Macro", (String) arg);
      // %02x on a byte gives two lowercase digits; for example, (byte) -1 becomes ff.
      case 5: return String.format("%02x", (byte) arg);
      case 6: return String.format("%02x", (byte) arg);
      case 7: return ((File) arg).isFile();
      }
      return ((File) arg).isFile();
    }
};
