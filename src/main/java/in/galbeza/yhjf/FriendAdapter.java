/*
 * Backs a contact list that starts with two fixed rows ("新的朋友" and "附近的人"), then lists the friends
 * in mNicks under letter headers, and ends with two blank padding rows. Friend i sits at adapter
 * position i + 2. Every row kind inflates the same contact_item layout and caches its child views
 * in a ViewHolder, so each branch of getView resets the visibility of every part it relies on.
 * Header letters come from converterToFirstSpell, which maps Chinese characters to pinyin
 * initials, and getPositionForSection uses the same letters to find where a group starts. Avatars
 * load through AsyncImageTask, and callback fills the view once a download finishes.
 */
package in.galbeza.yhjf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import in.galbeza.yhjf.dto.friend.DUserFriend;
import in.galbeza.yhjf.util.AsyncImageTask;
import in.galbeza.yhjf.util.SharePreferenceUtil;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class FriendAdapter extends BaseAdapter implements SectionIndexer{

    /**
     * Friend list as passed in by the caller; only the reference is kept. Letter grouping only
     * reads correctly when the list is ordered by first letter.
     */
    private ArrayList<DUserFriend> mNicks;
    private Context mContext;
    private AsyncImageTask imageTask;
    /**
     * Used only to read the pending new-friend count for the badge on row 0.
     */
    private SharePreferenceUtil sharePreferenceUtil;

    public FriendAdapter(Context context, ArrayList<DUserFriend> list) {
        mContext = context;
        mNicks = list;
        imageTask = new AsyncImageTask(context);
        sharePreferenceUtil = new SharePreferenceUtil(context);
    }

    /**
     * Replaces the backing list without notifying the view, so callers must call
     * notifyDataSetChanged for the change to show.
     */
    public void setList(ArrayList<DUserFriend> list) {
        mNicks = list;
    }

    public ArrayList<DUserFriend> getList() {
        return mNicks;
    }

    /**
     * An empty friend list yields no rows at all, not even the two fixed rows. Otherwise the count
     * is two fixed rows, the friends and two padding rows. With 5 friends that is 9 rows:
     * positions 0 and 1 fixed, 2 to 6 friends, 7 and 8 blank.
     */
    public int getCount() {
        if (mNicks.size() == 0) {
            return 0;
        }
        return mNicks.size() + 4;
    }

    /**
     * Turns an adapter position into a friend index by subtracting the two fixed rows, so position
     * 2 is mNicks.get(0).
     */
    public Object getItem(int position) {
        return mNicks.get(position - 2);
    }

    public long getItemId(int position) {
        return position - 2;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        // Positions 0 and 1 are the fixed entries. They use built-in icons, show the right view
        // and never show a letter header.
        if (position == 0 || position == 1) {
            String s = "";
            if (position == 0) {
                s = "新的朋友";
            } else if (position == 1) {
                s = "附近的人";
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
                holder = new ViewHolder();
                holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
                holder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
                holder.lDiliver = (LinearLayout) convertView.findViewById(R.id.divider);
                holder.tvCatalogLayout = (LinearLayout) convertView.findViewById(R.id.contactitem_catalog_layout);
                holder.bDivider = (LinearLayout) convertView.findViewById(R.id.bDivider);
                holder.right = convertView.findViewById(R.id.right);
                holder.countText = (TextView) convertView.findViewById(R.id.count_text);
                holder.dividerLayout = (LinearLayout) convertView.findViewById(R.id.dividerLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == 0) {
                // Row 0 shows the stored new-friend count as a badge, hidden when the count is 0.
                if (sharePreferenceUtil.getFriendCount() == 0) {
                    holder.countText.setVisibility(View.GONE);
                } else {
                    holder.countText.setVisibility(View.VISIBLE);
                    holder.countText.setText(sharePreferenceUtil.getFriendCount() + "");
                }
            } else {
                holder.countText.setVisibility(View.GONE);
            }
            holder.ivAvatar.setVisibility(View.VISIBLE);
            holder.tvNick.setVisibility(View.VISIBLE);
            holder.tvCatalogLayout.setVisibility(View.GONE);
            holder.dividerLayout.setVisibility(View.GONE);

            if (position == 0) {
                holder.ivAvatar.setImageResource(R.drawable.new_friend);
            } else if (position == 1) {
                holder.ivAvatar.setImageResource(R.drawable.nearby_logo);
            }
            holder.tvNick.setText(s);

            // This test holds for every position the list asks for, so the fixed rows always show
            // their bottom divider.
            if (position <= getCount() - 1) {
                holder.bDivider.setVisibility(View.VISIBLE);
            } else {
                holder.bDivider.setVisibility(View.GONE);
            }
            holder.right.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.WHITE);

        } else {
            // Positions 2 to size + 1 are friends; the last two positions fail this test and
            // become padding rows.
            if (mNicks.size() > (position - 2)) {
                String s = mNicks.get(position - 2).getNickName();
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
                    holder = new ViewHolder();
                    holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                    holder.ivAvatar = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
                    holder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
                    holder.lDiliver = (LinearLayout) convertView.findViewById(R.id.divider);
                    holder.tvCatalogLayout = (LinearLayout) convertView.findViewById(R.id.contactitem_catalog_layout);
                    holder.bDivider = (LinearLayout) convertView.findViewById(R.id.bDivider);
                    holder.right = convertView.findViewById(R.id.right);
                    holder.countText = (TextView) convertView.findViewById(R.id.count_text);
                    holder.dividerLayout = (LinearLayout) convertView.findViewById(R.id.dividerLayout);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.ivAvatar.setVisibility(View.VISIBLE);
                holder.tvNick.setVisibility(View.VISIBLE);
                holder.countText.setVisibility(View.GONE);
                holder.dividerLayout.setVisibility(View.VISIBLE);

                // The header letter is the first character of converterToFirstSpell's result, so
                // it is always an uppercase A to Z or "*".
                String catalog = converterToFirstSpell(s).substring(0, 1);

                // The first friend always opens a group. A later friend gets a header only when
                // its letter differs from the friend before it (position - 3); otherwise a thin
                // divider separates them. For "Anna", "Alex", "Bo" the rows read: A header, Anna,
                // divider, Alex, B header, Bo.
                if (position == 2) {
                    holder.tvCatalogLayout.setVisibility(View.VISIBLE);
                    holder.tvCatalog.setText(catalog);
                    holder.lDiliver.setVisibility(View.GONE);
                } else {
                    String preCatalog = converterToFirstSpell(mNicks.get(position - 3).getNickName()).substring(0, 1);
                    if (catalog.equals(preCatalog)) {
                        holder.tvCatalogLayout.setVisibility(View.GONE);
                        holder.lDiliver.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvCatalogLayout.setVisibility(View.VISIBLE);
                        holder.tvCatalog.setText(catalog);
                        holder.lDiliver.setVisibility(View.GONE);
                    }
                }

                // A fixed suffix is appended to the avatar URL before it goes to AsyncImageTask. A
                // null result means the image is not ready yet, so the default head shows until
                // callback swaps in the loaded drawable.
                Drawable cachedImage = imageTask.loadImage(holder.ivAvatar, mNicks.get(position - 2).getAvatarUrl()
                        + "yuan!", callback);

                if (cachedImage == null) {
                    holder.ivAvatar.setImageResource(R.drawable.get_friend_default_head);
                } else {
                    holder.ivAvatar.setImageDrawable(cachedImage);
                }
                holder.tvNick.setText(s);
                if (position == getCount() - 1) {
                    holder.bDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.bDivider.setVisibility(View.GONE);
                }
                holder.right.setVisibility(View.GONE);
                convertView.setBackgroundColor(Color.WHITE);
            }else {
                // Padding rows hide every part and use a transparent background, leaving empty
                // space below the last friend.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
                    holder = new ViewHolder();
                    holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                    holder.ivAvatar = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
                    holder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
                    holder.lDiliver = (LinearLayout) convertView.findViewById(R.id.divider);
                    holder.tvCatalogLayout = (LinearLayout) convertView.findViewById(R.id.contactitem_catalog_layout);
                    holder.bDivider = (LinearLayout) convertView.findViewById(R.id.bDivider);
                    holder.right = convertView.findViewById(R.id.right);
                    holder.countText = (TextView) convertView.findViewById(R.id.count_text);
                    holder.dividerLayout = (LinearLayout) convertView.findViewById(R.id.dividerLayout);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                
                holder.countText.setVisibility(View.GONE);
                holder.tvCatalogLayout.setVisibility(View.GONE);
                holder.lDiliver.setVisibility(View.GONE);
                holder.ivAvatar.setVisibility(View.GONE);
                holder.tvNick.setVisibility(View.GONE);
                holder.bDivider.setVisibility(View.GONE);
                holder.right.setVisibility(View.GONE);
                holder.dividerLayout.setVisibility(View.GONE);
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        return convertView;
    }

    
    /**
     * Scans friends in order and returns the list index of the first one whose header letter
     * equals section as a character code, or -1 when none matches. This is a list index, not an
     * adapter position, which would be 2 higher. Example: section 'Z' (90) matches a friend named
     * "张伟", whose initials start with Z.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mNicks.size(); i++) {
            String s = mNicks.get(i).getNickName();
            String catalog = converterToFirstSpell(s).substring(0, 1);

            char firstChar = catalog.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public int getSectionForPosition(int position) {
        return 0;
    }

    public Object[] getSections() {
        return null;
    }

    /**
     * Runs when an avatar finishes loading, and sets the drawable only when both the image and its
     * target view are present.
     */
    private AsyncImageTask.ImageCallback callback = new AsyncImageTask.ImageCallback() {
        @Override
        public void imageLoaded(Drawable imageDrawable, ImageView imageView) {
            if (imageDrawable != null && imageView != null) {
                imageView.setImageDrawable(imageDrawable);
            }
        }
    };

    /**
     * Child views of one contact_item row, stored with setTag so a recycled row can skip
     * findViewById.
     */
    static class ViewHolder {
        TextView tvCatalog;
        ImageView ivAvatar;
        TextView tvNick;
        TextView countText;
        LinearLayout lDiliver;
        LinearLayout dividerLayout;
        LinearLayout bDivider;
        LinearLayout tvCatalogLayout;
        View right;
    }

    /**
     * Builds a letter key for a name. Characters above code 128 become the first letter of their
     * first uppercase, toneless pinyin reading; all other characters are kept as they are. A
     * BadHanyuPinyinOutputFormatCombination adds nothing, and any other failure adds "*". If the
     * name is empty, or the first character of the result is not A to Z, the result is "*";
     * otherwise it is the whole string uppercased. Examples: "张三" gives "ZS", "tom" gives "TOM",
     * "3D" gives "*".
     */
    public static String converterToFirstSpell(String chines) {
        String pinyinName = "";
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            // Characters up to code 128 are copied unchanged. A digit or symbol therefore only
            // turns the result into "*" when it comes first.
            if (nameChar[i] > 128) {
                try {
                    pinyinName += PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat)[0].charAt(0);

                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    pinyinName += "*";
                }
            } else {
                pinyinName += nameChar[i];
            }
        }

        String first = pinyinName.isEmpty() ? "*" : pinyinName.toUpperCase().substring(0, 1);
        if (!"ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(first)) {
            first = "*";
        } else {
            first = pinyinName.toUpperCase();
        }
        return first;
    }
}
