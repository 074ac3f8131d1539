/*
 * Plain field holders for the registration body. Gson writes them by field name, so renaming a
 * field changes the JSON key that is sent.
 */
package com.quatador.mobile.shadowfax;

/**
 * Bodies sent to the push server, written out by Gson.
 */
class RequestData {

    private RequestData() {
    }

    static class Registration {
        DeviceIdentifiers.AppInfo app;
        DeviceIdentifiers.OsInfo os;
        DeviceIdentifiers.DeviceIds deviceIds;
        DeviceIdentifiers.DeviceInfo deviceInfo;
        PushInfo pushInfo;
    }

    static class PushInfo {
        String pushToken;
        boolean osNotificationEnabled;
        boolean appNotificationEnabled;
        String pushService;
    }
}
