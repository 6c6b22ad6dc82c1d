/*
 * Resolves resource ids by name and type through Resources.getIdentifier, in the context's own
 * package. The layouts, ids and strings the SDK uses must therefore exist under exactly the names
 * passed.
 */
package com.alterio.sdk.util;

import android.content.Context;

/** Looks resources up by name in the context's package. */
public class ResourceUtil {

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	/** String and integer arrays alike are of type "array". */
	public static int getStringArray(Context context, String name) {
		return getIdentifier(context, name, "array");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// Returns 0 when no resource has that name and type, and the lookup that then uses 0 as an
		// id fails.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
