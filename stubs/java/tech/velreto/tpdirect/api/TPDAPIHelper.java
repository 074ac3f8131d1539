package tech.velreto.tpdirect.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * Stand-in for the payment SDK's server calls (the SDK is not in the tree and cannot be had).
 * No payment server is reached: every call answers, on the main thread, that the service is not
 * available, so no fraud id is stored and no prime is issued (the buyer stays unpaid). Reports
 * are only logged.
 */
public class TPDAPIHelper {
    private static final String TAG = "TPDAPIHelper";
    /** Status handed to onTaskFailed: the payment service is not available. */
    static final int STATUS_NOT_AVAILABLE = -1;

    public enum TPDAPI {
        GetFraudId, GetGooglePayPrime, GetSamsungPayPrime
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static String url(TPDServerType serverType, TPDAPI api) {
        return "tpdirect:" + serverType.name().toLowerCase() + "/" + api.name();
    }

    public static void getFraudId(Context context, int appId, String appKey, String c1, TPDTaskListener listener) {
        refuse(listener, TPDAPI.GetFraudId);
    }

    public static void getGooglePayPrime(Context context, int appId, String appKey, String token, String c1,
                                         TPDTaskListener listener) {
        refuse(listener, TPDAPI.GetGooglePayPrime);
    }

    public static void sendReport(Context context, int appId, String appKey, String target, String category,
                                  String title, int status, String observedValue, String extraOne, String extraTwo,
                                  String c1) {
        SDKLog.d(TAG, "report " + category + " " + target + " " + status + ": " + observedValue);
    }

    private static void refuse(final TPDTaskListener listener, final TPDAPI api) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onTaskFailed(STATUS_NOT_AVAILABLE, "Payment service not available", api);
            }
        });
    }
}
