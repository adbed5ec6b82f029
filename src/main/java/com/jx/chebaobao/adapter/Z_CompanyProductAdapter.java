/*
 * Binds a company's Product list to b_products_item rows and opens a product detail screen when a
 * row is tapped. A null list passed to the constructor becomes an empty list, so getCount returns
 * zero. Each bind fills the text fields, loads the default image through ImageLoader and attaches
 * a click listener. The listener reads the product from data at click time and passes its id and
 * distance on to BProductDetilsActivity.
 */
package com.jx.chebaobao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jx.chebaobao.R;
import com.jx.chebaobao.activity.BProductDetilsActivity;
import com.jx.chebaobao.bean.Product;
import com.jx.chebaobao.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Z_CompanyProductAdapter extends BaseAdapter {
	/**
	 * Public, and held by reference to the list passed in, so changes made to it from outside show
	 * after the adapter is told to redraw.
	 */
	public List<Product> data = new ArrayList<Product>();
	private Context context;
	private ViewHolder holder = null;
	private ImageLoader mImageLoader;

	public Z_CompanyProductAdapter(Context context, List<Product> datas) {
		super();
		this.context = context;
		if (datas != null) {
			this.data = datas;
		} else {
			this.data = new ArrayList<Product>();
		}
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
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
					R.layout.b_products_item, null);
			holder.product_name = (TextView) convertView
					.findViewById(R.id.product_name);
			holder.product_money_xian = (TextView) convertView
					.findViewById(R.id.product_money_xian);
			holder.product_money_yuan = (TextView) convertView
					.findViewById(R.id.product_money_yuan);
			holder.product_desc = (TextView) convertView
					.findViewById(R.id.product_desc);
			holder.textView2 = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.image = (ImageView) convertView
					.findViewById(R.id.product_image);
			// textView2 is hidden once, when the row is inflated. Recycled rows come from this
			// same adapter and stay hidden.
			holder.textView2.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product pd = data.get(position);
		holder.product_name.setText(pd.getProductName());
		Log.i("ttt", pd.getProductDescrib() + "");
		// The literal text "null" is treated as a missing description and replaced with fixed
		// placeholder text.
		if(pd.getProductDescrib().equals("null")){
			holder.product_desc.setText("该产品暂无简介");
		}else{
			holder.product_desc.setText(pd.getProductDescrib());
		}
		holder.product_money_xian.setText(pd.getProductSalePrice());
		holder.product_money_yuan.setText(pd.getProductOriginalPrice());
		// setFlags replaces the paint's existing flags with strike-through only, and this is
		// reapplied on every bind.
		holder.product_money_yuan.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		String path = pd.getProductImageDefaultUrl();
		Log.i("ttt", path);
		mImageLoader.DisplayImage(path, holder.image, false);
		// A new listener replaces the row's previous one on each bind, so a recycled row opens the
		// product at its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BProductDetilsActivity.class);
				intent.putExtra("ProductId", data.get(position).getProductId());
				intent.putExtra("Away", data.get(position).getAway());
				// "CP" tells the detail screen which kind of caller opened it, alongside the
				// ProductId and Away extras read from the same item.
				intent.putExtra("type", "CP");
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView product_name, product_money_yuan, product_desc,
				product_money_xian, textView2;
		private ImageView image;
	}
}
