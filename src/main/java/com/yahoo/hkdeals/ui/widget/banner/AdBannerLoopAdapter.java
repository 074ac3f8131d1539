/*
 * Pager adapter for advertisement banners. Each page inflates the header image layout, shows a
 * default image, then loads the banner's image URL, and reports taps by page position to a
 * registered listener. Whenever the data changes, an optional parent adapter set by the owner is
 * notified as well, so an adapter that wraps this one refreshes along with it. addImage replaces
 * the whole list and then notifies once.
 */
package com.yahoo.hkdeals.ui.widget.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.BasicPageAdapter;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.model.response.AdBannerResponse;
import com.yahoo.hkdeals.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class AdBannerLoopAdapter extends BasicPageAdapter<AdBannerResponse.AdBanner> {
    private OnImageClickListener imageClickListener;

    /**
     * LoopBannerComp.setAdapter sets this to the looping pager's wrapped adapter. It stays null if
     * it is never set.
     */
    private BasicPageAdapter<?> parentAdapter;

    public AdBannerLoopAdapter(Context context) {
        super(context);
    }

    public AdBannerLoopAdapter(Context context, List<AdBannerResponse.AdBanner> list) {
        super(context, list);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    // Forwards the change so that the outer adapter also learns of the new banner data, after this
    // adapter has been updated.
    if (parentAdapter != null) {
        parentAdapter.notifyDataSetChanged();
    }
}

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public AdBannerResponse.AdBanner getItem(int position) {
        // Returns null when the list is null or empty. Otherwise position must be a valid index
        // into list.
        return CollectionUtils.isNotEmpty(list) ? list.get(position) : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.header_viewpager, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageClickListener != null) {
                    // position is the value captured when this page was built, so the listener
                    // receives an index into list.
                    imageClickListener.onImageClick(position);
                }
            }
        });
        ImageView imageview = view.findViewById(R.id.header_imageview);
        imageview.setImageResource(R.mipmap.img_item_default);
        if (CollectionUtils.isEmpty(list)){
            return view;
        }

        AdBannerResponse.AdBanner adBanner = list.get(position);
        if (adBanner != null) {
            // A null banner entry keeps the default image set above.
            UniversalImageLoad.getInstance().displayImage(adBanner.imageUrl, imageview);
        }

        container.addView(view);
        return view;
    }

    /**
     * Clears first and copies dataList only when it is non-empty, so a null or empty argument
     * leaves the adapter empty. notifyDataSetChanged, and through it the parent adapter, runs in
     * either case.
     */
    public void addImage(ArrayList dataList) {
        if (list.size() > 0) {
            list.clear();
        }
        if (CollectionUtils.isNotEmpty(dataList)) {
            list.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        imageClickListener = listener;
    }

    public void setParentAdapter(BasicPageAdapter<?> parentAdapter) {
        this.parentAdapter = parentAdapter;
    }

    /**
     * 首頁點擊事件監聽器
     *
     */
    public interface OnImageClickListener {
        /**
         * 點擊事件
         * @param position cur
         */
        void onImageClick(int position);
    }
}
