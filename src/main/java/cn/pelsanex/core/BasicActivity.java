package cn.pelsanex.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.core.enums.CacheType;
import cn.pelsanex.core.enums.RequestType;
import cn.pelsanex.core.net.BasicAsyncTask;
import cn.pelsanex.core.net.IBasicAsyncTask;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.net.http.ServiceResponse;
import cn.pelsanex.core.ui.NavigationBar;

import com.yahoo.hkdeals.helper.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the framework's screens. setContentView puts the navigation bar above the layout and a
 * progress indicator over it, then runs initComp, initListener and initData. Requests run through
 * async; replies of requestDataNetOnly and requestDataCacheAndNet are posted on the event bus,
 * on which every screen and registered component is subscribed while it lives.
 */
public class BasicActivity extends AppCompatActivity {
    private static final int REQUEST_STORAGE_PERMISSION = 0x101;

    protected String TAG;
    public LayoutInflater inflater;
    public NavigationBar navigationBar;
    protected View progressBar;
    protected FragmentManager fm;
    /**
     * Container that pushed fragments replace; -1 is the whole content view.
     */
    protected int fragmentBodyLayoutRes = -1;
    protected boolean fragmentChangeEffect = false;
    protected BasicFragment currentFragment;
    public float SCREEN_WIDTH;
    public float SCREEN_HEIGHT;
    public int STATUS_BAR_HEIGHT;

    private final List<BasicAsyncTask> tasks = new ArrayList<>();
    private final List<BaseComponent> components = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        inflater = LayoutInflater.from(this);
        fm = getSupportFragmentManager();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        SCREEN_WIDTH = metrics.widthPixels;
        SCREEN_HEIGHT = metrics.heightPixels;
        STATUS_BAR_HEIGHT = getStatusBarHeight();
        BasicApplication.activityStack.push(this);
        EventBus.optionalRegister(this);
    }

    @Override
    protected void onDestroy() {
        cancelAllTask();
        for (BaseComponent component : components) {
            EventBus.optionalUnregister(component);
        }
        components.clear();
        EventBus.optionalUnregister(this);
        BasicApplication.activityStack.remove(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewStub barStub = new ViewStub(this);
        root.addView(barStub, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout body = new FrameLayout(this);
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        inflater.inflate(layoutResID, body, true);
        ProgressBar indicator = new ProgressBar(this);
        indicator.setVisibility(View.GONE);
        body.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar = indicator;
        super.setContentView(root);
        navigationBar = new NavigationBar(this, barStub);
        initComp();
        initListener();
        initData();
    }

    protected void initComp() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    /**
     * The framework's rule: a status of 2xx is a success. Screens refine it per method.
     */
    public boolean isHttpSuccess(String resCode, RequestType type) {
        return resCode != null && resCode.startsWith("2");
    }

    /**
     * Any 2xx status, whatever the method.
     */
    public boolean isHttpSuccess(String resCode) {
        return resCode != null && resCode.startsWith("2");
    }

    /**
     * Called when the server refuses the session; screens sign in again here.
     */
    public void reAuthenticate() {
    }

    public void setTitle(String title) {
        navigationBar.setTitle(title);
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public int getStatusBarHeightForRefet() {
        return getStatusBarHeight();
    }

    public BasicActivity getActivity() {
        return this;
    }

    /* requests */

    public void async(IBasicAsyncTask delegate, ServiceRequest request, Service service) {
        async(delegate, request, service, true);
    }

    /**
     * Runs the service and hands its response to delegate. A tracked request counts in getTasks
     * until it ends, and cancelAllTask stops it.
     */
    public void async(IBasicAsyncTask delegate, ServiceRequest request, Service service, boolean tracked) {
        start(delegate, request, service, CacheType.DEFAULT_NET, tracked);
    }

    /**
     * Posts the network reply on the event bus, marked with the caller and judged by
     * isHttpSuccess.
     */
    public void requestDataNetOnly(Object caller, ServiceRequest request, Service service) {
        requestToBus(caller, request, service, CacheType.DEFAULT_NET);
    }

    /**
     * As requestDataNetOnly, but the kept reply of the same request, when there is one, is posted
     * first (isFromAppCache() true).
     */
    public void requestDataCacheAndNet(Object caller, ServiceRequest request, Service service) {
        requestToBus(caller, request, service, CacheType.CACHE_AND_NET);
    }

    private void requestToBus(Object caller, ServiceRequest request, Service service, CacheType cacheType) {
        request.setCaller(caller);
        start(object -> {
            if (object != null) {
                ServiceResponse response = (ServiceResponse) object;
                RequestType type = service.getRequestType();
                response.isSuccess = isHttpSuccess(response.resCode, type == null ? RequestType.GET : type);
                de.greenrobot.event.EventBus.getDefault().post(response);
            }
        }, request, service, cacheType, true);
    }

    private void start(IBasicAsyncTask delegate, ServiceRequest request, Service service, CacheType cacheType,
                       boolean tracked) {
        BasicAsyncTask[] task = new BasicAsyncTask[1];
        task[0] = new BasicAsyncTask(request, service, cacheType, object -> {
            // The kept reply comes before the network one; the task ends with the latter.
            if (object == null || !((ServiceResponse) object).isFromAppCache()) {
                tasks.remove(task[0]);
            }
            if (delegate != null) {
                delegate.callback(object);
            }
        });
        if (tracked) {
            tasks.add(task[0]);
        }
        BasicAsyncTask.executeParallel(task[0]);
    }

    public List<BasicAsyncTask> getTasks() {
        return tasks;
    }

    public void cancelAllTask() {
        for (BasicAsyncTask task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }

    /* views */

    public void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public int dip2px(float dip) {
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }

    public int dip2px(int dip) {
        return dip2px((float) dip);
    }

    public void displayProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hiddenProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public boolean isProgressBarDisplay() {
        return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
    }

    public void setBackText(String text) {
        navigationBar.leftBtn.setText(text);
    }

    public void setPushFragmentLayout(int layoutRes) {
        fragmentBodyLayoutRes = layoutRes;
    }

    /**
     * Subscribes the component to the event bus until this screen is destroyed.
     */
    public void registerViewComponent(BaseComponent component) {
        EventBus.optionalRegister(component);
        components.add(component);
    }

    public void closeSoftInput() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /* navigation */

    public void pushActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * Opens the screen; with finishThis this screen closes.
     */
    public void pushActivity(Intent intent, boolean finishThis) {
        startActivity(intent);
        if (finishThis) {
            finish();
        }
    }

    public void pushActivity(Class<? extends Activity> activityClass) {
        pushActivity(new Intent(this, activityClass), false);
    }

    public void pushActivity(Class<? extends Activity> activityClass, boolean finishThis) {
        pushActivity(new Intent(this, activityClass), finishThis);
    }

    public void pushActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen, reusing it when it is already on top.
     */
    public void pushActivitySingleTop(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void popActivity() {
        finish();
    }

    /**
     * Closes every open screen of the app.
     */
    public void exitAppWithToast() {
        while (!BasicApplication.activityStack.isEmpty()) {
            BasicApplication.activityStack.pop().finish();
        }
    }

    public void startPhoneCall(String phoneNumber) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public int getVersionCode() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * True when storage may be written; otherwise asks the user, and a grant is posted on the
     * event bus as PERMISSION_STORAGE_ACCESS.
     */
    public boolean requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_STORAGE_PERMISSION);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            de.greenrobot.event.EventBus.getDefault().post(Constants.PermissionCode.PERMISSION_STORAGE_ACCESS);
        }
    }
}
