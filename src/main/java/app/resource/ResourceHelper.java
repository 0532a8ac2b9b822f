/*
 * Static shortcuts that look up a color state list or a drawable by resource id, each through a
 * single delegate call.
 */
package app.resource;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;

import compat.ColorStateListLoader;

public abstract class ResourceHelper {
	public static ColorStateList getColorStateList(Context context, int colorId){
		return ColorStateListLoader.getColorStateList(context, colorId);
	}

	/**
	 * Goes through ResourceManagerInternal's shared instance.
	 */
	public static Drawable getDrawable(Context context, int drawableId){
		return ResourceManagerInternal.get().getDrawable(context, drawableId);
	}
}
