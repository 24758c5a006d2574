/*
 * Keeps the group headers of the country list from reacting to taps; the activity passed to the
 * constructor is not stored.
 */
package app.login.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;

public class GroupClickListener implements ExpandableListView.OnGroupClickListener {

  public GroupClickListener(CountrySelectActivity activity) {
  }

  @Override public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
      long id) {
    /* consume the click so groups are not collapsed */
    return true;
  }
}
