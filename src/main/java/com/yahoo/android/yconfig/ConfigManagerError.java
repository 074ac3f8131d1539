package com.yahoo.android.yconfig;

/**
 * Helper class to encapsulate events that happen during the config flow.
 */
public class ConfigManagerError {

    /**
     * This enum contains a list of categories for the errors that happen during the config flow.
     */
    public static enum Category {
        /**
         * Error that happens when interacting with files in disk
         */
        IO(-1),
        /**
         * Error that happens when parsing a JSON
         */
        NOT_VALID_JSON(-2),
        /**
         * Any other error that doesn't fit in the categories above
         */
        OTHER(-3);

        /**
         * Codes are negative and distinct per category (-1, -2, -3), and getCode returns them
         * unchanged.
         */
        int mCode;

        private Category(int code) {
            mCode = code;
        }
    }

    Category category;

    String message;

    /**
     * Used to create an instance of this class
     * 
     * @param category
     * @param message
     */
    public ConfigManagerError(Category category, String message) {
        super();
        // category is not checked here. getCode and toString dereference it, so it must be
        // non-null.
        this.category = category;
        this.message = message;
    }

    /**
     * Get the integer representation of the error
     * 
     * @return integer associated to this instance's type
     */
    public int getCode() {
        return category.mCode;
    }

    @Override
    public String toString() {
        // For example, IO with "disk full" gives "[Error:IO] disk full".
        return "[Error:" + category.name() + "] " + message;
    }

}
