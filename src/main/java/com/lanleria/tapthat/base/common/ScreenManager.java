/*
 * Holds screen size and a portrait game layout in static fields. init must run first; initGame
 * then splits the height into score, item chooser, level and help bands, stacked top to bottom.
 */
package com.lanleria.tapthat.base.common;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenManager {

    public static void init (Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // In landscape the sides and their dpi values are swapped, so later math always sees
        // portrait; e.g. 800x480 becomes width 480, height 800.
        if (dm.heightPixels < dm.widthPixels) {
            screenWidthPx = dm.heightPixels;
            screenHeightPx = dm.widthPixels;
            screenXDpi = dm.ydpi;
            screenYDpi = dm.xdpi;
        } else {
            screenWidthPx = dm.widthPixels;
            screenHeightPx = dm.heightPixels;
            screenXDpi = dm.xdpi;
            screenYDpi = dm.ydpi;
        }

        screenScaledDensity = dm.scaledDensity;
    }

    public static void initGame () {

        levelWidthPx = screenWidthPx;
        // Example for 480x800 at 240 ydpi: 800/3*2.2 is about 586.7, truncated to 586, leaving 214
        // usable, split 107 for score and 107 for help.
        int levelChooserHeightPx = (int)(((double)(screenHeightPx)/3 * 2.2));
        int usableHeightPx = screenHeightPx - levelChooserHeightPx;

        scoreLeftPx = 0;
        scoreTopPx = 0;
        scoreWidthPx = screenWidthPx;
        scoreHeightPx = usableHeightPx / 2;

        helpWidthPx = screenWidthPx;
        helpHeightPx = usableHeightPx - scoreHeightPx;

        int inchItemHeightPx = (int)(screenYDpi / 2);
        int sizeItemHeightPx = levelChooserHeightPx / 6;
        // An item is at least half an inch tall: max(240/2, 586/6) = max(120, 97) = 120.
        itemHeightPx = Math.max(inchItemHeightPx, sizeItemHeightPx);
        itemWidthPx = itemHeightPx;

        chooserLeftPx = 0;
        chooserTopPx = scoreTopPx + scoreHeightPx;
        chooserWidthPx = screenWidthPx;
        // Adds 15 percent of the item height: 120 + 18 = 138.
        chooserHeightPx = (int)(((double)(itemHeightPx) + ((double)(itemHeightPx) / 100 * 15)));

        levelLeftPx = 0;
        levelTopPx = chooserTopPx + chooserHeightPx;
        // The level takes what remains: 800 - 107 - 138 - 107 = 448, so help starts at 245 + 448 =
        // 693 and the bands end at the screen bottom.
        levelHeightPx = screenHeightPx - scoreHeightPx - chooserHeightPx - helpHeightPx;

        helpLeftPx = 0;
        helpTopPx = levelTopPx + levelHeightPx;
    }

    public static int screenWidthPx;
    public static int screenHeightPx;
    public static float screenXDpi;
    public static float screenYDpi;
    public static float screenScaledDensity;

    public static int scoreLeftPx;
    public static int scoreTopPx;
    public static int scoreWidthPx;
    public static int scoreHeightPx;

    public static int helpLeftPx;
    public static int helpTopPx;
    public static int helpWidthPx;
    public static int helpHeightPx;

    public static int chooserLeftPx;
    public static int chooserTopPx;
    public static int chooserWidthPx;
    public static int chooserHeightPx;

    public static int levelLeftPx;
    public static int levelTopPx;
    public static int levelWidthPx;
    public static int levelHeightPx;


    public static int itemHeightPx;
    public static int itemWidthPx;

}
