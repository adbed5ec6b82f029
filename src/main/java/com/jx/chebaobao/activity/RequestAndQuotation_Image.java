/*
 * Runs a screen where the user states a service request by a held-down voice recording or by typed
 * text, can attach pictures, and then submits it. A long press on the record area clears old
 * recordings, starts the sound meter and a one-second tick thread, and lifting the finger stops
 * recording and shows a playback bar. Sending text instead shows that text in the same bar. The
 * upload click hands the recording path, the shown text, the request type and the chosen input
 * mode to the upload task. Picked images live in the static SaveImage lists, which this screen
 * resets on create and clears on destroy.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.jx.chebaobao.R;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.SaveImage;
import com.jx.chebaobao.viewtool.SoundMeter;
import com.telrovo.upload.UploadFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 带有图片的需求提交界面
 */
public class RequestAndQuotation_Image extends Activity implements OnClickListener
{
	private ImageView jianImg, yuyinImg, paly;
	private LinearLayout playvoice;
	private TextView address, timer, voicetime, typeValues, onemoney,
			textView2;
	/**
	 * Public static, so they are reachable through the class name; each new instance overwrites
	 * them with its own views in onCreate and initView.
	 */
	public static ImageView addImage, background;
	private Button back_rescue;
	private RelativeLayout jianRel, yuyinRel, popwindow, up, startRecord;
	private EditText editText;
	private MediaPlayer mediaPlayer;
	private ImageView imageView3, anim;
	private SoundMeter mSensor;
	private Context context;
	private String filepath, voiceName, titlename;
	private TextView name, send_btn;
	/**
	 * time counts one-second ticks since the latest long press; questuintype is the request type
	 * read from the launching intent.
	 */
	private int time, questuintype;
	private Handler mHandler = new Handler();
	private boolean isShosrt = false, islong;
	/**
	 * isRun keeps the tick thread looping until onDestroy; isFirst lets only the first long press
	 * start that thread, and later presses reuse it.
	 */
	private boolean isRun = true, isFirst = true;
	private String sig = "";
	/**
	 * upLoadAction records which input was used: 0 at start, 1 after a recording of at least one
	 * tick, 2 after non-blank text is sent.
	 */
	private int activityAction = 3, // 启动相册时的Action编号
			upLoadAction = 0, voice_time;// 上传时的Action编号
	private Thread thread;
	private static final int POLL_INTERVAL = 300;
	/**
	 * Runs on the main thread, so the tick counter and its label change only here, fed by
	 * MyThread.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{

			switch (msg.what)
			{

				case 1:

					time++;
					timer.setText("" + time);
					break;

			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		// Baidu's map SDK has to be initialized before the layout is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.request_image);
		background = (ImageView) findViewById(R.id.image);
		name = (TextView) findViewById(R.id.xuqiuname);
		mSensor = new SoundMeter();
		// A fresh list per screen, so images picked on an earlier screen are not carried into this
		// one.
		SaveImage.values = new ArrayList<>();
		Intent it = getIntent();
		titlename = it.getStringExtra("titlename");
		questuintype = it.getIntExtra("type", 0);
		// Types 5, 6 and 7 set the prompt and picture; any other value keeps what the layout
		// defines.
		switch (questuintype)
		{

			case 5:
				name.setText("按住呼叫代驾员");
				background.setBackgroundResource(R.drawable.img_daijia);
				break;
			case 6:
				name.setText("按住说出保险交规相关需求");
				background.setBackgroundResource(R.drawable.img_baoxian);
				break;
			case 7:
				name.setText("按住说出汽车相关需求");
				background.setBackgroundResource(R.drawable.img_other);
				break;

		}

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("out");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		initView();
	}

	private void initView()
	{

		onemoney = (TextView) findViewById(R.id.onemoney);
		onemoney.setText(titlename);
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
		// 输入框字数处理

		editText.addTextChangedListener(new TextWatcher()
		{
			private CharSequence temp;

			private int selectionStart;

			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				int maxlength = 150;
				int num = maxlength - s.length();
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				if (temp.length() > maxlength)
				{
					// Deletes the characters over the limit from just before the cursor, so typing a
					// 151st character or pasting past the limit brings the text back to the limit.
					int tempSelection = selectionEnd - (temp.length() - maxlength);
					// Example: with 148 characters and 5 pasted at the end, temp has 153,
					// selectionEnd is 153 and tempSelection is 150, so characters 150 to 152 are
					// removed.
					s.delete(tempSelection, selectionEnd);
					// Setting the text again moves the cursor to the start, so it is put back after
					// what was kept on the next line.
					editText.setText(s);
					editText.setSelection(tempSelection);
					Toast.makeText(context, "输入字数超限,最多输入" + maxlength + "字", 500)
							.show();
				}

			}
		});

		// 输入文字提交

		send_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				// Whitespace-only input is ignored and leaves upLoadAction as it was.
				if (!editText.getText().toString().trim().equals(""))
				{
					upLoadAction = 2;
					jianRel.setVisibility(View.GONE);
					playvoice.setVisibility(View.VISIBLE);
					// The playback bar is reused for text: its voice widgets are hidden and
					// typeValues shows the trimmed text instead.
					imageView3.setVisibility(View.GONE);
					paly.setVisibility(View.GONE);
					textView2.setVisibility(View.GONE);
					voicetime.setVisibility(View.GONE);
					typeValues.setVisibility(View.VISIBLE);
					typeValues.setText(editText.getText().toString().trim());

				}
			}
		});

		// 提交服务需求

		up.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				if (EApplication.isNetworkConnected(context))
				{
					// Sends whatever typeValues shows together with the fixed recording path,
					// leaving it to upLoadAction to say which of the two the request uses.
					String typevalues = typeValues.getText().toString().trim();
					String vicepath = filepath + "/" + voiceName;
					UploadFiles.startImageTask(context, vicepath, typevalues,
							questuintype, upLoadAction);

				} else
				{

					Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 返回
		back_rescue.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				RequestAndQuotation_Image.this.finish();
			}
		});

		// 添加图片

		addImage.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Images picked before are deleted, so opening the picker again starts a new
				// selection.
				if (!SaveImage.values.isEmpty())
				{
					SaveImage.deleteImageFile();
				}
				Intent intent = new Intent(RequestAndQuotation_Image.this,
						ZPhoto.class);
				// activityAction is 3, the action number the picker is started with.
				intent.putExtra("action", activityAction);
				startActivity(intent);
			}
		});

		// 音频播放

		playvoice.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// The player is created once and reused. A second tap pauses it, and a later tap
				// resumes it from where it stopped instead of preparing it again. A player whose
				// recording could not be loaded is dropped, so the next tap tries again.
				if (mediaPlayer != null && mediaPlayer.isPlaying())
				{
					paly.setBackgroundResource(R.drawable.bofang);
					mediaPlayer.pause();
				} else if (mediaPlayer == null)
				{
					try
					{
						mediaPlayer = new MediaPlayer();
						mediaPlayer
								.setDataSource(filepath + "/" + voiceName);
						// prepare() runs before start() so the file is read before playback
						// begins; on any failure no playback happens.
						mediaPlayer.prepare();
						paly.setBackgroundResource(R.drawable.luyin);
						// Only the icon resets on completion; the player is kept, so the next tap
						// goes to the last branch and start() plays the file again from the
						// beginning.
						mediaPlayer.setOnCompletionListener(new OnCompletionListener()
						{
							@Override
							public void onCompletion(MediaPlayer arg0)
							{
								paly.setBackgroundResource(R.drawable.bofang);
							}
						});
						mediaPlayer.start();

					} catch (IllegalArgumentException e)
					{

						e.printStackTrace();
						mediaPlayer.release();
						mediaPlayer = null;
					} catch (SecurityException e)
					{

						e.printStackTrace();
						mediaPlayer.release();
						mediaPlayer = null;
					} catch (IllegalStateException e)
					{

						e.printStackTrace();
						mediaPlayer.release();
						mediaPlayer = null;
					} catch (IOException e)
					{

						e.printStackTrace();
						mediaPlayer.release();
						mediaPlayer = null;
					}
				} else
				{
					paly.setBackgroundResource(R.drawable.luyin);
					mediaPlayer.start();
				}
			}
		});

		// 长按 录制语音

		startRecord.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View arg0)
			{

				// Without external storage nothing is recorded, islong stays false and the finger
				// lift does nothing.
				if (!Environment.getExternalStorageDirectory().exists())
				{
					Toast.makeText(RequestAndQuotation_Image.this,
							"No SDCard", Toast.LENGTH_SHORT).show();
				} else
				{

					islong = true;
					filepath = getRoute();
					// Removing every .mp3 in the folder before recording leaves only the new file
					// there.
					DelateFile(filepath);
					mHandler.postDelayed(new Runnable()
					{
						public void run()
						{

						}
					}, POLL_INTERVAL);
					popwindow.setVisibility(View.VISIBLE);
					// The counter restarts at zero for each recording while the tick thread keeps
					// running.
					timer.setText("0");
					time = 0;
					if (isFirst)
					{
						thread = new Thread(new MyThread());
						thread.start();
					}

					// A fixed name, so each recording replaces the last one and the playback and
					// upload paths stay the same.
					voiceName = "CheBaoBao_JX.mp3";
					start(voiceName);

				}
				// Returning false does not consume the long press.
				return false;
			}
		});

		// 触摸监听事件

		startRecord.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				// Returning false below leaves the event unconsumed, so the view can still detect
				// the long press that sets islong.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:

						break;

					case MotionEvent.ACTION_UP:
						// Only a lift that follows a long press ends a recording; lifts after
						// short taps are ignored.
						if (islong)
						{
							islong = false;
							try
							{
								// Errors from stopping the recorder are only logged, so the
								// duration check and panel update still run.
								stop();
							} catch (Exception e)
							{

								e.printStackTrace();
							}

							voice_time = time;
							// Zero ticks counts as too short: the panel is hidden, upLoadAction is
							// not set to 1 and the voice panel stays so the user can hold again.
							if (time < 1)
							{
								Toast.makeText(RequestAndQuotation_Image.this,
										"录音时间太短，请重新录音", Toast.LENGTH_LONG).show();
								isFirst = false;
								popwindow.setVisibility(View.GONE);

							} else
							{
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

	private void stop()
	{
		// The poll task is removed before the sensor stops, so no further amplitude read is
		// scheduled against a stopped recorder.
		mHandler.removeCallbacks(mSleepTask);

		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		anim.setImageResource(R.drawable.huatong0);
	}

	/**
	 * Recording starts into filepath, so getRoute must have set it first; amplitude polling begins
	 * one interval later.
	 */
	private void start(String name)
	{

		mSensor.start(filepath, name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private Runnable mSleepTask = new Runnable()
	{
		public void run()
		{

			stop();
		}
	};
	/**
	 * Reads the level every 300 ms and schedules itself again, repeating until stop removes it.
	 */
	private Runnable mPollTask = new Runnable()
	{
		public void run()
		{
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	private void updateDisplay(double signalEMA)
	{
		System.out.println("获取的值：" + signalEMA);

		// The amplitude is truncated and grouped in pairs for the picture, e.g. 4.7 becomes 4 and
		// shows huatong2; values from 10 up use huatong5.
		switch ((int) signalEMA)
		{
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
	 * Uses a JX folder on external storage when mounted, otherwise under the system root, and
	 * creates it when it does not exist.
	 */
	private String getRoute()
	{
		String path;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
		{

			File sdDir = null;

			sdDir = Environment.getExternalStorageDirectory();// 获取根目录

			path = sdDir.getPath() + "/" + "JX";
		} else
		{
			File sd = Environment.getRootDirectory();

			path = sd.getPath() + "/" + "JX";
		}
		System.out.println("文件路径：" + path);
		File file = new File(path);
		if (!file.exists())
		{
			file.mkdirs();
			System.out.println("路径创建成功");
		} else
		{
			System.out.println("路径存在");
		}

		return path;
	}

	// 删除JX文件夹下的所有mp3文件

	private void DelateFile(String path)
	{

		File f = new File(path);

		File[] file = f.listFiles();
		// listFiles gives null when the path is not a readable directory, in which case nothing is
		// deleted.
		if (file == null)
		{
			return;
		}

		for (int i = 0; i < file.length; i++)
		{

			// The check is on the file name's ending only, so other files in the folder remain.
			if (file[i].toString().endsWith(".mp3"))
			{

				file[i].delete();
			}
		}

	}

	// 每秒发送一次消息，更新录音计时
	public class MyThread implements Runnable
	{
		@Override
		public void run()
		{
			while (isRun)
			{
				try
				{
					// A failed sleep or send is swallowed and the loop goes on.
					Thread.sleep(1000);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e)
				{

				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{

		// Toggles the two input panels so that exactly one of them is visible.
		switch (v.getId())
		{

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

	@Override
	protected void onPause()
	{

		super.onPause();
	}

	@Override
	protected void onResume()
	{

		super.onResume();
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			String action = intent.getAction();
			if (action.equals("out"))
			{
				RequestAndQuotation_Image.this.finish();
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		// Releases the player so its native resources are freed with the screen.
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		// Ends the tick thread's loop after its current sleep.
		isRun = false;
		// Clears the shared image lists so that a later screen does not see this screen's
		// selection.
		SaveImage.values.clear();
		deleteDatabase(filepath);
		SaveImage.Files.clear();
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Back deletes the images that have been picked before the key is handled; other keys
		// keep them.
		if (keyCode == KeyEvent.KEYCODE_BACK && !SaveImage.values.isEmpty())
		{
			SaveImage.deleteImageFile();
		}
		return super.onKeyDown(keyCode, event);
	}
}
