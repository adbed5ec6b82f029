/*
 * Puts a set of companies on a map and opens the one the user picks. onCreate reads the Z_Network
 * array from the intent and adds one marker per company, with the company stored in the marker's
 * extra Bundle. It then centres the map on the first company. A marker tap stores that company in
 * markerInfo, which the info-window click reads when it builds the company screen's intent.
 * MapView gets the activity's pause, resume and destroy calls forwarded.
 */
package com.jx.chebaobao.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.jx.chebaobao.R;
import com.jx.chebaobao.activity.ZCompanyInfo;
import com.jx.chebaobao.bean.Z_Network;

/**
 * Companies on a map, one marker each. The extra "values" is an Object[] of Z_Network (from the
 * company list or a company's details). A marker tap shows the name; a tap on it opens the company.
 */
public class Map extends Activity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Button back;
	/**
	 * Company of the most recently tapped marker; the info-window listener reads it when the
	 * window is clicked.
	 */
	private Z_Network markerInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.companymap);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMapView = (MapView) findViewById(R.id.id_bmapView);
		mBaiduMap = mMapView.getMap();
		// Zoom is set first; centring on the first company later keeps this zoom level.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(13.0f));
		Object[] values = (Object[]) getIntent().getSerializableExtra("values");
		// One icon descriptor is shared by every marker.
		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.tubiao);
		// An empty array adds no markers and leaves the map at its default centre.
		for (int i = 0; i < values.length; i++) {
			Z_Network info = (Z_Network) values[i];
			LatLng latLng = new LatLng(info.getCompanyLatitude(), info.getCompanyLongitude());
			Marker marker = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(latLng)
					.icon(bd).zIndex(5));
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", info);
			// The Bundle lets the click listener recover the company from the Marker alone.
			marker.setExtraInfo(bundle);
			// 地图以第一个商家为中心
			if (i == 0) {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
			}
		}
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				markerInfo = (Z_Network) marker.getExtraInfo().get("info");
				TextView location = new TextView(getApplicationContext());
				location.setBackgroundResource(R.drawable.popup);
				location.setTextColor(Color.WHITE);
				location.setPadding(30, 20, 50, 50);
				location.setText(markerInfo.getCompanyName());
				// 信息窗口显示在标记上方
				LatLng ll = marker.getPosition();
				Point p = mBaiduMap.getProjection().toScreenLocation(ll);
				// The offset is applied in screen pixels and then converted back to a LatLng, so
				// the window sits 47 pixels above the marker at the zoom in use at tap time.
				p.y -= 47;
				LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
				InfoWindow mInfoWindow = new InfoWindow(location, llInfo,
						new OnInfoWindowClickListener() {
							@Override
							public void onInfoWindowClick() {
								Intent intents = new Intent(Map.this, ZCompanyInfo.class);
								// Id and distance are passed as strings; the coordinates keep the
								// getters' own types.
								intents.putExtra("companyinfo", markerInfo.getCompanyId() + "");
								intents.putExtra("type", "shangjia");
								intents.putExtra("away", markerInfo.getAway() + "");
								intents.putExtra("CompanyLatitude", markerInfo.getCompanyLatitude());
								intents.putExtra("CompanyLongitude", markerInfo.getCompanyLongitude());
								startActivity(intents);
								// The window is hidden once the company screen is started, so it
								// is gone when the user comes back.
								mBaiduMap.hideInfoWindow();
							}
						});
				mBaiduMap.showInfoWindow(mInfoWindow);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
				// Returning true marks the tap as handled.
				return true;
			}
		});
	}

	@Override
	protected void onPause() {
		// MapView needs these lifecycle calls forwarded from the activity; onDestroy frees its
		// resources.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
