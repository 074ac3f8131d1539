/*
 * Holds the SDK's app id, app key, server type and fraud id (c1) in a private SharedPreferences
 * file and exposes them through a lazily created singleton. initInstance stores a new
 * configuration, while getInstance builds the singleton from stored values when none exists. Both
 * then ask the backend for a fraud id with this object as listener, and a successful reply saves
 * the returned c1. Most getters reread preferences through the static appContext, so getInstance
 * or initInstance must be called first to set it; getInstance replaces that context on every call.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * The type Tpd setup.
 */
public final class TPDSetup implements TPDTaskListener {

    /**
     * Static fields shared by all callers: appId and appKey mirror the last values given, while
     * getAppID and getAppKey read the stored preferences instead.
     */
    private static TPDSetup instance = null;
    private static int appId;
    private static String appKey;
    private static Context appContext;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private TPDSetup(Context context, String appKey, int appId, TPDServerType serverType) {
        if (context == null) {
            return;
        }
        TPDSetup.appContext = context;
        TPDSetup.appKey = appKey;
        TPDSetup.appId = appId;
        preferences = TPDSetup.appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // Because the values are written at construction, a singleton built by getInstance saves
        // again the values it just read.
        saveConfig(appId, appKey, serverType);
    }

    /**
     * Init instance.
     *
     * @param context    the context
     * @param appId      the app id
     * @param appKey     the app key
     * @param serverType the server type
     */
    public static void initInstance(Context context, int appId, String appKey, TPDServerType serverType) {
        // A later call keeps the same object but replaces the static id and key and overwrites the
        // stored configuration; in both cases a fraud id refresh follows.
        if (instance == null) {
            instance = new TPDSetup(context, appKey, appId, serverType);
        } else {
            TPDSetup.appKey = appKey;
            TPDSetup.appId = appId;

            instance.saveConfig(appId, appKey, serverType);
        }
        instance.refreshFraudId(appId, appKey);
    }

    private void refreshFraudId(int appID, String appKey) {
        // The stored c1 is sent along, so each refresh starts from the previous fraud id, which is
        // empty the first time.
        TPDAPIHelper.getFraudId(appContext, appID, appKey, getStoredC1(), this);
    }

    private void saveConfig(int appId, String appKey, TPDServerType serverType) {
        // The server type is stored as a boolean, true for Production and false for Sandbox; apply
        // writes it asynchronously.
        editor.putString("TPD_APP_KEY", appKey)
                .putInt("TPD_APP_ID", appId)
                .putBoolean("TPD_SERVER_TYPE", isProduction(serverType))
                .apply();
    }

    private boolean isProduction(TPDServerType serverType) {
        return (serverType == TPDServerType.Production);
    }

    /**
     * Gets instance.
     *
     * @param context the context
     * @return the instance
     */
    public static TPDSetup getInstance(Context context) {
        // Set before the null check, so every call, even on an existing instance, changes the
        // context used by the preference getters.
        TPDSetup.appContext = context;
        if (instance == null) {
            // The second null check inside the lock stops a thread that waited on the lock from
            // building another instance.
            synchronized (TPDSetup.class) {
                if (instance == null) {
                    SharedPreferences preferences = context.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
                    // With nothing stored, the instance starts with key "NA" and id 0, the same
                    // defaults getAppKey and getAppID return and getFraudId treats as not
                    // initialized.
                    instance = new TPDSetup(context, preferences.getString("TPD_APP_KEY", "NA"),
                            preferences.getInt("TPD_APP_ID", 0),
                            getServerType());

                    instance.refreshFraudId(instance.getAppID(), instance.getAppKey());
                }
            }
        }
        return instance;
    }

    protected String getMerchantAppLaunchUri() {
        SharedPreferences preferences = TPDSetup.appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        return preferences.getString("TPD_MERCHANT_APP_LAUNCH_URI", "");
    }

    /**
     * Gets version.
     *
     * @return the version
     */
    public static String getVersion() {
        return "2.2.4.7";
    }

    /**
     * Save merchant app launch uri.
     *
     * @param merchantAppLaunchUri the merchant app launch uri
     */
    protected void saveMerchantAppLaunchUri(String merchantAppLaunchUri) {
        preferences = TPDSetup.appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("TPD_MERCHANT_APP_LAUNCH_URI", merchantAppLaunchUri).apply();
    }

    /**
     * Gets server type.
     *
     * @return the server type
     */
    public static TPDServerType getServerType() {
        SharedPreferences preferences = TPDSetup.appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        // A missing entry reads as false, so the default server type is Sandbox.
        if (preferences.getBoolean("TPD_SERVER_TYPE", false)) {
            return TPDServerType.Production;
        } else {
            return TPDServerType.Sandbox;
        }
    }

    /**
     * Gets app id.
     *
     * @return the app id
     */
    public int getAppID() {

        SharedPreferences preferences = TPDSetup.appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);

        return preferences.getInt("TPD_APP_ID", 0);
    }

    /**
     * Gets app key.
     *
     * @return the app key
     */
    public String getAppKey() {

        SharedPreferences preferences = TPDSetup.appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);

        return preferences.getString("TPD_APP_KEY", "NA");
    }

    /**
     * Gets cs key.
     *
     * @return the cs key
     */
    protected String getCsKey() {

        SharedPreferences preferences = TPDSetup.appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);

        return preferences.getString("TPD_CS_KEY", "");
    }

    /**
     * Gets fraud id.
     *
     * @return the fraud id
     */
    public String getFraudId() {
        // Checks the static fields, not preferences: id 0 or key "NA" sends a function-failed
        // report and returns an empty string instead of the stored c1.
        if (appId == 0 || appKey.equals("NA")) {
            TPDReporter.sendFunctionFailedReport(appContext, "getFraudId", String.format("TPDSetup must be initialized first."));
            return "";
        }

        return getStoredC1();
    }

    /**
     * Gets stored c 1.
     *
     * @return the stored c 1
     */
    protected String getStoredC1() {
        SharedPreferences preferences = TPDSetup.appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);

        return preferences.getString("TPD_C1", "");
    }

    /**
     * Save c 1.
     *
     * @param c1 the c 1
     */
    protected void saveC1(String c1) {
        preferences = TPDSetup.appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putString("TPD_C1", c1).apply();
    }

    /**
     * Save cs key.
     *
     * @param c2 the c 2
     */
    protected void saveCsKey(String c2) {
        preferences = TPDSetup.appContext.getSharedPreferences("tech.velreto.tpdirect", Context.MODE_PRIVATE);
        editor = preferences.edit();

        editor.putString("TPD_CS_KEY", c2).apply();
    }

    /* Implement TPDTaskListener method */
    @Override
    public void onTaskFailed(int status, String msg, TPDAPIHelper.TPDAPI tpdApi) {
        SDKLog.e("TPDSetup", "GetFraudId failed ,status : " + status + ", msg : " + msg);

        // This object is passed only to getFraudId in this class, so every failure is reported
        // under GetFraudId, whatever tpdApi holds.
        TPDReporter.sendApiFailedReport(appContext, TPDAPIHelper.TPDAPI.GetFraudId, "", status, msg, "", "");
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi) {
        try {
            // A reply without c1 is logged and the previous stored value stays.
            String c1 = response.getString("c1");

            saveC1(c1);
        } catch (Exception e) {
            SDKLog.e("TPDSetup", "exception occurred while " + tpdApi + " , e :" + Log.getStackTraceString(e));
        }
    }

}
