/*
 * Lists gender options in a dialog four fifths of the screen wide. Callers set items and
 * selectedIndex before the first show, since onCreate builds a SelectDialogAdapter from them and
 * pre-checks that row. Taps then go to GenderItemClickListener, which updates the user info screen
 * and closes the dialog. The cancel view only dismisses.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.transsion.xuanniao.lib.R;
import com.transsion.xuanniao.lib.model.data.SelectDialogItem;

import java.util.ArrayList;

public class GenderSelectDialog extends Dialog {

    public ArrayList<SelectDialogItem> items;
    /**
     * A value of -1 leaves every row unchecked, and the adapter ignores any index outside the
     * list.
     */
    public int selectedIndex = -1;
    public GenderSelectListener listener;
    public SelectDialogAdapter adapter;
    public ListView listView;

    public GenderSelectDialog(Context context) {
        super(context, R.style.CDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.select_gender_dialog);

        WindowManager wm = this.getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = dm.widthPixels * 4 / 5;
        this.getWindow().setAttributes(lp);

        findViewById(R.id.selectCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listView = findViewById(R.id.itemList);

        // The item click handler is attached only when the adapter is built here; an existing
        // adapter is only told that its data changed.
        if (adapter == null) {
            adapter = new SelectDialogAdapter(getContext(), items, selectedIndex);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new GenderItemClickListener(this));
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    public interface GenderSelectListener {
    }

}
