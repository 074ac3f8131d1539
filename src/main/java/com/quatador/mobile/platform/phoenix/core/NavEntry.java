/*
 * Flattens a navigation document into one list. The document has the form {"groups":[{"title",
 * "items":[{"title","desc","href","authLevel"}]}]}, and in the list each entry holds either a
 * header or a link. NavGroup and NavItem read the JSON. buildEntries then walks the groups in
 * order, adding a header entry for each group title followed by one link entry per item, with the
 * item fields copied into a NavLink.
 */
package com.quatador.mobile.platform.phoenix.core;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NavEntry {

    /**
     * In entries from buildEntries exactly one of these is set, so callers tell headers from links
     * by which one is non-null.
     */
    NavHeader header;
    NavLink link;

    private NavEntry() {
    }

    /**
     * A missing "groups" array throws JSONException, and no entries are returned.
     */
    static List<NavEntry> parseGroups(JSONObject groupJsonObj) throws JSONException {
        return buildEntries(NavGroup.parseGroups(groupJsonObj.getJSONArray("groups")));
    }

    /*
    * Build entries from a list of NavGroup. First build a NavEntry
    * just for header, and then build NavEntry for each NavItem
    * in a NavGroup.
    */
    @VisibleForTesting
    static List<NavEntry> buildEntries(List<NavGroup> groups) {
        List<NavEntry> entries = new ArrayList<>();
        for (NavGroup gr : groups) {
            String title = gr.getTitle();
            List<NavItem> items = gr.getItems();
            // Groups from parseGroups always have a title, "" when it is missing, so each parsed
            // group yields a header entry, even a blank one.
            if (title != null) {
                NavEntry entry = new NavEntry();
                entry.header = new NavHeader();
                entry.header.title = title;
                entry.link = null;
                entries.add(entry);
            }
            // Example: [{"title":"A","items":[x,y]},{"title":"B","items":[]}] gives A, x, y, B. A
            // group with no items adds only its header.
            if (items != null && items.isEmpty() == false) {
                for (NavItem item : items) {
                    NavEntry entry = new NavEntry();
                    entry.header = null;
                    entry.link = new NavLink();
                    entry.link.title = item.getTitle();
                    entry.link.desc = item.getDesc();
                    entry.link.href = item.getHref();
                    entry.link.authLevel = item.getAuthLevel();
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    /*
    * Internal used class to parse nav group
    */
    private static class NavGroup {
        private String title;
        private List<NavItem> items;

        static List<NavGroup> parseGroups(JSONArray groupArray) throws JSONException {
            List<NavGroup> groups = new ArrayList<>();
            if (groupArray != null) {
                int len = groupArray.length();
                for (int i = 0; i < len; i++) {
                    final JSONObject rawGroupObjj = groupArray.getJSONObject(i);
                    NavGroup group = null;
                    if (rawGroupObjj != null) {
                        group = new NavGroup();
                        // A missing title becomes "" instead of null.
                        group.title = rawGroupObjj.optString("title", "");
                        // "items" is required. getJSONArray throws if it is missing, which fails
                        // the whole parse.
                        group.items = NavItem.parseItems(rawGroupObjj.getJSONArray("items"));
                        groups.add(group);
                    }
                }
            }
            return groups;
        }

        public String getTitle() {
            return title;
        }

        public List<NavItem> getItems() {
            return items;
        }
    }

    private static class NavItem {
        private String title;
        private String desc;
        private String href;
        private String authLevel;

        static List<NavItem> parseItems(JSONArray itemArray) throws JSONException {
            List<NavItem> items = new ArrayList<NavItem>();
            if (itemArray != null) {
                int len = itemArray.length();
                for (int i = 0; i < len; i++) {
                    final JSONObject rawItemObj = itemArray.getJSONObject(i);
                    NavItem item = null;
                    if (rawItemObj != null) {
                        item = new NavItem();
                        // Missing item fields become "", so link fields copied from parsed items
                        // are never null.
                        item.title = rawItemObj.optString("title", "");
                        item.desc = rawItemObj.optString("desc", "");
                        item.href = rawItemObj.optString("href", "");
                        item.authLevel = rawItemObj.optString("authLevel", "");
                    }
                    items.add(item);
                }
            }
            return items;
        }

        public String getDesc() {
            return desc;
        }

        public String getHref() {
            return href;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthLevel() {
            return authLevel;
        }
    }

    /**
     * Its fields are set only by buildEntries in the enclosing class and are read-only outside it.
     */
    static class NavLink {
        private String title;
        private String desc;
        private String href;
        private String authLevel;

        public String getAuthLevel() {
            return authLevel;
        }

        public String getDesc() {
            return desc;
        }

        public String getHref() {
            return href;
        }

        public String getTitle() {
            return title;
        }
    }

    static class NavHeader {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
