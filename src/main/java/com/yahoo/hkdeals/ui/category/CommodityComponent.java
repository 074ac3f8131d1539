/*
 * Hosts the category commodity list: a header with the category name, item count and a grid/list
 * toggle, placed above a load-more RecyclerView fed by CommodityAdapter. initComp builds the list,
 * adapter and both layout managers, restores the saved display mode and moves the header into the
 * recycler. initListener relies on the adapter and toggle that initComp creates. Callers set the
 * page size, then feed pages through setCommodityData, which appends to or replaces the shared
 * commodityList and uses the page size to decide whether more pages may follow or whether to close
 * the list with a footer placeholder.
 */
package com.yahoo.hkdeals.ui.category;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pelsanex.core.BasicActivity;
import cn.pelsanex.core.base.BaseComponent;
import cn.pelsanex.toolkit.CacheUtil;
import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.R;
import com.yahoo.hkdeals.adapter.BaseRecycleAdapter;
import com.yahoo.hkdeals.managers.AccountManager;
import com.yahoo.hkdeals.model.response.QueryCommodityResponse;
import com.yahoo.hkdeals.ui.deals.TreasureDetailChangeActivity;
import com.yahoo.hkdeals.ui.widget.loadMoreList.GridLayoutManagerWrapper;
import com.yahoo.hkdeals.ui.widget.loadMoreList.LinearLayoutManagerWrapper;
import com.yahoo.hkdeals.ui.widget.loadMoreList.LoadMoreListComp;
import com.yahoo.hkdeals.ui.widget.loadMoreList.LoadMoreRecyclerView;
import com.yahoo.hkdeals.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class CommodityComponent extends BaseComponent {

  private GridLayoutManagerWrapper gridLayoutManager;
  private LinearLayoutManagerWrapper listLayoutManager;
  /**
   * Shared with the adapter: items added or cleared here are what it binds. Item clicks index it
   * with the clicked position minus one, to skip the header.
   */
  private ArrayList<QueryCommodityResponse.Commodity> commodityList;
  private CommodityAdapter adapter;
  private LoadMoreListComp loadMoreComp;
  private LoadMoreRecyclerView recyclerView;

  @BindView(R.id.one_level_label_name_tv) TextView labelName;
  @BindView(R.id.one_level_commodity_number_tv) TextView commodityNumberTv;
  @BindView(R.id.one_level_label_list_bt) ImageView listBt;

  @BindView(R.id.shadow_view) View shadowView;

  @BindView(R.id.load_more_fl) FrameLayout loadMoreFl;

  @BindView(R.id.list_head_view) LinearLayout mListHeadView;

  private int pageSize;

  /**
   * Saved per account id through CacheUtil each time the toggle is tapped.
   */
  private int flag = 0; //0: grid, 1: list

  public CommodityComponent(BasicActivity activity, int id) {
    super(activity, id);
  }

  @Override public int onCreate() {
    return R.layout.comp_commodity_change;
  }

  @Override public void initComp() {
    ButterKnife.bind(this, view);
    commodityList = new ArrayList<>();
    loadMoreComp = new LoadMoreListComp(activity, loadMoreFl);
    recyclerView = loadMoreComp.getRecycleView();
    adapter = new CommodityAdapter(activity, commodityList);
    gridLayoutManager = new GridLayoutManagerWrapper(activity, 2);
    listLayoutManager = new LinearLayoutManagerWrapper(activity);

    // The mode is stored under the account id turned into a string, so each account keeps its own
    // choice. setFlag treats any stored value other than 1 as grid.
    String keyStr = AccountManager.getInstance().getYid() + "";
    int flag = CacheUtil.getInteger(keyStr);
    setFlag(flag);

    recyclerView.setHasFixedSize(true);
    recyclerView.setFooterViewPadding(activity.dip2px(56));
    recyclerView.setAdapter(adapter);
    recyclerView.setAutoLoadMoreEnable(true);
    recyclerView.setHeaderEnable(true);

    ((ViewGroup) mListHeadView.getParent()).removeView(mListHeadView);
    // The header is first removed from its inflated parent, because a view can have only one
    // parent. It then scrolls as the recycler's header row, which is why data positions are offset
    // by one.
    recyclerView.addHeaderView(mListHeadView);
  }

  @Override public void initListener() {

    adapter.setOnItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
      @Override public void onItemClick(View view, int i) {
        Intent intent = new Intent();
        intent.setClass(activity, TreasureDetailChangeActivity.class);
        // Position i counts the header row, so item i-1 is opened; the whole commodity goes along
        // as a Serializable extra next to its id.
        intent.putExtra("product_id", commodityList.get(i - 1).id);
        intent.putExtra("placeholder_product_item",  (Serializable) commodityList.get(i - 1));

        activity.pushActivity(intent);

        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

      }
    });
    listBt.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The layout manager is swapped only while items exist, but the icon and the saved flag
        // change either way.
        if (flag == 0) {
          if (commodityList.size() > 0) {
            loadMoreComp.switchLayoutManager(listLayoutManager);
          }
          listBt.setImageResource(R.mipmap.ic_ctn_list_normal);
          flag = 1;
        } else {
          if (commodityList.size() > 0) {
            loadMoreComp.switchLayoutManager(gridLayoutManager);
          }
          listBt.setImageResource(R.mipmap.ic_ctn_grid);
          flag = 0;
        }
        String keyStr = AccountManager.getInstance().getYid() + "";
        CacheUtil.saveInteger(keyStr, flag);
      }
    });
  }

  @Override public void initData() {
  }

  public int getFlag() {
    return flag;
  }

  public ViewGroup getHeaderView() {
    return mListHeadView;
  }

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  /**
   * Applies a mode without saving it: 1 selects the list manager and list icon, any other value
   * selects the grid. loadMoreComp and listBt must already exist, so this needs initComp to have
   * run.
   */
  public void setFlag(int flag) {
    this.flag = flag;
    if (flag == 1) {
      loadMoreComp.switchLayoutManager(listLayoutManager);
      listBt.setImageResource(R.mipmap.ic_ctn_list_normal);
    } else {
      loadMoreComp.switchLayoutManager(gridLayoutManager);
      listBt.setImageResource(R.mipmap.ic_ctn_grid);
    }
  }

  public LoadMoreRecyclerView getRecycleView() {
    return recyclerView;
  }

  public void showShadow() {
    shadowView.setVisibility(View.VISIBLE);
  }

  public void hideShadow() {
    shadowView.setVisibility(View.INVISIBLE);
  }

  public void notifyMoreFinish(boolean canLoadMore) {
    loadMoreComp.notifyMoreFinish(canLoadMore);
  }

  public void setListener(LoadMoreRecyclerView.LoadMoreListener listener) {
    loadMoreComp.setListener(listener);
  }

  /**
   * With isRefresh the list is cleared before appending. A non-empty batch that leaves the total a
   * multiple of pageSize signals that more may load. Otherwise the list is closed with a footer
   * placeholder; e.g. with pageSize 20, reaching 45 items gives a remainder of 5 and closes it.
   */
  public void setCommodityData(ArrayList<QueryCommodityResponse.Commodity> serCommodity,
      boolean isRefresh) {
    Lg.print(TAG, "serCommoditySize:" + serCommodity.size());
    Lg.print(TAG, "isRefresh:" + String.valueOf(isRefresh));



    if (isRefresh) {
      commodityList.clear();
    }

    if (CollectionUtils.isNotEmpty(serCommodity)) {
      commodityList.addAll(serCommodity);
      if (isRefresh) {
        if (isFullPage()) {
          loadMoreComp.notifyRefreshFinish(true);
        } else {
          addFooterPlaceholder();
          // Visible positions are read 200 ms later, after the new rows have had time to be laid
          // out. The last view is stretched only when the top row and the last data item are on
          // screen together.
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {

              Lg.print("tracer","lastV:"+recyclerView.getLastVisiblePosition());

              if (recyclerView.getFirstVisiblePosition() == 0 && recyclerView.getLastVisiblePosition() >= commodityList.size() ){
                adjustLastViewHeight(110);
              }
            }
          }, 200);
        }
      } else {
        if (isFullPage()) {
          loadMoreComp.notifyMoreFinish(isFullPage());
        } else {
          addFooterPlaceholder();
        }
      }
    } else {
      // An empty refresh resets the last-page and footer state and ends the refresh with nothing
      // more to load; an empty load-more page closes the list with the placeholder.
      if (isRefresh){
        recyclerView.setIsLastPage(false);
        recyclerView.setIsAddFooter(false);
        loadMoreComp.notifyRefreshFinish(false);
      }else {
        addFooterPlaceholder();
      }
    }


  }

  public void setCurrentCategoryName(String categoryName) {
    labelName.setText(categoryName);
  }

  public void setCurrentCateGoryCount(int number) {
    commodityNumberTv.setText("共" + number + "筆商品");
  }

  /**
   * Acts only when the recycler is on its last page and has a last view. height is in dp, e.g. 110
   * becomes activity.dip2px(110) pixels.
   */
  private void adjustLastViewHeight(int height) {
    recyclerView.setIsTypeChange(true);
    View lastView = recyclerView.getLastView();
    if (recyclerView.isLastPage() && lastView != null) {
      ViewGroup.LayoutParams layoutParams = lastView.getLayoutParams();
      layoutParams.height = activity.dip2px(height);
      lastView.setLayoutParams(layoutParams);
      recyclerView.notifyRefreshFinish(false);
    }
  }

  // true when the loaded items fill whole pages, so more may follow
  private boolean isFullPage() {
    // With pageSize 20, 40 items give true and 35 give false. setPageSize must be called first,
    // because a zero pageSize makes the remainder throw ArithmeticException.
    return commodityList.size() % pageSize == 0;
  }

  /**
   * Closes the list: installs a blank 52 dp footer view, sets the last-page flag and ends
   * refreshing with no more to load.
   */
  private void addFooterPlaceholder() {
    Lg.print(TAG, "添加佔位佈局");
        recyclerView.setIsTypeChange(false);
      View placeholderView = new View(activity);
    placeholderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dip2px(52)));

    recyclerView.setFooterView(placeholderView);
    recyclerView.setIsLastPage(true);
    recyclerView.notifyRefreshFinish(false);

  }

  /**
   * Maps stored mode numbers to names, matching flag's 0 for grid and 1 for list. find returns
   * list for any unknown number, such as 5.
   */
  public enum DisplayMode {
    grid(0), list(1);
    int type;

    DisplayMode(int type) {
      this.type = type;
    }

    public static DisplayMode find(int targetType) {
      for (DisplayMode mode : DisplayMode.values()) {
        if (mode.type == targetType) {
          return mode;
        }
      }
      return DisplayMode.list;  //default
    }
  }
}
