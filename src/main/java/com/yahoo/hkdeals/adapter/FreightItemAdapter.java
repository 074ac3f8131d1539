/*
 * Lists freight entries, one FreightDetailBean per row, showing the fee, a freight description and
 * one small product row per variant. Each product row has a thumbnail, title, option names and
 * quantity. getView fills the freight row, then rebuilds its product rows through addVariantViews,
 * which uses joinOptionNames for the option text. For entries whose chargeRule is COD, the
 * description and price are replaced with the COD string resources.
 */
package com.yahoo.hkdeals.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.image.UniversalImageLoad;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.ProductResponse;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.ui.shoppingcart.commodity.FreightDetailBean;
import com.yahoo.hkdeals.ui.view.PriceTextView;
import com.yahoo.hkdeals.utils.CollectionUtils;
import com.yahoo.hkdeals.utils.StringUtils;

import java.util.List;

public class FreightItemAdapter extends BasicAdapter {

    /**
     * The context and list go to BasicAdapter; the cxt, list and mInflater fields used below are
     * inherited from it.
     */
    public FreightItemAdapter(Context cxt, List<?> list) {
        super(cxt, list);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder;
        // A new row is inflated without a parent and its holder stored as the tag; a recycled row
        // reuses the holder from its tag.
        if (convertView == null) {
            myViewHolder = new MyViewHolder(
                    convertView = LayoutInflater.from(cxt)
                            .inflate(R.layout.adapter_freight_detail, null));
            convertView.setTag(myViewHolder);
        } else {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }

        FreightDetailBean fb = (FreightDetailBean) list.get(position);
        // The fee is shown after a dollar sign, so a fee of 30 gives "$30".
        myViewHolder.priceTv.setText(
                "$" + fb.fee);
        if ("FREE".equals(fb.type)) {

        } else if ("ADVANCED".equals(fb.type)) {
            myViewHolder.singleFreightTv.setText("");
        }
        // freightStr is set after the type checks, so the label shows it unless the COD block
        // below replaces it.
        myViewHolder.singleFreightTv.setText(fb.freightStr);

        addVariantViews(myViewHolder.itemLayout, fb);
        // This block runs last so the COD texts override the fee and freight text set above.
        if ("COD".equals(fb.chargeRule)) {
            myViewHolder.singleFreightTv.setText(convertView.getContext().getString(R.string.check_out_charge_cod_tip));
            myViewHolder.priveTipTv.setText("");
            myViewHolder.priceTv.setText(convertView.getContext().getString(R.string.check_out_charge_type_cod));

        }

        return convertView;
    }

    /**
     * Adds one inflated commodity row to itemLayout for each variant, in list order.
     */
    private void addVariantViews(LinearLayout itemLayout, FreightDetailBean fb) {
        // Clearing first stops a recycled row from keeping the variant rows of the entry it showed
        // before. fb.variants must not be null, since its size is read.
        itemLayout.removeAllViews();
        View commView;
        Variant variant;
        String cUrl;
        for (int i = 0; i < fb.variants.size(); i++) {
            variant = fb.variants.get(i);
            commView = mInflater.inflate(R.layout.item_commotity_detail, null);
            CommodityHolder viewHolder = new CommodityHolder(commView);
            // The thumbnail comes from the first option value's image when that image exists,
            // otherwise from the first variant image. With neither, no image is loaded into the
            // new row.
            if (CollectionUtils.isNotEmpty(variant.optionValues) && variant.optionValues.get(0).image != null) {
                cUrl = variant.optionValues.get(0).image
                        .getSchemeByType(ProductResponse.SchemeType.THUMB).uri;
                UniversalImageLoad.getInstance()
                        .displayImage(cUrl, viewHolder.imageIv);
            } else if (variant.images != null && variant.images.size() > 0) {
                cUrl = variant.images.get(0)
                        .getSchemeByType(ProductResponse.SchemeType.THUMB).uri;
                UniversalImageLoad.getInstance()
                        .displayImage(cUrl, viewHolder.imageIv);
            }

            viewHolder.titleTv.setText(variant.title);
            // An empty option text hides the spec line; otherwise the line shows the joined names
            // after a label, for example options Red and L give "Red L " with a trailing space.
            if (StringUtils.isEmpty(joinOptionNames(variant))) {
                viewHolder.normTv.setVisibility(View.GONE);
            } else {
                viewHolder.normTv.setVisibility(View.VISIBLE);
                viewHolder.normTv.setText("規格：" + joinOptionNames(variant));
            }
            viewHolder.numberTv.setText("數量：" + variant.getQuantity());

            itemLayout.addView(commView);
        }
    }

    /**
     * Appends each option name followed by one space, so Red and L give "Red L ". Null or empty
     * optionValues give an empty string.
     */
    private String joinOptionNames(Variant variant) {
        StringBuffer stringBuffer = new StringBuffer();
        if (variant.optionValues != null) {
            for (BaseProduct.OptionValue name : variant.optionValues) {
                stringBuffer.append(name.name + " ");
            }
        }
        return stringBuffer.toString();
    }

    class MyViewHolder {
        @BindView(R.id.price_tv)
        PriceTextView priceTv;
        @BindView(R.id.view_item_detail_layout)
        LinearLayout itemLayout;
        @BindView(R.id.price_tv_tip)
        TextView priveTipTv;
        @BindView(R.id.single_freight_tv)
        TextView singleFreightTv;

        public MyViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    class CommodityHolder {
        @BindView(R.id.p_title_tv)
        TextView titleTv;
        @BindView(R.id.goods_image_iv)
        ImageView imageIv;
        @BindView(R.id.p_norms_tv)
        TextView normTv;
        @BindView(R.id.number_tip_tv)
        TextView numberTv;

        public CommodityHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
