/*
 * Shows friend-request notifications from a cursor over message-log rows, where column 0 is the
 * row id and column 1 is a JSON DNoti. Each row shows the requester's avatar and nickname and a
 * button that sends a friend request when tapped. The button is drawn selected when the requester
 * is already a friend in preferences or is in temList, which holds ids whose request succeeded
 * while this adapter lived. A successful request adds the clicked id to temList and triggers
 * notifyDataSetChanged on the UI thread, so bindView redraws that row as selected.
 */
package in.galbeza.yhjf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.dto.friend.DRequestFriend;
import in.galbeza.yhjf.dto.noti.DMyPost;
import in.galbeza.yhjf.dto.noti.DNoti;
import in.galbeza.yhjf.util.AsyncImageTask;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;
import in.galbeza.yhjf.util.SharePreferenceUtil;

import java.util.ArrayList;

/**
 * Rows hold no data of their own; the cursor is supplied later through changeCursor.
 */
public class FriendConfirmAdapter extends CursorAdapter {
	private AsyncImageTask imageTask;
	SharePreferenceUtil preferenceUtil;
	LayoutInflater mInflater;
	Activity mContext;
	/**
	 * Ids added by requestFriendCallBack on success; it is kept only in memory, so it is lost when
	 * the adapter is rebuilt.
	 */
	private ArrayList<String> temList = new ArrayList<String>(); 
	String temId;
	/**
	 * Passes a null cursor with auto-requery off, so the list is empty until the owner calls
	 * changeCursor.
	 */
	public FriendConfirmAdapter(Activity context) {
		super(context, null, false);
		preferenceUtil = new SharePreferenceUtil(context);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		imageTask = new AsyncImageTask(context);
	}
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Positions come from the cursor, so a failed move means the cursor and the list
	        // disagree on the row count.
	        if (!getCursor().moveToPosition(position)) {
	            throw new IllegalStateException("couldn't move cursor to position " + position);
	        }

	        View v;
	        // A recycled view is reused only if it carries the holder that newView sets as its
	        // tag; bindView casts that tag and cannot work without it.
	        if (convertView == null || convertView.getTag() == null) {
	            v = newView(mContext, getCursor(), parent);

	        } else {
	            v = convertView;
	        }
	        bindView(v, mContext, getCursor());
	        return v;
	    }
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final CircleItemCache cache = (CircleItemCache) view.getTag();
		// Column 1 holds the notification serialised as JSON by Gson, as updateSelect also writes
		// it.
		String json = cursor.getString(1);
		cache.id = cursor.getInt(0);
		cache.dNoti = Net.gson.fromJson(json, DNoti.class);
		// Returns a cached drawable at once or null; when null, the default head is shown and
		// callback sets the image once it loads.
		Drawable drawable = imageTask.loadImage(cache.headImageView,
				cache.dNoti.getRequestUser().getAvatarUrl(),callback);
		if (drawable == null) {
			cache.headImageView.setImageResource(R.drawable.get_friend_default_head);
		} else {
			cache.headImageView.setImageDrawable(drawable);
		}
		cache.nameTextView.setText(cache.dNoti.getRequestUser().getNickName());
		// Checks both the saved friend list and ids confirmed in this session, so a row stays
		// selected after notifyDataSetChanged even before preferences change.
		if(preferenceUtil.isFriend(cache.dNoti.getRequestUser().getId())||temList.contains(cache.dNoti.getRequestUser().getId())){
			cache.btn.setSelected(true);
			// Views are recycled, so the click listener of an earlier row must be removed or a
			// selected row would still send a request.
			cache.btn.setOnClickListener(null);
		}else{
		cache.btn.setSelected(false);
		cache.btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DRequestFriend dRequestFriend = new DRequestFriend();
				dRequestFriend.setUserId(cache.dNoti.getRequestUser().getId());
				// This is the id that requestFriendCallBack adds to temList when the request succeeds.
				temId=cache.dNoti.getRequestUser().getId();
				Net.post(false, JsonAction.ACTION_REQUEST_FRIEND, mContext, dRequestFriend, requestFriendCallBack, DResponse.class, null);
			}
		});
		}
	}

	/**
	 * Replaces the notification's post with an empty DMyPost, serialises it again and writes it
	 * back to the row whose _id matches id.
	 */
	private void updateSelect(int id, DNoti dNoti) {
		dNoti.setdMyPost(new DMyPost());
		String content = Net.gson.toJson(dNoti);
		ContentValues values = new ContentValues();
		values.put("content", content);
		mContext.getContentResolver().update(MessageLogProvider.URI_CONTENT, values,
				"_id == ?", new String[] { id + "" });
	}

	/**
	 * Remembers which row and notification to rewrite, so that updateSelect runs once a request
	 * for that row succeeds.
	 */
	class MyJsonCallBack implements JsonCallBack {
		private int id;
		private DNoti dNoti;

		public MyJsonCallBack(int id, DNoti dNoti) {
			this.id = id;
			this.dNoti = dNoti;
		}

		@Override
		public void onSuccess(Object responseObject) {
			updateSelect(id, dNoti);
		}

		@Override
		public void onFail(int reason, Object responseObject) {
			// Only these two codes show a toast; other failure codes and onError are silent.
			if (reason == 500
					|| reason == 404)
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Exceptions from showing the toast are swallowed, so a failed toast
							// cannot crash the callback.
							Toast.makeText(mContext, mContext.getString(R.string.register_error),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}
				});
		}

		@Override
		public void onError(int errorCode) {

		}

	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Each view gets its holder as its tag here, which getView relies on to reuse it.
		View v = mInflater.inflate(R.layout.friend_confirm_item, parent, false);
		CircleItemCache cache = new CircleItemCache();
		cache.headImageView = (ImageView) v.findViewById(R.id.contactitem_avatar_iv);
		cache.nameTextView = (TextView) v.findViewById(R.id.contactitem_nick);
		cache.btn = (ImageView) v.findViewById(R.id.contactitem_select_btn);
		v.setTag(cache);
		return v;
	}
	final class CircleItemCache {
		ImageView headImageView;
		TextView nameTextView;
		ImageView btn;
		DNoti dNoti;
		int id;
	}

	private AsyncImageTask.ImageCallback callback = new AsyncImageTask.ImageCallback() {
		@Override
		public void imageLoaded(Drawable imageDrawable, ImageView imageView) {
			// Ignores loads with no drawable or no target view, leaving the default head in place.
			if (imageDrawable != null && imageView != null)
				imageView.setImageDrawable(imageDrawable);
		}
	};
	private JsonCallBack requestFriendCallBack = new JsonCallBack() {
		@Override
		public void onSuccess(Object responseObject) {
			// temId holds the id from the last click, so this marks the most recently requested
			// user as requested.
			temList.add(temId);
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Redraws on the UI thread because the network callback may arrive on another
					// thread.
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onFail(int reason, Object responseObject) {
			if (reason == 500
					|| reason == 404)
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							Toast.makeText(mContext, "系统繁忙，请稍后重试"
									,
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
					}

				});
		}

		@Override
		public void onError(int errorCode) {
			
		}

	};
}
