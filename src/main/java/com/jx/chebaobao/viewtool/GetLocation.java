/*
 * Starts a location client on construction, and its listener copies each fix that carries an
 * address into this object's fields and into EApplication's static state. A nested AsyncTask
 * fetches an area list through WebResponse, parses each entry's AreaName and AreaId into Classify
 * objects in the data list, and then, back on the UI thread, matches the located district name
 * against those names to set EApplication.districtId. The district field is the state the listener
 * and the task share.
 */
package com.jx.chebaobao.viewtool;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jx.chebaobao.bean.Classify;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLocation {
    private LocationClient mLocationClient;
    private Context context;
    /**
     * These fields stay null until the listener receives a fix whose address string is non-null.
     */
    private Double Latitude;// 纬度
    private Double Longitude;// 经度
    private String Location;// 位置
    private String district;
    private MyLocationListenner myListener;
    private List<Classify> data;

    public GetLocation(Context context) {
        this.context = context;
        myListener = new MyLocationListenner();
        // The listener must exist before getLocation runs, because getLocation registers it with
        // the client.
        getLocation(context);
    }

    // 获取定位
    private void getLocation(Context context) {
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 是否打开GPS
        // Address type "all" is what makes getAddrStr and getDistrict return values, and the
        // listener depends on both.
        option.setCoorType("bd09ll");//设置定位结果类型
        option.setAddrType("all");//设置地址信息，仅设置为“all”时有地址信息
        option.setPoiNumber(1);
        option.setPriority(LocationClientOption.NetWorkFirst);
        option.disableCache(true);
        mLocationClient.setLocOption(option);
        // start() runs asynchronously; fixes arrive later in
        // MyLocationListenner.onReceiveLocation.
        mLocationClient.start();


    }

    private class GetDistrict extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread. It returns "ok" after a non-null response is parsed, "error"
            // when the response is null, and null on a JSONException. The response is expected to
            // hold a "Data" array of objects with a string AreaName and an int AreaId.
            String result = WebResponse.QuYuInfo(610100, "", "");
            try {
                if (result != null) {
                    JSONObject js = new JSONObject(result);
                    JSONArray js1 = js.getJSONArray("Data");
                    for (int i = 0; i < js1.length(); i++) {
                        Classify info = new Classify();
                        JSONObject js2 = (JSONObject) js1.opt(i);
                        info.setName(js2.getString("AreaName"));
                        info.setId(js2.getInt("AreaId"));
                        data.add(info);
                    }
                    return "ok";
                } else {
                    return "error";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // district is set only by the listener, so null here means no addressed fix has
            // arrived yet; the failure toast appears whatever doInBackground returned.
            if (district == null) {
                Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (data != null) {
                    // The failure toast is shown for every non-matching entry before a match, so
                    // several toasts may appear; only the first name match sets
                    // EApplication.districtId.
                    for (int i = 0; i < data.size(); i++) {
                        if (district.equals(data.get(i).getName())) {
                            EApplication.districtId = data.get(i).getId();
                            return;
                        } else {
                            Toast.makeText(context, "获取区域失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A fresh task instance is created because an AsyncTask instance can only be
                    // executed once.
                    new GetDistrict().execute();
                }
            }

        }
    }

    /**
     * 地图返回结果监听类
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location is ignored; a fix without an address string shows a failure toast
            // and leaves earlier values in place.
            if (location == null)
                return;
            if (location.getAddrStr() != null) {
                Latitude = location.getLatitude();
                Longitude = location.getLongitude();
                Location = location.getAddrStr();
                district = location.getDistrict();
                Log.i("ttt", Longitude + "");
                Log.i("ttt", Latitude + "");
                Log.i("ttt", location.getDistrict() + "2");
                // The fix is published to EApplication so that code elsewhere can read it without
                // holding this object.
                EApplication.setPosition(Location);
                EApplication.setLatitude(Latitude);
                EApplication.setLongitude(Longitude);
                EApplication.setDistrict(location.getDistrict());
            } else {
                Toast.makeText(context, "定位失败", 500).show();
            }

        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            return;
        }
    }
}
