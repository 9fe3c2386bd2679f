/*
 * Lists phone contacts (DGetFriend name, number and bitmap) grouped under letter headers taken
 * from the first letter of each name's pinyin. Each row shows a header only when its letter
 * differs from the previous row's, so headers group correctly only when the list is already
 * ordered by that letter. Each row's button opens the SMS composer to that contact's number with
 * an invitation text that includes the user's name from preferences. getPositionForSection lets a
 * side index jump to the first contact under a given letter.
 */
package in.galbeza.yhjf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import in.galbeza.yhjf.dto.friend.DGetFriend;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.SharePreferenceUtil;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class GetFriendAdapter extends BaseAdapter implements SectionIndexer {
	SharePreferenceUtil preferenceUtil;
	private Activity mContext;
	private ArrayList<DGetFriend> mNicks;

	public GetFriendAdapter(Activity mContext, ArrayList<DGetFriend> friends) {
		this.mContext = mContext;
		mNicks = friends;
		preferenceUtil = new SharePreferenceUtil(mContext);
	}

	/**
	 * Swaps the backing list without notifying; the caller must call notifyDataSetChanged for the
	 * rows to redraw.
	 */
	public void setList(ArrayList<DGetFriend> friends) {
		mNicks = friends;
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
		// Ids are list positions, so they change whenever the list is replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.get_contact_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
			viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
			viewHolder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
			viewHolder.lDiliver = (LinearLayout) convertView.findViewById(R.id.divider);
			viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.contactitem_number);
			viewHolder.tvCatalogLayout=(LinearLayout)convertView.findViewById(R.id.contactitem_catalog_layout);
			viewHolder.mBtn=(Button)convertView.findViewById(R.id.contactitem_select_btn);
			viewHolder.bDivider=(LinearLayout)convertView.findViewById(R.id.bDivider);
			viewHolder.mBtn.setClickable(false);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LinearLayout dividerLayout = (LinearLayout) convertView.findViewById(R.id.dividerLayout);
		// Made visible on every bind, so a recycled row never keeps a hidden divider layout.
		dividerLayout.setVisibility(View.VISIBLE);
		// The letter is worked out again for each bind, and again for the previous row below;
		// converterToFirstSpell never returns an empty string, so the letters can always be
		// compared.
		String catalog = converterToFirstSpell(mNicks.get(position));
		// The first row always opens a group, so it shows its header and hides the in-group
		// divider.
		if (position == 0) {
			viewHolder.tvCatalogLayout.setVisibility(View.VISIBLE);
			viewHolder.tvCatalog.setText(catalog);
			viewHolder.lDiliver.setVisibility(View.GONE);

		} else {
			String lastCatalog = converterToFirstSpell(mNicks.get(position - 1));
			// For example, with "Zhang" at position 2 and "Zhou" at position 3, both give "Z", so
			// row 3 hides its header and shows the divider instead.
			if (catalog.equals(lastCatalog)) {
				viewHolder.tvCatalogLayout.setVisibility(View.GONE);
				viewHolder.lDiliver.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvCatalogLayout.setVisibility(View.VISIBLE);
				viewHolder.tvCatalog.setText(catalog);
				viewHolder.lDiliver.setVisibility(View.GONE);
			}

		}
		// Contacts without a photo fall back to the default head image.
		if(mNicks.get(position).getBitmap()!=null)
		viewHolder.ivAvatar.setImageBitmap(mNicks.get(position).getBitmap());
		else
			viewHolder.ivAvatar.setImageResource(R.drawable.get_friend_default_head);
			viewHolder.mBtn.setText("邀请");
			// The number is captured for this bind, and the listener is replaced on every bind, so
			// a recycled row always invites its current contact.
			final String number=mNicks.get(position).getNumber();
			viewHolder.mBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// An smsto: URI with ACTION_SENDTO opens an SMS composer addressed to that
					// number rather than sending directly.
					Uri uri = Uri.parse("smsto:"+number);
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra("sms_body","我们用草莓拍分享有趣的图片吧！\n我的草莓拍号："+preferenceUtil.getUserName()+"\nhttp://www.snapshare.example"); // 正文
					mContext.startActivity(intent);
				}
			});
		viewHolder.tvNick.setText(mNicks.get(position).getName());
		viewHolder.tvNumber.setText(mNicks.get(position).getNumber());
		// Only the last row shows the bottom divider; the else branch clears it on recycled rows.
		if(position==getCount()-1){
			viewHolder.bDivider.setVisibility(View.VISIBLE);
		}else{
			viewHolder.bDivider.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// Returns the first position whose letter equals the section taken as a character code,
		// e.g. section 90 ('Z') matches the first "Z" contact; returns -1 when no contact has that
		// letter.
		for (int i = 0; i < mNicks.size(); i++) {
			String sortStr = converterToFirstSpell(mNicks.get(i));
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Always reports section 0 and no sections, so this adapter gives no position-to-section
		// mapping.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	static class ViewHolder {
		TextView tvCatalog;
		ImageView ivAvatar;
		LinearLayout lDiliver;
		LinearLayout tvCatalogLayout;
		Button mBtn;
		TextView tvNick;
		TextView tvNumber;
		LinearLayout bDivider;
	}

	/**
	 * Each character above 128 becomes the first letter of its first pinyin reading ('*' when it
	 * has none), and other characters are kept. For example, "张三" gives "ZS", so the result is "Z". Returns "*" for an
	 * empty result or when the first character is not A–Z, e.g. "9lives".
	 */
	public static String converterToFirstSpell(DGetFriend dGetFriend) {
		String pinyinName = "";
		char[] nameChar = dGetFriend.getName().toCharArray();
		// Uppercase output without tone marks makes each reading start with a capital letter, so
		// the first-letter check below can test A–Z directly.
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (nameChar[i] > 128) {
				try {
					// For characters with no pinyin reading the array is null or empty, which
					// throws here and is caught below.
					pinyinName += PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat)[0].charAt(0);	
				} catch (Exception e) {
					e.printStackTrace();
					pinyinName += "*";
				}
			} else {
				pinyinName += nameChar[i];
			}
		}
		if(TextUtils.isEmpty(pinyinName)){
			return "*";
		}
		if("ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains((pinyinName.toUpperCase()).substring(0,1))){
			return pinyinName.substring(0,1).toUpperCase();	
		}
		return "*";
	}

	private JsonCallBack jsonCallBack2 = new JsonCallBack() {
		@Override
		public void onSuccess(Object responseObject) {
		}

		@Override
		public void onFail(int reason, Object responseObject) {
			// Only these two codes show the error toast; other failures and onError do nothing.
			if (reason == 500
					|| reason == 404)
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							// Exceptions from showing the toast are swallowed so the callback
							// cannot crash.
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

	};
	
}
