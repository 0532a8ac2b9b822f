/*
 * Forwards statically to the AndroidX resource helpers, so callers resolve colors and drawables
 * through one place. The private constructor blocks instantiation.
 */
package compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

/**
 * Loads colours and drawables the way AppCompat does on every API level.
 */
public final class ColorStateListLoader {

    private ColorStateListLoader() {
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return AppCompatResources.getColorStateList(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return AppCompatResources.getDrawable(context, id);
    }

    /**
     * Returns a plain color int, not a state list; use getColorStateList for selectors.
     */
    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
