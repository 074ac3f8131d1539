/*
 * Pairs a telemetry event type with a string payload and turns them into a JSON object. Both
 * fields are final and set once in the constructor. toJSONObject builds a new object on each call,
 * writing the type's integer code and the payload under two fixed keys.
 */
package com.yahoo.uda.yi13n;

import com.yahoo.uda.yi13n.impl.Logger;

import org.json.JSONObject;

public class Telemetry
{
    public static final String TAG = "Telemetry";
    protected static final String JSON_KEY_TELEMETRY_TYPE = "telemtype";
    protected static final String JSON_KEY_TELEMETRY_DATA = "data";

    private final YI13N.TelemetryEventType eventType;
    private final String payload;

    public Telemetry(YI13N.TelemetryEventType type, String payload)
    {
        this.eventType = type;
        this.payload = payload;
    }

    /**
     * Example: TelemetryEventTypeParse with payload p yields {"telemtype":3,"data":p}. If a put
     * throws, as a null eventType would on getVal, the error is logged and the object is returned
     * with whatever keys were already written, never null.
     */
    public JSONObject toJSONObject()
    {
        JSONObject js = new JSONObject();
        try
        {
            js.put(JSON_KEY_TELEMETRY_TYPE, eventType.getVal());
            js.put(JSON_KEY_TELEMETRY_DATA, payload);
        }
        catch (Exception e)
        {
            Logger.e(TAG, "Error happened when converting telemetry to json object", e);
        }
        return js;
    }
}
