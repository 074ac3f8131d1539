package com.yahoo.uda.yi13n.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.impl.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    
    public static Pattern sInvalidCharPattern = Pattern.compile("[^a-zA-Z0-9\\u00A0-\\uFFFF-_]");
    public static Pattern sControlCharPattern = Pattern.compile("[\\u0000-\\u001F]");
    
    public static FilenameFilter sLoggingFileNameFilter = new FilenameFilter() {
        @Override
        public boolean accept(final File dir, final String name) {
            if (name.endsWith(".YI13N")) return true;
            else return false;
        }
    };
    
    public static final String TAG = "Utils";
    
    public static void addToPageParams(final PageParams dest, final PageParams src) {
        if (dest == null || src == null) return;
        Iterator<Map.Entry<String, String>> iterator = src.getMap().entrySet().iterator();        
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            dest.addPair(entry.getKey(), entry.getValue());
        }
    }
    
    public static void addToPageParams(final PageParams dest, 
            final ReachabilityData reachabilityData, final DeviceData deviceData,
            final AppData appData, final Properties Yi13nProperties,
            final long batchSequence) {
        if (dest == null) return;
        
        // set _dm
        if (!isEmpty(deviceData.mDeviceMake)) {
            dest.addPairInternal("_dm", deviceData.mDeviceMake);
        }
        // set _dl
        if (!isEmpty(deviceData.mDeviceModel)) {
            dest.addPairInternal("_dl", deviceData.mDeviceModel);
        }
        // set os
        dest.addPairInternal("os", "Android");
        // set _os
        dest.addPairInternal("_os", "Android");
        // set _osvn
        if (!isEmpty(deviceData.mOSversionNum)) {
            dest.addPairInternal("_osvn", deviceData.mOSversionNum);
        }
        // set _osv
        if (!isEmpty(deviceData.mSystemName)) {
            dest.addPairInternal("_osv", deviceData.mSystemName);
            dest.addPairInternal("osver", deviceData.mSystemName);
        }
        // set _dv
        if (!isEmpty(deviceData.mPlatform)) {
            dest.addPairInternal("_dv", deviceData.mPlatform);
        }
        // set _lo
        if (!isEmpty(deviceData.mLocale)) {
            dest.addPairInternal("_lo", deviceData.mLocale);
        }
        // set _dc
        if (!isEmpty(deviceData.mDeviceCountry)) {
            dest.addPairInternal("_dc", deviceData.mDeviceCountry);
        }
        // set _sr
        if (!isEmpty(deviceData.mScreenSize)) {
            dest.addPairInternal("_sr", deviceData.mScreenSize);
        }
        // set _do
        if (!isEmpty(deviceData.mDeviceOrientation)) {
            dest.addPairInternal("_do", deviceData.mDeviceOrientation);
        }
        // set _tzoff
        if (!isEmpty(deviceData.mTimezoneGMTOffset)) {
            dest.addPairInternal("_tzoff", deviceData.mTimezoneGMTOffset);
        }
        
        // set _an
        if (!isEmpty(appData.mAppName)) {
            dest.addPairInternal("_an", appData.mAppName);
        }
        // set _at
        if (!isEmpty(appData.mAppType)) {
            dest.addPairInternal("_at", appData.mAppType);
        }
        // set _av
        if (!isEmpty(appData.mAppVersion)) {
            dest.addPairInternal("_av", appData.mAppVersion);
        }
        // set _bn
        if (!isEmpty(appData.mBuildNumber)) {
            dest.addPairInternal("_bn", appData.mBuildNumber);
        }
        //set _preinst
        if (appData.mPreInstalled) {
            dest.addPairInternal("_preinst", 1);
        }
        else {
            dest.addPairInternal("_preinst", 0);
        }
        
        // set _nt
        if (!isEmpty(reachabilityData.mCurrentRadioAccessTechnology)) {
            dest.addPairInternal("_nt", reachabilityData.mCurrentRadioAccessTechnology);
        }
        // set _cr
        if (!isEmpty(reachabilityData.mCarrier)) {
            dest.addPairInternal("_cr", reachabilityData.mCarrier);
        }
        // set _ct
        if (reachabilityData.mIsNetworkReachable) {
            if (reachabilityData.mIsWifiReachable) {
                dest.addPairInternal("_ct", "WIFI");
            }
            else {
                dest.addPairInternal("_ct", "MOBILE");
            }
        }
        else {
            dest.addPairInternal("_ct", "UNKNOWN");
        }
        // set _mccmnc
        if (!Utils.isEmpty(reachabilityData.mMobileNetworkCode)) {
            dest.addPairInternal("_mccmnc", reachabilityData.mMobileNetworkCode);
        }
        // set _o
        if (reachabilityData.mIsNetworkReachable) {
            dest.addPairInternal("_o", "1");
        }
        else {
            dest.addPairInternal("_o", "0");
        }
        // set _v
        String sdkVersion = "7.7.0";
        dest.addPairInternal("_v", sdkVersion);
        // set A_v
        dest.addPairInternal("A_v", sdkVersion);
        // set _pl
        dest.addPairInternal("_pl", "5");
        // set _sqno
        if (batchSequence > 0) {
            dest.addPairInternal("_sqno", batchSequence);
        }
        
        String yi13nProjId = Yi13nProperties.getProperty("ywaprjid");
        if (!isEmpty(yi13nProjId)) {
            //set _ywa
            dest.addPairInternal("_ywa", yi13nProjId);
        }
    }
    
    /**
     * Add the contents of a JSONObject into a PageParams.  The caller
     * needs to confirm the format of the JSONObject is correct, which
     * means keys map to Strings.  If not, this will still work, but might
     * throw exceptions when other functions of PageParams are called.
     * 
     * @param dest PageParams into which we add the JSONObject
     * @param src JSONObject that we are extracting key value pairs out of
     */
    public static void addToPageParams(final PageParams dest, final JSONObject src) {
        if (dest == null || src == null) return;
        Iterator<String> it = src.keys();
        while (it.hasNext()) {
            String key = it.next();
            dest.addPairInternal(key, src.optString(key));
        }
    }
    
    /**
     * Create a JSONObject that stores the cookie data set, which is then appended to the beacon
     * @param b cookiedata set
     * @param sequence_number it is equal to 0 when the beacon is not sent. it is greater than 0 when the beacon is sent. 
     * @return transfer param json object
     */
    public static JSONObject createTransferParams(final CookieData b, final long sequence_number) {
        JSONObject jsonObject = new JSONObject();
        if (b == null) {
            return jsonObject; 
        }
        String advertiserId = b.advertiserId;
        String hashedAdvertiserId = b.hashedAdvertiserId;
        String hashedAndroidId = b.hashedAndroidId;
        String deviceId = b.deviceId;
        int bCookieSource = b.bCookieSource;
        String hashedMac = b.hashedMacAddress;
        try {
            if (!Utils.isEmpty(advertiserId)) {
                jsonObject.put("_diaidu", advertiserId);
            }
            if (!Utils.isEmpty(hashedAdvertiserId)) {
                jsonObject.put("_diaid", hashedAdvertiserId);
            }
            if (!Utils.isEmpty(hashedAndroidId)) {
                jsonObject.put("_andid", hashedAndroidId);
            }
            if (!Utils.isEmpty(deviceId)) {
                jsonObject.put("_di", deviceId);
            }
            if (!Utils.isEmpty(hashedMac)) {
                jsonObject.put("_dimac", hashedMac);
            }
            if (!Utils.isEmpty(b.adInterestManagerValue)) {
                jsonObject.put("_aim", b.adInterestManagerValue);
            }
            if (b.isConfigOptedOut) {
                jsonObject.put("_yoo", "1");
            } else {
                jsonObject.put("_yoo", "0");
            }
            if (b.limitAdTracking) {
                jsonObject.put("_lat", "1");
            } else {
                jsonObject.put("_lat", "0");
            }
            jsonObject.put("_uuidsrc", bCookieSource);
            if (sequence_number > 0) {
                jsonObject.put("_batno", sequence_number);
                jsonObject.put("_batts", System.currentTimeMillis());
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Error happens when creating transfer params" + e.toString());
        }
        return jsonObject;
    }
    
    public static String getAppVersion(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
    
    /**
     * Get Carrier Information from System
     * 
     * @param context
     *            Application Context
     * @return Carrier name if succeed or empty string if fail
     */
    public static String getCarrier(final Context context) {
        String carrier = "";
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            carrier = telephonyManager.getNetworkOperatorName();
            if (carrier == null) {
                carrier = "";
            }
        }

        return carrier;
    }
    
    /**
     * Get the connectivity type information from the system.
     * 
     * @param context the application/activity context
     * @return WIFI, MOBILE, BLUETOOTH, ETHERNET, OTHER or UNKNOWN
     */
    public static String getConnectionType(final Context context) {
        ConnectivityManager conMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String connectionType = "MOBILE";
        if (conMgr != null) {
            NetworkInfo info = conMgr.getActiveNetworkInfo();
            int type = (info != null) ? info.getType() : 0;

            switch (type) {
            case ConnectivityManager.TYPE_BLUETOOTH:
                connectionType = "BLUETOOTH";
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                connectionType = "ETHERNET";
                break;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_WIMAX:
                connectionType = "MOBILE";
                break;
            case ConnectivityManager.TYPE_WIFI:
                connectionType = "WIFI";
                break;
            case ConnectivityManager.TYPE_DUMMY:
                connectionType = "OTHER";
                break;
            default:
                connectionType = "UNKNOWN";
                break;
            }
        }
        return connectionType;
    }
    
    /**
     * Get the country code of this device
     * 
     * @return device country code
     */
    public static String getCountryCode() {
        String countryCode = Locale.getDefault().getCountry();
        if (countryCode != null) {
            return countryCode;
        } else {
            return "";
        }
    }
    
    /**
     * Get Device Manufacturer
     * 
     * @return Device Manufacturer or "" if NOT available
     */
    public static String getDeviceMake() {
        String deviceMaker = Build.MANUFACTURER;
        if (deviceMaker != null) {
            return deviceMaker;
        } else {
            return "";
        }
    }
    
    /**
     * Get Device Model
     * 
     * @return Device Model or "" if NOT available
     */
    public static String getDeviceModel() {
        String deviceModel = Build.MODEL;
        if (deviceModel != null) {
            return deviceModel;
        } else {
            return "";
        }
    }
    
    /**
     * Get device orientation
     * 
     * @param context
     *            Application Context
     * @return "0" for portrait, "1" for landscape, "9" otherwise
     */
    public static String getDeviceOrientation(final Context context) {
        
        Configuration config;
        config = context.getResources().getConfiguration();
        switch (config.orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
            return "1";
        case Configuration.ORIENTATION_PORTRAIT:
            return "0";
        default:
            return "9";
        }
    }
    
    /**
     * Read the Unsent Log JSON file and convert it to JSONObject
     * @param fileName unsent beacon file name
     * @param context App context
     * @return it returns a JSONObject or null based on the API call
     */
    public static JSONObject getJsonFromFile(final String fileName, final Context context) {
        JSONObject jsonObject = null;
        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput(fileName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer, 0, buffer.length);
            inputStream.close();
            String jsonString = new String(buffer, "UTF-8");
            jsonObject = new JSONObject(jsonString);
        } catch (RuntimeException e) {
            Logger.e(TAG, "Runtime Error happened when we read json out", e);
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when we read json out", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }
        Logger.d(TAG, "JSON has been read out from file system");
        return jsonObject;
    }

    /**
     * Get the locale of this device
     * 
     * @return device locale
     */
    public static String getLocale() {
        String theLocale = Locale.getDefault().getLanguage();
        if (theLocale != null) {
            return theLocale;
        } else {
            return "";
        }
    }
    
    /**
     * Get MCCMNC information from the system.
     * 
     * @param context the application/activity context.
     * @return mnnmnc value from the system.
     */
    public static String getMCCMNC(final Context context) {
        String mccmnc = "";
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            mccmnc = telephonyManager.getNetworkOperator();
            if (mccmnc == null) {
                mccmnc = "";
            }
        }

        return mccmnc;
    }
    
    /**
     * Get the carrier network information from the system.
     * 
     * @param context the application/activity context
     * @return network information from the system.
     */
    public static String getNetworkType(final Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String networkType = "UNKNOWN";
        if (telephonyManager != null) {
            switch (telephonyManager.getNetworkType()) {
            case 0:
                networkType = "UNKNOWN";
                break;
            case 1:
                networkType = "GPRS";
                break;
            case 2:
                networkType = "EDGE";
                break;
            case 3:
                networkType = "CDMA";
                break;
            case 4:
                networkType = "CDMA";
                break;
            case 5:
                networkType = "EVDO";
                break;
            case 6:
                networkType = "EVDO";
                break;
            case 7:
                networkType = "OTHER";
                break;
            case 8:
                networkType = "HSPA";
                break;
            case 9:
                networkType = "HSPA";
                break;
            case 10:
                networkType = "HSPA";
                break;
            case 11:
                networkType = "IDEN";
                break;
            case 12:
                networkType = "EVDO";
                break;
            case 13:
                networkType = "LTE";
                break;
            case 14:
                networkType = "EVDO";
                break;
            case 15:
                networkType = "HSPA";
                break;
            default:
                networkType = "UNKNOWN";
                break;
            }
        }
        return networkType;
    }
    
    /**
     * Get Android OS Unique Version Name
     * 
     * @return OS Version Name or "Unknown" if NOT available
     */
    public static String getOSVersionNum() {
        int os = Build.VERSION.SDK_INT;
        return getOSVersionName(os);
    }
    
    /**
     * Get Package name
     * @param context
     * @return packageName or ""
     */
    public static String getPackageName(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            Logger.e(TAG, "Error happened when we try to get app name : ", e);
            return "";
        }
    }
    
    /**
     * Get the device name of the system
     * 
     * @return Build.DEVICE
     */
    public static String getPlatform() {
        return Build.DEVICE;
    }
    
    /**
     * Get Device Screen Resolution Information
     * 
     * @param context
     *            Application Context
     * @return device screen resolution information
     */
    public static String getScreenResolution(final Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);

        int height = dm.heightPixels;
        int width = dm.widthPixels;

        StringBuffer resolution = new StringBuffer();
        resolution.append(width).append('x').append(height);
        return resolution.toString();
    }
    
    /**
     * Get Android System Version
     * 
     * @return System Version
     */
    public static String getSystemName() {
        return Build.VERSION.RELEASE;
    }
    
    /**
     * Get timezone GMT offset value
     * @return timezone GMT offset value
     */
    public static String getTimezoneGMTOffset() {
        TimeZone tz = TimeZone.getDefault();
        float offsetFromUtc = tz.getOffset(new Date().getTime()) / (1000 * 60 * 60f);
        // Convert value to fixed two digits
        NumberFormat nm = NumberFormat.getNumberInstance(Locale.US);
        nm.setMaximumFractionDigits(2);
        nm.setMinimumFractionDigits(2);
        return nm.format(offsetFromUtc);
    }
    
    public static boolean isEmpty(final String str) {
        if (str == null || str.equals("")) return true;
        else return false;
    }
    
    /**
     * check if network is reachable
     * @param context Application context
     * @return True --> network is reachable 
     *         False --> network isn't reachable
     */
    public static boolean isNetworkReachable(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }
        return true;
    }
    
    public static boolean isValidULTKey(final String key) {
        if (key != null && key.length() != 0) {
            if (key.length() > 32) {
                Logger.e(TAG, "Invalid key value! The length of the key is greater than 32");
                return false;
            } else if (sInvalidCharPattern.matcher(key).find()) {
                Logger.e(TAG,
                        "Invalid key value! Key can contain alphanumeric or (_-) characters only. it contains illegal characters.");
                return false;
            }
            return true;
        } else {
            Logger.e(TAG, "Invalid key value! Key is null");
            return false;
        }
    }
    
    public static boolean isValidULTValue(final String value) {
        if (value != null && value.length() != 0) {
            if (sControlCharPattern.matcher(value).find()) {
                Logger.e(TAG, "Invalid value! It contains illegal control characters.");
                return false;
            }
            return true;
        } else {
            Logger.e(TAG, "Invalid value! Value is empty");
            return false;
        }
    }
    
    /**
     * check if network is Wifi reachable
     * @param context Application context
     * @return True --> network is wifi reachable 
     *         False --> network isn't wifi reachable
     */
    public static boolean isWifiReachable(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return networkInfo.isConnected();
        }
        return false;
    }

    public static String join(final Collection<?> s, final char delimiter) {
        StringBuilder builder = new StringBuilder("");
        int i = 0;
        int size = s.size();
        for (Object object : s) {
            builder.append(object.toString());
            i++;
            if (i < size) {
                builder.append(delimiter);
            }
        }

        return builder.toString();
    }
    
    /**
     * List log file names using the file filter defined in this class
     * 
     * @param context
     *            Application Context
     * @return List of log file names
     */
    public static List<String> lsLoggingFiles(final Context context) {
        List<String> results = new ArrayList<String>();
        String[] files = context.getFilesDir().list(sLoggingFileNameFilter);
        if (files == null) return results;
        
        for (String fileName : files) {
            results.add(fileName);
        }
        return results;
    }
    
    /**
     * Remove the file with input file name
     * 
     * @param fileName      name of the file to remove
     * @param context       Application context
     * @return if the file is removed 
     */
    public static boolean removeFile(final String fileName, final Context context) {
        return context.deleteFile(fileName);
    }
    
    public static void throwException() {
        throw new RuntimeException();
    }
    
    /**
     * Helper function used to convert OS version number into OS unique version name. For instance,
     * number 10000 is unique name CUR_DEVELOPMENT, and number 14 is unique name
     * ICE_CREAM_SANDWICH.
     * 
     * @param os The version number
     * @return The OS unique name or "Unknown" if NOT available
     */
    private static String getOSVersionName(final int os) {
        switch (os) {
        case 23:
            return "M";
        case 22:
            return "Lollipop_MR1";
        case 21:
            return "Lollipop";
        case 20:
            return "KITKAT_WATCH";
        case 19:
            return "KITKAT";
        case 18:
            return "JELLY_BEAN_MR2";
        case 17:
            return "JELLY_BEAN_MR1";
        case 16:
            return "JELLY_BEAN";
        case 15:
            return "ICE_CREAM_SANDWICH_MR1";
        case 14:
            return "ICE_CREAM_SANDWICH";
        case 13:
            return "HONEYCOMB_MR2";
        case 12:
            return "HONEYCOMB_MR1";
        case 11:
            return "HONEYCOMB";
        case 10:
            return "GINGERBREAD_MR1";
        case 9:
            return "GINGERBREAD";
        case 8:
            return "FROYO";
        case 7:
            return "ECLAIR_MR1";
        case 6:
            return "ECLAIR_0_1";
        case 5:
            return "ECLAIR";
        case 4:
            return "DONUT";
        case 3:
            return "CUPCAKE";
        case 2:
            return "BASE_1_1";
        case 1:
            return "BASE";
        case 10000:
            return "CUR_DEVELOPMENT";
        default:
            return "Unknown";
        }
    }
}
