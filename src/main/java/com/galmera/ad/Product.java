/*
 * Holds one app entry for the About list. The constructor resolves the three text resources once
 * through the given Context, while the logo stays a resource id for the view to load.
 */
package com.galmera.ad;

import android.content.Context;

/**
 * One of the maker's other apps, shown in About: logo, name, description and market package name,
 * the texts read from string resources.
 */
public class Product {
	private int _logoResId;

	private String _name;

	private String _description;

	private String _packageName;

	/**
	 * getString throws Resources.NotFoundException for an id that names no string, so a bad id
	 * fails here, at construction.
	 */
	public Product(Context ctx, int logoResId, int titleResId, int detailResId, int packageResId) {
		_logoResId = logoResId;
		_name = ctx.getString(titleResId);
		_description = ctx.getString(detailResId);
		_packageName = ctx.getString(packageResId);
	}

	public int getLogoResId() {
		return _logoResId;
	}

	public String getName() {
		return _name;
	}

	public String getDescription() {
		return _description;
	}

	public String getPackageName() {
		return _packageName;
	}
}
