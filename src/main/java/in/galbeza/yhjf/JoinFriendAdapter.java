/*
 * Feeds a list of friends to a list view, with one fixed share row at position 0 and the friends
 * from position 1 on, so every friend index is the list position minus one. Each friend row gets a
 * header label from converterToFirstSpell, shown only where it differs from the previous friend's
 * label. Each friend row also gets an avatar loaded through AsyncImageTask and, in check mode, a
 * checkbox whose state is read from idList. getPositionForSection uses the same labels to map a
 * letter to the first matching row. mNicks holds the caller's list by reference, and setList only
 * swaps it without refreshing the view.
 */
package in.galbeza.yhjf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import in.galbeza.yhjf.dto.friend.DUserFriend;
import in.galbeza.yhjf.util.AsyncImageTask;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class JoinFriendAdapter extends BaseAdapter implements SectionIndexer {
	private ArrayList<DUserFriend> mNicks;
	private Context mContext;
	private boolean isCheckMode = true;

	/**
	 * Holds the user ids of friends whose rows show as checked. getView only reads it, so a
	 * checkbox change must also be written here or it is lost when the row is rebound.
	 */
	public ArrayList<String> idList = new ArrayList<String>();

	public boolean isCheckMode() {
		return isCheckMode;
	}

	public void setCheckMode(boolean isCheckMode) {
		if (this.isCheckMode != isCheckMode) {
			notifyDataSetChanged();
		}
		this.isCheckMode = isCheckMode;
	}

	private AsyncImageTask imageTask;

	public JoinFriendAdapter(Context pContext, ArrayList<DUserFriend> pNicks) {
		this.mContext = pContext;
		this.mNicks = pNicks;
		imageTask = new AsyncImageTask(pContext);
	}

	public void setList(ArrayList<DUserFriend> pNicks) {
		this.mNicks = pNicks;
	}

	@Override
	public int getCount() {
		// One extra row for the fixed entry at position 0, so an empty friend list still gives a
		// count of 1.
		return mNicks.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return mNicks.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position - 1;
	}

	/**
	 * Caches the views of one inflated contact_item so recycled rows skip findViewById. Both
	 * branches of getView fill it the same way, so a row of either kind can be reused for the
	 * other.
	 */
	static class ViewHolder {
		/** 联系人字母目录 **/
		TextView tvCatalog;
		/** 联系人头像 **/
		ImageView ivAvatar;

		/** 联系人昵称 */
		TextView tvNick;

		/** 字母标签后的分割线 **/
		LinearLayout lDiliver;

		LinearLayout tvCatalogLayout;

		String id;

		CheckBox check;

		LinearLayout bDivider;

		View right;
	}

	/**
	 * Called when an avatar finishes loading; it sets the drawable only when both the image and
	 * the target view are present.
	 */
	private AsyncImageTask.ImageCallback callback = new AsyncImageTask.ImageCallback() {

		@Override
		public void imageLoaded(Drawable imageDrawable, ImageView imageView) {
			if (imageDrawable != null && imageView != null) {
				imageView.setImageDrawable(imageDrawable);
			}
		}

	};

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String nickName = "";
		ViewHolder holder;
		// Row 0 is the share-to-WeChat entry; friends start at position 1.
		if (position == 0) {
			nickName = "分享到微信";
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.contact_item, null);
				holder = new ViewHolder();
				holder.tvCatalog = (TextView) convertView
						.findViewById(R.id.contactitem_catalog);
				holder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.contactitem_avatar_iv);
				holder.tvNick = (TextView) convertView
						.findViewById(R.id.contactitem_nick);
				holder.lDiliver = (LinearLayout) convertView
						.findViewById(R.id.divider);
				holder.tvCatalogLayout = (LinearLayout) convertView
						.findViewById(R.id.contactitem_catalog_layout);
				holder.check = (CheckBox) convertView
						.findViewById(R.id.contactitem_select_cb);
				holder.bDivider =  (LinearLayout) convertView.findViewById(R.id.bDivider);
				holder.right =  convertView.findViewById(R.id.right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every visibility is set explicitly because convertView may be a recycled friend row
			// with its checkbox, header and divider still visible.
			holder.ivAvatar.setVisibility(View.VISIBLE);
			holder.check.setVisibility(View.GONE);
			holder.tvNick.setVisibility(View.VISIBLE);
			holder.tvCatalogLayout.setVisibility(View.GONE);
			LinearLayout dividerLayout = (LinearLayout) convertView
					.findViewById(R.id.dividerLayout);
			dividerLayout.setVisibility(View.GONE);

			holder.ivAvatar.setImageResource(R.drawable.logo_wechat);
			holder.tvNick.setText(nickName);
			if (position <= getCount() - 1) {
				holder.bDivider.setVisibility(View.VISIBLE);
			} else {
				holder.bDivider.setVisibility(View.GONE);
			}
			holder.right.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(Color.WHITE);
		} else {
			nickName = mNicks.get(position - 1).getNickName();
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.contact_item, null);
				holder = new ViewHolder();
				holder.tvCatalog = (TextView) convertView
						.findViewById(R.id.contactitem_catalog);
				holder.ivAvatar = (ImageView) convertView
						.findViewById(R.id.contactitem_avatar_iv);
				holder.tvNick = (TextView) convertView
						.findViewById(R.id.contactitem_nick);
				holder.lDiliver = (LinearLayout) convertView
						.findViewById(R.id.divider);
				holder.tvCatalogLayout = (LinearLayout) convertView
						.findViewById(R.id.contactitem_catalog_layout);
				holder.check = (CheckBox) convertView
						.findViewById(R.id.contactitem_select_cb);
				holder.bDivider =  (LinearLayout) convertView.findViewById(R.id.bDivider);
				holder.right =  convertView.findViewById(R.id.right);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The check state is recomputed from idList on every bind, so a recycled row never
			// keeps the previous friend's check.
			if (isCheckMode) {
				if (idList.contains(mNicks.get(position - 1).getUserId())) {
					holder.check.setChecked(true);
				} else {
					holder.check.setChecked(false);
				}
				holder.check.setVisibility(View.VISIBLE);
			} else {
				holder.check.setVisibility(View.GONE);
			}

			LinearLayout dividerLayout = (LinearLayout) convertView
					.findViewById(R.id.dividerLayout);
			dividerLayout.setVisibility(View.VISIBLE);
			String catalog = converterToFirstSpell(mNicks.get(position - 1));

			// The first friend always gets a header, and later ones show it only when their label
			// differs from the previous friend's. For example, friends labelled A, A, B give
			// header, divider, header. Each label gets a single header only if mNicks is already
			// ordered by label.
			if (position == 1) {
				holder.tvCatalogLayout.setVisibility(View.VISIBLE);
				holder.tvCatalog.setText(catalog);
				holder.lDiliver.setVisibility(View.GONE);
			} else {
				String lastCatalog = converterToFirstSpell(mNicks
						.get(position - 2));
				if (catalog.equals(lastCatalog)) {
					holder.tvCatalogLayout.setVisibility(View.GONE);
					holder.lDiliver.setVisibility(View.VISIBLE);
				} else {
					holder.tvCatalogLayout.setVisibility(View.VISIBLE);
					holder.tvCatalog.setText(catalog);
					holder.lDiliver.setVisibility(View.GONE);
				}
			}
			// When loadImage returns null, the default head is shown until callback sets the
			// loaded drawable.
			Drawable cachedImage = imageTask.loadImage(holder.ivAvatar, mNicks
					.get(position - 1).getAvatarUrl()
					+ "yuan!", callback);

			if(cachedImage == null)
			holder.ivAvatar
					.setImageResource(R.drawable.get_friend_default_head);
			else
				holder.ivAvatar.setImageDrawable(cachedImage);
			holder.tvNick.setText(nickName);
			holder.id = mNicks.get(position - 1).getUserId();

			// Only the last friend row, at getCount() - 1, shows the bottom divider.
			if (position == getCount() - 1) {
				holder.bDivider.setVisibility(View.VISIBLE);
			} else {
				holder.bDivider.setVisibility(View.GONE);
			}
			holder.right.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getPositionForSection(int pSection) {
		// Scans friends in order and returns the row of the first friend whose uppercased label
		// equals pSection, adding 1 for the fixed row 0. For example, pSection 'B' with friends
		// labelled A, B gives 2. Recent friends never match a letter because their label does not
		// start with one. -1 means no friend has that letter.
		for (int i = 0; i < mNicks.size(); i++) {
			String l = converterToFirstSpell(mNicks.get(i));
			char firstChar = l.toUpperCase().charAt(0);
			if (firstChar == pSection) {
				return i + 1;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Returns the header label for a friend. Recent friends get a fixed recent-contacts label.
	 * Otherwise it is the uppercase first letter of the name, with each character above 128
	 * replaced by the first letter of its first pinyin reading.
	 */
	public static String converterToFirstSpell(DUserFriend dUserFriend) {
		if (!dUserFriend.isRecent()) {
			String pinyinName = "";
			String nickName = dUserFriend.getNickName();
			char[] nameChar = nickName.toCharArray();
			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
			defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			for (int i = 0; i < nameChar.length; i++) {
				// Characters above 128 go through pinyin4j. If it has no reading, the returned
				// array is null and the resulting exception appends '*'.
				if (nameChar[i] > 128) {
					try {
						pinyinName += PinyinHelper.toHanyuPinyinStringArray(
								nameChar[i], defaultFormat)[0].charAt(0);
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					} catch (Exception e) {
						pinyinName += "*";
					}
				} else {
					pinyinName += nameChar[i];
				}
			}
			// Only the first character decides the label: 'tom' gives 'T', and a name starting
			// with a digit gives '*'. An empty name also gives '*', because the isEmpty check runs
			// before substring.
			return !pinyinName.isEmpty() && "ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(pinyinName.toUpperCase()
					.substring(0, 1)) ? pinyinName.toUpperCase().substring(0,
					1) : "*";
		} else {
			return "最近联系人";
		}

	}

}
