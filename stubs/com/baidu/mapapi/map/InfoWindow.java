// Stand-in for the Baidu map SDK's InfoWindow: the popup view, its position and its click listener.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	private final View view;
	private final LatLng position;
	final OnInfoWindowClickListener listener;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		this.view = view;
		this.position = position;
		this.listener = listener;
	}

	public View getView() {
		return view;
	}

	public LatLng getPosition() {
		return position;
	}
}
