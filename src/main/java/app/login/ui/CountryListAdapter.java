/*
 * Feeds an ExpandableListView with countries grouped under headings: each CountryData is a group,
 * and its countries list supplies the children. Row views are inflated once and then reused
 * through a view holder stored in the view's tag. The public groups field is replaced by other
 * code, such as the search filter, which then calls notifyDataSetChanged. The showCountryCode flag
 * decides for every child row whether the code column is shown.
 */
package app.login.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.model.data.CountryData;

import java.util.ArrayList;

public class CountryListAdapter extends BaseExpandableListAdapter {

  public Context context;

  /**
   * country data currently displayed in the ListView
   */
  public ArrayList<CountryData> groups;

  public boolean showCountryCode;

  public CountryListAdapter(Context context, ArrayList<CountryData> groups, boolean needCode) {
    this.context = context;
    this.groups = groups;
    this.showCountryCode = needCode;
  }

  @Override public int getGroupCount() {
    // A null group list shows as an empty list.
    return (groups != null) ? groups.size() : 0;
  }

  @Override public int getChildrenCount(int groupPosition) {
    // Out-of-range group positions and groups with a null countries list report zero children
    // instead of throwing.
    return (groupPosition >= groups.size() || groups.get(groupPosition).countries == null) ? 0
        : groups.get(groupPosition).countries.size();
  }

  @Override public Object getGroup(int position) {
    return groups.get(position);
  }

  @Override public Object getChild(int groupPosition, int childPosition) {
    return groups.get(groupPosition).countries.get(childPosition);
  }

  @Override public long getGroupId(int groupPosition) {
    // Ids are the positions themselves: group 2 has id 2, and child 0 of any group has id 0.
    return groupPosition;
  }

  @Override public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override public boolean hasStableIds() {
    return true;
  }

  @Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {
    GroupViewHolder groupViewHolder;

    // A fresh row is inflated only when no recycled view is offered; the holder caches its
    // TextView, so findViewById runs once per view.
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(this.context);
      convertView = inflater.inflate(R.layout.xn_item_country_group, null, false);
      groupViewHolder = new GroupViewHolder();
      groupViewHolder.titleView = convertView.findViewById(R.id.groupTitle);
      convertView.setTag(groupViewHolder);
    }

    // Reading the holder back from the tag covers both the newly inflated and the recycled case.
    groupViewHolder = (GroupViewHolder) convertView.getTag();

    groupViewHolder.titleView.setText(String.valueOf(groups.get(groupPosition).groupName));
    return convertView;
  }

  @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {
    CountryViewHolder countryViewHolder;

    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(this.context);
      convertView = inflater.inflate(R.layout.xn_item_country, null, false);
      countryViewHolder = new CountryViewHolder();
      countryViewHolder.codeView = convertView.findViewById(R.id.cc_view);
      countryViewHolder.nameView = convertView.findViewById(R.id.country_view);
      convertView.setTag(countryViewHolder);
    }

    countryViewHolder = (CountryViewHolder) convertView.getTag();
    CountryData.Country country = groups.get(groupPosition).countries.get(childPosition);
    countryViewHolder.nameView.setText(country.name);

    // INVISIBLE rather than GONE keeps the code column's space, so names stay in the same place
    // whether or not codes are shown.
    if (showCountryCode) {
      countryViewHolder.codeView.setVisibility(View.VISIBLE);
      countryViewHolder.codeView.setText(country.code);
    } else {
      countryViewHolder.codeView.setVisibility(View.INVISIBLE);
    }
    return convertView;
  }

  @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  public class CountryViewHolder {
    public TextView nameView;
    public TextView codeView;
  }

  public class GroupViewHolder {
    public TextView titleView;
  }
}
