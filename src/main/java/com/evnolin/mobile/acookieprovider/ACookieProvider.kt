/*
 * Keeps one pair of A1/A3 cookie strings per account in SharedPreferences and hands out copies
 * whose Domain attribute is rewritten for each configured top-level domain. A singleton holds the
 * application context weakly, caches account data in accountCookies, and caches per-domain and
 * all-domain rewrites in domainCookies and allTldCookies. A lookup runs from getACookie to
 * getACookieForAccount, then to the in-memory cache, then to storage, then to the device cookie,
 * and finally to a newly generated cookie. Switching accounts or storing data for the current
 * account copies it into the "device" slot, notifies observers on a background thread and clears
 * the derived caches so they are rebuilt from the new data.
 */
package com.evnolin.mobile.acookieprovider

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.VisibleForTesting

import com.evnolin.mobile.acookieprovider.annotation.OpenForTesting

import java.lang.ref.WeakReference
import java.net.URI
import java.net.URISyntaxException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * Created only through getInstance, so one instance serves the process; every public method locks
 * on that instance.
 */
@OpenForTesting
class ACookieProvider private constructor(context: Context) {
    companion object {
        const val YCONFIG_SDK_NAME = "com.evnolin.mobile.acookieprovider"

        const val COOKIE_PATH = "Path"
        const val COOKIE_DOMAIN = "Domain"
        const val COOKIE_SECURE = "Secure"
        const val COOKIE_HTTPONLY = "HttpOnly"
        const val COOKIE_SAMESITE = "SameSite"
        const val COOKIE_SAMESITE_LAX = "Lax"
        const val COOKIE_SAMESITE_NONE = "None"
        const val COOKIE_MAX_AGE = "Max-Age"
        private val MAX_AGE = TimeUnit.DAYS.toSeconds(365).toInt()

        /**
         * A single worker thread runs observer callbacks in the order changes are submitted, away
         * from the caller's thread and lock.
         */
        private val notifyExecutor: ExecutorService = Executors.newSingleThreadExecutor() //ensure async callback of aCookieDataChange

        /**
         * Volatile so the unlocked null check in getInstance sees a fully published instance.
         */
        @Volatile
        @VisibleForTesting
        internal var sInstance: ACookieProvider? = null

        /**
         * Used only when preferences hold no stored domain set, as on first run.
         */
        private val defaultTopLevelDomains = setOf(
            "yahoo.com",
            "flickr.com",
            "yahoo.net",
            "yahoo.com.tw",
            "yahoo.com.hk",
            "aol.com",
            "leaguetv.com",
            "advertising.com",
            "247.vacations",
            "anyprice.com",
            "aol.ca",
            "aol.co.uk",
            "aol.de",
            "aol.fr",
            "aol.jp",
            "aolcdn.com",
            "aollistens.com",
            "aolsearch.com",
            "autos.parts",
            "autos24-7.com",
            "baby.guide",
            "cambio.com",
            "chowist.com",
            "citypedia.com",
            "compuserve.com",
            "couponbear.com",
            "dailyfinance.com",
            "diylife.com",
            "enow.com",
            "fashion.life",
            "fast.rentals",
            "find.furniture",
            "foodbegood.com",
            "furniture.deals",
            "gamer.site",
            "getnetscape.com",
            "glamorbank.com",
            "going.com",
            "golocal.guru",
            "greendaily.com",
            "health.zone",
            "health247.com",
            "homesessive.com",
            "housingwatch.com",
            "insurance24-7.com",
            "intoautos.com",
            "job-sift.com",
            "jsyk.com",
            "kitchepedia.com",
            "know-legal.com",
            "learn-247.com",
            "luxist.com",
            "money-a2z.com",
            "mydaily.com",
            "netdeals.com",
            "netfind.com",
            "netscape.com",
            "onebyaol.com",
            "pets.world",
            "see-it.live",
            "shopfone.com",
            "sport-king.com",
            "tech24.deals",
            "tech247.co",
            "thegifts.co",
            "think24-7.com",
            "viral.site",
            "when.com",
            "wow.com",
            "talktalk.co.uk",
            "tiscali.co.uk",
            "huffingtonpost.ca",
            "huffingtonpost.com",
            "huffpost.com",
            "huffingtonpost.com.au",
            "huffingtonpost.in",
            "huffingtonpost.co.uk",
            "huffpostbrasil.com",
            "ryot.com",
            "fearuswomen.com",
            "ryotlab.com",
            "ryotstudio.co.uk",
            "autoblog.com",
            "buildseries.com",
            "builtbygirls.com",
            "engadget.com",
            "makers.com",
            "mapquest.com",
            "rivals.com",
            "techcrunch.com",
            "quatador.com"
        )

        /**
         * Double-checked locking: the lock is taken only while no instance exists, and the second
         * check stops two racing threads from both constructing one. ACPLog.initDebugFlag runs
         * only on those first calls. Once created, the instance is returned for any later context.
         */
        @JvmStatic
        fun getInstance(context: Context): ACookieProvider? {
            if (sInstance == null) {
                synchronized(ACookieProvider::class.java) {
                    ACPLog.initDebugFlag(context)
                    if (sInstance == null) {
                        sInstance = ACookieProvider(context)
                    }
                }
            }
            return sInstance
        }
    }

    /**
     * If the context is collected, both preference helpers return null and every storage read or
     * write becomes a no-op.
     */
    private var contextRef: WeakReference<Context> //  make weak reference to Context to prevent from memory leak
    /**
     * Guarded by this instance's monitor; notifyACookieDataChange iterates over a snapshot, so
     * observers may be added or removed during a notification.
     */
    @VisibleForTesting
    internal var aCookieChangeObservers = mutableListOf<ACookieChangeObserver>()
    private val logTag = ACookieProvider::class.java.simpleName

    /**
     * Keyed by normalized guid, so "device" and "last_promoted" live next to real accounts;
     * getACookieForAccount hands out copies, not these instances.
     */
    private val accountCookies = ConcurrentHashMap<String, ACookieData>()

    /**
     * Holds only hosts that matched a top-level domain; a miss is not cached and is rescanned on
     * every call.
     */
    private val domainCookies = ConcurrentHashMap<String, ACookieData>()

    /**
     * An empty set means "not built yet"; getACookieForAllTLDs fills it lazily.
     */
    private var allTldCookies = hashSetOf<ACookieData>()

    init {
        contextRef = WeakReference(context.applicationContext)
    }

    /**
     * Defaults to "device" when nothing is stored. On a change to a non-null account, that
     * account's cookie is loaded, pushed to observers and mirrored into the device slot before the
     * new value is persisted and the derived caches are dropped.
     */
    var currentAccount: String? = getDefaultPreferences()?.getString("acookie_provider_current_account", "device")
        @Synchronized
        set(value) {
            if (value != field) {
                ACPLog.d(logTag, "Current account changed. Before: $field. After: $value")
                if (value != null) {
                    // An account with no stored cookie inherits the device cookie here and has it
                    // saved under its own key.
                    val currentACookieData = getACookieForAccount(value)
                    notifyACookieDataChange(currentACookieData)
                    ACPLog.d(logTag, "Sync device cookie with current account: $value")
                    ACPLog.d(logTag, "Save A Cookie of account: device. Cookie: ${currentACookieData.a1CookieString}; ${currentACookieData.a3CookieString}")
                    accountCookies["device"] = currentACookieData
                    saveCookieDataToStorage("device", currentACookieData)
                }
                // Storing null through putString removes the key, so the next process start falls
                // back to "device".
                getDefaultPreferences()?.edit()?.putString("acookie_provider_current_account", value)?.apply()
                clearCaches()
                field = value
            }
        }

    @VisibleForTesting
    internal var topLevelDomains: Set<String> = getDefaultPreferences()?.getStringSet("acookie_provider_top_level_domains", defaultTopLevelDomains)!!
        @Synchronized
        set(value) {
            if (value.isNotEmpty() && value != field) {
                clearCaches()
                field = value
                getDefaultPreferences()?.edit()?.putStringSet("acookie_provider_top_level_domains", value)?.apply()
            }
        }

    /**
     * accountCookies is left untouched; only data derived from the current account's cookie is
     * dropped.
     */
    private fun clearCaches() {
        allTldCookies.clear()
        domainCookies.clear()
    }

    private fun getDefaultPreferences(): SharedPreferences? {
        val context = contextRef.get()
        return context?.getSharedPreferences("acookie_provider_default", Context.MODE_PRIVATE)
    }

    /**
     * A separate preferences file from settings, with one string set per account under storageKey.
     */
    private fun getCookiePreferences(): SharedPreferences? {
        val context = contextRef.get()
        return context?.getSharedPreferences("acookie_provider_cookie_data", Context.MODE_PRIVATE)
    }

    @Synchronized
    fun addACookieChangeObserver(observer: ACookieChangeObserver) {
        aCookieChangeObservers.add(observer)
    }

    /**
     * Only the stored entry is removed; any entry already in accountCookies for this guid stays as
     * it is.
     */
    @Synchronized
    fun clearACookieDataForAccount(guid: String) {
        getCookiePreferences()?.edit()?.remove(storageKey(guid))?.apply()
    }

    @VisibleForTesting
    internal fun generateCookies(): ACookieData {
        val a1Cookie = ACookie() // Create a version 0 cookie
        val a3Cookie = ACookie() // Create a version 0 cookie

        val a1CookieString = createCookieString("A1", a1Cookie)
        val a3CookieString = createCookieString("A3", a3Cookie)
        val cookieData = ACookieData(a1CookieString, a3CookieString)
        ACPLog.d(logTag, "New V0 A Cookie generated: ${cookieData.a1CookieString}; ${cookieData.a3CookieString}")
        return cookieData
    }

    @Synchronized
    fun getACookie(): ACookieData {
        ACPLog.d(logTag, "Getting A Cookie for current account: $currentAccount")
        return getACookieForAccount(currentAccount)
    }

    @Synchronized
    fun getACookieByDomain(domain: String): ACookieData? {
        var currentACookieDataByDomain = domainCookies[domain]
        if (currentACookieDataByDomain == null) {
            // Re-entering the same monitor through the synchronized getACookie is allowed.
            val currentACookieData = getACookie()
            for (topLevelDomain in topLevelDomains) {
                if (domain == topLevelDomain || domain.endsWith(".$topLevelDomain")) {
                    val a1CookieString = ACookieData.updateAttributeInCookieString(currentACookieData.a1CookieString, COOKIE_DOMAIN, topLevelDomain)
                    val a3CookieString = ACookieData.updateAttributeInCookieString(currentACookieData.a3CookieString, COOKIE_DOMAIN, topLevelDomain)
                    currentACookieDataByDomain = ACookieData(a1CookieString, a3CookieString)
                    break
                }
            }
            if (currentACookieDataByDomain != null) {
                domainCookies[domain] = currentACookieDataByDomain
            }
        }
        return currentACookieDataByDomain
    }

    @Synchronized
    fun getACookieByUrl(url: String): ACookieData? {
        var currentACookie: ACookieData? = null
        try {
            var domain: String? = URI(url).host
            // URLs without a host have no matching cookie
            if (domain != null) {
                if (domain.startsWith("www.")) domain = domain.substring(4)
                currentACookie = getACookieByDomain(domain)
            }
        } catch (e: URISyntaxException) {
            ACPLog.d(logTag, "Syntax error for URL: $url")
        }
        return currentACookie
    }

    /**
     * Returns a fresh ACookieData built from the cached strings, so callers never hold the cached
     * instance. A null guid means the device slot, which is generated on demand; any other guid
     * falls back to the device cookie.
     */
    @VisibleForTesting
    internal fun getACookieForAccount(accountGuid: String?): ACookieData {
        val guid = normalizeGuid(accountGuid)
        var currentACookieData = accountCookies[guid]
        if (currentACookieData == null) {
            currentACookieData = if (guid == "device") {
                getACookieForDeviceFromStorage()
            } else {
                getACookieForAccountFromStorage(guid)
            }
            accountCookies[guid] = currentACookieData
        }
        return ACookieData(currentACookieData.a1CookieString, currentACookieData.a3CookieString)
    }

    /**
     * Also serves "last_promoted", so reading the promotion cookie before one is set copies the
     * device cookie into that key.
     */
    @VisibleForTesting
    internal fun getACookieForAccountFromStorage(accountGuid: String): ACookieData {
        var currentACookieData = retrieveCookieDataFromStorage(accountGuid)
        if (currentACookieData == null) {
            currentACookieData = getACookieForDeviceFromStorage()
            saveCookieDataToStorage(accountGuid, currentACookieData)
        }
        return currentACookieData
    }

    /**
     * Yields one entry per configured domain, with equal results merged by the HashSet. With three
     * domains there are three entries, differing only in Domain. The cache is returned as a copy,
     * so callers cannot change it.
     */
    @Synchronized
    fun getACookieForAllTLDs(): Set<ACookieData> {
        if (allTldCookies.isNotEmpty()) {
            return allTldCookies.toSet()
        }

        val cookies = HashSet<ACookieData>()
        val currentACookieData = getACookie()
        for (topLevelDomain in topLevelDomains) {
            val a1CookieString = ACookieData.updateAttributeInCookieString(currentACookieData.a1CookieString, COOKIE_DOMAIN, topLevelDomain)
            val a3CookieString = ACookieData.updateAttributeInCookieString(currentACookieData.a3CookieString, COOKIE_DOMAIN, topLevelDomain)
            cookies.add(ACookieData(a1CookieString, a3CookieString))
        }
        allTldCookies = cookies
        return allTldCookies.toSet()
    }

    /**
     * The first use on a device generates a cookie and persists it, so later reads and accounts
     * without data share it.
     */
    @VisibleForTesting
    internal fun getACookieForDeviceFromStorage(): ACookieData {
        var currentACookieData = retrieveCookieDataFromStorage("device")
        if (currentACookieData == null) {
            currentACookieData = generateCookies()
            saveCookieDataToStorage("device", currentACookieData)
        }
        return currentACookieData
    }

    @Synchronized
    fun getACookieForPromotion(): ACookieData? {
        ACPLog.d(logTag, "Getting A Cookie for account: last_promoted")
        return getACookieForAccountFromStorage("last_promoted")
    }

    /**
     * Observers are called later on the executor thread, after this method returns; an observer
     * added after the snapshot misses this change.
     */
    @VisibleForTesting
    internal fun notifyACookieDataChange(newCookieData: ACookieData) {
        ACPLog.d(logTag, "Trying to notify cookie change. New A1 Cookie: ${newCookieData.a1CookieString}. New A3 Cookie: ${newCookieData.a3CookieString}. New A1S Cookie: ${newCookieData.a1sCookieString}")
        val observers = synchronized(this) { aCookieChangeObservers.toList() }
        notifyExecutor.execute { observers.forEach { it.onACookieChange(newCookieData) } }
    }

    /**
     * Reads the "top_level_domains" array and drops empty entries. If the key is missing or every
     * entry is empty, the set is empty and the setter keeps the current domains.
     */
    @Synchronized
    fun onConfigurationChanged(config: JSONObject) {
        val domains = mutableSetOf<String>()
        val topLevelDomainsJSONArray = config.optJSONArray("top_level_domains")
        topLevelDomainsJSONArray?.let { tlds ->
            for (i in 0 until tlds.length()) {
                if (!tlds.optString(i).isNullOrEmpty()) {
                    domains.add(tlds.optString(i))
                }
            }
        }

        topLevelDomains = domains
    }

    @Synchronized
    fun removeACookieChangeObserver(observer: ACookieChangeObserver) {
        aCookieChangeObservers.remove(observer)
    }

    /**
     * Null when the context is gone or nothing was stored for this guid.
     */
    @VisibleForTesting
    internal fun retrieveCookieDataFromStorage(guid: String): ACookieData? {
        var cookieData: ACookieData? = null
        getCookiePreferences()?.getStringSet(storageKey(guid), null)?.let {
            cookieData = ACookieData.fromStringSet(it)
        }
        return cookieData
    }

    /**
     * apply() commits to memory at once and writes to disk in the background.
     */
    @VisibleForTesting
    internal fun saveCookieDataToStorage(guid: String, cookieData: ACookieData) {
        getCookiePreferences()?.edit()?.putStringSet(storageKey(guid), cookieData.toStringSet())?.apply()
    }

    /**
     * Max-Age is stripped so the stored cookie carries no relative lifetime. The data is always
     * saved as "last_promoted", then under the normalized guid. Only when that guid is the current
     * account are observers notified, the device slot mirrored and the caches cleared.
     */
    @Synchronized
    fun setACookieForAccount(guid: String?, a1CookieString: String, a3CookieString: String) {
        val a1WithoutMaxAge = ACookieData.removeAttributeFromCookieString(a1CookieString, COOKIE_MAX_AGE)
        val a3WithoutMaxAge = ACookieData.removeAttributeFromCookieString(a3CookieString, COOKIE_MAX_AGE)
        val cookieData = ACookieData(a1WithoutMaxAge, a3WithoutMaxAge)
        ACPLog.d(logTag, "Saving A Cookie of account: last_promoted. Cookie: ${cookieData.a1CookieString};${cookieData.a3CookieString}")
        saveCookieDataToStorage("last_promoted", cookieData) //save promotion cookie to shared pref


        val tag = normalizeGuid(guid)
        accountCookies[tag] = cookieData
        saveCookieDataToStorage(tag, cookieData)
        ACPLog.d(logTag, "Saving A Cookie of account: ${tag}. Cookie: ${cookieData.a1CookieString}; ${cookieData.a3CookieString}")
        if (tag == currentAccount) {
            notifyACookieDataChange(cookieData)
            if (currentAccount != "device") {
                accountCookies["device"] = cookieData
                saveCookieDataToStorage("device", cookieData)
                ACPLog.d(logTag, "Sync device cookie with current account: $currentAccount")
                ACPLog.d(logTag, "Saving A Cookie of account: device. Cookie: ${cookieData.a1CookieString}; ${cookieData.a3CookieString}")
            }
            clearCaches()
        }
    }

    /**
     * Example for "A1": "A1=<serialized>; Path=/; Domain=yahoo.com; Secure; HttpOnly;
     * SameSite=Lax". A3 gets SameSite=None, and any other type gets no SameSite. The fixed Domain
     * is later rewritten per top-level domain.
     */
    private fun createCookieString(type: String, cookie: ACookie): String {
        var cookieString = "$type=${cookie.serialize()}; $COOKIE_PATH=/; $COOKIE_DOMAIN=yahoo.com; $COOKIE_SECURE; $COOKIE_HTTPONLY"
        val sameSite = when (type) {
            "A1" -> COOKIE_SAMESITE_LAX
            "A3" -> COOKIE_SAMESITE_NONE
            else -> null
        }

        cookieString += sameSite?.let { "; $COOKIE_SAMESITE=$sameSite" } ?: ""

        return cookieString
    }

    /**
     * For example, "device" becomes "ACookieProvider_CookieData_device".
     */
    private fun storageKey(accountGuid: String): String {
        return "ACookieProvider_CookieData_$accountGuid"
    }

    /**
     * Maps null to the shared "device" slot, the same default that currentAccount uses.
     */
    private fun normalizeGuid(accountGuid: String?): String {
        return accountGuid ?: "device"
    }
}
