/*
 * Blends two colors linearly in RGB. The constructor caches each color's red, green and blue
 * channels through extractChannels, and interpolate mixes those cached values for a progress
 * value. Alpha is dropped, and Color.rgb returns an opaque color.
 */
package app.color;

import android.graphics.Color;

/**
 * 两个颜色之间的过度计算公式
 */
public class ColorInterpolator {

    public int startColor;
    public int endColor;

    public int startRed;
    public int startBlue;
    public int startGreen;

    public int endRed;
    public int endBlue;
    public int endGreen;

    /**
     * @param startColor 起始颜色
     * @param endColor   终止颜色
     */
    public ColorInterpolator(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        extractChannels();
    }

    public int interpolate(float progress) {
        // Each channel is the start plus the scaled difference, and adding 0.5 before the int cast
        // rounds the result. For example, red going from 0 to 255 at progress 0.5 gives 0 + 127.5
        // + 0.5 = 128.
        int currentR = (int) (startRed + ((endRed - startRed) * progress + 0.5));
        int currentG = (int) (startGreen + ((endGreen - startGreen) * progress + 0.5));
        int currentB = (int) (startBlue + ((endBlue - startBlue) * progress + 0.5));
        return Color.rgb(currentR, currentG, currentB);
    }

    /**
     * Run this again whenever startColor or endColor is reassigned, because interpolate reads only
     * the cached channel fields.
     */
    public final void extractChannels() {
        startRed = Color.red(startColor);
        startBlue = Color.blue(startColor);
        startGreen = Color.green(startColor);

        endRed = Color.red(endColor);
        endBlue = Color.blue(endColor);
        endGreen = Color.green(endColor);
    }

}
