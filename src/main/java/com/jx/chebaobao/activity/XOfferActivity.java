/*
 * Shows one repair requirement together with the quotes companies have made for it. onCreate reads
 * the requirement id from the launching intent and starts one background request. The JSON reply
 * fills the description fields, the photo list img and the quote list offerinfo. Only after that
 * reply is handled does init bind the voice views and point the shared MediaPlayer at the returned
 * clip, and only then are the two adapters attached. Tapping a quote opens the payment page for
 * status key "3" and the quote detail page for any other key. Two text views take turns as the
 * play and pause controls.
 */
package com.jx.chebaobao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jx.chebaobao.R;
import com.jx.chebaobao.bean.OfferInfo;
import com.jx.chebaobao.http.WebResponse;
import com.jx.chebaobao.utils.ImageLoader;
import com.jx.chebaobao.viewtool.Z_PopuWindou;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需求报价页面
 */
public class XOfferActivity extends Activity implements View.OnClickListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {
	private TextView problemtype, location, models, text_description;
	/**
	 * voice_description is the play control and voice_description1 the pause control, and one of
	 * them is visible at a time. Both stay null until init runs after the request.
	 */
	private TextView voice_description, voice_description1;
	private Button back_offer;
	private GridView offer_gridview;
	private ListView offerListview;
	private MediaPlayer mediaPlayer;
	private Dialog pb;
	private MyAdapter mAdapter;
	private MyAdapter1 mAdapter1;
	/**
	 * Taken from the "ID" extra and sent as the first argument of the offer request.
	 */
	String requirementsId;
	/**
	 * Set from the reply's VoiceUrl and used by init as the player's data source.
	 */
	String VoiceUrl;
	String RequirementsImageImageUrl;
	String CompanyId;
	String CarModelName, QuestionType, CurrentLocation, RequirementsDescribe;
	Intent intent;
	String uri;
	/**
	 * Points to the most recently created instance of this page. It is set in onCreate and never
	 * cleared here.
	 */
	public static Activity Act;
	/**
	 * Quotes parsed from ProgramList. The same list object is handed to MyAdapter, so list rows
	 * and onItemClick read from it by position.
	 */
	private List<OfferInfo> offerinfo = new ArrayList<OfferInfo>();
	/**
	 * Photo entries parsed from IamgeList, shared by reference with MyAdapter1.
	 */
	private List<OfferInfo> img = new ArrayList<OfferInfo>();
	/**
	 * Kept so onDestroy can cancel the pending request.
	 */
	private AsyncTask<Void, Void, String> task1 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_offer);
		Act = this;
		problemtype = (TextView) findViewById(R.id.problemtype);
		location = (TextView) findViewById(R.id.location);
		models = (TextView) findViewById(R.id.models);
		text_description = (TextView) findViewById(R.id.text_description);
		back_offer = (Button) findViewById(R.id.back_offer);
		offer_gridview = (GridView) findViewById(R.id.offer_gridview);
		offerListview = (ListView) findViewById(R.id.offerListview);
		/*
		 * 语音播放开始
		 */

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		pb = Z_PopuWindou.createLoadingDialog(this, "");
		// Replaces the completion listener registered a few lines above. At the end of a clip this
		// block runs and swaps the pause view back to the play view.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				Log.d("tag", "播放完毕");
				voice_description.setVisibility(View.VISIBLE);
				voice_description1.setVisibility(View.GONE);

			}
		});
		// The same field is reassigned below to the Intent that starts the next page.
		intent = getIntent();
		requirementsId = intent.getStringExtra("ID");
		task();
		back_offer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		offerListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Routing depends on the quote's status key. "3" goes straight to payment with the
				// quote's price, name, company and details, and type "details". "2" and every
				// other key open the detail page, which shows its purchase area only for key "2".
				if(offerinfo.get(position).getProgramSatusKey().equals("2")){
				intent = new Intent(XOfferActivity.this,
						XOfferDetailsActivity.class);
				intent.putExtra("ProgramId", offerinfo.get(position).getProgramId());
				intent.putExtra("CompanyId", offerinfo.get(position).getCompanyId());
				intent.putExtra("SatusKey", offerinfo.get(position).getProgramSatusKey());
				startActivity(intent);
				}else if(offerinfo.get(position).getProgramSatusKey().equals("3")){
					intent = new Intent(XOfferActivity.this,
							XOrderPaymentActivity.class);
					intent.putExtra("programId",
							offerinfo.get(position).getProgramId());
					intent.putExtra("ProgramPrice",
							offerinfo.get(position).getProgramPrice());
					intent.putExtra("ProgramName",
							offerinfo.get(position).getProgramName());
					intent.putExtra("CompanyName",
							offerinfo.get(position).getCompanyName());
					intent.putExtra("ProgramDetails",
							offerinfo.get(position).getProgramDetails());
					intent.putExtra("type", "details");
					startActivity(intent);
				}else{
					intent = new Intent(XOfferActivity.this,
							XOfferDetailsActivity.class);
					intent.putExtra("ProgramId", offerinfo.get(position).getProgramId());
					intent.putExtra("CompanyId", offerinfo.get(position).getCompanyId());
					intent.putExtra("SatusKey", offerinfo.get(position).getProgramSatusKey());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 语音播放
	 */
	private void init() {
		voice_description = (TextView) findViewById(R.id.voice_description);
		voice_description1 = (TextView) findViewById(R.id.voice_description1);
		voice_description.setOnClickListener(this);
		voice_description1.setOnClickListener(this);
		try {
			mediaPlayer.setDataSource(VoiceUrl);
			// Preparation is asynchronous; onPrepared enables the play view once buffering is
			// done. Without a clip setDataSource throws, and nothing is prepared.
			mediaPlayer.prepareAsync();// 缓存
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returning false reports the error as unhandled, so MediaPlayer then calls its completion
	 * listener, which shows the play view again.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	public void onPrepared(MediaPlayer mp) {
		voice_description.setEnabled(true);

	}

	public void onCompletion(MediaPlayer mp) {
		voice_description.setEnabled(true);
		voice_description1.setEnabled(false);

	}

	/**
	 * Views are compared by reference. Calling start after pause resumes from the paused position
	 * rather than restarting the clip.
	 */
	public void onClick(View v) {
		if (v == voice_description) {
			mediaPlayer.start();
			voice_description.setVisibility(View.GONE);
			voice_description1.setVisibility(View.VISIBLE);
		} else if (v == voice_description1) {
			mediaPlayer.pause();
			voice_description.setVisibility(View.VISIBLE);
			voice_description1.setVisibility(View.GONE);
		}

	}

	/**
	 * The request is cancelled, so its result never reaches this closed page, and the player is
	 * stopped and released.
	 */
	protected void onDestroy() {
		super.onDestroy();
		task1.cancel(true);
		mediaPlayer.stop();
		mediaPlayer.release();
		// the voice views are only bound once the request has finished
		if (voice_description != null) {
			voice_description.setVisibility(View.VISIBLE);
			voice_description1.setVisibility(View.GONE);
		}
	}

	/**
	 * 需求报价接口
	 */

	private void task() {
		// onPreExecute and onPostExecute run on the UI thread, and doInBackground runs the network
		// call off it. This keeps the loading dialog and all view updates on the main thread.
		task1 = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				pb.show();
			}

			@Override
			protected void onPostExecute(String result) {
				// The dialog is dismissed before any parsing, so it closes even on a null result
				// or a parse failure.
				pb.dismiss();
				if (result != null) {
					try {
						// Cleared first so a parse does not add rows on top of earlier ones.
						offerinfo.clear();
						JSONObject js = new JSONObject(result);

						// Data is read as text and parsed again. This accepts either a nested
						// object or a JSON-encoded string.
						JSONObject js1 = new JSONObject(js.getString("Data"));
						CarModelName = js1.getString("CarModelName");
						QuestionType = js1.getString("QuestionType");
						CurrentLocation = js1.getString("CurrentLocation");
						RequirementsDescribe = js1
								.getString("RequirementsDescribe");
						problemtype.setText(QuestionType);
						location.setText(CurrentLocation);
						models.setText(CarModelName);
						// Android's org.json getString turns a JSON null into the text "null", so
						// that text is what gets compared here.
						if (RequirementsDescribe.equals("null")) {
							text_description.setText("暂无描述");
						} else {
							text_description.setText(RequirementsDescribe);
						}
						VoiceUrl = js1.getString("VoiceUrl");
						Log.e("---VoiceUrl---", VoiceUrl + "");
						// 需求照片
						JSONArray js2 = js1.getJSONArray("IamgeList");
						for (int k = 0; k < js2.length(); k++) {
							OfferInfo in = new OfferInfo();
							in.setRequirementsImageImageUrl(((JSONObject) js2.opt(k))
									.getString("RequirementsImage"));
							img.add(in);
						}
						// 报价单
						JSONArray js4 = js1.getJSONArray("ProgramList");
						// Each ProgramList entry becomes one OfferInfo. A missing key throws
						// JSONException, which ends the loop, but rows added before it stay in
						// offerinfo.
						for (int i = 0; i < js4.length(); i++) {
							OfferInfo info = new OfferInfo();
							JSONObject js5 = (JSONObject) js4.opt(i);
							info.setCompanyName(js5.getString("CompanyName"));
							info.setProgramPrice(js5.getString("ProgramPrice"));
							info.setCompanyId(js5.getString("CompanyId"));
							info.setAddProgramTime(js5
									.getString("AddProgramTime"));
							info.setProgramId(js5.getString("ProgramId"));
							info.setProgramSatusKey(js5
									.getString("ProgramSatusKey"));
							info.setProgramSatusValue(js5
									.getString("ProgramSatusValue"));
							info.setProgramDetails(js5
									.getString("ProgramDetails"));
							info.setProgramName(js5.getString("ProgramName"));
							offerinfo.add(info);
						}

					} catch (JSONException e) {
						// Views set before the failing key keep their new text, and the fields
						// after it keep their old values.
						e.printStackTrace();
					}

				}
				// These steps run for every result, including null. The list and grid are
				// therefore attached even after a failed request, showing only whatever rows were
				// parsed.
				init();
				mAdapter = new MyAdapter(XOfferActivity.this, offerinfo);
				offerListview.setAdapter(mAdapter);
				mAdapter1 = new MyAdapter1(XOfferActivity.this, img);
				offer_gridview.setAdapter(mAdapter1);
			}

			@Override
			protected String doInBackground(Void... params) {
				// 需求报价接口
				return WebResponse.getOffer(requirementsId, "", "");
			}
		};
		task1.execute();
	}

	/**
	 * Builds the quote rows. getItem returns null and getItemId returns 0, so clicks are resolved
	 * by position against offerinfo, not through the adapter.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<OfferInfo> circuit;
		/**
		 * Scratch holder, reassigned on every getView call.
		 */
		ViewHolder holder = null;

		public MyAdapter(Context context, List<OfferInfo> offerinfo) {
			this.context = context;
			this.circuit = offerinfo;
		}

		public void setFlagBusy(boolean flagBusy) {
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder as its tag, so inflation and view
			// lookups happen only for new rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.x_offer_listview_item, null);
				holder.CompanyName = (TextView) convertView
						.findViewById(R.id.tvCompanyName);
				holder.AddProgramTime = (TextView) convertView
						.findViewById(R.id.tvAddProgramTime);
				holder.ProgramPrice = (TextView) convertView
						.findViewById(R.id.tvProgramPrice);
				holder.statu = (TextView) convertView.findViewById(R.id.statu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each row shows the company, time, price and status text of the quote at the same
			// position in circuit.
			holder.CompanyName.setText(circuit.get(position).getCompanyName());
			holder.AddProgramTime.setText(circuit.get(position)
					.getAddProgramTime());
			holder.ProgramPrice.setText(circuit.get(position).getProgramPrice());
			holder.statu.setText(circuit.get(position).getProgramSatusValue());
			return convertView;
		}

		public int getCount() {
			return circuit.size();
		}

		class ViewHolder {
			TextView ProgramPrice, CompanyName, AddProgramTime, statu;
		}
	}

	/**
	 * Builds the photo grid from img. Each cell gets one ImageView filled by ImageLoader.
	 */
	class MyAdapter1 extends BaseAdapter {
		private Context context;
		private List<OfferInfo> circuit;
		ViewHolder holder = null;
		private ImageLoader mImageLoader;

		public MyAdapter1(Context context, List<OfferInfo> img) {
			this.context = context;
			this.circuit = img;
			mImageLoader = new ImageLoader(context);
		}

		public void setFlagBusy(boolean flagBusy) {

		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.x_offer_gridview, null);
				holder.RequirementsImageImage = (ImageView) convertView
						.findViewById(R.id.imgOffer_gridview);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// circuit and img are the same list, so position is always below img.size() and the
			// modulo leaves it unchanged. For example, position 2 of 3 stays 2.
			String url = img.get(position % img.size())
					.getRequirementsImageImageUrl();
			mImageLoader.DisplayImage(url, holder.RequirementsImageImage, false);
			return convertView;
		}

		public int getCount() {
			// The grid's cell count follows the shared list, so it is zero until the reply adds
			// photos.
			return circuit.size();
		}

		class ViewHolder {
			ImageView RequirementsImageImage;

		}
	}

}
