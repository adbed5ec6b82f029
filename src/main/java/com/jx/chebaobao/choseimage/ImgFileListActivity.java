/*
 * Two-level photo picker. Without the "files" extra it reads every image path from MediaStore,
 * newest first, and groups the paths by parent folder. Choosing a folder starts a second instance
 * with that folder's paths, which shows a grid with a checked flag for each path. Confirming
 * replaces the empty slots in ZPhoto.data with full-size decodes of the ticked files, broadcasts
 * "notify", and returns RESULT_OK so the folder-list instance also closes. Thumbnails are decoded
 * in background tasks and only applied if the view still shows the same path.
 */
package com.jx.chebaobao.choseimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.activity.ZPhoto;
import com.jx.chebaobao.bean.ZPhotoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Album picker for ZPhoto. Without extras it lists the device's image folders; a folder opens this
 * screen again with the extra "files" (the folder's image paths) as a grid to tick photos in.
 * "确定" adds the ticked photos to ZPhoto.data and sends the "notify" broadcast that makes ZPhoto
 * redraw, then both picker screens close.
 */
public class ImgFileListActivity extends Activity {
	private Context context;
	private Button back;
	/**
	 * null in folder-list mode. In grid mode it holds the paths of one folder, in the order they
	 * were passed in.
	 */
	private ArrayList<String> files;
	/**
	 * Parallel to files, index for index. It exists only in grid mode.
	 */
	private boolean[] checked;
	private List<String> folders = new ArrayList<String>();
	/**
	 * Kept together with folders: a folder key is added to both at once, and folders gives the
	 * index lookup for list positions.
	 */
	private LinkedHashMap<String, ArrayList<String>> images = new LinkedHashMap<String, ArrayList<String>>();
	private LayoutInflater inflater;

	/** Puts a decoded thumbnail into the view it was loaded for. */
	private ImgCallBack callBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView img_callback, Bitmap bitmap) {
			img_callback.setImageBitmap(bitmap);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(this);
		files = getIntent().getStringArrayListExtra("files");
		if (files == null) {
			initFolders();
		} else {
			initImages();
		}
		// Looked up after either layout is set, so both layouts must contain R.id.back.
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 相册列表：按所在文件夹归类手机里的图片
	private void initFolders() {
		setContentView(R.layout.imgfilelist);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				String folder = new File(path).getParent();
				// A folder is added only along with its first path, so every list in images has at
				// least one entry.
				if (!images.containsKey(folder)) {
					images.put(folder, new ArrayList<String>());
					folders.add(folder);
				}
				images.get(folder).add(path);
			}
			cursor.close();
		}
		ListView list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return folders.size();
			}

			@Override
			public Object getItem(int position) {
				return folders.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.imgfileadapter, null);
				}
				ArrayList<String> paths = images.get(folders.get(position));
				((TextView) convertView.findViewById(R.id.filename_textview)).setText(new File(
						folders.get(position)).getName());
				((TextView) convertView.findViewById(R.id.filecount_textview)).setText(paths
						.size() + "张");
				loadImage((ImageView) convertView.findViewById(R.id.filephoto_imgview),
						paths.get(0));
				return convertView;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, ImgFileListActivity.class);
				intent.putStringArrayListExtra("files", images.get(folders.get(position)));
				// Request 1. The grid returns RESULT_OK after confirming, and onActivityResult
				// then closes this list.
				startActivityForResult(intent, 1);
			}
		});
	}

	// 文件夹里的图片，勾选后确定
	private void initImages() {
		setContentView(R.layout.photogrally);
		checked = new boolean[files.size()];
		GridView grid = (GridView) findViewById(R.id.gridView1);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return files.size();
			}

			@Override
			public Object getItem(int position) {
				return files.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.imgsitem, null);
				}
				((CheckBox) convertView.findViewById(R.id.checkBox1)).setChecked(checked[position]);
				loadImage((ImageView) convertView.findViewById(R.id.item_img), files.get(position));
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ZPhoto takes at most three photos, counting those it already holds.
				if (!checked[position] && photoCount() + checkedCount() >= 3) {
					Toast.makeText(context, "最多只能传上三张", Toast.LENGTH_LONG).show();
					return;
				}
				checked[position] = !checked[position];
				((CheckBox) view.findViewById(R.id.checkBox1)).setChecked(checked[position]);
			}
		});
		Button sure = (Button) findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty add-slot entries go first, as in ZPhoto; PhotoAdapter adds one back.
				for (int i = ZPhoto.data.size() - 1; i >= 0; i--) {
					if (ZPhoto.data.get(i).getBit() == null) {
						ZPhoto.data.remove(i);
					}
				}
				for (int i = 0; i < files.size(); i++) {
					if (checked[i]) {
						ZPhotoBean p = new ZPhotoBean();
						// Decoded at up to a 1024 scale for upload, larger than the 160 used for
						// thumbnails.
						p.setBit(decode(files.get(i), 1024));
						ZPhoto.data.add(p);
					}
				}
				sendBroadcast(new Intent("notify"));
				// RESULT_OK is the signal the folder-list instance waits for before it finishes.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Photos were chosen in a folder: the folder list closes too.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	private int photoCount() {
		int n = 0;
		for (int i = 0; i < ZPhoto.data.size(); i++) {
			if (ZPhoto.data.get(i).getBit() != null) {
				n++;
			}
		}
		return n;
	}

	private int checkedCount() {
		int n = 0;
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				n++;
			}
		}
		return n;
	}

	// Decodes a thumbnail off the main thread. The view's tag holds the path it shows now, so a
	// recycled row does not get an older row's picture.
	private void loadImage(final ImageView img, final String path) {
		// The tag is set before the task starts, so a later bind of the same view overwrites it
		// and the older task's result is dropped.
		img.setTag(path);
		img.setImageBitmap(null);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return decode(path, 160);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (path.equals(img.getTag())) {
					callBack.resultImgCall(img, bitmap);
				}
			}
		}.execute();
	}

	// 按比例缩小，长边不超过 maxSide
	private static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// In integer division, 4000×3000 with maxSide 1024 gives 4000 / 1024 = 3. A 900-pixel long
		// side gives 0, which is raised to 1, so the file is decoded at full size.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / maxSide);
		opts.inJustDecodeBounds = false;
		// The second pass decodes the pixels using the sample size taken from the bounds read
		// above. BitmapFactory returns null for a file it cannot decode.
		return BitmapFactory.decodeFile(path, opts);
	}
}
