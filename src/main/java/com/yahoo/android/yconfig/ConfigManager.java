/*
 * The abstract front of the remote-config library. getInstance hands every call to
 * ConfigManagerImpl, so the behaviour of each method below lives there. Callers configure the
 * manager through the setters, start it with setup(), read values through the config getters, and
 * follow fetch events through registered listeners.
 */
package com.yahoo.android.yconfig;

import android.content.Context;

import com.yahoo.android.yconfig.internal.ConfigManagerImpl;

import java.net.CookieStore;
import java.util.List;

/**
 * Remote configuration and experiments: {@link #setup()} fetches them from the traffic splitter of
 * the chosen {@link Environment}, {@link #getAppConfig()} and {@link #getDomainConfig(String)} read
 * them back.
 */
public abstract class ConfigManager {

    /**
     * The one instance of the process.
     */
    public static ConfigManager getInstance(Context context) {
        // Callers receive the implementation through this abstract type, so code that depends on
        // ConfigManager never has to name the internal class.
        return ConfigManagerImpl.getInstance(context);
    }

    public abstract void setup();

    public abstract void activityStart();

    public abstract void activityStop();

    public abstract Config getAppConfig();

    /**
     * The overloads that take a CachePolicy let the caller choose which cached values are read;
     * the forms without it leave that choice to the implementation.
     */
    public abstract Config getAppConfig(Config.CachePolicy policy);

    public abstract Config getDomainConfig(String namespace);

    public abstract Config getDomainConfig(String namespace, Config.CachePolicy policy);

    public abstract void forceRefresh(ConfigManagerForceFetchListener listener);

    /**
     * The interval is given in milliseconds.
     */
    public abstract void setMinimumFetchInterval(long millis);

    public abstract void setIsDebug(boolean isDebug);

    public abstract boolean isSetupFinished();

    public abstract void registerListener(ConfigManagerEventListener listener);

    public abstract void unregisterListener(ConfigManagerEventListener listener);

    /**
     * Both overloads return a manager, so several registrations can be chained in one expression.
     */
    public abstract ConfigManager registerSdkIntoYconfig(int sdkNameResId, int sdkVersionResId);

    public abstract ConfigManager registerSdkIntoYconfig(String sdkName, String sdkVersion);

    public abstract void setEnvironment(Environment env);

    public abstract void setBuildEnvironment(Environment env);

    public abstract void setCookies(CookieStore cookieStore);

    public abstract void setExperimentationEnabled(boolean enabled);

    public abstract void setFilterData(String key, String value);

    public abstract String getFilterData(String key);

    public abstract boolean removeFilterData(String key);

    public abstract List<String> getSelectedVariants();
}
