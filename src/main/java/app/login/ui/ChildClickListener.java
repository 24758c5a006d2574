/*
 * Handles a tap on a country row. It reads the Country from the adapter's current groups and
 * returns its name and code to the activity's caller as the extras key_cc_name and key_cc, with
 * RESULT_OK. It then finishes the activity.
 */
package app.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;
import com.transsion.xuanniao.lib.model.data.CountryData;

public class ChildClickListener implements ExpandableListView.OnChildClickListener {

  public final CountrySelectActivity activity;

  public ChildClickListener(CountrySelectActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
      int childPosition, long id) {
    // Indexes adapter.groups, not the full list, so while a search filter is active the positions
    // refer to the filtered groups.
    CountryData.Country country =
        activity.adapter.groups.get(groupPosition).countries.get(childPosition);
    Intent data = new Intent();
    data.putExtra("key_cc_name", country.name);
    data.putExtra("key_cc", country.code);
    activity.setResult(Activity.RESULT_OK, data);
    activity.finish();
    return false;
  }
}
