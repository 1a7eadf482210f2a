package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Colours and drawables looked up by resource id in the theme of the given context.
 */
public final class ColorUtils {

    /**
     * Shared lock object; callers read it before a drawable look-up.
     */
    public static final Object lock = new Object();

    private ColorUtils() {
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static final class DrawableLoader {

        private DrawableLoader() {
        }

        public static Drawable load(Context context, int id) {
            return ContextCompat.getDrawable(context, id);
        }
    }
}
