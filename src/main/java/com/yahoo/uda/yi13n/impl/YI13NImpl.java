/*
 * Collects analytics events and passes them through a buffer, serializer, transfer and upload
 * pipeline, holding event work until device, app, network and cookie data are known. The
 * constructor records a launch count and session start time and creates a deferred queue. It then
 * queues a setup task on the actor that builds or adopts the data providers, cookie provider,
 * serializer, memory buffer, transfer manager, uploader and direct logger, and wires their
 * observers together. Providers report back through onReceived and onCookieChanged, which cache
 * the latest data and resume the deferred queue once app, device, reachability and cookie data are
 * all present. Logging calls take a timestamp at once, then build an Event on the deferred queue
 * from the current batch params and cached data and hand it to the memory buffer, which is flushed
 * on a timer and on lifecycle changes.
 */
package com.yahoo.uda.yi13n.impl;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.uda.yi13n.ClickInfo;
import com.yahoo.uda.yi13n.LinkViews;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.Telemetry;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.uda.yi13n.YI13NFactory;
import com.yahoo.uda.yi13n.internal.AppData;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.DataCapsuleBase;
import com.yahoo.uda.yi13n.internal.DeviceData;
import com.yahoo.uda.yi13n.internal.Event;
import com.yahoo.uda.yi13n.internal.LifeCycleData;
import com.yahoo.uda.yi13n.internal.LocationData;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.ReachabilityData;
import com.yahoo.uda.yi13n.internal.Utils;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of YI13N
 */
public class YI13NImpl extends Actor
        implements Observer.OnDataChangeObserver, BCookieProvider.OnCookieChangeObserver, YI13N {
  public static final String TAG = "YI13NImpl";
  // Flag for enabling console logging
  public static boolean sEnableConsoleLogging = false;
  // Preference file name
  private static String prefsName = "";
  /**
   * Static and overwritten by each constructor; it prefixes the names of the init-count and
   * event-audit preference files.
   */
  private static String packageName;
  /**
   * Created by scheduleFlush at the end of the setup task; its single thread only posts flush work
   * to the deferred queue.
   */
  private ScheduledExecutorService flushScheduler;
  // Typically the amount of time between flushes to disk
  protected int mFlushInterval;
  /**
   * The properties given to the constructor; read here for appspid, devmode,
   * enable_console_logging and flushfreq, and also handed to every component the setup task
   * builds.
   */
  private Properties config;
  /**
   * Stays false until the setup task reads devmode, so logInternal and logInternalEvent drop
   * anything sent before then.
   */
  private boolean prodMode = false;
  // Whether the app resume internal event has been logged
  private boolean appActiveLogged = false;
  /**
   * Null until the first onCookieChanged; it is one of the four values resumeDeferredQueueIfReady
   * needs before it releases queued work.
   */
  private CookieData cookieData; // Cookie data
  private Context context; // Application context
  /**
   * Editor on the I13NINIT preference file; it stays null if opening the file threw, and every
   * later write sits in a try block that drops the resulting exception.
   */
  private SharedPreferences.Editor prefsEditor;
  // HashMap from String to String for cookie
  public HashMap<String, String> mCookies = new HashMap<String, String>();
  /**
   * Makes recordDeferredQueueSession write this session into preferences at most once per
   * instance.
   */
  private boolean deferredQueueRecorded = false;
  /**
   * Last file count reported by the transfer manager during forceRefreshAsync; sent as _filecount
   * in the q_resumed diagnostic event.
   */
  private int fileCount = 0;
  /**
   * Key-value pairs passed into every Event; the setter tasks build a new JSONObject and assign it
   * here instead of adding to the current one.
   */
  private JSONObject batchParams; // Batch params
  // Properties for data providers
  private ReachabilityData reachabilityData;
  private AppData appData;
  private DeviceData deviceData;
  private LocationData locationData;
  /**
   * Unlike the other providers this one is not observed by this class; only the transfer manager
   * registers on it.
   */
  private VNodeDataProvider vnodeDataProvider;
  private BCookieProvider bCookieProvider;
  private LifeCycleData lifeCycleData;
  private LogDirect logDirect;
  private TransferManager transferManager;
  private Uploader uploader;
  private MemoryBuffer memoryBuffer;
  private NetworkSerializer networkSerializer;
  /**
   * Built in the setup task; it observes cookie changes itself and receives package, app version
   * and appSpid when the deferred queue resumes.
   */
  private I13NJSBridge jsBridge;
  // Callbacks waiting for a force refresh to complete
  private ArrayList<CompletionCallback> completionCallbacks;
  /**
   * True until resumeDeferredQueueIfReady resumes the queue, so the resume and its q_resumed event
   * happen once per instance.
   */
  private boolean deferredQueuePending = true;
  /**
   * Parsed from the required appspid property; used as the space id for events logged without one
   * and for telemetry.
   */
  private long appSpid;
  // Sequence number of the next event
  private long eventCounter = 1;
  /**
   * Each provider below is set only inside the setup task, either to the instance passed in or to
   * a default built from the same queue, properties and context.
   */
  private AppDataProvider appDataProvider;
  private DeviceDataProvider deviceDataProvider;
  private LocationDataProvider locationDataProvider;
  private ReachabilityDataProvider reachabilityDataProvider;
  private LifeCycleDataProvider lifeCycleDataProvider;
  // Time when the session was started
  private final long sessionStartTime;
  private Date cutoffDate;
  /**
   * Event-building work is posted here; it waits until resumeDeferredQueueIfReady calls resume().
   */
  protected Actor.DeferredQueue mDeferredQueue;

  /**
   * Any provider argument may be null, in which case the setup task builds a default; the
   * properties must hold a numeric appspid or Long.parseLong throws before the setup task is
   * queued.
   */
  public YI13NImpl(QueueBase control, AppDataProvider appDataProvider,
                   DeviceDataProvider deviceDataProvider, LocationDataProvider locationDataProvider,
                   ReachabilityDataProvider reachabilityDataProvider,
                   VNodeDataProvider vnodeDataProvider,
                   BCookieProvider bCookieProvider, LifeCycleDataProvider lifeCycleDataProvider,
                   Properties properties, Application application) {
    super("YI13N", control);
    // Only the application context is kept, so no Activity is held by this long-lived object.
    this.context = application.getApplicationContext();
    packageName = Utils.getPackageName(context);
    // Each launch shares one counter file per package, for example package "a.b" uses the file
    // "a.bI13NINIT".
    prefsName = packageName + "I13NINIT";
    // If this throws, prefsEditor stays null and the init count, deferred-session set and their
    // clearing are silently not written.
    try {
      this.prefsEditor = context.getApplicationContext()
              .getSharedPreferences(prefsName, context.MODE_PRIVATE).edit();
    } catch (Exception e) { }

    // Example: on first launch nothing is stored, so initCount is the default 1 and 2 is saved;
    // the pre-increment value is what the init event reports as _yinitcnt.
    long initCount = getInitCount();
    saveInitCount(initCount + 1);
    sessionStartTime = System.currentTimeMillis();

    // The field has no initializer, so an empty object is made before the first batch-param task
    // copies from it.
    if (batchParams == null) {
      batchParams = new JSONObject();
    }
    // Runs through setBatchParam as an actor task, so it copies into the object created just
    // above.
    setBatchParam("_yinit", new Long(sessionStartTime).toString());
    config = properties;

    // deferredQueuePending is set alongside so the first moment all required data is present
    // triggers the resume.
    if (mDeferredQueue == null) {
      mDeferredQueue = createDeferredQueue("Deferred queue for YI13N actor created");
      deferredQueuePending = true;
    }

    // Throws NumberFormatException for a missing or non-numeric appspid, aborting construction.
    appSpid = Long.parseLong(config.getProperty("appspid"));

    // Lets the nested anonymous classes assign the provider fields of this instance.
    final YI13NImpl self = this;
    // Everything below runs later on the actor's queue, so fields such as the providers,
    // memoryBuffer, logDirect and prodMode are null or default until this task has run.
    this.runAsync(new Runnable() {
      @Override
      public void run() {
        // Get gp version
        try {
          // Stores the installed version code of that package as an Integer batch param; if the
          // package is absent the lookup throws and only an error is logged.
          setBatchParam("gps_version",
                  context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode);
        } catch (Exception e) {
          Logger.e(TAG, "Can not retrieve gp version");
        }

        // Calendar.getInstance starts from the current moment, so only year, month and day are
        // replaced and the time of day stays the current one.
        Calendar cutoff = Calendar.getInstance();
        cutoff.set(Calendar.YEAR, 2018);
        cutoff.set(Calendar.MONTH, Calendar.APRIL);
        cutoff.set(Calendar.DAY_OF_MONTH, 20);
        cutoffDate = cutoff.getTime();
        String devMode = config.getProperty("devmode");
        // An empty devmode counts as production; any value other than DevMode.PROD's string turns
        // production mode off.
        prodMode = Utils.isEmpty(devMode) || devMode.equals(DevMode.PROD.toString()) ? true : false;
        String enableLog = config.getProperty("enable_console_logging");
        // Case-insensitive match on "true"; the flag is static and is only ever switched on here,
        // never off.
        if (!Utils.isEmpty(enableLog) && enableLog.equalsIgnoreCase("true")) {
          sEnableConsoleLogging = true;
        }

        // AppData provider
        if (appDataProvider != null) {
          self.appDataProvider = appDataProvider;
        } else {
          self.appDataProvider =
                  new AppDataProvider("AppDataProvider", control, properties, context);
        }
        // Registering lets onReceived cache this provider's data; the same is done for device,
        // location, reachability and lifecycle providers below.
        self.appDataProvider.addObserver(self);

        // Device data provider
        if (deviceDataProvider != null) {
          self.deviceDataProvider = deviceDataProvider;
        } else {
          self.deviceDataProvider =
                  new DeviceDataProvider("DeviceDataProvider", control, properties, context);
        }
        self.deviceDataProvider.addObserver(self);

        // Location data provider
        if (locationDataProvider != null) {
          self.locationDataProvider = locationDataProvider;
        } else {
          self.locationDataProvider =
                  new LocationDataProvider("LocationDataProvider", control, properties, context);
        }
        self.locationDataProvider.addObserver(self);

        // Reachability data provider
        if (reachabilityDataProvider != null) {
          self.reachabilityDataProvider = reachabilityDataProvider;
        } else {
          self.reachabilityDataProvider =
                  new ReachabilityDataProvider("ReachabilityDataProvider", control, properties,
                          context);
        }
        self.reachabilityDataProvider.addObserver(self);

        // VNode Data provider
        if (vnodeDataProvider != null) {
          self.vnodeDataProvider = vnodeDataProvider;
        } else {
          self.vnodeDataProvider =
                  new VNodeDataProvider("VNodeDataProvider", control, properties, context, null);
        }

        // VNode data provider
        if (vnodeDataProvider != null) {
          self.vnodeDataProvider = vnodeDataProvider;
        } else {
          self.vnodeDataProvider =
                  new VNodeDataProvider("VNodeDataProvider", control, properties, context, null);
        }

        // Life cycle data provider
        if (lifeCycleDataProvider != null) {
          self.lifeCycleDataProvider = lifeCycleDataProvider;
        } else {
          self.lifeCycleDataProvider =
                  new LifeCycleDataProvider("LifeCycleDataProvider", control, properties,
                          application);
        }
        self.lifeCycleDataProvider.addObserver(self);

        // B cookie provider
        if (bCookieProvider != null) {
          self.bCookieProvider = bCookieProvider;
        } else {
          // The factory's default is cast to BCookieProvider, so a default of another type fails
          // with ClassCastException inside the setup task.
          self.bCookieProvider = (BCookieProvider) BCookieProviderFactory.getDefault(context);
        }

        self.jsBridge =
                new I13NJSBridge(control, "I13NJSBridge");
        // The bridge is registered before this class, so it hears cookie changes on its own.
        self.bCookieProvider.addCookieChangeObserver(jsBridge);

        self.bCookieProvider.addCookieChangeObserver(self);

        // The serializer, uploader and transfer manager share the same vnode and cookie providers
        // as this class.
        self.networkSerializer =
                new NetworkSerializer(control, properties, "", context, self.vnodeDataProvider,
                        self.bCookieProvider);

        // Memory buffer
        self.memoryBuffer = new MemoryBuffer(control, networkSerializer, properties, context);

        self.transferManager =
                new TransferManager("TransferManager", control, properties, context,
                        self.vnodeDataProvider, self.reachabilityDataProvider);

        self.uploader = new Uploader(control, properties, context, self.vnodeDataProvider,
                self.bCookieProvider);

        // Uploader and transfer manager observe each other, and the transfer manager also hears
        // vnode changes.
        self.uploader.addObserver(transferManager);
        self.transferManager.addObserver(uploader);
        self.vnodeDataProvider.addObserver(transferManager);

        // The direct logger gets every provider except location and lifecycle, plus the config.
        self.logDirect =
                new LogDirect(control, self.reachabilityDataProvider, self.bCookieProvider,
                        self.appDataProvider, self.deviceDataProvider, self.vnodeDataProvider,
                        config, context);
        // Log the init event
        PageParams params = new PageParams();
        // The launch count read before it was incremented.
        params.addPair("_yinitcnt", initCount);
        // Another session's start time still in the stored set means that session queued events
        // but its queue never resumed, so the init event is marked _deferred=1 and the set is
        // trimmed.
        if (hasPendingOtherSessions()) {
          params.addPair("_deferred", 1);
          pruneDeferredQueue();
        }
        // Event names audited in earlier runs are sent once as _memev, then the audit file is
        // cleared so the next launch does not repeat them.
        if (!Utils.isEmpty(getEventAuditKeys())) {
          params.addPair("_memev",
                  getEventAuditKeys());
          clearEventAudit();
        }

        // Goes through logEvent, so the init event itself waits in the deferred queue like any
        // other event.
        logDiagnosticEvent("init", params);
        // Started last, once memoryBuffer exists for flush to use.
        scheduleFlush();
      }
    });
  }

  /**
   * Get the default instance for this implementation
   *
   * @return the instance
   */
  protected static YI13NImpl getInstance() {
    // Returns null when the factory throws or its default is not a YI13NImpl, since the
    // ClassCastException is caught too.
    YI13NImpl instance = null;
    try {
      instance = (YI13NImpl) YI13NFactory.getDefault();
    } catch (Exception e) {
      Logger.e(TAG, "Not able to get YI13N instance");
    }

    return instance;
  }

  @Override
  public void enableLocationTracking(final boolean enable) {
    // Runs on the actor so that it sees the provider set by the setup task; calls made before that
    // task ran are logged and dropped, not retried.
    this.runAsync(new Runnable() {
      @Override
      public void run() {
        if (locationDataProvider != null) {
          locationDataProvider.enableLocationTracking(enable);
        } else {
          Logger.e(TAG, "YI13N is not initialized yet, please try again later");
        }
      }
    });
  }

  @Override
  public void flush() {
    // Returns without flushing if the queue is missing; otherwise the flush waits on the deferred
    // queue, so nothing reaches disk before the queue resumes.
    if (mDeferredQueue == null) {
      Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
      return;
    }
    mDeferredQueue.runAsync(new Runnable() {
      @Override
      public void run() {
        // A null argument is passed for the flush callback.
        memoryBuffer.flushToDisk(null);
      }
    });
  }

  @Override
  public void forceRefreshAsync(final CompletionCallback cb) {
    // Shared counter for the ten completion callbacks below; the one-element array lets anonymous
    // classes change it, and the lock keeps increments from different threads from being lost.
    final int[] counter = new int[1];
    final YI13NImpl self = this;
    // Reports 0 to every waiting caller and nulls the list so the next forceRefreshAsync starts a
    // fresh round.
    final Runnable finisher = new Runnable() {
      @Override
      public void run() {
        Logger.d(TAG, "All callbacks for YI13N forcerefresh async will be triggered");
        for (CompletionCallback c : completionCallbacks) {
          c.onCompleted(0);
          completionCallbacks = null;
        }
      }
    };

    this.runAsync(new Runnable() {
      @Override
      public void run() {
        // Runs on the actor, so the list is only touched on one thread until the finisher runs.
        if (completionCallbacks == null) completionCallbacks = new ArrayList<CompletionCallback>();
        if (cb != null) {
          completionCallbacks.add(cb);
        }

        // Example: two calls before the round ends give size 2 on the second, which only joins the
        // list; both callbacks fire when the first round's ten replies are in.
        if (completionCallbacks.size() > 1) return;

        // Ten components are refreshed below; each callback bumps the shared counter and the one
        // that makes it 10 queues the finisher on the actor.
        deviceDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
          @Override
          public void onCompleted(int rc) {
            Logger.d(TAG, "Callback from device data provider triggered");
            synchronized (counter) {
              // The 10 must equal the number of refresh calls in this task; adding or removing one
              // means changing it in every callback.
              if (++counter[0] == 10) {
                self.runAsync(finisher);
              }
            }
          }
        });
        appDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
          @Override
          public void onCompleted(int rc) {
            Logger.d(TAG, "Callback from app data provider triggered");
            synchronized (counter) {
              if (++counter[0] == 10) {
                self.runAsync(finisher);
              }
            }
          }
        });
        reachabilityDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
          @Override
          public void onCompleted(int rc) {
            Logger.d(TAG, "Callback from reachability data provider triggered");
            synchronized (counter) {
              if (++counter[0] == 10) {
                self.runAsync(finisher);
              }
            }
          }
        });
        vnodeDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
          @Override
          public void onCompleted(int rc) {
            Logger.d(TAG, "Callback from vnode data provider triggered");
            synchronized (counter) {
              if (++counter[0] == 10) {
                self.runAsync(finisher);
              }
            }
          }
        });
        uploader.forceRefresh(new Callback.ForceRefreshCallback() {
          @Override
          public void onCompleted(int rc) {
            Logger.d(TAG, "Callback from uploader triggered");
            synchronized (counter) {
              if (++counter[0] == 10) {
                self.runAsync(finisher);
              }
            }
          }
        });
        transferManager.forceRefresh(new Callback.TMForceRefreshCallback() {
          @Override
          public void onCompleted(int rc, int tmFileCount) {
            Logger.d(TAG, "Callback from transfer manager triggered");
            // Kept so the q_resumed diagnostic event can report how many files the transfer
            // manager holds.
            fileCount = tmFileCount;
            synchronized (counter) {
              if (++counter[0] == 10) {
                self.runAsync(finisher);
              }
            }
          }
        });
        locationDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
          @Override
          public void onCompleted(int rc) {
            Logger.d(TAG, "Callback from location data provider triggered");
            synchronized (counter) {
              if (++counter[0] == 10) {
                self.runAsync(finisher);
              }
            }
          }
        });
        // The cookie provider uses refresh with its own callback type but counts toward the same
        // total of 10.
        bCookieProvider.refresh(new BCookieProvider.CompletionCallback() {
          @Override
          public void onCompleted(int errorCode, BCookieProvider cp) {
            Logger.d(TAG, "Callback from bcookie provider triggered");
            synchronized (counter) {
              if (++counter[0] == 10) {
                self.runAsync(finisher);
              }
            }
          }
        });
        logDirect.forceRefresh(new Callback.ForceRefreshCallback() {
          @Override
          public void onCompleted(int rc) {
            Logger.d(TAG, "Callback from Log Direct triggered");
            synchronized (counter) {
              if (++counter[0] == 10) {
                self.runAsync(finisher);
              }
            }
          }
        });
        lifeCycleDataProvider.forceRefresh(new Callback.ForceRefreshCallback() {
          @Override
          public void onCompleted(int rc) {
            Logger.d(TAG, "Callback from lifecycle data provider triggered");
            synchronized (counter) {
              if (++counter[0] == 10) {
                self.runAsync(finisher);
              }
            }
          }
        });
      }
    });
  }

  @Override
  public String getBatchParamValue(final String key) {
    // optString gives an empty string for a missing key; runSync lets the read happen on the actor
    // before the value is returned.
    final String[] result = new String[1];
    this.runSync(new Runnable() {
      @Override
      public void run() {
        result[0] = batchParams.optString(key);
      }
    });
    return result[0];
  }

  @Override
  public CookieStore getCookies() {
    final CookieStore[] result = new CookieStore[1];
    this.runSync(new Runnable() {
      @Override
      public void run() {
        // Builds a new in-memory store on each call with every entry added under a null URI, so
        // later cookie changes do not reach a store already returned.
        CookieManager cm = new CookieManager();
        CookieStore store = cm.getCookieStore();
        for (String key : mCookies.keySet()) {
          HttpCookie cookie = new HttpCookie(key, mCookies.get(key));
          store.add(null, cookie);
        }
        result[0] = store;
      }
    });
    return result[0];
  }

  @Override
  public int getFirstVisitTimestamp() {
    // App context not ready
    if (context == null) return -1;

    // Read straight from a separate preference file on the caller's thread; -1 means the context
    // is missing or no "fv" value is stored.
    SharedPreferences session = context.getSharedPreferences("yi13n_ywa_session_data", Context.MODE_PRIVATE);
    return (session != null) ? session.getInt("fv", -1) : -1;
  }

  @Override
  public void logClick(long spaceId, PageParams params, ClickInfo info) {
    // Clicks carry their ClickInfo but no event name or link views.
    enqueueEvent(null, Event.EventType.CLICK, spaceId, null, params, null, info, null, false);
  }

  /**
   * Tags the event as SDK-generated with etrg, usergenf and sdk_name; both branches add the same
   * three pairs, the first to a fresh PageParams.
   */
  protected void logDiagnosticEvent(String name, PageParams params) {
    if (params == null) {
      params = new PageParams();
      params.addPair("etrg", "dataquality");
      params.addPair("usergenf", false);
      params.addPair("sdk_name", "yi13n");
      // Uses logEvent without a space id, so diagnostic events go out under appSpid.
      logEvent(name, params);
    } else {
      params.addPair("etrg", "dataquality");
      params.addPair("usergenf", false);
      params.addPair("sdk_name", "yi13n");
      logEvent(name, params);
    }
  }

  @Override
  public void logDirectEvent(final String name, final PageParams params,
                             final int seq) {
    // Records the session before queueing, so if the queue never resumes the next launch can tell.
    recordDeferredQueueSession();
    if (mDeferredQueue == null) {
      Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
    }

    long now = System.currentTimeMillis();
    // Split of the call time, for example now = 1700000123456 ms gives timeStampSec 1700000123 and
    // timeStampMs 456; taking it here keeps the call time even if the task waits in the queue.
    final int timeStampSec = (int) (now / 1000);
    final int timeStampMs = (int) (now % 1000);

    // The direct logger receives the batchParams object current when the task runs, not when the
    // call was made.
    mDeferredQueue.runAsync(new Runnable() {
      @Override
      public void run() {
        logDirect.logDirectEvent(name, params, batchParams,
                seq, timeStampSec, timeStampMs);
      }
    });
  }

  @Override
  public void logEvent(long spaceId, String name, PageParams params, LinkViews linkViews) {
    enqueueEvent(null, Event.EventType.EVENT, spaceId, name, params, linkViews, null, null, false);
  }

  protected void logInternal(final String name, final PageParams params) {
    // Only production mode logs; internal records always use sequence number 100.
    if (prodMode) {
      if (mDeferredQueue == null) {
        Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
      }

      long now = System.currentTimeMillis();
      final int timeStampSec = (int) (now / 1000);
      final int timeStampMs = (int) (now % 1000);

      // Runs on the deferred queue, so internal records also wait for the required data.
      mDeferredQueue.runAsync(new Runnable() {
        @Override
        public void run() {
          logDirect.logInternal(name, params, batchParams,
                  100, timeStampSec, timeStampMs);
        }
      });
    }
  }

  protected void logInternalEvent(final String event,
                                  final PageParams params) {
    // Dropped outside production mode, which includes any call before the setup task has read
    // devmode.
    if (prodMode) {
      if (mDeferredQueue == null) {
        Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
      }
      long now = System.currentTimeMillis();
      final int timeStampSec = (int) (now / 1000);
      final int timeStampMs = (int) (now % 1000);
      mDeferredQueue.runAsync(new Runnable() {
        @Override
        public void run() {
          logDirect.logInternalEvent(event, params, batchParams,
                  100, timeStampSec, timeStampMs);
        }
      });
    }
  }

  @Override
  public void logLifeCycleEvent(final LifeCycleEventType event, final PageParams params) {
    // Logged under appSpid with the enum's string as the event name; APP_START and APP_ACTIVE also
    // trigger a flush right after.
    logEvent(event.toString(), params);
    if (LifeCycleEventType.APP_START.toString().equals(event.toString())
            || LifeCycleEventType.APP_ACTIVE.toString().equals(event.toString())) {
      this.flush();
    }
    // Checked on the actor so the flag is shared with the ACTIVITY_RESUMED branch of onReceived,
    // giving one I13NAPPRES per instance whichever path comes first.
    this.runAsync(new Runnable() {
      @Override
      public void run() {
        if (!appActiveLogged &&
                LifeCycleEventType.APP_ACTIVE.toString().equals(event.toString())) {
          logInternalEvent("I13NAPPRES", null);
          appActiveLogged = true;
        }
      }
    });
  }

  @Override
  public void logLocation(final Location location, final Map<String, String> attrs) {
    // Map entries become params one by one; a null map gives empty params.
    recordDeferredQueueSession();
    PageParams params = new PageParams();
    if (attrs != null) {
      for (String key : attrs.keySet()) {
        params.addPair(key, attrs.get(key));
      }
    }
    logLocation(location, params);
  }

  @Override
  public void logScreenview(String viewId, long spaceId, PageParams params, LinkViews linkViews) {
    enqueueEvent(viewId, Event.EventType.PAGEVIEW, spaceId, null, params, linkViews, null, null, false);
  }

  @Override
  public void logTelemetry(TelemetryEventType type, String message) {
    boolean queue = true;
    // The message must parse as a JSON object; for example "[1,2]" throws JSONException and the
    // telemetry is dropped with an error log.
    try {
      new JSONObject(message);
    } catch (JSONException e) {
      queue = false;
      Logger.e(TAG, "Telemetry data is not valid");
    }
    if (queue) {
      // Telemetry always uses appSpid and carries the raw message inside a Telemetry object.
      enqueueEvent(null, Event.EventType.TELEMETRY, appSpid,
              null, null, null,
              null, new Telemetry(type, message), false);
    }
  }

  @Override
  public void onCookieChanged(final BCookieProvider cp, final CookieData cookie) {
    // Cached on the actor so it never races with event building that reads cookieData.
    this.runAsync(new Runnable() {
      @Override
      public void run() {
        cookieData = cookie;
        Logger.d(TAG, "Cookie data has been refreshed");

        if (cookieData.hashedAdvertiserId != null) {
          Logger.d(TAG, "Hashed AdvertiserId" + cookieData.hashedAdvertiserId);
        }
        if (cookieData.deviceId != null) {
          Logger.d(TAG, "Device id " + cookieData.deviceId);
        }
        if (cookieData.androidId != null) {
          Logger.d(TAG, "Android Id" + cookieData.androidId);
        }
        if (cookieData.bCookie != null) {
          Logger.d(TAG, "BCookie " + cookieData.bCookie);
        }
        if (cookieData.aoCookie != null) {
          Logger.d(TAG, "AO Cookie" + cookieData.aoCookie);
        }
        // All four identity params are cleared first so none from an earlier cookie survive.
        removeBatchParam("_eLSID");
        removeBatchParam("_eSID");
        removeBatchParam("_GUID");
        removeBatchParam("_lGUID");
        String guid = cookie.guid;
        String elsid = cookie.elsid;
        // elsid wins over eSID: with elsid "x" and guid "g" the params become _eLSID=x and
        // _lGUID=g; with only eSID "y" and guid "g" they become _eSID=y and _GUID=g; a guid alone
        // is never written.
        if (!Utils.isEmpty(elsid)) {
          setBatchParam("_eLSID", elsid);
          if (!Utils.isEmpty(guid)) {
            setBatchParam("_lGUID", guid);
          }
        } else {
          String eSID = cookie.eSID;
          if (!Utils.isEmpty(eSID)) {
            setBatchParam("_eSID", eSID);
            if (!Utils.isEmpty(guid)) {
              setBatchParam("_GUID", guid);
            }
          }
        }
        // Cookie data may be the last of the four required values, so resumption is checked after
        // every change.
        resumeDeferredQueueIfReady();
      }
    });
  }

  @Override
  public void onReceived(final ProviderBase provider, final DataCapsuleBase dataCapsuleBase) {
    // Dispatches on provider class and casts the capsule to the matching data type; a capsule of
    // another type would throw ClassCastException inside the task.
    this.runAsync(new Runnable() {
      @Override
      public void run() {
        if (provider instanceof AppDataProvider) {
          appData = (AppData) dataCapsuleBase;
          Logger.d(TAG, "App data has been refreshed ");
        } else if (provider instanceof DeviceDataProvider) {
          deviceData = (DeviceData) dataCapsuleBase;
          Logger.d(TAG, "Device data has been refreshed ");
        } else if (provider instanceof LocationDataProvider) {
          locationData = (LocationData) dataCapsuleBase;
          Logger.d(TAG, "Location data has been refreshed");
          if (locationData != null) {
            Logger.d(TAG, "Refreshed location data : " + locationData.mLatitude);
          }
        } else if (provider instanceof ReachabilityDataProvider) {
          reachabilityData = (ReachabilityData) dataCapsuleBase;
          Logger.d(TAG, "Reachability data has been refreshed ");
        } else if (provider instanceof LifeCycleDataProvider) {
          lifeCycleData = (LifeCycleData) dataCapsuleBase;
          Logger.d(TAG, "Lifecycle data has been refreshed ");

          // Each lifecycle state is checked separately; only one can match a given mState, and
          // each mostly logs a diagnostic event.
          if (lifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_STOPPED) {
            logDiagnosticEvent("stopped", null);
            flush();
            Logger.d(TAG, "Triggered flush to disk");
          }
          if (lifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_CREATED) {
            logDiagnosticEvent("created", null);
          }

          if (lifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_STARTED) {
            logDiagnosticEvent("started", null);
            // Location is refreshed with a null callback whenever an activity starts or resumes.
            locationDataProvider.forceRefresh(null);
            Logger.d(TAG, "Triggered refresh of location data provider");
          }
          if (lifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_RESUMED) {
            logDiagnosticEvent("resumed", null);
            locationDataProvider.forceRefresh(null);
            Logger.d(TAG, "Triggered refresh of location data provider");
            // Same flag as logLifeCycleEvent, so I13NAPPRES is logged once per instance.
            if (!appActiveLogged) {
              logInternalEvent("I13NAPPRES", null);
              appActiveLogged = true;
            }
          }
          if (lifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_PAUSED) {
            flush();
            logDiagnosticEvent("paused", null);
            // Resets the buffer's flush counter after pausing and after moderate memory trims;
            // what the counter does lives in MemoryBuffer.
            memoryBuffer.resetFlushCounter();
          }
          if (lifeCycleData.mState == LifeCycleData.ActivityState.ACTIVITY_DESTROYED) {
            logDiagnosticEvent("destroyed", null);
          }
          if (lifeCycleData.mState == LifeCycleData.ActivityState.TRIM_MEMORY_MODERATE) {
            flush();
            memoryBuffer.resetFlushCounter();
          }
          if (lifeCycleData.mState ==
                  LifeCycleData.ActivityState.TRIM_MEMORY_RUNNING_MODERATE) {
            flush();
            memoryBuffer.resetFlushCounter();
          }
          // Critical and complete memory trims only log a mem_critical diagnostic naming the trim
          // level in _rc; they do not flush.
          if (lifeCycleData.mState ==
                  LifeCycleData.ActivityState.TRIM_MEMORY_RUNNING_CRITICAL) {
            PageParams params = new PageParams();
            params.addPair("_rc", "TRIM_MEMORY_RUNNING_CRITICAL");
            logDiagnosticEvent("mem_critical", params);
          }
          if (lifeCycleData.mState ==
                  LifeCycleData.ActivityState.TRIM_MEMORY_COMPLETE) {
            PageParams params = new PageParams();
            params.addPair("_rc", "TRIM_MEMORY_COMPLETE");
            logDiagnosticEvent("mem_critical", params);
          }
        } else {
          Logger.e(TAG, "Unknown data has been refreshed " + provider);
        }
        // Called after every capsule, including unknown ones, since any of them may complete the
        // required set.
        resumeDeferredQueueIfReady();
      }
    });
  }

  @Override
  public void removeBatchParam(final String key) {
    // The key is removed from the current object before copying, then the rest is copied into a
    // new object.
    this.runAsync(new Runnable() {
      @Override
      public void run() {
        JSONObject tmp = new JSONObject();
        if (batchParams != null) {
          batchParams.remove(key);
          Iterator<?> iter = batchParams.keys();
          while (iter.hasNext()) {
            String subKey = (String) iter.next();
            // optString turns every copied value into a string, so an Integer stored earlier comes
            // out here as its decimal text.
            String subValue = batchParams.optString(subKey);
            try {
              tmp.put(subKey, subValue);
            } catch (JSONException e) {
              Logger.e(TAG, "Error happened when iterating the old bp", e);
            }
          }
        }
        batchParams = tmp;
      }
    });
  }

  @Override
  public void setBatchParam(final String key, final String value) {
    // Copies all existing pairs as strings, then adds the new one; org.json's put with a null
    // value removes the key instead of storing it.
    this.runAsync(new Runnable() {
      @Override
      public void run() {
        JSONObject tmp = new JSONObject();
        if (batchParams != null) {
          Iterator<?> iter = batchParams.keys();
          while (iter.hasNext()) {
            String subKey = (String) iter.next();
            String subValue = batchParams.optString(subKey);
            try {
              tmp.put(subKey, subValue);
            } catch (JSONException e) {
              Logger.e(TAG, "Error happened when iterating the old bp", e);
            }
          }
        }

        try {
          tmp.put(key, value);
        } catch (JSONException e) {
          Logger.e(TAG, "Error happened when setting the new bp", e);
        }
        batchParams = tmp;
      }
    });
  }

  @Override
  public void setCookieValue(final String name, final String value) {
    // Checked on the caller's thread, so rejected names never reach the actor.
    if (Utils.isEmpty(name)) {
      Logger.e(TAG, "Name of the cookie is empty");
      return;
    }

    // Case-insensitive, so "AO" and "B" are refused as well.
    if (name.equalsIgnoreCase("ao") || name.equalsIgnoreCase("b")) {
      Logger.e(TAG, "Try to set ao cookie or bcookie. This call will not set cookie");
      return;
    }

    this.runAsync(new Runnable() {
      @Override
      public void run() {
        // An empty value only removes the name from the local map; uploader and direct logger are
        // told only about non-empty values.
        if (Utils.isEmpty(value)) {
          mCookies.remove(name);
        } else {
          mCookies.put(name, value);
          if (uploader != null) {
            uploader.setCookieValue(name, value);
          }
          if (logDirect != null) {
            logDirect.setCookieValue(name, value);
          }
        }
      }
    });
  }

  @Override
  public boolean setCustomUID(String uid, String uidType) {
    // An empty uid clears both user params and succeeds; a uid without a type changes nothing and
    // returns false.
    if (Utils.isEmpty(uid)) {
      removeBatchParam("user_id");
      removeBatchParam("user_id_type");
      return true;
    } else if (Utils.isEmpty(uidType)) {
      return false;
    } else {
      // Two separate setBatchParam tasks, each copying the object built by the previous one.
      setBatchParam("user_id_type", uidType);
      setBatchParam("user_id", uid);
      return true;
    }
  }

  @Override
  public void setDownloadDistributor(final String distributor) {
    // Same copy-then-put step as setBatchParam, writing the distributor under _dtr.
    this.runAsync(new Runnable() {
      @Override
      public void run() {
        JSONObject tmp = new JSONObject();
        if (batchParams != null) {
          Iterator<?> iter = batchParams.keys();
          while (iter.hasNext()) {
            String subKey = (String) iter.next();
            String subValue = batchParams.optString(subKey);
            try {
              tmp.put(subKey, subValue);
            } catch (JSONException e) {
              Logger.e(TAG, "Error happened when iterating the old bp", e);
            }
          }
        }

        try {
          tmp.put("_dtr", distributor);
        } catch (JSONException e) {
          Logger.e(TAG, "Error happened when setting the new bp", e);
        }
        batchParams = tmp;
      }
    });
  }

  @Override
  public void setDownloadPartner(final String partner) {
    // Same copy-then-put step, writing the partner under tsrc.
    this.runAsync(new Runnable() {
      @Override
      public void run() {
        JSONObject tmp = new JSONObject();
        if (batchParams != null) {
          Iterator<?> iter = batchParams.keys();
          while (iter.hasNext()) {
            String subKey = (String) iter.next();
            String subValue = batchParams.optString(subKey);
            try {
              tmp.put(subKey, subValue);
            } catch (JSONException e) {
              Logger.e(TAG, "Error happened when iterating the old bp", e);
            }
          }
        }

        try {
          tmp.put("tsrc", partner);
        } catch (JSONException e) {
          Logger.e(TAG, "Error happened when setting the new bp", e);
        }
        batchParams = tmp;
      }
    });
  }

  @Override
  public void setDownloadReferrer(final String referrer) {
    // Same copy-then-put step, writing the referrer under _pnr.
    this.runAsync(new Runnable() {
      @Override
      public void run() {
        JSONObject tmp = new JSONObject();
        if (batchParams != null) {
          Iterator<?> iter = batchParams.keys();
          while (iter.hasNext()) {
            String subKey = (String) iter.next();
            String subValue = batchParams.optString(subKey);
            try {
              tmp.put(subKey, subValue);
            } catch (JSONException e) {
              Logger.e(TAG, "Error happened when iterating the old bp", e);
            }
          }
        }

        try {
          tmp.put("_pnr", referrer);
        } catch (JSONException e) {
          Logger.e(TAG, "Error happened when setting the new bp", e);
        }
        batchParams = tmp;
      }
    });
  }

  @Override
  public void setOneTrackProperty(final int property) {
    // Stores the property as an int under prop; the next copy of the params turns it into its
    // string form.
    this.runAsync(new Runnable() {
      @Override
      public void run() {
        JSONObject tmp = new JSONObject();
        if (batchParams != null) {
          Iterator<?> iter = batchParams.keys();
          while (iter.hasNext()) {
            String subKey = (String) iter.next();
            String subValue = batchParams.optString(subKey);
            try {
              tmp.put(subKey, subValue);
            } catch (JSONException e) {
              Logger.e(TAG, "Error happened when iterating the old bp", e);
            }
          }
        }

        try {
          tmp.put("prop", property);
        } catch (JSONException e) {
          Logger.e(TAG, "Error happened when setting the new bp", e);
        }
        batchParams = tmp;
      }
    });
  }

  @Override
  public void trackWebView(final WebView webView, final CompletionCallback callback) {
    // Returns before touching the WebView when the queue is missing.
    if (mDeferredQueue == null) {
      Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
      return;
    }
    // WebView settings and the cookie manager are changed on the main looper, as Android requires
    // for WebView access.
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        webView.getSettings().setJavaScriptEnabled(true);
        android.webkit.CookieManager cm = android.webkit.CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // Third-party cookies can only be enabled per WebView from API 21 on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
          cm.setAcceptThirdPartyCookies(webView, true);
        }
        // The bridge is enabled and cookies are attached from the deferred queue, so they wait
        // until the setup task has made the bridge and cookie data has arrived.
        mDeferredQueue.runAsync(new Runnable() {
          @Override
          public void run() {
            jsBridge.enable(true);
            jsBridge.attachCookies(callback);
          }
        });
      }
    });
  }

  @Override
  public void logEvent(long spaceId, String name, PageParams params) {
    // Same as the four-argument form without link views.
    enqueueEvent(null, Event.EventType.EVENT, spaceId, name, params, null, null, null, false);
  }

  @Override
  public void logScreenview(String viewId, long spaceId, PageParams params) {
    // Same as the four-argument form without link views.
    enqueueEvent(viewId, Event.EventType.PAGEVIEW, spaceId,
            null, params, null, null, null, false);
  }

  @Override
  public void setBatchParam(final String key, final Integer value) {
    // The value is put as an Integer, but like every stored value it becomes a string the next
    // time the params are copied.
    this.runAsync(new Runnable() {
      @Override
      public void run() {
        JSONObject tmp = new JSONObject();
        if (batchParams != null) {
          Iterator<?> iter = batchParams.keys();
          while (iter.hasNext()) {
            String subKey = (String) iter.next();
            String subValue = batchParams.optString(subKey);
            try {
              tmp.put(subKey, subValue);
            } catch (JSONException e) {
              Logger.e(TAG, "Error happened when iterating the old bp", e);
            }
          }
        }

        try {
          tmp.put(key, value);
        } catch (JSONException e) {
          Logger.e(TAG, "Error happened when setting the new bp", e);
        }
        batchParams = tmp;
      }
    });
  }

  /**
   * Clears the table maintaining the record which events have gone to Memory buffer.
   */
  private void clearEventAudit() {
    // Clears the whole audit file, removing every key read by getEventAuditKeys.
    String eventAuditPrefsName = packageName + "I13NEVENTAUDIT";
    try {
      context.getApplicationContext()
              .getSharedPreferences(eventAuditPrefsName, context.MODE_PRIVATE)
              .edit().clear().apply();
    } catch (Exception e) {
    }
  }

  private void clearDeferredQueue() {
    try {
      // Called on resume, so a session whose queue resumed leaves no entry for the next launch to
      // find.
      prefsEditor.remove("I13NDEFERQUEUE");
      prefsEditor.apply();
    } catch (Exception e) { }
  }

  private void pruneDeferredQueue() {
    try {
      Set<String> set = context.getApplicationContext()
              .getSharedPreferences(prefsName, context.MODE_PRIVATE)
              .getStringSet("I13NDEFERQUEUE", null);
      if (set != null && set.size() != 0) {
        // Example: stored {"1000","2000"} with this session at 2000 becomes {"2000"}; if 2000 is
        // absent the whole key is removed.
        if (set.contains(String.valueOf(sessionStartTime))) {
          set.clear();
          set.add(String.valueOf(sessionStartTime));
          prefsEditor.putStringSet("I13NDEFERQUEUE", set);
        } else {
          prefsEditor.remove("I13NDEFERQUEUE");
        }

        prefsEditor.apply();
      }
    } catch (Exception e) { }
  }

  private long getInitCount() {
    // Returns 1 when the file has no count yet or reading fails.
    long initCount = 1;
    try {
      initCount = context.getApplicationContext()
              .getSharedPreferences(prefsName, context.MODE_PRIVATE)
              .getLong("I13NINITNUM", 1);
    } catch (Exception e) {
    }
    return initCount;
  }

  private void resumeDeferredQueueIfReady() {
    // Location and lifecycle data are not required; only app, device, reachability and cookie data
    // must have arrived.
    if (deferredQueuePending && appData != null && deviceData != null && reachabilityData != null
            && cookieData != null) {
      Logger.d(TAG, "Deferred queue has been resumed");
      deferredQueuePending = false;
      // App info reaches the bridge only now, when app data is known to be present.
      jsBridge.setAppInfo(packageName, appData.mAppVersion, appSpid);
      mDeferredQueue.resume();
      clearDeferredQueue();
      // Time from construction to resume, for example data ready 1500 ms after start gives dur
      // 1500.
      long dur = System.currentTimeMillis() - sessionStartTime;
      PageParams params = new PageParams();
      params.addPair("dur", dur);
      params.addPair("_filecount", fileCount);
      logDiagnosticEvent("q_resumed", params);
    }
  }

  private void recordDeferredQueueSession() {
    // Runs on the caller's thread before any work is queued, adding this session's start time to
    // the stored set once per instance.
    if (!deferredQueueRecorded) {
      try {
        Set<String> set = context.getApplicationContext()
                .getSharedPreferences(prefsName, context.MODE_PRIVATE)
                .getStringSet("I13NDEFERQUEUE", null);
        if (set != null && set.size() != 0) {
          set.add(String.valueOf(sessionStartTime));
          prefsEditor.putStringSet("I13NDEFERQUEUE", set);
        } else {
          set = new HashSet<String>();
          set.add(String.valueOf(sessionStartTime));
          prefsEditor.putStringSet("I13NDEFERQUEUE", set);
        }
        prefsEditor.apply();
      } catch (Exception e) { }
      deferredQueueRecorded = true;
    }
  }

  private void scheduleFlush() {
    // A new single-thread scheduler is created each time this runs; only the setup task calls it.
    flushScheduler = Executors.newSingleThreadScheduledExecutor();

    try {
      // A missing flushfreq makes toString throw and a non-numeric one makes parseInt throw, so
      // both give the 27-second default.
      mFlushInterval =
              Integer.parseInt(config.get("flushfreq").toString());
    } catch (Exception e) {
      mFlushInterval = 27; //flush every 27 seconds by default
    }
    // Clamped to 20..45 seconds, for example 10 becomes 20 and 60 becomes 45.
    if (mFlushInterval < 20) {
      mFlushInterval = 20;
    } else if (mFlushInterval > 45) {
      mFlushInterval = 45;
    }
    // First flush comes one interval after setup, then every interval after that.
    flushScheduler
            .scheduleAtFixedRate(new Runnable() {
              @Override
              public void run() {
                flush();
              }
            }, mFlushInterval, mFlushInterval, TimeUnit.SECONDS);
  }

  @Override
  public void logEvent(String name, PageParams params) {
    // Name-only events are sent under appSpid.
    enqueueEvent(null, Event.EventType.EVENT, appSpid, name, params, null, null, null, false);
  }

  @Override
  public void logScreenview(String viewId, PageParams params) {
    // Screen views without a space id are sent under appSpid.
    enqueueEvent(viewId, Event.EventType.PAGEVIEW, appSpid, null, params, null, null, null, false);
  }

  /**
   * A string representation of all the events which went to Memory buffer.
   *
   * @return String event names
   */
  private String getEventAuditKeys() {
    String eventAuditPrefsName = packageName + "I13NEVENTAUDIT";
    try {
      Map<String, ?> ref = context.getApplicationContext()
              .getSharedPreferences(eventAuditPrefsName, context.MODE_PRIVATE)
              .getAll();
      if (ref != null && ref.keySet() != null && ref.keySet().size() != 0) {
        // Example: audit keys a and b give "[a, b]"; null is returned when the file is empty or
        // cannot be read.
        return Arrays.toString(ref.keySet().toArray());
      }
    } catch (Exception e) {
    }
    return null;
  }

  @Override
  public void logLocation(final Location location, final PageParams additionalParams) {
    // Records the session first, since this path enqueues an event later without going through a
    // public log call.
    recordDeferredQueueSession();
    final YI13NImpl self = this;
    this.runAsync(new Runnable() {
      @Override
      public void run() {
        // The provider applies the given location and params, and its result is cached on the
        // actor before a locationData event is enqueued with geolocation forced on.
        locationDataProvider.forceOverride(location, additionalParams,
                new Callback.LocationDataForceOverrideCallback() {
                  @Override
                  public void onCompleted(int rc, final LocationData locData) {
                    self.runAsync(new Runnable() {
                      @Override
                      public void run() {
                        locationData = locData;
                        enqueueEvent(null, Event.EventType.EVENT, appSpid,
                                "locationData", null, null,
                                null, null, true);
                      }
                    });
                  }
                });
      }
    });
  }

  @Override
  public void logDirectEvent(final String name, final PageParams params,
                             final int seq,
                             final String msid) {
    // Same as the three-argument form but also passes msid to the direct logger.
    recordDeferredQueueSession();
    if (mDeferredQueue == null) {
      Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
    }

    long now = System.currentTimeMillis();
    final int timeStampSec = (int) (now / 1000);
    final int timeStampMs = (int) (now % 1000);

    mDeferredQueue.runAsync(new Runnable() {
      @Override
      public void run() {
        logDirect.logDirectEvent(name, params, batchParams,
                seq, timeStampSec, timeStampMs, msid);
      }
    });
  }

  protected void logInternalEvent(String eventName, PageParams params, Date cutoff) {
    // Logs only while the cutoff lies in the future; a null cutoff logs nothing.
    if (cutoff != null && cutoff.after(new Date())) {
      logInternalEvent(eventName, params);
    }
  }

  private void saveInitCount(long count) {
    try {
      // Overwrites the stored count; a null editor throws inside the try and the count is not
      // saved.
      prefsEditor.putLong("I13NINITNUM", count);
      prefsEditor.apply();
    } catch (Exception e) { }
  }

  /**
   * Checks whether the deferred queue has any other session in it
   */
  private boolean hasPendingOtherSessions() {
    boolean hasOthers;
    try {
      Set<String> set = context.getApplicationContext()
              .getSharedPreferences(prefsName, context.MODE_PRIVATE)
              .getStringSet("I13NDEFERQUEUE", null);
      // Example: stored {"1000"} with this session at 2000 gives true; {"2000"} alone or no set
      // gives false, since this session can record itself before the setup task runs.
      if (set == null || set.isEmpty() ||
              (set.size() == 1 && set.contains(new Long(sessionStartTime).toString()))) {
        return false;
      }
      hasOthers = true;
    } catch (Exception e) {
      hasOthers = false;
    }
    return hasOthers;
  }


  /**
   * Enqueue events with the properties
   *
   * @param viewId      The view id associated with this event
   * @param eventType   The type of events, should be one of the listed event types
   * @param spaceId     The space id associated with this event
   * @param name        The name of the event
   * @param params      The parameters for the event
   * @param linkViews   The visible link ids
   * @param clickInfo   The clicked link
   * @param telemetry   Telemetry data
   * @param enableGeo   Should add geolocation data into the payload
   */
  private void enqueueEvent(final String viewId, final Event.EventType eventType,
                            final long spaceId, final String name,
                            final PageParams params,
                            final LinkViews linkViews,
                            final ClickInfo clickInfo,
                            final Telemetry telemetry,
                            final boolean enableGeo) {
    // Recording happens before the null check, so even a dropped event marks the session as having
    // queued work.
    recordDeferredQueueSession();
    if (mDeferredQueue == null) {
      Logger.e(TAG, "DeferredQueue is nil. Please wait till YI13N has been initialized");
      return;
    }
    long now = System.currentTimeMillis();
    // Captured on the caller's thread so events held in the paused queue keep their real time.
    final int timeStampSec = (int) (now / 1000);
    final int timeStampMs = (int) (now % 1000);

    mDeferredQueue.runAsync(new Runnable() {
      @Override
      public void run() {
        Event event;
        // Location is attached when forced, or when location logging is on and the event name is
        // APP_START or APP_ACTIVE (case-insensitive); every other event gets null location.
        if (enableGeo) {
          event = new Event(eventType, spaceId, viewId, name, params, linkViews,
                  clickInfo, batchParams, timeStampSec, timeStampMs, locationData,
                  reachabilityData, deviceData, cookieData, appData, telemetry, config,
                  eventCounter);
        } else {
          if (locationDataProvider.isLocationLoggingEnabled() && (LifeCycleEventType.APP_START.toString().equalsIgnoreCase(name) ||
                  LifeCycleEventType.APP_ACTIVE.toString().equalsIgnoreCase(name))) {
            event = new Event(eventType, spaceId, viewId, name, params, linkViews,
                    clickInfo, batchParams, timeStampSec, timeStampMs, locationData,
                    reachabilityData, deviceData, cookieData, appData, telemetry, config,
                    eventCounter);
          } else {
            event = new Event(eventType, spaceId, viewId, name, params, linkViews,
                    clickInfo, batchParams, timeStampSec, timeStampMs, null,
                    reachabilityData, deviceData, cookieData, appData, telemetry, config,
                    eventCounter);
          }
        }
        // Numbers are handed out in deferred-queue order starting at 1, so they follow the order
        // events are built, not the order calls were made.
        eventCounter++;
        // The buffer holds the event until a flush writes it to disk.
        memoryBuffer.addEvent(event);
      }
    });
  }

  public static void wipe() {
  }
}
