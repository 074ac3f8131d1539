/*
 * Abstract page that subclasses fill with a layout and components. init stores the activity,
 * inflates the layout id returned by onCreate with no parent, then calls initComp, so subclasses
 * can use rootView and basicActivity there. Loading, refresh and paging are left to subclasses,
 * and isHttpSuccess turns a status-code string into success or failure, starting sign-in on auth
 * errors.
 */
package com.yahoo.hkdeals.ui.widget.slidCategory;

import android.view.View;

import cn.pelsanex.core.BasicActivity;

import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.model.response.QueryCommodityResponse;

import java.net.HttpURLConnection;
import java.util.List;

public abstract class BasePager implements ProductPagerInterface {
    /**
     * Holds the simple name of the runtime subclass, not BasePager.
     */
    protected final String TAG = this.getClass().getSimpleName();
    protected BasicActivity basicActivity;
    protected View rootView;
    protected abstract int onCreate();
    protected abstract void initComp();

    public abstract void refreshData();
    public abstract void nextPage();

    protected abstract void setData(List<QueryCommodityResponse.Commodity> list,boolean isFresh);

    public abstract void requestData(boolean first);

    public abstract void requestComplete();

    public View getView(){
        return  rootView;
    }

    public interface OnRefreshListener{
        public abstract void  onRefresh();
        public abstract void  onNextPage();
        public  abstract  void onComplete(int loadState);

    }

    public  void init(BasicActivity act){
        this.basicActivity=act;
        rootView=View.inflate(basicActivity, onCreate(), null);
        initComp();
    }


    public  boolean  isHttpSuccess(String code){

        // Null, empty or the text "null" count as failure; other non-numeric text makes parseInt
        // throw NumberFormatException, which is not caught here.
        if(code==null||code.length()==0|| "null".equals(code)){
            return false;
        }
        int _code= Integer.parseInt(code);
        if(_code==HttpURLConnection.HTTP_UNAUTHORIZED||_code==HttpURLConnection.HTTP_FORBIDDEN){
            AccountManager.getInstance().signIn(basicActivity);
            return false;
        }
        // Only 200 to 203 succeed; for example "204" or "500" returns false.
        return  _code==HttpURLConnection.HTTP_OK||_code==HttpURLConnection.HTTP_CREATED||_code==HttpURLConnection.HTTP_ACCEPTED||_code==HttpURLConnection.HTTP_NOT_AUTHORITATIVE;
    }

}
