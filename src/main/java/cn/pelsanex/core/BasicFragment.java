package cn.pelsanex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.core.net.IBasicAsyncTask;
import cn.pelsanex.core.net.http.Service;
import cn.pelsanex.core.net.http.ServiceRequest;
import cn.pelsanex.core.ui.NavigationBar;

import com.yahoo.hkdeals.helper.event.EventBus;

/**
 * Base of the framework's fragments: inflates the layout create() names, then runs initComp,
 * initListener and initData. Requests and toasts go through the hosting BasicActivity; the
 * fragment is subscribed to the event bus while it lives.
 */
public abstract class BasicFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();
    protected BasicActivity activity;
    protected View v;
    protected NavigationBar navigationBar;

    /**
     * The layout of this fragment.
     */
    protected abstract int create();

    protected void initComp() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (BasicActivity) context;
        navigationBar = activity.navigationBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.optionalRegister(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(create(), container, false);
        initComp();
        initListener();
        initData();
        return v;
    }

    @Override
    public void onDestroy() {
        EventBus.optionalUnregister(this);
        super.onDestroy();
    }

    /**
     * Back press offered to the fragment; true when it handled it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public View findViewById(int id) {
        return v.findViewById(id);
    }

    public void toast(String text) {
        activity.toast(text);
    }

    public void toast(int resId) {
        activity.toast(resId);
    }

    public void async(IBasicAsyncTask delegate, ServiceRequest request, Service service) {
        activity.async(delegate, request, service);
    }

    public void async(IBasicAsyncTask delegate, ServiceRequest request, Service service, boolean tracked) {
        activity.async(delegate, request, service, tracked);
    }

    public void displayProgressBar() {
        activity.displayProgressBar();
    }

    public void hiddenProgressBar() {
        activity.hiddenProgressBar();
    }

    public int dip2px(float dip) {
        return activity.dip2px(dip);
    }

    public void pushActivity(Intent intent) {
        activity.pushActivity(intent);
    }

    public void pushActivity(Class<? extends Activity> activityClass) {
        activity.pushActivity(activityClass);
    }

    public void registerViewComponent(BaseComponent component) {
        activity.registerViewComponent(component);
    }

    public PackageInfo getPackageInfo() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
