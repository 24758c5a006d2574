/*
 * Shows a message with OK and cancel buttons whose labels default to the app's localized strings.
 * Callers may replace okText, cancelText and message before the first show, since onCreate copies
 * them into the views. Each button reports to the optional ButtonListener and then closes the
 * dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;

public class TwoButtonDialog extends Dialog implements View.OnClickListener {

    public ButtonListener listener;
    public String okText, cancelText;
    public String message = "";

    public TwoButtonDialog(Context context) {
        super(context, R.style.CDialog);
        // The defaults are loaded from resources at construction, so a caller can override either
        // label before onCreate runs.
        okText = getContext().getString(R.string.xn_ok);
        cancelText = getContext().getString(R.string.xn_cancel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.xn_two_dialog);

        WindowManager wm = this.getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = dm.widthPixels * 4 / 5;
        this.getWindow().setAttributes(lp);

        TextView okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        okButton.setText(okText);

        TextView cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setText(cancelText);

        TextView messageTxt = findViewById(R.id.message);
        messageTxt.setText(message);

    }

    @Override
    public void onClick(View view) {
        // Both branches notify the listener before dismissing, and clicks on any other view are
        // ignored.
        if (view.getId() == R.id.cancel) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        } else if (view.getId() == R.id.ok) {
            if (listener != null) {
                listener.onOk();
            }
            dismiss();
        }
    }

    public interface ButtonListener {
        void onCancel();

        void onOk();
    }
}
