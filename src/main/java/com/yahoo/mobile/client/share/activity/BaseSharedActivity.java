/*
 * Base activity for screens that share a navigation header: it finds the header views by fixed
 * ids, wires their clicks in onStart to hooks that subclasses can override, and offers show, hide
 * and set helpers for each header part. Every helper looks up its view again, does nothing when
 * the layout lacks it, and most of them then ask the header root for a new layout pass. The
 * activity also records whether it sits between onResume and onPause, swallows the search key, and
 * shares one static toast among all instances.
 */
package com.yahoo.mobile.client.share.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mobile.client.android.libs.yapps.R;
import com.yahoo.mobile.client.share.logging.Log;

public class BaseSharedActivity extends Activity {

    /**
     * Taken lazily from the first title view seen; styledTitleTypeface is a NORMAL-style variant
     * built from it and used only for SpannableString titles.
     */
    private Typeface titleTypeface;
    private Typeface styledTitleTypeface;

    /**
     * True from onResume until onPause; read through isVisible().
     */
    private boolean visible;

    /**
     * Assigned in onStart, so before the first onStart it is null and requestRootLayout does
     * nothing.
     */
    protected View _root = null;

    /**
     * Captures the typefaces only once, while titleTypeface is still null; later calls keep the
     * pair taken from the first title view passed in.
     */
    private void initTitleTypefaces(TextView titleView) {
        if (titleTypeface == null) {
            titleTypeface = titleView.getTypeface();
            styledTitleTypeface = Typeface.create(titleTypeface, Typeface.NORMAL);
        }
    }

    /**
     * One toast shared by every instance of this class and its subclasses, so a new message
     * replaces the text of the toast already built instead of stacking another; it keeps the
     * context given on the first successful call.
     */
    static Toast toast = null;

    protected final static void showToast(Context context, int msgResId, boolean longDelay) {
        // -1 acts as a marker for the default loading message.
        if(msgResId == -1) {
            msgResId = R.string.yapps_loading;
        }
        showToast(context, context.getString(msgResId), longDelay);
    }

    protected final static void showToast(Context context, String msg, boolean longDelay) {
        try {
            if (toast == null) {
                // The duration given here is replaced on the next line, which sets it from
                // longDelay on every call.
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toast.setDuration(longDelay ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.show();
        }
        catch (InflateException x) {
            int logLevel = Log.sLogLevel;
        }
    }

    /**
     * Cancels the shared toast but keeps the reference, so the next showToast reuses it through
     * setText.
     */
    protected final static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Requests a new layout pass on the header root, if there is one.
     */
    private void requestRootLayout() {
        if(_root != null) {
            _root.requestLayout();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up again on every start, so a layout swapped since the last start is picked up.
        _root = findViewById(R.id.HeaderRoot);
        requestRootLayout();

        // The left nav button leads to onUpPressed, which by default calls onBackPressed; a
        // listener is set only when the layout has the button.
        Button backButton = getBackButton();
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUpPressed();
                }
            });
        }

        // The variable is reused for the left cancel button, which shares onCancelPressed with the
        // right cancel button, so both finish the activity unless a subclass overrides it.
        backButton = getLeftCancelButton();
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelPressed();
                }
            });
        }

        Button editButton = getEditButton();
        if (editButton != null) {
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEditPressed();
                }
            });
        }

        Button cancelButton = getCancelButton();
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelPressed();
                }
            });
        }
    }

    /**
     * Not called from onStart; a subclass must call it once the layout holding the title exists,
     * and it returns quietly when there is no title view.
     */
    protected void makeHeaderClickable() {
        final TextView title = getTitleTextView();
        if(title == null) {
            return;
        }

        title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onHeaderClicked();
            }
        });

        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Press feedback: ACTION_DOWN applies the highlighted style and ACTION_UP restores
                // the normal one; other actions, such as moves, leave the current colors as they
                // are.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                    int resId = event.getAction() == MotionEvent.ACTION_DOWN ? R.style.NavHeaderTitleHighlightedStyle
                            : R.style.NavHeaderTitleStyle;
                    // The order of this array fixes the indices read below: 0 text color, 1 shadow
                    // color, 2 dx, 3 dy, 4 radius.
                    int[] attrs = { android.R.attr.textColor, android.R.attr.shadowColor, android.R.attr.shadowDx,
                            android.R.attr.shadowDy, android.R.attr.shadowRadius };
                    TypedArray a = obtainStyledAttributes(resId, attrs);

                    title.setTextColor(a.getColor(0, android.R.color.primary_text_dark));
                    // setShadowLayer takes radius, dx, dy and color, so the indices are read as 4,
                    // 2, 3 and then 1.
                    title.setShadowLayer(a.getFloat(4, 0), a.getFloat(2, 0), a.getFloat(3, 0), a.getColor(1, android.R.color.black));

                    // The TypedArray must be recycled after use; obtainStyledAttributes hands out
                    // a new one on every touch.
                    a.recycle();
                }

                // Returning false leaves the event unconsumed, so the click listener above still
                // receives it and calls onHeaderClicked.
                return false;
            }
        };

        title.setOnTouchListener(onTouchListener);
    }

    protected void onHeaderClicked() {
        // Base class only
    }

    protected void makeHeaderLeftImageClickable() {
        ImageView image = getLeftTitleImageView();
        if(image == null) {
            return;
        }

        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onHeaderLeftImageClicked();
            }
        });
    }

    protected void onHeaderLeftImageClicked() {
        // Base class only
    }

    protected void makeHeaderRightImageClickable() {
        ImageView image = getTitleImageView();
        if(image == null) {
            return;
        }

        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onHeaderRightImageClicked();
            }
        });
    }

    protected void onHeaderRightImageClicked() {
        // Base class only
    }

    protected void onEditPressed() {
        // Base class only
    }

    /**
     * Default handling for both cancel buttons: close this activity.
     */
    protected void onCancelPressed() {
        finish();
    }

    /**
     * When the up button is pressed, this method is fired. It may be overridden
     * if you need to change up button behavior. By default it calls
     * onBackPressed().
     */
    protected void onUpPressed() {
        onBackPressed();
    }

    /**
     * Each getter returns null when the current layout has no view with that id, which is why
     * every helper below checks for null.
     */
    public Button getBackButton() {
        return findViewById(R.id.leftNavButton);
    }

    public Button getLeftCancelButton() {
        return findViewById(R.id.leftCancelButton);
    }

    public Button getEditButton() {
        return findViewById(R.id.rightNavButton);
    }

    public Button getCancelButton() {
        return findViewById(R.id.rightCancelButton);
    }

    public TextView getTitleTextView() {
        return findViewById(R.id.headerTitle);
    }

    public ImageView getTitleImageView() {
        return findViewById(R.id.headerImage);
    }

    public ImageView getLeftTitleImageView() {
        return findViewById(R.id.headerImageLeft);
    }

    public TextView getSubtitleTextView() {
        return findViewById(R.id.headerSubTitle);
    }

    public ProgressBar getSpinner() {
        return findViewById(R.id.spinner);
    }

    public void showBackButton() {
        Button button = getBackButton();
        if (button != null) {
            setupBackButtonImage(button);
            button.setVisibility(View.VISIBLE);
            requestRootLayout();
        }
    }

    /**
     * Places the back arrow as the left compound drawable with its intrinsic size.
     */
    public void setupBackButtonImage(Button button) {
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_arrow, 0, 0, 0);        
    }

    public void hideBackButton() {
        Button button = getBackButton();
        if (button != null) {
            button.setVisibility(View.GONE);
            requestRootLayout();
        }
    }

    public void showLeftTitleImage() {
        View button = getLeftTitleImageView();
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            requestRootLayout();
        }
    }

    public void hideLeftTitleImage() {
        View button = getLeftTitleImageView();
        if (button != null) {
            button.setVisibility(View.GONE);
            requestRootLayout();
        }
    }

    public void showTitleImage() {
        View image = getTitleImageView();
        if (image != null) {
            image.setVisibility(View.VISIBLE);
            requestRootLayout();
        }
    }

    public void hideTitleImage() {
        View image = getTitleImageView();
        if (image != null) {
            image.setVisibility(View.GONE);
            requestRootLayout();
        }
    }

    /**
     * A resId of 0 clears the text rather than passing 0 to setText, which would fail the resource
     * lookup; focus and enabled state are turned back on, undoing disableEditButton.
     */
    public void showEditButton(int resId) {
        Button button = getEditButton();
        if (button != null) {
            if (resId != 0) {
                button.setText(resId);
            } else {
                button.setText("");
            }
            button.setVisibility(View.VISIBLE);
            button.setFocusable(true);
            button.setEnabled(true);
            requestRootLayout();
        }
    }

    public void showEditButton() {
        showEditButton(R.string.yapps_edit);
    }

    public void setEditButtonText(int resId) {
        Button button = getEditButton();
        if (button != null) {
            button.setText(resId);
            requestRootLayout();
        }
    }

    public void setEditButtonText(CharSequence text) {
        Button button = getEditButton();
        if (button != null) {
            button.setText(text);
            requestRootLayout();
        }
    }

    public void hideEditButton() {
        hideEditButton(View.GONE);
    }

    /**
     * Takes the visibility to apply, so a caller can pass INVISIBLE to keep the button's space in
     * the header instead of GONE.
     */
    public void hideEditButton(final int visibility) {
        Button button = getEditButton();
        if (button != null) {
            button.setVisibility(visibility);
            requestRootLayout();
        }
    }

    /**
     * Leaves the button showing but greyed out and unfocusable; showEditButton turns it back on.
     */
    public void disableEditButton() {
        Button button = getEditButton();
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            button.setFocusable(false);
            button.setEnabled(false);
            requestRootLayout();
        }
    }

    public void setCancelButtonText(int resId) {
        Button button = getCancelButton();
        if (button != null) {
            button.setText(resId);
            requestRootLayout();
        }
    }

    public void setCancelButtonText(String text) {
        Button button = getCancelButton();
        if (button != null) {
            button.setText(text);
            requestRootLayout();
        }
    }

    /**
     * Always resets the text to the default cancel string, so text from setCancelButtonText must
     * be set after this call to stay.
     */
    public void showCancelButton() {
        Button button = getCancelButton();
        if (button != null) {
            button.setText(R.string.yapps_cancel);
            button.setVisibility(View.VISIBLE);
            requestRootLayout();
        }
    }

    public void hideCancelButton() {
        Button button = getCancelButton();
        if (button != null) {
            button.setVisibility(View.GONE);
            requestRootLayout();
        }
    }

    public void showLeftCancelButton() {
        Button button = getLeftCancelButton();
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            requestRootLayout();
        }
    }

    /**
     * A resource title always gets the plain typeface, even where styledTitleTypeface was used for
     * an earlier title.
     */
    public void setTitleText(int resId) {
        TextView title = getTitleTextView();

        if (title != null) {
            initTitleTypefaces(title);

            title.setTypeface(titleTypeface);
            title.setText(resId);
        }
    }

    public void setTitleText(CharSequence text) {

        final TextView title = getTitleTextView();

        if (title != null) {
            initTitleTypefaces(title);

            // Only a SpannableString gets the styled typeface; any other CharSequence, including
            // other spanned types, gets the plain one.
            if (text instanceof SpannableString) {
                title.setTypeface(styledTitleTypeface);
            } else {
                title.setTypeface(titleTypeface);
            }
            title.setText(text);
        }
    }

    /**
     * Unlike the visibility helpers, the image and subtitle setters do not request a relayout of
     * the header root.
     */
    public void setTitleImage(int resId) {
        View image = getTitleImageView();

        if (image != null) {
            ((ImageView)image).setImageResource(resId);
        }
    }

    /**
     * Sets compound drawables on the title text by resource id; 0 leaves that side empty.
     */
    public void setTitleImages(int left, int top, int right, int bottom) {
        TextView title = getTitleTextView();

        if (title != null) {
            title.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    public void setLeftTitleImage(int resId) {
        View image = getLeftTitleImageView();

        if (image != null) {
            ((ImageView)image).setImageResource(resId);
        }
    }

    public void setSubtitleText(String text) {
        TextView title = getSubtitleTextView();

        if (title != null) {
            title.setText(text);
        }
    }

    public void setSubtitleText(int resId) {
        TextView subtitle = getSubtitleTextView();

        if (subtitle != null) {
            subtitle.setText(resId);
        }
    }

    public void showTitle() {
        TextView title = getTitleTextView();

        if(title != null) {
            title.setVisibility(View.VISIBLE);
            requestRootLayout();
        }
    }

    public void hideTitle() {
        TextView title = getTitleTextView();

        if(title != null) {
            title.setVisibility(View.GONE);
            requestRootLayout();
        }
    }

    public void showSubtitle() {
        TextView title = getSubtitleTextView();

        if(title == null) {
            return;
        }
        
        title.setVisibility(View.VISIBLE);            
        requestRootLayout();
    }

    public void hideSubtitle() {
        TextView title = getSubtitleTextView();

        if(title == null) {
            return;
        }
        
        title.setVisibility(View.GONE);
        requestRootLayout();
    }

    /**
     * The spinner helpers change visibility without asking the header root for a new layout pass.
     */
    public void showSpinner() {
        ProgressBar spinner = getSpinner();
        if(spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
    }

    public void hideSpinner() {
        ProgressBar spinner = getSpinner();
        if(spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the search key on both down and up, so the framework's default
        // handling of that key never runs; all other keys go to the superclass.
        if(keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
}
