/*
 * Generic pager adapter for product images. Each page inflates the header image layout with a
 * default image. When the item is a ProductResponse.ProductImages with at least two schemes, the
 * page loads the second scheme's URI. Taps report the page position to a registered listener, the
 * page count equals the list size, and addImage replaces the list contents and then notifies the
 * pager.
 */
package com.yahoo.hkdeals.ui.widget.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.BasicPageAdapter;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class LoopPagerAdapter<T> extends BasicPageAdapter<T> {
    private OnImageClickListener imageClickListener;

    public LoopPagerAdapter(Context context, List<T> list) {
        super(context, list);
        new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.img_item_default)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        // One page per list element, so an empty list gives zero pages.
        return list.size();
    }

    /**
     * 取得資料列表
     */
    @Override
    public List<T> getList() {
        return list;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are identified by identity, because instantiateItem returns the inflated view
        // itself as the key object.
        return view == object;
    }

    /**
     * Overrides the form that takes a View: the container is cast to ViewGroup, and the page view
     * returned by instantiateItem is removed from it.
     */
    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewGroup) view).removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.header_viewpager, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageClickListener != null) {
                    // position is captured when the page is built, so the listener receives an
                    // index into list.
                    imageClickListener.onImageClick(position);
                }
            }
        });
        ImageView imageView = view.findViewById(R.id.header_imageview);
        imageView.setImageResource(R.mipmap.img_item_default);
            TextView titleView = view.findViewById(R.id.header_image_title);

        // T is unbounded, so the item type is checked at run time. Only ProductImages items get an
        // image load and are added to the container.
        if (CollectionUtils.isNotEmpty(list) && list.get(position) instanceof ProductResponse.ProductImages) {
            ArrayList<ProductResponse.Scheme> schemes = (((ProductResponse.ProductImages)list.get(position)).schemes);
            // The code reads index 1, so at least two schemes are required. With a single scheme
            // the default image stays.
            if (CollectionUtils.isNotEmpty(schemes) && schemes.size() > 1){
                if (schemes.get(1) != null){
                    UniversalImageLoad.getInstance().displayImage(schemes.get(1).uri,imageView);
                }
            }
            container.addView(view);
        }
        return view;
    }

    /**
     * images is a raw ArrayList, so its elements go into the list without a type check against T.
     * A null or empty argument leaves the list empty, and the pager is notified in either case.
     */
    public void addImage(ArrayList images) {
        if (list.size() > 0) {
            list.clear();
        }
        if (CollectionUtils.isNotEmpty(images)) {
            list.addAll(images);
        }
        notifyDataSetChanged();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        imageClickListener = listener;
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
