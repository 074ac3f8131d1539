/*
 * Shows one coupon order's status, dates and purchase count, opens its details screen, and
 * downloads its coupon PDF. The owning screen passes data in through setCouponTime,
 * setCouponStatus and setPurchaseNum, and setCouponTime must come first because the other two read
 * the couponCode it stores. A download tap checks the network, then storage permission, and
 * startDownload runs either at once or later from a PermissionCode event. startDownload probes the
 * URL on a single background thread, then either opens a file already saved or hands the URL to
 * DownloadManager. The completion OperateEvent, matched by downloadId, opens the saved file in a
 * PDF viewer.
 */
package com.yahoo.hkdeals.ui.deals.order;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.Constants;
import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.model.request.BaseRequest;
import com.yahoo.hkdeals.model.response.CouponCodeResponse;
import com.yahoo.hkdeals.ui.mine.CouponInfoActivity;
import com.yahoo.hkdeals.utils.MFileProvider;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.TimerUtils;
import com.yahoo.hkdeals.utils.Utils;

import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Implements OnClickListener itself, so one onClick serves both clickable layouts registered in
 * initListener.
 */
public class DiscountComponent extends BaseComponent implements View.OnClickListener {
    // ui
    @BindView(R.id.comp_discount_status_tv)
    TextView statusTv;
    @BindView(R.id.comp_shop_quantity_tv)
    TextView countTv;
    @BindView(R.id.comp_discount_effective_date_tv)
    TextView dateTv;
    @BindView(R.id.label_comp_discount_effective_date_tv)
    TextView lableDataTv;
    @BindView(R.id.comp_discount_information_layout)
    LinearLayout informationLayout;
    @BindView(R.id.comp_discount_download_layout)
    LinearLayout downloadLayout;
    @BindView(R.id.comp_discount_tag_tv)
    TextView labelDicCountTv;
    @BindView(R.id.comp_order_number_layout)
    View orderNumber;
    @BindView(R.id.deal_order_detail_download_ll)
    View downLoadLl;
    @BindView(R.id.deal_order_detail_label_tv)
    View labelTv;
    @BindView(R.id.comp_order_refund_ll)
    View refundDateLayout;
    @BindView(R.id.comp_refund_date_tv)
    TextView redfundDateTv;

    // variable
    private String couponPdfUrl;
    private DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue. It stays 0 until a download is queued, and
     * openDownloadedFile treats 0 as nothing to open.
     */
    private long downloadId;
    private CouponCodeResponse couponCode;
    /**
     * Last status that went through getStatusText, which onClick uses to block the details screen
     * for PENDING coupons. It is set only when setCouponStatus reaches getStatusText.
     */
    private String couponStatus;
    /**
     * Single worker thread, so probe requests run one at a time in tap order.
     */
    private Executor executor;

    public DiscountComponent(BasicActivity activity, int ctrlStringId) {
        super(activity, ctrlStringId);
    }

    @Override
    public void initData() { }

    @Override
    public int onCreate() {
        return R.layout.comp_discount;
    }

    @Override
    public void initComp() {
        // Fills the @BindView fields by looking up their ids in the activity's view tree through
        // the generated DiscountComponent_ViewBinding. The fields stay null until this runs, so
        // initListener must come after it.
        ButterKnife.bind(this, activity);
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void initListener() {
        informationLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comp_discount_download_layout:
                // Permission is asked for only after the network check, so an offline tap just
                // shows a toast without a prompt.
                if (Utils.isNetworkAvailable(activity)) {
                    startDownloadIfPermitted();
                } else {
                    activity.toast(R.string.message_not_net);
                }
                break;
            case R.id.comp_discount_information_layout:
                // Pending coupons do not open the details screen. The comparison is null-safe, so
                // an unset status lets the tap through.
                if (!"PENDING".equals(couponStatus)) {
                    openCouponInfo();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(OperateEvent event) {
        switch (event.getEventId()) {
            // download finished
            case OperateEvent.EVENT_DOWNLOAD_COMPLETE_SUCCESS:
                // Completion events for other downloads carry other ids and are skipped; the cast
                // expects obj1 to hold a Long.
                if (downloadId == (long) event.getObj1()) {
                    openDownloadedFile((long) event.getObj1());
                }
                break;
        }
        // Runs for every OperateEvent id, so the spinner shown by startDownload is hidden even
        // when the event belongs to another download.
        activity.hiddenProgressBar();
    }

    @Subscribe
    public void onEventMainThread(Constants.PermissionCode permissionCode) {
        // Second way into startDownload, used when requestStoragePermission returned false and the
        // permission result arrives later as this event.
        if (Constants.PermissionCode.PERMISSION_STORAGE_ACCESS.equals(permissionCode)) {
            startDownload();
        }
    }

    void setDiscountTagVisible(boolean visible) {
        labelDicCountTv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCouponPdfUrl(String couponPdfUrl) {
        this.couponPdfUrl = couponPdfUrl;
    }

    public void setCouponStatus(String couponStatus) {
        Lg.print("devuser", "優惠券狀態：" + couponStatus);
        // A REFUND_PROCESSING status on the stored response overrides the passed status, so
        // setCouponTime must run first for it to apply. An empty passed status leaves the text as
        // it was.
        if (couponCode != null && "REFUND_PROCESSING".equalsIgnoreCase(couponCode.status)) {
            statusTv.setText(R.string.pay_status_refund_processing);
        } else if (!StringUtils.isEmpty(couponStatus)) {
            statusTv.setText(getStatusText(couponStatus));
        }
    }

    public void setCouponTime(CouponCodeResponse couponCode) {
        this.couponCode = couponCode;
        // couponStatus takes priority over status; if both are null, switching on the null string
        // throws NullPointerException.
        String status = couponCode.couponStatus != null ? couponCode.couponStatus : couponCode.status;
        switch (status) {
            case "PENDING":
            case "FAILED":
                hideDownloadViews();
            case "PARTIAL_REFUNDED":
                refundDateLayout.setVisibility(View.VISIBLE);
                redfundDateTv.setText(TimerUtils.utc2Local(couponCode.refundedDate, "dd/MM/yyyy"));
            case "ALL":
            case "VALID":
            case "EXPIRED":
            case "SUCCESS":
                // Reads the first coupon only, so an empty coupons list throws here.
                dateTv.setText(couponCode.coupons.get(0).getCouponTime());
                break;
            case "REDEEMED":
                lableDataTv.setText(R.string.label_redeemed);
                dateTv.setText(TimerUtils.utc2Local(couponCode.coupons.get(0).redeemedDate, "dd/MM/yyyy"));
                break;
            case "REFUNDED":
                hideDownloadViews();
                lableDataTv.setText(R.string.label_refunded);
                dateTv.setText(TimerUtils.utc2Local(couponCode.refundedDate, "dd/MM/yyyy"));
                break;
            default:
                break;
        }
    }

    public void setPurchaseNum(int purchaseNum) {
        orderNumber.setVisibility(View.VISIBLE);
        countTv.setVisibility(View.VISIBLE);
        // Reads the couponCode stored by setCouponTime; calling this first throws
        // NullPointerException. Example: 3 bought with 1 refunded shows 3張(1張已退款).
        if ("PARTIAL_REFUNDED".equals(couponCode.couponStatus)) {
            countTv.setText(purchaseNum + "張(" + couponCode.getRefundCouponSize() + "張已退款)");
        } else {
            countTv.setText(purchaseNum + "張");
        }
    }

    private String getStatusText(String status) {
        // Side effect: records the status for the PENDING check in onClick. Unknown codes are
        // returned unchanged as the display text.
        this.couponStatus = status;
        switch (status) {
            case "ALL":
                return "全部";
            case "VALID":
                return "有效";
            case "REDEEMED":
                return "已使用";
            case "EXPIRED":
                return "已過期";
            case "REFUNDED":
                return "已退款";
            case "FAILED":
                return "未能成團";
            case "PENDING":
                return "等待成團";
            case "PARTIAL_REFUNDED":
                return "部分退款";
            default:
                return status;
        }
    }

    private void startDownloadIfPermitted() {
        // When this returns true the download starts now; otherwise it is left to the
        // PermissionCode event handler.
        if (activity.requestStoragePermission()) {
            startDownload();
        }
    }

    private void startDownload() {
        if (activity != null) {
            // The UI work is posted to the UI thread and the network work goes to the executor, so
            // the caller never blocks on the request.
            activity.runOnUiThread(() -> {
                activity.displayProgressBar();
                activity.toast("開始下載！");
            });
            executor.execute(new DownLoadPdfRunnableThroughDownloadManager());
        }
    }

    public class DownLoadPdfRunnableThroughDownloadManager implements Runnable {
        @Override
        public void run() {
            try {
                Lg.print(DiscountComponent.class.getSimpleName(), "DownloadCode:" + couponPdfUrl);
                // This GET only checks the response code and reads the file name. The body is
                // never read, and DownloadManager fetches the file again.
                HttpURLConnection conn = (HttpURLConnection) new URL(couponPdfUrl).openConnection();
                conn.setRequestMethod("GET");
                // Session credentials are copied from a new BaseRequest for each header.
                conn.addRequestProperty("Cookie", new BaseRequest().cookie);
                conn.addRequestProperty("X-YahooWSSID-Authorization", new BaseRequest().wssid);
                // Only the connect timeout is set; reading the response has no explicit timeout
                // here.
                conn.setConnectTimeout(20 * 1000);

                int code = conn.getResponseCode();
                Lg.print(DiscountComponent.class.getSimpleName(), "DownloadCode:" + code);
                if (code == HttpURLConnection.HTTP_OK) {
                    String fileName = getFileName(conn);

                    File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
                    // A file already saved under the same name is opened without a new download,
                    // so a server-side change under that name is not fetched.
                    if (file.exists()) {
                        activity.runOnUiThread(() -> {
                            activity.hiddenProgressBar();
                            startPdfViewer(createPdfIntent(file.getPath()));
                        });
                    } else {
                        enqueueDownload(fileName);
                    }

                } else {
                    // Any status other than 200 ends here.
                    showDownloadFailed();
                }
            } catch (IOException e) {
                e.printStackTrace();
                showDownloadFailed();
            }

        }

    }

    private void showDownloadFailed() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.toast("下載失敗");
                    activity.hiddenProgressBar();
                }
            });
        }
    }

    private String getFileName(HttpURLConnection conn) {
        // The fallback name is the current time as a twelve-digit yyMMddHHmmss stamp plus .pdf. It
        // is used when the header is missing or gives no usable name.
        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
        String fileName = df.format(new Date()) + ".pdf";
        String disposition = conn.getHeaderField("Content-disposition");
        Lg.print(DiscountComponent.class.getSimpleName(), disposition);
        // Needs two distinct quote characters; the name is the text between the first and last
        // quote. Example: filename="docs/coupon.pdf" gives docs/coupon.pdf, which getName() trims
        // to coupon.pdf.
        if (disposition != null && disposition.indexOf("\"") < disposition.lastIndexOf("\"")) {
            String name = new File(disposition.substring(disposition.indexOf("\"") + 1,
                    disposition.lastIndexOf("\""))).getName();
            // Rejects names that would mean the directory itself or its parent, so the file stays
            // inside the Downloads folder.
            if (!name.isEmpty() && !".".equals(name) && !"..".equals(name)) {
                fileName = name;
            }
        }
        Lg.print(DiscountComponent.class.getSimpleName(), fileName);
        return fileName;
    }

    private void openCouponInfo() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(activity, CouponInfoActivity.class);
        // Passes the whole response under the key CouponCode. It is null if setCouponTime never
        // ran.
        bundle.putSerializable("CouponCode", couponCode);
        intent.putExtras(bundle);
        activity.pushActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private Intent createPdfIntent(String local) throws ActivityNotFoundException {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Implicit action string; if no activity handles it, startPdfViewer catches the
            // failure.
            intent = new Intent("com.yahoo.hkdeals.PDFViewerActivity");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.setDataAndType(MFileProvider.getUriForFile(activity, new File(local)), "application/pdf");
        } else {
            intent = new Intent("com.yahoo.hkdeals.PDFViewerActivity");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.setDataAndType(Uri.fromFile(new File(local)), "application/pdf");
        }
        return intent;
    }

    private void hideDownloadViews() {
        downLoadLl.setVisibility(View.GONE);
        labelTv.setVisibility(View.GONE);
    }

    private String toLocalPath(String localPath) {
        if (localPath.startsWith("file://")) {
            return localPath.substring(6);
        }

        return null;
    }

    private void enqueueDownload(String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(couponPdfUrl));
        request.addRequestHeader("Cookie", new BaseRequest().cookie);
        request.addRequestHeader("wssid", new BaseRequest().wssid);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(fileName);
        request.setDescription(activity.getString(R.string.text_discount_information));
        request.setAllowedOverRoaming(false);
        // Same folder and file name that the probe checks, so a finished download is found and
        // reused on the next tap.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, fileName);
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Overwrites any earlier id, so only the most recently queued download opens on
        // completion.
        downloadId = downloadManager.enqueue(request);
        Lg.print(DiscountComponent.class.getSimpleName(), "downId" + downloadId);
    }

    private void openDownloadedFile(long downloadId) {
        // downloadManager stays null until this component has queued a download.
        if (downloadManager != null && downloadId != 0) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            while (cursor.moveToNext()) {
                String localPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                Lg.print("fwd_test", localPath);
                // An empty local URI shows the file-not-found toast instead of opening a viewer.
                if (!StringUtils.isEmpty(localPath)) {
                    startPdfViewer(createPdfIntent(toLocalPath(localPath)));
                } else {
                    activity.toast("沒有找到文件");
                }
            }
            cursor.close();
        } else {
            activity.toast("沒有找到文件");
        }
    }

    /**
     * Catches every exception, not only ActivityNotFoundException, and shows the PDF-reader hint
     * instead.
     */
    private void startPdfViewer(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            activity.toast(R.string.text_hint_to_use_pdf_reader);
        }
    }
}
