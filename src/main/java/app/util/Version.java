package app.util;

/**
 * Versions are represented using three integers: major, minor, and patch.
 * <p>
 * Each component must be a number greater than or equal to 0 and less than 256. These numbers are packed into
 * a single integer and stored in {@code code} property.
 * <p>
 * Versions are compared numerically, using their {@code code} property.
 * <p>
 * Versions are represented in their string form using {@code major.minor.patch} format.
 */
public final class Version implements Comparable<Version> {
    public static final Version ZERO = VersionFactory.zero();

    /** Major component of this version. */
    private final int major;

    /** Minor component of this version. */
    private final int minor;

    /** Bugfix (patch) component of this version. */
    private final int patch;

    /** Packed (integer) representation of this version. */
    private final int code;

    /**
     * Creates a new Version from its three components.
     * <p>
     * Each component must be greater than or equal to 0 and less than 256.
     *
     * @param major major version
     * @param minor minor version
     * @param patch patch version (bugfixes)
     */
    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;

        // packVersion throws IllegalArgumentException here, so an out-of-range Version is never
        // built.
        this.code = packVersion(major, minor, patch);
    }

    /**
     * Put three version components in a single integer.
     *
     * @param major major version
     * @param minor minor version
     * @param patch patch version (bugfixes)
     * @return valid version number.
     * @throws IllegalArgumentException if any of components is not in [0, 256) range.
     */
    private final int packVersion(int major, int minor, int patch) {
        boolean isValid = (major >= 0 && major < 256) && (minor >= 0 && minor < 256) && (patch >= 0 && patch < 256);
        if (!isValid) {
            throw new IllegalArgumentException("Version components are out of range: " + major + "." + minor + "." + patch);
        }

        // Each component takes 8 bits. Example: 1.2.3 packs to 65536 + 512 + 3 = 66051. Codes
        // always lie in [0, 16777215].
        return (major << 16) + (minor << 8) + patch;
    }

    /**
     * Compares this Version with the {@code other} Version.
     *
     * @param other Version to be compared
     * @return a value less than 0 if this Version should be ordered before the {@code other} one,
     * or a value greater than 0 if this Version should be ordered after the {@code other} one.
     */
    @Override
    public int compareTo(Version other) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(other, "other");
        // Both codes are below 2^24, so this subtraction cannot overflow. Its sign alone gives the
        // order.
        return this.code - other.code;
    }

    /**
     * Compares this Version with the {@code other} object for equality.
     *
     * @param other version to be compared with.
     * @return true if {@code other} object is a Version with the same numeric value (major.minor.patch).
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            Version otherVersion = (other instanceof Version) ? (Version) other : null;
            if (otherVersion == null) {
                return false;
            } else {
                // Packing is one-to-one for valid components, so equal codes mean equal major,
                // minor and patch. This keeps equals consistent with compareTo and hashCode.
                return this.code == otherVersion.code;
            }
        }
    }

    @Override
    public int hashCode() {
        // Distinct versions always have distinct codes, so the packed value serves directly as the
        // hash.
        return this.code;
    }

    /** String representation of this version with major, minor and patch components. */
    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
