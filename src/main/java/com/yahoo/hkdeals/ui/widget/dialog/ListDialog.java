/*
 * A centred list of strings that closes itself after the user picks a row, reporting the row index
 * to an optional listener. Its view comes from include_dialog_simplelist through the onCreateView
 * and onViewCreated hooks of BaseDialog, and onViewCreated wires up the list and the title. The
 * list-taking and array-resource constructors wrap their strings in ListDialogAdapter. The title
 * keeps its layout state until setTitle makes it visible.
 */
package com.yahoo.hkdeals.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.ui.widget.dialog.adapter.ListDialogAdapter;

import java.util.Arrays;
import java.util.List;

/**
 *
 * 类别: ListDialog.java 描述: 自定義ListView Dialog
 */
public class ListDialog extends BaseDialog
        implements AdapterView.OnItemClickListener {
    public ListDialog(Context context) {
        super(context);
        init();
    }

    /**
     * Needs listView to be assigned by onViewCreated by the time this(context) returns, since
     * setAdapter dereferences it at once.
     */
    public ListDialog(Context context, List<String> list) {
        this(context);
        setAdapter(new ListDialogAdapter(getContext(), list));
    }

    public ListDialog(Context context, int resArrayId) {
        this(context);
        String[] strings = context.getResources().getStringArray(resArrayId);
        setAdapter(new ListDialogAdapter(getContext(), Arrays.asList(strings)));
    }

    private ListView listView;
    private TextView titleView;
    private OnDialogItemClickListener itemClickListener;

    /**
     * Only window settings that need no view are made here; gravity, animation and size are
     * applied later in onViewCreated.
     */
    private void init() {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));// 透明背景
        window.setAttributes(lp);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.include_dialog_simplelist, null);
    }

    /**
     * The listener runs first and receives this dialog and the zero-based position; the dialog is
     * dismissed even when no listener is set.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onDialogItemClick(this, position);
        }
        dismiss();
    }

    @Override
    protected void onViewCreated(View view) {
        setWindowAnimations(R.style.dialog_anim);
        setGravity(Gravity.CENTER);
        // The list is 70% of the screen width and 50% of its height, so 1080×1920 gives 756×960.
        setLayoutParams((int) (getScreenWidth() * 0.7), (int) (getScreenHeight() * 0.5));
        listView = view.findViewById(R.id.list_dialog_lv);
        titleView = view.findViewById(R.id.list_dialog_title_tv);
        listView.setOnItemClickListener(this);

    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnDialogItemClickListener(OnDialogItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Routed through the CharSequence overload so that a resource title also makes the title view
     * visible.
     */
    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public interface OnDialogItemClickListener {
        public void onDialogItemClick(Dialog dialog, int row);
    }
}
