/*
 * Splash screen that, 2000 ms after onCreate, starts Welcome on the first launch and
 * XLoginActivity on later ones, closing itself either way. The first-run flag lives in this
 * activity's own preferences from getPreferences, and a missing value counts as the first launch.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.jx.chebaobao.R;

//第一次启动页面
public class BStartActivity extends Activity {
	protected static final String TAG = "SplashActivity";
	
	private SharedPreferences myPrefs;
	final String INITIALIZED ="initialized";

	private boolean isFirstTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b_start);
		
		myPrefs= getPreferences(MODE_PRIVATE);
		isFirstTime=myPrefs.getBoolean(INITIALIZED, true);
		
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent mainIntent = null;
					
				if (isFirstTime) {
					
					mainIntent = new Intent(BStartActivity.this,
							Welcome.class);
					
					SharedPreferences.Editor editor = myPrefs.edit();

					editor.putBoolean(INITIALIZED, false);

					// commit writes the flag synchronously, so it is saved before Welcome starts
					// and the next launch goes to login.
					editor.commit();
					
					
					startActivity(mainIntent);
					BStartActivity.this.finish();
				} else{
					mainIntent = new Intent(BStartActivity.this,
							//登录页面跳转类
							XLoginActivity.class);
					startActivity(mainIntent);
					BStartActivity.this.finish();
				}
			}
		}, 2000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
