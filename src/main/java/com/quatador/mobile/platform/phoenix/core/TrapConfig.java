/*
 * Parses a JSON trap configuration into a list of traps, each with a handler URL, plus the time of
 * the next check. parse reads response.traps and response.nextCheckTimestamp, and toString returns
 * the full original JSON.
 */
package com.quatador.mobile.platform.phoenix.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TrapConfig {
    static final long oneHourMillis = TimeUnit.HOURS.toMillis(1);
    // Use 24 hours for next check date if nextCheckTimestamp not set.
    private static final long defaultCheckDelay = TimeUnit.HOURS.toMillis(24);

    static class Trap {
        private String handlerUrl;

        /**
         * A trap missing type, handler or handlerUrl throws JSONException, which aborts parsing of
         * the whole config.
         */
        Trap(JSONObject trapJson) throws JSONException {
            // "type" is required; throws if missing
            trapJson.getString("type");
            JSONObject handlerJson = trapJson.getJSONObject("handler");
            handlerUrl = handlerJson.getString("handlerUrl");
        }

        String getHandlerUrl() {
            return handlerUrl;
        }
    }

    static TrapConfig parse(String responseStr) throws JSONException {
        JSONObject json = new JSONObject(responseStr);
        return new TrapConfig(json);
    }

    private List<Trap> traps;
    private JSONObject json;
    private Date nextCheck;

    private TrapConfig(JSONObject jsonObject) throws JSONException {
        // The outer object is kept so that toString reproduces it. The local variable is then
        // reassigned to the inner response object.
        json = jsonObject;
        jsonObject = jsonObject.getJSONObject("response");
        JSONArray trapArr = jsonObject.getJSONArray("traps");
        int n = trapArr.length();
        traps = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            JSONObject trapJson = trapArr.getJSONObject(i);
            Trap trap = new Trap(trapJson);
            traps.add(trap);
        }

        // Note: nextCheckTimestamp is read as an int.
        int nextCheckTimestamp = 0;
        try {
            // A missing key, or a value that getInt cannot coerce to int, leaves 0 and selects the
            // default delay.
            nextCheckTimestamp = jsonObject.getInt("nextCheckTimestamp");
        } catch (JSONException ignore) {
            // swallow
        }
        if (nextCheckTimestamp == 0) {
            // No nextCheckTimestmap set, use default.
            nextCheck = new Date(System.currentTimeMillis() + defaultCheckDelay);
        } else {
            // nextCheckTimestamp is in seconds resolution.
            nextCheck = new Date(((long)nextCheckTimestamp) * 1000);
        }
    }

    List<Trap> getTraps() {
        return traps;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    Date getNextCheck() {
        return nextCheck;
    }
}
