/*
 * Lists insurer names beside hotline numbers taken from two parallel arrays, and asks for
 * confirmation before placing a call when a row is tapped. The row click listener stores the
 * chosen number in the phone field and then calls getDialog. getDialog reads that field for its
 * message and again for the tel: URI when the positive button is pressed. Because of this, phone
 * is state shared between the list listener and the dialog, and it must be set before getDialog
 * runs. The back button finishes the activity.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jx.chebaobao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BInsuranceActivity extends Activity{
	private Button back;
	private ListView mList;
	/**
	 * Names and phones are paired by index and both hold 32 entries; the adapter loop runs over
	 * Names.length, so phones must be at least as long.
	 */
	private String[]Names={"平安汽车保险","中国人保汽车保险","太平洋汽车保险","太平汽车保险","中华联合汽车保险","大地汽车保险",
			"天安汽车保险","永安汽车保险","阳光汽车保险","安邦汽车保险","都邦汽车保险","永城汽车保险","华泰汽车保险","渤海汽车保险",
			"大众保险","天平汽车保险","民安汽车保险","华安汽车保险","安城汽车保险","中国人寿","中银保险","长按责任保险","浙商保险",
			"鼎和保险","紫金财险","信达财险","锦泰财产","中煤财险","英大泰和保险","中意财险","三星车险","利宝车险"};
	//保险公司的电话号码
	private String[]phones={"95512","95518","95500","95589","95585","95590","95505","95502","95510","95569","4008895586",
			"95552","4006095509","4006116666","95507","95550","95506","95556","4000500000",
			"95519","4006995566","95592","4008666777","4008888136","4008280018","4008667788",
			"4008666555","4006536888","4008895598","4006002700","4008333000","4008882008"};
	/**
	 * Holds the most recently tapped number; it stays null until the first row click.
	 */
	private String phone;//电话
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_baoxian);
		back=(Button) findViewById(R.id.back);
		mList=(ListView) findViewById(R.id.baoxian_listview);
		back.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				finish();
			}
		});
		
		//生成SimpleAdapter
		List<HashMap<String,Object>>data=new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < Names.length; i++) {
			HashMap<String,Object>map=new HashMap<String,Object>();
			// These keys must match the "from" array passed to SimpleAdapter, which binds them to
			// the name and phone views of b_baoxian_item.
			map.put("nametextview", Names[i]);
			map.put("phoneTextView", phones[i]);
			data.add(map);
		}
		SimpleAdapter simpleAdapter=new SimpleAdapter(BInsuranceActivity.this, data, R.layout.b_baoxian_item, 
				new String[] {"nametextview","phoneTextView"},
				new int[] {R.id.name,R.id.phone});
		mList.setAdapter(simpleAdapter);
		//监听Listview并且进行操作
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Cases 0 to 31 each assign the same string that phones holds at that index; for
				// example, position 10 sets the value of phones[10]. The number shown in the row
				// and the number dialled stay in step only while each case matches its array
				// entry, so editing phones means editing the matching case as well. A position
				// above 31 leaves phone unchanged and opens no dialog.
				switch (position) {
				case 0:
					phone="95512";
					getDialog();
					break;
				case 1:
					phone="95518";
					getDialog();
					break;
				case 2:
					phone="95500";
					getDialog();
					break;
				case 3:
					phone="95589";
					getDialog();
					break;
				case 4:
					phone="95585";
					getDialog();
					break;
				case 5:
					phone="95590";
					getDialog();
					break;
				case 6:
					phone="95505";
					getDialog();
					break;
				case 7:
					phone="95502";
					getDialog();
					break;
				case 8:
					phone="95510";
					getDialog();
					break;
				case 9:
					phone="95569";
					getDialog();
					break;
				case 10:
					phone="4008895586";
					getDialog();
					break;
				case 11:
					phone="95552";
					getDialog();
					break;
				case 12:
					phone="4006095509";
					getDialog();
					break;
				case 13:
					phone="4006116666";
					getDialog();
					break;
				case 14:
					phone="95507";
					getDialog();
					break;
				case 15:
					phone="95550";
					getDialog();
					break;
				case 16:
					phone="95506";
					getDialog();
					break;
				case 17:
					phone="95556";
					getDialog();
					break;
				case 18:
					phone="4000500000";
					getDialog();
					break;
				case 19:
					phone="95519";
					getDialog();
					break;
				case 20:
					phone="4006995566";
					getDialog();
					break;
				case 21:
					phone="95592";
					getDialog();
					break;
				case 22:
					phone="4008666777";
					getDialog();
					break;
				case 23:
					phone="4008888136";
					getDialog();
					break;
				case 24:
					phone="4008280018";
					getDialog();
					break;
				case 25:
					phone="4008667788";
					getDialog();
					break;
				case 26:
					phone="4008666555";
					getDialog();
					break;
				case 27:
					phone="4006536888";
					getDialog();
					break;
				case 28:
					phone="4008895598";
					getDialog();
					break;
				case 29:
					phone="4006002700";
					getDialog();
					break;
				case 30:
					phone="4008333000";
					getDialog();
					break;
				case 31:
					phone="4008882008";
					getDialog();
					break;
					
				default:
					break;
				}
			}
		});
	
	
		}
	/**
	 * 进行是否打电话的判断
	 */
	private void getDialog(){
		// A new dialog is built on every tap. Its message uses the value of phone at that moment.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("您将拨打："+phone);
    	builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL places the call directly rather than opening the dialer, so this
				// confirmation is the only step before dialling; Android requires the CALL_PHONE
				// permission for this intent.
				Intent intent =  new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
				startActivity(intent);
			}
		});
    	// The negative button adds no action beyond the dialog's own dismissal, so cancelling
    	// leaves phone set to the last choice.
    	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
    	builder.create().show();
	}
}
