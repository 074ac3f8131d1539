/*
 * Shows a dialog with no title bar whose content is inflated from the specifications layout when
 * the dialog is created.
 */
package com.yahoo.hkdeals.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.yahoo.hkdeals.R;

public class ChoiceSpecDialog extends Dialog {


    public ChoiceSpecDialog(Context context) {
        super(context);
    }

    /**
     * Takes effect only when called before setContentView.
     */
    private void requestNoTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // window features must be requested before content is set
        requestNoTitle();
        setContentView(R.layout.dialog_choice_specifications);
    }

}
