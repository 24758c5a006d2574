/*
 * Feeds a ListView from a list of SelectDialogItem rows, each showing its name and a checked or
 * unchecked icon taken from its isSelect flag. The adapter keeps a reference to the caller's list,
 * not a copy. Changing isSelect on those items and then calling notifyDataSetChanged redraws the
 * checks.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.model.data.SelectDialogItem;

import java.util.ArrayList;

public class SelectDialogAdapter extends BaseAdapter {

    public ArrayList<SelectDialogItem> items;
    public Context context;

    public SelectDialogAdapter(Context context, ArrayList<SelectDialogItem> data, int checkItemIndex) {
        this.context = context;
        this.items = data;
        // Marks the given index as selected only when it lies inside the list, and other rows keep
        // their flags. The data list must be non-null here, because size() is called on it.
        if (checkItemIndex>=0 && checkItemIndex <data.size()){
            items.get(checkItemIndex).isSelect = true;
        }
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty list.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent) {

        // Only new rows are inflated. Recycled rows reuse the ViewHolder stored in their tag, so
        // the lookups by id run once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_select_dialog, null, false);
            ViewHolder holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.itemTitle);
            holder.iconView = convertView.findViewById(R.id.selectImg);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.titleView.setText(items.get(position).name);
        if (items.get(position).isSelect) {
            holder.iconView.setImageResource(R.drawable.ic_check_selected);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_check_normal);
        }

        return convertView;
    }

    public class ViewHolder {

        public TextView titleView;
        public ImageView iconView;

    }
}
