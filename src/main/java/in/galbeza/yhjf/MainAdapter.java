/*
 * Binds rows of a notification cursor to main_item views: column 0 of each row is an integer id
 * and column 1 a JSON DNoti parsed with Net.gson. A row shows the sender's remark name or nickname
 * and the notification's age. Its icon and status text are chosen from the notification type and,
 * for photos and own posts, the DMyPost status. A touch-down on any row is passed to the listener
 * set with setOnItemTouchListener. The adapter starts with no cursor, so one must be supplied
 * before rows appear.
 */
package in.galbeza.yhjf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.galbeza.yhjf.dto.noti.DMyPost;
import in.galbeza.yhjf.dto.noti.DNoti;
import in.galbeza.yhjf.util.Net;
import in.galbeza.yhjf.util.SharePreferenceUtil;

public class MainAdapter extends CursorAdapter {

	LayoutInflater mInflater;
	Activity mContext;

	SharePreferenceUtil preferenceUtil;

	public MainAdapter(Activity context) {
		// No cursor yet and no auto-requery; the cursor is supplied later.
		super(context, null, false);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		preferenceUtil = new SharePreferenceUtil(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cursor is moved first because bindView reads its current row. Only views that carry
		// a ViewHolder tag are reused, so bindView can always cast the tag.
		if (!getCursor().moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position "
					+ position);
		}
		View v;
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
		final ViewHolder holder = (ViewHolder) view.getTag();
		holder.dNoti = Net.gson.fromJson(cursor.getString(1), DNoti.class);
		holder.id = cursor.getInt(0);

		// A new listener is set on each bind, and returning false leaves the event for normal
		// click handling.
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (touchListener != null)
						touchListener.onItemTouch(v);
				}
				return false;
			}
		});

		String rName = preferenceUtil
				.getRemarkName(holder.dNoti.getRequestUser().getId());
		if (TextUtils.isEmpty(rName)) {
			holder.nameText.setText(holder.dNoti.getRequestUser().getNickName());
		} else {
			holder.nameText.setText(rName);
		}
		holder.dateText.setText(Net.getDaysBeforeNow(holder.dNoti.getCeatedAt()));
		// Both extras are hidden on every bind and shown again only for viewable photos, since the
		// row may be recycled.
		holder.nextView.setVisibility(View.INVISIBLE);
		holder.timeText.setVisibility(View.INVISIBLE);
		// For a photo, no URL means already read and no DMyPost yet means downloading. A failed
		// post offers a retry. Otherwise the photo can be viewed by long press, with the seconds
		// from MainActivity.timeMap for this row id shown when present.
		if ("send_photo".equals(holder.dNoti.getType())) {
			if(holder.dNoti.getPhotoUrl()==null){
				holder.imageView.setImageResource(R.drawable.read);
				holder.typeText.setText("-已读");
			}else{
				holder.imageView.setImageResource(R.drawable.att);
				if(holder.dNoti.getdMyPost()!=null){
					if (holder.dNoti.getdMyPost().getStatus() == DMyPost.STATUS_FAIL) {
						holder.typeText.setText("-下载失败 点击重新下载");
						holder.imageView.setImageResource(R.drawable.receive);
					} else {
						
						holder.typeText.setText("-长按查看");
						if(MainActivity.timeMap.containsKey(holder.id)){
							holder.timeText.setVisibility(View.VISIBLE);
							holder.timeText.setText(MainActivity.timeMap.get(holder.id)+"秒");
						}
						holder.nextView.setVisibility(View.VISIBLE);
					}

				}else{
					holder.typeText.setText("-正在下载");
				}
			}
		} else if ("user_screenshot".equals(holder.dNoti.getType())) {
			holder.typeText.setText("-已截屏");
			holder.imageView.setImageResource(R.drawable.screen);
		} else if ("user_read".equals(holder.dNoti.getType())) {
			holder.typeText.setText("-已打开");
			holder.imageView.setImageResource(R.drawable.receive);
		} else if ("my_post".equals(holder.dNoti.getType())) {
			holder.imageView.setImageResource(R.drawable.send);
			// Own posts show sending, sent, or failed with retry, according to the DMyPost status.
			if (holder.dNoti.getdMyPost().getStatus() == DMyPost.STATUS_POSTING) {
				holder.typeText.setText("-正在发送...");
			} else if (holder.dNoti.getdMyPost().getStatus() == DMyPost.STATUS_SUCCESS) {
				holder.typeText.setText("-已发送");
			} else if (holder.dNoti.getdMyPost().getStatus() == DMyPost.STATUS_FAIL) {
				holder.imageView.setImageResource(R.drawable.send_fail);
				holder.typeText.setText("-发送失败 点击重试");
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.main_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.imageView = (ImageView) v.findViewById(R.id.typeImage);
		holder.nextView = (ImageView) v.findViewById(R.id.next_image);
		holder.timeText = (TextView) v.findViewById(R.id.timeText);
		holder.nameText = (TextView) v.findViewById(R.id.contactitem_nick);
		holder.dateText = (TextView) v.findViewById(R.id.time);
		holder.typeText = (TextView) v.findViewById(R.id.type);
		v.setTag(holder);
		return v;
	}

	/**
	 * Null until set; bindView checks it before calling.
	 */
	OnItemTouchListener touchListener;

	public void setOnItemTouchListener(OnItemTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public final class ViewHolder {
		ImageView imageView;
		TextView nameText;
		TextView dateText;
		TextView typeText;
		TextView timeText;
		ImageView nextView;
		DNoti dNoti;
		int id;
	}

	public interface OnItemTouchListener {
		void onItemTouch(View view);
	}
}
