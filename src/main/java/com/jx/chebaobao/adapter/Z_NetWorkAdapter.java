/*
 * Binds Z_Network items to z_b_products_item rows, showing company name, service score, comment
 * count, address, distance and logo. The constructor keeps the passed list, or an empty list when
 * it is null, and every getView reads the item at its position before filling the row's views.
 */
package com.jx.chebaobao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.Z_Network;
import com.jx.chebaobao.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Z_NetWorkAdapter extends BaseAdapter {
	private Context context;
	private ViewHolder holder = null;
	private ImageLoader mImageLoader;
	/**
	 * Public and shared by reference with the caller's list, so items can be added outside and
	 * then shown by a redraw.
	 */
	public List<Z_Network> datas;

	public Z_NetWorkAdapter(Context context, List<Z_Network> data) {
		super();
		this.context = context;
		if (data != null) {
			this.datas = data;
		} else {
			this.datas = new ArrayList<Z_Network>();
		}
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The item is fetched before the view is inflated or reused, so a position outside the
		// list fails before any layout work is done.
		Z_Network nt = datas.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.z_b_products_item, null);
			holder.network_name = (TextView) convertView
					.findViewById(R.id.network_name);
			holder.ServersScoring = (TextView) convertView
					.findViewById(R.id.ServersScoring);
			holder.CommentsCount = (TextView) convertView
					.findViewById(R.id.CommentsCount);
			holder.CompanyAddress = (TextView) convertView
					.findViewById(R.id.CompanyAddress);
			holder.Away = (TextView) convertView.findViewById(R.id.Away);
			holder.image = (ImageView) convertView
					.findViewById(R.id.network_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.network_name.setText(nt.getCompanyName());
		holder.ServersScoring
				.setText(nt.getServersScoring() + "");
		holder.CommentsCount.setText(nt.getCommentsCount()+"");
		holder.CompanyAddress.setText(nt.getCompanyAddress());
		// Distance is shown with a leading "<" and a "km" suffix. For example, 2 becomes "<2km".
		holder.Away.setText("<"+nt.getAway()+"km");
		String path = nt.getCompanyLogo();
		Log.i("ttt", path);
		// The logo URL goes to ImageLoader with the flag false, and ImageLoader fills the
		// ImageView itself.
		mImageLoader.DisplayImage(path, holder.image, false);
		return convertView;
	}

	class ViewHolder {
		private TextView network_name, ServersScoring, CommentsCount,
				CompanyAddress, Away;
		private ImageView image;
	}
}
