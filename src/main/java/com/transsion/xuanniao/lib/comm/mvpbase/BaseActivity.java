/*
 * Base screen for the library's activities. On create it colours the status and navigation bars
 * with xn_page_bg and sets the icon-colour flags for both bars. From Android 5.0 the status bar
 * colour is set directly. On KitKat the status bar is made translucent and a coloured view is
 * placed behind it, then content children are set to fit system windows so they are laid out below
 * it. Shared helpers cover a centred toast, a lazily created loading dialog reused by showLoading
 * and hideLoading, text appearance across API levels, and hiding the keyboard.
 */
package com.transsion.xuanniao.lib.comm.mvpbase;

import app.base.mvp.ColorUtil;
import app.ui.dialog.WaitDialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.transsion.xuanniao.lib.R;

public class BaseActivity extends Activity {
    public WaitDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int colorId = R.color.xn_page_bg;
        // 状态栏着色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect with DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // TRANSLUCENT_STATUS cleared.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getResources().getColor(colorId));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            ViewGroup contentView = (ViewGroup)getWindow().getDecorView();

            // If the decor already has a status-bar background view, it is made visible and
            // recoloured instead of adding another.
            View insideStatusView = contentView.findViewById(android.R.id.statusBarBackground);
            if(insideStatusView != null) {
                if(insideStatusView.getVisibility() == View.GONE) {
                    insideStatusView.setVisibility(View.VISIBLE);
                }
                insideStatusView.setBackgroundColor(getResources().getColor(colorId));
            } else {
                //状态栏，加状态栏大小的空View
                View statusBarView = new View(this);
                int h_statusBar = getResources().getIdentifier("status_bar_height", "dimen", "android");
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(h_statusBar));
                statusBarView.setLayoutParams(lp);
                statusBarView.setBackgroundColor(getResources().getColor(colorId));
                // Giving the new view the platform statusBarBackground id lets later lookups by
                // that id find it.
                statusBarView.setId(android.R.id.statusBarBackground);
                contentView.addView(statusBarView);
            }

            //内容区的子布局设置FitsSystemWindows属性，避开状态栏
            ViewGroup rootView = findViewById(android.R.id.content);
            int childCount = rootView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = rootView.getChildAt(i);
                if (childView instanceof ViewGroup) {
                    // With fitsSystemWindows, each ViewGroup child gets padding for the
                    // translucent bar, and setClipToPadding keeps its drawing inside that padding.
                    childView.setFitsSystemWindows(true);
                    ((ViewGroup) childView).setClipToPadding(true);
                }
            }
        }

        //设置状态栏图标颜色
        int visibility = getWindow().getDecorView().getSystemUiVisibility();
        // ColorUtil.isDarkColor on the page colour decides whether the light-status-bar flag is
        // set or cleared; the same test drives the navigation-bar flag below.
        if (ColorUtil.isDarkColor(getResources().getColor(colorId))) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        //设置导航背景颜色
        getWindow().setNavigationBarColor(getResources().getColor(colorId));
        //设置导航栏图标颜色
        if (ColorUtil.isDarkColor(getResources().getColor(colorId))) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    public void showToast(String message) {
        // Uses the application context with a long duration, and the toast is centred on screen.
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    public void showLoading() {
        // Nothing is shown while finishing, so no dialog is attached to a window that is going
        // away; the dialog is created once and reused.
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new WaitDialog(this);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    public void hideLoading() {
        // Skipped while finishing, so the dialog is then left to go away with the activity.
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    public void applyTextAppearance(TextView view, int resId) {
        // The single-argument setTextAppearance exists only from API 23; older versions need the
        // overload that takes a context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setTextAppearance(resId);
        } else {
            view.setTextAppearance(this, resId);
        }
    }

    /**
     * The context must be an Activity, because it is cast to Activity below.
     */
    public void hideSoftInput(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imp = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imp == null) {
            return;
        }

        // Keyboard is hidden only when a view has focus, since the window token comes from that
        // focused view.
        if (((Activity) context).getCurrentFocus() != null) {
            imp.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
