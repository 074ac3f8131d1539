package com.yahoo.android.yconfig;

/**
 * Exception that is thrown if the ConfigManager is setup with an invalid configuration.
 */
public class InvalidConfigurationException extends RuntimeException {

    /**
     * A fixed serialVersionUID keeps the serialized form of this class stable across builds.
     */
    private static final long serialVersionUID = -3383249500507319576L;

    /**
     * Constructs a new InvalidConfigurationException instance with the specified detail message.
     * 
     * @param error
     *            The detail message for this exception.
     */
    public InvalidConfigurationException(String error) {
        // This is unchecked, so callers are not forced to catch it.
        super(error);
    }
}
