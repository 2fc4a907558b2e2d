/*
 * Loads the platform's fast-out-slow-in interpolator resource for the given context, for
 * animations to use.
 */
package telvalix.coffeecapsules;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Interpolators for the screens' animations.
 */
class AnimUtils {

    static Interpolator getFastOutSlowInInterpolator(Context context) {
        return AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in);
    }
}
