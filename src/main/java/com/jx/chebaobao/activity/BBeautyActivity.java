/*
 * Shows a paged, pull-to-refresh list of products, filtered by category, region and a sort or
 * distance choice, and opens a product's detail screen when a row is tapped. Each filter change,
 * refresh or load-more calls loadData, which starts a thread that locks comm, sets the page number
 * and calls getData. getData sends the request with the current filter fields and the stored
 * location, parses the reply and appends it to comm, and it may mark the result as empty or failed
 * in types. The thread then posts one of four message codes to myHandler, which on the UI thread
 * replaces or extends the adapter's list, dismisses the loading dialog and ends the list's refresh
 * or load-more state. The filter fields, PageIndex and types are read and written by both the UI
 * thread and the loader threads.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.Classify;
import com.jx.chebaobao.bean.Product;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.listpull.SingleLayoutListView;
import com.jx.chebaobao.listpull.SingleLayoutListView.OnLoadMoreListener;
import com.jx.chebaobao.listpull.SingleLayoutListView.OnRefreshListener;
import com.jx.chebaobao.utils.EApplication;
import com.jx.chebaobao.utils.ImageLoader;
import com.jx.chebaobao.viewtool.InitPopu;
import com.jx.chebaobao.viewtool.JsonResoponse;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 美容
 */
public class BBeautyActivity extends Activity implements OnClickListener {
    /**
     * Static and set in onCreate, so it refers to the most recently created instance of this
     * screen.
     */
    public static Activity Act;
    private Button maintenance, area, intelligent_sorting, back_beauty;
    private TextView position;
    /**
     * Each filter choice creates and shows a new dialog in this field, and the handler dismisses
     * only the one held here when the load ends.
     */
    private Dialog pb;
    /**
     * The adapter's public com list is the list of rows shown; the handler replaces it after a
     * refresh and appends to it after a load-more.
     */
    private ProductAdapter productAdapter;// 定义全局数据
    private RelativeLayout novalues;
    private LinearLayout fillvalues;
    private InitPopu initp, region, sorting;
    private SingleLayoutListView mList;
    /**
     * Holds every product fetched since the last refresh or filter change; it is also the lock
     * that loader threads hold while they run.
     */
    private List<Product> comm = new ArrayList<Product>();
    /**
     * The page most recently returned by getData; a loader thread writes it and passes it to the
     * handler as the message object.
     */
    private List<Product> new_comm = new ArrayList<Product>();
    private Context context;
    // 判断是刷新还是新加载
    private int types;
    /**
     * The four message codes map to types: 0 sends REFRESH_DATA_FINISH, 1 sends LOAD_DATA_FINISH,
     * 3 sends NO_DATA_FINISH and 4 sends NO_NET_FINISH.
     */
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    private static final int NO_DATA_FINISH = 12;
    private static final int NO_NET_FINISH = 13;
    private String Sort = "";// 按智能排序的字段排序
    /**
     * Overwritten by the distance options in the sort popup and reset to 50 by the other sort
     * options and by the ok button.
     */
    private int KmRange = 50;// 公里范围（缺省值：50）
    private String CompanyAreaId = ""; // 公司所在区域编号
    /**
     * Cleared to an empty string when a category is chosen, so that the request filters by
     * ProductChildTypeId; the ok button sets it back to "2".
     */
    private String ProductTypeId = "2";// 服务类型
    private String carModelId = "";// 车的型号
    private String ProductChildTypeId = "";// 商品类目

    /**
     * Starts at 1; it is advanced by each load-more and put back to 1 by every refresh or filter
     * change.
     */
    int PageIndex = 1; // 页数
    /**
     * The handler's "fewer than 10 items" test for the last page matches this default.
     */
    int Pagesize = 10; // 每页最多显示

    // 各种弹窗集合
    PopupWindow pop, regionpop, sortingpop;
    Button miss, ok;
    /**
     * Rebuilt on each tap of the sort button; the ids 1 to 8, not the row positions, choose the
     * branch in the click handler.
     */
    List<Classify> strings;
    ListView classifyltypelist;
    int cityId;
    int typeParentId;
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b_beauty);
        Act = this;
        context = this;
        maintenance = (Button) this.findViewById(R.id.beauty_button1);
        maintenance.setOnClickListener(this);
        area = (Button) this.findViewById(R.id.beauty_button2);
        area.setOnClickListener(this);
        intelligent_sorting = (Button) this.findViewById(R.id.beauty_button3);
        back_beauty = (Button) this.findViewById(R.id.back_beauty);
        intelligent_sorting.setOnClickListener(this);
        position = (TextView) findViewById(R.id.location_text);
        // The location text is set once here and is not updated when the screen returns.
        position.setText(EApplication.getPosition());
        mList = (SingleLayoutListView) findViewById(R.id.meirong_xListView);
        fillvalues = (LinearLayout) findViewById(R.id.fillvalues);
        novalues = (RelativeLayout) findViewById(R.id.novalues);
        // Not comm itself: the loader thread clears and fills comm while the list is shown.
        productAdapter = new ProductAdapter(context, new ArrayList<Product>());
        mList.setAdapter(productAdapter);

        back_beauty.setOnClickListener(this);
        // Shown before the first load; the handler dismisses it whatever the outcome.
        pb = Z_PopuWindou.createLoadingDialog(context, "");// 加载进度条
        pb.show();
        mList.setAutoLoadMore(true);

        miss = (Button) findViewById(R.id.button4);
        ok = (Button) findViewById(R.id.button5);
        // Puts every filter and button label back to its starting value and reloads page 1 with
        // the loading dialog shown.
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                maintenance.setText("分类");
                area.setText("区域");
                intelligent_sorting.setText("智能排序");
                Sort = "";// 按智能排序的字段排序
                KmRange = 50;// 公里范围（缺省值：50）
                CompanyAreaId = ""; // 公司所在区域编号
                ProductTypeId = "2";// 服务类型
                ProductChildTypeId = "";// 商品类目
                PageIndex = 1; // 页数
                Pagesize = 10; // 每页最多显示
                pb = Z_PopuWindou.createLoadingDialog(context, "");// 加载进度条
                pb.show();
                loadData(0);

            }
        });

        // Opens BDemandActivity; no filter or list state is changed.
        miss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BDemandActivity.class);
                context.startActivity(intent);
            }
        });

        // The first load uses the refresh path, so its result replaces the adapter's empty list.
        loadData(0);

        mList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(context, BProductDetilsActivity.class);
                // Row positions in this list are one ahead of the indexes in the adapter's list (the
                // rows shown), so position - 1 selects the product that was tapped.
                intent.putExtra("ProductId", productAdapter.com.get(position - 1)
                        .getProductId());
                intent.putExtra("Away", productAdapter.com.get(position - 1).getAway());
                intent.putExtra("type", "CP");
                startActivity(intent);
            }
        });
        // 刷新
        mList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page and comm are reset on the UI thread as well, so that a load-more after a
                // refresh that was not sent asks for page 2.
                PageIndex = 1;
                comm.clear();
                // With no connection the refresh is not sent at all, so it is ended here; the rows
                // shown stay.
                if (EApplication.isNetworkConnected(context)) {
                    loadData(0);
                } else {
                    Toast.makeText(context, "网络异常，请检查网络连接", Toast.LENGTH_LONG).show();
                    mList.onRefreshComplete();
                    // Nothing more is loaded until a refresh succeeds: the rows shown are not the
                    // pages counted.
                    mList.noMaorMessage();
                }
            }
        });
        // 加载更多
        mList.setOnLoadListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A load-more with no connection is not sent, and PageIndex is left as it is.
                if (EApplication.isNetworkConnected(context)) {
                    loadData(1);
                } else {
                    Toast.makeText(context, "网络异常，请检查网络连接", Toast.LENGTH_LONG).show();
                    mList.onLoadMoreComplete();
                }

            }
        });

        // 初始化显示分类的弹窗
        initp = new InitPopu(pop, context);
        // The category list view comes from the popup helper, and each row maps to an entry of
        // InitPopu.bao at the same position.
        classifyltypelist = initp.bbeautyWindow();

        classifyltypelist.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Choosing a category drops the service type and filters by the category id
                // instead; the region and sort choices are kept.
                ProductTypeId = "";
                maintenance.setText(InitPopu.bao.get(position)
                        .getCategoryTypeName());
                ProductChildTypeId = InitPopu.bao.get(position)
                        .getCategoryTypeId();
                pb = Z_PopuWindou.createLoadingDialog(context, "");// 加载进度条
                pb.show();
                loadData(0);
                initp.popDismis();
            }
        });

        // 初始化显示区域的弹窗
        region = new InitPopu(regionpop, this);

    }

    /**
     * Handles the back button and the three filter buttons; the ok and cancel buttons and list
     * rows have their own listeners.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_beauty:
            finish();
            break;
        case R.id.beauty_button1:
            initp.show(maintenance);
            break;
        case R.id.beauty_button2:
            // 初始化显示区域的弹窗
            ListView regionlistview = region.regionPop();
            region.show(area);
            regionlistview.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    area.setText(InitPopu.regional.get(position).getName());
                    // The region id is sent as its string form; an id of 12 becomes "12".
                    CompanyAreaId = InitPopu.regional.get(position).getId() + "";
                    pb = Z_PopuWindou.createLoadingDialog(context, "");// 加载进度条
                    pb.show();
                    // A region change restarts at page 1 through the refresh path, keeping the
                    // category and sort choices.
                    loadData(0);
                    region.popDismis();
                }
            });
            break;
        case R.id.beauty_button3:
            strings = new ArrayList<Classify>();
            Classify cla1 = new Classify(1, "离我最近");
            Classify cla2 = new Classify(2, "附近1千米");
            Classify cla3 = new Classify(3, "附近3千米");
            Classify cla4 = new Classify(4, "附近5千米");
            Classify cla5 = new Classify(5, "附近10千米");
            Classify cla6 = new Classify(6, "人气最高");
            Classify cla7 = new Classify(7, "价格最低");
            Classify cla8 = new Classify(8, "最新发布");
            strings.add(cla1);
            strings.add(cla2);
            strings.add(cla3);
            strings.add(cla4);
            strings.add(cla5);
            strings.add(cla6);
            strings.add(cla7);
            strings.add(cla8);

            // A new popup helper is made on each tap and shown anchored to the sort button.
            sorting = new InitPopu(sortingpop, context);
            ListView sortinglistview = sorting.showWindow(intelligent_sorting,
                    strings);
            sortinglistview.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The distance options change only KmRange and keep Sort. Choosing "价格最低" and
                    // then "附近3千米" sends Sort "PriceMin" with KmRange 3.
                    switch (strings.get(position).getId()) {
                    case 1:
                        intelligent_sorting.setText("离我最近");
                        Sort = "Away";// 按智能排序的字段排序
                        KmRange = 50;// 公里范围（缺省值：50）
                        break;
                    case 2:
                        intelligent_sorting.setText("附近1千米");
                        KmRange = 1;
                        break;
                    case 3:
                        intelligent_sorting.setText("附近3千米");
                        KmRange = 3;
                        break;
                    case 4:
                        intelligent_sorting.setText("附近5千米");
                        KmRange = 5;
                        break;
                    case 5:
                        intelligent_sorting.setText("附近10千米");
                        KmRange = 10;
                        break;
                    case 6:
                        intelligent_sorting.setText("人气最高");
                        Sort = "Surname";
                        KmRange = 50;
                        break;
                    case 7:
                        intelligent_sorting.setText("价格最低");
                        Sort = "PriceMin";
                        KmRange = 50;
                        break;
                    case 8:
                        intelligent_sorting.setText("最新发布");
                        Sort = "Publish";
                        KmRange = 50;
                        break;
                    }
                    pb = Z_PopuWindou.createLoadingDialog(context, "");// 加载进度条
                    pb.show();
                    // Any sort or distance choice reloads from page 1.
                    loadData(0);
                    sorting.popDismis();
                }
            });
            break;
        }
    }

    // type: 0 为刷新，1 为加载更多
    public void loadData(final int type) {
        // new_comm is reset so that a message never carries a page left over from an earlier
        // request.
        new_comm = null;
        // The request runs off the UI thread, and the result reaches the views only through
        // myHandler, since views may be changed only on the UI thread.
        new Thread() {
            public void run() {
                // One load at a time: a second load (a filter tapped while a page loads) waits here
                // for the first, so they do not mix comm, new_comm, PageIndex and types.
                synchronized (comm) {
                    // Reset again inside the lock, because an earlier load that held the lock may
                    // have set new_comm after the reset outside it.
                    new_comm = null;
                    switch (type) {
                    case 0:
                        types = 0;
                        PageIndex = 1;
                        // comm is emptied before the request, so getData's no-data test sees only
                        // this page; an empty first page then gives types 3.
                        comm.clear();
                        try {
                            new_comm = getData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A thrown request is handled like a missing response: the handler
                            // gets NO_NET_FINISH.
                            types = 4;
                        }
                        break;

                    case 1:
                        // The page number is advanced before the request. When PageIndex goes from 1
                        // to 2 with Pagesize 10, the request asks for items 11 to 20. A failed
                        // request steps it back, so the next load-more asks for the same page.
                        PageIndex = PageIndex + 1;
                        types = 1;
                        try {
                            new_comm = getData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            types = 4;
                        }
                        if (types == 4) {
                            PageIndex = PageIndex - 1;
                        }
                        break;
                    }

                    // The message kind is picked only after getData returns, because getData may
                    // overwrite types with 3 (nothing found) or 4 (no response), and a request that
                    // throws counts as 4 too. Moving this check before the request would make the
                    // no-data and no-network cases unreachable.
                    if (types == 0) {
                        // The message object is the fetched page list, which the handler makes the
                        // adapter's own list.
                        myHandler.sendMessage(myHandler.obtainMessage(REFRESH_DATA_FINISH, new_comm));
                    } else if (types == 1) {
                        myHandler.sendMessage(myHandler.obtainMessage(LOAD_DATA_FINISH, new_comm));
                    } else if (types == 3) {
                        myHandler.sendMessage(myHandler.obtainMessage(NO_DATA_FINISH, new_comm));

                    } else if (types == 4) {
                        // The object is the load kind, boxed as 0 or 1, which lets the handler
                        // tell a failed refresh from a failed load-more.
                        myHandler.sendMessage(myHandler.obtainMessage(NO_NET_FINISH, type));

                    }
                }
            }
        }.start();
    }

    /**
     * Created while the activity is constructed on the UI thread, so it is bound to that thread's
     * looper and handleMessage runs there.
     */
    private Handler myHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 刷新完成
            case REFRESH_DATA_FINISH:
                fillvalues.setVisibility(View.VISIBLE);
                if (productAdapter != null) {
                    // The adapter now holds the page list object itself; later load-more pages are
                    // appended to that same list.
                    productAdapter.com = (ArrayList<Product>) msg.obj;
                    productAdapter.notifyDataSetChanged();
                }
                // 如果当前接口的数据读取完毕，就提示点击加载更多
                if (((ArrayList<Product>) msg.obj).size() < 10) {
                    novalues.setVisibility(View.GONE);
                    pb.dismiss();
                    mList.noMaorMessage();
                    mList.onRefreshComplete();

                } else {
                    novalues.setVisibility(View.GONE);
                    pb.dismiss();
                    mList.onRefreshComplete();
                }
                break;
            // 加载完成
            case LOAD_DATA_FINISH:
                fillvalues.setVisibility(View.VISIBLE);
                if (productAdapter != null) {

                    // Appends the new page to the rows shown; with 10 rows shown and a full page
                    // of 10, the list then shows 20.
                    productAdapter.com.addAll((ArrayList<Product>) msg.obj);
                    productAdapter.notifyDataSetChanged();

                }
                // 如果当前接口的数据读取完毕，就提示已加载全部
                if (((ArrayList<Product>) msg.obj).size() < 10) {
                    novalues.setVisibility(View.GONE);
                    pb.dismiss();
                    mList.noMaorMessage();

                } else {
                    novalues.setVisibility(View.GONE);
                    pb.dismiss();
                    mList.onLoadMoreComplete();
                }
                break;
            // 没有数据
            case NO_DATA_FINISH:
                // Reached when getData found nothing at all; both list states are ended because
                // either kind of load can end here.
                novalues.setVisibility(View.VISIBLE);
                pb.dismiss();
                fillvalues.setVisibility(View.GONE);
                mList.onRefreshComplete();
                mList.onLoadMoreComplete();
                break;
            // A Toast duration other than LENGTH_LONG (1) is treated as LENGTH_SHORT, so 500 shows
            // a short toast. Rows already shown stay shown.
            case NO_NET_FINISH: // 没有网络
                Toast.makeText(context, "网络连接异常", 500).show();
                novalues.setVisibility(View.GONE);
                pb.dismiss();
                // The list area is hidden only when no rows are shown, so a failed load-more keeps
                // the earlier rows visible.
                if (productAdapter.com.isEmpty()) {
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
     * Runs on a loader thread while it holds the comm lock. It reads the location and car model
     * anew on each call, so a changed location applies to the next page or refresh.
     */
    private List<Product> getData() throws Exception {
        Double Longitude = EApplication.getLongitude();
        Double Latitude = EApplication.getLatitude();
        carModelId = EApplication.getCarModelId();

        // The request takes every filter field together with the current page and page size; with
        // PageIndex 3 and Pagesize 10 it asks for the third block of 10 items.
        String result = WebResponse.GetProductIndex(carModelId, CompanyAreaId,
                ProductTypeId, ProductChildTypeId, Longitude, Latitude, Sort,
                KmRange, PageIndex, Pagesize, "", "");
        Log.i("ttt", result + "8989899");
        // 判断是否有网络
        if (result != null) {
            // Stores the parsed page in the field as well as returning it, so the caller's
            // new_comm gets the page either way.
            new_comm = JsonResoponse.GetProductIndex(result);
            // Every fetched page is appended to comm, so comm holds all pages loaded since the
            // last reset. For example, after pages 1 and 2 of 10 items each, comm holds 20 items.
            comm.addAll(new_comm);
            // 没有数据时
            if (new_comm.isEmpty() && comm.isEmpty()) {
                // types is set to 3 only when comm is empty too, so an empty page after earlier
                // pages is still treated as a load-more.
                types = 3;
            }
            return new_comm;
        } else {
            // A null response sets types to 4 and returns null, so the loader sends NO_NET_FINISH
            // rather than a page.
            types = 4;
            return null;
        }

    }

    /**
     * Binds each Product to one row; the handler writes com directly, so getCount and getView
     * always read the latest list.
     */
    class ProductAdapter extends BaseAdapter {
        private Context contexts;
        ViewHolder holder = null;
        private ImageLoader mImageLoader;
        public List<Product> com;

        /**
         * The list starts empty; rows appear only when the handler assigns com after the first
         * refresh.
         */
        public ProductAdapter(Context context, List<Product> comm) {
            this.contexts = context;
            if (this.com != null) {
                this.com = comm;
            } else {
                this.com = new ArrayList<Product>();
            }
            mImageLoader = new ImageLoader(context);
        }

        public int getCount() {
            // The row count follows com, so notifyDataSetChanged after the handler changes com
            // redraws the list with the new size.
            return com.size();
        }

        public Object getItem(int position) {
            return com.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A row layout is inflated only when no recycled view is given; recycled views carry their
         * ViewHolder as the tag, so the lookups are done once per view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) { // 复用 convertView
                holder = new ViewHolder();
                convertView = LayoutInflater.from(contexts).inflate(
                        R.layout.b_products_item, null);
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
            // The list asks only for positions below com.size(), so the modulo leaves the position
            // unchanged.
            String url = com.get(position % com.size())
                    .getProductImageDefaultUrl();
            mImageLoader.DisplayImage(url, holder.productimage, false);
            holder.productname.setText(com.get(position).getProductName());
            holder.productdesc.setText(com.get(position).getProductDescrib());
            holder.productxian.setText(com.get(position).getProductSalePrice());
            holder.productyuan.setText(com.get(position)
                    .getProductOriginalPrice());
            // 加上删除线
            holder.productyuan.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG);
            // Shows the distance as an upper bound: an away value of 3 is shown as "<3km".
            holder.productjuli.setText("<" + com.get(position).getAway() + "km");
            return convertView;
        }

        /**
         * Caches the row's child views so that a recycled row skips the findViewById calls.
         */
        class ViewHolder {
            TextView productname, productdesc, productxian, productyuan,
                    productjuli;
            ImageView productimage;
        }
    }
}
