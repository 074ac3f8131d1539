/*
 * Holds three tab identifier strings and two event payload classes that report a favorite action
 * on a product or a flagship, together with its success flag.
 */
package com.yahoo.hkdeals.helper.event;

public class MonocleConst {
    public static final String MNCDEMO_TAB_LANDING = "tab_srp";
    public static final String MNCDEMO_TAB_CATEGORY = "tab_category";
    public static final String MNCDEMO_TAB_STORE = "tab_store";

    public static class FavoriteProductEvent {
        public boolean isAdd;
        public boolean isSuccess;

        public FavoriteProductEvent(boolean isAdd, boolean isSuccess) {
            this.isAdd = isAdd;
            this.isSuccess = isSuccess;
        }
    }

    /**
     * Because it is a separate class, the bus delivers it only to handlers that take this type,
     * not to FavoriteProductEvent handlers.
     */
    public static class FavoriteFlagshipEvent {
        public boolean isAdd;
        public boolean isSuccess;

        public FavoriteFlagshipEvent(boolean isAdd, boolean isSuccess) {
            this.isAdd = isAdd;
            this.isSuccess = isSuccess;
        }
    }
}
