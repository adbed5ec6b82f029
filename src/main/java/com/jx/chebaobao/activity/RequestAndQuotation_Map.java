/*
 * A request screen where the user composes a repair, maintenance or beauty quote as typed text or
 * a held-down voice recording, may add photos, and sends it, while a Baidu map shows nearby
 * merchants. onCreate shows a blocking loading dialog, reads the title and type extras, registers
 * the "out" receiver, then wires the widgets in initView and starts location updates in initmap.
 * Each location fix stores the customer position and starts GetNetWorkList, whose result redraws
 * the merchant markers, installs the marker click handler and dismisses the dialog. upLoadAction
 * records which input was last confirmed (1 voice, 2 text) and goes to UploadFiles with the
 * recording path and shown text. EApplication.TASK_RUN and the static SaveImage lists are shared
 * with other code and are reset in onDestroy.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.Z_Network;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.JsonResoponse;
import com.jx.chebaobao.viewtool.SaveImage;
import com.jx.chebaobao.viewtool.SoundMeter;
import com.jx.chebaobao.viewtool.Z_PopuWindou;
import com.telrovo.upload.UploadFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RequestAndQuotation_Map extends Activity implements OnClickListener {
	MapView mMapView;
	BaiduMap mBaiduMap;
	private MediaPlayer mediaPlayer;
	/**
	 * Merchant of the most recently clicked marker; the info window listener reads this field when
	 * the window is clicked, not when it was built.
	 */
	private Z_Network markerInfo;

	private TextView send_btn, timer, voicetime, textView2,
			typeValues, name, address, onemoney;
	public static ImageView addImage;
	private Button back_rescue;
	private EditText editText;
	private ImageView jianImg, yuyinImg, anim, imageView3, paly;

	private Dialog dialog;
	private RelativeLayout popwindow, startRecord, up, jianRel, yuyinRel;
	private LinearLayout playvoice;
	private String callid;
	private Context context;

	/**
	 * Set by a long press that starts recording and cleared by the following ACTION_UP, so only
	 * that release stops the recorder.
	 */
	private boolean islong;
	/**
	 * Seconds counter shown while recording: reset to 0 at each long press and raised by one for
	 * every message MyThread sends.
	 */
	private int time;
	private String voiceName, filepath, titlename;
	/**
	 * The "type" intent extra (0 when absent), passed unchanged to UploadFiles.
	 */
	private int questuintype;

	/**
	 * Milliseconds between amplitude polls of the recorder.
	 */
	private static final int POLL_INTERVAL = 300;
	private SoundMeter mSensor;

	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	boolean isFirstLoc = true; // 是否首次定位

	BitmapDescriptor mCurrentMarker;

	private int voice_time;

	private Thread thread;

	/**
	 * Ticks once a second by posting what=1 to handler, so the counter changes on the main thread;
	 * it is only started while isFirst is true, so later recordings reuse this one thread and rely
	 * on time being reset to 0.
	 */
	public class MyThread implements Runnable {

		@Override
		public void run() {
			// onDestroy sets isRun false, which ends this loop.
			while (isRun) {
				try {
					Thread.sleep(1000);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Created in a field initializer during construction on the main thread, so handleMessage runs
	 * there and may touch the timer view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				time++;
				timer.setText(time + "");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Schedules mPollTask; stop removes its pending callbacks.
	 */
	private Handler mHandler = new Handler();
	private boolean isShosrt = false;
	private long startVoiceT;
	private boolean isRun = true;
	/**
	 * True until the first recording is released, which limits MyThread to a single start.
	 */
	private boolean isFirst = true;
	/**
	 * The action is compared with equals on the received intent, so every broadcast delivered
	 * through the "out" filter reaches finish.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any component can send the "out" broadcast to close this screen; onDestroy
			// unregisters the receiver.
			if (intent.getAction().equals("out")) {
				finish();
			}
		}
	};
	/**
	 * Request parameters written by initNetValues on the main thread and read by GetNetWorkList in
	 * the background; KmRange goes as the last argument of the merchant query.
	 */
	private String sig = "";
	private int activityAction = 4;
	private int upLoadAction = 0;
	private int CompanyAreaId = 0;
	private String ProductTypeId = "";
	private double CustomerLongitude = 0;
	private double CustomerLatitude = 0;
	private String Discuss = "";
	private String Away = "";
	private int PageIndex = 0;
	private int PageSize = 0;
	private String KmRange = "3000";
	/**
	 * Last parsed merchant list, replaced by each successful response.
	 */
	List<Z_Network> net = new ArrayList<Z_Network>();
	private BitmapDescriptor bd;

	/**
	 * Value sent as the "type" extra when a merchant's info window is opened.
	 */
	private String type = "shangjia";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// onPostExecute only touches the UI while this flag is true; onDestroy clears it, so a
		// response arriving after the screen closes is ignored.
		EApplication.TASK_RUN = true;
		context = this;

		// The dialog cannot be dismissed by the user; GetNetWorkList dismisses it on success, on a
		// JSON error and on a null response.
		dialog = Z_PopuWindou.createLoadingDialog(context, "");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.request_map);
		name = (TextView) findViewById(R.id.xuqiuname);

		mSensor = new SoundMeter();

		// A fresh empty list for this screen; the photo button and the back key check it, and
		// onDestroy clears it.
		SaveImage.values = new ArrayList<>();

		// 获取传递过来的值
		Intent it = getIntent();
		titlename = it.getStringExtra("titlename");
		// Picks the hint from the title; any other title keeps the layout's own text.
		if (titlename.equals("维修报价")) {
			name.setText("按住发维修订单给商家抢");
		} else if (titlename.equals("保养报价")) {
			name.setText("按住发保养订单给商家抢");
		} else if (titlename.equals("美容报价")) {
			name.setText("按住发美容订单给商家抢");
		}
		// 获取选择状态
		questuintype = it.getIntExtra("type", 0);

		// 注册广播，收到 out 广播时关闭该Activity
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("out");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		initView();
		initmap();
	}

	private void initmap() {

		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmp);
		mBaiduMap = mMapView.getMap();

		// 设置地图生成的放大比例
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15);
		// Zoom level 15 is applied before the first location fix centres the map.
		mBaiduMap.setMapStatus(msu);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new fix every 500 ms, so the listener, and with it the merchant request, runs
		// repeatedly.
		option.setScanSpan(500);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	/**
	 * 定位监听，有新位置时请求商家数据并更新定位图层
	 */
	private class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			// Direction is fixed at 100 degrees; only accuracy, latitude and longitude come from
			// the fix.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			// A new merchant request is started on every fix that passes the null checks, and each
			// response redraws all markers.
			initNetValues(location);

			mBaiduMap.setMyLocationData(locData);
			// Only the first fix recentres the map, so later fixes do not undo the user's panning.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 请求网络数据。 获取商家列表。。
	 */
	private void initNetValues(BDLocation location) {
		// Fields are set before execute so doInBackground sends this fix's coordinates, page 1 and
		// page size 10.
		ProductTypeId = "";
		CustomerLongitude = location.getLongitude();
		CustomerLatitude = location.getLatitude();

		Discuss = "discuss";
		Away = "away";
		PageIndex = 1;
		PageSize = 10;

		callid = "20140101121320";
		sig = "";

		new GetNetWorkList().execute();
	}

	/**
	 * 地图上marker的点击事件
	 * 
	 */

	private void initMarkerClickEvent() {
		// 对Marker的点击
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				// 获得marker中的数据
				markerInfo = (Z_Network) marker.getExtraInfo().get("info");
				TextView location = new TextView(getApplicationContext());
				location.setBackgroundResource(R.drawable.popup);
				location.setTextColor(Color.WHITE);
				location.setPadding(30, 20, 50, 50);
				location.setText(markerInfo.getCompanyName());

				location.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

				// 获取经纬度
				LatLng ll = marker.getPosition();
				// Shifts the anchor 47 screen pixels up (y grows downward), e.g. a marker at (200,
				// 600) gets its window at (200, 553), so the popup sits above the marker icon.
				Point p = mBaiduMap.getProjection().toScreenLocation(ll);
				p.y -= 47;
				LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
				// 为弹出的InfoWindow添加点击事件
				InfoWindow mInfoWindow = new InfoWindow(location, llInfo,
						new OnInfoWindowClickListener() {
							@Override
							public void onInfoWindowClick() {
								Intent intents = new Intent(context,
										ZCompanyInfo.class);
								intents.putExtra("companyinfo", markerInfo
										.getCompanyId() + "");
								intents.putExtra("type", "shangjia");
								// A later put with the same key replaces the earlier one, so the
								// value sent is the type field.
								intents.putExtra("type", type);
								intents.putExtra("away", markerInfo.getAway() + "");
								intents.putExtra("CompanyLatitude",
										markerInfo.getCompanyLatitude());
								intents.putExtra("CompanyLongitude",
										markerInfo.getCompanyLongitude());
								context.startActivity(intents);
								mBaiduMap.hideInfoWindow();
							}
						});
				// 显示InfoWindow
				mBaiduMap.showInfoWindow(mInfoWindow);

				// Centres the map on the clicked marker without animation; returning true marks
				// the click as handled.
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.setMapStatus(u);
				return true;
			}
		});
	}

	/**
	 * 
	 * 【往地图上添加BitmapDescriptor】 以覆盖物（Overlay）的形式显示到地图上
	 */
	public void addInfosOverlay(List<Z_Network> infos) {
		Log.i("ttt", "来了sdfasdf");
		// clear removes every overlay, old markers included, so each call rebuilds the map from
		// the given list alone; an empty list just leaves the map cleared.
		mBaiduMap.clear();
		// One bitmap descriptor is shared by all markers of this redraw.
		bd = BitmapDescriptorFactory.fromResource(R.drawable.tubiao);
		for (Z_Network info : infos) {
			LatLng latLng = new LatLng(info.getCompanyLatitude(),
					info.getCompanyLongitude());
			OverlayOptions overlayOptions = new MarkerOptions().position(
					latLng).icon(bd).zIndex(5);
			Marker marker = (Marker) (mBaiduMap.addOverlay(overlayOptions));
			Bundle bundle = new Bundle();
			// The merchant object is stored in the marker so the click handler can get it back
			// without a lookup.
			bundle.putSerializable("info", info);
			marker.setExtraInfo(bundle);

		}
	}

	private void initView() {

		// 报价的标题控件
		onemoney = (TextView) findViewById(R.id.onemoney);
		onemoney.setText(titlename);
		// 输入方式切换控件
		jianImg = (ImageView) findViewById(R.id.jianpanshuru);
		yuyinImg = (ImageView) findViewById(R.id.yuyinshuru);
		jianRel = (RelativeLayout) findViewById(R.id.jianpan_rel);
		yuyinRel = (RelativeLayout) findViewById(R.id.yuyin_rel);

		address = (TextView) findViewById(R.id.address);
		address.setText(EApplication.getPosition());

		playvoice = (LinearLayout) findViewById(R.id.playvoice);

		startRecord = (RelativeLayout) findViewById(R.id.startRecord);
		popwindow = (RelativeLayout) findViewById(R.id.popwindow);

		anim = (ImageView) findViewById(R.id.anim);
		timer = (TextView) findViewById(R.id.timer);
		voicetime = (TextView) findViewById(R.id.voice_time);

		addImage = (ImageView) findViewById(R.id.addImage);
		back_rescue = (Button) findViewById(R.id.back_rescue);
		up = (RelativeLayout) findViewById(R.id.up);

		send_btn = (TextView) findViewById(R.id.send_btn);
		editText = (EditText) findViewById(R.id.editText);

		imageView3 = (ImageView) findViewById(R.id.imageView3);
		paly = (ImageView) findViewById(R.id.paly);
		typeValues = (TextView) findViewById(R.id.typeValues);
		textView2 = (TextView) findViewById(R.id.textView2);

		editText.addTextChangedListener(new TextWatcher() {

			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			/**
			 * @param s
			 *            改变后的文本
			 * @param start
			 *            改变后的开始位置
			 * @param before
			 *            改变前数据长度
			 * @param count
			 *            改变后数据长度
			 */
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Kept so afterTextChanged can see the full new text length.
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

				// Limits the text to 150 characters by deleting the characters over the limit just
				// before the cursor, where a keystroke or paste has put them.
				int num = 150 - s.length();
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				if (temp.length() > 150) {
					// Example: 148 characters with the cursor at the end and a 5-character paste
					// give length 153 and cursor 153, so tempSelection = 153 - 3 = 150 and
					// characters 150 to 153 are deleted, keeping the first 150.
					int tempSelection = selectionEnd - (temp.length() - 150);
					s.delete(tempSelection, selectionEnd);
					// setText runs the watcher again, but the text is now 150 long, so nothing
					// more is deleted.
					editText.setText(s);
					editText.setSelection(tempSelection);
					Toast.makeText(context, "输入字数超限,最多输入150字", 500).show();
				}

			}
		});
		// 各种监听

		// 发送文字订单给商家
		send_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only text is ignored; otherwise the trimmed text replaces
				// the voice widgets in the playback panel and marks text as the upload content.
				if (!editText.getText().toString().trim().equals("")) {
					upLoadAction = 2;
					jianRel.setVisibility(View.GONE);
					playvoice.setVisibility(View.VISIBLE);
					imageView3.setVisibility(View.GONE);
					paly.setVisibility(View.GONE);
					textView2.setVisibility(View.GONE);
					voicetime.setVisibility(View.GONE);
					typeValues.setVisibility(View.VISIBLE);
					typeValues.setText(editText.getText().toString().trim());
				}
			}
		});

		// 以下是发布内容，语音内容。
		up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (EApplication.isNetworkConnected(context)) {

					// Sends the text shown in the panel together with the recording path;
					// upLoadAction stays 0 until text is confirmed or a recording of at least one
					// second is made.
					String typevalues = typeValues.getText().toString().trim();

					String vicepath = filepath + "/" + voiceName;

					UploadFiles.startImageTask(context, vicepath, typevalues,
							questuintype, upLoadAction);

				} else {
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 返回退出键
		back_rescue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 添加照片
		addImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Images saved earlier are deleted first, so each visit to ZPhoto starts from
				// none; action 4 is passed to it.
				if (!SaveImage.values.isEmpty()) {
					SaveImage.deleteImageFile();
				}
				Intent intent = new Intent(RequestAndQuotation_Map.this,
						ZPhoto.class);
				intent.putExtra("action", activityAction);
				startActivity(intent);
			}
		});

		// 播放语音
		playvoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three states: playing means pause; no player means build one from the recorded
				// file; paused means resume. A failed prepare releases the player, so the next
				// tap loads the file again.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					paly.setBackgroundResource(R.drawable.bofang);
					mediaPlayer.pause();
				} else if (mediaPlayer == null) {
					try {
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setDataSource(filepath + "/" + voiceName);
						mediaPlayer.prepare();
						paly.setBackgroundResource(R.drawable.luyin);

						mediaPlayer
								.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										paly.setBackgroundResource(R.drawable.bofang);
									}
								});

						mediaPlayer.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						mediaPlayer.release();
						mediaPlayer = null;
					} catch (SecurityException e) {
						e.printStackTrace();
						mediaPlayer.release();
						mediaPlayer = null;
					} catch (IllegalStateException e) {
						e.printStackTrace();
						mediaPlayer.release();
						mediaPlayer = null;
					} catch (IOException e) {
						e.printStackTrace();
						mediaPlayer.release();
						mediaPlayer = null;
					}

				} else {
					paly.setBackgroundResource(R.drawable.luyin);
					mediaPlayer.start();
				}
			}
		});

		// 长按录音
		startRecord.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Recording needs the external storage directory to exist; otherwise only a toast
				// is shown.
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(RequestAndQuotation_Map.this, "No SDCard", Toast.LENGTH_SHORT)
							.show();
				} else {
					islong = true;
					filepath = getRoute();
					// Every .mp3 in the directory is removed first; the file name is fixed, so
					// only one recording is ever kept.
					DelateFile(filepath);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {

						}
					}, POLL_INTERVAL);

					popwindow.setVisibility(View.VISIBLE);
					timer.setText("0");

					// Resets the counter that MyThread raises, which gives this recording's length
					// in seconds.
					time = 0;

					if (isFirst) {
						thread = new Thread(new MyThread());
						thread.start();
					}

					voiceName = "CheBaoBao_JX" + ".mp3";

					// 这下面开始录音
					start(voiceName);
				}
				return false;
			}
		});

		// 上拖抬起键
		startRecord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Only a release that follows a long press ends a recording; islong is cleared
					// here, so later plain taps do not reach this branch.
					if (islong) {
						islong = false;
						try {
							stop();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The seconds counted since the long press become the recording length.
						voice_time = time;
						// A release before the first one-second tick hides the popup and keeps the
						// previous upload choice.
						if (time < 1) {
							Toast.makeText(RequestAndQuotation_Map.this,
									"录音时间太短，请重新录音", Toast.LENGTH_LONG).show();
							isFirst = false;
							popwindow.setVisibility(View.GONE);
						} else {
							// A recording of at least one second becomes the upload content and is
							// shown in the playback panel.
							upLoadAction = 1;
							popwindow.setVisibility(View.GONE);
							Thread.interrupted();
							isFirst = false;
							voicetime.setText(voice_time + "");
							yuyinRel.setVisibility(View.GONE);
							playvoice.setVisibility(View.VISIBLE);
						}
					}
					break;
				}
				return false;
			}
		});

		jianImg.setOnClickListener(this);
		yuyinImg.setOnClickListener(this);

	}

	/**
	 * Removes any pending poll before stopping the meter, so the icon reset below is not
	 * overwritten by a late poll.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		anim.setImageResource(R.drawable.huatong0);

	}

	/**
	 * Records into filepath/name; the first poll runs 300 ms later and then reposts itself.
	 */
	private void start(String name) {

		mSensor.start(filepath, name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);

	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();

		}
	};

	/**
	 * Polls the recorder level and schedules itself again every 300 ms until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {

			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	/**
	 * The level is truncated to an int and two values share each icon: 0–1 is huatong0 up to 10–11
	 * as huatong5, e.g. 7.8 becomes 7 and shows huatong3; values above 11 and below 0 also fall to
	 * huatong5.
	 */
	private void updateDisplay(double signalEMA) {
		System.out.println("获取的值：" + signalEMA);
		switch ((int) signalEMA) {
		case 0:
		case 1:
			anim.setImageResource(R.drawable.huatong0);
			break;
		case 2:
		case 3:
			anim.setImageResource(R.drawable.huatong1);
			break;
		case 4:
		case 5:
			anim.setImageResource(R.drawable.huatong2);
			break;
		case 6:
		case 7:
			anim.setImageResource(R.drawable.huatong3);
			break;
		case 8:
		case 9:
			anim.setImageResource(R.drawable.huatong4);
			break;
		case 10:
		case 11:
			anim.setImageResource(R.drawable.huatong5);
			break;
		case R.id.back_rescue:
			finish();
			break;

		default:
			anim.setImageResource(R.drawable.huatong5);
			break;
		}
	}

	/**
	 * Uses external storage when it is mounted, otherwise the system root directory, and appends
	 * "/JX".
	 */
	private String getRoute() {
		String path = "";
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			path = sdDir.getPath() + "/JX";
		} else {
			File sd = Environment.getRootDirectory();
			path = sd.getPath() + "/JX";
		}
		System.out.println("文件路径：" + path);
		File file = new File(path);
		// Creates the directory when missing; the path is returned whether or not mkdirs
		// succeeded.
		if (!file.exists()) {
			file.mkdirs();
			System.out.println("路径创建成功");
		} else {

			System.out.println("路径存在");
		}

		return path;
	}

	private void DelateFile(String path) {
		File f = new File(path);
		File[] file = f.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, so there is
		// nothing to delete.
		if (file == null)
			return;
		for (int i = 0; i < file.length; i++) {
			// Only names ending in ".mp3" are deleted, and failed deletions are not reported.
			if (file[i].toString().endsWith(".mp3"))
				file[i].delete();
		}
	}

	// 监听事件

	@Override
	public void onClick(View v) {
		// Switches between the keyboard and voice panels, showing one and hiding the other.
		switch (v.getId()) {
		case R.id.jianpanshuru:

			yuyinRel.setVisibility(View.GONE);
			jianRel.setVisibility(View.VISIBLE);

			break;
		case R.id.yuyinshuru:

			jianRel.setVisibility(View.GONE);
			yuyinRel.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	// 系统生命周期

	@Override
	protected void onPause() {
		// The map view needs the activity's pause and resume forwarded to it.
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
		if (mediaPlayer != null) {
			mediaPlayer.stop();// 先停止播放
			mediaPlayer.release();
		}
		// MyThread checks this flag after each sleep, so at most one more tick is posted after
		// destruction.
		isRun = false;
		unregisterReceiver(mBroadcastReceiver);
		// Cleared so a pending GetNetWorkList result is ignored in onPostExecute.
		if (EApplication.TASK_RUN) {
			EApplication.TASK_RUN = false;
		}
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
		// 关闭定位图层
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		// 释放map
		if (mMapView != null) {
			mMapView.onDestroy();
			// Nulling the map view makes later location callbacks return early in
			// onReceiveLocation.
			mMapView = null;
		}

		// The image lists are static, so they are emptied here to keep photos from leaking into
		// the next screen.
		if (SaveImage.values != null) {
			SaveImage.values.clear();
		}
		if (SaveImage.Files != null) {
			SaveImage.Files.clear();
		}
		deleteDatabase(filepath);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back deletes the saved images once any are present.
		if (keyCode == KeyEvent.KEYCODE_BACK && !SaveImage.values.isEmpty()) {
			SaveImage.deleteImageFile();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 请求个商家的数据
	 * 
	 */
	private class GetNetWorkList extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Any failure of the request leaves msg null, which onPostExecute reports as a failed
			// merchant lookup.
			String msg = null;
			try {
				msg = WebResponse.GetNetworkList("", ProductTypeId,
						CustomerLongitude, CustomerLatitude, Discuss, Away,
						PageIndex, PageSize, callid, sig, KmRange);
				Log.i("ttt", msg+"898989898898");
			} catch (Exception e) {
				e.printStackTrace();
				msg = null;
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (EApplication.TASK_RUN) {
				if (result != null) {
					try {
						// A successful parse replaces all markers and sets the click listener
						// again, replacing the one set by the previous response; a JSON error only
						// dismisses the dialog and leaves the old markers.
						net = JsonResoponse.jsonZ__Network(result);
						addInfosOverlay(net);
						initMarkerClickEvent();
						dialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss();
					}


				} else {
					dialog.dismiss();
					Toast.makeText(context, "商家获取失败", 500).show();
				}
			}
		}
	}
}
