/*
 * Keeps three pieces of state: dataList, currentPosition and offsetY. A drag moves offsetY within
 * [-(n-1)·itemHeight, 0]. On release the wheel either flings the Scroller to an item-aligned end
 * or settles at once. computeScroll copies the scroller's position into offsetY each frame and
 * calls settle when the fling ends. settle rounds offsetY to the nearest item, sets
 * currentPosition and notifies the listener. setCurrentPosition is the programmatic path into the
 * same state, and onDraw paints rows around the item nearest the middle.
 */
package com.transsion.xuanniao.lib.comm.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing VISIBLE_COUNT items with the selected one in the middle row. Dragging or
 * flinging scrolls the list, which always snaps to an item and then reports onWheelSelected.
 * offsetY is the list's scroll: item p sits in the middle row when offsetY == -p * itemHeight.
 */
public class WheelPicker<T> extends View {

    /**
     * Odd, so the middle row has equal rows above and below. The measured height is five rows.
     */
    public static final int VISIBLE_COUNT = 5;

    public List<T> dataList = new ArrayList<>();
    /**
     * Changed only by settle and by an instant setCurrentPosition. During a drag or fling it keeps
     * the old value.
     */
    public int currentPosition;
    /**
     * 0 shows item 0 in the middle. More negative values move later items up into the middle row.
     */
    public int offsetY;
    /**
     * Twice the 16sp text size. For example, at a scaled density of 2 the text is 32 px and each
     * row is 64 px.
     */
    public int itemHeight;
    public String itemMaximumWidthText;
    public OnWheelChangeListener onWheelChangeListener;

    public Paint textPaint;
    public Paint selectedPaint;
    public Scroller scroller;
    public VelocityTracker velocityTracker;
    /**
     * Y of the previous touch event, so each move adds only its own delta.
     */
    public float lastY;
    public int minFlingVelocity, maxFlingVelocity;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#999999"));
        // Copied from textPaint, so it keeps the center alignment and antialiasing; it is then
        // made larger, darker and bold.
        selectedPaint = new Paint(textPaint);
        selectedPaint.setTextSize(textSize * 1.2f);
        selectedPaint.setColor(Color.parseColor("#222222"));
        selectedPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // 行高为字高的两倍
        itemHeight = (int) (textSize * 2);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Replaces the items. The position is left as it is, so callers set it again afterwards; a
     * position past the new end shows no selected row until then.
     */
    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
        // requestLayout is needed because the measured width depends on the items unless
        // itemMaximumWidthText is set.
        requestLayout();
        invalidate();
    }

    /**
     * Text as wide as the widest item, used for the wheel's width, e.g. "0000" for years.
     */
    public void setItemMaximumWidthText(String text) {
        // When set, this text alone decides the width, which keeps the width steady as the items
        // change.
        this.itemMaximumWidthText = text;
        requestLayout();
        invalidate();
    }

    /**
     * Rebuilds the items from a subclass's range; the plain wheel gets its items from setDataList.
     */
    public void updateYear() {
    }

    /**
     * The position is clamped into the list; selecting the current position again does nothing.
     * A smooth change on a laid-out wheel scrolls there and reports when it stops, otherwise the
     * listener hears the new item at once.
     */
    public void setCurrentPosition(int position, boolean smoothScroll) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // Clamped into the list. For example, with 10 items, 12 becomes 9 and -3 becomes 0.
        position = Math.max(0, Math.min(position, dataList.size() - 1));
        if (position == currentPosition) {
            return;
        }
        // Stops a running fling, so its settle cannot report a different item later.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Smooth only once laid out. The scroller moves offsetY to -position·itemHeight, for
        // example from 0 by -192 to position 3 with 64 px rows. currentPosition changes only when
        // computeScroll sees the end and calls settle.
        if (smoothScroll && getHeight() > 0) {
            scroller.startScroll(0, offsetY, 0, -position * itemHeight - offsetY);
            invalidate();
        } else {
            currentPosition = position;
            offsetY = -position * itemHeight;
            invalidate();
            notifySelected();
        }
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.onWheelChangeListener = listener;
    }

    public void notifySelected() {
        // The bounds check covers a position left past the end after setDataList gave a shorter
        // list.
        if (onWheelChangeListener != null && currentPosition < dataList.size()) {
            onWheelChangeListener.onWheelSelected(dataList.get(currentPosition), currentPosition);
        }
    }

    /**
     * Snaps to the item nearest the middle row and reports it.
     */
    public void settle() {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // The nearest item by rounding. With 64 px rows, offsetY -100 gives 1.56, which rounds to
        // 2, and -90 gives 1.41, which rounds to 1.
        int position = Math.round(-offsetY / (float) itemHeight);
        // Clamped in case offsetY lies beyond either end. offsetY is then set exactly onto the
        // chosen row.
        currentPosition = Math.max(0, Math.min(position, dataList.size() - 1));
        offsetY = -currentPosition * itemHeight;
        invalidate();
        notifySelected();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        if (itemMaximumWidthText != null) {
            textWidth = selectedPaint.measureText(itemMaximumWidthText);
        } else if (dataList != null) {
            for (T item : dataList) {
                textWidth = Math.max(textWidth, selectedPaint.measureText(String.valueOf(item)));
            }
        }
        // The widest text, plus one row height as side room, plus padding. For example, 40 px of
        // text with 64 px rows gives 104 px before padding.
        int width = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_COUNT + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most spec from the parent override these sizes.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // 中间行上下的分隔线
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, textPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, textPaint);
        // The row nearest the center is drawn with selectedPaint even mid-drag, so it can differ
        // from currentPosition.
        int middle = Math.round(-offsetY / (float) itemHeight);
        // half is 3, one more than the two visible rows on each side, so rows sliding in at the
        // edges are drawn too: seven rows in all.
        int half = VISIBLE_COUNT / 2 + 1;
        for (int i = middle - half; i <= middle + half; i++) {
            if (i < 0 || i >= dataList.size()) {
                continue;
            }
            Paint paint = i == middle ? selectedPaint : textPaint;
            // Row i is i rows from the middle, shifted by the scroll. With offsetY =
            // -p·itemHeight, row p lands exactly on centerY.
            float itemCenterY = centerY + i * itemHeight + offsetY;
            // drawText takes the baseline: move down by half the glyph height
            float baseline = itemCenterY - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(String.valueOf(dataList.get(i)), centerX, baseline, paint);
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is false when no animation runs, so offsetY is left alone after a
        // drag.
        if (scroller.computeScrollOffset()) {
            offsetY = scroller.getCurrY();
            // On the last frame settle snaps and reports; until then another frame is requested.
            if (scroller.isFinished()) {
                settle();
            } else {
                postInvalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dataList == null || dataList.isEmpty()) {
            return false;
        }
        // A tracker is obtained on the first event of a gesture and recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // Keeps scrolling parents from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int minOffset = -(dataList.size() - 1) * itemHeight;
                // The delta is added and clamped between the first and last item. For example,
                // with 10 items and 64 px rows, minOffset is -576.
                offsetY = Math.max(minOffset, Math.min(0, offsetY + (int) (event.getY() - lastY)));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give pixels per second, capped at the system's maximum fling
                // speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Only a release faster than the system's minimum fling speed animates; a slower
                // one snaps at once.
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The fling bounds match the drag bounds, so it cannot end past the first or
                    // last item.
                    scroller.fling(0, offsetY, 0, velocity, 0, 0,
                            -(dataList.size() - 1) * itemHeight, 0);
                    // 惯性滚动的终点对齐到某一项
                    scroller.setFinalY(Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight);
                    invalidate();
                } else {
                    settle();
                }
                break;
        }
        // Claiming every event keeps the rest of the gesture here. Touches pass on only when the
        // list is empty.
        return true;
    }

    public interface OnWheelChangeListener {
        /**
         * data is the selected item as Object, and position is its index in dataList.
         */
        void onWheelSelected(Object data, int position);
    }
}
