package androidx.profileinstaller;

/**
 * Stand-in for the profileinstaller library's initializer, which is not on the class path: the
 * type UiTask kind 0 casts its target to.
 */
public final class ProfileInstallerInitializer {
}
