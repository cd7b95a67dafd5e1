package com.common.resource;

import android.content.Context;

/**
 * Looks the app's resources up by name, so that the SDK's code names no R class.
 */
public class StarGameRhelper {

	private static int get(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getAnimResIDByName(Context context, String name) {
		return get(context, name, "anim");
	}

	public static int getColorResIDByName(Context context, String name) {
		return get(context, name, "color");
	}

	public static int getDimenResIDByName(Context context, String name) {
		return get(context, name, "dimen");
	}

	public static int getDrawableResIDByName(Context context, String name) {
		return get(context, name, "drawable");
	}

	public static int getIdResIDByName(Context context, String name) {
		return get(context, name, "id");
	}

	public static int getLayoutResIDByName(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getStringResIDByName(Context context, String name) {
		return get(context, name, "string");
	}

	/** A style (theme) by name. */
	public static int getStyleableResIDByName(Context context, String name) {
		return get(context, name, "style");
	}
}
