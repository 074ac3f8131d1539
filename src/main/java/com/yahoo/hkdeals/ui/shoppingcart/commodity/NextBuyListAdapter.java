/*
 * Shows the "buy next time" list of Variant items. Each row shows the image, title, options,
 * quantity, line total and unit price. Tapping delete or move-to-cart opens a confirmation dialog.
 * On confirm, the dialog closes and the row position is passed to the DataChangedListener, which
 * is left to change the list. Tapping the title or the image opens TreasureDetailChangeActivity
 * with the variant's parentId. Click handlers cast the context to NActivity, so the adapter must
 * be built with one.
 */
package com.yahoo.hkdeals.ui.shoppingcart.commodity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.NActivity;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.BaseProduct;
import com.yahoo.hkdeals.model.response.Variant;
import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;
import com.yahoo.hkdeals.ui.view.PriceTextView;
import com.yahoo.hkdeals.ui.view.ProductImageView;
import com.yahoo.hkdeals.ui.widget.dialog.DealsAppDialog;
import com.yahoo.hkdeals.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class NextBuyListAdapter extends BasicAdapter
{
    /**
     * Shared field that each getView call overwrites, so it only refers to the row bound last.
     */
    private ProductViewHolder holder;

    private DataChangedListener listener;

    public NextBuyListAdapter(Context cxt, List< ? > list)
    {
        super(cxt, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        holder = new ProductViewHolder();
        // Views are looked up only when a new row is inflated. Reused rows take their holder from
        // the tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(cxt).inflate(R.layout.item_nextbuy_list, null);
            holder.productImage = convertView.findViewById(R.id.goods_image_iv);
            holder.titleTv = convertView.findViewById(R.id.p_title_tv);
            holder.specTv = convertView.findViewById(R.id.p_spetion_tv);
            holder.numberTv = convertView.findViewById(R.id.number_tv);
            holder.nextTimeTv = convertView.findViewById(R.id.nexttime_tv);
            holder.deleteTv = convertView.findViewById(R.id.delete_tv);
            holder.priceTv = convertView.findViewById(R.id.price_tv);
            holder.signalPriceTv = convertView.findViewById(R.id.p_signal_price_tv);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ProductViewHolder)convertView.getTag();
        }
        final Variant variant = (Variant)list.get(position);
        // The position and the variant are captured when the row is bound, and the listeners are
        // set again on each bind. A reused row therefore acts on the item it now shows.
        holder.deleteTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 弹出确认对话框
                showDeleteDialog(cxt, position);
            }
        });
        holder.nextTimeTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showMoveToCartDialog(cxt, position);
            }
        });
        String imageUrl = Utils.getImageUrl(variant);
        holder.productImage.setImageData(imageUrl, variant.status, variant.isDeals());
        // The move-to-cart action is shown only when status equals "SELLING" exactly. Status must
        // be non-null, because equals is called on it.
        if (!variant.status.equals("SELLING"))
        {
            holder.nextTimeTv.setVisibility(View.GONE);
        }
        else
        {
            holder.nextTimeTv.setVisibility(View.VISIBLE);
        }
        holder.titleTv.setText(variant.title);
        // Without option values, the spec line is hidden and its text is cleared, so a reused row
        // does not keep old text. An empty option list shows the label with nothing after it.
        if (variant.optionValues != null)
        {
            holder.specTv.setVisibility(View.VISIBLE);
            holder.specTv.setText("規格：" + getOptionsText(variant));
        }
        else
        {
            holder.specTv.setVisibility(View.GONE);
            holder.specTv.setText("");
        }
        holder.numberTv.setText(variant.getQuantity() + "");
        // The line total is unit price times quantity, and currentPrice must parse as a decimal
        // number; for example "12.5" with quantity 2 shows "$25.0".
        holder.priceTv.setText("$" + new BigDecimal(variant.currentPrice).multiply(BigDecimal.valueOf(variant.getQuantity())).toPlainString());
        holder.titleTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.setClass(cxt, TreasureDetailChangeActivity.class);
                intent.putExtra("product_id", variant.parentId);
                ((NActivity)cxt).pushActivity(intent);
            }
        });
        holder.productImage.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.setClass(cxt, TreasureDetailChangeActivity.class);
                intent.putExtra("product_id", variant.parentId);
                ((NActivity)cxt).pushActivity(intent);
            }
        });
        // The unit price is shown as the raw string, while the line total above is computed.
        holder.signalPriceTv.setText("$" + variant.currentPrice);
        return convertView;
    }

    /**
     * With no listener set, confirming either dialog only closes it, although delete still shows
     * its toast.
     */
    public void setListener(DataChangedListener listener)
    {
        this.listener = listener;
    }

    /**
     * @return 获取规格描述
     */
    private String getOptionsText(Variant product)
    {
        StringBuffer sb = new StringBuffer();
        ArrayList<BaseProduct.OptionValue> options = product.optionValues;
        if (options != null)
        {
            for (BaseProduct.OptionValue ov : options)
            {
                sb.append(ov.name + " ");
            }
        }
        return sb.toString();
    }

    private void showMoveToCartDialog(Context context, final int position)
    {
        // Button 1 is the cancel button and only dismisses the dialog. Button 2 confirms. The
        // button texts, title and description are set after show().
        final DealsAppDialog dialog = new DealsAppDialog(context);
        dialog.setButtonClickListener(new DealsAppDialog.LawyerAppDialogButtonOnClickListener()
        {

            @Override
            public void onButton1Click(View btn)
            {
                dialog.dismiss();
            }

            @Override
            public void onButton2Click(View btn)
            {
                dialog.dismiss();
                if (listener != null)
                {
                    // Only the position is reported. Moving the item and updating this list is
                    // left to the listener.
                    listener.onRemove(position);
                }
            }
        });
        dialog.show();
        dialog.setButtonText("取消", "確認");
        dialog.setDialogTitle("將商品移入購物車?");
        dialog.setDialogDescri(((Variant)list.get(position)).title);
    }

    private void showDeleteDialog(Context context, final int position)
    {
        // The product is read when the dialog opens, and its title is shown as the description.
        final BaseProduct product = (BaseProduct)list.get(position);
        final DealsAppDialog dialog = new DealsAppDialog(context);
        dialog.setButtonClickListener(new DealsAppDialog.LawyerAppDialogButtonOnClickListener()
        {

            @Override
            public void onButton1Click(View btn)
            {
                dialog.dismiss();
            }

            @Override
            public void onButton2Click(View btn)
            {
                // The success toast is shown before the listener runs, and it appears even when no
                // listener is set.
                dialog.dismiss();
                ((NActivity)cxt).toast("删除成功");
                if (listener != null)
                {
                    listener.delete(position);
                }
            }
        });
        dialog.show();
        dialog.setButtonText("取消", "確認");
        dialog.setDialogTitle("將商品删除？");
        dialog.setDialogDescri(product.title);
    }

    /**
     * Holds one row's views, kept as the row's tag so reused rows skip the lookups.
     */
    private class ProductViewHolder
    {
        private ProductImageView productImage;
        private TextView titleTv, specTv, priceTv, numberTv,nextTimeTv,deleteTv;
        private PriceTextView signalPriceTv;

    }

}
