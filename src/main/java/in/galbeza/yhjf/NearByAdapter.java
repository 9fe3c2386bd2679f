/*
 * Adapts a list of nearby users to rows showing an avatar, nickname, gender icon and formatted
 * distance, plus a button that opens CameraActivity with the user as a DUserFriend. Rows reuse
 * inflated views through a ViewHolder kept in the view tag. Avatars come from a
 * ThreadAsyncImageTask: getView shows the drawable that loadImage returns, or a default head when
 * it returns null. When an image arrives, the task's callback refreshes the whole list so the next
 * getView can show it.
 */
package in.galbeza.yhjf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.galbeza.yhjf.dto.DNearBy;
import in.galbeza.yhjf.dto.friend.DUserFriend;
import in.galbeza.yhjf.util.SharePreferenceUtil;
import in.galbeza.yhjf.util.ThreadAsyncImageTask;

import java.util.ArrayList;

public class NearByAdapter extends BaseAdapter {

	/**
	 * Replaced wholesale by setList, after which the caller must call notifyDataSetChanged. It
	 * must be non-null for getCount and getView.
	 */
	private ArrayList<DNearBy> mNicks;
	private Activity mContext;
	private ThreadAsyncImageTask imageTask;
	SharePreferenceUtil preferenceUtil;

	public void deatory() {
		if (imageTask != null) {
			imageTask.destory();
		}
	}
	
	ThreadAsyncImageTask.ImageCallback imageCallback = new ThreadAsyncImageTask.ImageCallback() {
		@Override
		public void imageLoaded(Drawable imageDrawable, int position) {
			// Any successful load redraws every visible row; the position argument is not used.
			if (imageDrawable != null) {
				notifyDataSetChanged();
			}
		}
	};

	public NearByAdapter(Activity cxt, ArrayList<DNearBy> nicks) {
		this.mContext = cxt;
		this.mNicks = nicks;
		preferenceUtil = new SharePreferenceUtil(cxt);
		imageTask = new ThreadAsyncImageTask(cxt, imageCallback);
	}
	
	public void setList(ArrayList<DNearBy> nicks){
		mNicks = nicks;
	}

	@Override
	public int getCount() {
		return mNicks.size();
	}

	@Override
	public Object getItem(int position) {
		return mNicks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids change when the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.nearby_item, null);

			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.contactitem_avatar_iv);
			holder.tvNick = (TextView) convertView
					.findViewById(R.id.contactitem_nick);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.number);
			holder.mBtn = (ImageView) convertView.findViewById(R.id.right);
			holder.mSex = (ImageView) convertView.findViewById(R.id.sexImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		// Every row gets a listener that does nothing, replacing whatever a reused view had
		// before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		holder.tvNick.setText(mNicks.get(position).getNickName());
		String sex = mNicks.get(position).getGender();
		// Only "m" and "f" set an icon; other values clear the icon a reused row may still show.
		if ("m".equals(sex)) {
			holder.mSex.setImageResource(R.drawable.nearby_sex_man);
		}else if ("f".equals(sex)) {
			holder.mSex.setImageResource(R.drawable.nearby_sex_woman);
		}else {
			holder.mSex.setImageDrawable(null);
		}
		
		holder.tvNumber.setText(changeMeter(mNicks.get(position).getDistance()));

		// Captured as final so the button opens the user for this position, even after the view is
		// reused for another row.
		final DNearBy dNearBy = mNicks.get(position);

		holder.mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,
						CameraActivity.class);
				DUserFriend dUserFriend = new DUserFriend();
				dUserFriend.setAvatarUrl(dNearBy.getAvatarUrl());
				dUserFriend.setNickName(dNearBy.getNickName());
				dUserFriend.setUsername(dNearBy.getUsername());
				dUserFriend.setUserId(dNearBy.getId());
				dUserFriend.setRecent(true);
				// The user and the two boolean flags are passed as extras under these keys for
				// CameraActivity to read.
				intent.putExtra("nearById", dUserFriend);
				intent.putExtra("fromMain", true);
				intent.putExtra("fromNearBy", true);
				mContext.startActivity(intent);
			}
		});

		

		// The suffix "yuan!" is appended to the avatar URL, so the key passed to the image task
		// differs from the plain URL.
		Drawable cachedImage = imageTask.loadImage(mNicks.get(position)
				.getAvatarUrl()+"yuan!");
		if (cachedImage != null) {
			holder.ivAvatar.setImageDrawable(cachedImage);
		}else {
			holder.ivAvatar.setImageResource(R.drawable.get_friend_default_head);
		}
		return convertView;
	}
	
	/**
	 * Formats a distance in meters, as km with two decimals from 1000 m on.
	 */
	public static String changeMeter(int i){

		// Example: 999 gives "999m". 12345 gives 12345/10 = 1234 by integer division, then 12.34,
		// so "12.34km". 1005 gives 100/100.0, so "1.0km" with no padding to two decimals.
		String meterString = i+"m";
		if(i>=1000)
		{
			double distance = Math.round(i/10)/100.0;
			meterString = distance+"km";
		}
		
		return meterString;
		
	}

	static class ViewHolder {
		ImageView ivAvatar;
		TextView tvNick;
		TextView tvNumber;
		ImageView mBtn;
		ImageView mSex;
	}

}
