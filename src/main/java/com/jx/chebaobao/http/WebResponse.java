/*
 * Builds query-string URLs for a remote HTTP API and sends each one through a single shared
 * MyHttpConnection, handing back whatever string the connection returns. Every static method
 * follows the same path: it joins a fixed endpoint path with its arguments as query parameters,
 * most of them ending with callid and sig, may log the URL, then calls doGet. Four methods call
 * doPost instead: getLogin, getRegister, getPassForget and getChangePassword, which put the
 * password fields URL-encoded into a form body. Failures are handled in three ways: most methods
 * swallow every exception and return null, some catch only ClientProtocolException and
 * IOException, and a few declare those exceptions and let them propagate. getCompanyInfo and
 * QuickReleaseRequirment also read customer and location values from EApplication's static state
 * instead of taking them as arguments.
 */
package com.jx.chebaobao.http;

import android.util.Log;

import com.jx.chebaobao.utils.EApplication;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;

/**
 * All members are static, so callers use the methods directly. The only state shared between calls
 * is the connection held in myConn.
 */
public class WebResponse {

	/**
	 * Created once when the class is loaded; every request method in this class sends through this
	 * one instance.
	 */
	private static MyHttpConnection myConn = new MyHttpConnection();
	/**
	 * 活动商品列表
	 * @param ActiveInfoId
	 * @param CustomerLongitude
	 * @param CustomerLatitude
	 * @param PageIndex
	 * @param PageSize
	 * @param callid
	 * @param sig
	 * @return
	 */
	public static  String getGetActivityProductList(int  ActiveInfoId , Double  CustomerLongitude, Double  CustomerLatitude,
			 int  PageIndex, int  PageSize, String  callid, String  sig){
		// url starts as null, so if the try block below throws, the null value is what gets handed
		// to doGet.
		String url=null;
		try {
			// Double arguments are appended with Java string conversion: 116.4 becomes "116.4",
			// and a null Double becomes the text "null". Int arguments become plain decimal
			// digits.
			url ="http://api.carcare.example/Activity/GetActivityProductList?Condition.ActiveInfoId="+ActiveInfoId
			+"&Condition.CustomerLongitude="+ CustomerLongitude +"&Condition.CustomerLatitude="+ CustomerLatitude+
			"&PageInfo.PageIndex="+ PageIndex +"&PageInfo.PageSize="+ PageSize +"&callid="+callid+"&sig="+sig;
			// Writes the full URL, including callid and sig, at error level under the tag
			// "--url---".
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			// Any exception thrown by doGet is dropped without logging, and result stays null.
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		// Returns null either when the request fails or when doGet itself returns null, so callers
		// cannot tell these cases apart.
		return result;
		
	}
	
	
	/**
	 * 推荐活动商品列表
	 * @param activeInfoId
	 * @param callid
	 * @param sig
	 * @return
	 */
	public static  String GetRecommendActiveProductList(int  activeInfoId,String  callid, String  sig){
		String url=null;
		try {
			// activeInfoId is an int, so it is appended as digits and cannot be null. The other
			// two values are appended as given.
			url ="http://api.carcare.example/Activity/GetRecommendActiveProductList?activeInfoId="+activeInfoId
					+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	}
	
	
	/**
	 * 条件搜索-商品
	 * @param carModelId
	 * @param CompanyAreaId
	 * @param ProductTypeId
	 * @param ProductChildTypeId
	 * @param CustomerLongitude
	 * @param CustomerLatitude
	 * @param Sort
	 * @param KmRange
	 * @param PageIndex
	 * @param PageSize
	 * @param callid
	 * @param sig
	 * @return
	 */
	public static  String GetProductIndex(String  carModelId, String  CompanyAreaId,String  ProductTypeId, String  ProductChildTypeId, 
			Double  CustomerLongitude, Double  CustomerLatitude,
			String  Sort,int  KmRange,
			 int  PageIndex, int  PageSize, String  callid, String  sig){
		String url=null;
		try {
			// All filter values are appended as given, without URL encoding, and a null String
			// becomes the text "null" in the query. Unlike the methods around it, this one does
			// not log the URL.
			url ="http://api.carcare.example/Product/GetProductIndex?Condition.carModelId="+carModelId+"&Condition.CompanyAreaId="+CompanyAreaId
			+"&Condition.ProductTypeId="+ ProductTypeId +"&Condition.ProductChildTypeId="+ ProductChildTypeId +"&Condition.CustomerLongitude="+ CustomerLongitude
			+"&Condition.CustomerLatitude="+ CustomerLatitude +"&Condition.Sort="+ Sort +"&Condition.KmRange="+ KmRange +
			"&PageInfo.PageIndex="+ PageIndex +"&PageInfo.PageSize="+ PageSize +"&callid="+callid+"&sig="+sig;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	}
	
	
	/**
	 * 订单列表
	 * @param CustomerId
	 * @param PayStatus
	 * @param PageIndex
	 * @param PageSize
	 * @param callid
	 * @param sig
	 * @return
	 */
	public static  String GetOrderList(String  CustomerId, String  PayStatus, 
			 int  PageIndex, int  PageSize, String  callid, String  sig){
		String url=null;
		try {
			// CustomerId and PayStatus are Strings passed through unchanged. Paging uses
			// PageInfo.PageIndex and PageInfo.PageSize, the same parameter names as the other list
			// methods.
			url ="http://api.carcare.example/Order/GetOrderList?Condition.CustomerId="+ CustomerId +"&Condition.PayStatus="+ PayStatus+
			"&PageInfo.PageIndex="+ PageIndex +"&PageInfo.PageSize="+ PageSize +"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	}
	
	
	/**
	 * 方案列表
	 * @param customerId
	 * @param Status
	 * @param PageIndex
	 * @param PageSize
	 * @param callid
	 * @param sig
	 * @return
	 */
	public static  String GetCustomerAllProgramList(String  customerId, String  Status, 
			 int  PageIndex, int  PageSize, String  callid, String  sig){
		String url=null;
		try {
			// The query key is Condition.customerId with a lowercase c, which differs from
			// GetOrderList's Condition.CustomerId.
			url ="http://api.carcare.example/Requirement/GetCustomerAllProgramList?Condition.customerId="+ customerId +"&Condition.Status="+ Status+
			"&PageInfo.PageIndex="+ PageIndex +"&PageInfo.PageSize="+ PageSize +"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	}
	
	
	
	/**
	 * 活动商品信息
	 * @param activeProductId
	 * @param customerId
	 * @param callid
	 * @param sig
	 * @return
	 */
	public static  String GetActiveProductInfo(String  activeProductId, String  customerId,
			 String  callid, String  sig){
		String url=null;
		try {
			// Both ids are appended without encoding. The request is a GET, like nearly every
			// method here, even though customerId comes along with the product id.
			url ="http://api.carcare.example/Activity/GetActiveProductInfo?activeProductId="+ activeProductId +"&customerId="+ customerId+
			"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	}
			
	
	
	/**
	 * 订单信息
	 * @param orderId
	 * @param callid
	 * @param sig
	 * @return
	 */
	public static  String GetOrderInfo(String  orderId,
			 String  callid, String  sig){
		String url=null;
		try {
			// The order is identified only by orderId plus the callid and sig pair.
			url ="http://api.carcare.example/Order/GetOrderInfo?orderId="+ orderId +"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	}
	
	/**
	 * 方案下订单接口
	 * @param programId
	 * @param callid
	 * @param sig
	 * @return
	 */
	public static  String GetCustomerProgramOrder(String  programId,
			 String  callid, String  sig){
		String url=null;
		try {
			// Despite the Get prefix, this calls the CustomerProgramOrder endpoint. It still uses
			// GET, with programId as the only business parameter.
			url ="http://api.carcare.example/Requirement/CustomerProgramOrder?programId="+ programId +"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	}
	
	
	
	
	
	/**
	 * 商品信息
	 * @param productId
	 * @param customerId
	 * @param callid
	 * @param sig
	 * @return
	 */
	public static  String GetProductInfo(String  productId, String  customerId,
			 String  callid, String  sig){
		String url=null;
		try {
			// Same shape as GetActiveProductInfo, but it targets the Product endpoint with
			// productId.
			url ="http://api.carcare.example/Product/GetProductInfo?productId="+ productId +"&customerId="+ customerId+
			"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	}
	
		
	
	
	/**
	 * 车型库汽车品牌
	 * @param BrandName
	 * @param PageIndex
	 * @param PageSize
	 * @param callid
	 * @param sig
	 * @return
	 */
	public static  String GetBrand(String  BrandName, int  PageIndex,
			int  PageSize, String  callid, String  sig){
		String url=null;
		try {
			// BrandName is appended as given, without URL encoding. Compare GetAddCarVersion,
			// which encodes CustomerCarName.
			url ="http://api.carcare.example/Car/GetBrand?Condition.BrandName="+BrandName+
			"&PageInfo.PageIndex="+PageIndex+"&PageInfo.PageSize="+PageSize+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	}
	
	
	/**
	 * 车型库汽车车系
	 * @param BrandId
	 * @param callid
	 * @param sig
	 * @return
	 */
	public static  String GetCarLine(String  BrandId,
			 String  callid, String  sig){
		String url=null;
		try {
			// BrandId is the only filter here; this endpoint takes no paging parameters.
			url ="http://api.carcare.example/Car/GetCarLine?BrandId="+BrandId
					+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	}
	
	
	/**
	 * 车型库汽车年款
	 * @param CarLineId
	 * @param callid
	 * @param sig
	 * @return
	 */
	public static  String GetParagraph(String  CarLineId,
			 String  callid, String  sig){
		String url=null;
		try {
			// CarLineId is the only filter here, and the method takes no paging parameters.
			url ="http://api.carcare.example/Car/GetParagraph?CarLineId="+CarLineId+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	}
	
	
	/**
	 * 车型库汽车车型
	 * @param ParagraphId
	 * @param callid
	 * @param sig
	 * @return
	 */
	public static  String GetCarModel(String  ParagraphId, String  callid,
			 String  sig){
		String url=null;
		try {
			// The endpoint path is GetCarModelByParagraph, which differs from the method name, and
			// ParagraphId is its sole filter.
			url ="http://api.carcare.example/Car/GetCarModelByParagraph?ParagraphId="+ParagraphId
					+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	}
	
	
	
	/**
	 * 添加客户爱车接口
	 * @param CustomerId
	 * @param CustomerCarModelId
	 * @param CustomerCarName
	 * @param CustomerCarLogo
	 * @param callid
	 * @param sig
	 * @return
	 */
	public static  String GetAddCarVersion(String  CustomerId, String  CustomerCarModelId, String  CustomerCarName,
			 String  CustomerCarLogo, String  callid, String  sig){
		String url=null;
		try {
			// Only CustomerCarName is URL-encoded, so "Blue Car" is sent as "Blue+Car". A null
			// name makes URLEncoder.encode throw a NullPointerException; that is caught below, and
			// url is left null.
			url ="http://api.carcare.example/Customer/AddCarVersion?CustomerId="+CustomerId+"&CustomerCarModelId="+CustomerCarModelId+
			"&CustomerCarName="+ URLEncoder.encode(CustomerCarName, "UTF-8")+"&CustomerCarLogo="+CustomerCarLogo+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	}
	
	
	
	
	/*
	 * 洗车接口
	 * 
	 * */
	public static  String CarWash(int ProductTypeId, Double CustomerLongitude,
			Double CustomerLatitude, int PageIndex,
			int PageSize, String callid, String sig){
		String url=null;																									
		try {																							
			// Both coordinates are Doubles, appended through string conversion. The ProductTypeId
			// int chooses which product category the endpoint filters on.
			url ="http://api.carcare.example/Product/CarWash?Condition.ProductTypeId="+ProductTypeId+
			"&Condition.CustomerLongitude="+CustomerLongitude+"&Condition.CustomerLatitude="+CustomerLatitude+
			"&PageInfo.PageIndex="+PageIndex+"&PageInfo.PageSize="+PageSize+"&callid="+callid+"&sig="+sig;
			// Logs at info level under the tag "ttt", with a run of asterisks appended, instead of
			// the "--url---" tag used elsewhere.
			Log.i("ttt", url+"*********");
		} catch (Exception e1) {
			e1.printStackTrace();
		}																									
		String result = null;																								
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	}
	
	
/**
 * 保养(护理,美容) 商品分类接口
 */
public static  String BaoYangInfo(int typeParentId,
		String  callid, String  sig){
	String url=null;
	try {
		// typeParentId is the only business parameter. Like GetProductIndex, this method builds
		// the URL without logging it.
		url ="http://api.carcare.example/Product/GetProductChildTypeInfo?typeParentId="+typeParentId+
		"&callid="+callid+"&sig="+sig;
	} catch (Exception e1) {
		e1.printStackTrace();
	}
	String result = null;
	try {
		result = myConn.doGet(url);
	} catch (Exception e) {
	}
	return result;
	
}
	
	
	
	
	/*
	 * 区域列表接口 
	 * */
	public static  String QuYuInfo( int cityId,
			String  callid, String  sig){
		String url=null;
		try {
			// cityId is an int, so the query always has a numeric value, never the text "null".
			url ="http://api.carcare.example/Area/GetArea?cityId="+cityId+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	}
	
	
	/*
	 * 根据服务类型搜索企业
	 * */
	public static String GetNetworkList(String CompanyAreaId, String ProductTypeId,
			double CustomerLongitude, double CustomerLatitude, 
			String Discuss, String Away,
			int PageIndex, int PageSize, String callid, String sig,
			String KmRange){
		String url=null;
		try {
			// The query order differs from the parameter order. KmRange is the last argument but
			// is placed third in the URL, so check the signature when adding arguments. The
			// coordinates are primitive doubles here and cannot be null, unlike the Double
			// parameters elsewhere.
			url ="http://api.carcare.example/Company/GetNetworkList"+
			"?Condition.CompanyAreaId="+CompanyAreaId+
			"&Condition.ProductTypeId="+ProductTypeId+
			"&Condition.KmRange="+KmRange+
			"&Condition.CustomerLongitude="+CustomerLongitude+
			"&Condition.CustomerLatitude="+CustomerLatitude+
			"&Condition.Discuss="+Discuss+
			"&Condition.Away="+Away+
			"&PageInfo.PageIndex="+PageIndex+
			"&PageInfo.PageSize="+PageSize+
			"&callid="+callid+
			"&sig="+sig;
			// Info-level log under "ttt", with a Chinese label placed before the URL.
			Log.i("ttt", "地址"+url);
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	}
	
	
	
	
	/**
	 * 商家详情接口
	 */
	public static String getCompanyInfo(String companyId,String sig,int callid) throws ClientProtocolException, IOException{
		// The customer id is not a parameter; it is read from EApplication's static state at call
		// time, so it reflects whoever is recorded there when this runs.
		String customerId=EApplication.getCustomerId();
		// The argument order is (companyId, sig, callid), with callid as an int. This differs from
		// most methods, which take callid before sig as Strings.
		String url ="http://api.carcare.example/Company/CompanyInfo?companyId="+companyId+"&customerId="+customerId+"&callid="+callid+"&sig="+sig;	
		Log.i("ttt", url);
		// No try block here. ClientProtocolException and IOException from doGet propagate to the
		// caller, as the throws clause declares.
		return myConn.doGet(url);
			
	}
	
	
	/**
	 * 根据商家获取商品列表接口
	 */
	public static String GetCompanyProduct(String companyId,int PageIndex,int PageSize,int callid,String sig){
		// No encoding step can throw here, so the URL is built outside any try block. callid is an
		// int in this method.
		String url="http://api.carcare.example/Company/GetCompanyProduct?Condition.companyId="+companyId+"&PageInfo.PageIndex="
				+PageIndex+"&PageInfo.PageSize="+PageSize+"&callid="+callid+"&sig="+sig;	
		try {
			// Only the two checked exceptions are caught and printed. A RuntimeException from
			// doGet propagates to the caller.
			return myConn.doGet(url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions.
		return null;		
	}
	
	/**
	 * 登录输入用户名和密码
	 */
	public static String getLogin(String mobile,String password,String callid,String sig){
		// Both start as null. If encoding the password throws, doPost receives a null body, or a
		// null url if the failure happened earlier.
		String url=null,body=null;
		try {
				// The mobile number goes in the query string without encoding. Only the password
				// is moved into the POST body.
				url ="http://api.carcare.example/Login/Login?mobile="+ mobile+"&callid="+callid+"&sig="+sig;
				// Encoding keeps special characters from splitting the form field. For example,
				// "a&b=c" becomes "password=a%26b%3Dc". A null password throws a
				// NullPointerException here, which the catch below absorbs.
				body ="password="+URLEncoder.encode(password, "UTF-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String result = null;
			try {
				// This is a POST, unlike most methods; any exception it throws is swallowed and
				// null is returned.
				result = myConn.doPost(url, body);
			} catch (Exception e) {
			}
			return result;
			
		
	}	
	
/**
 * 获取验证码
 */	
	public static String getVerification_obtain(String customerMobile,String callid,String sig){
		String url=null;
		try {
				// The request carries only the mobile number plus callid and sig; what the server
				// does with it is not visible here.
				url ="http://api.carcare.example/Login/GetCode?customerMobile="+ customerMobile+"&callid="+callid+"&sig="+sig;
				Log.e("--url---", ""+url);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String result = null;
			try {
				result = myConn.doGet(url);
			} catch (Exception e) {
			}
			return result;
			
		
	}

/**
 * 检查电话号码
 */
	public static String getVerify_mobile(String customerMobile,String callid,String sig){
	String url=null;
	try {
			// Same parameters as getVerification_obtain, but it calls the VerifyMobile endpoint.
			url ="http://api.carcare.example/Login/VerifyMobile?customerMobile="+ customerMobile+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	
}
	
	
	
	
/**
 * 注册输入账号和密码
 */
	public static String getRegister(String customerMobile,String customerPassword,String callid,String sig){
		String url=null,body=null;
		try {
				// The mobile number stays in the query string, as in getLogin, and the password
				// goes in the body.
				url ="http://api.carcare.example/Login/Registered?customerMobile="+ customerMobile+
				"&callid="+callid+"&sig="+sig;
				// The body field name is customerPassword, not password as in getLogin; the two
				// must match what each endpoint expects.
				body ="customerPassword="+URLEncoder.encode(customerPassword, "UTF-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String result = null;
			try {
				result = myConn.doPost(url, body);
			} catch (Exception e) {
			}
			return result;					
	}
	
/**
 * 验证验证码
 */
	public static String getCheck_verification(String customerMobile,String cdkey,String callid,String sig){
		String url=null;
		try {
				// cdkey is appended unencoded next to the mobile number.
				url ="http://api.carcare.example/Login/ComparisonCode?customerMobile="+ customerMobile+"&cdkey="+cdkey+
				"&callid="+callid+"&sig="+sig;
				Log.e("--url---", ""+url);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String result = null;
			try {
				result = myConn.doGet(url);
			} catch (Exception e) {
			}
			return result;
				
		
	}

/**
 *  忘记密码找回	
 */	
	public static String getPassForget(String customerAccount,String newPassword,String callid,String sig){
		String url=null,body=null;
		try {
				// The account is identified by customerAccount, not by a mobile parameter as in
				// the other login methods.
				url ="http://api.carcare.example/Login/ForgotPassword?customerAccount="+ customerAccount+"&callid="+callid+"&sig="+sig;
				// The new password is URL-encoded into the form body under newPassword, and is
				// sent with doPost.
				body ="newPassword="+URLEncoder.encode(newPassword, "UTF-8");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String result = null;
			try {
				result = myConn.doPost(url, body);
			} catch (Exception e) {
			}
			return result;
					
	
}
	
/**
 * 需求方案列表展示	
 */		
	public static String getScheme(String ConditioncustomerId,int PageInfoPageIndex,int PageInfoPageSize,String callid,String sig){
		String url=null;
		try {
				// Page index and page size are ints here, appended as digits.
				url ="http://api.carcare.example/Requirement/GetCustomerRequirements?Condition.customerId="+ ConditioncustomerId+"&PageInfo.PageIndex="+PageInfoPageIndex+"&PageInfo.PageSize="+PageInfoPageSize+"&callid="+callid+"&sig="+sig;
				Log.e("--url---", ""+url);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String result = null;
			try {
				result = myConn.doGet(url);
			} catch (Exception e) {
			}
			return result;
	
}

	
/**
 * 需求详情	
 */
	public static String getOffer(String requirementsId,String callid,String sig){
	String url=null;
	try {
			// requirementsId is the only business parameter.
			url ="http://api.carcare.example/Requirement/GetCustomerRequirementInfo?requirementsId="+ requirementsId+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}
	
	
/**
 * 方案详情	
 */	
	public static String getOfferDetails(String programId,String callid,String sig){
	String url=null;
	try {
			// Uses the same programId key as GetCustomerProgramOrder, but calls the program detail
			// endpoint.
			url ="http://api.carcare.example/Requirement/GetCustomerProgramInfo?programId="+ programId+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}	
	
/**
 * 选择方案	
 */	
	public static String getOptions(String custormerId,String programId,String AppointmentTime,String remarks,String programPrice,String callid,String sig){
	String url=null;
	try {
			// AppointmentTime and remarks are URL-encoded, so "10:30 am" is sent as "10%3A30+am".
			// A null in either one throws during encoding, the catch leaves url null, and
			// programPrice is appended as given. The key custormerId is spelled as written.
			url ="http://api.carcare.example/Requirement/ChooseProgram?custormerId="+ custormerId+"&programId="+programId+"&AppointmentTime="+URLEncoder.encode(AppointmentTime, "UTF-8")+"&remarks="+URLEncoder.encode(remarks, "UTF-8")+"&programPrice="+programPrice+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}	
	
/**
 * 线下付款
 */	
	public static String getOfflinePayment(String ProgramId,String callid,String sig){
	String url=null;
	try {
			// The key ProgramId is capitalised, unlike the programId key used by the other program
			// endpoints.
			url ="http://api.carcare.example/Payment/PayOffline?ProgramId="+ ProgramId+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}	
	
/**
 * 使用洗车抵用卷
 */	
	public static String getUseWashing(String custormerId,String callid,String sig){
	String url=null;
	try {
			// Sends custormerId to the GetVoucherItem endpoint under the Activity path.
			url ="http://api.carcare.example/Activity/GetVoucherItem?custormerId="+ custormerId+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}

/**
 * 收藏中的商家列表展示
 */

	public static String getFavoritesCompany(String ConditionCustomerId,String PageInfoPageIndex,String PageInfoPageSize,String callid,String sig){
	String url=null;
	try {
			// Page index and size are Strings in this method, so a null turns into the text "null"
			// instead of failing to compile.
			url ="http://api.carcare.example/Company/GetCompanyCollectListByCostomerId?Condition.CustomerId="+ ConditionCustomerId+"&PageInfo.PageIndex="+PageInfoPageIndex+"&PageInfo.PageSize="+PageInfoPageSize+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}

/**
 * 收藏商品列表展示
 */

	public static String getFavoritesCommodity(String ConditionCustomerId,Double CustomerLongitude,Double CustomerLatitude,String PageInfoPageIndex,String PageInfoPageSize,String callid,String sig){
	String url=null;
	try {
			// Same paging as getFavoritesCompany, plus Double coordinates appended through string
			// conversion.
			url ="http://api.carcare.example/Product/SeachProductCollectList?Condition.CustomerId="+ ConditionCustomerId+"&Condition.CustomerLongitude="+CustomerLongitude+"&Condition.CustomerLatitude="+CustomerLatitude+"&PageInfo.PageIndex="+PageInfoPageIndex+"&PageInfo.PageSize="+PageInfoPageSize+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}

/**
 * 商品评分
 */

	public static String getChanScoring(String productId,String callid,String sig){
	String url=null;
	try {
			// productId is the only business parameter; no paging is sent.
			url ="http://api.carcare.example/Product/GetProductScoring?productId="+ productId+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}

/**
 * 商家评分
 */

	public static String getShangScoring(String companyId,String callid,String sig){
	String url=null;
	try {
			// Sends companyId, but the request goes to an endpoint under the Product path, not the
			// Company path.
			url ="http://api.carcare.example/Product/GetCompanyScoring?companyId="+ companyId+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}

/**
 * 商品评价
 */

	public static String getChanEvaluation(String ConditionObjectsId,int pageInfoPageIndex,int PageInfoPageSize,String callid,String sig){
	String url=null;
	try {
			// Condition.ObjectsId identifies the item whose comments are listed; paging values are
			// ints.
			url ="http://api.carcare.example/Product/GetProductComments?Condition.ObjectsId="+ ConditionObjectsId+"&PageInfo.PageIndex="+pageInfoPageIndex+"&PageInfo.PageSize="+PageInfoPageSize+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}

/**
 * 商家评价
 */

	public static String getShangEvaluation(String ConditionCompanyId,int pageInfoPageIndex,int PageInfoPageSize,String callid,String sig){
	String url=null;
	try {
			// Comments are filtered by Condition.CompanyId, again under the Product path.
			url ="http://api.carcare.example/Product/GetCustomerComments?Condition.CompanyId="+ ConditionCompanyId+"&PageInfo.PageIndex="+pageInfoPageIndex+"&PageInfo.PageSize="+PageInfoPageSize+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}

/**
 * 下单
 */

	public static String getPlaceOrder(String CouponType,String CouponId,String companyId,String customerId,String AppointmentTime,String productId,String Remarks,String callid,String sig){
	String url=null;
	try {
			// Only AppointmentTime and Remarks are URL-encoded. A null in either one leaves url
			// null. CouponType and CouponId are passed through as given.
			url ="http://api.carcare.example/Order/PlaceOrder?CouponType="+ CouponType+"&CouponId="+CouponId+"&companyId="+companyId+"&customerId="+customerId+"&AppointmentTime="+URLEncoder.encode(AppointmentTime, "UTF-8")+"&productId="+productId+"&Remarks="+URLEncoder.encode(Remarks, "UTF-8")+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}

/**
 * 修改密码
 */

	public static String getChangePassword(String customerId,String oldPassword,String newPassword,String callid,String sig){
	String url=null,body=null;
	try {
			// customerId and callid/sig go in the query string; both passwords are sent in the
			// POST body.
			url ="http://api.carcare.example/Login/ModifyPassword?customerId="+ customerId+"&callid="+callid+"&sig="+sig;
			// Two form fields are joined with "&". Because each value is encoded, an "&" inside a
			// password becomes "%26" and cannot break the split.
			body ="oldPassword="+URLEncoder.encode(oldPassword, "UTF-8")+"&newPassword="+URLEncoder.encode(newPassword, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doPost(url, body);
		} catch (Exception e) {
		}
		return result;
	
}

/**
 * 绑定手机 验证验证码
 */

	public static String getbdVerification(String Verification,String CustomerMobile,String CustomerId,int CustomerType,String callid,String sig){
	String url=null;
	try {
			// CustomerType is an int. The verification code, mobile and customer id are appended
			// unencoded.
			url ="http://api.carcare.example/Login/UpdateCustormerMobileByCustomerId?Verification="+ Verification+"&CustomerMobile="+CustomerMobile+"&CustomerId="+CustomerId+"&CustomerType="+CustomerType+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}

/**
 * 绑定手机 获取验证码
 */

	public static String getbdVerification_obtain(String oldMobile,String newMobile,String callid,String sig){
	String url=null;
	try {
			// Sends both the old and the new mobile number to the GetEditCode endpoint.
			url ="http://api.carcare.example/Login/GetEditCode?oldMobile="+ oldMobile+"&newMobile="+newMobile+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}

/**
 * 我的车型库里列表展示
 */

	public static String getMyModelLibraryList(String CustomerId,String callid,String sig){
	String url=null;
	try {
			// Returns the list for one CustomerId; no paging is sent.
			url ="http://api.carcare.example/Customer/GetCarVersionList?CustomerId="+ CustomerId+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}

/**
 * 设置默认车型
 */

	public static String getDefaultModels(String CustomerCarDefault,String CustomerId,String CustomerCarId,String callid,String sig){
	String url=null;
	try {
			// CustomerCarDefault is a String passed through as given; the endpoint receives it
			// next to the customer and car ids.
			url ="http://api.carcare.example/Customer/ModifyDefaultCarVersion?CustomerCarDefault="+ CustomerCarDefault+"&CustomerId="+CustomerId+"&CustomerCarId="+CustomerCarId+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}

/**
 * 删除车型
 */

	public static String getscModels(String CustomerCarId,String callid,String sig){
	String url=null;
	try {
			// Only CustomerCarId is sent, under the DeleteDefaultCarVersion path.
			url ="http://api.carcare.example/Customer/DeleteDefaultCarVersion?CustomerCarId="+ CustomerCarId+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}

/**
 * 取消订单
 */

	public static String getAbolishOrder(String orderId,String callid,String sig){
	String url=null;
	try {
			// Sends a single orderId to the AbolishOrder endpoint.
			url ="http://api.carcare.example/Order/AbolishOrder?orderId="+ orderId+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}

/**
 * 线下付款订单编号
 */

	public static String getPayOffLineOrder(String orderNumber,String callid,String sig){
	String url=null;
	try {
			// Same endpoint as PayOffLineOrder further down, but this one omits VoucherItemId.
			url ="http://api.carcare.example/Payment/PayOffLineOrder?orderNumber="+ orderNumber+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}


/**
 * 商品收藏
 */

	public static String getAddProductCollect(String ProductId,String CustomerId,String CompanyId,String callid,String sig){
	String url=null;
	try {
			// The keys are ProductId, CustomerId and CompanyId in Pascal case.
			url ="http://api.carcare.example/Product/AddProductCollect?ProductId="+ ProductId+"&CustomerId="+CustomerId+"&CompanyId="+CompanyId+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}

/**
 * 取消商品收藏
 */

	public static String DelProductCollectById(String ProductId,String CustomerId,String callid,String sig){
	String url=null;
	try {
			// The query keys are productId and customerId in lowercase, while the Java parameters
			// are Pascal case; compare getAddProductCollect.
			url ="http://api.carcare.example/Product/DelProductCollectById?productId="+ ProductId+"&customerId="+CustomerId+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}

	/*
	 * 使用优惠卷下单接口
	 * 
	 * 
	 */
	public static String getPayOrderItemByVoucher(String customerId,String productId,String callid,String sig){
	String url=null;
	try {
			// Sends only customerId and productId besides callid and sig; no coupon id is passed.
			url ="http://api.carcare.example/Order/PayOrderItemByVoucher?customerId="+ customerId+"&productId="+productId+
			"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}
	
	
	
	/*
	 * 领取优惠卷接口
	 * 
	 * */
	public static String getScratch(String customerId){
		String url=null;
		try {
				// The query carries only customerId, with no callid or sig.
				url ="http://api.carcare.example/Common/Scratch?customerId="+ customerId;
				Log.e("--url---", ""+url);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String result = null;
			try {
				result = myConn.doGet(url);
			} catch (Exception e) {
			}
			return result;
		
	}
	
	
	/*
	 * 产品描述接口
	 * 
	 * 
	 */
	public static String GetProductDescrib(String productId){
		String url=null;
		try {
				// Like getScratch, it sends a single parameter and no callid or sig.
				url ="http://api.carcare.example/Product/GetProductDescrib?productId="+ productId;
				Log.e("--url---", ""+url);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String result = null;
			try {
				result = myConn.doGet(url);
			} catch (Exception e) {
			}
			return result;
		
	}
	
	
	
	
	/**
	 * 需求问题类型
	 * 
	 * @param sig
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String GetQuestionType(String sig)
			throws ClientProtocolException, IOException {
		// Only sig is sent. Exceptions from doGet propagate, as the throws clause declares.
		String url = "http://api.carcare.example/Requirement/GetQuestionType?sig=" + sig;
		return myConn.doGet(url);
	}
	
	
	
	
	
	/**
	 * 发布需求接口
	 * 
	 * @param imageUrl
	 * @param voiceUrl
	 * @param questionType
	 * @param proDetails
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String QuickReleaseRequirment(String imageUrl,String voiceUrl,int questionType,String proDetails)
			throws ClientProtocolException, IOException {
		// Most values come from EApplication at call time: car model, customer id, district field,
		// position, name and coordinates. In proDetails, newlines become commas before trim, so "
		// brake\nnoise " is sent as "brake,noise"; a trailing newline leaves a trailing comma.
		// Only the customer name and proDetails are URL-encoded. A null name or null proDetails
		// throws before any request is made.
		String url = "http://api.carcare.example/Requirement/QuickReleaseRequirment" + 
				"?carModelId="+EApplication.getCarModelId()+"&customerId="+EApplication.getCustomerId()+
				"&questionType="+questionType+"&AreaName="+EApplication.district+"&custormerLocation="+
				EApplication.getPosition()+"&custormerRecord="+voiceUrl+"&custormerName="+URLEncoder.encode(EApplication.getCustomerName(), "UTF-8")
				+"&requirementsImage="+imageUrl+"&proDetails="+URLEncoder.encode(proDetails.replace('\n', ',').trim(), "UTF-8")+"&companyLatitude="+
				EApplication.getLatitude()+"&companyLongitude="+EApplication.getLongitude()+"&callid="+
				"&sig=";
		// Logs the URL at info level with a "-----message" suffix.
		Log.i("ttt", url+"-----message");
		// The call is not wrapped in a try block, so network exceptions reach the caller.
		String result = myConn.doGet(url);
		// Logs the returned value; a null result is logged as "null".
		Log.i("ttt", result+"返回上传");
		return result;
	}
	
	
	/**
	 * 收藏商家
	 * 
	 * @param companyId
	 * @param customerId
	 * @param callid
	 * @param sig
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String AddCompanyCollectInfo(String companyId,String customerId,String callid,String sig)
			throws ClientProtocolException, IOException {
		// Exceptions propagate from this method. The ids are appended without encoding.
		String url = "http://api.carcare.example/Company/AddCompanyCollectInfo?companyId=" + companyId+"&customerId="+customerId+"&callid="+callid+"&sig="+sig;
				Log.i("ttt", url+"////////");
		// The result is logged under "ttt" before it is returned.
		String result = myConn.doGet(url);
		Log.i("ttt", result+"***********////////");
		return result;
	}
	/**
	 * 取消收藏商家
	 * 
	 * @param companyId
	 * @param customerId
	 * @param callid
	 * @param sig
	 * @return
	 */
	public static String DelCompanyCollectInfo(String companyId,String customerId,String callid,String sig)
			{
		// Same parameters as AddCompanyCollectInfo, but it calls the delete endpoint. Unlike that
		// method, this one catches the checked exceptions.
		String url = "http://api.carcare.example/Company/DelCompanyCollectInfo?companyId=" + companyId+"&customerId="+customerId+"&callid="+callid+"&sig="+sig;
		try {
			// On success the result is logged and returned from inside the try block; the final
			// return null is reached only after a caught exception.
			String result = myConn.doGet(url);
			Log.i("ttt", result+"取消////////");
			return result;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
/**
 * 获取默认车型
 */
	
	public static String getTheDefaultModels(String CustomerId,String callid,String sig){
	String url=null;
	try {
			// Fetches the default entry for one CustomerId.
			url ="http://api.carcare.example/Customer/GetDefaultCarVersion?CustomerId="+ CustomerId+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
}
	
	/**
	 * 获取广告
	 * 
	 * @return
	 */
	public static String GetTopContentImgList()
			{
		// No parameters of any kind, not even callid or sig, so every call sends the same URL.
		String url = "http://api.carcare.example/Notice/GetTopContentImgList";
				
		try {
			return myConn.doGet(url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 提交评价
	 */
	public static String getEvaluation(String ServersScoring,String ServersAttitude,String ServersQuality,
			String ServersEnvironment,String ObjectsType,String ObjectsId,String customerId,String Contents,String ParentId,
			String companyId,String customerName,String companyName,String callid,String sig){
	String url=null;
	try {
			// Contents and customerName are URL-encoded; companyName and the scoring fields are
			// appended as given. A null Contents or customerName leaves url null.
			url ="http://api.carcare.example/Product/SubmitComments?ServersScoring="+ ServersScoring+"&ServersAttitude="+ServersAttitude+"&ServersQuality="+ServersQuality+
					"&ServersEnvironment="+ServersEnvironment+"&ObjectsType="+ObjectsType+"&ObjectsId="+ObjectsId+"&customerId="+customerId+"&Contents="+URLEncoder.encode(Contents, "UTF-8")+
					"&ParentId="+ParentId+"&companyId="+companyId+"&customerName="+URLEncoder.encode(customerName, "UTF-8")+"&companyName="+companyName+"&callid="+
					callid+
					"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String result = null;
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
	
	}
	


	/*
	 * 意见反馈
	 * 
	 */
	public static  String getFeedback(String CustomerId, String Content, String CustomerMobile, String callid, String sig){
		String url=null;																									
		try {																							
			// Only Content is URL-encoded; CustomerMobile and CustomerId go in as given.
			url ="http://api.carcare.example/Customer/AddCustomerChart"
			+"?CustomerId="+CustomerId+"&Content="+URLEncoder.encode(Content, "UTF-8")+"&CustomerMobile="+
					CustomerMobile+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}																									
		String result = null;																								
		try {
			result = myConn.doGet(url);
		} catch (Exception e) {
		}
		return result;
		
	}
	
	
	/**
	 * 修改昵称
	 */
	public static  String getChangeName(String customerId,String customerName,String callid,String sig){
		String url=null;
		try {
			// customerName is encoded, so a null name leaves url null. The second try block below
			// then catches only the checked exceptions from doGet.
			url="http://api.carcare.example/Customer/ModifyCustomerName"+
			"?customerId="+customerId+"&customerName="+URLEncoder.encode(customerName, "UTF-8")+"&callid="+callid+"&sig="+sig;
			Log.e("--url---", ""+url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			return myConn.doGet(url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			}
		return null;
		
	}

	
	/**
	 * 更改头像
	 * @param customerId
	 * @param customerPhoto
	 * @return
	 */
	public static String getChangePhoto(String customerId,String customerPhoto){
	String url = null;
	try {
			// Sends no callid or sig. customerPhoto is appended as given, without encoding.
			url ="http://api.carcare.example/Customer/ModifyCustomerPhoto?customerId="+customerId+
					"&customerPhoto="+customerPhoto;
			Log.e("--url---", ""+url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			return myConn.doGet(url);
		} catch (ClientProtocolException e) {
	    	e.printStackTrace();
			} 
		catch (IOException e) {
				e.printStackTrace();
			}
		return null;
}
	

	/**
	 * 修改预约时间
	 * @param type
	 * @param AppointmentTime
	 * @param OrderItemId
	 * @return
	 */
	public static String getEditAppointTime(int type,
			String AppointmentTime, String OrderItemId) {
		String url = null;
		try {
			// AppointmentTime is encoded the same way as in getPlaceOrder; type is an int and no
			// callid or sig is sent.
			url = "http://api.carcare.example/Order/EditAppointTime"
					+ "?type="+type+"&AppointmentTime=" +
							 URLEncoder.encode(AppointmentTime, "UTF-8") + "&OrderItemId=" +
									 OrderItemId;
			Log.e("--url---", "" + url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			return myConn.doGet(url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 消费码支付。
	 */
	public static  String PayOffLineOrder(String orderNumber,String VoucherItemId, String callid, String sig){
		String url = null;
		try {
			// Sends the same endpoint as getPayOffLineOrder with one extra query parameter,
			// VoucherItemId. Neither value is encoded.
			url = "http://api.carcare.example/Payment/PayOffLineOrder"
					+ "?orderNumber=" + orderNumber + "&VoucherItemId="
							+ VoucherItemId + "&callid=" + callid + "&sig="
							+ sig;
			Log.e("--url---", "" + url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			// Only ClientProtocolException and IOException are caught; other exceptions propagate
			// to the caller.
			return myConn.doGet(url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
