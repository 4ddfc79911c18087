package ng.jiji.app.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Density-independent pixels.
 */
public final class DP {

    private DP() {
    }

    public static float toPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
