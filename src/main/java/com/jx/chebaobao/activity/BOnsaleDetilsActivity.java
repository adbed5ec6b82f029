/*
 * Shows the details of one on-sale product, identified by the "ActiveProductId" launch extra, and
 * lets the user collect it, call the seller or go on to checkout. onCreate binds the views and
 * calls task(), which fetches the product on a background thread. task() then parses the nested
 * "Data" object into fields and views, and swaps the buy button for a sold-out button when stock
 * or the daily limit is used up. A collect tap runs one of two Runnables on a new Thread; each
 * stores the server's "MesssageType" in a field and posts a message to the handler, which toasts,
 * reloads through task() and updates the icon. The other click handlers build intents from the
 * fields filled in by the last successful load.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.ProductDetilsInfo;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.utils.ImageLoader;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在售的惊喜商品的详情
 *
 */
public class BOnsaleDetilsActivity extends Activity implements View.OnClickListener{
	/**
	 * Loading dialog; it is created once in onCreate, shown by each load's onPreExecute and
	 * dismissed by its onPostExecute.
	 */
	private Dialog pb;
	/**
	 * Holds the most recent details load; each task() call replaces it with a new AsyncTask.
	 */
	private AsyncTask<Void,Void,String>task1=null;
	// 返回按钮
	private Button back_onsaledetails;
	// 产品名称
	private TextView productname;
	// 已经销售的数量
	private TextView productnum;
	/**
	 * Shows the server's ProductLabel.
	 */
	private TextView lable;
	/**
	 * Shows the Unsold count from the server.
	 */
	private TextView renshu;
	// 剩多少天
	private TextView day;
	// 图片详情
	private RelativeLayout picture;
	// 公司的联系电话
	private ImageView phoneText;
	// 收藏图标
	private ImageView shoucang;
	// 立即购买
	private Button payment;
//	已售完按钮
	private Button has_been_sold_out;
	// 公司的名字
	private TextView companyName;
	// 公司的地址
	private TextView location;
	// 距离
	private TextView juli;
	// 推荐语
	private TextView describ;
	// 现价
	private TextView price;
	// 原价
	private TextView originalPrice;
	// 产品图片
	private ImageView logo;
	/**
	 * Created on each load that returns at least one image, then used to fill the banner.
	 */
	private ImageLoader mImageLoader;
	/**
	 * The launching intent at first; onClick overwrites this field with outgoing intents, so
	 * extras are read from it only in onCreate.
	 */
	private Intent intent;
//	公司的id
	private String company_id;
//	公司名称
	private String company_name;
//	公司的电话
	private String phone;
	/**
	 * ProductName from the last load, passed to checkout as "product".
	 */
	private String product;
//	显示收放的类型
	private String type;
	/**
	 * ProductId from the last load; the collect calls and the picture screen use it.
	 */
	private String productid;
	/**
	 * Result of the add-collection call, written on a worker thread and read by handler case 1.
	 */
	private String MesssageType;
	/**
	 * Result of the delete-collection call, read by handler case 2.
	 */
	private String MesssageType1;
//	是否已收藏
	private String IsCollect;
//	距离
	private String Away;
	/**
	 * ActiveProductPrice as text, passed to checkout as "money".
	 */
	private String money;
//	经纬度
	private Double CompanyLatitude;
	private Double CompanyLongitude;
//	剩余数量
	private String count;
//	活动产品的ID
	private String ActiveProductId;
	/**
	 * Stays null until a load succeeds, so the buy click treats null as "nothing loaded yet".
	 */
	private String CouponType;
	/**
	 * Units sold today; for example 5 sold against a DaySellSum of 5 hides the buy button.
	 */
	private int DaySellNum;
	/**
	 * Daily limit; a value of 0 or less disables the daily check.
	 */
	private int DaySellSum;
	/**
	 * Image URLs from ProductImgList; the first one fills the banner and the whole list goes to
	 * the gallery screen.
	 */
	private ArrayList<ProductDetilsInfo> img=new ArrayList<ProductDetilsInfo>();
	public static Activity Act;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.b_onsaledetails);
	// Publishes this instance through the static Act field.
	Act=this;
	intent=getIntent();
	ActiveProductId=intent.getStringExtra("ActiveProductId");
	Log.e("ActiveProductId",ActiveProductId+"");
	// Decides how a collect tap behaves; "SC" makes every tap uncollect.
	type=intent.getStringExtra("type");
	productname=(TextView)findViewById(R.id.productname);
	productnum=(TextView)findViewById(R.id.count);
	lable=(TextView)findViewById(R.id.lable);
	renshu=(TextView)findViewById(R.id.renshu);
	logo=(ImageView)findViewById(R.id.imgBanner);
	picture=(RelativeLayout)findViewById(R.id.picture);
	/**
	 * 剩余时间
	 */
	day=(TextView)findViewById(R.id.day);
	shoucang=(ImageView)findViewById(R.id.shoucang);
	/**
	 * 公司名称
	 */
	companyName=(TextView)findViewById(R.id.business_name);
	// Underlined because tapping the company name opens the company screen.
	companyName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	/**
	 * 地址
	 */
	location=(TextView)findViewById(R.id.business_location);
	/**
	 * 距离
	 */
	juli=(TextView)findViewById(R.id.business_juli);
	// Filled at once from the launch extra; the Away value loaded later is kept for the company
	// screen but not written back here.
	juli.setText((intent.getStringExtra("Away"))+"km");
	describ=(TextView)findViewById(R.id.product_miaoshu);
	/**
	 * 现价
	 */
	price=(TextView)findViewById(R.id.xianjia);
	/**
	 * 原价
	 */
	originalPrice=(TextView)findViewById(R.id.yuanjia);
	/**
	 * 买单按钮
	 */
	payment=(Button)findViewById(R.id.payment);
	has_been_sold_out=(Button)findViewById(R.id.has_been_sold_out);
	phoneText=(ImageView)findViewById(R.id.phone);
	back_onsaledetails=(Button)findViewById(R.id.back_onsaledetails);
	// The strike-through marks this as the old price next to the current one.
	originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	pb=Z_PopuWindou.createLoadingDialog(BOnsaleDetilsActivity.this, "");
	payment.setOnClickListener(this);
	phoneText.setOnClickListener(this);
	shoucang.setOnClickListener(this);
	picture.setOnClickListener(this);
	back_onsaledetails.setOnClickListener(this);
	logo.setOnClickListener(this);
	companyName.setOnClickListener(this);
	// First load; the handler repeats it after each successful collect or uncollect.
	task();
};

/**
 * 判断网络是否可用
 * @param activity
 */
public boolean isNetworkAvailable(Activity activity){
	Context context = activity.getApplicationContext();
	// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
	ConnectivityManager connectivityManager=(ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
	if (connectivityManager == null) {
		return false;
	}else{
		// 获取NetworkInfo对象
		NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
		// Returns true on the first network found in the CONNECTED state, and false when there are
		// none or none are connected.
		if (networkInfo != null && networkInfo.length > 0) {
			for (int i = 0; i < networkInfo.length; i++) {
				System.out.println(i + "===状态===" + networkInfo[i].getState());
				System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
				// 判断当前网络状态是否为连接状态
				if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
	}
	return false;
}

/**
 * Each call builds a new AsyncTask because an AsyncTask instance can execute only once.
 */
private void task(){
	task1=new AsyncTask<Void,Void,String>(){
		@Override
		protected void onPreExecute() {
			pb.show();
		};
		@Override
		protected String doInBackground(Void... arg0) {
			// The customer ID lets the server report IsCollect for this user.
			String customerId=EApplication.getCustomerId();
			String result=WebResponse.GetActiveProductInfo(ActiveProductId,customerId,"","");
			Log.i("ttt",result+"///***///***");
			return result;
		};
		@Override
		protected void onPostExecute(String result) {
			pb.dismiss();
			// A null result only dismisses the dialog and leaves the views as they were.
			if(result!=null){
				try {
					JSONObject js=new JSONObject(result);
					// "Data" holds a JSON string that is parsed a second time; a missing key
					// throws here and stops the remaining updates, while fields already set keep
					// their new values.
					JSONObject js1=new JSONObject(js.getString("Data"));
					product=js1.getString("ProductName");
					productid=js1.getString("ProductId");
					company_id=js1.getString("CompanyId");
					company_name=js1.getString("CompanyName");
					phone=js1.getString("CompanyMobil");
					money=js1.getString("ActiveProductPrice");
					IsCollect=js1.getString("IsCollect");
					CouponType=js1.getString("CouponType");
					lable.setText(js1.getString("ProductLabel"));
					Away=js1.getString("Away");
					DaySellNum=js1.getInt("DaySellNum");
					DaySellSum=js1.getInt("DaySellSum");
					CompanyLatitude=js1.getDouble("CompanyLatitude");
					CompanyLongitude=js1.getDouble("CompanyLongitude");
					productname.setText(js1.getString("ProductName"));
					productnum.setText(js1.getString("ActiveProductSoldCount"));
					count=js1.getString("Unsold");
					// The same Unsold text is kept in count for the sold-out check.
					renshu.setText((js1.getString("Unsold")));
					/**
					 * 有每日限额且当日销量已达到限额时
					 */
					if(DaySellSum>0&&DaySellNum>=DaySellSum){
						payment.setVisibility(View.GONE);
						has_been_sold_out.setVisibility(View.VISIBLE);
					}
					// The check compares text, so only the exact string "0" counts as sold out;
					// neither check makes the buy button visible again.
					if(count.equals("0")){
						payment.setVisibility(View.GONE);
						has_been_sold_out.setVisibility(View.VISIBLE);
					}
					day.setText(js1.getString("ForTheRestString"));
					companyName.setText(js1.getString("CompanyName"));
					location.setText(js1.getString("CompanyAddress"));
					describ.setText(js1.getString("ProductIntroduction"));
					price.setText(js1.getString("ActiveProductPrice"));
					originalPrice.setText(js1.getString("ProductOriginalPrice")+"元");
					// ProductImgList is also a string that holds a JSON array.
					JSONArray js2=new JSONArray(js1.getString("ProductImgList"));
					// Only "1" shows the saved icon; any other value shows the plain one.
					if(IsCollect.equals("1")){
						shoucang.setBackgroundResource(R.drawable.issave);
					}else{
						shoucang.setBackgroundResource(R.drawable.shoucang);
					}
					// 重新加载时避免图片重复
					img.clear();
					for(int i=0;i<js2.length();i++){
						ProductDetilsInfo in=new ProductDetilsInfo();
						in.setImageUrl(((JSONObject)js2.opt(i)).getString("ImageUrl"));
						img.add(in);
					}
					// An empty list leaves the banner as it was.
					if(img.size()!=0){
						mImageLoader=new ImageLoader(BOnsaleDetilsActivity.this);
						mImageLoader.DisplayImage(img.get(0).getImageUrl(), logo, false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}}};task1.execute();}
/**
 * Created on the main thread, so handleMessage runs there; what 1 carries the add result and what
 * 2 the delete result.
 */
private Handler handler=new Handler(){
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		switch (msg.what) {
		case 1:
			// Comparing from the constant also handles a null MesssageType, which counts as
			// failure.
			if("OK".equals(MesssageType)){
				Toast.makeText(BOnsaleDetilsActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
				// The reload refreshes IsCollect so the next tap toggles the right way, while the
				// icon changes at once without waiting for it.
				task();
				shoucang.setBackgroundResource(R.drawable.issave);
			}else{
				Toast.makeText(BOnsaleDetilsActivity.this, "收藏失败！", Toast.LENGTH_SHORT).show();
			}
			break;
		// A failed uncollect shows no toast and leaves the icon unchanged.
		case 2:
			if("OK".equals(MesssageType1)){
				Toast.makeText(BOnsaleDetilsActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
				task();
				shoucang.setBackgroundResource(R.drawable.shoucang);
			}
			break;
		default:
			break;
		}
	};};
	/**
	 * 	添加 收藏 
	 */
	Runnable AddProductCollect=new Runnable(){
		// Runs on its own thread; MesssageType is written before the message is posted, so the
		// handler reads the new value.
		public void run() {
			String CustomerId=EApplication.getCustomerId();
			String result=WebResponse.getAddProductCollect(productid,CustomerId, company_id, "", "");
			// A null response posts nothing, so the user sees no toast.
			if(result!=null){
				try {
					JSONObject js=new JSONObject(result);
					MesssageType=js.getString("MesssageType");
				} catch (JSONException e) {
					e.printStackTrace();
					MesssageType=null;
				}
				// Sent even when parsing failed; MesssageType is then null, so the handler shows the
				// failure.
				handler.obtainMessage(1).sendToTarget();
			}}};
			/**
			 * 删除收藏
			 */
			Runnable DelProductCollectById=new Runnable(){
				public void run() {
					String CustomerId=EApplication.getCustomerId();
					String result=WebResponse.DelProductCollectById(productid,CustomerId,"","");
					Log.e("result",result+"");
					// As with adding, a null response posts no message.
					if(result!=null){
						try {
							JSONObject js=new JSONObject(result);
							MesssageType1=js.getString("MesssageType");
						} catch (JSONException e) {
							e.printStackTrace();
							MesssageType1=null;
						}
						handler.obtainMessage(2).sendToTarget();
					}
				};};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone: 
			// ACTION_CALL dials without showing the dialer and needs the CALL_PHONE permission;
			// the number comes from the last load.
			intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
			startActivity(intent);
			break;
		case R.id.back_onsaledetails:
			finish();
			break;
		case R.id.shoucang:
			if(isNetworkAvailable(BOnsaleDetilsActivity.this)){
				// Opened from the collection list (type "SC"), a tap always uncollects. Otherwise
				// the tap follows IsCollect, and any other value, as before the details have loaded,
				// does nothing.
				if(type.equals("SC")){
					new Thread(DelProductCollectById).start();
				}else{
					if("1".equals(IsCollect)){
						new Thread(DelProductCollectById).start();
					}else if("0".equals(IsCollect)){
						new Thread(AddProductCollect).start();
					}
				}
			}else{
				Toast.makeText(getApplicationContext(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.imgBanner://图片详情
			if(img.size()!=0){
				// This local intent hides the intent field inside this case.
				Intent intent=new Intent(this,TwoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("img", img);
				// The gallery screen receives the image list under the extra key "iamge".
				intent.putExtra("iamge", img);
				startActivity(intent);
			}else{
				Toast.makeText(BOnsaleDetilsActivity.this, "该产品无图片信息", 500).show();
			}break;
		case R.id.business_name:
			// Passes the company ID, distance and coordinates kept from the last load.
			intent=new Intent(this,ZCompanyInfo.class);
			intent.putExtra("companyinfo", company_id);
			intent.putExtra("type", "shangjia");
			intent.putExtra("away", Away);
			intent.putExtra("CompanyLatitude", CompanyLatitude);
			intent.putExtra("CompanyLongitude", CompanyLongitude);
			startActivity(intent);
		break;
		case R.id.picture:
			// The picture screen looks up the images by ProductId.
			intent=new Intent(this,BPictureActivity.class);
			intent.putExtra("ProductId", productid);
			startActivity(intent);
			break;
		case R.id.payment:
			if(isNetworkAvailable(BOnsaleDetilsActivity.this)){
				// Checkout takes the fields filled in by the last successful load; before one there
				// is nothing to buy.
				if(CouponType==null){
					break;
				}
				// "type" and "ProductStatus" are fixed values for this screen; the rest comes from
				// the last load.
				intent=new Intent(BOnsaleDetilsActivity.this,BZhiFuActivity.class);
				intent.putExtra("product", product);
				intent.putExtra("productid", productid);
				intent.putExtra("company_id", company_id);
				intent.putExtra("company_name", company_name);
				intent.putExtra("money", money);
				intent.putExtra("type", "product");
				intent.putExtra("CouponType", CouponType);
				intent.putExtra("ProductStatus", "Y");
				startActivity(intent);
			}else{
				Toast.makeText(getApplicationContext(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
}
