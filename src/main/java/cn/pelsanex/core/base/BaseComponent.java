package cn.pelsanex.core.base;

import android.view.View;
import android.view.ViewGroup;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.ui.BasicComponent;

/**
 * Base of the app's components: the layout onCreate() names, inflated into a parent (or kept
 * apart, for the caller to place through getView()), then initComp, initListener and initData.
 */
public abstract class BaseComponent extends BasicComponent {

    protected String TAG = getClass().getSimpleName();

    /**
     * The component's view stands alone until the caller adds getView() somewhere.
     */
    public BaseComponent(BasicActivity activity) {
        super(activity);
        initData();
    }

    /**
     * The component's view is added to parent, a ViewGroup.
     */
    public BaseComponent(BasicActivity activity, View parent) {
        super(activity, (ViewGroup) parent);
        initData();
    }

    /**
     * The component's view is added to the activity's ViewGroup of that id.
     */
    public BaseComponent(BasicActivity activity, int parentId) {
        super(activity, parentId);
        initData();
    }

    public abstract void initData();

    public View getView() {
        return view;
    }

    public void hideView() {
        view.setVisibility(View.GONE);
    }

    public void showView() {
        view.setVisibility(View.VISIBLE);
    }
}
