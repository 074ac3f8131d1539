/*
 * Shows up to three product thumbnails from a list of (url, status) pairs, plus a "+N" counter for
 * longer lists. setImageData chooses a case by list size and calls bindImageSlot once per shown
 * image. Every slot call resets the visibility of all three image areas, so the last call decides
 * the final layout.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;

import java.util.List;

public class CartItemImageView extends FrameLayout {
    private ProductImageView firstImage;
    private ProductImageView secondImage;
    private ProductImageView thirdImage;
    private FrameLayout thirdImageContainer;
    private TextView moreCountView;
    private List<Pair<String, String>> imageData;
    /**
     * These pairs keep values from earlier calls. A shorter list does not clear the pairs it does
     * not overwrite.
     */
    private Pair<String, String> secondPair;
    private Pair<String, String> thirdPair;
    private Pair<String, String> firstPair;
    private boolean showDetails;
    
    public CartItemImageView(Context context) {
        this(context, null);
    }
    
    private void initView(Context context){
        // Inflating with a null root means the layout's own layout_ attributes are not applied.
        // addView then gives it FrameLayout's default params.
        View rootView = LayoutInflater.from(context).inflate(R.layout.cart_item_image_layout, null);
        addView(rootView);
        firstImage = rootView.findViewById(R.id.img1);
        secondImage = rootView.findViewById(R.id.img2);
        thirdImage = rootView.findViewById(R.id.img3);
        moreCountView = rootView.findViewById(R.id.cart_item_more_img_tv);
        thirdImageContainer = rootView.findViewById(R.id.img3_fl);
    }
    
    public void setImageData(List<Pair<String, String>> list, boolean showDetails){
        this.imageData = list;
        this.showDetails = showDetails;
        Lg.print("CartItemImageView", "imgPathLen:" + imageData.size());
        // A null list throws at the size call above. With three items, slot 1 is bound last
        // because only that slot makes all three areas visible. Binding slot 2 last would leave
        // the second view INVISIBLE.
        switch (this.imageData.size()){
            case 3:
                this.firstPair = imageData.get(0);
                this.secondPair = imageData.get(1);
                this.thirdPair = imageData.get(2);
                bindImageSlot(0, firstPair.first, firstPair.second);
                bindImageSlot(2, thirdPair.first, thirdPair.second);
                bindImageSlot(1, secondPair.first, secondPair.second);
                moreCountView.setVisibility(View.GONE);
                break;
            // Two items fill slots 0 and 2, and the second view stays INVISIBLE. The second image
            // therefore appears in the third position with an empty gap between them.
            case 2:
                this.firstPair = imageData.get(0);
                this.secondPair = imageData.get(1);
                bindImageSlot(0, firstPair.first, firstPair.second);
                bindImageSlot(2, secondPair.first, secondPair.second);
                moreCountView.setVisibility(View.GONE);
                break;
            // Slot 0 leaves only the first view shown and the third area INVISIBLE, so it keeps
            // its space.
            case 1:
                this.firstPair = imageData.get(0);
                bindImageSlot(0, firstPair.first, firstPair.second);
                moreCountView.setVisibility(View.GONE);
                break;
            // This branch covers both zero and four-plus items. An empty list throws at get(0).
            // Five items show three thumbnails and the text "+3", which is size minus 2.
            default:
                this.firstPair = imageData.get(0);
                this.secondPair = imageData.get(1);
                this.thirdPair = imageData.get(2);
                bindImageSlot(0, firstPair.first, firstPair.second);
                bindImageSlot(2, thirdPair.first, thirdPair.second);
                bindImageSlot(1, secondPair.first, secondPair.second);
                moreCountView.setVisibility(View.VISIBLE);
                moreCountView.setText("+" + (imageData.size()-2));
        }
    }

    public CartItemImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CartItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * slot picks 0, 1 or 2; any other value changes nothing.
     */
    private void bindImageSlot(int slot, String imageUrl, String status) {
        // Each slot sets all three visibilities, not just its own view, so the slots are not
        // independent.
        switch (slot){
            case 0:
                firstImage.setVisibility(View.VISIBLE);
                secondImage.setVisibility(View.GONE);
                thirdImageContainer.setVisibility(View.INVISIBLE);
                firstImage.setImageData(imageUrl, null, showDetails);
                return;
            case 1:
                firstImage.setVisibility(View.VISIBLE);
                secondImage.setVisibility(View.VISIBLE);
                thirdImageContainer.setVisibility(View.VISIBLE);
                secondImage.setImageData(imageUrl,  null, showDetails);
                return;
            case 2:
                firstImage.setVisibility(View.VISIBLE);
                secondImage.setVisibility(View.INVISIBLE);
                thirdImageContainer.setVisibility(View.VISIBLE);
                thirdImage.setImageData(imageUrl, null, showDetails);
                return;
            default:
                break;
        }
    }
}
