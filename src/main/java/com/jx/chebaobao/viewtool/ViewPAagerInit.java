/*
 * Fills a top banner ViewPager with activity images fetched from the server and advances it on its
 * own. The constructor starts a chain of GetTopMessageTask runs. The first run (action 1) fetches
 * and parses the activity list into data, and each later run (action 2) downloads the image for
 * entry tastAction into topimage. Every onPostExecute starts the next run until tastAction reaches
 * data.size(). initViewPage then builds one ImageView and one dot per entry and links the pages to
 * the dots. start() schedules ScrollTask, which steps currentItem and has handler move the pager;
 * stop() ends both the chain and the scrolling.
 */
package com.jx.chebaobao.viewtool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.activity.BNotseActivity;
import com.jx.chebaobao.bean.Notice;
import com.jx.chebaobao.bean.TopImage;
import com.jx.chebaobao.http.WebResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPAagerInit {
	private Context context;
	private ViewPager viewPager;
	RadioGroup dotGroupButton;
	/**
	 * Next page index; ScrollTask writes it on the executor thread and the handler reads it.
	 */
	private int currentItem = 0;
	/**
	 * Created by start(); it stays null if the chain never reaches initViewPage.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * One view per entry, index-aligned with topimage and data; the adapter hands them out by
	 * position.
	 */
	private ImageView[] imageViews;
	/**
	 * Null until the first onPostExecute that still has entries to download.
	 */
	private List<TopImage> topimage;
	// 已尝试下载的图片数（含失败的），也是下一张要下载的图片下标
	private int tastAction;
	// set by stop(): the chain of tasks ends and no scroll executor is started
	private boolean stopped;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};

	public ViewPAagerInit(final Context context, ViewPager topbackgroundViewpager,
			final RadioGroup topbackgroundPoint) {
		this.context = context;
		this.viewPager = topbackgroundViewpager;
		this.dotGroupButton = topbackgroundPoint;
		// The constructor returns before any data arrives, so the ViewPager and RadioGroup passed
		// in must already be usable.
		new GetTopMessageTask().execute();
	}

	/**
	 * Only one task touches this at a time, because each task is started from the previous one's
	 * onPostExecute.
	 */
	private List<Notice> data = new ArrayList<Notice>();
	// 1: 获取活动列表, 2: 逐张下载图片
	private int action = 1;

	public class GetTopMessageTask extends AsyncTask<String, Void, String> {
		String response;

		@Override
		protected String doInBackground(String... params) {
			// action is shared with onPostExecute, which sets it to 2 before creating the next
			// task.
			switch (action) {
			case 1:
				try {
					response = WebResponse.GetTopContentImgList();
					// No reply: the list stays empty and the failure toast is shown.
					if (response == null) {
						break;
					}
					JSONObject json = new JSONObject(response);
					String Status = json.getString("MesssageType");
					Log.i("ttt", Status);
					// Any other status, or a parse error, returns null with data left empty, which
					// leads to the failure toast.
					if (Status.equals("OK")) {
						JSONArray array = json.getJSONArray("Data");
						for (int i = 0; i < array.length(); i++) {
							Notice not = new Notice();
							JSONObject js = (JSONObject) array.get(i);
							not.setContentInfoId(js.getInt("ContentInfoId"));
							not.setContentTitle(js.getString("ContentTitle"));
							not.setContentUrl(js.getString("ContentUrl"));
							not.setImgUrl(js.getString("ImgUrl"));
							data.add(not);
						}
						return Status;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// An entry with a null ImgUrl or a failed download keeps an image without a
				// bitmap, so tastAction moves on and topimage stays index-aligned with data.
				TopImage img = new TopImage();
				topimage.add(img);
				try {
					if (data.get(tastAction).getImgUrl() != null) {
						img.setBitmap(returnBitMap(data.get(tastAction)
								.getImgUrl()));
						response = "OK";
					} else {
						response = "no";
					}
					return response;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// finally runs even when the download throws, so the counter always advances;
					// without it the chain would request the same entry forever.
					tastAction++;
				}
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// After stop(), a task already running still finishes but starts no successor and
			// builds no pager. The returned string is never examined; the chain is driven only by
			// tastAction and data.size().
			if (stopped) {
				return;
			}
			action = 2;
			// Example: with 3 entries, tastAction is 0 after the list run, so three download runs
			// follow and leave it at 1, 2 and 3. The fourth onPostExecute sees 3 == 3 and builds
			// the pager. With 0 entries the first check is 0 == 0 and the toast is shown.
			if (tastAction == data.size()) {
				if (!data.isEmpty()) {
					initViewPage();
				} else {
					Toast.makeText(context, "活动信息获取失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Created before the first download run, because case 2 adds to this list.
				if (topimage == null) {
					topimage = new ArrayList<TopImage>();
				}
				new GetTopMessageTask().execute();
			}
		}
	}

	private void initViewPage() {
		// One ImageView per entry tried, which is the same count as data once the chain finishes,
		// so data.get(i) below matches the image at index i.
		imageViews = new ImageView[topimage.size()];
		viewPager.setCurrentItem(imageViews.length * 100);
		for (int i = 0; i < topimage.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageViews[i] = imageView;
			imageView.setImageBitmap(topimage.get(i).getBitmap());
			imageView.setOnClickListener(new clickPicOnClickListener(data
					.get(i)));
			final RadioButton dotButton = new RadioButton(context);
			// Id and tag both equal the index, so check(0), getChildAt(position) and the tag in
			// the listener all refer to the same dot.
			dotButton.setId(i);
			dotButton.setLayoutParams(new RadioGroup.LayoutParams(
					android.widget.RadioGroup.LayoutParams.WRAP_CONTENT,
					android.widget.RadioGroup.LayoutParams.WRAP_CONTENT));
			dotButton.setPadding(1, 1, 1, 1);
			dotButton.setButtonDrawable(R.drawable.dot_bg);
			dotButton.setTag(Integer.valueOf(i));
			dotButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking a dot, by a tap or through onPageSelected, moves the pager
							// to that dot's index.
							if (isChecked) {
								viewPager.setCurrentItem((Integer) dotButton
										.getTag());
							}
						}
					});
			dotGroupButton.addView(dotButton);
			// check(0) runs on every pass, but it keeps selecting the first dot, which was added
			// on the first pass.
			dotGroupButton.check(0);
			// INVISIBLE hides a lone dot while keeping its space in the layout.
			if (topimage.size() == 1) {
				dotGroupButton.setVisibility(View.INVISIBLE);
			}
		}
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {

				return view == object;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {

				((ViewPager) container).removeView(imageViews[position]);

			}

			// Each position always maps to the same ImageView, which is added here and removed in
			// destroyItem as pages come and go.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(imageViews[position]);
				return imageViews[position];
			}

			@Override
			public int getCount() {
				// The count is the real number of images, so positions stay within
				// imageViews.
				return topimage.size();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Keeps the dot row in step with swipes and auto-scroll; this relies on the dots
			// having been added in index order.
			@Override
			public void onPageSelected(int position) {
				((RadioButton) dotGroupButton.getChildAt(position))
						.setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// topimage holds at least one entry here, so the modulo in ScrollTask never divides by
		// zero.
		start();
	}

	/**
	 * Each image keeps its own Notice, so a tap opens BNotseActivity with that entry's ContentUrl
	 * as the "url" extra.
	 */
	class clickPicOnClickListener implements android.view.View.OnClickListener {
		Notice notice;

		clickPicOnClickListener(Notice notice) {
			this.notice = notice;
		}

		@SuppressLint("ShowToast")
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(context, BNotseActivity.class);
			intent.putExtra("url", notice.getContentUrl());
			context.startActivity(intent);
		}
	}

	public static boolean isrun = false;

	/**
	 * Ends the chain of downloads and the scrolling; the screen calls it when its view goes.
	 */
	public void stop() {
		stopped = true;
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

	public void start() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First step after 1 second, then one every 5 seconds at a fixed rate.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
				TimeUnit.SECONDS);
	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				// Example with 3 images: currentItem goes 1, 2, 0, 1 and so on, and the handler
				// applies each value on its own thread.
				currentItem = (currentItem + 1) % topimage.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	public Bitmap returnBitMap(String url) throws Exception {
		Bitmap bitmap = null;
		byte[] data = getImage(url);
		if (data != null) {
			// decodeByteArray returns null for bytes it cannot decode, so the bitmap can be null
			// even after HTTP 200.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} else {
			// Runs inside doInBackground, a worker thread with no Looper, so the toast is shown
			// from the main thread.
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
				}
			});
		}
		return bitmap;
	}

	/**
	 * 以GET请求下载图片数据
	 * 
	 * @param path
	 * @return
	 * @throws Exception
	 */

	public byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Only the connect timeout is set, to 5 * 1000 ms.
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		// Any status other than 200 gives null, which returnBitMap turns into the failure toast.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return readStream(inStream);

		}
		return null;
	}

	/**
	 * inputStream-->byte[]
	 * 
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Copies in 1024-byte chunks until read returns -1, then closes both streams, including
		// the caller's.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

}
