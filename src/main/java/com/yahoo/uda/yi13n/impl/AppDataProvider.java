/*
 * Collects application facts into a new AppData each time updateData runs. Name and type come from
 * the properties with fixed defaults. The version string comes from the properties or else the
 * package manager, and the version code from the package manager. A partner flag comes from a
 * reflected system property matched against the running package. Each lookup catches its own
 * failure and falls back to a default, so one failed lookup does not stop the others.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.internal.AppData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AppDataProvider extends ProviderBase
{
    public AppDataProvider(String name, QueueBase queue, Properties properties, Context context)
    {
        super(name, queue, properties, context);
    }

    /**
     * Returns the package's integer versionCode as a decimal string, so 42 becomes "42", or an
     * empty string if the lookup throws.
     */
    private String getAppVersionCode()
    {
        try
        {
            return Integer.valueOf(this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).versionCode).toString();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    protected static void wipe()
    {
        ;
    }

    /**
     * Falls back to "not set" when the properties lack the app name key; getAppType likewise falls
     * back to "prod".
     */
    private String getAppName()
    {
        return this.mProperties.getProperty(YI13N.APP_NAME, "not set");
    }

    private String getAppType()
    {
        return this.mProperties.getProperty(YI13N.APP_TYPE, "prod");
    }

    private String getAppVersion()
    {
        // A version set in the properties overrides the package's versionName; if the package
        // lookup fails, the result stays an empty string.
        String appVersion = this.mProperties.getProperty(YI13N.APP_VERSION);
        if (appVersion == null)
        {
            appVersion = "";
            try
            {
                appVersion = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).versionName;
            }
            catch (Exception ignore) {}
        }
        return appVersion;
    }

    private String getPartnerId()
    {
        String partnerId = null;

        try
        {
            // The property is read through reflection on the platform's SystemProperties class;
            // any reflection or invocation failure is printed and leaves the result null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            if (c != null)
            {
                Method m = c.getMethod("get", String.class);
                if (m != null)
                {
                    partnerId = (String) m.invoke(null, "ro.csc.oath.partnerid");
                }
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        return partnerId;
    }

    private String getPackageName()
    {
        String ret = "";
        String packageName = "";
        try
        {
            ret = packageName = mContext.getPackageName();
        }
        catch (Throwable t)
        {
            // package name unavailable, fall back to empty
        }
        return packageName != null ? ret : "";
    }

    private boolean isPartnerAppEnabled()
    {
        String partnerId = getPartnerId();

        // An empty partner id, or the value none in any letter case, means the app is not a
        // partner app.
        if (Utils.isEmpty(partnerId) || partnerId.equalsIgnoreCase("none"))
        {
            return false;
        }

        // Tokens are semicolon-separated and lowercased so they match the lowercase names checked
        // in isPackageInPartnerList; for example "Finance;Sports" becomes [finance, sports].
        String[] array = partnerId.split(";");
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < array.length; i++)
        {
            arrayList.add(array[i].toLowerCase());
        }

        String packageName = getPackageName();
        if (isPackageInPartnerList(packageName, arrayList))
        {
            return true;
        }

        return false;
    }

    @Override
    protected void updateData()
    {
        super.updateData();

        String appVersionString = getAppVersion();
        String appVersionCode = getAppVersionCode();
        String appName = getAppName();
        String appType = getAppType();
        boolean partnerApp = isPartnerAppEnabled();
        // The new AppData replaces mData before notifyObservers is called.
        this.mData = new AppData(appName, appVersionString, appVersionCode, appType, partnerApp);

        notifyObservers();
    }

    private boolean isPackageInPartnerList(String packageName, List<String> partnerList)
    {
        // Each of three fixed package names, compared ignoring case, is paired with one required
        // token. A package matches only if its own token is in the list, so a token meant for
        // another package does not count.
        if (packageName.equalsIgnoreCase("com.yahoo.mobile.client.android.finance") && partnerList.contains("finance"))
        {
            return true;
        }
        else if (packageName.equalsIgnoreCase("com.yahoo.mobile.client.android.yahoo") && partnerList.contains("news"))
        {
            return true;
        }
        else if (packageName.equalsIgnoreCase("com.yahoo.mobile.client.android.sportacular") && partnerList.contains("sports"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
