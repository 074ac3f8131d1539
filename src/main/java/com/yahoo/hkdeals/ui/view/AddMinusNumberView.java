/*
 * A quantity stepper: minus and plus buttons around an editable number, which keeps the number
 * within a minimum, a per-order cap, the stock and a step size. Every change to the field passes
 * through the text watcher: typing, setQuantity and button clicks. The watcher runs
 * judgePurchaseNum to clamp the value and set errorCode and errorMsg, refreshes the buttons and
 * the message, then writes the corrected value back. The limits must be set before setNowNumber,
 * because the check reads them as soon as the text changes. Callers get the value through
 * OnNumberChangeListener after clicks, on keyboard close while the field is focused, via
 * judgeCallBack, or after a programmatic value is corrected.
 */
package com.yahoo.hkdeals.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelsanex.toolkit.Lg;

import com.jakewharton.rxbinding2.view.RxView;
import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.helper.SoftKeyboardStateHelper;
import com.yahoo.hkdeals.helper.event.OperateEvent;
import com.yahoo.hkdeals.utils.StringUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 自定義可加可減數字組件 <br>
 * <ul>
 * <li>設置編輯框顯示數字: <code>setNowNumber(String nowNum)</code>
 * <li>設置可購數量(一次最多可買幾件): <code>setMaxPurchaseNumber(String caNums)</code>
 * <li>設置最小購買量: <code>setMinPurchaseNumber(String minPurchaseNum)</code>
 * <li>設置庫存數量(目前還有多少件): <code>setMaxNumber(String maxNumber)</code>
 * <li>設置步進值(每次加減應該加或減幾): <code>setStepPurchaseQuantity(String step)</code>
 * <li>回調函數: <code>setQuantityChangeListener(OnNumberChangeListener listener)</code>
 * <li>回調函數參數給出現在應該顯示的值: <code>numberChange(int currentNum)</code>
 * <li>设置错误文案: <code>setErrorMsgEnable(boolean errorMsgEnable)</code>(默認為false)控制設置文案開關
 * <li>增加监听事件: <code>setAddBtnClickListener(OnAddMinusBtnClickListener listener)</code>
 * <li>设置是否弹出toast的开关：<code>setToastEnable</code> 默认开
 * </ul>
 */
@SuppressLint("DefaultLocale")
public class AddMinusNumberView extends RelativeLayout implements View.OnClickListener {
    /**
     * These codes are stored in errorCode and read by updateButtonStates. The stock-below-minimum
     * case uses the literal 5 instead of a named constant.
     */
    public static final int ERROR_PURCHASE_LESS = 2;// 小于最小购买量
    public static final int ERROR_PURCHASE_MORE = 3;//多于可购
    public static final int ERROR_STORAGE_LESS = 1;//多于库存
    public static final int ERROR_STEP = 4;//不符合步进值
    public static final int NORMAL_CODE = 0;//正常

    /**
     * Values for setCompSize. Only MAX_SIZE changes the layout.
     */
    public static final String MAX_SIZE = "max";
    public static final String NORMAL_SIZE = "normal";

    /**
     * The last corrected quantity. onClick steps from it, and every callback reports it.
     */
    private int purchaseNumber = 1;//购买数量
    /**
     * A value of 0 means no cap, and judgePurchaseNum then checks against the stock instead.
     */
    private int maxPurchaseNumber;//可购数量
    private int minPurchaseNumber = 1;//最小数量
    /**
     * setStepPurchaseQuantity never stores zero, so the modulo steps in judgePurchaseNum never
     * divide by zero.
     */
    private int stepQuantity = 1;//步进值
    private int stockNumber;//库存数量

    private OnAfterTextChangeListener afterTextChangeListener;//输入值改变后的回调
    /**
     * Set by resetState and cleared by the next watcher pass. On that pass it suppresses the
     * callback when no correction was needed.
     */
    private boolean isQuantityJustSet = false;//是否是刚设置的数量
    private boolean toastEnabled = true;//显示toast开关
    private int errorCode = 0;//错误码
    private String errorMsg = "";//错误文案变量
    private boolean errorMsgEnabled = false;//当前数量下提示变量
    private Context context;
    private OnAddMinusBtnClickListener addMinusBtnListener;
    EditText numberEditText;
    private TextView msgView;//错误提示文字
    private OnNumberChangeListener quantityChangeListener;
    ImageView addButton;
    ImageView minusButton;
    private Toast toast;
    private String compSize = "normal";//组件的大/小版本
    private CompositeDisposable disposables = new CompositeDisposable();
    private boolean eventBusFocusEnabled = false;
    private SoftKeyboardStateHelper keyboardStateHelper = new SoftKeyboardStateHelper(getRootView());
    /**
     * Holds the raw value the watcher last parsed, or the corrected value after write-back.
     * resetState sets it to -1 so the next programmatic value is not treated as unchanged.
     */
    private int prePurchaseNumber = 0;

    public AddMinusNumberView(Context context) {
        this(context, null);
    }

    public AddMinusNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddMinusNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.view_addminus, this);
        }
        this.context = context;
        initViews();
        keyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            }

            // Reports the quantity only if the field still has focus, which is the case after
            // typing. It always posts the panel-enable event, undoing the false posted when focus
            // was gained.
            @Override
            public void onSoftKeyboardClosed() {
                Lg.print("dev_trace", "isFocused:" + numberEditText.isFocused() + "prePurchaseNumber:" + prePurchaseNumber + "purchaseNumber:" + purchaseNumber);
                //输入框处于选中状态，键盘关闭 回调数量变更事件
                if (numberEditText.isFocused() && quantityChangeListener != null) {
                    Lg.print("AddMinusNumberView", "回調值：" + purchaseNumber + "庫存量：" + stockNumber);
                    quantityChangeListener.numberChange(purchaseNumber);
                }
                EventBus.getDefault().post(OperateEvent.EVENT_ECODE_PANEL_ENABLE(true));
            }
        });
    }

    /**
     * Adding 0.5 rounds to the nearest pixel. For example, 36dp at density 3.0 gives 108.5, which
     * becomes 108.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取enableFocusEvent
     */
    public boolean getEnableEventBusFocusEvent() {
        return eventBusFocusEnabled;
    }

    /**
     * 获取错误码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 获取错误文案
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * 计数器，获取内容
     */
    public String getQuantity() {
        // An empty field reports the minimum purchase quantity as text.
        if (StringUtils.isEmpty(numberEditText.getText().toString().trim())) {
            return "" + minPurchaseNumber;
        }
        return numberEditText.getText().toString().trim();
    }

    /**
     * 隐藏强提示View
     */
    public void hideMsgView() {
        msgView.setVisibility(View.GONE);
    }

    /**
     * 此函数使最新的数量直接作为返回值的
     */
    public void judgeCallBack() {
        // Uses the same suppression rule as the watcher: right after a programmatic set, nothing
        // is reported if the value was unchanged or valid. Otherwise the current quantity goes to
        // the listener.
        if (isQuantityJustSet) {
            isQuantityJustSet = false;
            if (prePurchaseNumber == purchaseNumber || errorCode == NORMAL_CODE) {
                Lg.print("AddMinusNumberView", "設置初始值");
                return;
            }
        }
        if (quantityChangeListener != null) {
            Lg.print("AddMinusNumberView", "回調值：" + purchaseNumber + "庫存量：" + stockNumber);
            quantityChangeListener.numberChange(purchaseNumber);
        }
    }

    /**
     * 购买数量判断
     *
     * @param newPurchaseNum 新购买数量
     * @return 每次判断都进行auto correction
     */
    public int judgePurchaseNum(int newPurchaseNum) {
        Lg.print("AddMinusNumberView", "傳入值：" + newPurchaseNum);
        // Picks which limit binds. The cap applies when it is set and below the stock. Then comes
        // stock below the minimum, and otherwise the stock itself. Landing exactly on a bound sets
        // the error code but keeps the old errorMsg; only going past a bound writes a new message.
        if (maxPurchaseNumber != 0 && stockNumber > maxPurchaseNumber) {//库存大于可购
            if (newPurchaseNum < maxPurchaseNumber) {//没过最大可购
                if (minPurchaseNumber != 0 && newPurchaseNum <= minPurchaseNumber) {
                    errorCode = ERROR_PURCHASE_LESS;
                    if (newPurchaseNum < minPurchaseNumber) {
                        errorMsg = "商品最少需購買" + minPurchaseNumber + "件";
                    }
                    newPurchaseNum = minPurchaseNumber;
                } else {
                    errorMsg = "";
                    errorCode = NORMAL_CODE;
                }
            } else {//超过最大可购
                errorCode = ERROR_PURCHASE_MORE;
                if (newPurchaseNum > maxPurchaseNumber) {
                    errorMsg = "商品最多一次可購買" + maxPurchaseNumber + "件";
                }
                // Rounds the cap down onto the step grid that starts at the minimum. For example,
                // cap 10, minimum 2 and step 3 give 10 - (8 % 3) = 8.
                newPurchaseNum = maxPurchaseNumber - (maxPurchaseNumber - minPurchaseNumber) % stepQuantity;
            }
        } else if (stockNumber < minPurchaseNumber) {//库存小于最小购买量
            // Negative stock is shown as 0. The result is forced to the minimum even though the
            // stock cannot cover it, and code 5 later disables both buttons.
            if (stockNumber <= NORMAL_CODE) {
                stockNumber = NORMAL_CODE;
            }
            errorMsg = "庫存僅剩" + stockNumber + "件";
            errorCode = 5;
            newPurchaseNum = minPurchaseNumber;
        } else if (stockNumber >= minPurchaseNumber) {//库存不小于最小购买量
            if (newPurchaseNum < stockNumber) {//没过库存量
                if (newPurchaseNum <= minPurchaseNumber) {
                    errorCode = ERROR_PURCHASE_LESS;
                    if (newPurchaseNum < minPurchaseNumber) {
                        errorMsg = "商品最少需購買" + minPurchaseNumber + "件";
                    }
                    newPurchaseNum = minPurchaseNumber;
                } else {
                    errorMsg = "";
                    errorCode = NORMAL_CODE;
                }
            } else {//过了库存量
                errorCode = ERROR_STORAGE_LESS;
                if (newPurchaseNum > stockNumber) {
                    errorMsg = "庫存僅剩" + stockNumber + "件";
                }
                // Same rounding as for the cap. For example, stock 7, minimum 1 and step 2 give 7
                // - (6 % 2) = 7.
                newPurchaseNum = stockNumber - (stockNumber - minPurchaseNumber) % stepQuantity;
            }
        }
        if (stepQuantity != NORMAL_CODE) {
            // Any value that is not the minimum plus a whole number of steps is rounded down, and
            // ERROR_STEP replaces the earlier code. For example, minimum 1, step 2 and value 4
            // give (4-1) % 2 = 1, so the result is 3.
            if ((newPurchaseNum - minPurchaseNumber) % stepQuantity != 0) {
                errorCode = ERROR_STEP;
                errorMsg = "商品每次需購買" + stepQuantity + "件";
                newPurchaseNum = newPurchaseNum - (newPurchaseNum - minPurchaseNumber) % stepQuantity;
            }
        }
        Lg.print("AddMinusNumberView", "judgePurchaseNum:" + newPurchaseNum + "errorCode:" + errorCode);
        return newPurchaseNum;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_dis_tv://增加
                Lg.print("fwd_test", "add " + stepQuantity);
                // The raw sum can pass a limit. setText runs the watcher synchronously, so
                // purchaseNumber is already corrected by the callback below. For example, with cap
                // 10, minimum 2 and step 3, pressing plus at 8 gives 11. The watcher corrects it
                // back to 8 with ERROR_PURCHASE_MORE, which disables plus.
                purchaseNumber += stepQuantity;
                numberEditText.setText("" + purchaseNumber);
                // Keeps the cursor after the last digit.
                numberEditText.setSelection(numberEditText.getText().toString().length());
                if(addMinusBtnListener!=null){
                    addMinusBtnListener.addBtnClick();
                }
                break;
            case R.id.mimus_dis_tv:
                Lg.print("fwd_test", "del " + stepQuantity);
                purchaseNumber -= stepQuantity;
                numberEditText.setText("" + purchaseNumber);
                numberEditText.setSelection(numberEditText.getText().toString().length());

                if (addMinusBtnListener != null) {
                    addMinusBtnListener.minusBtnClick();
                }
                break;
        }
        // Runs after every click and reports the value as corrected by the watcher.
        if (quantityChangeListener != null) {
            Lg.print("AddMinusNumberView", "回調值：" + purchaseNumber + "庫存量：" + stockNumber);
            quantityChangeListener.numberChange(purchaseNumber);
        }
    }

    private String previousText;

    /**
     * 返回上一个合法值
     */
    public void resetPreNum() {
        Lg.print("AddMinusNumberView", "返回上一值:" + previousText);
        // Puts the text captured in beforeTextChanged into the message view, not into the edit
        // field.
        msgView.setText(previousText);
    }

    /**
     * 加减的时候增加监听
     */
    public void setAddBtnClickListener(OnAddMinusBtnClickListener listener) {
        addMinusBtnListener = listener;
    }

    /**
     * 输入字符验证改变后的回调
     */
    public void setAfterTextChangeListener(OnAfterTextChangeListener afterTextChangeListener) {
        this.afterTextChangeListener = afterTextChangeListener;
    }

    /**
     * 设置组件大小
     */
    public void setCompSize(String compSizs) {
        compSize = compSizs;
        // Buttons become 36dp squares and the field takes a 36dp height. The field's width is left
        // unchanged.
        if (compSize.equals(MAX_SIZE)) {
            int wh = dip2px(36);
            ViewGroup.LayoutParams lp = addButton.getLayoutParams();
            lp.height = wh;
            lp.width = wh;
            addButton.setLayoutParams(lp);

            lp = minusButton.getLayoutParams();
            lp.height = wh;
            lp.width = wh;
            minusButton.setLayoutParams(lp);

            lp = numberEditText.getLayoutParams();
            lp.height = wh;
            numberEditText.setLayoutParams(lp);
        }
    }

    /**
     * 设置输入框是否可用
     */
    public void setEditQuantityEnable(boolean isEnable) {
        // Only disabling does anything. Passing true leaves the view as it is.
        if (!isEnable) {
            minusButton.setVisibility(GONE);
            addButton.setVisibility(GONE);
            // View.setBackground exists only from API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                numberEditText.setBackground(null);
            }
            numberEditText.setTextColor(Color.parseColor("#b9bdc5"));
            numberEditText.setEnabled(false);
            numberEditText.setGravity(Gravity.START);//设置左对齐
            numberEditText.setGravity(Gravity.CENTER_VERTICAL);//只设置垂直居中,重写
        }
    }

    /**
     * 是否开启输入框获取焦点的事件发送广播
     */
    public void setEnableEventBusOnFocusEvent(boolean enableFocusEvent) {
        this.eventBusFocusEnabled = enableFocusEvent;
    }

    /**
     * 是否需要强提示
     *
     * @param errorMsgEnable 传入true时，则需要强提示
     */
    public void setErrorMsgEnable(boolean errorMsgEnable) {
        this.errorMsgEnabled = errorMsgEnable;
    }

    /**
     * 设置库存
     */
    public void setMaxNumber(String maxNumber) {
        // Integer.parseInt throws NumberFormatException on empty or non-numeric text. Negative
        // stock is accepted here and clamped later in judgePurchaseNum.
        this.stockNumber = Integer.parseInt(maxNumber);
        Lg.print("AddMinusNumberView", "庫存量：" + stockNumber);
    }


    /**
     * 设置可购
     */
    public void setMaxPurchaseNumber(String caNums) {
        // Empty input resets the cap to 0, which means no cap.
        if (!StringUtils.isEmpty(caNums)) {
            this.maxPurchaseNumber = Integer.parseInt(caNums);
        } else {
            this.maxPurchaseNumber = 0;
        }
        Lg.print("AddMinusNumberView", "最大購買量：" + caNums);
    }

    /**
     * 设置最小购买量
     *
     * @param minPurchaseNum 最小购买量
     */
    public void setMinPurchaseNumber(String minPurchaseNum) {
        // A zero value, including "0.0" via parseDouble, keeps the previous minimum (default 1). A
        // non-zero fraction such as "2.5" passes this test but then makes Integer.parseInt throw.
        if (!StringUtils.isEmpty(minPurchaseNum) && Double.parseDouble(minPurchaseNum) != 0) {
            this.minPurchaseNumber = Integer.parseInt(minPurchaseNum);
        }
        minPurchaseNum.equals("0");
        Lg.print("AddMinusNumberView", "最小購買量：" + minPurchaseNumber);
    }

    /**
     * 回显数量，放在最后set
     *
     * @param nowNum 商品的购买数量
     */
    public void setNowNumber(String nowNum) {
        // Null is ignored. Any other value goes straight into the field and is checked against the
        // limits already set.
        if (nowNum != null)
            setQuantity(Integer.parseInt(nowNum));
    }

    /**
     * 設置數字dis的焦點
     *
     * @param isFocused true: 把光標移到末尾, false: 把焦點取消
     */
    public void setNumberDisEtFocused(boolean isFocused) {
        if (isFocused) {
            numberEditText.setSelection(numberEditText.getText().toString().length());
        } else {
            numberEditText.clearFocus();
        }
    }

    /**
     * 输入框设置购买数量
     */
    public void setQuantity(int purchaseNum) {
        // resetState must run before setText, because the watcher fires during setText and reads
        // the flag and prePurchaseNumber.
        resetState();
        Lg.print("dev_trace", "當前值:" + purchaseNum + isQuantityJustSet);
        numberEditText.setText("" + purchaseNum);
    }

    /**
     * 設置計數器內容變化監聽
     */
    public void setQuantityChangeListener(OnNumberChangeListener quantityChangeListener) {
        this.quantityChangeListener = quantityChangeListener;
    }

    /**
     * 步进数量
     */
    public void setStepPurchaseQuantity(String step) {
        // Follows the same zero rule as setMinPurchaseNumber, so the step keeps its previous value
        // on zero input.
        if (!StringUtils.isEmpty(step) && Double.parseDouble(step) != 0) {
            this.stepQuantity = Integer.parseInt(step);
        }
        Lg.print("AddMinusNumberView", "增長量：" + step);
    }

    /**
     * 设置是否弹出toast
     */
    public void setToastEnable(boolean toastEnabled) {
        this.toastEnabled = toastEnabled;
    }

    /**
     * 显示强提示
     */
    public void showMsgView() {
        msgView.setVisibility(View.VISIBLE);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // 转换出已输入值
            if (TextUtils.isEmpty(s.toString()) || s.length() > 9) {
                return;
            }
            s.toString().startsWith("0");
            purchaseNumber = Integer.parseInt(s.toString());

            Lg.print("AddMinusNumberView", "上次數:" + prePurchaseNumber);
            Lg.print("AddMinusNumberView", "購買數量:" + purchaseNumber);
            // Ends the nested pass caused by the write-back setText below, since that text parses
            // to the value already stored in prePurchaseNumber.
            if (prePurchaseNumber == purchaseNumber) {
                //输入的值和上一值一致，不去操作
                Lg.print("AddMinusNumberView", "上一值與當前值一致 返回");
                return;
            }
            // Keeps the raw input, so the later comparison can tell whether judgePurchaseNum
            // changed it.
            prePurchaseNumber = purchaseNumber;

            purchaseNumber = judgePurchaseNum(purchaseNumber);//校正购买数量

            updateButtonStates();//更新加减号的显示

            showErrorMessage();//依照逻辑展示错误信息

            // Runs after updateButtonStates, so a quantity of 1 or less disables minus whatever
            // the error code is.
            if (purchaseNumber <= 1) {
                setMinusButtonEnabled(false);
            }

            Lg.print("AddMinusNumberView", "currentNum:" + currentNum + "isSetNowQuantity:" + isQuantityJustSet + "prePurchaseNumber:" + prePurchaseNumber);
            // For a programmatic set, a valid or unchanged value returns with no callback and no
            // rewrite, and the text already matches. A corrected value is reported once, then
            // written back.
            if (isQuantityJustSet) {
                isQuantityJustSet = false;
                if (prePurchaseNumber == purchaseNumber || errorCode == NORMAL_CODE) {
                    Lg.print("AddMinusNumberView", "初次設置值不可用");
                    return;
                }
                if (quantityChangeListener != null) {
                    Lg.print("AddMinusNumberView", "回調值：" + purchaseNumber + "庫存量：" + stockNumber);
                    quantityChangeListener.numberChange(purchaseNumber);
                }
            }

            // Recorded before setText, so the nested watcher call stops at the equality check
            // instead of looping.
            prePurchaseNumber = purchaseNumber;//记录前一值
            numberEditText.setText("" + purchaseNumber);
            numberEditText.setSelection(numberEditText.getText().toString().length());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Saved for resetPreNum.
            previousText = s.toString().trim();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };
    /**
     * Only reset by resetState and written to the log.
     */
    private int currentNum;

    /**
     * 強提示，超出之後顯示強提示內容
     */
    private void showErrorMessage() {
        Lg.print("AddMinusNumberView", toastEnabled ? "允許彈toast" : "禁止彈toast");
        // With no message or a normal code, the view is hidden, and both the toast and the
        // listener are skipped.
        if (StringUtils.isEmpty(errorMsg) || errorCode == NORMAL_CODE) {
            msgView.setVisibility(GONE);
            return;
        }
        if (toastEnabled) {
            // Reuses one Toast, so repeated errors update its text instead of creating new toasts.
            if (toast == null) {
                toast = Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(errorMsg);
            }
            toast.show();
        }
        // Receives the message on every error pass, even when toasts are disabled.
        if (afterTextChangeListener != null) {
            afterTextChangeListener.afterTextChange(errorMsg);
        }
        //开启强提示时在提示View显示错误文案
        if (errorMsgEnabled) {
            msgView.setVisibility(VISIBLE);
            msgView.setText(errorMsg);
        } else {
            msgView.setVisibility(GONE);
        }
    }

    /**
     * 增加按鈕狀態設定
     *
     * @param isEnabled true: 可用, false: 不可用，置成灰色
     */
    private void setAddButtonEnabled(boolean isEnabled) {
        Lg.print("AddMinusNumberView", "增加按鈕" + (isEnabled ? "可" : "不可") + "用");
        if (isEnabled) {
            addButton.setBackgroundResource(R.drawable.add_dis_selector);
            addButton.setClickable(true);
        } else {
            addButton.setBackgroundResource(R.drawable.add_dis_selector_disfouse);
            addButton.setClickable(false);
        }
    }

    /**
     * 減少按鈕狀況設定
     *
     * @param isEnabled true: 可用, false: 不可用，置成灰色
     */
    private void setMinusButtonEnabled(boolean isEnabled) {
        Lg.print("AddMinusNumberView", "減少按鈕" + (isEnabled ? "可" : "不可") + "用");
        if (isEnabled) {
            minusButton.setBackgroundResource(R.drawable.minus_dis_selector);
            minusButton.setClickable(true);
        } else {
            minusButton.setBackgroundResource(R.drawable.minus_dis_selector_disfouce);
            minusButton.setClickable(false);
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        addButton = findViewById(R.id.add_dis_tv);
        minusButton = findViewById(R.id.mimus_dis_tv);
        numberEditText = findViewById(R.id.number_dis_tv);
        msgView = findViewById(R.id.error_msg_tv);
        numberEditText.addTextChangedListener(textWatcher);
        // When enabled, gaining focus while the keyboard is open posts panel-enable false. The
        // keyboard-close handler later posts true.
        disposables.add(
                RxView.focusChanges(numberEditText)
                        .subscribe(hasFocus -> {
                            if (eventBusFocusEnabled) {
                                if (keyboardStateHelper.isSoftKeyboardOpened() && hasFocus) {
                                    //弹出键盘数量数字字段高亮
                                    EventBus.getDefault().post(OperateEvent.EVENT_ECODE_PANEL_ENABLE(false));
                                }
                            }
                        })
        );
        minusButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        numberEditText.clearFocus();
    }

    /**
     * Clears any earlier error and arms the one-time suppression for the next watcher pass.
     */
    private void resetState() {
        isQuantityJustSet = true;
        errorMsg = "";
        errorCode = NORMAL_CODE;
        currentNum = -1;
        prePurchaseNumber = -1;
    }


    /**
     * 按照errorCode更新加减按钮的显示
     */
    private void updateButtonStates() {
        // Plus is disabled at an upper bound and minus at a lower one. ERROR_STEP, code 5 and
        // unknown codes disable both.
        switch (errorCode) {
            case NORMAL_CODE:
                setAddButtonEnabled(true);
                setMinusButtonEnabled(true);
                break;
            case ERROR_PURCHASE_LESS:
                setAddButtonEnabled(true);
                setMinusButtonEnabled(false);
                break;
            case ERROR_STORAGE_LESS:
                setAddButtonEnabled(false);
                setMinusButtonEnabled(true);
                break;
            case ERROR_PURCHASE_MORE:
                setAddButtonEnabled(false);
                setMinusButtonEnabled(true);
                break;
            case 5:
                setAddButtonEnabled(false);
                setMinusButtonEnabled(false);
                break;
            default:
                setAddButtonEnabled(false);
                setMinusButtonEnabled(false);
                break;
        }
        // When the minimum equals the cap or the stock, only one quantity is possible, so both
        // buttons are disabled whatever the code.
        if (minPurchaseNumber == maxPurchaseNumber || minPurchaseNumber == stockNumber) {
            setAddButtonEnabled(false);
            setMinusButtonEnabled(false);
        }
    }


    /**
     * Called from showErrorMessage with the current error text.
     */
    public interface OnAfterTextChangeListener {
        void afterTextChange(String error);
    }

    /**
     * Called after the quantity changes in onClick but before the number-change callback.
     */
    public interface OnAddMinusBtnClickListener {
        void addBtnClick();

        void minusBtnClick();
    }

    /**
     * Receives the corrected quantity.
     */
    public static interface OnNumberChangeListener {
        void numberChange(int currentNum);
    }
}
