/*
 * Shows the photos held in the static list ZPhoto.data as grid cells with a delete button, and
 * edits that shared list directly. The constructor tidies the list before any cell is drawn, and
 * the delete handler changes the list and then installs a fresh adapter on ZPhoto.grid. The
 * constructor therefore runs again and re-applies its rules after every deletion.
 */
package com.jx.chebaobao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jx.chebaobao.R;
import com.jx.chebaobao.activity.ZPhoto;
import com.jx.chebaobao.bean.ZPhotoBean;
import com.jx.chebaobao.utils.ImageLoader;

public class PhotoAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Reassigned on each getView call, so it only holds the holder of the cell being bound at that
	 * moment.
	 */
	private ViewHolder holder = null;
	private ImageLoader mImageLoader;
	private int index;
	 public PhotoAdapter(Context context) {
		super();
		this.context = context;
		mImageLoader=new ImageLoader(context);
		// Removing at index i shifts the next entry into slot i, and the loop then moves past it
		// without checking it.
		for(int i=0;i<ZPhoto.data.size();i++){
			if(ZPhoto.data.get(i).getBit()==null){
				ZPhoto.data.remove(i);
			}
		}
		// With fewer than three entries, an empty bean with a null bitmap is appended as an extra
		// slot. For example, two photos become three cells.
		if(ZPhoto.data.size()<3){
			ZPhoto.data.add(new ZPhotoBean());
		}else if(ZPhoto.data.size()>3){
			// With more than three entries, the null-bitmap pass runs again and then the first
			// entry is dropped. For example, four photos become three. Exactly three entries are
			// left as they are.
			for(int i=0;i<ZPhoto.data.size();i++){
				if(ZPhoto.data.get(i).getBit()==null){
					ZPhoto.data.remove(i);
				}
			}
			ZPhoto.data.remove(0);
		}
		
	}

	@Override
	public int getCount() {
		return ZPhoto.data.size();
	}

	@Override
	public Object getItem(int position) {
		return ZPhoto.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_photo, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_photo);
			holder.del = (ImageView) convertView.findViewById(R.id.del);
			// The tag is set again below on every bind, because a recycled view still carries the
			// tag from its earlier position.
			holder.del.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.del.setTag(position);
		ZPhotoBean pt = ZPhoto.data.get(position);
		// The delete button is only made visible and the image only set when the bean holds a
		// bitmap.
		if (pt.getBit() != null) {
			holder.del.setVisibility(View.VISIBLE);
			Bitmap bm = pt.getBit();
			// 获得图片的宽高
			int width = bm.getWidth();
			int height = bm.getHeight();
			// 设置想要的大小
			int newWidth = 235;
			int newHeight = 235;
			// 计算缩放比例
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
					true);
			holder.image.setImageBitmap(newbm);
		}
		holder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 在这里得到position，按照position去删除
				ZPhoto.data.remove(position);
				 // The new adapter's constructor re-normalises the list after the removal before
				 // the grid is redrawn.
				 ZPhoto.adapter = new PhotoAdapter(context);
				 // 重新设置Adapter
				 ZPhoto.grid.setAdapter(ZPhoto.adapter);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView image;
		private ImageView del;
	}
}
