/*
 * Runs a consultation screen where the user describes a problem either as typed text of up to 150
 * characters or as a voice clip recorded while a button is held down. Either route then loads
 * question types from the server into a grid. Picking a type and tapping upload hands the text,
 * the recording path, the type id and the mode to UploadFiles. State shared between the listeners
 * includes upLoadAction (0 until a text send or recording, then 2 for text and 1 for voice) and
 * questuintype (0 until a grid pick), plus filepath and voiceName, which are set when a recording
 * starts. A background thread ticks time through handler once a second, and a 300 ms poll of
 * SoundMeter drives the microphone image; onDestroy stops the ticker, releases the player and
 * clears the shared SaveImage lists.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.jx.chebaobao.R;
import com.jx.chebaobao.adapter.QuestionAdapter;
import com.jx.chebaobao.bean.Question;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.JsonResoponse;
import com.jx.chebaobao.viewtool.SaveImage;
import com.jx.chebaobao.viewtool.SoundMeter;
import com.telrovo.upload.UploadFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BConsultationActivity extends Activity implements OnClickListener {

	private EditText editText;
	private Button back_rescue;
	private LinearLayout playvoice;
	private TextView typeValues, textView2, address, timer, voicetime, send_btn;
	private GridView grid;
	private RelativeLayout up, startRecord, popwindow, yuyinRel, jianRel;
	private ImageView anim, imageView3, paly, jianImg, yuyinImg;
	/**
	 * Static, so it is shared by every instance of this class; it is reassigned on each initView
	 * call.
	 */
	public static ImageView addImage;

	private MediaPlayer mediaPlayer;
	private Context context;
	private QuestionAdapter adapter;

	private ProgressBar pb;

	private List<Question> data;

	/**
	 * httpAction picks the branch in GetQuestionTypeTask (1 loads question types, 2 shows the
	 * dialog and reports OK without a request); time counts ticker seconds and voice_time keeps
	 * its value at release.
	 */
	private int httpAction, questuintype, voice_time, time;

	private ProgressDialog pd;
	private long startVoiceT;
	private SoundMeter mSensor;

	private Handler mHandler = new Handler();
	private boolean isShosrt = false;
	/**
	 * Keeps MyThread looping; it is only cleared in onDestroy.
	 */
	private boolean isRun = true;
	/**
	 * The ticker thread is started only on the first long press; after any release this turns
	 * false, so later recordings reuse the same thread and just reset time to 0.
	 */
	private boolean isFirst = true;
	/**
	 * Set when a recording starts, so that ACTION_UP stops and handles a recording only if one was
	 * begun by a long press.
	 */
	private boolean islong;
	private Thread thread;
	private String voiceName;
	/**
	 * Sent as-is to WebResponse.GetQuestionType; it is not changed in this class.
	 */
	private String sig = "";
	private String filepath;
	private static final int POLL_INTERVAL = 300;
	/**
	 * Passed to ZPhoto as the "action" extra.
	 */
	private int activityAction = 2;
	private int upLoadAction = 0;
	/**
	 * Created on the main thread, so its messages run there; message 1 adds one second to time and
	 * shows it in timer.
	 */
	private Handler handler = new Handler() {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.b_consultation);
		mSensor = new SoundMeter();
		// Replaces the shared static image list, so images picked on an earlier visit to this
		// screen are not carried over.
		SaveImage.values = new ArrayList<>();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("out");
		// Registered here and unregistered in onDestroy; an "out" broadcast closes this screen.
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		initView();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("out")) {
				finish();
			}
		}
	};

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
		grid = (GridView) findViewById(R.id.wenti);
		up = (RelativeLayout) findViewById(R.id.up);
		send_btn = (TextView) findViewById(R.id.send_btn);
		editText = (EditText) findViewById(R.id.editText);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		paly = (ImageView) findViewById(R.id.paly);
		typeValues = (TextView) findViewById(R.id.typeValues);
		textView2 = (TextView) findViewById(R.id.textView2);
		// 对文本框控制字数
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
				int num = 150;
				// 还可以输入的字数
				int number = num - s.length();
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// The limit is 150 characters. Typing or pasting past it deletes the characters over
				// the limit from just before the cursor, so the text drops back to 150 and the
				// cursor stays after what was kept.
				if (temp.length() > num) {
					// Example: pasting 5 characters at the end of 150 gives a length of 155 with
					// selectionEnd at 155, so tempSelection is 150 and characters 150 to 155 are
					// deleted.
					int tempSelection = selectionEnd - (temp.length() - num);
					s.delete(tempSelection, selectionEnd);
					// Setting the text fires this watcher again, but the text is now at 150 so
					// nothing more is trimmed.
					editText.setText(s);
					editText.setSelection(tempSelection);
					Toast.makeText(context, "输入字数超限,最多输入" + num + "字", 500)
							.show();
				}
			}
		});
		// 准备请求对话框
		pd = new ProgressDialog(context);
		pd.setMessage("Loding");
		// 发送
		send_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Empty or whitespace-only text does nothing; otherwise the trimmed text replaces
				// the voice views in the playback area and the question types are loaded.
				if (!editText.getText().toString().trim().equals("")) {
					upLoadAction = 2;
					jianRel.setVisibility(View.GONE);
					playvoice.setVisibility(View.VISIBLE);
					data = new ArrayList<Question>();
					imageView3.setVisibility(View.GONE);
					paly.setVisibility(View.GONE);
					textView2.setVisibility(View.GONE);
					voicetime.setVisibility(View.GONE);
					typeValues.setVisibility(View.VISIBLE);
					typeValues.setText(editText.getText().toString().trim());
					httpAction = 1;
					new GetQuestionTypeTask().execute();
				}
			}
		});
		// 上传图片
		up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked first, and a question type must then be picked in the
				// grid, because questuintype stays 0 until then.
				if (EApplication.isNetworkConnected(context)) {
					if (questuintype == 0) {
						Toast.makeText(context, "请选择问题类型", Toast.LENGTH_SHORT)
								.show();
					} else {
						String typevalues = typeValues.getText().toString()
								.trim();
						// The recording path is built the same way in both modes; upLoadAction
						// tells UploadFiles whether the upload is voice or text.
						String vicepath = filepath + "/" + voiceName;
						UploadFiles.startImageTask(context, vicepath,
								typevalues, questuintype, upLoadAction);
					}
				} else {
					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// GridView监听事件
		grid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes data, which is the same list the adapter was built from in
				// onPostExecute.
				questuintype = data.get(position).getQuestionTypeId();
				Log.i("ttt", questuintype + "");
				adapter.setselect(position);
				adapter.notifyDataSetChanged();
			}
		});
		// 退出
		back_rescue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 添加图片
		addImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any images picked earlier are deleted before the picker opens, so each pick
				// starts empty.
				if (!SaveImage.values.isEmpty()) {
					SaveImage.deleteImageFile();
				}
				Intent intent = new Intent(BConsultationActivity.this,
						ZPhoto.class);
				intent.putExtra("action", activityAction);
				startActivity(intent);
			}
		});
		// 播放语音
		playvoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A null player means nothing has been played yet, or the recording could not be
				// loaded. It is built once from the recorded file, and later taps only pause or resume
				// it.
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
									public void onCompletion(MediaPlayer arg0) {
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
		// 录音的长按事件
		startRecord.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if (android.os.Environment.getExternalStorageDirectory()
						.exists()) {
					islong = true;
					// Every .mp3 in the recording folder is deleted first; because voiceName is
					// fixed, only one recording ever exists there.
					filepath = getRoute();
					DelateFile(filepath);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
						}
					}, POLL_INTERVAL);
					// The recording popup opens with the counter reset to 0 before recording
					// starts.
					popwindow.setVisibility(View.VISIBLE);
					timer.setText("0");
					time = 0;
					if (isFirst) {
						thread = new Thread(new MyThread());
						thread.start();
					}
					voiceName = "CheBaoBao_JX.mp3";
					start(voiceName);
				} else {
					Toast.makeText(BConsultationActivity.this, "No SDCard",
							Toast.LENGTH_SHORT).show();
				}
				// Returning false does not mark the long press as consumed.
				return false;
			}
		});

		// 录音的触摸事件
		startRecord.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (islong) {
						islong = false;
						try {
							stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// time counts whole ticks since the press, so a release within the first
						// second leaves it at 0 and takes the too-short branch.
						voice_time = time;
						// A too-short clip is still stopped, but the screen stays on voice input
						// and no question types are requested.
						if (time < 1) {
							Toast.makeText(BConsultationActivity.this,
									"录音时间太短，请重新录音", Toast.LENGTH_LONG).show();
							isFirst = false;
							popwindow.setVisibility(View.GONE);
						} else {
							// A kept recording switches the mode to voice, shows its length in
							// seconds on the playback bar and requests the question types.
							upLoadAction = 1;
							popwindow.setVisibility(View.GONE);
							Thread.interrupted();
							isFirst = false;
							voicetime.setText(voice_time + "");
							yuyinRel.setVisibility(View.GONE);
							playvoice.setVisibility(View.VISIBLE);
							data = new ArrayList<Question>();
							httpAction = 1;
							new GetQuestionTypeTask().execute();
						}
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		// 键盘输入
		jianImg.setOnClickListener(this);
		// 语音输入
		yuyinImg.setOnClickListener(this);
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reschedules itself every 300 ms until stop removes it, updating the microphone image from
	 * the current amplitude.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * The callbacks are removed before the meter stops, so no poll reads from a stopped meter.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		anim.setImageResource(R.drawable.huatong0);
	}

	private void start(String name) {
		// Records into filepath/name; the first amplitude poll comes 300 ms later.
		mSensor.start(filepath, name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * The amplitude is truncated to int, and each pair of values picks one image: 6.8 becomes 6
	 * and shows huatong3, 0 or 1 shows huatong0, and 12 or more falls to the default huatong5.
	 */
	private void updateDisplay(double signalEMA) {
		System.out.println("获取的值：" + signalEMA);
		switch ((int) signalEMA) {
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
		case 0:
		case 1:
			anim.setImageResource(R.drawable.huatong0);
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
	 * Uses a JX folder on external storage when it is mounted, and otherwise one under the system
	 * root directory; the folder is created if missing, without checking the result of mkdirs.
	 */
	private String getRoute() {
		String path = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();
			path = sdDir.getPath() + "/JX";
		} else {
			File sd = Environment.getRootDirectory();
			path = sd.getPath() + "/JX";
		}
		System.out.println("文件路径：" + path);
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
			System.out.println("路径创建成功");
		} else
			System.out.println("路径存在");
		return path;
	}

	/**
	 * Only files directly inside the folder whose path ends in .mp3 are deleted; a missing folder
	 * or a path that is not a folder lists as null and returns.
	 */
	private void DelateFile(String path) {
		File f = new File(path);
		File[] file = f.listFiles();
		if (file == null) {
			return;
		}
		for (int i = 0; i < file.length; i++) {
			// 查找该文件夹内的所有此文件类型的文件
			if (file[i].toString().endsWith(".mp3")) {
				file[i].delete();
			}
		}
	}

	// GridView 问题分类
	private class GetQuestionTypeTask extends AsyncTask<String, Void, String> {
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			switch (httpAction) {
			case 1:
				data = new ArrayList<Question>();
				break;
			case 2:
				pd.show();
				break;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				switch (httpAction) {
				case 1:
					String value = WebResponse.GetQuestionType(sig);
					if (value != null) {
						data = JsonResoponse.GetQuestionType(value);
						result = new JSONObject(value).getString("MesssageType");
					} else {
						result = "error";
					}
					break;
				case 2:
					result = "OK";
					break;
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					return null;
				} catch (Exception e2) {
					e.printStackTrace();
				}
			}
			return null;

		}

		/**
		 * A new adapter is built from data on each success; any other result, including null or
		 * "error", shows a failure toast.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null && result.equals("OK")) {
				switch (httpAction) {
				case 1:
					grid.setVisibility(View.VISIBLE);
					adapter = new QuestionAdapter(context, data);
					grid.setAdapter(adapter);
					pb.setVisibility(View.GONE);
					break;
				case 2:
					Log.i("ttt", "保存");
					grid.setVisibility(View.GONE);
					up.setVisibility(View.GONE);
					pd.dismiss();
					break;
				}
			} else {
				Toast.makeText(context, "数据请求失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends a tick to handler once a second for as long as isRun is true; onDestroy clears it.
	 */
	public class MyThread implements Runnable {
		public void run() {
			// Each tick sleeps first, so the first message arrives one second after the start;
			// exceptions are swallowed and the loop keeps going.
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

	@Override
	public void onClick(View v) {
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

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate; clearing isRun lets the ticker exit after its
		// current sleep.
		unregisterReceiver(mBroadcastReceiver);
		isRun = false;
		// The player exists only if a recording was played.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		SaveImage.values.clear();
		deleteDatabase(filepath);
		SaveImage.Files.clear();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back throws away the picked images before normal key handling; other keys keep them.
		if (keyCode == KeyEvent.KEYCODE_BACK && !SaveImage.values.isEmpty()) {
			SaveImage.deleteImageFile();
		}
		return super.onKeyDown(keyCode, event);
	}
}
