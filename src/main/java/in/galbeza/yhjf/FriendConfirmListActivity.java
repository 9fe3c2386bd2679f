/*
 * Lists the current user's friend-related notifications (friend_req, friend_propose and
 * friend_added rows from MessageLogProvider), newest first. startQuery resets the stored friend
 * count to zero and queries off the main thread through QueryHandler, which hands the resulting
 * cursor to FriendConfirmAdapter. The clear button deletes the same set of rows on the calling
 * thread and then queries again, so the list empties. Both back paths set RESULT_OK before
 * finishing.
 */
package in.galbeza.yhjf;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;

import in.galbeza.yhjf.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;

public class FriendConfirmListActivity extends TDActivity {
	private View backLayout;
	private ListView friendListView;

	private View clearImage;
	/**
	 * Only this token is used, so the handler does not branch on it.
	 */
	private static final int QUERY_TOKEN = 42;
	private SharePreferenceUtil preferenceUtil;
	private FriendConfirmAdapter friendConfirmAdapter;
	private QueryHandler mQueryHandler;
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		preferenceUtil = new SharePreferenceUtil(this);
		setContentView(R.layout.friend_confirm_list);

		backLayout = this.findViewById(R.id.leftLayout);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		clearImage = this.findViewById(R.id.rightLayout);
		clearImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This filter must match the one in startQuery, or clearing would leave rows that
				// the list still shows.
				String where = "owner_id = ? and (type == ? or type == ? or type == ?)";
				String[] selectionArgs = { preferenceUtil.getUserId(), "friend_req","friend_propose","friend_added" };
				// The delete runs synchronously before startQuery, so the new query no longer sees
				// the removed rows.
				getContentResolver().delete(MessageLogProvider.URI_CONTENT, where,  selectionArgs);
				startQuery();
			}
		});
		mQueryHandler = new QueryHandler(this);
		friendConfirmAdapter = new FriendConfirmAdapter(this);
		friendListView = (ListView) findViewById(R.id.message_list);
		friendListView.setAdapter(friendConfirmAdapter);
		startQuery();
	}

	@Override
	protected void onDestroy() {
		// Closes the cursor that the list still holds.
		friendConfirmAdapter.changeCursor(null);
		super.onDestroy();
	}
	private class QueryHandler extends AsyncQueryHandler {
		/**
		 * Holds the activity weakly, so a query that finishes after the activity has been
		 * collected is dropped instead of keeping it alive.
		 */
		protected final WeakReference<FriendConfirmListActivity> mActivity;

		public QueryHandler(Context context) {
			super(context.getContentResolver());
			mActivity = new WeakReference<FriendConfirmListActivity>((FriendConfirmListActivity) context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null cursor is ignored, so the list keeps its previous rows.
			if (cursor != null) {
				FriendConfirmListActivity tlk = mActivity.get();
				if (tlk != null) {
					// changeCursor closes the previous cursor, so each new query result replaces
					// the old one without leaking it.
					tlk.friendConfirmAdapter.changeCursor(cursor);
				}
			}
		}
	}

	/**
	 * The indices match the order of projection: _id at 0, content at 1, date at 2, which is what
	 * FriendConfirmAdapter reads.
	 */
	public static final int SUMMARY_ID_COLUMN_INDEX = 0;
	public static final int SUMMARY_CONTENT_COLUMN_INDEX = 1;
	public static final int SUMMARY_DATE_COLUMN_INDEX = 2;
	public static final String[] projection = { "_id", "content", "date" };
	public void startQuery() {
		synchronized (SharePreferenceUtil.class) {
			// Viewing the list counts as having seen the requests, so the stored friend count is
			// cleared each time the query runs.
			preferenceUtil.setFriendCount(0);
		}
		Uri uri = MessageLogProvider.URI_CONTENT;
		String where ="owner_id = ? and (type == ? or type == ? or type == ?)";
		String[] selectionArgs = { preferenceUtil.getUserId(), "friend_req","friend_propose","friend_added" };
		// "date desc" puts the newest notifications first.
		mQueryHandler.startQuery(QUERY_TOKEN, null, uri, projection, where, selectionArgs, "date desc");
	}
}
