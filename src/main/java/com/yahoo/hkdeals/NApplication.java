/*
 * Application subclass that sets up process-wide services at start-up: analytics, crash reporting,
 * feedback, image loading, account state, the Monocle search environment, Mbox, Stetho and RxJava
 * hooks. onCreate runs these steps in a fixed order, and later steps rely on objects built by
 * earlier ones. The Monocle like delegate, sendLikeRequest and asyncLike form one path: a like tap
 * becomes a likes web request, and its response updates two in-memory id lists that isLiked reads
 * back. The class also registers itself for activity lifecycle callbacks to track a started
 * AnnouncementActivity, can finish activities from BasicApplication's stack, and can restart the
 * process.
 */
package com.yahoo.hkdeals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import cn.pelsanex.core.BasicApplication;
import cn.pelsanex.core.database.DBHelper;
import cn.pelsanex.core.enums.CacheType;
import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.BasicAsyncTask;
import cn.pelsanex.core.net.IBasicAsyncTask;
import cn.pelsanex.core.net.http.ServiceResponse;
import cn.pelsanex.toolkit.CacheUtil;

import com.facebook.stetho.Stetho;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.quatador.mobile.analytics.ColdStartParamMap;
import com.quatador.mobile.analytics.Config;
import com.quatador.mobile.analytics.EventParamMap;
import com.quatador.mobile.analytics.OathAnalytics;
import com.quatador.mobile.platform.phoenix.core.CurrentAccount;
import com.quatador.mobile.platform.phoenix.core.IAccount;
import com.quatador.mobile.platform.phoenix.core.Phoenix;
import com.yahoo.hkdeals.account.AccountStatusListener;
import com.yahoo.hkdeals.app.AppStructure;
import com.yahoo.hkdeals.app.CacheHandler;
import com.yahoo.hkdeals.app.SharedPrefManager;
import com.yahoo.hkdeals.constans.Constants;
import com.yahoo.hkdeals.helper.event.MonocleConst;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.managers.MessageManager;
import com.yahoo.hkdeals.managers.TopicSubscriptionManager;
import com.yahoo.hkdeals.mbox.MboxImageLoaderImpl;
import com.yahoo.hkdeals.mbox.MboxTrackingDelegateImpl;
import com.yahoo.hkdeals.model.request.LikesResquest;
import com.yahoo.hkdeals.model.response.LikesItem;
import com.yahoo.hkdeals.model.response.LikesResponse;
import com.yahoo.hkdeals.model.service.LikesService;
import com.yahoo.hkdeals.rxjava.DefaultErrorConsumer;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.EnvironmentUtils;
import com.yahoo.hkdeals.utils.FeatureControlUtils;
import com.yahoo.hkdeals.utils.MobilePaymentManager;
import com.yahoo.hkdeals.utils.PackageInfoUtils;
import com.yahoo.hkdeals.utils.SearchPopularKeywordManager;
import com.yahoo.hkdeals.utils.TelemetryUtils;
import com.yahoo.mobile.client.android.libs.feedback.FeedbackActivityLifecycleCallbacks;
import com.yahoo.mobile.client.android.mbox.MboxEnvironment;
import com.yahoo.mobile.client.android.monocle.MNCAppProperty;
import com.yahoo.mobile.client.android.monocle.MNCUtherHostEnv;
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment;
import com.yahoo.mobile.client.android.monocle.model.MNCProduct;
import com.yahoo.mobile.client.android.monocle.model.MNCSeller;
import com.yahoo.mobile.client.android.monocle.model.MNCSuggestionType;
import com.yahoo.mobile.client.android.monocle.tracking.MNCSpaceId;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSearchConditionData;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSuggestionItemData;
import com.yahoo.mobile.client.share.apps.ApplicationCore;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;

import de.greenrobot.event.EventBus;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as its own lifecycle callback in onCreate. Only onActivityStarted and
 * onActivityStopped have bodies; the other callbacks are empty.
 */
public class NApplication extends ApplicationCore implements Application.ActivityLifecycleCallbacks {
	
	/**
	 * Used as the directory name passed to StorageUtils.getOwnCacheDirectory for the image disk
	 * cache in onCreate.
	 */
	public static final String FNAME = "CoreLib";
	/**
	 * In this class only destroyDataHelper touches it: it releases the helper through
	 * OpenHelperManager and resets the field to null.
	 */
	public static DBHelper dbHelper = null;
	/**
	 * Null until onCreate assigns the private "peato_sp" preferences.
	 */
	public static SharedPreferences mPref;

	/**
	 * Stays -1 until onCreate reads "app_help_view" from CacheUtil.
	 */
	public static int helpFlag = -1;
	/**
	 * Set when an AnnouncementActivity starts. It is cleared when any activity stops, not only
	 * that one, and again in onTerminate.
	 */
	public static Activity sAnnouncementActivity;
	private static final String TAG = NApplication.class.getSimpleName();
	/**
	 * Ids liked during this process, read by the like delegate's isLiked. Ids are added or removed
	 * only after a like request answers 201 or 202, and the lists start empty on every process
	 * start.
	 */
	private final List<String> likedProductIds = new ArrayList<>();
	private final List<String> likedSellerIds = new ArrayList<>();

	/**
	 * Pushes login state into Monocle. It is registered at the end of initMonocle and removed in
	 * onTerminate.
	 */
	private AccountStatusListener accountStatusListener = new AccountStatusListener() {
		@Override
		public void onLoggedIn() {
			updateMonocleUserProfile();
		}

		@Override
		public void onLoggedOut() {
			MonocleEnvironment.getInstance().clearUserProfile();
		}
	};

	/**
	 * After the first call sets dbHelper to null, further calls do nothing. Being static
	 * synchronized keeps concurrent callers from releasing the helper twice.
	 */
	public static synchronized void destroyDataHelper() {
		if (dbHelper != null) {
			OpenHelperManager.releaseHelper();
			dbHelper = null;
		}
	}

	/**
	 * Fills one MonocleEnvironment.Params with every delegate and setting, then calls setup once.
	 * The account listener is added only after setup, so login callbacks reach a configured
	 * environment.
	 */
	private void initMonocle() {
		MonocleEnvironment.Params params = new MonocleEnvironment.Params();
		params.setAppProperty(MNCAppProperty.HkShopping);
		params.setContext(this.getApplicationContext());
		params.setCustomUserAgent(PackageInfoUtils.getUserAgent());
		// Monocle's loading listener is wrapped in MonocleImageLoadingBridge so that Universal
		// Image Loader callbacks reach it.
		params.setImageLoader((url, imageView, imageLoadingListener) ->
				UniversalImageLoad.getInstance().displayImage(url, imageView, new MonocleImageLoadingBridge(this, imageLoadingListener)));
		params.setLikeDelegate(new MonocleEnvironment.IMNCLikeDelegate() {
			@Override
			public boolean isLiked(@NonNull Object product) {
				// Lookup is a linear contains on the id list. Any object that is neither
				// MNCProduct nor MNCSeller counts as not liked.
				if (product instanceof MNCProduct) {
					MNCProduct item = (MNCProduct) product;
					return likedProductIds.contains(item.getId());
				} else if (product instanceof MNCSeller) {
					MNCSeller item = (MNCSeller) product;
					return likedSellerIds.contains(item.getId());
				}
				return false;
			}

			@Override
			public void updateStatus(@NonNull Object likeObject, boolean isAdd, @NonNull WeakReference<MonocleEnvironment.IMNCLikeStatusListener> listener) {
				// When logged in, the result reaches the listener later through sendLikeRequest's
				// callback, and objects of any other type get no callback at all. When logged out,
				// failure is reported at once and a login request is posted, but only if the
				// listener has not been collected.
				if (AccountManager.getInstance().isLogin()) {
					if (likeObject instanceof MNCProduct) {
						MNCProduct product = (MNCProduct) likeObject;
						sendLikeRequest(product.getId(), "PRODUCT", isAdd, product, listener);
					} else if (likeObject instanceof MNCSeller) {
						MNCSeller seller = (MNCSeller) likeObject;
						sendLikeRequest(seller.getId(), "MERCHANT", isAdd, seller, listener);
					}
				} else if (listener.get() != null) {
					listener.get().onLikeUpdateComplete(likeObject, isAdd, false);
					EventBus.getDefault().post(OperateEvent.EVENT_REQUEST_LOGIN());
				}
			}
		});
		// SearchListing and HashtagListing share one space id. The category id comes from
		// Constants.
		HashMap<MNCSpaceId, Long> spaceIdMap = new HashMap<>();
		spaceIdMap.put(MNCSpaceId.SearchListing, 964445561L);
		spaceIdMap.put(MNCSpaceId.SearchNoResult, 964445562L);
		spaceIdMap.put(MNCSpaceId.SearchErrorPage, 964445563L);
		spaceIdMap.put(MNCSpaceId.CategoryListing, Constants.FLURRY_SPACE_ID_CATEGORY_LISTING);
		spaceIdMap.put(MNCSpaceId.HashtagListing, 964445561L);
		params.setSpaceIdMap(spaceIdMap);
		params.setTrackingDelegate(new MonocleEnvironment.IMNCTrackingDelegate() {
			@Override
			public void logEvent(@NonNull String eventName, long eventSpaceId, boolean userInteraction, @Nullable Map<String, ?> customParams,
			                     @Nullable List<? extends Map<String, String>> linkedViews, @Nullable String sdkName) {
				// Both log methods build the same parameter map and differ only in event type and
				// trigger: STANDARD/TAP here, SCREEN_VIEW/SCREEN_VIEW below. linkedViews is cast
				// to a raw List so it fits the builder's parameter type.
				EventParamMap eventParamMap = EventParamMap.withDefaults().eventSpaceId(eventSpaceId).userInteraction(userInteraction)
						.customParams(customParams).linkedViews((List) linkedViews).sdkName(sdkName);
				OathAnalytics.logEvent(eventName, Config.EventType.STANDARD, Config.EventTrigger.TAP, eventParamMap);
			}

			@Override
			public void logScreenView(@NonNull String eventName, long eventSpaceId, boolean userInteraction, @Nullable Map<String, ?> customParams,
			                          @Nullable List<? extends Map<String, String>> linkedViews, @Nullable String sdkName) {
				EventParamMap eventParamMap = EventParamMap.withDefaults().eventSpaceId(eventSpaceId).userInteraction(userInteraction)
						.customParams(customParams).linkedViews((List) linkedViews).sdkName(sdkName);
				OathAnalytics.logEvent(eventName, Config.EventType.SCREEN_VIEW, Config.EventTrigger.SCREEN_VIEW, eventParamMap);
			}

			@Override
			public void logTelemetryEvent(@NonNull String eventName, @NonNull Map<String, String> payload) {
				OathAnalytics.logTelemetryEvent(eventName, payload, true);
			}

			@Override
			public void logDurationEvent(@NonNull String eventName, long durationMillis, @NonNull Map<String, String> customParams) {
				// Duration events skip sampling, so each one is sent.
				OathAnalytics.logDurationEvent(eventName, durationMillis, ColdStartParamMap.withDefaults().ignoreSampling(true).customParams(customParams));
			}
		});
		// Search suggestions are always enabled.
		params.setSearchSuggestionDelegate(() -> true);
		params.setSearchPopularKeywordDelegate(SearchPopularKeywordManager.INSTANCE);
		// SearchPopularKeywordManager serves as Monocle's delegate and in turn uses this inner
		// delegate. The inner delegate reads keywords saved in preferences and asks for 30 hot
		// keywords.
		SearchPopularKeywordManager.INSTANCE.setDelegate(new MonocleEnvironment.IMNCSearchPopularKeywordDelegate() {
			@Override
			@NonNull
			public LinkedHashMap<String, Object> fetchPopularKeywordMap() {
				return buildPopularKeywordMap();
			}

			@Override
			public int fillSearchHotKeywordsToCount() {
				return 30;
			}
		});

		// Release builds are pinned to Production. Other builds read the "search_environment"
		// preference, defaulting to Production's name; a stored string that is not an
		// MNCUtherHostEnv constant name makes valueOf throw IllegalArgumentException.
		if (EnvironmentUtils.isRelease()) {
			params.setUtherHostEnvironment(MNCUtherHostEnv.Production);
		} else {
			String uatEnv = SharedPrefManager.getString("search_environment", MNCUtherHostEnv.Production.name());
			params.setUtherHostEnvironment(MNCUtherHostEnv.valueOf(uatEnv));
		}
		MonocleEnvironment.INSTANCE.setup(params);
		AccountManager.getInstance().addAccountLoginStatusListener(accountStatusListener);
	}

	private void initAnalytics() {
		// Uses the API key resource and a fixed project id. It runs in the production environment
		// with verbose logging and with location tracking and targeting output off; telemetry is
		// enabled only after init.
		OathAnalytics.with(this, getString(R.string.FLURRY_API_KEY), 964445200L)
				.environment(Config.Environment.PRODUCTION)
				.logLevel(Config.LogLevel.VERBOSE)
				.flavor(Config.Flavor.PRODUCTION)
				.locationTracking(false)
				.outputTargeting(false)
				.delayFlushSchedule(true)
				.enableFlurryPulse(true)
				.init();
		OathAnalytics.enableTelemetry(this, true);
	}

	private void initRxJava() {
		// The main-thread scheduler is built with async set to true, so its messages are not held
		// back by synchronization barriers on the main looper.
		RxAndroidPlugins.setInitMainThreadSchedulerHandler(schedulerCallable ->
				AndroidSchedulers.from(Looper.getMainLooper(), true));
		// Errors RxJava cannot deliver go to DefaultErrorConsumer instead of RxJava's default,
		// which hands them to the thread's uncaught-exception handler.
		RxJavaPlugins.setErrorHandler(new DefaultErrorConsumer());
	}

	private void initStetho() {
		if (FeatureControlUtils.isEnableStetho()) {
			Stetho.initializeWithDefaults(this);
		}
	}

	private void initCrashManager() {
		// Crash reporting is skipped in debug builds.
		if (EnvironmentUtils.isNotDebug()) {
			YCrashManager.initialize(this,
					this.getApplicationContext().getString(R.string.FLURRY_API_KEY),
					true);
		}
	}

	/**
	 * A profile is sent only when there is an active account with a non-empty GUID. A null account
	 * or an empty GUID clears the profile instead, and the second UserProfile argument is always
	 * an empty string.
	 */
	private void updateMonocleUserProfile() {
		IAccount activeAccount = AccountManager.getInstance().getActiveAccount();
		if (activeAccount != null) {
			if (!TextUtils.isEmpty(activeAccount.getGUID())) {
				MonocleEnvironment.UserProfile userProfile = new MonocleEnvironment.UserProfile(activeAccount.getGUID(), "",
						AccountManager.getInstance().getActiveUserName(),
						activeAccount.getImageUri());
				MonocleEnvironment.getInstance().updateUserProfile(userProfile);
			} else {
				MonocleEnvironment.getInstance().clearUserProfile();
			}
		} else {
			MonocleEnvironment.getInstance().clearUserProfile();
		}
	}

	public static void restartApp() {
		// The start request goes to the system before the process is killed. LoadingActivity then
		// comes up in a new process, in a fresh task, with all static fields reset.
		Intent intent = new Intent(ApplicationContextProvider.getContext(), LoadingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ApplicationContextProvider.getContext().startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * The items are wrapped in a LikesResponse whose resultsTotal is the count as a string, and
	 * the whole object is serialized with Gson into request.likes. For example, one item gives
	 * resultsTotal "1". A null list still sends a request, with likes left unset. The task runs on
	 * the parallel executor, and the delegate receives the result.
	 */
	public void asyncLike(List<LikesItem> likeObjects, RequestType type, IBasicAsyncTask delegate) {
		LikesResponse likesResponse = new LikesResponse();
		LikesResquest request = new LikesResquest();
		if (likeObjects != null) {
			likesResponse.likeObjects = likeObjects;
			likesResponse.resultsTotal = String.valueOf(likeObjects.size());
			request.likes = new Gson().toJson(likesResponse);
		}
		BasicAsyncTask.executeParallel(new BasicAsyncTask(request, new LikesService(type),
				CacheType.DEFAULT_NET, delegate));
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so that classes in secondary dex files
		// can be loaded.
		MultiDex.install(base);
	}

	public void clearAllActivities() {
		// No activity class equals null, so the whole stack is finished.
		clearTopUntilActivity(null);
	}

	/**
	 * Pops from the top and finishes each activity until one of class top is popped; that activity
	 * is removed from the stack but not finished. For example, with stack A, B, C (C on top) and
	 * top B: C is finished, B is popped, and the loop stops with A left.
	 */
	public void clearTopUntilActivity(Class<? extends Activity> top) {
		while (BasicApplication.activityStack.size() > 0) {
			Activity activity = BasicApplication.activityStack.pop();
			if (activity.getClass().equals(top)) {
				break;
			}
			activity.finish();
		}
	}

	@Override
	public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivityStarted(@NonNull Activity activity) {
		if (activity instanceof AnnouncementActivity) {
			sAnnouncementActivity = activity;
		}
	}

	@Override
	public void onActivityResumed(@NonNull Activity activity) {
	}

	@Override
	public void onActivityPaused(@NonNull Activity activity) {
	}

	@Override
	public void onActivityStopped(@NonNull Activity activity) {
		sAnnouncementActivity = null;
	}

	@Override
	public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(@NonNull Activity activity) {
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		// Measures only super.onCreate and records the result as the app-create duration.
		long start = System.currentTimeMillis();
		super.onCreate();
		TelemetryUtils.setAppCreateDuration(System.currentTimeMillis() - start);
		// Set early because restartApp reads the context from this provider.
		ApplicationContextProvider.setContext(getApplicationContext());
		registerActivityLifecycleCallbacks(this);
		createNoMediaFile();
		initAnalytics();
		initCrashManager();
		initFeedback();
		TelemetryUtils.initTelemetry(this);
		com.yahoo.hkdeals.helper.event.EventBus.optionalRegister(this);
		initAppStructure(getApplicationContext());
		mPref = getSharedPreferences("peato_sp", Context.MODE_PRIVATE);

		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap memory.
		// EXACTLY_STRETCHED scales images to the target view size.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

		File cacheDir = StorageUtils.getOwnCacheDirectory(this, FNAME);

		try {
			// Memory cache limit is 20% of app memory, and the LRU disk cache holds up to 200 MB
			// with MD5 file names. LIFO loads the most recently requested images first, and the
			// decoder has logging off. If LruDiskCache throws IOException, the stack trace is
			// printed and ImageLoader stays uninitialized.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this
							.getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.defaultDisplayImageOptions(defaultOptions)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCacheSizePercentage(20)
					// 200 MB
					.diskCache(
							new LruDiskCache(cacheDir, new Md5FileNameGenerator(),
									200 * 1024 * 1024))
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					// LIFO
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.memoryCache(new WeakMemoryCache())
					.imageDecoder(new BaseImageDecoder(false)).build();
			ImageLoader.getInstance().init(config);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Phoenix must be initialized before AccountManager is first used on the next lines.
		Phoenix.init(this);
		CurrentAccount.set(this, CurrentAccount.get(this));
		// AccountManager is created here so that the isLogin check and initMonocle's listener
		// registration use a ready instance.
		AccountManager.getInstance();
		CacheUtil.context = this.getApplicationContext();
		helpFlag = CacheUtil.getInteger("app_help_view");
		// If a session already exists at start, subscribers get the same login-succeeded event
		// they would get after a fresh login.
		if (AccountManager.getInstance().isLogin()) {
			EventBus.getDefault().post(OperateEvent.EVENT_LOGIN_SUCCEED());
		}
		MessageManager.init();
		initMbox();
		// Must follow AccountManager creation because it registers accountStatusListener with it.
		initMonocle();
		initStetho();
		initRxJava();
		MobilePaymentManager.getInstance().init(this);
	}

	@Override
	public void onTerminate() {
		// Undoes the registrations made in onCreate and initMonocle. Android calls onTerminate
		// only in emulated process environments, not on devices.
		AccountManager.getInstance().removeAccountLoginStatusListener(accountStatusListener);
		accountStatusListener = null;
		sAnnouncementActivity = null;
		TopicSubscriptionManager.unsubscribeAllTopics();
		destroyDataHelper();
		com.yahoo.hkdeals.helper.event.EventBus.optionalUnregister(this);
		super.onTerminate();
	}

	private void createNoMediaFile() {
		// A .nomedia file in the cache root stops media scanners from indexing cached images.
		// Creation errors are printed and ignored.
		File noMediaFile = new File(CacheHandler.getCacheDirRoot(this), ".nomedia");
		if (!noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initFeedback() {
		// Dogfood mode, the floating button and shake-to-report are on only in non-release builds.
		// Screenshots and logs are always included.
		List<Object> tags = new ArrayList<>(Arrays.asList("crash", "outage", "etc"));
		Map<String, Object> extraData = new HashMap<>();
		extraData.put("DogfoodVersion", EnvironmentUtils.isNotRelease());
		extraData.put("ShowFloatingActionButton", EnvironmentUtils.isNotRelease());
		extraData.put("EnableShakeNBake", EnvironmentUtils.isNotRelease());
		extraData.put("EnableScreenshot", true);
		extraData.put("ProductSpecificTags", tags);
		extraData.put("IncludeLogs", true);
		// This is a second lifecycle callback registration, separate from the one onCreate adds
		// for this class.
		registerActivityLifecycleCallbacks(new FeedbackActivityLifecycleCallbacks(
				this, getApplicationContext().getString(R.string.FLURRY_API_KEY), extraData));
	}

	private void initMbox() {
		MboxEnvironment.getInstance().setContext(this)
				.setImageLoader(new MboxImageLoaderImpl())
				.setTrackingDelegate(new MboxTrackingDelegateImpl());
	}

	private void initAppStructure(Context context) {
		AppStructure.init(context);
	}

	/**
	 * isAdd selects POST and otherwise DELETE. Only resCode 201 or 202 counts as success and
	 * changes the id lists; "PRODUCT" selects the product list and any other type the seller list.
	 * For example, adding product "p1" with a 201 response stores "p1" and reports true, while a
	 * 500 response leaves the lists unchanged and reports false. Events are posted only if the
	 * listener is still reachable.
	 */
	private void sendLikeRequest(String itemId, String type, boolean isAdd, Object likeObject, WeakReference<MonocleEnvironment.IMNCLikeStatusListener> listener) {
		asyncLike(buildLikesList(type, itemId), isAdd ? RequestType.POST : RequestType.DELETE, result -> {
			ServiceResponse response = (ServiceResponse) result;
			boolean status = false;
			if (response != null && (response.resCode.equals("201") || response.resCode.equals("202"))) {
				status = true;
				if (isAdd) {
					if (type.equals("PRODUCT")) {
						likedProductIds.add(itemId);
					} else {
						likedSellerIds.add(itemId);
					}
				} else {
					if (type.equals("PRODUCT")) {
						likedProductIds.remove(itemId);
					} else {
						likedSellerIds.remove(itemId);
					}
				}
			}
			if (listener != null && listener.get() != null) {
				listener.get().onLikeUpdateComplete(likeObject, isAdd, status);
				EventBus.getDefault().post(new MonocleConst.FavoriteProductEvent(isAdd, status));
				EventBus.getDefault().post(OperateEvent.EVENT_LIKES_TOAST(isAdd, status));
			}
		});
	}

	private List<LikesItem> buildLikesList(String type, String id) {
		// The likes service receives a list holding exactly one item.
		List<LikesItem> likesItemList = new ArrayList<>();
		LikesItem likesItem = new LikesItem(id, type);
		likesItemList.add(likesItem);
		return likesItemList;
	}

	/**
	 * Keywords are read from the JSON list saved under "hot_key". The LinkedHashMap keeps them in
	 * saved order; a repeated keyword keeps its first position and takes the later value.
	 */
	private LinkedHashMap<String, Object> buildPopularKeywordMap() {
		LinkedHashMap<String, Object> map = new LinkedHashMap<>();
		String json = SharedPrefManager.getString("hot_key", "");
		List<String> hotKeywordList = new Gson().fromJson(json, new TypeToken<List<String>>() {
		}.getType());
		if (!CollectionUtils.isEmpty(hotKeywordList)) {
			for (String keyword : hotKeywordList) {
				MNCSuggestionItemData keywordData = new MNCSuggestionItemData.Builder()
						.setType(MNCSuggestionType.PopularKeyword)
						.setDisplayPrimaryText(keyword)
						.setActionData(new MNCSearchConditionData(keyword))
						.build();
				map.put(keyword, keywordData);
			}
		}
		return map;
	}

}
