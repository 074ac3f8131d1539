/*
 * Renders the category list for SCActivity. Each top row shows a name and product count. A row
 * with subcategories also shows an arrow and a nested LinearLayout of subcategory rows, which
 * expands or collapses with a 500 ms height animation. Highlighting comes from the isSelect and
 * isSubSelect flags set on the beans before the adapter is built. Tapping a top row or a
 * subcategory row turns its name orange and passes name, parent id and id to the ClickListener
 * given to setClickListener. Subcategory rows use the same layout as top rows and are bound
 * through itemHolder.
 */
package com.yahoo.hkdeals.ui.store;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicAdapter;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.model.response.CategoriesBean;
import com.yahoo.hkdeals.model.response.SubCategoriesBean;

import java.util.List;

public class SCAdapter extends BasicAdapter {

    private List<CategoriesBean> categories;
    private ClickListener clickListener;
    private Context context;

    /**
     * The data must be a List of CategoriesBean. It is kept both in the base adapter and in
     * categories, which getView reads.
     */
    public SCAdapter(Context context, List<?> data) {
        super(context, data);
        this.context = context;
        this.categories = (List<CategoriesBean>) data;
    }

    /**
     * Shrinks v from origialheight to 0 over 500 ms by rewriting its layout height each frame. At
     * the final value of 0 the view becomes GONE, so the collapsed block takes no space.
     */
    public void dismiss(final View v, int origialheight) {
        ValueAnimator animator = ValueAnimator.ofInt(origialheight, 0);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();

                if (value == 0) {
                    v.setVisibility(View.GONE);
                }

                // Passing the changed params back through setLayoutParams requests a new layout.
                // Changing the height field alone would not redraw at the new size.
                v.getLayoutParams().height = value;
                v.setLayoutParams(v.getLayoutParams());
            }
        });
        animator.start();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder ;
        // A null view means a new row is inflated and its ViewHolder kept in the tag. A recycled
        // row reuses its holder, so every visual state below is reset on each bind.
        if (view == null) {
            view = mInflater.inflate(R.layout.expandlist_child_item, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        CategoriesBean categoriesBean = categories.get(i);
        final String parentid = categoriesBean.parentId;
        final String id = categoriesBean.id;
        final String name = categoriesBean.name.trim();
        viewHolder.childtxt.setText(name);
        // The name is reset to gray on every bind so a recycled row does not keep an earlier row's
        // orange. It turns orange again only if this bean isSelect.
        viewHolder.childtxt.setTextColor(Color.parseColor("#464e56"));
        final String counts = categoriesBean.productsCount;
        viewHolder.childcount.setText(counts);
        List<SubCategoriesBean> subCategories = categoriesBean.subCategories;
        if (categoriesBean.isSelect) {
            viewHolder.childtxt.setTextColor(Color.parseColor("#ff8b12"));
        }

        if (subCategories != null) {
            viewHolder.isgroupiv.setVisibility(View.VISIBLE);
            // The nested subcategory rows are rebuilt on every bind, because a recycled row may
            // hold another category's children.
            getchildview(viewHolder.sublayout, subCategories, i);
            if (categoriesBean.isSubSelect) {
                viewHolder.sublayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.sublayout.setVisibility(View.GONE);
            }

            // Measuring with 0 specs (UNSPECIFIED) gives the nested list's full content height
            // even while it is GONE. homeHi is then the target height for this row's expand and
            // collapse.
            viewHolder.sublayout.measure(0, 0);
            final int homeHi = viewHolder.sublayout.getMeasuredHeight();
            viewHolder.isgroupLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The current visibility decides the direction. Collapsing shows the down
                    // arrow and expanding shows the up arrow.
                    if (viewHolder.sublayout.getVisibility() == View.VISIBLE) {
                        dismiss(viewHolder.sublayout, homeHi);
                        viewHolder.isgroupiv.setBackgroundResource(R.mipmap.ic_ctn_arrowdown_orange);
                    } else {
                        show(viewHolder.sublayout, homeHi);
                        viewHolder.isgroupiv.setBackgroundResource(R.mipmap.ic_ctn_arrowup_orange);
                    }
                }
            });

        } else {
            // A row without subcategories drops any recycled nested rows and the expand handler.
            // View.setOnClickListener makes a view clickable even when given null, so
            // setClickable(false) must come after it.
            viewHolder.isgroupiv.setVisibility(View.GONE);
            viewHolder.sublayout.removeAllViews();
            viewHolder.sublayout.setVisibility(View.GONE);
            viewHolder.isgroupLl.setOnClickListener(null);
            viewHolder.isgroupLl.setClickable(false);
        }

        // A top row reports the trimmed name shown in childtxt, with the parent id and id captured
        // at this bind.
        viewHolder.rllayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                viewHolder.childtxt.setTextColor(Color.parseColor("#ff8b12"));

                if (clickListener != null) {
                    clickListener.Onclick(viewHolder.childtxt.getText().toString(), parentid, id);
                }
            }
        });

        return view;
    }

    /**
     * Clears the container, then inflates one row per subcategory, tagging each with its index and
     * indenting its name by 16 dp. The dp conversion casts context to SCActivity, so the adapter
     * only works with that activity as its context.
     */
    public void getchildview(LinearLayout view, List<SubCategoriesBean> categories, int position) {
        view.removeAllViews();

        int counts = categories.size();
        for (int i = 0; i < counts; i++) {
            final SubCategoriesBean categoriesBean = categories.get(i);
            final View itemView = mInflater.inflate(R.layout.expandlist_child_item, null);
            final itemHolder holder = new itemHolder(itemView);
            itemView.setTag(i);
            // Forces a regular, non-bold default typeface on the subcategory name.
            holder.childtxt.getPaint().setFakeBoldText(false);
            holder.childtxt.getPaint().setTypeface(Typeface.DEFAULT);
            holder.childtxt.setText(categoriesBean.name);
            holder.childcount.setText(categoriesBean.productsCount);
            holder.childtxt.setPadding(((SCActivity) context).dip2px(16), 0, 0, 0);
            if (categoriesBean.isSelect) {
                holder.childtxt.setTextColor(Color.parseColor("#ff8b12"));
            }
            final String pid = categoriesBean.parentId;
            final String id = categoriesBean.id;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    holder.childtxt.setTextColor(Color.parseColor("#ff8b12"));
                    if (clickListener != null) {
                        // A subcategory row reports the bean's name as stored, untrimmed, unlike
                        // top rows, which report trimmed text.
                        clickListener.Onclick(categoriesBean.name, pid, id);
                    }
                }
            });
            view.addView(itemView);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Makes v visible before animating so the growing height is drawn. It then animates the height
     * from 0 to origialheight over 500 ms, and the height stays fixed at that pixel value
     * afterwards.
     */
    public void show(final View v, int origialheight) {
        v.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, origialheight);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                v.getLayoutParams().height = value;
                v.setLayoutParams(v.getLayoutParams());
            }
        });
        animator.start();
    }

    /**
     * Receives the name, parent id and id of the tapped category or subcategory.
     */
    public interface ClickListener {
        void Onclick(String name, String pid, String id);
    }

    /**
     * Views of one top-level category row, bound in the constructor and kept in the row's tag for
     * reuse.
     */
    class ViewHolder {
        @BindView(R.id.child_txt_id)
        TextView childtxt;
        @BindView(R.id.child_count_id)
        TextView childcount;
        @BindView(R.id.isgroup_iv)
        ImageView isgroupiv;
        @BindView(R.id.sub_layout)
        LinearLayout sublayout;
        @BindView(R.id.item_layout)
        LinearLayout rllayout;
        @BindView(R.id.isgroup_ll)
        View isgroupLl;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Views of one subcategory row, bound to the same ids as ViewHolder because both use the same
     * layout. getchildview sets only the name and count.
     */
    class itemHolder {
        @BindView(R.id.child_txt_id)
        TextView childtxt;
        @BindView(R.id.child_count_id)
        TextView childcount;
        @BindView(R.id.isgroup_iv)
        ImageView isgroupiv;
        @BindView(R.id.sub_layout)
        LinearLayout sublayout;
        @BindView(R.id.item_layout)
        LinearLayout rllayout;
        @BindView(R.id.isgroup_ll)
        View isgroupLl;

        public itemHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
