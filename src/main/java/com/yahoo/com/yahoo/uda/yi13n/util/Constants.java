/*
 * Groups the shared constants of the instrumentation code: HTTP request settings, result codes,
 * short field key names grouped by topic, header names, file names, flush bounds and host names.
 * Interface fields are implicitly public static final. All but ONE_DAY_MILLISECONDS are
 * compile-time constants that callers inline, so changing a value means recompiling every class
 * that uses it.
 */
package com.yahoo.com.yahoo.uda.yi13n.util;

import java.util.concurrent.TimeUnit;

/**
 * Constants is provided as the self-documenting interface to Android SDK
 */
public interface Constants {
    /* Constants used for network communication */
    String CONTENT_TYPE = "Content-Type";
    String USER_AGENT = "User-Agent";
    /**
     * The form-encoded content type, to be paired with the CONTENT_TYPE header name above.
     */
    String URL_ENCODED = "application/x-www-form-urlencoded";
    String METHOD_GET = "GET";
    String METHOD_POST = "POST";

    /* Constants used for network response code */
    int SUCCESS_CODE = 0;
    /**
     * FAIL_CODE is -1, so it stays distinct from SUCCESS_CODE, which is 0.
     */
    int FAIL_CODE = -1;
    /**
     * 200 is the HTTP OK status.
     */
    int NETWORK_SUCCESS_CODE = 200;
    /**
     * NETWORK_FAIL_CODE equals SUCCESS_CODE (both 0), so a network code must be compared only with
     * the NETWORK_ constants and never with SUCCESS_CODE.
     */
    int NETWORK_FAIL_CODE = 0;

    /* Constants used for network connection */
    int CONNECTION_TIMEOUT_MILLIS = 10000;
    /**
     * A charset name in the form accepted by String.getBytes(String) and URLEncoder.encode.
     */
    String UTF8 = "UTF-8";

    /**
     * A message text, not a key name.
     */
    String FILE_CORRUPTED = "File has been corrupted";


    /* Constants used for keys */

    // Event
    String KEYNAME_EVENTNAME = "_E";
    String KEYNAME_TIMESTAMP = "_ts";
    String KEYNAME_TIMESTAMP_MS = "_ms";
    String KEYNAME_SAMPLE_VALUE = "_samplev";

    // Location
    String KEYNAME_LOCATION = "_loc";
    String KEYNAME_LONGITUDE = "_lg";
    String KEYNAME_LATITUDE = "_lt";
    String KEYNAME_ACCURACY_HORIZONTAL = "_ha";
    String KEYNAME_ACCURACY_VERTICAL = "_va";

    // Connection
    String KEYNAME_CARRIER = "_cr";
    String KEYNAME_NETWORK_TYPE = "_nt";
    String KEYNAME_ONLINE_STATUS = "_o";
    String KEYNAME_MCCMNC = "_mccmnc";
    String KEYNAME_CONNECTION_TYPE = "_ct";

    // Device
    String KEYNAME_DEVICE_ID = "_di";
    String KEYNAME_DEVICE_MAKE = "_dm";
    String KEYNAME_DEVICE_MODEL = "_dl";
    String KEYNAME_COUNTRY = "_dc";
    String KEYNAME_SCREEN_RESOLUTION = "_sr";
    String KEYNAME_DEVICE_VERSION = "_dv";
    String KEYNAME_ORIENTATION = "_do";

    // OS
    String KEYNAME_OS_VERSION = "_osv";
    String KEYNAME_OS_VERSION_NUM = "_osvn";
    String KEYNAME_OS_NAME_OS = "_os";
    /**
     * A value rather than a key, unlike its KEYNAME_ neighbours.
     */
    String OS_ANDROID_NAME = "Android";
    /**
     * "os" and "osver" are unprefixed keys distinct from "_os" and "_osv", so a lookup must use
     * the exact spelling it expects.
     */
    String KEYNAME_OS_NAME = "os";
    String KEYNAME_OS_VERSION_OSVER = "osver";

    // User & Advertiser
    String KEYNAME_ADVERTISER_ID_HASHED = "_diaid";
    String KEYNAME_ADVERTISER_ID_UNHASHED = "_diaidu";
    String KEYNAME_ANDROID_ID_HASHED = "_andid";
    String KEYNAME_MAC_ADDR_HASHED = "_dimac";

    // App
    String KEYNAME_APPNAME = "_an";
    String KEYNAME_APPVERSION = "_av";
    String KEYNAME_APP_BUILD_NUM = "_bn";
    String KEYNAME_LOCALE = "_lo";
    String KEYNAME_APP_SPACEID = "_appsid";
    String KEYNAME_YWA_PROJECT_ID = "_ywa";
    String KEYNAME_LAT_OPTOUT = "_lat";
    String KEYNAME_YI13N_OPTOUT = "_yoo";
    String KEYNAME_SCREEN_NAME = "_sn";
    String KEYNAME_APPTYPE = "_at";

    // Misc
    String KEYNAME_FALLBACK = "_fallback";
    String KEYNAME_BATCH_NO = "_batno";
    String KEYNAME_BATCH_TIMESTAMP = "_batts";
    String KEYNAME_SEQUENCE_NO = "_sqno";
    String KEYNAME_GUID = "_GUID";
    String KEYNAME_LGUID = "_lGUID";
    String KEYNAME_ESID = "_eSID";
    String KEYNAME_ELSID = "_eLSID";
    String KEYNAME_V0_BCOOKIE = "_bcv0";
    String KEYNAME_AIM_OPTOUT = "_aim";
    String KEYNAME_TIMEZONE_OFFSET = "_tzoff";

    // yi13n library
    String KEYNAME_LIBRARY_VERSION = "_v";
    String KEYNAME_LIBRARY_VERSION_A_V = "A_v";

    // Error
    String KEYNAME_ERROR_NAME = "_err_nm";
    String KEYNAME_ERROR_TYPE = "_err_typ";
    String KEYNAME_ERROR_METHOD = "_err_mtd";
    String KEYNAME_ERROR_SEVERITY = "_err_sev";
    String KEYNAME_ERROR_MESSAGE = "_err_msg";
    String KEYNAME_ERROR_STACKTRACE = "_err_st";
    String KEYNAME_ERROR_REASON = "_err_rs";
    String KEYNAME_ERROR_EXCEPTION = "YI13NException";

    // Diagnostics
    String KEYNAME_DIAG_INITCOUNT = "_yinitcnt";
    String KEYNAME_DIAG_INITTIMESTAMP = "_yinit";
    String KEYNAME_DIAG_ETRG = "etrg";
    String KEYNAME_DIAG_USERGENF = "usergenf";
    String KEYNAME_DIAG_MEMEV = "_memev";
    String KEYNAME_DIAG_DEFERRED = "_deferred";
    String KEYNAME_DIAG_SDK = "sdk_name";
    String KEYNAME_TELEMETRY = "_telemetry";

    // UserId
    String KEYNAME_USERID = "user_id";
    String KEYNAME_USERID_TYPE = "user_id_type";

    // UUID source
    String KEYNAME_UUID_SOURCE = "_uuidsrc";

    // Advertiser id
    String KEYNAME_HASHED_ADVERTISERID = "hashedadvertiserid";

    /**
     * These three are event-name values, not field keys.
     */
    String EVENT_NAME_LOCATION = "locationData";
    String EVENT_NAME_I13N_FIRST_APPRESUME = "I13NAPPRES";
    String EVENT_NAME_I13N_APP_ACTIVE = "I13N_APP_ACT_AUD";

    /* Constants used for key beacon */
    String KEYNAME_SPACEID = "s";
    /**
     * Beacon keys are mostly one- or two-letter names without the leading underscore used by most
     * field keys above; the last few entries in this group are the exceptions.
     */
    String KEYNAME_CLICKINFO = "ci";
    String KEYNAME_TYPE = "t";
    String KEYNAME_EVENTOUTCOME = "outcm";
    String KEYNAME_PLATFORM_VERSION = "_pl";
    String KEYNAME_PAGEPARAMS = "pp";
    String KEYNAME_LINKVIEWS = "lv";
    String KEYNAME_EVENT_ERROR = "er";
    String KEYNAME_BATCH_PARAMS = "bp";
    String KEYNAME_EVENT_COUNT = "_evcnt";
    String KEYNAME_PRE_INSTALL = "_preinst";
    String KEYNAME_FILE_VERSION = "fileversion";
    String KEYNAME_HOSTNAME = "logDirectHostName";
    String KEYNAME_SEQUENCE_NO_GEO = "_gsqno";



    /* Constants used for variables */
    String YI13N_CONNECTION_WIFI = "WIFI";
    String YI13N_CONNECTION_MOBILE = "MOBILE";
    String YI13N_UNKNOWN = "UNKNOWN";
    String YI13N_PP_PLATFORM = "5";

    // Constants used for files
    String YI13N_FILE_EXTENSION = ".YI13N";
    /**
     * Has no extension, unlike file names built with YI13N_FILE_EXTENSION.
     */
    String YI13N_SAMPLE_FILE = "sampling";

    // Constants used for header
    String KEYNAME_YI13N_BODY = "body";
    String HTTPS = "https";
    String DOMAIN_YAHOO = ".portal.example";
    String X_GUC = "X-GUC";
    String X_YT = "X-YT";
    String X_YDI = "X-YDI";

    // Constants used for flush
    int FLUSH_INTERVAL_LOWER_BOUND = 20;
    /**
     * The default of 27 lies inside the 20 to 45 range, so it already satisfies both bounds.
     */
    int FLUSH_INTERVAL_UPPER_BOUND = 45;
    int FLUSH_INTERVAL_DEFAULT = 27;

    // 24 hours * 1 hr/60min * 60 sec/min * 1000 ms/sec = 86,400,000 ms in a day
    long ONE_DAY_MILLISECONDS = TimeUnit.DAYS.toMillis(1);

    // Geo host
    String GEO_HOST = "geo.portal.example";

    // YQL hosts
    String YQL_HOST = "analytics.query.portal.example";
    /**
     * GAMMA and DEBUG hold the same host value, so choosing either targets the same server.
     */
    String YQL_HOST_GAMMA = "udc-staging.portal.example";
    String YQL_HOST_DEBUG = "udc-staging.portal.example";

    /**
     * The path already carries a query string, so extra parameters must be appended with '&'
     * rather than '?'.
     */
    String YQL_ENDPOINT = "/v1/public/yql?format=json";
}
