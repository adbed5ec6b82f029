package com.jx.chebaobao.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.activity.ZCompanyInfo;
import com.jx.chebaobao.adapter.Z_NetWorkAdapter;
import com.jx.chebaobao.bean.Classify;
import com.jx.chebaobao.bean.Z_Network;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.listpull.SingleLayoutListView;
import com.jx.chebaobao.map.Map;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.viewtool.InitPopu;
import com.jx.chebaobao.viewtool.JsonResoponse;
import com.jx.chebaobao.viewtool.ZButtonViewSet;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Outlet list page: filter by category, sort by rating or distance, pull to refresh, and page
 * through results twelve at a time.
 */
public class BBusinessman extends Fragment{
	private View view;
	private int types;//页面加载的类型
	private String CompanyAreaId;
	private String ProductTypeId="";
	private List<Z_Network> new_data;
	private double CustomerLongitude=0;
	private double CustomerLatitude=0;
	private String Discuss="";
	private String Away="";
	private int PageIndex=0;
	private int PageSize=12;
	private String callid;
	private String sig;
	/**
	 * Radius sent with every request; it is kept large so that distance barely limits the results.
	 */
	private  String KmRange="1000000";//搜索的半径范围
	private ZButtonViewSet bt_calssification;
	private ZButtonViewSet bt_sorting;
	private TextView tex_address;
	private SingleLayoutListView list_usiness;
	private ImageView mapshow;//地图显示
	private List<Z_Network> data;
	
	Button miss;
	private Z_NetWorkAdapter adapter;
	private RelativeLayout novalues;//没有数据时显示的界面
	private LinearLayout fillvalues;//显示内容的界面
	private Dialog pb;//程序加载状态的提示
	private static final int LOAD_DATA_FINISH=10;
	private static final int REFRESH_DATA_FINISH=11;
	private static final int NO_DATA_FINISH=12;
	private static final int NO_NET_FINISH=13;
	private Context context;
	private String type="shangjia";//传给商户详情页的类型标示
	// held by each load thread for its whole run, so loads run one after the other
	private final Object loadLock=new Object();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.b_businessman, container, false);
		pb=Z_PopuWindou.createLoadingDialog(getActivity(), "");
		initview();
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	private void initview() {
		context=getActivity();
		bt_calssification=(ZButtonViewSet) view.findViewById(R.id.calssification);
		bt_calssification.nameSet("分类");
		bt_sorting=(ZButtonViewSet) view.findViewById(R.id.sorting);
		bt_sorting.nameSet("智能排序");
		tex_address=(TextView) view.findViewById(R.id.address);
		mapshow=(ImageView) view.findViewById(R.id.map);
		tex_address.setText(EApplication.getPosition()+"");
		list_usiness=(SingleLayoutListView) view.findViewById(R.id.list_usiness);
		data=new ArrayList<Z_Network>();
		
		// Not data itself: the loader thread clears and fills data while the list is shown.
		adapter = new Z_NetWorkAdapter(context,new ArrayList<Z_Network>());
		list_usiness.setAdapter(adapter);
		novalues=(RelativeLayout) view.findViewById(R.id.novalues);
		fillvalues=(LinearLayout) view.findViewById(R.id.fillvalues);
		data.clear();
		pb.show();
		// Request parameters must be set before the first load, because loadData reads them.
		getreponseValues();
		list_usiness.setAutoLoadMore(true);
		loadData(0);
		bt_calssification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initp=new InitPopu(pop, context);
				ListView lv=initp.showTwoWindow(bt_calssification);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Reads the shared category list from InitPopu by the clicked position, so
						// that list must still match the rows shown.
						ProductTypeId=InitPopu.bao.get(position).getCategoryTypeId();
						bt_calssification.nameSet(InitPopu.bao.get(position).getCategoryTypeName());
						data.clear();
						// A new loading dialog replaces the old one; the handler dismisses
						// whichever one pb holds when the result arrives.
						pb=Z_PopuWindou.createLoadingDialog(getActivity(), "");
						pb.show();
						loadData(0);
						initp.popDismis();
					}
				});
			}
		});
		bt_sorting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortOptions=new ArrayList<Classify>();
				Classify cla1=new Classify();
				cla1.setName("好评优先");
				cla1.setId(1);
				sortOptions.add(cla1);
				Classify cla2=new Classify();
				cla2.setId(2);
				cla2.setName("离我最近");
				sortOptions.add(cla2);
				initp=new InitPopu(pop, context);
				ListView lv=initp.showWindow(bt_sorting,sortOptions);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						pb=Z_PopuWindou.createLoadingDialog(getActivity(), "");
						switch (sortOptions.get(position).getId()) {
						case 1:
							initp.popDismis();
							bt_sorting.nameSet("好评优先");
							Away="";
							Discuss="discuss";
							data.clear();
							pb.show();
							loadData(0);
							break;
						case 2:
							initp.popDismis();
							bt_sorting.nameSet("离我最近");
							Away="away";
							Discuss="";
							data.clear();
							pb.show();
							loadData(0);
							break;
						default:
							break;
						}
					}
				});
			}
		});
		
		// 地图视图
		mapshow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, Map.class);
			 // The array is cast to Serializable for the intent extra, so Z_Network must stay
			 // Serializable. It holds the rows shown, which a reload does not change meanwhile.
			 intent.putExtra("values",(Serializable) adapter.datas.toArray());
				context.startActivity(intent);
			}
		});
		
		list_usiness.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Intent intent=new Intent(context, ZCompanyInfo.class);
				// Position is reduced by one because the list view counts a header row before the
				// data rows. The row is read from the adapter's list, which is what is shown.
				intent.putExtra("companyinfo", adapter.datas.get(position-1).getCompanyId()+"");
				intent.putExtra("type", type);
				intent.putExtra("away", adapter.datas.get(position-1).getAway()+"");
				intent.putExtra("CompanyLatitude", adapter.datas.get(position-1).getCompanyLatitude());
				intent.putExtra("CompanyLongitude", adapter.datas.get(position-1).getCompanyLongitude());
				context.startActivity(intent);
			}
		});
		
		list_usiness.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
           @Override
		public void onRefresh() {
			// data is cleared even with no network; the rows shown stay, and the refresh ends.
			data.clear();
			if(EApplication.isNetworkConnected(context)){
				loadData(0);
			}else {
				Toast.makeText(context, "网络异常，请检查网络连接", Toast.LENGTH_LONG).show();
				list_usiness.onRefreshComplete();
				// Nothing more is loaded until a refresh succeeds: the rows shown are not the
				// pages counted.
				list_usiness.noMaorMessage();
			}
		}
         });
		
		list_usiness.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if(EApplication.isNetworkConnected(context)){
					loadData(1);
				}else {
					Toast.makeText(context, "网络异常，请检查网络连接", Toast.LENGTH_LONG).show();
					list_usiness.onLoadMoreComplete();
				}
			}
				});
	}
   // 初始化请求参数
	private void getreponseValues() {
		ProductTypeId="";
		// Without a location fix the coordinates stay at 0 and requests are sent from that point.
		if(EApplication.getLongitude() != null){
		  CustomerLongitude=EApplication.getLongitude();
		  CustomerLatitude=EApplication.getLatitude();
	 }else{
	      Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
	 }
		Discuss="";
		Away="away";
	    // Pages start at 1; loadData(0) resets to 1 and loadData(1) moves to the next page.
	    PageIndex=1;
		PageSize=12;
		// Fixed call id sent with every request; sig is always null here.
		callid="20140101121320";
		sig=null;
		
		
	}
	
	/**
	 * Runs on the main thread and applies results that the worker thread sends through messages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				
				pb.dismiss();
				fillvalues.setVisibility(View.VISIBLE);
				
				if(adapter!=null){
					// msg.obj is null when the request failed; addAll would then throw, so only
					// types 0 and 1 send data here.
					adapter.datas.addAll((ArrayList<Z_Network>)msg.obj);
					adapter.notifyDataSetChanged();
				}
				// A page shorter than PageSize (12) means no further pages, so load-more is
				// switched off. The size is the message's page: another load may already have
				// reset new_data.
				if (((List<Z_Network>)msg.obj).size() < 12) {
					list_usiness.noMaorMessage();
					novalues.setVisibility(View.GONE);
				} else {
					novalues.setVisibility(View.GONE);
					list_usiness.onLoadMoreComplete();
				}
				break;
			case REFRESH_DATA_FINISH:
				
				pb.dismiss();
				fillvalues.setVisibility(View.VISIBLE);
				
				if(adapter!=null){
					// The adapter takes over the list from the message, so for a refresh it is the
					// list getData returned, not the data field.
					adapter.datas=(ArrayList<Z_Network>)msg.obj;
					adapter.notifyDataSetChanged();
				}
				if (((List<Z_Network>)msg.obj).size() < 12) {
					list_usiness.noMaorMessage();
					list_usiness.onRefreshComplete();
					novalues.setVisibility(View.GONE);
				} else {
					novalues.setVisibility(View.GONE);
					list_usiness.onRefreshComplete();
				}
				break;
				case NO_DATA_FINISH:
					  pb.dismiss();
					  fillvalues.setVisibility(View.GONE);
		              novalues.setVisibility(View.VISIBLE);
		              list_usiness.onRefreshComplete();
		              list_usiness.onLoadMoreComplete();
		             break;
			case NO_NET_FINISH:
				Toast.makeText(context, "网络连接异常", 500).show();
				novalues.setVisibility(View.GONE);
				pb.dismiss();
				if (adapter.datas.isEmpty()) {
					fillvalues.setVisibility(View.GONE);
				}
				list_usiness.onRefreshComplete();
				list_usiness.onLoadMoreComplete();
				// A failed refresh (obj 0) has reset the pages counted while the rows shown stay, so
				// nothing more is loaded until a refresh succeeds.
				if (Integer.valueOf(0).equals(msg.obj)) {
					list_usiness.noMaorMessage();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * type 0 reloads from page 1; type 1 fetches the next page. The work runs on a background
	 * thread and its result is posted to mHandler.
	 */
	public void loadData(final int type) {
		new Thread() {
			public void run() {
			 synchronized (loadLock) {
				// new_data is reset before each request; the handler reads the page from its message.
				new_data = null;

				switch (type) {
				case 0:
					types=0;
					PageIndex = 1;
					data.clear();
					try {
						new_data = getData();
					} catch (Exception e) {
						e.printStackTrace();
						types=4;
					}
					break;

				case 1:
					PageIndex++;
					types=1;
					try {
						new_data = getData();
					} catch (Exception e1) {
						e1.printStackTrace();
						types=4;
					}
					// a failed page is asked for again by the next load-more
					if(types==4){
						PageIndex--;
					}
					break;
				}
               // types may have been set to 3 (no results) or 4 (no response) inside getData, or to 4
               // when the reply did not parse; that value chooses which message is sent.
               if(types==0){
				mHandler.sendMessage(mHandler.obtainMessage(REFRESH_DATA_FINISH, new_data));
               }else
            	   if(types==1){
 				mHandler.sendMessage(mHandler.obtainMessage(LOAD_DATA_FINISH, new_data));
                }else if(types==3){
                	 // Sent only when this page and the whole list are both empty.
                	 mHandler.sendMessage(mHandler.obtainMessage(NO_DATA_FINISH, 0));
                }else if(types==4){
                	//没网络
                	mHandler.sendMessage(mHandler.obtainMessage(NO_NET_FINISH, type));
                }
			 }
			}
		}.start();
	}
      
	/**
	 * Sends the current filter and page and returns the parsed outlets. It also appends them to
	 * data and sets types to 3 or 4 on an empty result or a null response.
	 */
	private List<Z_Network> getData() throws Exception {
	String result=WebResponse.GetNetworkList(CompanyAreaId+"", ProductTypeId, 
			CustomerLongitude,CustomerLatitude, Discuss, 
			Away,	PageIndex, PageSize, callid, sig,KmRange);
	new_data=new ArrayList<Z_Network>();
	if(result!=null){
	  new_data=JsonResoponse.jsonZ__Network(result);
	  // Results are appended to the shared list here, so refresh paths clear data first to avoid
	  // duplicates.
	  data.addAll(new_data);
	  if(new_data.isEmpty()&&data.isEmpty()){
		types=3;  
	  }
	}else{
		types=4;
		new_data=null;
	}
		return new_data;
	}
	
	  View sortCustomView;
	  PopupWindow pop;
	  List<Classify> sortOptions;
	  int typeParentId;
	  private InitPopu initp;
}
