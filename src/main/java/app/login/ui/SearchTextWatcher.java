/*
 * Filters the country list as the search text changes. After each edit, afterTextChanged builds a
 * filtered copy of activity.countries and puts it into the adapter. It then refreshes the list and
 * expands every group so all matches are visible. activity.countries itself is never modified;
 * only adapter.groups is replaced.
 */
package app.login.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;
import com.transsion.xuanniao.lib.model.data.CountryData;

import java.util.ArrayList;

public class SearchTextWatcher implements TextWatcher {

  public final CountrySelectActivity activity;

  public SearchTextWatcher(CountrySelectActivity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // do nothing...
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // do nothing...
  }

  @Override public void afterTextChanged(Editable editable) {
    if (editable != null) {
      activity.adapter.groups = filterByKeyword(editable);
      activity.adapter.notifyDataSetChanged();
      expandAllGroups();
    }
  }

  private ArrayList<CountryData> filterByKeyword(Editable editable) {
    String key = editable.toString();
    // Empty text restores the full list object itself, not a copy.
    if (key.isEmpty()) {
      return activity.countries;
    }
    ArrayList<CountryData> filterData = new ArrayList<>();
    CountryData filterGroup;
    for (CountryData group : activity.countries) {
      filterGroup = new CountryData();
      filterGroup.countries = new ArrayList<>();
      for (int i = 0; i < group.countries.size(); i++) {
        // Names match case-insensitively by prefix, so the key "ch" matches "China"; codes are
        // compared against the lowercased key with their own case kept.
        if (group.countries.get(i).name.toLowerCase().startsWith(key.toLowerCase())
            || group.countries.get(i).code.startsWith(key.toLowerCase())) {
          filterGroup.countries.add(group.countries.get(i));
        }
      }
      // Groups with no match are dropped, and each kept group takes the original group's name.
      if (filterGroup.countries.size() > 0) {
        filterGroup.groupName = group.groupName;
        filterData.add(filterGroup);
      }
    }
    return filterData;
  }

  private void expandAllGroups() {
    // Runs after notifyDataSetChanged, so the count reflects the new groups.
    int count = activity.adapter.getGroupCount();
    for (int i = 0; i < count; i++) {
      activity.countryList.expandGroup(i);
    }
  }
}
