package app.ui;

import java.io.File;

/**
 * A capture folder together with its total size in bytes and its number of files.
 */
public final class BackupEntry {
  /**
   * Plain holder whose three fields are set once in the constructor and never change.
   */
  public final File file;
  public final long totalBytes;
  public final int fileCount;

  public BackupEntry(File file, long totalBytes, int fileCount) {
    this.file = file;
    this.totalBytes = totalBytes;
    this.fileCount = fileCount;
  }
}
