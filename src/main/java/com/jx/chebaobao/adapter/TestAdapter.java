/*
 * Binds Product items to rows of the b_products_item layout, showing image, name, description,
 * sale price, struck-through original price and distance. The constructor keeps the caller's list
 * itself, while setProductList swaps in a shallow copy of a new list. clearProductList empties
 * whichever list is currently held, and both methods call notifyDataSetChanged so the attached
 * list view redraws.
 */
package com.jx.chebaobao.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.Product;
import com.jx.chebaobao.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TestAdapter extends BaseAdapter {
	/**
	 * Public, so outside code can read or replace the list without the adapter calling
	 * notifyDataSetChanged.
	 */
	public List<Product> com = new ArrayList<Product>();
	private Context contexts;
	ViewHolder holder = null;
	private ImageLoader mImageLoader;

	public TestAdapter(Context context, List<Product> comm) {

		this.contexts = context;
		if (comm != null) {
			// The caller's list is stored by reference, so the caller's later changes appear here
			// and clearProductList empties the caller's list.
			this.com = comm;
		} else {
			this.com = new ArrayList<Product>();
		}
		mImageLoader=new ImageLoader(context);
	}

	/**
	 * 设置新的数据源
	 * 
	 * @param list
	 */
	public void setProductList(ArrayList<Product> list) {
		if (list != null) {
			// ArrayList.clone is shallow: the Product objects are shared, but later additions or
			// removals in the caller's list no longer reach the adapter. A null list is ignored
			// and no redraw is requested.
			this.com = (ArrayList<Product>) list.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * 清空数据源
	 */
	public void clearProductList() {
		if (com != null)
			com.clear();
		// Redraws even when nothing was cleared, so the view always reflects the current state.
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(contexts).inflate(
					R.layout.b_products_item,null);
			holder.productimage = (ImageView) convertView
					.findViewById(R.id.product_image);
			holder.productname = (TextView) convertView
					.findViewById(R.id.product_name);
			holder.productdesc = (TextView) convertView
					.findViewById(R.id.product_desc);
			holder.productxian = (TextView) convertView
					.findViewById(R.id.product_money_xian);
			holder.productyuan = (TextView) convertView
					.findViewById(R.id.product_money_yuan);
			holder.productjuli = (TextView) convertView
					.findViewById(R.id.product_yishou);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url = com.get(position).getProductImageDefaultUrl();
		// The image URL is handed to ImageLoader with the view and the flag false. Loading and
		// caching happen there.
		mImageLoader.DisplayImage(url, holder.productimage,false);

		holder.productname.setText(com.get(position).getProductName());
		holder.productdesc.setText(com.get(position).getProductDescrib());
		holder.productxian.setText(com.get(position).getProductSalePrice());
		holder.productyuan.setText(com.get(position)
				.getProductOriginalPrice());
		// Paint.setFlags replaces the paint's whole flag set with strike-through alone. It runs on
		// every bind, so recycled rows keep the same look.
		holder.productyuan.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		// String concatenation, so an away value of 3.5 is shown as "<3.5km".
		holder.productjuli.setText("<"+com.get(position).getAway()+"km");

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return com.get(position);
	}

	@Override
	public int getCount() {
		return com.size();
	}

	class ViewHolder {
		private ImageView productimage;
		private TextView productname;
		private TextView productdesc;
		private TextView productxian;
		private TextView productyuan;
		private TextView productjuli;
	}
}
