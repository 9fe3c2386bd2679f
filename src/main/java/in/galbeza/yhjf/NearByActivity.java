/*
 * Shows nearby users fetched from the server by the stored longitude and latitude, optionally
 * filtered by the stored gender. onCreate builds the list and adapter before starting the request,
 * so the success callback can hand the parsed users to the adapter on the UI thread. thisSex holds
 * the gender used for the last request. onResume compares it with the stored value and refetches
 * only when they differ. The back button finishes with RESULT_CANCELED, and the close broadcast
 * finishes with RESULT_OK.
 */
package in.galbeza.yhjf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import in.galbeza.yhjf.dto.DNearBy;
import in.galbeza.yhjf.dto.DNearBys;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;
import in.galbeza.yhjf.util.SharePreferenceUtil;

import java.util.ArrayList;

public class NearByActivity extends TDActivity {
	private View backImage;
	private View rightView;
	private SharePreferenceUtil util;
	private ListView friendListView;
	private ArrayList<DNearBy> friendListData;
	private NearByAdapter friendAdapter;
	/**
	 * Gender sent with the last request, where an empty value means no filter. onResume calls
	 * equals on it, so it must be non-null after onCreate.
	 */
	private String thisSex;
	/**
	 * Any "in.galbeza.yhjf.nearbyclose" broadcast closes this screen with RESULT_OK. It is
	 * registered in onCreate and unregistered in onDestroy, and the two must stay paired.
	 */
	private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NearByActivity.this.setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nearby);
		util = new SharePreferenceUtil(this);

		rightView = findViewById(R.id.rightLayout);
		rightView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(NearByActivity.this,
						NearBySettingActivity.class);
				startActivity(intent);
				// The settings screen slides up over this one, and coming back runs onResume and
				// its gender check.
				overridePendingTransition(R.anim.slide_in_up,
						R.anim.slide);
			}
		});

		backImage = findViewById(R.id.leftLayout);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// The adapter must exist before the request, because the success callback calls
		// friendAdapter.setList.
		InitFriend();

		thisSex = util.getSex();
		// Example query: "lon=1.5&lat=2.5" when no gender is stored, or the same with "&gender=f"
		// appended when one is.
		if (TextUtils.isEmpty(thisSex)) {
			Net.get(true,
					JsonAction.ACTION_GET_LOCATION,
					this,
					nearbyCallBack,
					DNearBys.class,
					"lon=" + util.getLon() + "&lat="
							+ util.getLat(), null);
		} else {
			Net.get(true,
					JsonAction.ACTION_GET_LOCATION,
					this,
					nearbyCallBack,
					DNearBys.class,
					"lon=" + util.getLon() + "&lat="
							+ util.getLat() + "&gender="
							+ util.getSex(), null);
		}
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("in.galbeza.yhjf.nearbyclose");
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(serviceReceiver, myIntentFilter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断性别是否有改变
		String temSex = util.getSex();
		// This also runs right after onCreate, when both values match and nothing is refetched.
		if (!thisSex.equals(temSex)) {
			thisSex = temSex;
			if (TextUtils.isEmpty(thisSex)) {
				Net.get(true,
						JsonAction.ACTION_GET_LOCATION,
						this,
						nearbyCallBack,
						DNearBys.class,
						"lon=" + util.getLon() + "&lat="
								+ util.getLat(), null);
			} else {
				Net.get(true,
						JsonAction.ACTION_GET_LOCATION,
						this,
						nearbyCallBack,
						DNearBys.class,
						"lon=" + util.getLon() + "&lat="
								+ util.getLat() + "&gender="
								+ util.getSex(), null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(serviceReceiver);
		super.onDestroy();
	}

	private JsonCallBack nearbyCallBack = new JsonCallBack() {

		@Override
		public void onSuccess(Object responseObject) {
			// The list and adapter are only touched inside runOnUiThread, whatever thread delivers
			// the callback.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DNearBys result = (DNearBys) responseObject;
					if (result != null) {
						// The adapter is pointed at the server's list, and the list built in
						// InitFriend is dropped.
						friendListData = result.getUsers();
						for (DNearBy dUserFriend2 : friendListData) {
							String r = util
									.getRemarkName(dUserFriend2.getId());
							// A stored remark name for that user id replaces the server nickname
							// in the list shown.
							if (!TextUtils.isEmpty(r)) {
								dUserFriend2.setNickName(r);
							}
						}
						friendAdapter.setList(friendListData);
						friendAdapter.notifyDataSetChanged();
					}
				}
			});

		}

		@Override
		public void onFail(int statusCode, Object errorResponse) {
			// Only 500 and 404 show a toast, and other failures and errors leave the list
			// unchanged.
			if (statusCode == 500 || statusCode == 404) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							Toast.makeText(
									NearByActivity.this,
									getString(R.string.register_error),
									Toast.LENGTH_SHORT).show();

						} catch (Exception e) {
						}
					}
				});
			}
		}

		@Override
		public void onError(int type) {

		}
	};

	private void InitFriend() {
		friendListData = new ArrayList<DNearBy>();
		// 关联控件
		friendListView = (ListView) findViewById(R.id.lvContact);
		friendAdapter = new NearByAdapter(this, friendListData);
		friendListView.setAdapter(friendAdapter);

	}
}
