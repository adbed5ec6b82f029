/*
 * Shows a grid of six service tiles built from parallel icon and label arrays, with the location
 * text from EApplication above it and a back button that closes the screen. Tapping a tile opens
 * one of two request screens. The first three positions go to RequestAndQuotation_Map and the last
 * three go to RequestAndQuotation_Image. Each screen receives the tile label as "titlename" and
 * the tile position plus two as "type".
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jx.chebaobao.R;
import com.jx.chebaobao.utils.EApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * B端 需求
 *
 */
public class BDemandActivity extends Activity {

	private Button back_demand;
	private GridView mGridView;
	/**
	 * images and Names are read by the same index, so a tile's icon and label come from images[i]
	 * and Names[i]; both arrays must keep the same order and length.
	 */
	private int[] images = {R.drawable.wxbj, R.drawable.bybj,R.drawable.mrbj,R.drawable.djfw,
			R.drawable.bysl, R.drawable.qtxq};
	private String[] Names={"维修报价","保养报价","美容报价","代驾服务","保险受理","其他需求"};
	private TextView address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_demand);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		back_demand = (Button) findViewById(R.id.back_demand);
		//位置操作
		address=(TextView) findViewById(R.id.location_text);
		// The label shows whatever EApplication.getPosition() returns when the screen is created;
		// it is not refreshed while the activity stays open.
		address.setText(EApplication.getPosition());
		back_demand.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		mGridView = (GridView) findViewById(R.id.demand_gridview);
		
		// 生成动态数组，并且转入数据
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// The loop is bounded by Names.length, so images needs at least as many entries as Names
		// or the lookup throws.
		for (int i = 0; i < Names.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// These two keys must match the "from" array given to SimpleAdapter below, which binds
			// them to gridview_image and gridview_text.
			map.put("ItemImageView", images[i]);//添加图像资源的ID
			map.put("ItemTextView",Names[i]);//按序号添加ItemText
			data.add(map);
		}
		
		//生成适配器的ImageItem
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, data, R.layout.b_griditem,
				new String[] {"ItemImageView","ItemTextView"},
				new int[] {R.id.gridview_image,R.id.gridview_text});
		
		//添加并且显示
		mGridView.setAdapter(simpleAdapter);
		
		//添加消息处理
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 2 pass type 2 (map screen) and positions 3 to 5 pass type 1
				// (image screen); for example, position 3 sends question 5. A position outside 0
				// to 5 does nothing.
				switch (position) {
				case 0:
					setIntent(2,Names[position],position+2);
					break;
				case 1:
					setIntent(2,Names[position],position+2);
					break;
				case 2:
					setIntent(2,Names[position],position+2);
					break;
				case 3:
					setIntent(1,Names[position],position+2);
					break;
				case 4:
					setIntent(1,Names[position],position+2);
					break;
				case 5:
					setIntent(1,Names[position],position+2);
					break;
				}
			}
		});
	}
	
	/**
	 * type only picks the target activity. question is what is forwarded as the "type" extra. Any
	 * type other than 1 or 2 starts nothing.
	 */
	private void setIntent(int type,String name,int question) {
		switch (type) {
		case 1:
			Intent intent=new Intent(BDemandActivity.this, RequestAndQuotation_Image.class);
			intent.putExtra("titlename",name);
			intent.putExtra("type",question);
			startActivity(intent);
			break;
		case 2:
			Intent intents=new Intent(BDemandActivity.this, RequestAndQuotation_Map.class);
			intents.putExtra("titlename",name);
			intents.putExtra("type",question);
			startActivity(intents);
		default:
			break;
		}
	}
	
	
	
}
