// Stand-in for the Baidu location SDK's LocationClientOption: the stand-in client gives the same fix
// whatever the options, so the setters keep nothing.
package com.baidu.location;

public class LocationClientOption {
	public static final int NetWorkFirst = 2;

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setAddrType(String addrType) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void setPriority(int priority) {
	}

	public void disableCache(boolean disable) {
	}
}
