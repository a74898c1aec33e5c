/*
 * Immutable value holder of four int counts, compared and hashed on all four fields and printed in
 * a data-class style string.
 */
package app.ui;

/**
 * Magic, version, shader and pipeline counts of a pipeline seed.
 */
public final class SeedCounts {
  public final int magic, version, shaders, pipelines;

  public SeedCounts(int magic, int version, int shaders, int pipelines) {
    this.magic = magic;
    this.version = version;
    this.shaders = shaders;
    this.pipelines = pipelines;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    // The instanceof test also rejects null, so equals(null) returns false.
    if (!(other instanceof SeedCounts)) return false;
    SeedCounts that = (SeedCounts) other;
    if (this.magic != that.magic) return false;
    if (this.version != that.version) return false;
    if (this.shaders != that.shaders) return false;
    return this.pipelines == that.pipelines;
  }

  @Override
  public final int hashCode() {
    // Folds the fields in declaration order with multiplier 31, so (1, 2, 3, 4) gives
    // ((1·31+2)·31+3)·31+4 = 31810; equal objects always hash alike.
    int result = Integer.hashCode(this.magic);
    result = 31 * result + Integer.hashCode(this.version);
    result = 31 * result + Integer.hashCode(this.shaders);
    result = 31 * result + Integer.hashCode(this.pipelines);
    return result;
  }

  @Override
  public final String toString() {
    return "SeedCounts(magic=" + this.magic + ", "
        + "version=" + this.version + ", "
        + "shaders=" + this.shaders + ", "
        + "pipelines=" + this.pipelines + ")";
  }
}
