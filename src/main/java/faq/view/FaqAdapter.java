/*
 * Feeds FAQ entries to an expandable list. Each content item is a group that shows its title, and
 * each string in that item's answer array is a child row. Group and child rows inflate their
 * layout only when no recycled view is passed in. The text view is then cached in a holder stored
 * as the view's tag, so recycled rows skip findViewById.
 */
package faq.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.model.data.FAQ;

import java.util.List;

public class FaqAdapter extends BaseExpandableListAdapter {
    public Context context;
    public List<FAQ.Content> contents;

    public FaqAdapter(Context context, List<FAQ.Content> contents) {
        this.context = context;
        this.contents = contents;
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups instead of an empty list being required.
        return contents != null ? contents.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position past the end, or an item whose answer array is null, reports zero children,
        // so no answer rows are requested for it.
        if (groupPosition >= contents.size() || contents.get(groupPosition).answer == null) return 0;
        return contents.get(groupPosition).answer.length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return contents.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return contents.get(groupPosition).answer[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just the child index, so they are unique only within one group: the first
        // answer of every group gets id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent and attachToRoot false; the list attaches the returned view
            // itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.xn_item_faq_group, null, false);
            GroupHolder holder = new GroupHolder();
            holder.title = convertView.findViewById(R.id.groupName);
            convertView.setTag(holder);
        }
        // Read back for both fresh and recycled views, since the holder was set as the tag when
        // the row was inflated.
        GroupHolder holder = (GroupHolder) convertView.getTag();
        holder.title.setText(contents.get(groupPosition).title);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.xn_item_faq, null, false);
            ChildHolder holder = new ChildHolder();
            holder.answerText = convertView.findViewById(R.id.answer);
            convertView.setTag(holder);
        }
        ChildHolder holder = (ChildHolder) convertView.getTag();
        // The row index maps straight into the answer array: child 1 of group 0 shows
        // contents[0].answer[1].
        holder.answerText.setText(contents.get(groupPosition).answer[childPosition]);
        return convertView;
    }

    /**
     * child是否可点击
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public class ChildHolder {
        public TextView answerText;
    }

    public class GroupHolder {
        public TextView title;
    }
}
