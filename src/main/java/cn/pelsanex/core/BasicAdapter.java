package cn.pelsanex.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: one row per element of list; subclasses write getView.
 */
public abstract class BasicAdapter extends BaseAdapter {

    protected Context cxt;
    protected List<?> list;
    protected LayoutInflater mInflater;

    public BasicAdapter(Context cxt, List<?> list) {
        this.cxt = cxt;
        this.list = list;
        this.mInflater = LayoutInflater.from(cxt);
    }

    public void setList(List<?> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
