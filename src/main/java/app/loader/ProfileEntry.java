package app.loader;

/**
 * Stand-in for profileinstaller's DexProfileData (package-private in the library): one dex file's
 * entry of a profile, as AssetLoader keeps them.
 */
public final class ProfileEntry {
}
