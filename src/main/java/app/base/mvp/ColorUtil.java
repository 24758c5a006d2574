/*
 * Classifies an RGB colour as true or false by its weighted luminance.
 */
package app.base.mvp;

import android.graphics.Color;

/**
 * 根据颜色判断是深色还是浅色
 */

public class ColorUtil {

    /**
     * 根据颜色值判断是深色还是浅色
     */
    public static boolean isDarkColor(int color) {
        // The weights 0.299, 0.587 and 0.114 sum to 1, so lum spans 0 to 1; white gives 1.0 and
        // returns true, black gives 0 and returns false.
        double lum = (0.299 * Color.red(color)
                + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        // true when the weighted luminance is above one half
        if (1 - lum < 0.5) {
            return true;
        }
        return false;
    }
}
