/*
 * Three-part version number whose comparisons skip any component that is negative on either side,
 * treating it as unspecified. VersionMetaTag builds both sides with -1 for missing or unparsable
 * parts and calls one comparison per config key.
 */
package com.yahoo.android.yconfig.internal.featureconfig.metatags;

public class SemanticVersion {
    private final int major;
    private final int minor;
    private final int patch;

    public SemanticVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Equal when the majors match and every component known on both sides matches; 5.1 equals
     * 5.1.3 because the patch of 5.1 is -1.
     */
    public boolean isEqualTo(SemanticVersion other) {
        boolean result = major == other.major;
        if (!result) {
            return false;
        }

        if (minor >= 0 && other.minor >= 0) {
            result &= minor == other.minor;
        }
        if (!result) {
            return false;
        }

        if (patch >= 0 && other.patch >= 0) {
            result &= patch == other.patch;
        }

        return result;
    }

    /**
     * Decides on the first known component that differs and returns false for equal versions; 4.2
     * is not greater than 4.2.1, because the left patch is unknown.
     */
    public boolean isGreaterThan(SemanticVersion other) {
        if (major > other.major) {
            return true;
        } else if (major < other.major) {
            return false;
        }

        if (minor >= 0 && other.minor >= 0) {
            if (minor > other.minor) {
                return true;
            } else if (minor < other.minor) {
                return false;
            }
        }

        if (patch >= 0 && other.patch >= 0) {
            if (patch > other.patch) {
                return true;
            }
        }

        return false;
    }

    /**
     * Once the strict test fails, every known component must be no lower; 5 >= 5.2 holds because 5
     * has no minor.
     */
    public boolean isGreaterThanOrEqualTo(SemanticVersion other) {
        if (isGreaterThan(other)) {
            return true;
        }
        boolean result = major >= other.major;
        if (!result) {
            return false;
        }

        if (minor >= 0 && other.minor >= 0) {
            result &= minor >= other.minor;
        }
        if (!result) {
            return false;
        }

        if (patch >= 0 && other.patch >= 0) {
            result &= patch >= other.patch;
        }

        return result;
    }

    /**
     * Mirror of isGreaterThan; 3.0 is not less than 3.0.4, since the left patch is unknown.
     */
    public boolean isLessThan(SemanticVersion other) {
        if (major < other.major) {
            return true;
        } else if (major > other.major) {
            return false;
        }

        if (minor >= 0 && other.minor >= 0) {
            if (minor < other.minor) {
                return true;
            } else if (minor > other.minor) {
                return false;
            }
        }

        if (patch >= 0 && other.patch >= 0) {
            if (patch < other.patch) {
                return true;
            }
        }

        return false;
    }

    public boolean isLessThanOrEqualTo(SemanticVersion other) {
        if (isLessThan(other)) {
            return true;
        }
        boolean result = major <= other.major;
        if (!result) {
            return false;
        }

        if (minor >= 0 && other.minor >= 0) {
            result &= minor <= other.minor;
        }
        if (!result) {
            return false;
        }

        if (patch >= 0 && other.patch >= 0) {
            result &= patch <= other.patch;
        }

        return result;
    }

    /**
     * Match for "~>" keys, chosen by the most precise component both sides know: with both
     * patches, major must be equal, minor equal or one higher and this patch no lower, so 2.3.7
     * matches 2.3.5 but 2.4.0 does not; with both minors, major equal and minor no lower;
     * otherwise major no lower.
     */
    public boolean isOptimisticallyValid(SemanticVersion other) {
        if (other.patch >= 0 && this.patch >= 0) {
            return this.patch >= other.patch && this.minor >= other.minor && this.minor <= other.minor + 1 && this.major == other.major;
        }

        if (other.minor >= 0 && this.minor >= 0) {
            return this.minor >= other.minor && this.major == other.major;
        }

        if (this.major < other.major) {
            return false;
        }
        return true;
    }
}
