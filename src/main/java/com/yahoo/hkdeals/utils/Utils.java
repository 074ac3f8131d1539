/*
 * A grab bag of static helpers. They read device, storage, memory and network state, size list
 * views, animate views, check order forms, and build search query strings from filter values. No
 * method calls another, except that getSDPath uses judgeSdExist and both getSQL overloads use
 * escapeQueryString. The only shared state is the cached bar height kept by getVirtualBarHeight.
 * There is no required call order.
 */
package com.yahoo.hkdeals.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.ui.category.FilterBean;
import com.yahoo.hkdeals.ui.widget.pickStyle.BuyerInfoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 * 工具类
 */
public class Utils {

    /**
     * 获取SDK版本号
     *
     * @return
     */
    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            // Build.VERSION.SDK is the API level as a string, so it is parsed here; if parsing
            // fails, the method falls back to 0.
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * 是否有SD卡
     *
     * @return
     */
    public static boolean isSdCardExist() {
        // Only the MEDIA_MOUNTED state counts; every other state, such as a read-only mount,
        // returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 获取SD卡根目录
     *
     * @return
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = judgeSdExist();   //判断sd卡是否存在
        if(sdCardExist)
        {
            // Reached only when the storage is mounted; otherwise sdDir stays null and the method
            // returns an empty string, never null.
            sdDir = Environment.getExternalStorageDirectory();//获取跟目录
        }
        return sdDir == null ? "" : sdDir.toString();
    }

    /**
     * 判断是否有SD卡
     *
     * @return
     */
    public static boolean judgeSdExist() {
        // Does the same check as isSdCardExist; getSDPath relies on this one.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 获取版本名
     *
     * @return
     */
    public static String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo;
        try {
            // Flag 0 asks for basic package info only, which is enough to read versionName for the
            // app's own package.
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An empty string tells callers the lookup failed.
        return "";
    }


    /**
     * 获取设备号
     *
     * @return
     */
    public static String getDeviceId(Context context) {
        // Reads the identifier from the telephony service with no permission or null check, so any
        // exception from the service reaches the caller.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    /**
     * 获取SD卡可用空间
     *
     * @return
     */
    public static String getSdStorage(Context context)
    {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        StatFs statFs = new StatFs(path);
        // getBlockSize and getAvailableBlocks return ints, but each is stored in a long first, so
        // the product is computed in long arithmetic; 4096 bytes times 1,000,000 blocks gives
        // 4,096,000,000, which an int could not hold.
        long blockSize = statFs.getBlockSize();
        long avaliableBlocks = statFs.getAvailableBlocks();
        long freeMemory = blockSize * avaliableBlocks;

        // Formatter turns the byte count into a short localized size string rather than returning
        // raw bytes.
        return Formatter.formatFileSize(context, freeMemory);
    }

    /**
     * 获取内部存储可用空间
     */
    public static String getInternalStorage(Context context) {
        // Measures the data partition, the same way getSdStorage measures external storage.
        String path = Environment.getDataDirectory().getAbsolutePath();
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long free = blockSize * availableBlocks;
        return Formatter.formatFileSize(context, free);
    }

    /**
     * 获取可用运行内存
     */
    public static String getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is the system's estimate of free RAM in bytes, formatted the same way as the
        // storage sizes.
        return Formatter.formatFileSize(context, mi.availMem);
    }


    /**
     * 获取正在运行的进程数
     *
     * @param context
     * @return
     */
    public static int getProcessCount(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        // Returns the number of entries in the list of running app processes that the activity
        // service reports.
        return infos.size();
    }


    /**
     * 判断网络是否可用
     *
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            // With no connectivity service, the method reports no network.
            return false;
        }
        NetworkInfo[] info = manager.getAllNetworkInfo();
        if (info != null && info.length > 0) {
            for (int i = 0; i < info.length; i++) {
                // Returns true as soon as any network is CONNECTED, so a connected mobile network
                // counts even when Wi-Fi is off.
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens a URL with an ACTION_VIEW intent. It first targets the stock browser activity by class
     * name; if that activity is not found, it clears the component and lets the system choose a
     * handler.
     */
    public static void startUrl(Context context, String url) {
        if (StringUtils.isEmpty(url) && context != null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Setting the component to null makes the intent implicit. This second startActivity
            // has no catch, so an ActivityNotFoundException here reaches the caller.
            intent.setComponent(null);
            context.startActivity(intent);
        }
    }

    /**
     * dip转为PX
     */
    public static int dip2px(Context context, float dipValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dipValue * density + 0.5f);
    }

    /**
     * 网络是否是wifi
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is examined, and only while it is connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // Compares the type name without regard to case, so "WIFI" and "wifi" both match.
            if (info.getTypeName().equalsIgnoreCase("WIFI")) {
                return true;
            }
        }
        return false;
    }


    /**
     * 复制asset目录下的数据库文件到指定路径
     */
    public static void copyDBToSd(Context context, String dbName, String path) {

        try {
            InputStream inputStream = null;
            // dbName is a path relative to the app's assets folder.
            inputStream = context.getAssets().open(dbName);

            File file = new File(path);
            // FileOutputStream truncates any existing file at path, so a second copy replaces the
            // first rather than appending to it.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte buffer[] = new byte[1024];
            int count;
            // Copies in 1 KB chunks until read returns -1. An IOException partway through leaves a
            // partly written file, which isCopyToDb would still report as present.
            while ((count = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, count);
            }
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断数据库文件是否存在（已经拷贝到指定路径）
     */
    public static boolean isCopyToDb(String path) {

        // Checks only that the file exists, not its size or contents.
        return new File(path).exists();
    }

    /**
     * 判断字符串是否为空字符串（或只包含空格）
     *
     * @param s
     * @return
     */
    public static boolean isTextEmpty(String s) {
        // Only the space character is removed, so "   " counts as empty while " \t" does not,
        // because the tab remains.
        s = TextUtils.isEmpty(s) ? null : s.replaceAll(" ", "");
        if (s == null || s.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Sizes a ListView to show every row at once by measuring each adapter row with unspecified
     * constraints. It then sets the layout height to the sum of the rows plus the dividers and
     * vertical padding.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        Lg.print("webber", "計算前高度：" + listView.getHeight());
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing null as the convertView makes the adapter inflate a fresh row for each
            // position, so rows are measured alone, not recycled.
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem != null) {
                // measure(0, 0) is MeasureSpec UNSPECIFIED in both directions, so each row reports
                // its natural height without reference to the list width.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }

        int dividerHeight = listView.getDividerHeight();
        int count = listAdapter.getCount();

        int paddingTop = listView.getPaddingTop();
        int paddingBottom = listView.getPaddingBottom();

        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1. For example, 3 rows of 100px with a 2px
        // divider and 10px padding above and below give 300 + 4 + 20 = 324. With no rows, the
        // divider term is negative.
        layoutParams.height = totalHeight + (dividerHeight * (count - 1)) + paddingTop + paddingBottom;//总高度加上每次分割线的高度，顶部和底部的padding
        Lg.print("webber", "計算后高度：" + layoutParams.height);
        listView.setLayoutParams(layoutParams);
        listView.requestLayout();
        // Setting the minimum height to the same value stops the list from being laid out shorter
        // than the computed total.
        listView.setMinimumHeight(layoutParams.height);
    }


    /**
     * 计算RecyclerView 的高度
     *
     * @param rv
     */
    public static int calculateRvHeight(RecyclerView rv) {
        // Returns 0 when the adapter or layout manager is missing.
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        int h = 0;
        int spanCount = 1;
        if (adapter == null || lm == null)
            return h;

        // The adapter's item count sets the loop bound, but only views that are currently attached
        // can be measured.
        int layoutManagerCount = lm.getItemCount();

        if (lm instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) lm).getSpanCount();
        }
        Lg.print("webber", "layoutManagerCount:" + layoutManagerCount);
        for (int j = 0; j < layoutManagerCount; j++) {
            // getChildAt returns null for positions past the attached children; those are skipped
            // and add nothing to the total.
            View v = rv.getLayoutManager().getChildAt(j);
            Lg.print("webber", "vnull?" + (v == null) + j);
            if (v != null) {
                v.measure(0, 0);
                h += v.getMeasuredHeight();
            }
        }

        // Divides by the span count on the assumption that each row's items share one height; 6
        // children of 200px in 2 spans give 1200 / 2 = 600. A non-grid manager keeps spanCount at
        // 1.
        int recycleH = h / spanCount;
        Lg.print("webber", "测量后recycleH:" + recycleH);
        return recycleH;
    }


    // 生成去掉-的随机uuid
    public static String getRandomUUID() {
        String UUIDStr = UUID.randomUUID().toString();
        // A standard 36-character UUID string becomes 32 hex characters once its 4 hyphens are
        // removed.
        return UUIDStr.replaceAll("-", "");
    }

    /**
     * -1 means the value has not been computed yet; any other value is returned by later calls
     * without measuring again.
     */
    private static int cachedVirtualBarHeight = -1;

    /**
     * Computes the navigation bar height as the display's real pixel height minus the usable
     * height from getHeight; for example, 2340 - 2210 gives 130.
     */
    public static int getVirtualBarHeight(Context context) {
        // 避免多次获取
        if (cachedVirtualBarHeight != -1) {
            return cachedVirtualBarHeight;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            // getRealMetrics is called through reflection, and any exception from the lookup or
            // the call is caught.
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            // The cache is set only when the call succeeds. If reflection throws, the method
            // returns -1 and the next call tries again.
            cachedVirtualBarHeight = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cachedVirtualBarHeight;
    }

    /**
     * Resolves the activity for cls and reports whether it is the base activity of any of the
     * first 10 running tasks. Returns false if the intent does not resolve.
     */
    public static boolean isStackExsitActivity(Context context, Class<?> cls) {
        Intent mainIntent = new Intent(context, cls);
        ComponentName cn = mainIntent.resolveActivity(context.getPackageManager()); // 获取intent对应的组件信息

        if (cn != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
                // Only each task's base activity is compared, so a match deeper in a task's back
                // stack is not found.
                if (taskInfo.baseActivity.equals(cn)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sorts the list in place by cartItem update time, newest first. Each outer pass moves the
     * newest remaining element to position i. For times [1,3,2], pass 0 swaps to [3,1,2] and pass
     * 1 swaps to [3,2,1].
     */
    public static void sortVariants(List<Variant> variants) {
        for (int i = 0, cnt = variants.size(); i < cnt - 1; i++) {
            Variant base = variants.get(i);
            for (int j = i + 1; j < cnt; j++) {
                Variant variant = variants.get(j);
                if (base.cartItem.getUpdateLong() < variant.cartItem.getUpdateLong()) {
                    variants.set(i, variant);
                    variants.set(j, base);
                    // base is reassigned so that later comparisons in this pass are made against
                    // the element now at position i.
                    base = variant;
                }
            }
        }
    }

    /**
     * 判断是否需要更新：时间为空，或时间不晚于当前时间时需要更新
     *
     * @param create_time
     */
    public static boolean needUpdate(String create_time) {

        if (StringUtils.isEmpty(create_time)) {
            return true;
        }

        // Turns the T separator into a space and drops the final character, such as a trailing
        // zone letter, to match the yyyy-MM-dd HH:mm:ss pattern. replace keeps the length
        // unchanged, so the original length is still the right substring bound.
        create_time = create_time.replace("T", " ").substring(0, create_time.length() - 1);
        long createLong = TimerUtils.format(create_time, "yyyy-MM-dd HH:mm:ss");
        // Returns true when the parsed time is now or in the past; only a future time returns
        // false.
        return createLong <= System.currentTimeMillis();
    }

    // 校验下单所需的个人与收件人信息，不通过时提示
    public static boolean verifyCreateOrderInfo(BasicActivity activity, BuyerInfoModel buyerInfoModel) {
        // Checks run in a fixed order and stop at the first failure, so the user sees exactly one
        // toast per call.
        if (StringUtils.isEmpty(buyerInfoModel.buyerFirstName)) {
            activity.toast("個人姓不可留白");
            return false;
        }

        if (StringUtils.isEmpty(buyerInfoModel.buyerLastName)) {
            activity.toast("個人名不可留白");
            return false;
        }

        if (StringUtils.isEmpty(buyerInfoModel.buyerPhone)) {
            activity.toast("個人電話不可留白");
            return false;
        }

        // An empty phone number is caught by the previous check, so isPhone only sees non-empty
        // input.
        if (!StringUtils.isPhone(buyerInfoModel.buyerPhone)) {
            activity.toast("請輸入有效之流動電話號碼（區號除外），香港用戶僅接受 以5, 6, 8 和 9 字頭之 8 位數字電話號碼");
            return false;
        }

        // The district is invalid while it still equals this fixed label string; a null district
        // passes this check.
        if("地區".equals(buyerInfoModel.deliveryDistrict)) {
            activity.toast("送貨區域不可留白");
            return false;
        }

        if (StringUtils.isEmpty(buyerInfoModel.deliveryAddress1)) {
            activity.toast("街道名不可留白");
            return false;
        }

        // When isLikeToPerson is true, the receiver fields below are not checked at all.
        if (buyerInfoModel.isLikeToPerson) {
            return true;
        }

        if (StringUtils.isEmpty(buyerInfoModel.receiverFirstName)) {
            activity.toast("收件人姓不可留白");
            return false;
        }
        if (StringUtils.isEmpty(buyerInfoModel.receiverLastName)) {
            activity.toast("收件人名不可留白");
            return false;
        }
        if (StringUtils.isEmpty(buyerInfoModel.receiverPhone)) {
            activity.toast("收件人電話不可留白");
            return false;
        }

        if (!StringUtils.isPhone(buyerInfoModel.receiverPhone)) {
            activity.toast("請輸入有效之流動電話號碼（區號除外），香港用戶僅接受 以5, 6, 8 和 9 字頭之 8 位數字電話號碼");
            return false;
        }

        return true;

    }

    /**
     * y坐标移动
     */
    public static void translateY(View v, int fromY, int toY) {
        // fromY is the start translationY and toY is the end value, animated over 500ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY", fromY, toY);
        // The translation runs for 500ms from fromY to toY, with both values used as pixel
        // offsets.
        animator.setDuration(500);
        animator.start();
    }

    /**
     * y坐标移动
     */
    public static void translateY(View v, int fromY, int toY, Animator.AnimatorListener animatorListener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY", fromY, toY);
        // Same 500ms translation as the overload above; the listener is attached after start is
        // called.
        animator.setDuration(500);
        animator.start();
        animator.addListener(animatorListener);

    }

    /**
     * 折扣显示，小数部分为0时去掉
     */
    public static String getDisCount(String discount) {
        // The dot is escaped because split takes a regular expression. "20.0" becomes "20% OFF"
        // and "12.5" becomes "12.5% OFF". "30" has no fraction and becomes "30% OFF". "20.00"
        // keeps its fraction, since only a fraction of exactly "0" is removed.
        String[] parts = discount.split("\\.");
        return (parts.length > 1 && parts[1].equals("0") ? parts[0] : discount) + "% OFF";
    }

    /**
     * Picks the product image URL. It returns the first scheme URI of the first option value whose
     * image has any scheme. Failing that, it returns the first scheme of the product's first
     * image, and failing that, an empty string.
     */
    public static String getImageUrl(BaseProduct product) {

        if(product.optionValues != null&& product.optionValues.size()>0)  {

            for (BaseProduct.OptionValue optionValue : product.optionValues) {
                if(optionValue.image != null) {
                    if( optionValue.image.schemes != null && optionValue.image.schemes.size()>0 ) {

                        // Option-value images take priority, so a variant's own picture is shown
                        // in place of the main product image when one exists.
                        return optionValue.image.schemes.get(0).uri;
                    }
                }
            }

        }

        // The conditions are joined with &&, so images.get(0) is read only once the list is known
        // to be non-empty.
        if (product.images != null && product.images.size() > 0 &&
                product.images.get(0).schemes!= null && product.images.get(0).schemes.size() >0) {

            return product.images.get(0).schemes.get(0).uri;
        }

        return "";
    }

    /**
     * 根据catIds 拼接CatId,逗号分隔字符串
     *
     * @param cateIds
     * @return
     */
    public static String joinCateIds(String[] cateIds) {
        StringBuilder cateIdsStr = new StringBuilder();
        if (cateIds != null) {
            for (String cateId : cateIds) {
                // StringBuilder writes a null element as the text "null".
                cateIdsStr.append(cateId).append(",");
            }

            if (cateIdsStr.length() > 0) {
                // Removes the trailing comma, so {"12","34"} gives "12,34". An empty array never
                // enters this block and gives "".
                cateIdsStr.deleteCharAt(cateIdsStr.length() -1);
            }
            return cateIdsStr.toString();
        } else {
            return "";
        }
    }

    /**
     * Builds a search query string. The keyword clause and the fixed property and backfill clauses
     * are always present; every other clause is added only for a non-null argument. With keyword
     * null, cateId "5", offset "0", limit "20" and everything else null, the result is SELECT *
     * FROM ecsearch.sdk.search (0,20) WHERE  keyword = "" AND property = "hkbrandstore" AND
     * backfill = "1" AND catId = "5".
     */
    public static String getSQL(String keyword, String cateId, String cateLevel, String merid, String cid,
                                String sourceStr, String minPrice, String maxPrice, String sortStr, String sortOrderStr, String offset, String limit) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ecsearch.sdk.search (");
        // offset and limit are inserted into the call's argument list as given, without passing
        // through escapeQueryString.
        sb.append(offset).append(",").append(limit).append(")");

        // A null keyword becomes an empty string, so escapeQueryString never receives null and the
        // keyword clause is never left out.
        keyword = keyword == null ? "" : keyword;
        sb.append(" WHERE  keyword = \"").append(escapeQueryString(keyword)).append("\"").append(" AND property = \"hkbrandstore\"").append(" AND backfill = \"1\"");

        // Each optional value goes inside double quotes after escaping, so an embedded quote
        // cannot end the string early.
        if (cateId != null) {
            sb.append(" AND catId = \"").append(escapeQueryString(cateId)).append("\"");
        }

        if (cateLevel != null) {
            sb.append(" AND catLevel = \"").append(escapeQueryString(cateLevel)).append("\"");
        }

        if (merid != null) {
            sb.append(" AND merchantId = \"").append(escapeQueryString(merid)).append("\"");
        }

        if (cid != null) {
            sb.append(" AND custCid = \"").append(escapeQueryString(cid)).append("\"");
        }

        if (sourceStr != null) {
            sb.append(" AND filters = \"").append(escapeQueryString(sourceStr)).append("\"");
        }

        if (minPrice != null) {
            sb.append(" AND minPrice = \"").append(escapeQueryString(minPrice)).append("\"");
        }

        if (maxPrice != null) {
            sb.append(" AND maxPrice = \"").append(escapeQueryString(maxPrice)).append("\"");
        }

        if (sortStr != null) {
            sb.append(" AND sortBy = \"").append(escapeQueryString(sortStr)).append("\"");
        }

        if (sortOrderStr != null) {
            sb.append(" AND sortOrder = \"").append(escapeQueryString(sortOrderStr)).append("\"");
        }

        return sb.toString();
    }

    /**
     * Produces the same query layout as the string overload, taking its values from the
     * FilterBean, with int paging values.
     */
    public static String getSQL(FilterBean filterBean, int offset, int limit) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM ecsearch.sdk.search (");
        sb.append(offset).append(",").append(limit).append(")");

        String keyword = filterBean.getKeyword() == null ? "" : filterBean.getKeyword();
        sb.append(" WHERE  keyword = \"").append(escapeQueryString(keyword)).append("\"").append(" AND property = \"hkbrandstore\"").append(" AND backfill = \"1\"");

        if (filterBean.getCateId() != null) {
            // String.valueOf lets the getters return any type. Each value is converted only after
            // the null check, so a null value adds no clause instead of the text "null".
            sb.append(" AND catId = \"").append(escapeQueryString(String.valueOf(filterBean.getCateId()))).append("\"");
        }

        if (filterBean.getCateLevel() != null) {
            sb.append(" AND catLevel = \"").append(escapeQueryString(String.valueOf(filterBean.getCateLevel()))).append("\"");
        }

        if (filterBean.getMerid() != null) {
            sb.append(" AND merchantId = \"").append(escapeQueryString(String.valueOf(filterBean.getMerid()))).append("\"");
        }

        if (filterBean.getCid() != null) {
            sb.append(" AND custCid = \"").append(escapeQueryString(String.valueOf(filterBean.getCid()))).append("\"");
        }

        if (filterBean.getSourceStr() != null) {
            sb.append(" AND filters = \"").append(escapeQueryString(String.valueOf(filterBean.getSourceStr()))).append("\"");
        }

        if (filterBean.getMinPriceStr() != null) {
            sb.append(" AND minPrice = \"").append(escapeQueryString(String.valueOf(filterBean.getMinPriceStr()))).append("\"");
        }

        if (filterBean.getMaxPriceStr() != null) {
            sb.append(" AND maxPrice = \"").append(escapeQueryString(String.valueOf(filterBean.getMaxPriceStr()))).append("\"");
        }

        if (filterBean.getSortStr() != null) {
            sb.append(" AND sortBy = \"").append(escapeQueryString(String.valueOf(filterBean.getSortStr()))).append("\"");
        }

        if (filterBean.getOrderByStr() != null) {
            sb.append(" AND sortOrder = \"").append(escapeQueryString(String.valueOf(filterBean.getOrderByStr()))).append("\"");
        }

        return sb.toString();
    }

    // 转义双引号字符串中的反斜杠与双引号
    private static String escapeQueryString(String value) {
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added before each quote would be doubled too. For example, a"b\ becomes a\"b\\.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

}
