package com.yahoo.mobile.client.android.libs.mango;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.yahoo.mobile.client.android.libs.mango.tag.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This class represents a graphical tag that can have the following variation,
 * - filled or hollow style
 * - large or small size
 * - with or without a graphical icon
 * Please use Spec for customizing the tag.
 */
public class Tag extends ConstraintLayout {
    /**
     * This constant defines the style for the tag:
     * 1. Hollow
     * 2. Filled
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface TagStyle {
    }

    /**
     * Both SpecBuilder and the view itself default to STYLE_HOLLOW.
     */
    public static final int STYLE_HOLLOW = 0;
    public static final int STYLE_FILLED = 1;
    /**
     * This constant defines the size for the tag:
     * 1. Small
     * 2. Large
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface TagSize {
    }

    /**
     * SIZE_SMALL picks mango_tag_min_height_small; every other value picks the large min height.
     */
    public static final int SIZE_SMALL = 0;
    public static final int SIZE_LARGE = 1;
    /**
     * Tag text color
     */
    @ColorInt
    private int mTextColor;
    /**
     * Tag filled color
     */
    @ColorInt
    private int mFilledColor;
    /**
     * Tag size
     */
    @IntRange(from = SIZE_SMALL, to = SIZE_LARGE)
    @TagSize
    private int mSize = SIZE_SMALL;
    /**
     * Tag style
     */
    @IntRange(from = STYLE_HOLLOW, to = STYLE_FILLED)
    @TagStyle
    private int mStyle = STYLE_HOLLOW;
    /**
     * Tag text, null is the default tag text.
     */
    private String mText;
    /**
     * Drawable id set to an ImageView
     */
    @DrawableRes
    private int mTagDrawableId;
    private AppCompatImageView mTagIv;
    private AppCompatTextView mTextTv;

    public Tag(Context context) {
        this(context, null);
    }

    public Tag(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Tag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflate view
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this Tag itself, so the lookups below search
        // this view's own children.
        View view = inflater.inflate(R.layout.mango_tag, this, true);

        if (attrs != null) {
            // Use obtainStyledAttributes() to get the TypedArray from the attribute set.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Tag, defStyleAttr,
                    Resources.ID_NULL);
            // Retrieve the values from the TypedArray
            mText = a.getString(R.styleable.Tag_android_text);
            // These defaults only apply when attributes are given. A Tag built in code without
            // attrs keeps 0 for both colors, which is Color.TRANSPARENT, until setSpec is called.
            mTextColor = a.getColor(R.styleable.Tag_android_textColor, Color.BLACK);
            // Values are not range-checked. setup compares only against STYLE_HOLLOW and
            // SIZE_SMALL, so any other number behaves as filled or large.
            mStyle = a.getInt(R.styleable.Tag_mangoTagStyle, STYLE_HOLLOW);
            mSize = a.getInt(R.styleable.Tag_mangoTagSize, SIZE_SMALL);
            mFilledColor = a.getColor(R.styleable.Tag_mangoTagFilledColor, Color.GRAY);
            // Resources.ID_NULL (0) means no image, and setup hides the image view.
            mTagDrawableId = a.getResourceId(R.styleable.Tag_android_src, Resources.ID_NULL);
            // Recycle the TypedArray, to be re-used by a later caller.
            a.recycle();
        }

        mTextTv = view.findViewById(R.id.tv_text);
        mTagIv = view.findViewById(R.id.iv_tag);

        // setup touches both child views, so it must run after the findViewById calls.
        setup();
    }

    private void setTagWrapContent() {
        // Change parent's layout params to wrap content, this setting makes sure the tag is still
        // wrap content inside RecycleView which actively resets the layout params.
        if (getLayoutParams() != null) {
            // Layout params are null until a parent assigns them, which is why onAttachedToWindow
            // applies this again.
            getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    private void setup() {
        // Set parent view to wrap content to be compatible with RecycleView
        setTagWrapContent();

        // Set rounded background
        if (mStyle == STYLE_HOLLOW) {
            setBackgroundResource(R.drawable.background_tag_style_hollow);
            // mutate() gives this Tag its own copy of the background's drawable state. Without it,
            // the color filter would also tint every other view that uses the same drawable
            // resource.
            getBackground().mutate().setColorFilter(mTextColor, PorterDuff.Mode.SRC_IN);
        } else {
            setBackgroundResource(R.drawable.background_tag_style_filled);
            getBackground().mutate().setColorFilter(mFilledColor, PorterDuff.Mode.SRC_IN);
        }

        // Set minheight according to different size values.
        mTextTv.setMinHeight(getContext().getResources().getDimensionPixelOffset(
                (mSize == SIZE_SMALL) ? R.dimen.mango_tag_min_height_small
                        : R.dimen.mango_tag_min_height_large));

        // getDimensionPixelOffset truncates to whole pixels. For example, 10.6px becomes 10.
        int horizontalPadding = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.mango_tag_text_horizontal_padding);
        int verticalPadding = getContext().getResources()
                .getDimensionPixelOffset(R.dimen.mango_tag_text_vertical_padding);

        // Set text to text view
        if (!TextUtils.isEmpty(mText)) {
            mTextTv.setText(mText);
            mTextTv.setTextColor(mTextColor);
            mTextTv.setVisibility(View.VISIBLE);
            // Any style value other than STYLE_HOLLOW is treated as filled here and in the
            // background choice above.
            if (mTagDrawableId != Resources.ID_NULL && mStyle == STYLE_FILLED) {
                // When a graphic is displayed with filled style, only apply vertical padding to
                // the text view, and horizontal padding will be applied to the image view.
                mTextTv.setPadding(0, verticalPadding, horizontalPadding, verticalPadding);
            } else {
                mTextTv.setPadding(horizontalPadding, verticalPadding, horizontalPadding,
                        verticalPadding);
            }
        } else {
            // Hide text tv
            mTextTv.setPadding(0, verticalPadding, 0, verticalPadding);
            // INVISIBLE rather than GONE keeps the text view in the layout, so its min height and
            // vertical padding still set the tag's height when there is no text.
            mTextTv.setVisibility(View.INVISIBLE);
        }

        // Set drawable to tag imageview
        if (mTagDrawableId != Resources.ID_NULL) {
            if (mStyle == STYLE_HOLLOW) {
                // Set a background to ImageView, so interior color can match filled tag rather
                // than the exterior color. The exterior color is the color of parent background.
                mTagIv.setBackgroundResource(R.drawable.background_tag_image);
                // Hollow tags tint the image background with the text color, the same color used
                // for the hollow outline.
                mTagIv.getBackground().mutate().setColorFilter(mTextColor, PorterDuff.Mode.SRC_IN);
            } else {
                // Filled tag, reuse same background pattern.
                mTagIv.setBackgroundResource(R.drawable.background_tag_style_filled);
                mTagIv.getBackground().mutate().setColorFilter(mFilledColor, PorterDuff.Mode.SRC_IN);
            }

            mTagIv.setImageResource(mTagDrawableId);
            mTagIv.setVisibility(View.VISIBLE);
        } else {
            // Hide tag imageview
            mTagIv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Reapply wrap content after the parent has attached its layout params, which a parent may
        // have reset.
        super.onAttachedToWindow();
        // Set parent view to wrap content to be compatible with RecycleView
        setTagWrapContent();
    }

    /**
     * Call this function to customize Tag
     */
    public void setSpec(Spec spec) {
        // Every field is replaced, including text, and setup runs in full. A later spec therefore
        // fully overrides XML attributes and earlier specs.
        if (spec == null) {
            throw new IllegalArgumentException("Spec cannot be null");
        }
        // A null or empty text hides the text view and drops its horizontal padding.
        mText = spec.text;
        mStyle = spec.style;
        mSize = spec.size;
        mTextColor = spec.textColor;
        mFilledColor = spec.filledColor;
        mTagDrawableId = spec.tagDrawableId;
        setup();
    }

    /**
     * This is a builder class to customize a spec object.
     */
    public static final class SpecBuilder {
        /**
         * Tag text color
         */
        @ColorInt
        private int textColor = Color.TRANSPARENT;
        /**
         * Tag filled color
         */
        @ColorInt
        private int filledColor = Color.TRANSPARENT;
        /**
         * Tag size
         */
        @IntRange(from = SIZE_SMALL, to = SIZE_LARGE)
        @TagSize
        private int size = SIZE_SMALL;
        /**
         * Tag style
         */
        @IntRange(from = STYLE_HOLLOW, to = STYLE_FILLED)
        @TagStyle
        private int style = STYLE_HOLLOW;
        /**
         * Tag text, null is the default tag text.
         */
        private String text;
        /**
         * Drawable id set to an ImageView
         */
        @DrawableRes
        private int tagDrawableId = Resources.ID_NULL;

        private Context context;

        /**
         * The context is only used by setText(int) to resolve string resources.
         */
        public SpecBuilder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Each call returns a new Spec from the builder's current values, so the builder can be
         * reused after build.
         */
        public Spec build() {
            Spec spec = new Spec();
            spec.setText(text);
            spec.setStyle(style);
            spec.setSize(size);
            spec.setTextColor(textColor);
            spec.setFilledColor(filledColor);
            spec.setTagDrawableId(tagDrawableId);
            return spec;
        }

        public SpecBuilder setFilledColor(@ColorInt int filledColor) {
            this.filledColor = filledColor;
            return this;
        }

        public SpecBuilder setSize(@TagSize int size) {
            this.size = size;
            return this;
        }

        public SpecBuilder setStyle(@TagStyle int style) {
            this.style = style;
            return this;
        }

        public SpecBuilder setTagDrawableId(@DrawableRes int tagDrawableId) {
            this.tagDrawableId = tagDrawableId;
            return this;
        }

        public SpecBuilder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * The string is resolved now with the builder's context, not when the spec is applied.
         */
        public SpecBuilder setText(@StringRes int resId) {
            text = context.getString(resId);
            return this;
        }

        public SpecBuilder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }
    }

    public static final class Spec {
        /**
         * Tag text color
         */
        @ColorInt
        private int textColor;
        /**
         * Tag background color
         */
        @ColorInt
        private int filledColor;
        /**
         * Tag size
         */
        @IntRange(from = SIZE_SMALL, to = SIZE_LARGE)
        @TagSize
        private int size;
        /**
         * Tag style
         */
        @IntRange(from = STYLE_HOLLOW, to = STYLE_FILLED)
        @TagStyle
        private int style;
        /**
         * Tag text, null is the default tag text.
         */
        private String text;
        /**
         * Drawable id set to an ImageView
         */
        @DrawableRes
        private int tagDrawableId;

        void setFilledColor(@ColorInt int filledColor) {
            this.filledColor = filledColor;
        }

        void setSize(@TagSize int size) {
            this.size = size;
        }

        void setStyle(@TagStyle int style) {
            this.style = style;
        }

        public void setTagDrawableId(@DrawableRes int tagDrawableId) {
            this.tagDrawableId = tagDrawableId;
        }

        public void setText(String text) {
            this.text = text;
        }

        void setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
        }
    }

    @VisibleForTesting
    AppCompatImageView getTagIv() {
        return mTagIv;
    }

    @VisibleForTesting
    AppCompatTextView getTextTv() {
        return mTextTv;
    }
}
