/*
 * Shows the customer's orders in a pull-to-refresh list that loads pages of ten, filtered by four
 * buttons that set PayStatus. Each load runs on a new thread that takes loadLock, fetches one page
 * through WebResponse.GetOrderList, parses it with JsonResoponse and posts a result code to
 * myHandler. On the main thread, myHandler updates MyAdapter's com_2 and switches between the
 * list, the empty placeholder and the loading dialog. A page-1 load (type 0) replaces the rows
 * shown, and a load-more (type 1) appends to them. PageIndex, types, comm and new_comm are shared
 * by the loader threads and the main thread.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.Order;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.listpull.SingleLayoutListView;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.utils.ImageLoader;
import com.jx.chebaobao.viewtool.JsonResoponse;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BOrderDemandActivity extends Activity implements View.OnClickListener{

	/**
	 * Outcome code of the current load, written on the loader thread: 0 for a page-1 load, 1 for a
	 * next page, 3 when no orders came back at all, and 4 on failure. loadData reads it after
	 * getData to pick the message it sends.
	 */
	private int types;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int NO_DATA_FINISH = 12;
	private static final int NO_NET_FINISH = 13;
	/**
	 * One-based page number sent with the next request. Type 0 loads reset it to 1, and type 1
	 * loads advance it before fetching, so after two load-mores it is 3.
	 */
	private int PageIndex = 1;
	/**
	 * Rows asked for per page. The handler's size < 10 checks match this value, so a shorter page
	 * is taken as the last one.
	 */
	private int PageSize = 10;
	private Dialog pb;
	/**
	 * Order filter sent with each request: the first button sets it empty, and buttons two to four
	 * set "1", "2" and "3". getData reads it on the loader thread.
	 */
	String PayStatus = "";
	private MyAdapter mAdapter;
	private Context context;
	private Button back_orderform;
	RelativeLayout novalues;
	private LinearLayout fillvalues;
	private SingleLayoutListView mList;
	
	private Intent intent;
	private Button mBtn1;
	private Button mBtn2;
	private Button mBtn3;
	private Button mBtn4;
	
	private String CustomerId;
	private AsyncTask<Void, Void, String> task = null;
	/**
	 * onCreate replaces this with a synchronized list, because the loader thread adds to it while
	 * the refresh and button handlers clear it on the main thread.
	 */
	private List<Order> comm = new ArrayList<Order>();
	/**
	 * Last page parsed by getData and handed to the handler as the message object; it stays null
	 * after a failed fetch.
	 */
	private List<Order> new_comm = new ArrayList<Order>();
	// Load threads run one after the other under this lock.
	private final Object loadLock = new Object();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.b_orderform_demand);
		
		context = BOrderDemandActivity.this;
		mList = (SingleLayoutListView) findViewById(R.id.orderlist);
		
		mBtn1 = (Button) findViewById(R.id.button1);
		mBtn2 = (Button) findViewById(R.id.button2);
		mBtn3 = (Button) findViewById(R.id.button3);
		mBtn4 = (Button) findViewById(R.id.button4);
		
		back_orderform = (Button) findViewById(R.id.back_orderform);
		fillvalues = (LinearLayout) findViewById(R.id.fillvalues);
		novalues = (RelativeLayout) findViewById(R.id.novalues);
		mBtn1.setOnClickListener(this);
		mBtn2.setOnClickListener(this);
		mBtn3.setOnClickListener(this);
		mBtn4.setOnClickListener(this);
		back_orderform.setOnClickListener(this);
		 comm = Collections.synchronizedList(new ArrayList<Order>());
	        // Not comm itself: the loader thread clears and fills comm while the list is shown.
	        mAdapter = new MyAdapter(context,new ArrayList<Order>());
	        mList.setAdapter(mAdapter);
			// The dialog is shown before onStart's first load, and every handler case dismisses
			// it.
			pb = Z_PopuWindou.createLoadingDialog(this, "");
			pb.show();
	        mList.setAutoLoadMore(true);
	        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					intent = new Intent(BOrderDemandActivity.this, BOrderDemandDetails.class);
					// The list has a header row at position 0, so the shown row's index is position
					// - 1; the order status text decides which detail mode ("kuan", "ping" or "wu")
					// is opened.
					if(mAdapter.com_2.get(position-1).getOrderStatus().equals("待付款")){
						intent.putExtra("type", "kuan");
					}else if(mAdapter.com_2.get(position-1).getOrderStatus().equals("未评价")){
						intent.putExtra("type", "ping");
					}else{
						intent.putExtra("type", "wu");
					}
					intent.putExtra("CdKey", mAdapter.com_2.get(position-1).getCdKey());
					intent.putExtra("orderId", mAdapter.com_2.get(position-1).getOrderId());
					
					startActivity(intent);
				}
	        	
			});
	        mList.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					// Paging is reset before the connectivity check, so even an offline pull
					// leaves PageIndex at 1 and comm empty.
					PageIndex = 1;
					PageSize = 10;
					comm.clear();
					if (EApplication.isNetworkConnected(context)) {
						loadData(0);
					} else {
						Toast.makeText(context,
								"网络异常，请检查网络连接", Toast.LENGTH_LONG).show();
						mList.onRefreshComplete();
						// Nothing more is loaded until a refresh succeeds: the rows shown are not the
						// pages counted.
						mList.noMaorMessage();
					}
					
				}
			});
	      //加载更多
			mList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {

				
					// Offline, load-more only ends the footer spinner and leaves PageIndex as it
					// is, so the next try asks for the same page.
					if (EApplication.isNetworkConnected(context)) {
						loadData(1);
					} else {
						Toast.makeText(context,
								"网络异常，请检查网络连接", Toast.LENGTH_LONG).show();
						mList.onLoadMoreComplete();
					}
				}
			});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to this screen, not only the first, so coming back from a detail or
		// payment screen reloads page 1 under the current filter.
		loadData(0);
	}
	@Override
	public void onClick(View v) {
		// Each filter button sets PayStatus, shows the loading dialog, starts a page-1 load and
		// draws itself as the pressed segment. The reply then replaces the rows through
		// REFRESH_DATA_FINISH.
		switch(v.getId()){
		case R.id.button4:
			  PayStatus ="3";
				comm.clear();
		        pb.show();
			   loadData(0);
		        comm.clear();
		        mBtn1.setBackgroundResource(R.drawable.radio_head);
		        mBtn2.setBackgroundResource(R.drawable.radio_middle);
		        mBtn3.setBackgroundResource(R.drawable.radio_middle);
		        mBtn4.setBackgroundResource(R.drawable.radio_last_pressed);
		    break; 
		case R.id.button1:
			  PayStatus ="";
				comm.clear();
		        pb.show();
			   loadData(0);
		        mBtn1.setBackgroundResource(R.drawable.radio_head_pressed);
		        mBtn2.setBackgroundResource(R.drawable.radio_middle);
		        mBtn3.setBackgroundResource(R.drawable.radio_middle);
		        mBtn4.setBackgroundResource(R.drawable.radio_last);
				break;
			case R.id.button2:
				  PayStatus ="1";
					comm.clear();
			        pb.show();
				   loadData(0);
					
			        mBtn1.setBackgroundResource(R.drawable.radio_head);
			        mBtn2.setBackgroundResource(R.drawable.radio_middle_pressed);
			        mBtn3.setBackgroundResource(R.drawable.radio_middle);
			        mBtn4.setBackgroundResource(R.drawable.radio_last);
				  break; 
			case R.id.button3:
				  PayStatus ="2";
					comm.clear();
			        pb.show();

				   loadData(0);
			        mBtn1.setBackgroundResource(R.drawable.radio_head);
			        mBtn2.setBackgroundResource(R.drawable.radio_middle);
			        mBtn3.setBackgroundResource(R.drawable.radio_middle_pressed);
			        mBtn4.setBackgroundResource(R.drawable.radio_last);
		    break; 
			case R.id.back_orderform:
				finish();
				break;
		}
	
	}
	/**
	 * Starts one background thread per call: type 0 fetches page 1, and type 1 fetches the page
	 * after PageIndex. The result reaches the views only through myHandler, since this thread must
	 * not touch them.
	 */
	public void loadData(final int type) {
					new_comm = null;
					
			        new Thread() {
			            public void run() {
			            	synchronized (loadLock) {
			            	new_comm = null;
			                switch (type) {
			                case 0:
			                	PageIndex = 1;
			                	types = 0;
			                	comm.clear();
			                	try {
									new_comm = getData();
								} catch (Exception e1) {
									e1.printStackTrace();
									types = 4;
								}
			                    break;
			                case 1:
			                	
			                	// Advanced before the fetch so getData asks for the next page. For
			                	// example, PageIndex 2 becomes 3 and page 3 is requested.
			                	PageIndex = PageIndex +1;
			                	types = 1;
			                	try {
			                		
									new_comm = getData();
									
								} catch (Exception e) {
									e.printStackTrace();
									types = 4;
								}
			                	// A page that failed to load is asked for again next time.
			                	if (types == 4) {
			                		PageIndex = PageIndex - 1;
			                	}
			                    break;
			                }

			                // getData may overwrite types with 3 (no orders at all) or 4 (null
			                // response), and a getData that throws sets 4, so this check must
			                // come after the fetch.
			                if(types==0){
			        			
				    			myHandler.sendMessage(myHandler.obtainMessage(REFRESH_DATA_FINISH,new_comm));
			        		}else if(types==1){
			        			
				    			myHandler.sendMessage(myHandler.obtainMessage(LOAD_DATA_FINISH,new_comm));
			        		}else if(types==3){
				    			myHandler.sendMessage(myHandler.obtainMessage(NO_DATA_FINISH,new_comm));
			        		}else if(types==4){
				    			// This message carries the load's type as a boxed Integer (0 or 1)
				    			// instead of a list. The handler uses it to tell a failed refresh
				    			// from a failed load-more.
				    			myHandler.sendMessage(myHandler.obtainMessage(NO_NET_FINISH, type));
			        		}
			            	}
			            };
			        }.start();
			
	}
	/**
	 * Each fetched page is also appended to comm, which tells an empty first page ("no data")
	 * from an empty later page, so comm has to be cleared before a page-1 load.
	 */
	private List<Order> getData() throws Exception{
		// Read on each call, so the id current at fetch time is sent.
		CustomerId = EApplication.getCustomerId();
			
		String result = WebResponse.GetOrderList(CustomerId, PayStatus, PageIndex, PageSize,"","");
			
			
			if (result != null) {
					new_comm = new ArrayList<Order>();
					new_comm = JsonResoponse.GetOrderList(result);
					
					comm.addAll(new_comm);
					
					// Gives 3 only when this page and every page gathered since comm was last
					// cleared are empty. An empty page 2 after a full page 1 leaves types at 1, so
					// the handler appends nothing and stops paging.
					if(new_comm.isEmpty()&&comm.isEmpty()){
						types=3;
					}
					return new_comm;
			} else {
				// A null response is treated as a network failure and returns null; the handler's
				// NO_NET_FINISH gets the load's type instead of a list.
				types=4;
				return null;
			}
	
	}
	/**
	 * Handles every load outcome on the main thread, where the adapter and views may be touched.
	 * Each case dismisses the loading dialog.
	 */
	private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case LOAD_DATA_FINISH:
            	if (mAdapter != null) {
                	mAdapter.com_2.addAll((ArrayList<Order>) msg.obj);
            		mAdapter.notifyDataSetChanged();
            	}
            	// A page of fewer than 10 rows is the last one, so auto-loading stops. For
            	// example, appending 7 rows ends paging, while 10 rows lets the next scroll fetch
            	// another page.
            	if(((ArrayList<Order>) msg.obj).size()<10){
            		fillvalues.setVisibility(View.VISIBLE);
					novalues.setVisibility(View.GONE);
					pb.dismiss();
            		mList.noMaorMessage();
            	}else{
            		fillvalues.setVisibility(View.VISIBLE);
					novalues.setVisibility(View.GONE);
					pb.dismiss();
            		mList.onLoadMoreComplete();
            	}
            	
            	break;
            case REFRESH_DATA_FINISH:
            	if(mAdapter !=null){
        			// The fresh page list becomes com_2 itself, replacing the rows shown; later
        			// load-more pages are added into this same list.
        			mAdapter.com_2 = (ArrayList<Order>) msg.obj;
        			mAdapter.notifyDataSetChanged();
            	}
            	
    			// Same under-10 rule as for load-more; the pull-to-refresh header is ended in both
    			// branches.
    			if(((ArrayList<Order>) msg.obj).size()<10){
            		fillvalues.setVisibility(View.VISIBLE);
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					mList.noMaorMessage();
            		mList.onRefreshComplete();
            	}else{
            		
            		fillvalues.setVisibility(View.VISIBLE);
					novalues.setVisibility(View.GONE);
					pb.dismiss();
					
            		mList.onRefreshComplete();
            		
            	}
            	
    			
				break;
            // Reached when the fetched page and all pages gathered since comm was last cleared are
            // empty. The placeholder replaces the list, and both the refresh and load-more
            // indicators are ended.
            case NO_DATA_FINISH:
            	novalues.setVisibility(View.VISIBLE);
				pb.dismiss();
				fillvalues.setVisibility(View.GONE);
				mList.onRefreshComplete();
				mList.onLoadMoreComplete();
            	break;
            // The empty placeholder is hidden here, and the list area too unless it shows rows,
            // leaving the toast.
            case NO_NET_FINISH:
            	
            	Toast.makeText(context, "网络连接异常", 500).show();
            	novalues.setVisibility(View.GONE);
            	pb.dismiss();
				if (mAdapter.com_2.isEmpty()) {
					fillvalues.setVisibility(View.GONE);
				}
				mList.onRefreshComplete();
				mList.onLoadMoreComplete();
				// A failed refresh (obj 0) has reset the pages counted while the rows shown stay, so
				// nothing more is loaded until a refresh succeeds.
				if (Integer.valueOf(0).equals(msg.obj)) {
					mList.noMaorMessage();
				}
            	
            	break;
            }
        }
    };
    /**
     * Backs the list with com_2, the rows shown. com_2 is public so the handler can replace or
     * extend it directly before calling notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
		 
		    ViewHolder holder = null;

			public List<Order> com_2;
			private Context context;
		 
		    public MyAdapter(Context context,List<Order> comm) {
		        this.context = context;
		        if(com_2!=null){
		        	com_2 = comm;
		        }else{
		        	com_2 = new ArrayList<Order>();
		        }
		        // One ImageLoader serves every row this adapter binds.
		        mImageLoader = new ImageLoader(context);
		    }
		 
		    public long getItemId(int position) {
		        return position;
		    }
		 
		    public Object getItem(int position) {
		        return com_2.get(position);
		    }
		 
		   
		    public int getCount() {
		        return com_2.size();
		    }
		    private ImageLoader mImageLoader;

			// 获取View视图
		    public View getView(int position, View convertView, ViewGroup parent) {
		        if (convertView == null) {
		            // 从layout文件中获取view
		            //获取各个控件对象
		            
		            holder = new ViewHolder();
		            convertView = LayoutInflater.from(context).inflate(
		                    R.layout.b_order_demand_item, null); 
		           
		            // 设置容器
		            holder.zhifu = (TextView) convertView.findViewById(R.id.zhifubtn);
		            holder.pingjia = (TextView) convertView.findViewById(R.id.pingjia);
		            holder.orderimage = (ImageView) convertView.findViewById(R.id.order_image);
		            holder.productname = (TextView) convertView.findViewById(R.id.ordername);
		            holder.productdesc = (TextView) convertView.findViewById(R.id.orderdesc);
		            holder.orderstatu = (TextView) convertView.findViewById(R.id.orderstatus);
		            holder.companyName = (TextView) convertView.findViewById(R.id.order_bussi_name);
		            holder.time = (TextView) convertView.findViewById(R.id.ordertime);
		            holder.money = (TextView) convertView.findViewById(R.id.ordermoney);
		            convertView.setTag(holder);
		        } else {
		        	holder = (ViewHolder) convertView.getTag();
		        }
		        // 设置图片
		        
		        String url = com_2.get(position % com_2.size()).getProductImage();
		        mImageLoader.DisplayImage(url, holder.orderimage, false);
		        
		        holder.productname.setText(com_2.get(position).getProductName());
		        holder.productdesc.setText(com_2.get(position).getProductDescrib());
		        holder.companyName.setText(com_2.get(position).getCompanyName());
		        holder.time.setText(com_2.get(position).getAddTime());
		        holder.money.setText(com_2.get(position).getOrderProductAmt());
		        holder.orderstatu.setText(com_2.get(position).getOrderStatus());
		        // 设置按钮类型
		        if(com_2.get(position).getOrderStatus().equals("未评价")){
		        	holder.pingjia.setVisibility(View.VISIBLE);
		        	holder.zhifu.setVisibility(View.GONE);
		        }else if(com_2.get(position).getOrderStatus().equals("待付款")){
		        	holder.zhifu.setVisibility(View.VISIBLE);
		        	holder.pingjia.setVisibility(View.GONE);
		        }else{
		        	holder.zhifu.setVisibility(View.GONE);
		        	holder.pingjia.setVisibility(View.GONE);
		        }
		        // Each button carries the row index it was last bound to, so its listener reads
		        // that row rather than the one the view was first inflated for.
		        holder.zhifu.setTag(position);
		        holder.pingjia.setTag(position);
		        holder.zhifu.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The tag is the Integer set in getView, turned back into an index into
						// com_2.
						int pos = Integer.parseInt(v.getTag().toString());
						intent = new Intent(BOrderDemandActivity.this, BZhiFuActivity.class);
						intent.putExtra("product", com_2.get(pos).getProductName());
						intent.putExtra("productid", com_2.get(pos).getProductId());
						intent.putExtra("company_id", com_2.get(pos).getCompanyId());
						intent.putExtra("company_name", com_2.get(pos).getCompanyName());
						intent.putExtra("money", com_2.get(pos).getOrderProductAmt());
						intent.putExtra("OrderNumber", com_2.get(pos).getOrderNumber());
						intent.putExtra("AppointmentTime", com_2.get(pos).getAddTime());
						intent.putExtra("CouponType", com_2.get(pos).getCouponType());
						intent.putExtra("ProductStatus", com_2.get(pos).getProductStatus());
						intent.putExtra("OrderItemId", com_2.get(pos).getOrderItemId());
						// The payment screen gets this row's product, company, amount, order
						// number, item id and coupon data, along with type "order".
						intent.putExtra("type", "order");
						startActivity(intent);
					}
				});
		      
		        holder.pingjia.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int pos = Integer.parseInt(v.getTag().toString());
						intent = new Intent(BOrderDemandActivity.this, XProductEvaluation.class);
						// All four values come from com_2, the rows shown.
						intent.putExtra("CompanyName", com_2.get(pos).getCompanyName());
						intent.putExtra("ObjectsId", com_2.get(pos).getProductId());
						intent.putExtra("ParentId", com_2.get(pos).getOrderItemId());
						intent.putExtra("companyId", com_2.get(pos).getCompanyId());
						intent.putExtra("ObjectsType", "1");
						startActivity(intent);
					}
				});
		     
		 
		        return convertView;
		    }
		 
		    /**
		     * Holds one inflated row's views and is stored as that row's tag, so bindings skip the
		     * lookups.
		     */
		    class ViewHolder {
		    	ImageView orderimage;
		        TextView productname;
		        TextView productdesc;
		        TextView orderstatu;
		        TextView time;
		        TextView money;
		        TextView companyName;
		    TextView pingjia;
		        TextView zhifu;
		    }
		}  

}
