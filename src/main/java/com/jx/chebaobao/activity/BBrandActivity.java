/*
 * Shows a brand picker. On create it fetches all brands in the background, tags each one with the
 * uppercase first letter of its pinyin, sorts them and binds them to the list. A side letter bar
 * jumps to the first row of a letter, and the search box filters the sorted list in place through
 * the adapter. Tapping a row opens the car line screen with the brand's id, name and logo, and
 * passes on the "type" extra this screen was started with. The static act field lets the last
 * screen of the chain finish this one.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jx.chebaobao.R;
import com.jx.chebaobao.adapter.MyAdapterte;
import com.jx.chebaobao.bean.Brand;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.CharacterParser;
import com.jx.chebaobao.utils.PinyinComparator;
import com.jx.chebaobao.utils.SideBar;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBrandActivity extends Activity {
	
	private ArrayList<Brand> array_list=new ArrayList<Brand>();
	private MyAdapterte adapter ;
	private SideBar sideBar;
	private TextView dialog;
	private EditText search;
	private ListView mList;
	private ImageView back;
	private Dialog pb;
	private CharacterParser characterParser;
	private List<Brand> SourceDateList;
	private PinyinComparator pinyinComparator;
	private AsyncTask<Void, Void, String> task=null;
	int PageIndex = 1;
	/**
	 * Sent as the page size, together with page 1, in the single brand request; this class never
	 * asks for a second page.
	 */
	int	Pagesize = Integer.MAX_VALUE;
	/**
	 * Set in onCreate so that BCarModelActivity can finish this screen once a car model has been
	 * added.
	 */
	public static Activity act;
	
	/**
	 * Read from the start intent and handed on unchanged to each later screen; BCarModelActivity
	 * uses it to choose where to go after adding a car.
	 */
	private String type;
	Intent intent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_brand);
		BBrandActivity.act = BBrandActivity.this;
		intent=getIntent();
		type=intent.getStringExtra("type");

		pb = Z_PopuWindou.createLoadingDialog(this, "");
		// The load starts before the parser, comparator and list view below are set up. This works
		// because onPostExecute, which uses them, runs on the main thread and so only after
		// onCreate has returned.
		setThreeInitlze();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mList=(ListView) findViewById(R.id.brandlistview);
		back=(ImageView) findViewById(R.id.btn_back_emergency);
		sideBar=(SideBar) findViewById(R.id.sidrbar);
		dialog=(TextView) findViewById(R.id.dialog);
		search=(EditText) findViewById(R.id.textview_lbs_address);
		sideBar.setTextView(dialog);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke filters again; until the load finishes, filterData returns at
				// once because the adapter is still null.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BBrandActivity.this.finish();
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// adapter stays null until the brand list has loaded: no brand to jump to before then.
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if(position != -1) {
					mList.setSelection(position);
				}

			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 列表显示的是排序（或筛选）后的数据，需从适配器取条目
				Brand brand=(Brand) adapter.getItem(position);
				intent=new Intent(BBrandActivity.this,BCarLineActivity.class);
				intent.putExtra("BrandId", brand.getBrandId());
				intent.putExtra("BrandName", brand.getBrandName());
				intent.putExtra("BrandLogo", brand.getBrandLogo());
				intent.putExtra("type", type);
				startActivity(intent);
				
			}
		});
	}
	private void setThreeInitlze() {
		task=new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				pb.show();
			}
			@Override
		    protected void onPostExecute(String result) {				
				// On a null result the loading dialog is dismissed and no adapter is set.
				pb.dismiss();
				if(null!=result)
				{
					try {
						JSONObject js=new JSONObject(result);
						// "Data" holds a JSON string rather than an object, so it is parsed a
						// second time to reach the "ResultList" array.
						JSONArray js1=new JSONObject(js.getString("Data")).getJSONArray("ResultList");
						for(int i=0;i<js1.length();i++)
						{
							Brand brand=new Brand();
							JSONObject js2 = (JSONObject) js1.opt(i);
							// Each entry must carry BrandLogo, BrandName and BrandId. A missing
							// key throws, which ends the loop and skips the adapter set-up below,
							// so nothing is shown even though the earlier brands are already in
							// array_list.
							String BrandLogo=js2.getString("BrandLogo");
							String brandName=js2.getString("BrandName");
							String BrandId=js2.getString("BrandId");
							brand.setBrandName(brandName);
							brand.setBrandId(BrandId);
							brand.setBrandLogo(BrandLogo);
							array_list.add(brand);
						}
						// The list shown is the sorted copy, so clicks take the adapter's rows
						// and not array_list.
						SourceDateList = filledData(array_list);
						// 根据a-z进行排序源数据  
						Collections.sort(SourceDateList, pinyinComparator);
						// From here the adapter is non-null, which turns on both the side bar jump
						// and the search filter.
						adapter = new MyAdapterte(BBrandActivity.this, SourceDateList);  
						mList.setAdapter(adapter);

					} catch (JSONException e) {
						e.printStackTrace();
					}							
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				// Runs off the main thread; a null return is handled in onPostExecute.
				return WebResponse.GetBrand("", PageIndex, Pagesize, "", "");
			}
		};
		task.execute(new Void[] { });
	}
	
	/**
	 * Builds new Brand copies rather than setting letters on the originals, so the entries in
	 * array_list stay untouched.
	 */
	private List<Brand> filledData(ArrayList<Brand>array_list) {
		List<Brand> mSortList = new ArrayList<Brand>();

		for (int i = 0; i < array_list.size(); i++) {
			Brand sortModel = new Brand();
			sortModel.setBrandName(array_list.get(i).getBrandName());
			sortModel.setBrandId(array_list.get(i).getBrandId());
			sortModel.setBrandLogo(array_list.get(i).getBrandLogo());
			// 汉字转换成拼音 
			String pinyin = characterParser.getSelling(array_list.get(i).getBrandName());
			// Only the first pinyin character counts: pinyin starting with "b" becomes "B", while
			// a first character outside A-Z, such as a digit, files the brand under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}
	/**
	 * Matches a brand when the name contains the text or its pinyin starts with it. An empty
	 * filter shows the whole list again.
	 */
	private void filterData(String filterStr) {
		List<Brand> filterDateList = new ArrayList<Brand>();
		if (adapter == null) {
			return;
		}
		if (TextUtils.isEmpty(filterStr)) {
			// Hands the adapter the full sorted list itself, not a copy.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (Brand sortModel : SourceDateList) {
				String name = sortModel.getBrandName();
				// Both tests are case-sensitive. For example, "bao" matches a brand whose pinyin
				// begins with "bao", even when the name itself holds no Latin letters.
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
			// 根据a-z进行排序  
			Collections.sort(filterDateList, pinyinComparator);
		}
		adapter.updateListView(filterDateList);
	}
	   
}
