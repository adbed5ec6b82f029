// Stand-in for the Baidu map SDK's Projection: a fixed linear scale (1e-5 degree a pixel, north up),
// so a point moved on screen comes back as a nearby LatLng.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	/**
	 * Fixed here; the SDK's scale follows the map's zoom.
	 */
	private static final double SCALE = 100000;

	public Point toScreenLocation(LatLng ll) {
		return new Point((int) Math.round(ll.longitude * SCALE),
				(int) Math.round(-ll.latitude * SCALE));
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(-p.y / SCALE, p.x / SCALE);
	}
}
