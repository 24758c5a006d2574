/*
 * Shows a message with one button. onCreate reads messageText and buttonText, so they must be set
 * before the first show. Pressing the button calls the optional ConfirmListener and then dismisses
 * the dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;

public class SingleButtonDialog extends Dialog {

    public String buttonText = "OK";
    public ConfirmListener listener;
    public String messageText = "";

    public SingleButtonDialog(Context context) {
        super(context, R.style.CDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.xn_single_dialog);

        WindowManager wm = this.getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The dialog is four fifths of the screen width, as in the other dialogs here.
        lp.width = dm.widthPixels * 4 / 5;
        this.getWindow().setAttributes(lp);

        ((TextView) findViewById(R.id.message)).setText(messageText);
        Button button = findViewById(R.id.ok);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog showing. With no
                // listener, the button only closes the dialog.
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
