// Stand-in for the Baidu location SDK's LocationClient: start() reports one fix to each listener on
// the main thread, read from the system properties location.latitude, location.longitude,
// location.address and location.district (default: a point in Xi'an's Yanta district).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * One fix per start; Baidu's client keeps reporting at the set scan span.
	 */
	public void start() {
		final BDLocation fix = new BDLocation(
				Double.parseDouble(System.getProperty("location.latitude", "34.2658")),
				Double.parseDouble(System.getProperty("location.longitude", "108.9541")),
				System.getProperty("location.address", "陕西省西安市雁塔区小寨东路1号"),
				System.getProperty("location.district", "雁塔区"));
		for (final BDLocationListener listener : listeners) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onReceiveLocation(fix);
				}
			});
		}
	}

	// Drops a fix not yet delivered.
	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}
