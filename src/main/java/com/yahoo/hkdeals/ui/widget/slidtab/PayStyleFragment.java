/*
 * A scrollable page that shows payment methods, pickup locations and shipping rules, each drawn by
 * a component attached to a frame in the fragment layout. initComp binds the views and builds the
 * three components, so the setter methods only work after it has run; the owning tab component
 * feeds product data in through those setters. Tapping search-map on a location opens the map
 * screen with a left-slide transition.
 */
package com.yahoo.hkdeals.ui.widget.slidtab;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.ExchangeAreaAdapter;
import com.yahoo.hkdeals.model.response.Location;
import com.yahoo.hkdeals.model.response.ShipInfo;
import com.yahoo.hkdeals.ui.deals.BusinessMapActivity;
import com.yahoo.hkdeals.ui.deals.comp.ChoseAreaComp;
import com.yahoo.hkdeals.ui.deals.comp.PayMethodComp;
import com.yahoo.hkdeals.ui.deals.comp.ShipRuleComp;
import com.yahoo.hkdeals.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

//付款・取货
public class PayStyleFragment extends ScrollableFragment  implements ExchangeAreaAdapter.OnSearchMapListener{

  @BindView(R.id.scroll_id)
  ScrollView view;
  @BindView(R.id.chose_area_fl)
   FrameLayout choseAreaFl;
  @BindView(R.id.ship_rule_fl)
  FrameLayout shipRuleFl;
  private PayMethodComp payMethodComp;
  private ChoseAreaComp areaComp;
  private ShipRuleComp shipRuleComp;
  /**
   * Starts as an empty list handed to the area component, so the component has data before
   * setLocation supplies real locations.
   */
  private List mDatas;

  @Override
  public void onSearchMap(int position) {
    pushActivity(BusinessMapActivity.class);
    activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
  }



  @Override
  public View getScrollableView() {
    return view;
  }

  @Override
  protected int create() {
    return R.layout.fragment_pay_style;
  }

  @Override
  protected void initData() {

  }

  @Override
  protected void initComp() {
    // Binding has to come before the components are built, because they are attached to the bound
    // frames.
    ButterKnife.bind(this,v);
    areaComp = new ChoseAreaComp(activity,choseAreaFl);
    mDatas = new ArrayList();
    areaComp.setSelectable(false);
    areaComp.setDatas(mDatas);
    areaComp.setDescribe(R.string.label_location);
    payMethodComp = new PayMethodComp(activity,findViewById(R.id.pay_method_fl));
    payMethodComp.setDescribe(R.string.label_pay_style);
    payMethodComp.setPayRuleEnable(false);
    shipRuleComp = new ShipRuleComp(activity,shipRuleFl);



  }

  @Override
  protected void initListener() {

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }



    // 添加付款信息数据
  public void setPayMethod(String[] paymentMethods){
    // A null array leaves the pay component's current data untouched.
    if(paymentMethods != null)
      payMethodComp.setPayMethodData(paymentMethods);
  }



  // 添加区域数据
  public void setLocation(ArrayList<Location> datas, String ruleText){
    // A missing or empty list hides the area section instead of showing zero entries; ruleText is
    // not used in this method.
    if(CollectionUtils.isNotEmpty(datas)){
      areaComp.setDatas(datas);
      areaComp.setAreaNum(datas.size());
    }else{
      areaComp.hideView();
    }
  }

  public void setDealsRuleData(String rule){

    shipRuleComp.setDelasShipRuleData(rule);
  }

  public void setStoreRuleData(ArrayList<ShipInfo> infos ){
    shipRuleComp.setStoreShipRuleData(infos);
  }

  public void clearLocationData(){
    areaComp.clear();
  }
}
