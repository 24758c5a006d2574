/*
 * Handles a tap on a gender row. If the dialog has a listener, it sends the new gender to the
 * presenter, stores the row index and shows the row's name in the activity. In every case it then
 * moves the check mark in the adapter to the tapped row and closes the dialog.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.account.center.view.UserInfoActivity;


import app.account.presenter.UserInfoPresenter;
import account.center.presenter.GenderPickerListener;

/**
 * <p>Class: GenderItemClickListener</p>
 * <p>Description: gender item-click</p>
 *
 */
public class GenderItemClickListener implements AdapterView.OnItemClickListener {

    public final GenderSelectDialog dialog;

    public GenderItemClickListener(GenderSelectDialog dialog) {

        super();
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {

        if (dialog.listener != null) {
            String name = dialog.items.get(position).name;
            // Requires the dialog's listener to be a GenderPickerListener; any other type makes
            // this cast throw.
            GenderPickerListener genderListener = (GenderPickerListener) dialog.listener;
            // The value sent to updateField is the position plus one, so the first row sends 1. The
            // presenter keeps the zero-based position.
            int gender = position + 1;
            UserInfoPresenter presenter = genderListener.activity.presenter;
            presenter.updateField("gender", String.valueOf(gender));
            UserInfoActivity activity = genderListener.activity;
            activity.presenter.genderIndex = position;
            ((TextView) activity.findViewById(R.id.gender)).setText(name);
        }


        SelectDialogAdapter adapter = dialog.adapter;
        // This runs even when there is no listener, and it leaves the tapped row as the only
        // selected item before the dialog is dismissed.
        for (int i = 0; i < adapter.items.size(); i++) {
            adapter.items.get(i).isSelect = i == position;
        }
        adapter.notifyDataSetChanged();

        dialog.dismiss();
    }
}
