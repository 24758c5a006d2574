package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.transsion.xuanniao.lib.R;

/**
 * Shows a rotating progress image and a text view in a dialog that does not close when tapped
 * outside. The animation is loaded once in onCreate, attached again each time the dialog is shown,
 * and cleared on dismiss.
 */
public class WaitDialog extends Dialog {

    public ImageView circleImage;
    public Animation rotateAnimation;
    public Context context;
    public TextView contentText;

    public WaitDialog(Context context) {
        super(context, R.style.waitDialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.xn_wait_dialog);
        this.circleImage = findViewById(R.id.circleImg);
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.wait_rotate);
        circleImage.setAnimation(rotateAnimation);
        contentText = findViewById(R.id.content);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        // super.show() runs onCreate on the first show, so circleImage and rotateAnimation are
        // already set when this line runs.
        circleImage.setAnimation(rotateAnimation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        circleImage.clearAnimation();
    }
}
