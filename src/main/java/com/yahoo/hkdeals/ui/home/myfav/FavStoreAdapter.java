/*
 * List adapter for favourite stores: each row shows a Merchant's logo, its name and a checkbox
 * whose state is kept on the Merchant itself. Rows are recycled through a ViewHolder stored in the
 * view's tag. A checkbox tap is passed, with the row position, to an optional collectLisetener.
 * When the user is not logged in, the box is reset instead and sign-in is started.
 */
package com.yahoo.hkdeals.ui.home.myfav;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.model.response.Merchant;
import com.yahoo.hkdeals.ui.view.CircleImageView;
import com.yahoo.hkdeals.utils.CollectionUtils;

import java.util.List;

public class FavStoreAdapter extends BasicAdapter {
    /**
     * Holder of the row most recently bound by getView; every call overwrites it.
     */
    private ViewHolder viewHolder;
    private collectLisetener listener;

    public FavStoreAdapter(Context c, List<?> list) {
        super(c, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.store_change_fav, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FavStoreAdapter.ViewHolder) view.getTag();
        }
        final Merchant merchant = (Merchant) list.get(position);

        // The logo is loaded only when the first logo image has at least one scheme; otherwise the
        // recycled view keeps whatever image it had.
        if (CollectionUtils.isNotEmpty(merchant.logoImages) && CollectionUtils.isNotEmpty(merchant.logoImages.get(0).schemes)) {
            UniversalImageLoad.getInstance().displayImage(merchant.logoImages.get(0).schemes.get(0).uri, viewHolder.favStoreImg);
        }

        viewHolder.favStoreName.setText(merchant.name);
        // isChecked is seeded from isLiked only while it is still null, so a local toggle survives
        // row recycling until the merchant objects are replaced.
        if (merchant.isChecked == null){
            merchant.isChecked = merchant.isLiked;
        }
        viewHolder.favStoreCb.setChecked(merchant.isChecked);

         // The listener is replaced on every bind, because a recycled row would otherwise act on
         // the merchant and position of an earlier row.
         viewHolder.favStoreCb.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Activity activity = (Activity) cxt;
                 if (AccountManager.getInstance().isLogin()) {
                     if (listener != null) {
                         // The checkbox has already toggled itself before onClick runs, so the
                         // listener can read the new state from the view; the merchant flag is
                         // flipped afterwards to match it.
                         listener.onClick(v, position);
                     }
                     merchant.isChecked = !merchant.isChecked;
                 } else {
                     ((CheckBox) v).setChecked(false);
                     merchant.isChecked = false;
                     AccountManager.getInstance().signIn(activity);
                 }
             }
         });
        return view;
    }

    public void setOnCollectLisetener(collectLisetener listener) {
        this.listener = listener;
    }

    public interface collectLisetener {
        void onClick(View v, int position);
    }

    class ViewHolder {
        @BindView(R.id.fav_store_img)
        CircleImageView favStoreImg;
        @BindView(R.id.fav_store_name)
        TextView favStoreName;
        @BindView(R.id.fav_store_cb)
        CheckBox favStoreCb;

        public ViewHolder(View rootView) {
            ButterKnife.bind(this, rootView);
        }
    }
}
