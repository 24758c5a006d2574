/*
 * Passes a click on to onDebouncedClick only when more than intervalMillis has passed since the
 * last accepted click. It then calls onClickFinished for every click, including dropped ones.
 */
package app.ui.dialog;

import android.view.View;

/**
 * <p>Class: DebouncedClickListener</p>
 * <p>Description: prevent multi-click</p>
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    public Long lastClickTime = 0L;
    public Long intervalMillis = 1000L;
    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // The comparison is strict: with the 1000 ms default, a click at 5000 ms after one
        // accepted at 4000 is dropped, while one at 5001 passes. The first click always passes
        // because lastClickTime starts at 0.
        if (now - lastClickTime > intervalMillis) {
            onDebouncedClick(v);
            lastClickTime = now;
        }
        onClickFinished(v);
    }

    public void onClickFinished(View v) {

    }
}
