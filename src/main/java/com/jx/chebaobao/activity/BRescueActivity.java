/*
 * Shows a Baidu map that follows the device location, fetches nearby companies from a web service
 * and lets the user report a problem by voice or text, with images. Each location fix from
 * MyLocationListenner copies the position into the request fields and runs GetNetWorkList, whose
 * result becomes map markers; tapping a marker opens an info window, and tapping that window opens
 * ZCompanyInfo. A long press on startRecord records an mp3 through SoundMeter while MyThread ticks
 * the seconds counter via handler, and releasing ends it. The send button takes typed text
 * instead, and up passes text, voice path and upLoadAction to UploadFiles.startImageTask.
 */
package com.jx.chebaobao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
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
import com.jx.chebaobao.adapter.QuestionAdapter;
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

/**
 * Activity for the map, the recording and the report form; it also handles the keyboard and voice
 * toggle clicks itself.
 */
@SuppressLint("NewApi")
public class BRescueActivity extends Activity implements OnClickListener {

	private RelativeLayout up;
	private TextView address;
	private TextView send_btn;
	private ImageView paly;
	/**
	 * Static, so it holds the image view of the most recently created instance of this activity.
	 */
	public static ImageView addImage;
	private Button back_rescue;
	private ImageView anim;
	private RelativeLayout startRecord;
	private ImageView jianImg;
	private ImageView yuyinImg;
	private RelativeLayout jianRel;
	private RelativeLayout yuyinRel;
	private ImageView imageView3;
	private EditText editText;
	private LinearLayout playvoice;
	private Context context;
	private TextView timer;
	private TextView textView2;
	private TextView voicetime;
	private ProgressBar pb;
	private TextView typeValues;
	private RelativeLayout popwindow;
	private QuestionAdapter adapter;
	// 定位相关
	LocationClient mLocClient;
	/**
	 * Registered with mLocClient in initmap; it receives every fix.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	MapView mMapView;
	BaiduMap mBaiduMap;
	BitmapDescriptor mCurrentMarker;
	/**
	 * Cleared on the first fix, so the map is centred on the user only once.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	/**
	 * Runs mPollTask on the main thread while a recording is in progress.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Milliseconds between amplitude polls, and the delay before the first poll.
	 */
	private static final int POLL_INTERVAL = 300;
	private boolean isShosrt = false;
	/**
	 * Loop condition of MyThread; onDestroy clears it.
	 */
	private boolean isRun = true;
	/**
	 * The counter thread starts only while this is true; it is cleared on the first release, so
	 * later recordings reuse the thread that is still ticking.
	 */
	private boolean isFirst = true;
	private Thread thread;
	private String filepath;
	private String voiceName;
	private MediaPlayer mediaPlayer;
	private int time;
	private SoundMeter mSensor;
	private Dialog dialog;

	private String sig = "";
	/**
	 * Passed to ZPhoto as the "action" extra.
	 */
	private int activityAction = 1;
	/**
	 * 0 until a recording is kept (1) or text is sent (2); the value goes to the upload call.
	 */
	private int upLoadAction = 0;
	/**
	 * Passed to the upload call as the question type.
	 */
	private int questuintype = 8;
	private int CompanyAreaId = 0;

	// 下面是service用到的参数
	private String ProductTypeId = "8";
	/**
	 * These request fields are overwritten by initNetValues before each fetch and read by
	 * GetNetWorkList in the background.
	 */
	private double CustomerLongitude = 0.0;
	private double CustomerLatitude = 0.0;
	private String Discuss = "";
	private String Away = "";
	private int PageIndex = 0;
	private int PageSize = 0;
	/**
	 * Range value sent with every company-list request.
	 */
	private String KmRange = "3000";
	/**
	 * Replaced by each parsed response and drawn by addInfosOverlay.
	 */
	List<Z_Network> net = new ArrayList<Z_Network>();
	private BitmapDescriptor bd;
	private Z_Network markerInfo;
	/**
	 * Seconds counted when the recording button was released.
	 */
	private int voice_time;
	/**
	 * Sent to ZCompanyInfo as the "type" extra.
	 */
	private String type = "shangjia";
	// 录音计时
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				time++;
				timer.setText(time + "");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// TASK_RUN is set here and checked by GetNetWorkList before touching the views, and
		// onDestroy clears it.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		EApplication.TASK_RUN = true;
		context = this;
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.b_rescue);
		mSensor = new SoundMeter();
		// Starts each screen with an empty list of picked images.
		SaveImage.values = new ArrayList<>();
		// 用于判断应用是否退出
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("out");
		// An "out" broadcast finishes this screen; onDestroy unregisters the receiver.
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		// 显示加载进度条
		dialog = Z_PopuWindou.createLoadingDialog(context, "");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		initView();
		initmap();
	}

	/**
	 * Sets zoom 15, turns on the location layer and starts a client that uses GPS, reports bd09ll
	 * coordinates and delivers a fix every 500 ms to myListener.
	 */
	private void initmap() {
		mMapView = (MapView) findViewById(R.id.bmp);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(msu);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 声明LocationClient类
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// 设置是否打开GPS
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// 设置请求间隔时间
		option.setScanSpan(500);
		// 设置定位参数
		mLocClient.setLocOption(option);
		// 开启定位器
		mLocClient.start();
	}

	/**
	 * Called for every fix, so a new GetNetWorkList is started about every 500 ms; each task reads
	 * these fields when it runs.
	 */
	private void initNetValues(BDLocation location) {
		// Replaces the initial "8", so requests are made with an empty product type.
		ProductTypeId = "";
		CustomerLongitude = location.getLongitude();
		CustomerLatitude = location.getLatitude();
		addre = location.getAddrStr();
		Discuss = "discuss";
		Away = "away";
		PageIndex = 1;
		PageSize = 10;
		callid = "20140101121320";
		sig = "";
		task = new GetNetWorkList();
		task.execute();
	}

	/**
	 * Installed after each successful fetch; the listener shows an info window above the tapped
	 * marker and recentres the map on it.
	 */
	private void initMarkerClickEvent() {
		// 对Marker的点击
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				// 获得marker中的数据
				markerInfo = (Z_Network) marker.getExtraInfo().get("info");
				TextView location = new TextView(getApplicationContext());
				location.setBackgroundResource(R.drawable.popup);
				location.setTextColor(Color.WHITE);
				location.setPadding(30, 20, 50, 50);
				location.setText(markerInfo.getCompanyName());
				location.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				InfoWindow mInfoWindow;
				// 获取marker的位置信息（经纬度），用于在地图中显示InfoWindow
				LatLng ll = marker.getPosition();
				// The marker position is moved to screen pixels, raised 47 px and converted back,
				// so the window sits above the icon; a marker drawn at y = 500 gets its window
				// anchored at y = 453.
				Point p = mBaiduMap.getProjection().toScreenLocation(ll);
				// 设置偏移
				p.y -= 47;
				LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
				// 利用获取到的位置信息和创建的view，实例化InfoWindow
				mInfoWindow = new InfoWindow(location, llInfo,
						new OnInfoWindowClickListener() {
							@Override
							public void onInfoWindowClick() {
								Intent intents = new Intent(context,
										ZCompanyInfo.class);
								intents.putExtra("companyinfo", markerInfo
										.getCompanyId() + "");
								intents.putExtra("type", "shangjia");
								// A second put with the same key replaces the first, so the value
								// of type is what ZCompanyInfo receives.
								intents.putExtra("type", type);
								intents.putExtra("away", markerInfo.getAway() + "");
								intents.putExtra("CompanyLatitude",
										markerInfo.getCompanyLatitude());
								intents.putExtra("CompanyLongitude",
										markerInfo.getCompanyLongitude());
								context.startActivity(intents);
								// The window is hidden once the company screen has been started.
								mBaiduMap.hideInfoWindow();
							}
						});
				// 将infowindow显示到地图上面
				mBaiduMap.showInfoWindow(mInfoWindow);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.setMapStatus(u);
				// Returning true marks the tap as handled by this listener.
				return true;
			}
		});
	}

	/**
	 * 向地图添加Marker
	 * 
	 * @param infos
	 */
	public void addInfosOverlay(List<Z_Network> infos) {
		Log.i("ttt", "来了sdfasdf");
		// Clearing the map removes the previous markers and any open info window before the new
		// list is drawn.
		mBaiduMap.clear();
		// One icon descriptor is shared by all markers of this list.
		bd = BitmapDescriptorFactory.fromResource(R.drawable.tubiao);
		for (Z_Network info : infos) {
			// 位置
			LatLng latLng = new LatLng(info.getCompanyLatitude(),
					info.getCompanyLongitude());
			OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
					.icon(bd).zIndex(5);
			Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
			Bundle bundle = new Bundle();
			// The onMarkerClick listener reads this back under the same "info" key.
			bundle.putSerializable("info", info);
			marker.setExtraInfo(bundle);
		}
	}

	private void initView() {

		pb = (ProgressBar) findViewById(R.id.progressBar2);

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
		pd = new ProgressDialog(context);
		pd.setMessage("Loding");
		// 限制输入字数
		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Maximum number of characters allowed in the text box.
				int num = 150;
				int i = num - s.length();
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// The limit is 150 characters; when a keystroke or paste goes past it, the
				// characters over the limit are removed from just before the cursor and the text is
				// set again, which calls this watcher once more, now within the limit.
				if (temp.length() > num) {
					// Example: 150 characters, cursor at the end, 5 more pasted; temp length is
					// 155, selectionEnd is 155, tempSelection is 150, and characters 150 to 155
					// are deleted.
					int tempSelection = selectionEnd - (temp.length() - num);
					s.delete(tempSelection, selectionEnd);
					editText.setText(s);
					editText.setSelection(tempSelection);
					Toast.makeText(context, "输入字数超限,最多输入" + num + "字", 500)
							.show();
				}
			}
		});

		send_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only text is ignored and changes nothing.
				if (!editText.getText().toString().trim().equals("")) {
					// The trimmed text is shown in typeValues in place of the voice controls and
					// upLoadAction becomes 2.
					upLoadAction = 2;
					jianRel.setVisibility(View.GONE);
					playvoice.setVisibility(View.VISIBLE);
					imageView3.setVisibility(View.GONE);
					paly.setVisibility(View.GONE);
					textView2.setVisibility(View.GONE);
					voicetime.setVisibility(View.GONE);
					typeValues.setVisibility(View.VISIBLE);
					typeValues.setText(editText.getText().toString().trim());
					httpAction = 1;
				}
			}
		});
		// 完成错误信息提交
		up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a connection only a toast is shown and nothing is sent.
				if (EApplication.isNetworkConnected(context)) {
					String typevalues = typeValues.getText().toString().trim();
					// Built the same way whether or not a recording exists; before any long press
					// both parts are null and the string is "null/null".
					String vicepath = filepath + "/" + voiceName;
					UploadFiles.startImageTask(context, vicepath, typevalues,
							questuintype, upLoadAction);
				} else {
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 点击返回
		back_rescue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Images already picked are deleted before the picker opens again.
				if (!SaveImage.values.isEmpty()) {
					SaveImage.deleteImageFile();
				}
				Intent intent = new Intent(BRescueActivity.this, ZPhoto.class);
				intent.putExtra("action", activityAction);
				startActivity(intent);
			}
		});
		playvoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// One MediaPlayer is created lazily and reused for pause and resume; a failed
				// prepare releases it, so the next tap loads the file again.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					// 当前正在播放就暂停
					paly.setBackgroundResource(R.drawable.bofang);
					mediaPlayer.pause();
				} else if (mediaPlayer == null) {
					// On the first tap the recorded file is loaded and played; while playing the
					// icon shows the pause state and completion sets it back.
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
		// 长按录音机
		startRecord.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Without external storage directory no recording starts.
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(BRescueActivity.this, "No SDCard",
							Toast.LENGTH_SHORT).show();
				} else {
					// Marks this press as a recording so the touch listener stops it on release.
					islong = true;
					filepath = getRoute();
					// Earlier mp3 files in the folder are removed, so the folder holds only the
					// new recording.
					DelateFile(filepath);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
						}
					}, POLL_INTERVAL);
					popwindow.setVisibility(View.VISIBLE);
					timer.setText("0");
					// The counter restarts at 0 for each recording; ticks come from MyThread.
					time = 0;
					if (isFirst) {
						thread = new Thread(new MyThread());
						thread.start();
					}
					// Every recording uses this name, so a new one replaces the last.
					voiceName = "CheBaoBao_JX.mp3";
					start(voiceName);
				}
				return false;
			}
		});
		startRecord.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:

					// islong is set by a long press and cleared here, so a release after a short
					// tap ends no recording.
					if (islong) {
						islong = false;
						try {
							stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// time counts the ticks since the long press; 0 means no tick arrived and
						// the recording is rejected.
						voice_time = time;
						if (time < 1) {
							Toast.makeText(BRescueActivity.this, "录音时间太短，请重新录音",
									Toast.LENGTH_LONG).show();
							isFirst = false;
							popwindow.setVisibility(View.GONE);
						} else {
							try {
								// A kept recording sets upLoadAction to 1 and swaps the voice
								// panel for the playback row showing its length.
								upLoadAction = 1;
								popwindow.setVisibility(View.GONE);
								// Clears the interrupted flag of the main thread; MyThread keeps
								// running.
								Thread.interrupted();
								isFirst = false;
								voicetime.setText(voice_time + "");
								yuyinRel.setVisibility(View.GONE);
								playvoice.setVisibility(View.VISIBLE);
								httpAction = 1;
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				}
				// Returning false lets the view handle the touch too, which is what detects the
				// long press.
				return false;
			}
		});
		jianImg.setOnClickListener(this);
		yuyinImg.setOnClickListener(this);
	}

	/**
	 * 停止录音
	 * 
	 * @Title: stop
	 */
	private void stop() {
		// Both pending tasks are removed so no further amplitude polls run after the sensor stops.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		anim.setImageResource(R.drawable.huatong0);
	}

	/**
	 * 初始化录音设置
	 * 
	 * @param name
	 * @Title: start
	 */
	private void start(String name) {
		// The sensor writes to filepath/name; the first amplitude poll runs 300 ms later.
		mSensor.start(filepath, name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * 绘制录音图片
	 * 
	 * @Title: updateDisplay
	 * @param signalEMA
	 */
	private void updateDisplay(double signalEMA) {
		System.out.println("获取的值：" + signalEMA);
		// The amplitude is truncated to an int and each pair of values picks one image: 4.7
		// becomes 4 and shows huatong2, and 12 or more falls to default and shows huatong5.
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
	 * Stops the recording when run; stop removes it from the handler.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reposts itself after each poll, so it repeats every 300 ms until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};
	private String addre;
	private boolean islong;
	private int httpAction;
	private String callid;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any other action is ignored.
			if (action.equals("out")) {
				BRescueActivity.this.finish();
			}
		}
	};

	/**
	 * 获取语音文件的存储路径
	 * 
	 * @Title: getRoute
	 * @return
	 */
	private String getRoute() {
		// Uses the external storage root when it is mounted, otherwise the system root directory,
		// and appends "JX"; the folder is created if missing.
		String directoryPath;
		// 判断SD卡是否可用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = Environment.getExternalStorageDirectory();
			directoryPath = file.getPath() + "/" + "JX";
		} else {
			// 使用内部存储器
			File file = Environment.getRootDirectory();
			directoryPath = file.getPath() + "/" + "JX";
		}
		System.out.println("文件路径：" + directoryPath);
		File file = new File(directoryPath);
		if (!file.exists()) {
			file.mkdirs();
			System.out.println("路径创建成功");
		} else {
			System.out.println("路径存在");
		}
		return directoryPath;
	}

	/**
	 * 删除目录下的mp3文件
	 * 
	 * @Title: DelateFile
	 * @param path
	 */
	private void DelateFile(String path) {
		// Looks only at the direct children of path and deletes those whose path ends in ".mp3".
		File f = new File(path);
		File[] file = f.listFiles();
		// 目录不存在或无法读取时没有可删除的文件
		if (file == null) {
			return;
		}
		for (int i = 0; i < file.length; i++) {
			if (file[i].toString().endsWith(".mp3")) {
				file[i].delete();
			}
		}
	}

	/**
	 * Counts seconds for the recording timer by sending a message to handler after each one-second
	 * sleep.
	 */
	public class MyThread implements Runnable {
		@Override
		public void run() {
			// onDestroy sets isRun false, which ends this loop.
			while (isRun) {
				try {
					// The first tick arrives one second after the thread starts.
					Thread.sleep(1000);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Shows the keyboard panel or the voice panel and hides the other.
		switch (v.getId()) {
		case R.id.jianpanshuru:
			yuyinRel.setVisibility(View.GONE);
			jianRel.setVisibility(View.VISIBLE);
			break;
		case R.id.yuyinshuru:
			jianRel.setVisibility(View.GONE);
			yuyinRel.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			// Direction is fixed at 100; accuracy and position come from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Each fix starts a new company-list fetch at the new position.
			initNetValues(location);// 加载数据
			// Only the first fix animates the map, so later fixes do not undo the user panning.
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

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The player is stopped and released only if it was created.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		// MyThread exits after its current sleep finishes.
		isRun = false;
		unregisterReceiver(mBroadcastReceiver);
		if (EApplication.TASK_RUN) {
			// Once cleared, a task that finishes later skips its view updates, including the
			// dialog dismiss.
			EApplication.TASK_RUN = false;
		}
		// 退出时销毁定位
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// 关闭定位图层
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		if (mMapView != null) {
			// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.onDestroy()
			mMapView.onDestroy();
			// Set to null so the location listener ignores fixes that arrive after destruction.
			mMapView = null;
		}
		// 退出界面后清空bitmap
		if (SaveImage.values != null) {
			// Picked images are cleared so a new screen starts without them.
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
		// Back deletes the picked image files while there are any.
		if (keyCode == KeyEvent.KEYCODE_BACK && !SaveImage.values.isEmpty()) {
			SaveImage.deleteImageFile();
		}
		return super.onKeyDown(keyCode, event);
	}

	private ProgressDialog pd;
	GetNetWorkList task;

	/**
	 * Fetches the company list from the web service in the background and draws it on the map on
	 * the main thread.
	 */
	private class GetNetWorkList extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			try {
				// The request uses the field values at run time, as set by the last initNetValues
				// call.
				s = WebResponse.GetNetworkList("", ProductTypeId,
						CustomerLongitude, CustomerLatitude, Discuss, Away,
						PageIndex, PageSize, callid, sig, KmRange);
				Log.i("ttt", s + "898989898898");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is null only when the request threw; a JSON parse failure is caught below.
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (EApplication.TASK_RUN) {
				if (result != null) {
					try {
						// On success the list is replaced, markers are redrawn, the marker
						// listener is installed and the loading dialog is closed.
						net = JsonResoponse.jsonZ__Network(result);
						addInfosOverlay(net);
						initMarkerClickEvent();
						dialog.dismiss();
					} catch (JSONException e) {
						// A JSON parse failure leaves the existing markers in place and only
						// closes the dialog.
						e.printStackTrace();
						dialog.dismiss();
					}
				} else {
					// A null result means the request threw; the dialog is closed and a toast
					// reports the failure.
					dialog.dismiss();
					Toast.makeText(context, "商家获取失败", 500).show();
				}
			}
		}
	}

}
