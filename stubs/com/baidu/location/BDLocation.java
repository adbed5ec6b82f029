// Stand-in for the Baidu location SDK's BDLocation: one fix with its address and district.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String district;

	BDLocation(double latitude, double longitude, String addrStr, String district) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	// Accuracy in metres; the stand-in fix is exact.
	public float getRadius() {
		return 0;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getDistrict() {
		return district;
	}
}
