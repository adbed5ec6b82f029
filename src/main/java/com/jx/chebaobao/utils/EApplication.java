/*
 * Keeps the signed-in customer and the last located position in static fields that any screen can
 * read or set. It also starts locating when the process starts. The values live only as long as
 * the process; nothing here stores them anywhere.
 */
package com.jx.chebaobao.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jx.chebaobao.viewtool.GetLocation;

/**
 * 应用入口：保存登录用户和定位结果，供各界面读取；启动时开始定位
 */
public class EApplication extends Application {
	/**
	 * Each of these stays null until its setter is called.
	 */
	private static String customerId;
	private static String customerName;
	private static String mobile;
	private static String customerPhoto;
	private static String carModelId;
	private static String position;// 地址
	private static Double latitude;// 纬度，未定位时为 null
	private static Double longitude;// 经度，未定位时为 null
	/** 区县名称，由 setDistrict 写入 */
	public static String district;
	/** 区县编号 AreaId */
	public static int districtId;
	/** 附近商家请求是否仍应处理结果，界面销毁时清除 */
	public static boolean TASK_RUN;

	@Override
	public void onCreate() {
		super.onCreate();
		// 定位结果通过下面的 set 方法保存
		new GetLocation(this);
	}

	/**
	 * Returns false when there is no active network, where getActiveNetworkInfo gives null, or
	 * when that network is not yet connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getCustomerId() {
		return customerId;
	}

	public static void setCustomerId(String customerId) {
		EApplication.customerId = customerId;
	}

	public static String getCustomerName() {
		return customerName;
	}

	public static void setCustomerName(String customerName) {
		EApplication.customerName = customerName;
	}

	public static String getMobile() {
		return mobile;
	}

	public static void setMobile(String mobile) {
		EApplication.mobile = mobile;
	}

	public static void setCustomerPhoto(String customerPhoto) {
		EApplication.customerPhoto = customerPhoto;
	}

	public static String getCarModelId() {
		return carModelId;
	}

	public static void setCarModelId(String carModelId) {
		EApplication.carModelId = carModelId;
	}

	public static String getPosition() {
		return position;
	}

	public static void setPosition(String position) {
		EApplication.position = position;
	}

	public static Double getLatitude() {
		return latitude;
	}

	public static void setLatitude(Double latitude) {
		EApplication.latitude = latitude;
	}

	public static Double getLongitude() {
		return longitude;
	}

	public static void setLongitude(Double longitude) {
		EApplication.longitude = longitude;
	}

	public static void setDistrict(String district) {
		EApplication.district = district;
	}
}
