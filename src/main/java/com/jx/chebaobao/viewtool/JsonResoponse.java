/*
 * Converts JSON reply strings from the server into bean objects and lists for the app's screens.
 * Every method builds a JSONObject from the string. Most list parsers read the envelope's
 * MesssageType, skip the body when it equals "Error", and otherwise walk Data.ResultList, filling
 * one bean per element. Fields are read with strict getters, so a missing key or a value that
 * cannot be converted throws JSONException out of the method; getFileUrl is the exception,
 * catching it and returning null. The class has no fields, so each call stands alone.
 */
package com.jx.chebaobao.viewtool;

import android.util.Log;

import com.jx.chebaobao.bean.Order;
import com.jx.chebaobao.bean.Product;
import com.jx.chebaobao.bean.Question;
import com.jx.chebaobao.bean.SchemeOrder;
import com.jx.chebaobao.bean.Tejia;
import com.jx.chebaobao.bean.XiChe;
import com.jx.chebaobao.bean.Z_Network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResoponse {
	/**
	 * 解析商家信息
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static List<Z_Network> jsonZ__Network(String result) throws JSONException {
		// Walks Data.ResultList without checking the envelope status; an empty ResultList gives an
		// empty list.
		JSONObject json = new JSONObject(result);
		List<Z_Network> data = new ArrayList<Z_Network>();
		json.getString("Status");
		JSONArray array = json.getJSONObject("Data").getJSONArray(
				"ResultList");
		for (int i = 0; i < array.length(); i++) {
			Z_Network nt = new Z_Network();
			JSONObject js = array.getJSONObject(i);
			
			Log.i("ttt", 1+"");
			// getDouble and getInt also accept numeric strings such as "12", but a non-numeric
			// value throws, and the whole list is lost, not just this company.
			nt.setAway(js.getDouble("Away"));
			Log.i("ttt", 2+"");
			nt.setCommentsCount(js.getInt("CommentsCount"));
			Log.i("ttt", 3+"");
			nt.setCompanyAddress(js.getString("CompanyAddress"));
			Log.i("ttt", 4+"");
			nt.setCompanyId(js.getInt("CompanyId"));
			Log.i("ttt", 5+"");
			nt.setCompanyLatitude(js.getDouble("CompanyLatitude"));
			Log.i("ttt", 6+"");
			nt.setCompanyLogo(js.getString("CompanyLogo"));
			Log.i("ttt", 7+"");
			nt.setCompanyLongitude(js.getDouble("CompanyLongitude"));
			Log.i("ttt", 8+"");
			nt.setCompanyName(js.getString("CompanyName"));
			Log.i("ttt",9+"");
			nt.setServersScoring(js.getString("ServersScoring"));
			Log.i("ttt", 10+"");
			data.add(nt);
		}
		return data;
	}
	
	/**
	 * Reads only the first element of the Data array; an empty array makes getJSONObject(0) throw.
	 * Unlike the list parser, this result also carries the intro, phone number and favourite flag.
	 */
	public static Z_Network jsoncompanyinfo(String result) throws JSONException{
		Z_Network nt = new Z_Network();
		JSONObject json= new JSONObject(result);
		JSONArray array = json.getJSONArray("Data");
		JSONObject js = array.getJSONObject(0);
		Log.i("ttt", 2+js.toString());
		//商家地址
		nt.setCompanyAddress(js.getString("CompanyAddress"));
		//商家简介
		nt.setCompanyIntro(js.getString("CompanyIntro"));
		// The key here is CompanyImage, stored in the same logo field that jsonZ__Network fills
		// from CompanyLogo.
		nt.setCompanyLogo(js.getString("CompanyImage"));
		//商家电话
		nt.setCompanyMobil(js.getString("CompanyMobil"));
		//商家评论数量
		nt.setCommentsCount(js.getInt("CommentsCount"));
		//商家评分
		nt.setServersScoring(js.getString("ServersScoring"));
		//商家名称
		nt.setCompanyName(js.getString("CompanyName"));
		//商家是否收藏
		nt.setIsCollet(js.getInt("IsCollet"));
		
		Log.i("ttt", nt.getIsCollet()+"收藏信息");
		Log.i("ttt", 9+"");
		Log.i("ttt", nt.toString());
		
		return nt;
	}
	
	
	/**
	 * 解析商家Product
	 * @param result
	 *            ,away
	 * @return
	 * @throws Exception
	 */
	public static List<Product> jsonCompanyProduct(String result,String away)
			throws Exception {
		// Items in this reply have no Away of their own, so the caller's away value is copied into
		// every Product and all items share one distance.
		List<Product> data = new ArrayList<Product>();
		JSONObject json = new JSONObject(result);
		String Status = json.getString("MesssageType");
		// An "Error" reply is only logged and yields an empty list, so callers cannot tell it
		// apart from a reply with no products.
		if (Status.equals("Error")) {
			Log.i("ttt", "来了");
		}else{
			JSONObject sj = json.getJSONObject("Data");
			Log.i("ttt", sj.toString());
			JSONArray array = sj.getJSONArray("ResultList");
			for (int i = 0; i < array.length(); i++) {
				Product pd = new Product();
				JSONObject js = array.getJSONObject(i);
				pd.setProductDescrib(js.getString("ProductIntroduction"));
				pd.setProductImageDefaultUrl(js.getString("ProductImage"));
				pd.setProductName(js.getString("ProductName"));
				// Prices stay as the server's strings and are not parsed, so any formatting is
				// passed through unchanged.
				pd.setProductOriginalPrice(js.getString("ProductOriginalPrice"));
				pd.setProductSalePrice(js.getString("ProductSalePrice"));
				pd.setProductId(js.getString("ProductId"));
				pd.setAway(away);
				data.add(pd);
			}
		}
		return data;
	}

	/**
	 * 类型集合
	 * 
	 * @param values
	 * @return
	 * @throws Exception
	 */
	public static List<Question> GetQuestionType(String values) throws Exception {
		// Data is read directly as the array of question types, with no status check; if Data is
		// not an array, the method throws.
		List<Question> data = new ArrayList<Question>();
		JSONObject js1=new JSONObject(values);
		JSONArray jsq=js1.getJSONArray("Data");
		Log.i("ttt", "start+///////");
		for (int i = 0; i < jsq.length(); i++) {
			JSONObject js = jsq.getJSONObject(i);
			Question que = new Question();
			que.setQuestionTypeId(js.getInt("QuestionTypeId"));
			Log.i("ttt", js.getInt("QuestionTypeId")+"");
			que.setQuestionTypeName(js.getString("QuestionTypeName"));
			Log.i("ttt", js.getString("QuestionTypeName"));
			data.add(que);
		}
		return data;
	}
	
	/**
	 * 从json解析出图片上传后的Url
	 * 
	 * @param values
	 * @return
	 */
	public static String getFileUrl(String values) {
		// Returns the FileUrl of the first Data element, because the loop body returns on its
		// first pass; an empty array or any JSONException gives null, which callers must handle.
		try {
			JSONObject js1 = new JSONObject(values);
			JSONArray jsq = js1.getJSONArray("Data");
			for (int i = 0; i < jsq.length(); i++) {
				JSONObject js = jsq.getJSONObject(i);
				return js.getString("FileUrl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Product
	 * 
	 */
	public static List<Product> GetProductIndex(String values)
			throws JSONException {
		// Same envelope as jsonCompanyProduct, but Away comes from each item and the image from
		// ProductImageDefaultUrl.
		List<Product> new_comm = new ArrayList<Product>();
		JSONObject js = new JSONObject(values);
		String Status = js.getString("MesssageType");
		if (Status.equals("Error")) {

		} else {
			// getString on a nested object returns its JSON text, so re-parsing it works whether
			// the server sends Data as an object or as a JSON-encoded string.
			String data = js.getString("Data");
			JSONObject js1 = new JSONObject(data);
			JSONArray js2 = js1.getJSONArray("ResultList");
			for (int i = 0; i < js2.length(); i++) {
				// An element that is not an object, JSON null included, makes this cast throw
				// ClassCastException rather than JSONException.
				JSONObject js3 = (JSONObject) js2.opt(i);
				Product info = new Product();
				// 名称
				info.setProductName(js3.getString("ProductName"));
				// 图片
				info.setProductImageDefaultUrl(js3
						.getString("ProductImageDefaultUrl"));
				// 简介
				info.setProductDescrib(js3.getString("ProductIntroduction"));
				// 销售价格
				info.setProductSalePrice(js3.getString("ProductSalePrice"));
				// 原价
				info.setProductOriginalPrice(js3
						.getString("ProductOriginalPrice"));
				// 距离
				info.setAway(js3.getString("Away"));
				// ID
				info.setProductId(js3.getString("ProductId"));
				new_comm.add(info);
			}
		}
		return new_comm;
	}	

	/**
	 * wash
	 * 
	 */
	public static List<XiChe> CarWash(String values) throws Exception {
		// Mirrors GetProductIndex field for field and also reads CouponType into each XiChe.
		Log.e("result", ""+values);
		List<XiChe> new_comm = new ArrayList<XiChe>();
		JSONObject js = new JSONObject(values);
		String Status = js.getString("MesssageType");
		// An "Error" reply leaves the list empty, with no logging.
		if (Status.equals("Error")) {

		} else {
			String data = js.getString("Data");
			JSONObject js1 = new JSONObject(data);
			JSONArray js2 = js1.getJSONArray("ResultList");
			for (int i = 0; i < js2.length(); i++) {
				XiChe info = new XiChe();
				JSONObject js3 = (JSONObject) js2.opt(i);
				// 名称
				info.setProductName(js3.getString("ProductName"));
				// 图片
				info.setProductImageDefaultUrl(js3
						.getString("ProductImageDefaultUrl"));
				// ID
				info.setProductId(js3.getString("ProductId"));
				// 距离
				info.setAway(js3.getString("Away"));
				// 原价
				info.setProductOriginalPrice(js3
						.getString("ProductOriginalPrice"));
				//折扣价
				info.setProductSalePrice(js3.getString("ProductSalePrice"));
				//简介
                info.setProductDescrib(js3.getString("ProductIntroduction"));
                //优惠券类型
                info.setCouponType(js3.getString("CouponType"));
				new_comm.add(info);
			}
		}
		return new_comm;
	}
	
	/**
	 * 特价
	 * 
	 */
	public static List<Tejia> getGetActivityProductList(String values)
			throws JSONException {
		List<Tejia> new_comm = new ArrayList<Tejia>();
		JSONObject js = new JSONObject(values);
		// Data is parsed before the status is checked, so even an "Error" reply must carry Data as
		// an object or its JSON text, or this line throws.
		JSONObject js1 = new JSONObject(js.getString("Data"));
		String Status = js.getString("MesssageType");
		if (Status.equals("Error")) {
		} else {
			JSONArray js2 = js1.getJSONArray("ResultList");
			for (int i = 0; i < js2.length(); i++) {
				Tejia info = new Tejia();
				JSONObject js3 = (JSONObject) js2.opt(i);
				// 名称
				info.setProductName(js3.getString("ProductName"));
				// 图片
				info.setProductImage(js3.getString("ProductImage"));
				// 现价
				info.setActiveProductPrice(js3.getString("ActiveProductPrice"));
				// 距离
				info.setAway(js3.getString("Away"));
				// 原价
				info.setProductOriginalPrice(js3
						.getString("ProductOriginalPrice"));
				info.setProductIntroduction(js3
						.getString("ProductIntroduction"));
				// ActiveProductId, not ProductId, identifies the item in this reply.
				info.setActiveProductId(js3.getString("ActiveProductId"));
				new_comm.add(info);
			}
		}
		return new_comm;
	}
	
	/**
	 * 订单
	 * 
	 */
	public static List<Order> GetOrderList(String values) throws JSONException {
		List<Order> new_comm = new ArrayList<Order>();
		JSONObject js = new JSONObject(values);
		Log.i("ttt", values);
		String Status = js.getString("MesssageType");
		if (Status.equals("Error")) {
			Log.i("ttt", "来了");
		} else {
			String data = js.getString("Data");
			JSONObject js1 = new JSONObject(data);
			JSONArray js2 = js1.getJSONArray("ResultList");
			for (int i = 0; i < js2.length(); i++) {
				// Every key below is required; one order missing a key such as CdKey makes the
				// whole call throw, and no partial list is returned.
				Order info = new Order();
				JSONObject js3 = (JSONObject) js2.opt(i);
				// 预约时间
				info.setAddTime(js3.getString("AppointmentTime"));
				// 公司名称
				info.setCompanyName(js3.getString("CompanyName"));
				// 订单ID
				info.setOrderId(js3.getString("OrderId"));
				// 订单编号
				info.setOrderNumber(js3.getString("OrderNumber"));
				// 金额
				info.setOrderProductAmt(js3.getString("OrderProductAmt"));
				// 状态
				info.setOrderStatus(js3.getString("OrderStatus"));
				// 支付方式
				info.setPayTypeName(js3.getString("PayTypeName"));
				// 简介
				info.setProductDescrib(js3.getString("ProductIntroduction"));
				// 图片
				info.setProductImage(js3.getString("ProductImage"));
				// 名称
				info.setProductName(js3.getString("ProductName"));
				// 公司ID
				info.setCompanyId(js3.getString("CompanyId"));
				// 产品id
				info.setProductId(js3.getString("ProductId"));
				//优惠券类型
				info.setCouponType(js3.getString("CouponType"));
				//订单项ID
				info.setOrderItemId(js3.getString("OrderItemId"));
				info.setCdKey(js3.getString("CdKey"));
				//产品类型
				info.setProductStatus(js3.getString("ProductStatus"));
				Log.e("CouponType11111", ""+js3.getString("CouponType"));
				new_comm.add(info);
			}
		}
		return new_comm;
	}
	
	
	/**
	 * 方案
	 * 
	 */
	public static List<SchemeOrder> GetCustomerAllProgramList(String values) throws JSONException {
		Log.e("result", ""+values);
		// Same envelope handling as GetOrderList: an "Error" reply is logged and yields an empty
		// list.
		List<SchemeOrder> new_comm = new ArrayList<SchemeOrder>();
		JSONObject js = new JSONObject(values);
		String Status = js.getString("MesssageType");
		if (Status.equals("Error")) {
			Log.i("ttt", "来了");
		} else {
			String data = js.getString("Data");
			JSONObject js1 = new JSONObject(data);
			JSONArray js2 = js1.getJSONArray("ResultList");
			for (int i = 0; i < js2.length(); i++) {
				SchemeOrder info = new SchemeOrder();
				JSONObject js3 = (JSONObject) js2.opt(i);
				info.setCompanyId(js3.getString("CompanyId"));
				info.setCompanyName(js3.getString("CompanyName"));
				info.setPayTypeName(js3.getString("PayTypeName"));
				info.setProgramAddTime(js3.getString("ProgramAddTime"));
				info.setProgramId(js3.getString("ProgramId"));
				info.setProgramName(js3.getString("ProgramName"));
				info.setProgramPrice(js3.getString("ProgramPrice"));
				info.setQuestionType(js3.getString("QuestionType"));
				info.setRequirementsStatus(js3.getString("RequirementsStatus"));
				info.setProgramNumber(js3.getString("ProgramNumber"));
				info.setProgramDetails(js3.getString("ProgramDetails"));
				info.setRequirementsId(js3.getString("RequirementsId"));
				info.setCdKey(js3.getString("CdKey"));
				new_comm.add(info);
			}
		}
		return new_comm;
	}
}
