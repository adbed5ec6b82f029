/*
 * Lets the user collect up to three photos in a grid, by taking them with the camera or by opening
 * an image-picker screen, then saves them and passes the first one back to the screen that opened
 * it. The photos live in the static list data, which is seeded from SaveImage.values when the
 * screen opens and written back to it when the user confirms. A camera capture goes out through
 * getTakePickIntent and comes back in onActivityResult, which shrinks the file with
 * convertToBitmap and appends it with addvalues. Confirming runs SaveImageTask: blank entries are
 * dropped, each bitmap is saved in the background, and then the activity closes. A "notify"
 * broadcast, registered in onCreate and unregistered in onDestroy, rebuilds the grid adapter.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.adapter.PhotoAdapter;
import com.jx.chebaobao.bean.ZPhotoBean;
import com.jx.chebaobao.choseimage.ImgFileListActivity;
import com.jx.chebaobao.viewtool.SaveImage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ZPhoto extends Activity{
	
	private Context context;
	private TextView out;
	private RelativeLayout chosephoto;
	public static GridView grid;
	public static PhotoAdapter adapter;
	private TextView takephoto;
	public static int itemNo;
	/**
	 * One entry per grid cell; an entry with no bitmap stands for the empty add cell.
	 */
	public static List<ZPhotoBean> data;
	private ProgressDialog pd;
	private TextView sure;
	private Bundle bundle;
	private int choseAction;
	private ImageView back;
	private TextView photos;
	/**
	 * True while the chooser panel is showing, so that onKeyDown lets Back close the panel instead
	 * of the activity.
	 */
	private boolean ischose;
	//用于标识拍照
	File photoDir = new File(Environment.getExternalStorageDirectory()+"/snsn");
	File photoFile;
	private int photoCount;
	
	public  void registerBoradcastReceiver() {  
		IntentFilter myIntentFilter = new IntentFilter();  
		myIntentFilter.addAction("notify");  
		//注册广播        
		registerReceiver(mBroadcastReceiver, myIntentFilter);  
	} 
	//定义广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
		@Override
	    public void onReceive(Context context, Intent intent)  
		{  
			String action = intent.getAction();  
			// A new PhotoAdapter is attached rather than calling notifyDataSetChanged, so the grid
			// is rebuilt from the current shared state; context here is the receiver's argument.
			if(action.equals("notify")){
				
				adapter = new PhotoAdapter(context);
				grid.setAdapter(adapter);
			}
	    }  
	};  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_photo);
		bundle = getIntent().getExtras();
		// Decides in onPostExecute which screen's addImage receives the first photo; when the
		// extra is missing the value is 0, which matches no case.
		choseAction = getIntent().getIntExtra("action",0);
		// The camera may outlive this process; the file it writes to is kept in the saved state.
		if (savedInstanceState != null) {
			photoFile = (File) savedInstanceState.getSerializable("file_go");
		}
		initView();
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		registerBoradcastReceiver();
	}
	private void initView() {
		context = this;
		out = (TextView)this.findViewById(R.id.out);
		chosephoto = (RelativeLayout)this.findViewById(R.id.chosephoto);
		grid =(GridView)this.findViewById(R.id.gridphoto);
		takephoto = (TextView)this.findViewById(R.id.takephoto);
		photos = (TextView)this.findViewById(R.id.photos);
		back = (ImageView)this.findViewById(R.id.back);
		sure =(TextView)this.findViewById(R.id.sure);
		pd = new ProgressDialog(context);
		pd.setMessage("正在保存");
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(data.isEmpty()){
					Toast.makeText(context, "没有选择图片", Toast.LENGTH_LONG).show();
				}
				//进入图片缩放阶段
				pd.show();
				SaveImage.Files.clear();
				new SaveImageTask().execute();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// Photos confirmed on an earlier visit come back from SaveImage.values, and a blank
		// ZPhotoBean is then appended as the add cell.
		data = new ArrayList<ZPhotoBean>();
		if(SaveImage.values.size()!=0){
			data.addAll(SaveImage.values);
		}
		ZPhotoBean pt = new ZPhotoBean();
		data.add(pt);
		adapter = new PhotoAdapter(this);
		grid.setAdapter(adapter);
		photos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chosephoto.setVisibility(View.GONE);
				ischose = false;
				Intent intent = new Intent();
				intent.setClass(context, ImgFileListActivity.class);
				startActivity(intent); 
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is only stored here; the tap itself just opens the chooser
				// panel.
				itemNo = position;
				chosephoto.setVisibility(View.VISIBLE);
				ischose = true;
			}
		});
		out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chosephoto.setVisibility(View.GONE);
				ischose = false;
			}
		});
		takephoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only entries with a bitmap are counted, so the blank cell is skipped: two photos
				// plus the blank cell give 2 and capture goes ahead, while three give 3 and it is
				// refused.
				photoCount=0;
				for(int i=0;i<data.size();i++){
					if(data.get(i).getBit()!=null){
						photoCount++;
					}
				}
				if(photoCount>=3){
					Toast.makeText(context, "最多只能传上三张", Toast.LENGTH_LONG).show();
					chosephoto.setVisibility(View.GONE);
					ischose = false;
				}else{
					chosephoto.setVisibility(View.GONE);
					ischose = false;
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		    			if(!photoDir.exists()){
		    				photoDir.mkdirs();
		    			}
		    			// Set before the camera starts; onSaveInstanceState keeps it so that
		    			// onActivityResult can still find the file after a restart.
		    			photoFile = new File(photoDir+"jx.jpg");
		    			//调用拍照界面
		    			Intent intent = getTakePickIntent(photoFile);
		    			// Request code 1 is the value onActivityResult checks for.
		    			startActivityForResult( intent, 1);
		    		}else{
		    			Toast.makeText(context,"请先安装好sd卡", Toast.LENGTH_LONG).show();
		    		}
				}
			}
		});
	}
	//图片适配
	private void addvalues(Bitmap bitmap) {
		// Blank entries are dropped before the new photo is appended, and no blank cell is added
		// back afterwards.
		for(int i=0;i<data.size();i++){
			if(data.get(i).getBit()==null){
				data.remove(i);
			}
		}
		ZPhotoBean p = new ZPhotoBean();
		p.setBit(bitmap);
		data.add(p);
		adapter = new PhotoAdapter(context);
		Log.i("ttt", data.size()+"////po");
		grid.setAdapter(adapter);
	}
	//获取拍照的图片
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// The camera writes the full image to this file instead of returning a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the capture started from takephoto, and photoFile points at the
		// file just written.
		if (requestCode == 1 && resultCode== Activity.RESULT_OK) {
			//获取拍摄得到到图片
			Bitmap bitmap = convertToBitmap(photoFile.getAbsolutePath(), 768,
					1024);
			// The capture is decoded at a fixed 768 by 1024 before it is added to the grid.
			addvalues(bitmap);
		} else {
			System.out.println("不显示图片");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("file_go", photoFile);
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	//对图片的首次加工
	public Bitmap convertToBitmap(String path, int targetWidth, int targetHeight) {
		//创建位图工厂属性类单例
		BitmapFactory.Options opts = new BitmapFactory.Options();
		//图工厂只解码出BitmapFactory.Options.outWidth和BitmapFactory.Options.outHeight
		opts.inJustDecodeBounds = true;
		//这个值是设置色彩模式,默认值为ARGB_8888,在这个模式下,一个像素点占用4bytes空间,一般对透明度不做要求的话,一般采用RGB_565模式
		//RGB_565模式下,一个像素点只占2bytes
		opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
		// With inJustDecodeBounds set, this decode returns no bitmap and only fills in outWidth
		// and outHeight.
		BitmapFactory.decodeFile(path, opts);
 
		int w = opts.outWidth;
		int h = opts.outHeight;
		float widthRatio=0;
		float heightRatio=0;
		// The ratios are only set when the image is larger than the target; otherwise both stay 0.
		if(w>targetWidth || h>targetHeight){
			widthRatio = (float)w / targetWidth;
			heightRatio = (float)h / targetHeight;
		}
		opts.inJustDecodeBounds = false;
		// 设置inSampleSize、inJustDecodeBounds为false,重新bitmap
		// 找最大的压缩
		float simpleRatio = Math.max(widthRatio, heightRatio);
		// The fraction is dropped. For example, 3264x2448 against 768x1024 gives ratios 4.25 and
		// about 2.39, so the sample size is 4 and the decode is about 816x612. A small image gives
		// 0, which BitmapFactory treats as 1.
		opts.inSampleSize = (int) simpleRatio;
		// 设置opts.inSampleSize压缩照片
		WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
				BitmapFactory.decodeFile(path, opts));
 
		// The result is always exactly targetWidth by targetHeight, so the aspect ratio of the
		// source is not kept.
		return Bitmap.createScaledBitmap(weak.get(), targetWidth,
				targetHeight, true);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the chooser panel is open, Back only hides it and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && ischose) {
			chosephoto.setVisibility(View.GONE);
			ischose = false;
		return true;// 不执行父类点击事件
		}
		return super.onKeyDown(keyCode, event);
	}
	private class SaveImageTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// Empty entries are removed first, on the thread that shows data, so the saved names
			// image0, image1, … follow the order of the real photos.
			for(int i=0;i<data.size();i++){
				if(data.get(i).getBit()==null){
					data.remove(i);
				}
			}
			// Tells the grid that entries were removed before the save starts.
			adapter.notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				Log.i("ttt", data.size()+"条=====");
				for(int i=0;i<data.size();i++){
					// Each bitmap is saved under the name "image" plus its index. An exception
					// stops the loop and is only printed, and onPostExecute still runs.
					SaveImage.small(data.get(i).getBit(),context,"image"+i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// With no photos left, the stored values are emptied and the activity closes without
			// updating any calling screen.
			if(data.size()==0){
				SaveImage.values.clear();
				pd.dismiss();
				finish();
			}else{
				SaveImage.values.clear();
				// The confirmed photos replace SaveImage.values so that the next visit starts from
				// them.
				SaveImage.values.addAll(data);
				// Cases 1 to 4 each set the static addImage view of a different calling screen to
				// the first photo.
				switch(choseAction){
				case 1:BRescueActivity.addImage.setImageBitmap(SaveImage.values.get(0).getBit());
				break;
				case 2:BConsultationActivity.addImage.setImageBitmap(SaveImage.values.get(0).getBit());
				break;
				case 3:RequestAndQuotation_Image.addImage.setImageBitmap(SaveImage.values.get(0).getBit());
				break;
				case 4:RequestAndQuotation_Map.addImage.setImageBitmap(SaveImage.values.get(0).getBit());
				break;
				default:
					break;
				}
				pd.dismiss();
				finish();
			}
		}
	}
}
