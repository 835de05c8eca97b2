/*
 * Abstract base for a named resource, holding where its image comes from (drawable id, asset path
 * or stored bitmap), a location type and display flags such as enabled, visible and priority.
 * Image decoding goes through getResources, which depends on a context supplied by setContext, so
 * that call must come first.
 */
package org.cyvirix.lib.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import org.cyvirix.lib.bitmap.BitmapUtil;

public abstract class WBRes {

	public boolean isPending() {
		return pending;
	}

	public enum LocationType {
		RES, // loaded from local resource
		ASSERT, // load from assets
		FILTERED,
		ONLINE, // loaded from network
		CACHE
	}

	private boolean pending = false;
	protected Context context;
	private String name;
	private Bitmap bitmap;
	private String sourcePath;
	private String assetPath;
	private int resId;
	private LocationType locationType;

	private boolean hidden = false;
	private boolean enabled = false;
	private int priority = 0;
	private int order = 0;
	protected Boolean visible = false;
	private boolean dirty = false;

	/**
	 * Returns null until setContext has been called, which the decode helpers then receive.
	 */
	public Resources getResources() {
		if (this.context != null) {
			return this.context.getResources();
		}
		return null;
	}

	public String getAssetPath() {
		return this.assetPath;
	}

	public int getResId() {
		return this.resId;
	}

	public LocationType getLocationType() {
		return this.locationType;
	}

	public Boolean getVisible() {
		return this.visible;
	}

	public void attach(ResourceWidget widget) {

	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setLocationType(LocationType locationType) {
		this.locationType = locationType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * An unset assetPath returns null first, even for a RES resource whose resId is set; with a
	 * path present, RES decodes resId, ASSERT decodes assetPath and any other type returns the
	 * stored bitmap field.
	 */
	public Bitmap decodeBitmap() {
		if (this.assetPath == null) {
			return null;
		}

		if (locationType == LocationType.RES) {
			return BitmapUtil.decodeResource(this.getResources(), resId);
		} else if (locationType == LocationType.ASSERT) {
			return BitmapUtil.decodeAsset(this.getResources(), this.assetPath);
		}

		return this.bitmap;
	}

	public String getName() {
		return this.name;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public void setAssetPath(String assetPath) {
		this.assetPath = assetPath;
	}

	public Boolean getEnabled() {

		return this.enabled;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public int getPriority() {
		return this.priority;
	}
}
