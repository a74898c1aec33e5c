package app.ui;

import java.io.File;

/**
 * A file entry together with a timestamp and an index.
 */
public final class BackupEntry {
  /**
   * Plain holder whose three fields are set once in the constructor and never change.
   */
  public final File file;
  public final long timestamp;
  public final int index;

  public BackupEntry(File file, long timestamp, int index) {
    this.file = file;
    this.timestamp = timestamp;
    this.index = index;
  }
}
