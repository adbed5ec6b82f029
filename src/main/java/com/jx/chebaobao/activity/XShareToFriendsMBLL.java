/*
 * Opens the system share chooser with a plain-text invitation made of a fixed subject and download
 * text, from any given context.
 */
package com.jx.chebaobao.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class XShareToFriendsMBLL
{
	// 推荐给好友
		public static void shareForFriend(Context context, View view)
		{
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, "分享车宝宝");
			String text="下载车宝宝，免费领取一元洗车卷，一元就可以洗车，每月可免费领取两次......\n";
			text+="下载地址:http://www.download.example/app/down.html";
			share.putExtra(Intent.EXTRA_TEXT, text);
			// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, such
			// as the application context.
			share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(Intent.createChooser(share, "分享 车宝宝 给好友"));
		}
}
