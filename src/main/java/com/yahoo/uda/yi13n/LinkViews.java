package com.yahoo.uda.yi13n;

import com.yahoo.uda.yi13n.internal.LinkView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * A list of link information.
 */
public class LinkViews extends ArrayList<LinkView> {

    private static final long serialVersionUID = 89168302396711004L;

    /**
     * A null list gives an empty collection. Each map becomes one LinkView, in list order.
     */
    public LinkViews(List<Map<String, String>> linkList) {
        super();

        if (linkList == null) {
            return;
        }

        for (Map<String, String> map : linkList) {
            addLink(map);
        }
    }

    /**
     * Add link from a hashmap
     * @param inputMap hashmap that contains link information
     */
    public void addLink(Map<String, String> inputMap) {
        add(new LinkView(inputMap));
    }

    /**
     * Converts the links to a JSON array.
     * @return json array
     */
    public JSONArray toJSONArray() {
        // Element order follows insertion order, so the array matches the order links were added.
        JSONArray js = new JSONArray();
        for (int i = 0; i < size(); ++i)
            js.put(get(i).toJSONObject());
        return js;
    }
}
