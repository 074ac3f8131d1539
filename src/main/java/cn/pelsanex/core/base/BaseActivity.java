package cn.pelsanex.core.base;

import cn.pelsanex.core.BasicActivity;

/**
 * Base of the app's screens.
 */
public abstract class BaseActivity extends BasicActivity {
}
