/*
 * An ImageView that clips its drawing to a circle before the image itself is drawn.
 */
package com.transsion.xuanniao.lib.comm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Path clipPath = new Path();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The centre is the middle of the view and the radius is half the height, using integer
        // division. A 100 by 60 view gets a circle of radius 30 at (50, 30), which cuts off its
        // left and right edges.
        clipPath.addCircle(width / 2, height / 2, height / 2, Path.Direction.CW);

        canvas.clipPath(clipPath);

        super.onDraw(canvas);
    }
}
