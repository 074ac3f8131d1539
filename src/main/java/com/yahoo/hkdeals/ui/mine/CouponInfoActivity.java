/*
 * Shows the coupons of one purchase, passed in as a serialized CouponCodeResponse, as a header
 * built from the first item and one inflated card per coupon inside couponListLayout. initData
 * fills the header and builds the first list with valid coupons moved to the front. The four
 * status tabs rebuild the list through onClick by filtering the coupons field on its status
 * string. Each card from createCouponView shows either a QR/bar code pager, for valid coupons when
 * the first item is paperless, or a serial number and validation code. Because isQrSelected is
 * shared, choosing QR or bar on one card moves the pager of every card through selectCodePage.
 */
package com.yahoo.hkdeals.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.model.response.CouponCodeResponse;
import com.yahoo.hkdeals.ui.view.MyScrollView;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.I13nUtil;
import com.yahoo.hkdeals.utils.QRCodeUtils;
import com.yahoo.hkdeals.utils.StringUtils;
import com.yahoo.hkdeals.utils.TimerUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponInfoActivity extends NActivity implements View.OnClickListener, MyScrollView.OnScrollListener {
    /**
     * Shared by every card: true means pager page 0 (QR code), false means page 1 (bar code).
     */
    private boolean isQrSelected = true;
    private ImageView goodsImage;
    private TextView allTab;
    private TextView validTab;
    private TextView usedTab;
    private TextView overdueTab;
    private MyScrollView scrollView;
    private LinearLayout couponListLayout, statusTabLayout;
    private TextView goodsTitle;
    private TextView goodsInfo;
    private TextView validDate;
    /**
     * Running number for card titles. createCouponView pre-increments it, so the first card built
     * after a reset reads 1; onClick sets it back to 0 before each rebuild.
     */
    private int couponCounter = 0;
    private CouponCodeResponse couponCodeResponse;
    private TextView nullView;
    /**
     * Coupons in the order received, the source for every tab. initData turns a null list into an
     * empty one, so this stays null only when the intent had no CouponCode extra.
     */
    private List<CouponCodeResponse.CouponsBean> coupons;

    @Override
    protected void initComp() {
        couponListLayout = findViewById(R.id.coupon_list_layout);
        nullView = findViewById(R.id.null_id);


        allTab = findViewById(R.id.all_id);
        validTab = findViewById(R.id.valid_id);
        usedTab = findViewById(R.id.used_id);
        overdueTab = findViewById(R.id.overdue_id);
        goodsImage = findViewById(R.id.goods_img_id);
        goodsTitle = findViewById(R.id.goods_title_id);
        goodsInfo = findViewById(R.id.goods_info_id);
        validDate = findViewById(R.id.valid_date_id);
        scrollView = findViewById(R.id.msql_layout);
        statusTabLayout = findViewById(R.id.coupon_statu_tab_layout);
        allTab.setSelected(true);

    }

    @Override
    protected void initData() {
        allTab.setSelected(true);
        // Without this extra nothing below runs and the list stays empty. The header reads only
        // items.get(0) and stays empty when there is no item.
        couponCodeResponse = (CouponCodeResponse) getIntent().getSerializableExtra("CouponCode");
        if (couponCodeResponse != null) {
            if (CollectionUtils.isNotEmpty(couponCodeResponse.items)) {
                goodsTitle.setText(couponCodeResponse.items.get(0).title);

                if (couponCodeResponse.items.get(0).options == null) {
                    goodsInfo.setText("");
                } else {
                    // Each option is followed by one space, so options [x, y] give the prefix then
                    // "x y " with a trailing space.
                    List<String> options = couponCodeResponse.items.get(0).options;
                    StringBuilder optionsText = new StringBuilder();
                    for (String option : options) {
                        optionsText.append(option).append(" ");
                    }
                    goodsInfo.setText("優惠: " + optionsText);
                }

                if (couponCodeResponse.items.get(0).image != null) {
                    String url = couponCodeResponse.items.get(0).image;
                    UniversalImageLoad.getInstance().displayImage(url, goodsImage);
                }
            }
            if(couponCodeResponse.coupons != null ){
                coupons = couponCodeResponse.coupons;
            }else{
                coupons = new ArrayList<>();
            }

            // The count is the raw list size, so null entries are counted here even though no card
            // is drawn for them.
            navigationBar.setTitle("優惠券信息(" + coupons.size() + ")");
            // valid coupons are listed first
            ArrayList<CouponCodeResponse.CouponsBean> couponsBeans = new ArrayList<>();
            // Valid coupons are inserted at index 0 and others appended, so [A valid, B expired, C
            // valid] becomes [C, A, B]: valid ones come first but in reverse of their received
            // order.
            for (CouponCodeResponse.CouponsBean couponsBean : coupons) {
                if (couponsBean != null && "VALID".equals(couponsBean.status)) {
                    couponsBeans.add(0, couponsBean);
                } else {
                    couponsBeans.add(couponsBean);
                }
            }
            for (CouponCodeResponse.CouponsBean couponI : couponsBeans) {
                // Null entries are skipped before createCouponView, so the card numbers count only
                // drawn cards.
                if (couponI == null) {
                    continue;
                }
                View view = createCouponView(couponI);
                couponListLayout.addView(view);

            }
            // The validity range comes from the first coupon in received order, not from the
            // reordered list above.
            if (CollectionUtils.isNotEmpty(coupons) && coupons.get(0) != null) {
                String endDateUtc = coupons.get(0).endDate;
                String startDateUtc = coupons.get(0).startDate;
                String endDate = formatDate(TimerUtils.utc2Local(endDateUtc));
                String startDate = formatDate(TimerUtils.utc2Local(startDateUtc));
                validDate.setText(startDate + " - " + endDate);
            }

        }

    }

    @Override
    protected void initListener() {

        allTab.setOnClickListener(this);
        validTab.setOnClickListener(this);
        usedTab.setOnClickListener(this);
        overdueTab.setOnClickListener(this);
        scrollView.setOnScrollListner(this);
    }


    @Override
    public boolean logScreen() {
        I13nUtil.logForAnalytics(new I13nUtil.I13nPayloadBuilder(964445326L)
                .setEventName("coupon_view_classic")
                .setParam("screen_name", "coupon_details")
                .setParam("space_id", Long.valueOf(964445326L))
                .build());
        return true;
    }


    @Override
    public void onClick(View v) {
        // couponsI starts as an empty list so the filter cases only append to it; the all case
        // swaps in coupons itself, which can be null and is caught by the check below.
        clearTabSelection();
        List<CouponCodeResponse.CouponsBean> couponsI = new ArrayList<>();
        couponCounter = 0;
        switch (v.getId()) {

            // The all tab shows the received order, unlike initData which puts valid coupons
            // first.
            case R.id.all_id:
                allTab.setSelected(true);
                couponListLayout.removeAllViews();
                couponsI = coupons;
                break;
            // Only VALID, REDEEMED and EXPIRED have a tab; coupons with any other status appear
            // only under the all tab.
            case R.id.valid_id:
                validTab.setSelected(true);
                couponListLayout.removeAllViews();
                if (coupons != null) {
                    for (CouponCodeResponse.CouponsBean iCoupons : coupons) {
                        if (iCoupons != null && "VALID".equals(iCoupons.status)) {
                            couponsI.add(iCoupons);
                        }
                    }

                }
                break;
            case R.id.used_id:
                usedTab.setSelected(true);
                couponListLayout.removeAllViews();
                if (coupons != null) {
                    for (CouponCodeResponse.CouponsBean iCoupons : coupons) {
                        if (iCoupons != null && "REDEEMED".equals(iCoupons.status)) {
                            couponsI.add(iCoupons);
                        }
                    }

                }
                break;
            case R.id.overdue_id:
                overdueTab.setSelected(true);
                couponListLayout.removeAllViews();
                if (coupons != null) {
                    for (CouponCodeResponse.CouponsBean iCoupons : coupons) {
                        if (iCoupons != null && "EXPIRED".equals(iCoupons.status)) {
                            couponsI.add(iCoupons);
                        }
                    }

                }
                break;
        }
        // An empty or null result hides the list and shows nullView instead; a non-empty one
        // reverses that.
        if (couponsI != null && !couponsI.isEmpty()) {
            for (CouponCodeResponse.CouponsBean j : couponsI) {
                if (j == null) {
                    continue;
                }
                View view = createCouponView(j);
                couponListLayout.addView(view);
            }
            couponListLayout.setVisibility(View.VISIBLE);
            nullView.setVisibility(View.GONE);
        } else {
            couponListLayout.setVisibility(View.GONE);
            nullView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponinfo);
        // Hides the right-hand navigation button and replaces the left icon with a close icon.
        navigationBar.hiddenRightButton();
        navigationBar.setLeftIcon(getResources().getDrawable(R.mipmap.ic_appbar_close_white), null, null, null);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item != null ? item.getItemId() : 0;

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action; other items, and a null item
            // mapped to id 0, go to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onScroll(int scrollX, int scrollY) {
        // keeps the status tabs pinned once the list scrolls under them
        int top = Math.min(scrollY, couponListLayout.getTop() - statusTabLayout.getHeight());
        // With the list top at 500 and a tab height of 100 the threshold is 400; at scrollY 450
        // the tabs shift down by 50 and so stay in view, and at scrollY 300 they sit at 0.
        if (scrollY > top) {
            statusTabLayout.setTranslationY(scrollY - top);
        } else {
            statusTabLayout.setTranslationY(0);
        }

    }

    private String formatDate(String utcDate) {
        if (StringUtils.isEmpty(utcDate)) {
            return "";
        }
        // Keeps only the part before the first space and reverses its dash-separated fields, so
        // "a-b-c rest" becomes "c/b/a". An empty input gives an empty string.
        String[] words = utcDate.split(" ");
        String[] dateParts = words[0].split("-");
        return dateParts[2] + "/" + dateParts[1] + "/" + dateParts[0];

    }

    /**
     * Walks every card currently in the list and moves its pager to page 0 for QR or page 1 for
     * bar code, keeping all cards on the same code type.
     */
    private void selectCodePage(boolean isQr) {
        if (isQr) {
            for (int i = 0; i < couponListLayout.getChildCount(); i++) {
                View view = couponListLayout.getChildAt(i);
                ViewPager imageCodeLayout = view.findViewById(R.id.image_code_layout);
                imageCodeLayout.setCurrentItem(0);
            }

        } else {
            for (int i = 0; i < couponListLayout.getChildCount(); i++) {
                View view = couponListLayout.getChildAt(i);
                ViewPager imageCodeLayout = view.findViewById(R.id.image_code_layout);
                imageCodeLayout.setCurrentItem(1);
            }
        }
    }

    private View createCouponView(@NonNull final CouponCodeResponse.CouponsBean couponsBean) {
        // Inflated with no parent, so the card gets its layout params when it is added to
        // couponListLayout.
        View view = LayoutInflater.from(CouponInfoActivity.this).inflate(R.layout.item_coupon_info, null);
        TextView couentNumView = view.findViewById(R.id.coupon_num_id);
        ViewPager imageCodeLayout = view.findViewById(R.id.image_code_layout);
        LinearLayout qrBarCodeLayout = view.findViewById(R.id.qr_bar_code_layout);
        TextView qrCodeView = view.findViewById(R.id.qr_code_id);
        TextView barCodeView = view.findViewById(R.id.bar_code_id);
        TextView status = view.findViewById(R.id.coupont_statu_id);
        final TextView time = view.findViewById(R.id.redeemDate_id);
        // The QR and bar labels toggle their own selected state, store the choice in the shared
        // flag and then sync every card.
        qrCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrCodeView.setSelected(true);
                barCodeView.setSelected(false);
                isQrSelected = true;
                selectCodePage(isQrSelected);
            }
        });
        barCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrCodeView.setSelected(false);
                barCodeView.setSelected(true);
                isQrSelected = false;
                selectCodePage(isQrSelected);
            }
        });
        // Titles read as a prefix plus the running count, for example the prefix followed by 1 for
        // the first card.
        couentNumView.setText("優惠券" + (++couponCounter));

        // Maps known status values to display labels; an unknown status is shown as its raw
        // string. Only REDEEMED also reveals the redeem date line.
        switch (couponsBean.status) {
            case "EXPIRED":
                status.setText("已過期");
                break;
            case "REDEEMED":
                status.setText("已使用");
                time.setVisibility(View.VISIBLE);
                time.setText("使用日期:" + QRCodeUtils.DateFormat(couponsBean.redeemedDate));
                break;
            case "VALID":
                status.setText("有效");

                break;
            case "PENDING":
                status.setText("等待成團");
                break;
            case "FAILED":
                status.setText("未能成團");
                break;
            case "PARTIAL_REFUNDED":
                status.setText("部分退款");
                break;
            case "REFUNDED":
                status.setText("已退款");
                break;
            default:
                status.setText(couponsBean.status);
                break;

        }
        // The pager is used only for VALID coupons and only when the first item is marked
        // paperless; every other case falls through to the plain code layout.
        if (couponsBean.status.equals("VALID") && CollectionUtils.isNotEmpty(couponCodeResponse.items)
                && couponCodeResponse.items.get(0).isPaperless) {
            QRComp qr = new QRComp(this, couponsBean);
            BarComp bar = new BarComp(this, couponsBean);
            // Page order matters: index 0 is the QR view and index 1 the bar view, matching
            // selectCodePage and onPageSelected.
            final List<View> listViews = new ArrayList<>();
            listViews.add(qr.getview());
            listViews.add(bar.getview());
            // The pages are built once; instantiateItem adds the prebuilt view and returns it as
            // the page key, so isViewFromObject can compare by identity and destroyItem only
            // detaches the view.
            imageCodeLayout.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return listViews.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return view == o;
                }

                @Override
                public void destroyItem(ViewGroup container, int position,
                                        Object object) {
                    container.removeView(listViews.get(position));
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(listViews.get(position));
                    return listViews.get(position);
                }
            });
            imageCodeLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // A swipe updates the labels and the shared flag the same way a label click
                    // does, then brings the other cards to the same page.
                    if (position == 0) {
                        qrCodeView.setSelected(true);
                        barCodeView.setSelected(false);
                        isQrSelected = true;

                    } else {
                        qrCodeView.setSelected(false);
                        barCodeView.setSelected(true);
                        isQrSelected = false;
                    }
                    selectCodePage(isQrSelected);

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Each change of scroll state re-syncs all pagers to the shared flag.
                    selectCodePage(isQrSelected);
                }
            });


            // Marks the QR label because the pager starts on page 0.
            qrCodeView.setSelected(true);
        } else {
            qrBarCodeLayout.setVisibility(View.GONE);
            // The serial number is the part after the first colon of the second semicolon field,
            // so "a;b:123" gives "123". Without a second field or colon the serial view is left
            // unchanged.
            String originalCode = couponsBean.qrcode;
            String serialNumber = "";
            if (!TextUtils.isEmpty(originalCode)) {
                String[] dataStringList = originalCode.split(";");
                if (dataStringList.length > 1) {
                    String[] serialNumb = dataStringList[1].split(":");
                    if (serialNumb.length > 1) {
                        serialNumber = serialNumb[1];
                        TextView overdueCode = view.findViewById(R.id.overdue_code);
                        overdueCode.setText(serialNumber);
                    }
                }
            }
            // The validation code is shown whether or not a serial number was found.
            TextView overdueSercet = view.findViewById(R.id.overdue_sercet);
            overdueSercet.setText(couponsBean.validationCode);

            // The pager is hidden but kept in the card, so selectCodePage still finds it by id.
            imageCodeLayout.setVisibility(View.GONE);
            View overdueLayout = view.findViewById(R.id.overdue_layout);
            overdueLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Deselects all four tabs so onClick can then select just the one that was clicked.
     */
    private void clearTabSelection() {
        allTab.setSelected(false);
        validTab.setSelected(false);
        usedTab.setSelected(false);
        overdueTab.setSelected(false);
    }


}
