package com.telrovo.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.viewtool.JsonResoponse;
import com.jx.chebaobao.viewtool.SaveImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//上传服务，上传图像，语音
public class UploadFiles {
	/**
	 * All state is static, so one upload chain runs at a time; a second startImageTask call
	 * overwrites the fields and pd of the first.
	 */
	public static final String uploadUrl = "http://api.example/Common/GetFileUrl";// 上传图像地址
	private static String voicepath;// 声音路径
	public static List<StringBuffer> urls = new ArrayList<StringBuffer>();// 装每张图片的url
	public static ProgressDialog pd;// 加载圈
	private static String uploadImageUrl;// 图片路径
	private static String voiceFileUrl;// 声音文件路径
	private static boolean uploadFailed;// 有图片或语音没传上去
	private static Context context;
	private static int questionType;
	private static String proDetails;// 故障详情
	/**
	 * 1 uploads the voice file next and clears proDetails; 2 sends at once with an empty
	 * voiceFileUrl; any other value leaves the dialog showing and sends nothing.
	 */
	private static int UploadAction;// 上传图片后的动作：1 先上传语音再发送，2 直接发送

	/**
	 * 开始上传图像任务
	 * 
	 */
	public static void startImageTask(Context con, String path, String prod,
			int Type, int action) {
		context = con;
		voicepath = path;
		proDetails = prod;
		questionType = Type;
		UploadAction = action;
		uploadFailed = false;
		pd = new ProgressDialog(context);
		pd.setMessage("正在上传");
		pd.show();
		// With no images, uploadImageUrl is "" and the chain skips straight to the voice or send
		// step.
		if (SaveImage.Files.isEmpty()) {
			// 上传的是语音或者没拍照片直接发送
			uploadImageUrl = "";
			switch (UploadAction) {
			case 1:
				proDetails = "";
				new UploadVoice().execute();
				break;
			case 2:
				voiceFileUrl = "";
				new UploadQuickReleaseRequirment().execute();
				break;

			default:
				break;
			}

		} else {
			new UploadImage().execute();
		}
	}

	/**
	 * 实时语音上传
	 * 
	 */
	public static void StartVoiceTask(String voicePath, Context context) {
		voicepath = voicePath;
		UploadFiles.context = context;
		// A voice request carries no text or photos of an earlier request.
		uploadImageUrl = "";
		proDetails = "";
		uploadFailed = false;
		pd = new ProgressDialog(context);
		pd.setMessage("正在上传");
		pd.show();
		// UploadVoice reads the static voicepath, and the send step uses the static context, so
		// both are set from the arguments above.
		new UploadVoice().execute(voicePath);
	}


	/**
	 * check上传图片，转换成字符拼接到JOSN
	 * 
	 */
	public static class UploadImage extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Uploads run one after another; each entry is the returned URL plus a trailing comma,
			// e.g. "a," and "b,".
			urls.clear();// 数组要清掉，否则URL值重复
			Log.i("ttt", SaveImage.Files.size()
					+ "/*/*/*/*/*/*//*/*条");
			for (int i = 0; i < SaveImage.Files.size(); i++) {
				String info = UploadUtil.uploadFile(SaveImage.Files.get(i),
						uploadUrl);
				Log.i("ttt", info + "信息");
				// A failed upload (no reply, or one without a URL) fails the request.
				String url = info == null ? null : JsonResoponse.getFileUrl(info);
				uploadFailed |= url == null;
				StringBuffer str = new StringBuffer(String.valueOf(url));
				str.append(",");
				Log.i("ttt", "--------------" + str);
				urls.add(str);
			}
			return null;
		}

		/**
		 * 把List里的各段拼接成一个字符串，并去掉最后一个字符
		 * 
		 */
		public static String collToStr(List<StringBuffer> c) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < c.size(); i++) {
				sb.append(c.get(i));
			}
			String str = sb.toString();
			// Drops the last comma, so "a,b," becomes "a,b". An empty list gives an empty string
			// and substring(0, -1) throws.
			return str.substring(0, str.length() - 1);
		}

		@Override
		protected void onPostExecute(String result) {
			// 删除图片文件
			SaveImage.deleteImageFile();
			uploadImageUrl = collToStr(urls);
			Log.i("ttt", uploadImageUrl + "fffff");
			// 判断响应用户哪个请求发起上传
			switch (UploadAction) {
			case 1:
				proDetails = "";
				new UploadVoice().execute();
				break;
			case 2:
				voiceFileUrl = "";
				new UploadQuickReleaseRequirment().execute();
				break;

			default:
				break;
			}

			super.onPostExecute(result);

		}

	}

	/**
	 * 上传语音
	 * 
	 */
	public static class UploadVoice extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String info = UploadUtil.uploadFile(new File(voicepath), uploadUrl);
			Log.i("ttt", info + "返回录音");
			voiceFileUrl = info == null ? null : JsonResoponse.getFileUrl(info);
			uploadFailed |= voiceFileUrl == null;
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Goes on to the request, which reports a failure when the voice upload returned no URL.
			new UploadQuickReleaseRequirment().execute();

			super.onPostExecute(result);

		}

	}

	/**
	 * 上传服务请求
	 * 
	 */
	public static class UploadQuickReleaseRequirment extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String MessageType = null;
			if (uploadFailed) {
				return null;
			}
			try {
				String result = WebResponse.QuickReleaseRequirment(
						uploadImageUrl, voiceFileUrl, questionType, proDetails);
				JSONObject o = new JSONObject(result);
				// The key is spelled "MesssageType" to match the server's response field.
				MessageType = o.getString("MesssageType");

			} catch (Exception e) {
				e.printStackTrace();
			}

			return MessageType;
		}

		@Override
		protected void onPostExecute(String MessageType) {
			// Any reply other than "OK", or a failed upload or an exception giving null, shows the
			// failure toast; the
			// "out" broadcast goes out in every case.
			if (MessageType != null) {
				if (MessageType.equals("OK")) {
					Toast.makeText(context, "发送成功，请等待附近商家响应", Toast.LENGTH_SHORT)
							.show();
					Intent mIntent = new Intent("out");
					// 发送广播
					context.sendBroadcast(mIntent);

				} else {

					Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
					Intent mIntent = new Intent("out");
					// 发送广播
					context.sendBroadcast(mIntent);
				}

			} else {
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				Intent mIntent = new Intent("out");
				// 发送广播
				context.sendBroadcast(mIntent);

			}
			pd.dismiss();
			super.onPostExecute(MessageType);

		}

	}

}
