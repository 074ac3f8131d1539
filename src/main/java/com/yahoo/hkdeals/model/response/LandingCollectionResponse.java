/*
 * Lists landing collections, each with category ids, an optional keyword, a name, default and
 * highlighted icons, and a category level.
 */
package com.yahoo.hkdeals.model.response;

import cn.pelsanex.core.net.http.ServiceResponse;

import java.util.List;

public class LandingCollectionResponse extends ServiceResponse {

    public List<LandingCollection> landingCollections;

    public static class LandingCollection extends ServiceResponse {
        public String[] categoryIds;

        public String keyword;

        public String name;

        public String defaultIcon;

        public String highlightIcon;

        public String categoryLevel;

        public LandingCollection() {

        }

        /**
         * Builds an entry from category ids and a name only, so keyword, icons and level stay
         * null.
         */
        public LandingCollection(String[] categoryIds, String name) {
            this.categoryIds = categoryIds;
            this.name = name;
        }
    }

}
