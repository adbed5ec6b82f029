/*
 * Registers a customer in two steps on one screen. The first step checks the mobile format and the
 * agreement toggle, then the only runnable asks WebResponse.getVerify_mobile whether the number
 * exists. Message 1 to hander either reports the number as taken or hides llConfirm and shows
 * llRegister. The second step checks the two password fields, and the register runnable calls
 * WebResponse.getRegister; message 2 leads to the login screen on success. Message 3 reports a
 * null reply from either call, and results travel from the workers to hander through the
 * MesssageType fields.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jx.chebaobao.R;
import com.jx.chebaobao.http.WebResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class XRegisterActivity extends Activity implements View.OnClickListener{
    private LinearLayout llConfirm;
    private LinearLayout llRegister ;
    private TextView tvUser_agreement ;//用户协议 
    private EditText etMobile_confirm ;//手机号码的editText     
    private EditText etRegister_set ;//设置密码的editText
    private EditText etRegister_confirm ;//确认密码的editText
    private Button   back_regiter ;//返回按钮
    private ImageView select ;//选择用户协议选项
    private Button   btnRegister_confirm ;//验证手机号按钮 
    private Button   btnRegister ;//注册按钮
    private String type = "Login";
    String customerMobile,customerPassword,MesssageType,MesssageType_register,CustormerId,CustormerName ;
    String setPass;
    Intent intent ;
    String CustomerId;
    String CustomerName;
    /**
     * Agreement toggle counter: odd means accepted and even means not, so starting at 1 makes it
     * accepted by default.
     */
    int  count=1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.x_register);
    	
    	tvUser_agreement = (TextView) findViewById(R.id.tvUser_agreement);
        tvUser_agreement .getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    	llConfirm =  (LinearLayout) findViewById(R.id.llConfirm);
    	llRegister = (LinearLayout) findViewById(R.id.llRegister) ;
    	etMobile_confirm =  (EditText) findViewById(R.id.etMobile_confirm) ;     
    	etRegister_set   =  (EditText) findViewById(R.id.etRegister_set) ;
    	etRegister_confirm =(EditText) findViewById(R.id.etRegister_confirm) ;
    	select = (ImageView) findViewById(R.id.select) ;
    	back_regiter = (Button) findViewById(R.id.back_regiter) ;
    	btnRegister_confirm = (Button) findViewById(R.id.btnRegister_confirm) ;
    	btnRegister = (Button) findViewById(R.id.btnRegister) ;
    	tvUser_agreement .setOnClickListener(this);
		select.setOnClickListener(this);
		back_regiter.setOnClickListener(this);
		btnRegister_confirm.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
    }
    //判断手机是否可以联网
    public boolean isNetworkAvailable(Activity activity) { 
			// Returns true as soon as any network entry reports CONNECTED, printing each inspected
			// entry's state and type to standard output; a missing ConnectivityManager or an empty
			// list gives false.
			Context context = activity.getApplicationContext(); 
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager connectivityManager = (ConnectivityManager) context
             .getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null) { 
		        return false; 
			} else {
				// 获取网络连接管理的对象
				NetworkInfo[] networkInfo = connectivityManager .getAllNetworkInfo();
		        if (networkInfo != null && networkInfo.length > 0) { 
		        	for (int i = 0; i < networkInfo .length; i++) {    	
		        		System.out.println(i + "===状态===" +networkInfo[i].getState());
		                System.out.println(i + "===类型===" +networkInfo[i].getTypeName());
		                // 判断当前网络状态是否为连接状态
		                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
		                	return true; 
		                } 
		            } 
		      }
		 }
		return false; 
	}
    public void onClick(View v) {
    	// All three fields and the phone check are read before the switch on every click, so the
    	// runnables see the values from the most recent click.
    	customerMobile  = etMobile_confirm.getText().toString().trim() ;
    	setPass        = etRegister_set.getText().toString().trim();
    	customerPassword= etRegister_confirm.getText().toString().trim() ;
    	boolean Phone = checkPhone(customerMobile) ;//判断手机号是否符合规定
    	
 	   switch (v.getId()) {
 	    case R.id.back_regiter:
 	    	 finish() ;
 	   	   break; 
 	    case R.id.select:
 	    	// Each tap flips parity: from 1 a tap gives 2 (even, yuanquan image, verify blocked),
 	    	// and another tap gives 3 (odd, duihao image, verify allowed).
 	    	count++;
 	    	if(count%2 == 0)
    		{	
    			select.setImageResource(R.drawable.yuanquan);
    		}else{
    			select.setImageResource(R.drawable.duihao);
    		}
	   	   break;
 	    case R.id.btnRegister_confirm:
 	    	if(customerMobile.equals("")){
 	    		 Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
 	    	}else if(!Phone){
					Toast.makeText(this, "请输入正确格式的手机号", Toast.LENGTH_SHORT).show() ;
			}else{
				// An even count means the agreement is not accepted, so no verify request is sent.
				if(count%2 == 0)
	    		{	
					Toast.makeText(this, "请阅读车宝宝用户协议！", Toast.LENGTH_SHORT).show() ;
	    		}else{
	    			 new Thread(only).start();
	    		}
 	    	}
   	   break;
 	  case R.id.btnRegister: 
 		 // The password must be non-empty and 6 to 16 characters after trimming, e.g. 5 characters
 		 // is rejected and 16 is accepted.
 		 if (setPass.equals("")) {
			 Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (setPass.length() < 6||setPass.length() > 16) {
			Toast.makeText(this, "密码格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
		}else{
			// The request is sent only when both entries match, so sending customerPassword from
			// the confirm field is the same as sending setPass.
			if (setPass.equals(customerPassword)) {
				new Thread(register).start();
			}else {
				Toast.makeText(this, "两次密码输入不一致，请检查！", Toast.LENGTH_SHORT).show();
			}
		}
   	   break;
    	default: 
	    	break;
    	  }
     }
  // 处理验证与注册请求的结果
    private Handler hander = new Handler() {
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		 case 1:
			 // The network check runs when the reply is handled, not before the request, so it
			 // decides which toast is shown for a reply already received.
			 if (isNetworkAvailable(XRegisterActivity.this)) {
				 // Verify returns "OK" for a number that is already registered; any other type
				 // moves the user on to the password step.
				 if (MesssageType.equals("OK")) {
					 Toast.makeText(XRegisterActivity.this, "手机号已注册，请直接登录！！！", Toast.LENGTH_SHORT).show();
			 	 }else {
			 		 llConfirm.setVisibility(View.GONE);
			 		 llRegister.setVisibility(View.VISIBLE);
			 	 } 

			     } else {
			    	Toast.makeText(XRegisterActivity.this.getApplicationContext(), "当前没有可用网络！", Toast.LENGTH_LONG).show();;
			   }
		     break;
		 case 2:
			 if (isNetworkAvailable(XRegisterActivity.this)) {
				 // On success the login screen is started and this one finished, so pressing back
				 // does not return here.
				 if (MesssageType_register.equals("OK")) {
				     Toast.makeText(XRegisterActivity.this, "注册成功!", Toast.LENGTH_SHORT).show();
				     intent = new Intent(XRegisterActivity.this,XLoginActivity.class);
				     startActivity(intent);
				     finish();
				 } else {
					 Toast.makeText(XRegisterActivity.this,"注册失败，请重新注册！", Toast.LENGTH_SHORT).show();
				 }
			     } else {
					Toast.makeText(XRegisterActivity.this.getApplicationContext(), "当前没有可用网络！", Toast.LENGTH_LONG).show();;
				 }
			 break;
		// Posted by either runnable when WebResponse returned null.
		case 3:
				Toast.makeText(XRegisterActivity.this, "注册异常,请检查您的网络是否可用！", Toast.LENGTH_SHORT).show();
			 break;
		}
	  }
  };
  //验证手机号是否已注册
    Runnable only = new Runnable() { 
		public void run() {
			String result =WebResponse.getVerify_mobile(customerMobile,"","");
			if (result != null) {
				try {
					JSONObject js = new JSONObject(result);
					if (js != null) {
						MesssageType = js.getString("MesssageType");
						hander.obtainMessage(1).sendToTarget();
					}
				} catch (JSONException e) {
					// Parse failures are only logged and no message is posted, so the screen gives
					// no feedback for that reply.
					e.printStackTrace();
				}
			}else{
				hander.obtainMessage(3).sendToTarget();
			}
		}
  };
  //注册
  Runnable register = new Runnable() {
		public void run() {
			String result =WebResponse.getRegister(customerMobile,customerPassword, "","");
			if (result != null) {
				Log.e("--------result-------", ""+result);
				try {
					JSONObject js = new JSONObject(result);
					if (js != null) {
						MesssageType_register = js.getString("MesssageType");
						hander.obtainMessage(2).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				hander.obtainMessage(3).sendToTarget();
			}
		}
    };
    // 正则表达式来验证手机号是否合格
    public static boolean checkPhone(String phone) {
			// Accepts a string that fully matches any of five patterns, each a two-digit prefix
			// (13, 15, 18, 14 or 17) followed by nine digits; e.g. 13812345678 matches the first.
			// All five patterns are compiled again on each call.
			String telRegex = "^13\\d{9}||15[8,9]\\d{8}$";
			String telRegex15 = "^15\\d{9}||15[8,9]\\d{8}$";
			String telRegex18 = "^18\\d{9}||15[8,9]\\d{8}$";
			String telRegex14 = "^14\\d{9}||15[8,9]\\d{8}$";
			String telRegex17 = "^17\\d{9}||15[8,9]\\d{8}$";
			Pattern pat13 = Pattern.compile(telRegex);
			Pattern pat15 = Pattern.compile(telRegex15);
			Pattern pat18 = Pattern.compile(telRegex18);
			Pattern pat14 = Pattern.compile(telRegex14);
			Pattern pat17 = Pattern.compile(telRegex17);
			Matcher mat13 = pat13.matcher(phone);
			Matcher mat15 = pat15.matcher(phone);
			Matcher mat18 = pat18.matcher(phone);
			Matcher mat14 = pat14.matcher(phone);
			Matcher mat17 = pat17.matcher(phone);
			return (mat13.matches() || mat15.matches() || mat18.matches()
					||mat14.matches()|| mat17.matches());
  }
}
