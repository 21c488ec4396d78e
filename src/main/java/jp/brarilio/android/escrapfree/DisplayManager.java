package jp.brarilio.android.escrapfree;

import android.content.Context;

/**
 * Converts sizes given in dips to pixels of the display.
 */
public final class DisplayManager {

    private DisplayManager() {
    }

    /**
     * Rounds to the nearest whole pixel, so -10 dip at density 1.5 gives -15.
     */
    public static int dipToPixel(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dip * density);
    }
}
