package com.pelnotix.libmediacomponent.engine.streaming;

/**
 * A point on the render surface, used by the panorama rotation.
 */
public class GLPoint {
	/**
	 * Public and changed in place; nothing fixes a unit here.
	 */
	public float x;
	public float y;

	public GLPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
