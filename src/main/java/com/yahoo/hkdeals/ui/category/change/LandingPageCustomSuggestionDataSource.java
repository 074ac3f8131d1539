/*
 * Supplies custom search suggestions. When the app property is HkShopping and the query is not
 * empty, it returns a single suggestion: its primary text is the query, its secondary text is a
 * fixed label, and its action data holds search conditions with the keyword set to the query. In
 * every other case it returns an empty list, never null.
 */
package com.yahoo.hkdeals.ui.category.change;

import android.text.TextUtils;

import cn.pelsanex.toolkit.Lg;

import com.yahoo.hkdeals.model.response.SearchStoreData;
import com.yahoo.mobile.client.android.monocle.MNCAppProperty;
import com.yahoo.mobile.client.android.monocle.MonocleEnvironment;
import com.yahoo.mobile.client.android.monocle.manager.datasource.MNCCustomSuggestionDataSource;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCConditionData;
import com.yahoo.mobile.client.android.monocle.uimodel.MNCSuggestionItemData;

import java.util.ArrayList;
import java.util.List;

public class LandingPageCustomSuggestionDataSource extends MNCCustomSuggestionDataSource {
     @Override
     public List<MNCSuggestionItemData> getSuggestionData(String query,
                                                          MNCConditionData conditionData) {
         List<MNCSuggestionItemData> mncSuggestionItemData = new ArrayList<>();
         Lg.print("srp_dev", "Suggest:"+query);
          if (MonocleEnvironment.getInstance().getParams().getAppProperty() == MNCAppProperty.HkShopping && !TextUtils.isEmpty(query)) {
              SearchStoreData searchStoreData = new SearchStoreData();
              // The keyword is set on the object returned by conditionData.clone(), not on
              // conditionData itself; a null conditionData throws here.
              searchStoreData.searchConditionData = conditionData.clone();
              searchStoreData.searchConditionData.setKeyword(query);
              mncSuggestionItemData.add(new MNCSuggestionItemData.Builder().setDisplayPrimaryText(query).setDisplaySecondaryText("搜商店").setActionData(searchStoreData).build());
          }
          return mncSuggestionItemData;
     }
}
