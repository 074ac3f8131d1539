/*
 * Builds error reports for three kinds of events (a failed API call, a thrown exception and a
 * failed SDK function) and sends each one through TPDAPIHelper.sendReport. Each report carries the
 * app id, app key and c1 read from TPDSetup's stored preferences. The methods differ only in the
 * category string and in how target, title, status and observed value are filled.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.util.Log;

public class TPDReporter {

    /**
     * The target is the endpoint URL for the current server type. strOne becomes the title, intOne
     * the status and strTwo the observed value, while strThree and strFour pass through as extra
     * fields.
     */
    protected static void sendApiFailedReport(Context context, TPDAPIHelper.TPDAPI tpdApi, String strOne, int intOne, String strTwo, String strThree, String strFour) {

        int appID = TPDSetup.getInstance(context).getAppID();
        String appKey = TPDSetup.getInstance(context).getAppKey();
        String target = TPDAPIHelper.url(TPDSetup.getServerType(), tpdApi);
        String category = "api";
        String title = strOne;
        int status = intOne;
        String observedValue = strTwo;
        String c1 = TPDSetup.getInstance(context).getStoredC1();

        TPDAPIHelper.sendReport(context, appID, appKey, target, category, title, status, observedValue, strThree, strFour, c1);
    }

    protected static void sendExceptionHappendReport(Context context, Throwable throwable) {
        int appID = TPDSetup.getInstance(context).getAppID();
        String appKey = TPDSetup.getInstance(context).getAppKey();
        // The exception's class name is the target and its full stack trace is the observed value;
        // title and status stay empty and zero.
        String target = throwable.getClass().getName();
        String category = "exception";
        String title = "";
        int status = 0;
        String observedValue = Log.getStackTraceString(throwable);
        String extraStrOne = "";
        String extraStrTwo = "";
        String c1 = TPDSetup.getInstance(context).getStoredC1();

        TPDAPIHelper.sendReport(context, appID, appKey, target, category, title, status, observedValue, extraStrOne, extraStrTwo, c1);
    }

    protected static void sendFunctionFailedReport(Context context, String function, String msg) {
        int appID = TPDSetup.getInstance(context).getAppID();
        String appKey = TPDSetup.getInstance(context).getAppKey();
        String target = function;
        String category = "function";
        String title = "";
        int status = 0;
        String observedValue = msg;
        String extraStrOne = "";
        String extraStrTwo = "";
        String c1 = TPDSetup.getInstance(context).getStoredC1();

        TPDAPIHelper.sendReport(context, appID, appKey, target, category, title, status, observedValue, extraStrOne, extraStrTwo, c1);
    }

}
