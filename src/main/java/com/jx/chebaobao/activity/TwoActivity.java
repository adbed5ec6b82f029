/*
 * Downloads a list of product images one at a time and shows them in a swipeable pager with a page
 * counter. onCreate reads the list from the launching intent, shows a progress dialog and starts
 * the first task. Each task fetches the entry at index i on a background thread through
 * returnBitMap, getImage and readStream, then stores the bitmap on that entry. Back on the main
 * thread, the task either starts the next task or, once every entry has been tried, builds the
 * pager. Each task is started only from the previous one's onPostExecute, so downloads never
 * overlap and the shared index i needs no locking.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.ProductDetilsInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 滑动图片;
 */
public class TwoActivity extends Activity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private ImageView[] mImageViews;
	private Context context;
	// 下载图片的路径;
	static URL myFileUrl = null;
	static Bitmap bitmap = null;
	private ArrayList<ProductDetilsInfo> image;
	private String taskURL;
	private TextView isNo,allsize;
	/**
	 * Index of the next image to fetch; the chain of tasks advances it one step per download, a
	 * failed one included.
	 */
	private int i=0;//图片集合的下标
	private ProgressDialog pd;
	// set in onDestroy: the chain of tasks stops there
	private boolean destroyed;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tow);
		context = this;
		isNo=(TextView) findViewById(R.id.isNo);
		allsize=(TextView) findViewById(R.id.allsize);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The launching intent must supply a non-empty ArrayList under the key "iamge", because
		// the first task reads entry 0 in onPreExecute. allsize shows its size, for example "3"
		// for three images.
		image= (ArrayList<ProductDetilsInfo>) getIntent().getSerializableExtra("iamge");
		allsize.setText(image.size()+"");
		
		 pd=new ProgressDialog(context);
		 pd.setMessage("正在加载图片");
		 pd.setCanceledOnTouchOutside(false);
		 pd.show();
		
	
		// 建立Task
		new GetImageTasl().execute();
				
		
	}

	private class GetImageTasl extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {

			// onPreExecute runs on the main thread before doInBackground, so taskURL already holds
			// this entry's URL when the download reads it.
			taskURL = image.get(i).getImageUrl();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {


			try {
				// If the download throws, the image keeps no bitmap and the chain moves on.
				image.get(i).setBt(returnBitMap(taskURL));
			} catch (Exception e) {
				e.printStackTrace();
			}
			i++;

			return null;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (destroyed) {
				return;
			}
			// With three images, tasks run for i = 0, 1 and 2. After the third task i is 3, which
			// equals size(), so the pager is built; any smaller i chains another task.
			if(i==image.size()){
				
			
			// 新建图层
			viewPager = (ViewPager) findViewById(R.id.viewPager);
			mImageViews = new ImageView[image.size()];
			// This loop variable shadows the field i, which stays equal to size() afterwards.
			for (int i = 0; i < mImageViews.length; i++) {
				ImageView imageView = new ImageView(context);
				mImageViews[i] = imageView;
				isNo.setText("1");
				// An entry whose download failed has no bitmap, so its page shows an empty
				// ImageView.
				imageView.setImageBitmap(image.get(i).getBt());
				// Tapping any image closes the activity.
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
			}
			pd.dismiss();
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// position counts from 0 while the counter counts from 1, so position 2 shows
					// "3".
					isNo.setText((1+position)+"");
					
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			// The adapter is only set once all views exist, so it never sees a partly filled
			// array.
			viewPager.setAdapter(new MyAdapter(mImageViews));
			}else{
				new GetImageTasl().execute();
			}
			
			
		}
	}

	/**
	 * 
	 * 适配器
	 * 
	 *
	 */
	public class MyAdapter extends PagerAdapter {

		private ImageView[] Views;

		public MyAdapter(ImageView[] Views) {
			this.Views = Views;
		}

		@Override
		public int getCount() {
			// The page count is fixed at the number of list entries, including those whose
			// download failed.
			return Views.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(Views[position]);
			((ViewPager) container).removeView(mImageViews[position
					% mImageViews.length]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(Views[position]);
			return Views[position];
		}
	}

	// 将网络图片变成Bitmap
	public Bitmap returnBitMap(String url) throws Exception {

		
			Bitmap bm = null;
		byte[] data = getImage(url);
		if (data != null) {
			// decodeByteArray returns null when the bytes are not a decodable image, so bm can be
			// null even after a successful download.
			bm = BitmapFactory.decodeByteArray(data, 0, data.length);
		} else {
			// Called from doInBackground, so the toast is shown from the main thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
				}
			});
		}
		return bm;
	}

	/**
	 * getInputStream is called before the response code is checked, so an HTTP error status throws
	 * there; only another status than 200 that does not throw, such as 204, reaches the null return.
	 */
	public byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return readStream(inStream);
		}
		return null;
	}

	public byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Copies the stream in 1024-byte chunks until read returns -1, writing only the len bytes
		// actually read each time.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Downloads that are already running still finish, but their onPostExecute stops before
		// touching views.
		destroyed = true;
	}

	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		
	}

	public void onPageSelected(int arg0) {
		
		
	}

}
