package app.util;

/**
 * Makes the predefined versions of Version.
 */
final class VersionFactory {
    static Version zero() {
        return new Version(0, 0, 0);
    }
}
