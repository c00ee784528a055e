/*
 * Multiplies dp by the display density: 10 dp at density 2 gives 20 px.
 */
package units;

import android.content.Context;

public class UnitConverter {
    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
