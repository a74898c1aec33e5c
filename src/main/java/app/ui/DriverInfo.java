/*
 * Immutable record of one driver's metadata as read from its meta.json by DriverRepository, plus
 * the folder it was read from. Equality covers all eight fields, so two reads of the same
 * unchanged folder compare equal.
 */
package app.ui;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class DriverInfo {

	/**
	 * The folder that holds meta.json and the library. After an import it is the final target
	 * folder, because importDriver re-reads the info from there.
	 */
	public final File directory;

	public final String name;

	public final String description;

	public final String author;

	public final String version;

	/**
	 * File name of the driver library, relative to directory. readDriverInfo only builds an
	 * instance when this name is non-empty and the file exists.
	 */
	public final String library;

	public final String vendor;

	/**
	 * Lowest Android API level the driver declares; 0 when meta.json omits minApi.
	 */
	public final int minimumApi;

	public DriverInfo(File directory, String name, String description, String author, String version, String library, String vendor, int minimumApi) {
		this.directory = directory;
		this.name = name;
		this.description = description;
		this.author = author;
		this.version = version;
		this.library = library;
		this.vendor = vendor;
		this.minimumApi = minimumApi;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DriverInfo)) {
			return false;
		}
		DriverInfo other = (DriverInfo) o;
		File otherDirectory = other.directory;
		// Fields are compared with Kotlin's null-safe equality, so two nulls match.
		if (!Intrinsics.areEqual(this.directory, otherDirectory)) {
			return false;
		}
		if (!Intrinsics.areEqual(name, other.name)) {
			return false;
		}
		if (!Intrinsics.areEqual(description, other.description)) {
			return false;
		}
		if (!Intrinsics.areEqual(author, other.author)) {
			return false;
		}
		if (!Intrinsics.areEqual(version, other.version)) {
			return false;
		}
		if (!Intrinsics.areEqual(library, other.library)) {
			return false;
		}
		if (!Intrinsics.areEqual(vendor, other.vendor)) {
			return false;
		}
		return minimumApi == other.minimumApi;
	}

	@Override
	public final int hashCode() {
		// The result works out to directory*31^7 + name*31^6 + description*31^5 + author*31^4 +
		// version*31^3 + library*31^2 + vendor*31 + minimumApi. Int overflow wraps.
		int result = directory.hashCode() * 31;
		result = (name.hashCode() + result) * 31;
		result = (description.hashCode() + result) * 31;
		result = (author.hashCode() + result) * 31;
		result = (version.hashCode() + result) * 31;
		result = (library.hashCode() + result) * 31;
		result = (vendor.hashCode() + result) * 31;
		return Integer.hashCode(minimumApi) + result;
	}

	@Override
	public final String toString() {
		return "Driver(directory=" + directory + ", name=" + name + ", description=" + description + ", author=" + author + ", version=" + version
				+ ", library=" + library + ", vendor=" + vendor + ", minimumApi=" + minimumApi + ")";
	}
}
