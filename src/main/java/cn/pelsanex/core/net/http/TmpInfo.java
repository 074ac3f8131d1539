package cn.pelsanex.core.net.http;

/**
 * The user's temporary cookies and crumb, as the app's model holds them.
 */
public class TmpInfo extends com.yahoo.hkdeals.model.TmpInfo {
}
