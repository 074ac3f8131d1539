/*
 * Wraps an EditText and a clear icon, inflated from a layout, into one FrameLayout. The
 * constructor reads the hint from XML before initView inflates the layout and applies it. Each
 * text change shows the icon only when text is present, moves the cursor to the end and reports to
 * the optional input listener. Tapping the icon clears the text, which in turn hides the icon.
 * When enabled, gaining focus posts an OperateEvent to the default EventBus.
 */
package com.yahoo.hkdeals.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.pelsanex.toolkit.Lg;

import com.jakewharton.rxbinding2.view.RxView;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.event.OperateEvent;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.CompositeDisposable;

public class MyEditText extends FrameLayout implements TextWatcher,View.OnClickListener {

    private EditText editText;
    private String hint;
    private ImageView clearImage;
    private CompositeDisposable disposables = new CompositeDisposable();
    private OnInputStatusListener inputStatusListener;
    private boolean enableEventBusFocusEvent = false;

    public MyEditText(Context context) {
        this(context,null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public void setOnInputStatusListener(OnInputStatusListener onInputStatusListener){
        this.inputStatusListener = onInputStatusListener;
    }
    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only the styleable entry at index 1 is kept, as the hint. The value at index 0 is read
        // and discarded, and other indices are ignored.
        if (attrs != null) {
            TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.MyEditText);
            int count = typedArray.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = typedArray.getIndex(i);
                switch (attr) {
                    case 1:
                        hint = typedArray.getString(attr);
                        break;
                    case 0:
                        typedArray.getInt(attr,0);
                        break;
                    default:
                        break;
                }
            }
            typedArray.recycle();
        }
        // Must run after the attributes are read so the hint is set on the inflated EditText.
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_edit_text_layout,null);
        this.addView(view);
        editText = view.findViewById(R.id.content_info_et);
        clearImage = view.findViewById(R.id.clear_info_iv);
        editText.setHint(hint);
        editText.setMaxWidth(editText.getWidth() - clearImage.getWidth());
        editText.addTextChangedListener(this);
        clearImage.setOnClickListener(this);
        // The subscription is held in disposables. The flag is checked on each focus change, so
        // toggling it later takes effect without resubscribing.
        disposables.add(RxView.focusChanges(editText).subscribe((Boolean hasFocus)->{
           if (enableEventBusFocusEvent && hasFocus)
               EventBus.getDefault().post(OperateEvent.EVENT_ECODE_PANEL_ENABLE(false));
        }));

    }

    public void setEnableEventBusOnFocusEvent(boolean enable){
        this.enableEventBusFocusEvent = enable;
    }

    public boolean getEnableEventBusFocusEvent(){
        return enableEventBusFocusEvent;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if(s.length() > 0){
            clearImage.setVisibility(View.VISIBLE);
        }else{
            clearImage.setVisibility(View.GONE);
        }
        Lg.print("fwd_test","test"+ s.length());
        // The cursor goes to the end after every change, including edits made in the middle of the
        // text.
        editText.setSelection(s.length());
        if(inputStatusListener != null)
            inputStatusListener.afterTextChange(s);
    }

    public void clearTv() {
       editText.getText().clear();
    }
    public void setText(String text){
        editText.setText(text);
    }

    public String getTextString(){
        // Leading and trailing whitespace is dropped; an empty field yields an empty string.
        return editText.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // Clearing fires afterTextChanged with an empty Editable, which hides the icon and
        // notifies the input listener.
        editText.getText().clear();
    }

    public void setSelectionEnd(){
        Lg.print("fwd_test","selection end : " + editText.getSelectionEnd());
        // Setting the same text again runs afterTextChanged, which puts the cursor at the end
        // before the selection is reapplied.
        editText.setText(editText.getText().toString());
        editText.setSelection(editText.getSelectionEnd());
    }

    public void setEditTextInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setEditTextGravity(int gravity) {
        editText.setGravity(gravity);
    }


    public interface OnInputStatusListener {
         void afterTextChange(Editable s);
    }
}
