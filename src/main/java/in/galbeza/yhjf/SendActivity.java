/*
 * Lets the user pick friends to receive an image file passed in the intent, then hands the file
 * and the chosen ids to PostImageService, or shares the image to WeChat friends or Moments through
 * ShareSDK. onCreate reads the extras, wires the buttons, builds the share dialog, sets up the
 * list, search box and side index in InitFriend, and then requests the friend list.
 * friendsCallBack merges the response with recent contacts from RecentContactsProvider and
 * rebuilds three index-aligned lists: friends, initials and full pinyin. refreshListView filters
 * using those lists. Selection lives in friendAdapter.idList and in map, which maps each selected
 * id to its display name. onDestroy deletes the file unless it was sent.
 */
package in.galbeza.yhjf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.StatService;
import com.flurry.android.FlurryAgent;
import com.tendcloud.tenddata.TCAgent;

import in.galbeza.yhjf.dto.friend.DUserFriend;
import in.galbeza.yhjf.dto.friend.DUserFriends;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;
import in.galbeza.yhjf.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SendActivity extends TDActivity {
	private WindowManager mWindowManager;

	private TextView bottomText;
	private View nextImage;
	private View backImage;
	
	//集合，包括最近联系人和所有联系人
	private ArrayList<DUserFriend> friendListData;
	//以拼音分组
	private ArrayList<String> friendListDataFirst;
	//以全拼分组
	private ArrayList<String> friendListDataAll;
	private Button searchBtn;
	//搜索框
	private EditText searchEdit;

	private ListView friendListView;
	private SideBar indexBar;
	private TextView mDialogText;
	
	private JoinFriendAdapter friendAdapter;
	/**
	 * User id from the "id" extra; when non-empty it is preselected once the friend list arrives.
	 */
	private String id;
	/**
	 * When true, sending does not start MainActivity.
	 */
	private boolean fromNearBy = false;
	/**
	 * Friend passed in the intent. It is placed first in the list unless it is already among the
	 * recent contacts, and it is always preselected.
	 */
	private DUserFriend nearById;
	/**
	 * Selected id to display name, kept in step with friendAdapter.idList; updateText and getText
	 * read its values.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private static final int MSG_KEY = 0x1234;
	private Handler handler;
	private String filename;
	private boolean draw = false;
	/**
	 * draw and write are only reported to analytics; isSend tells onDestroy to keep the file.
	 */
	private boolean write = false;
	private boolean isSend = false;
	private int time;
	private SharePreferenceUtil preferenceUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the title feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send);
		preferenceUtil = new SharePreferenceUtil(this);
		
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		draw = getIntent().getBooleanExtra("draw", false);
		write = getIntent().getBooleanExtra("write", false);
		time = getIntent().getIntExtra("time", 0);
		filename = getIntent().getStringExtra("bitmap");
		id = getIntent().getStringExtra("id");
		nearById = (DUserFriend) getIntent().getSerializableExtra("nearById");	
		fromNearBy = getIntent().getBooleanExtra("fromNearBy", false);
		// Without a file the rest of setup is skipped and the views stay null; onResume and
		// onDestroy catch the resulting exceptions.
		if(filename == null){
			finish();
		}else{
			bottomText = (TextView) findViewById(R.id.bottomText);
			nextImage = findViewById(R.id.next_image);
			backImage = findViewById(R.id.leftLayout);
			
			backImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	
			nextImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping next with nothing selected does nothing.
					if(friendAdapter.idList.size()==0){
						return;
					}
					Intent intent=new Intent(SendActivity.this,PostImageService.class);
					intent.putExtra("uriList", filename);
					// A user can be selected both as a recent entry and in the full list.
					// Stripping "-recent" and skipping duplicates sends once per user, so "42" and
					// "42-recent" give a single "42".
					ArrayList<String> sendIds = new ArrayList<String>();
					for(String userId : friendAdapter.idList){
						String sendId = userId.replace("-recent", "");
						if(!sendIds.contains(sendId)){
							sendIds.add(sendId);
						}
					}
					intent.putExtra("sendToUserId", sendIds);
					intent.putExtra("sendToUserName", getText());
					intent.putExtra("time", time);
					startService(intent);
					if(!fromNearBy){
						Intent intent2 = new Intent(SendActivity.this, MainActivity.class);
						startActivity(intent2);
					}
					// RESULT_OK lets the caller see success. isSend stops onDestroy from deleting
					// the file the service still needs.
					setResult(RESULT_OK);
					isSend = true;
					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("添加文字", draw ? "是" : "否");
					articleParams.put("涂鸦", write ? "是" : "否");
					articleParams.put("人数", friendAdapter.idList.size() + "");
					FlurryAgent.logEvent("发送图片", articleParams);
					
					Map<String,Object> kv = new HashMap<String, Object>();
					kv.put("添加文字", draw ? "是" : "否");
					kv.put("涂鸦", write ? "是" : "否");
					kv.put("人数", friendAdapter.idList.size() + "");
					
					TCAgent.onEvent(SendActivity.this, "发送图片", "发送图片", kv);
					StatService.onEvent(SendActivity.this, "发送图片", "发送图片");
			        finish();
				}
			});
			
			// Shown when list row 0 is tapped; item 0 shares to Moments and item 1 to WeChat
			// friends.
			dialog = new AlertDialog.Builder(this)
		    .setTitle("请选择")
		    .setItems(new String[]{"朋友圈","微信好友"}, new DialogInterface.OnClickListener(){
	
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// which == 1 is "微信好友"; any other index falls to the Moments branch.
					if(which == 1){
						Wechat.ShareParams sp = new Wechat.ShareParams();
						sp.title = "我们一起草莓拍吧！";
						sp.text = "我们一起草莓拍吧！";
						// Uses only the last path segment of filename under MyBitmap.path, so
						// "/a/b/c.jpg" becomes MyBitmap.path + "c.jpg".
						String path = MyBitmap.path + filename.substring(filename.lastIndexOf("/") + 1);
						sp.imagePath = path;
						sp.shareType = 2;
						Platform plat = ShareSDK.getPlatform(SendActivity.this, Wechat.NAME);
			
						plat.setPlatformActionListener(new PlatformActionListener() {
							// The toast goes through runOnUiThread, so it works whichever thread
							// reports the error.
							public void onError(Platform platform, int i, Throwable throwable) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(SendActivity.this,
												"请安装微信"
												, Toast.LENGTH_SHORT).show();
									}
								});
							}
			
							public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
								
							}
			
							public void onCancel(Platform platform, int i) {
								
							}
						});
						plat.share(sp);
						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("类型", "好友");
						FlurryAgent.logEvent("分享图片到微信", articleParams);
						
						Map<String,Object> kv = new HashMap<String, Object>();
						kv.put("类型", "好友");
						TCAgent.onEvent(SendActivity.this, "分享图片到微信", "分享图片到微信", kv);
						StatService.onEvent(SendActivity.this, "分享图片到微信", "好友");
					}else{
						WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
						sp.title = "我们一起草莓拍吧！";
						sp.text = "我们一起草莓拍吧！";
						// Same path rule as the friends branch.
						String path = MyBitmap.path + filename.substring(filename.lastIndexOf("/") + 1);
						sp.imagePath = path;
						sp.shareType = 2;
						Platform plat = ShareSDK.getPlatform(SendActivity.this, WechatMoments.NAME);
			
						plat.setPlatformActionListener(new PlatformActionListener() {
							public void onError(Platform platform, int i, Throwable throwable) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(SendActivity.this,
												"请安装微信"
												, Toast.LENGTH_SHORT).show();
									}
								});
							}
			
							public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
							}
			
							public void onCancel(Platform platform, int i) {
							}
						});
						plat.share(sp);
						Map<String, String> articleParams = new HashMap<String, String>();
						articleParams.put("类型", "朋友圈");
						FlurryAgent.logEvent("分享图片到微信", articleParams);
						
						Map<String,Object> kv = new HashMap<String, Object>();
						kv.put("类型", "朋友圈");
						TCAgent.onEvent(SendActivity.this, "分享图片到微信", "分享图片到微信", kv);
						StatService.onEvent(SendActivity.this, "分享图片到微信", "朋友圈");
					}
				}})
		    .create();
			
			// Must run before the request below, because friendsCallBack uses friendAdapter,
			// indexBar and mDialogText, which are created here.
			InitFriend();
			
			// The response is parsed as DUserFriends and delivered to friendsCallBack.
			Net.get(true, JsonAction.ACTION_FRIENDS, this, friendsCallBack, DUserFriends.class, null, null);
		}
	}
	
	@Override
	protected void onDestroy() {
		// An unsent file is deleted. A sent one is left for PostImageService.
		if(!isSend){
			MyBitmap.deleteFile(filename);
		}
		// The overlay was added straight to the WindowManager and must be removed here, or the
		// window leaks. The exception is ignored when onCreate finished early and never added it.
		try{
			mWindowManager.removeView(mDialogText);
		}catch (Exception e) {}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try{
			// Clearing the text fires the TextWatcher, so refreshListView gets "" and the full
			// list comes back.
			searchEdit.setText("");
			searchBtn.setVisibility(View.GONE);
			searchEdit.clearFocus();
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
		}catch (Exception e) {}
	};
	
	private void InitFriend() {
		friendListData = new ArrayList<DUserFriend>();
		friendListDataFirst = new ArrayList<String>();
		friendListDataAll = new ArrayList<String>();
		
		// The lists start empty and are filled when the friend request returns in friendsCallBack.
		Collections.sort(friendListData, new PinyinComparatorMain());
		for(DUserFriend d : friendListData){
			friendListDataFirst.add(converterToFirstSpell(d.getNickName()));
			friendListDataAll.add(converterToAllSpell(d.getNickName()));
		}
		
		// Created on the UI thread, so handleMessage runs there and may touch the adapter.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_KEY:
					String value = msg.getData().get("value").toString();
					refreshListView(value);
					break;
				default:
					break;
				}
			}
		};
		searchBtn = (Button) findViewById(R.id.searchBtn);
		// Cancel clears the query, which also restores the full list, hides itself and closes the
		// keyboard.
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
				searchBtn.setVisibility(View.GONE);
				searchEdit.clearFocus();
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
			}
		});
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The cancel button appears on focus and is hidden again only by the button or by
				// onResume.
				if(hasFocus)
					searchBtn.setVisibility(View.VISIBLE);
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence value, int start, int before, int count) {
				// Every text change posts one message, so the list is refiltered on each
				// keystroke.
				Message msg = new Message();
				msg.what = MSG_KEY;
				Bundle data = new Bundle();
				data.putString("value", value.toString());
				msg.setData(data);
				handler.sendMessage(msg);
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		friendListView = (ListView) findViewById(R.id.lvContact);
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				// Position 0 opens the share dialog. Any other row toggles that row's id, read
				// from its ViewHolder tag.
				if(position == 0){
					dialog.show();
				}else{
					JoinFriendAdapter.ViewHolder holder = (JoinFriendAdapter.ViewHolder) view.getTag();
					// A second tap on a selected row removes it from idList and map together, so
					// the bottom text stays in step.
					if(friendAdapter.idList.contains(holder.id)){
						friendAdapter.idList.remove(holder.id);
						map.remove(holder.id);
					}else{
						friendAdapter.idList.add(holder.id);
						map.put(holder.id, holder.tvNick.getText().toString());
					}
					friendAdapter.notifyDataSetChanged();
					updateText();
				}
			}
		});
		
		// The adapter starts with the empty list; friendsCallBack later swaps in the real one
		// through setList.
		friendAdapter = new JoinFriendAdapter(this, friendListData);
		friendAdapter.setCheckMode(true);
		friendListView.setAdapter(friendAdapter);
		
		
		indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setListView(friendListView);
		// The letter popup floats above the activity through the WindowManager. It is neither
		// focusable nor touchable, so touches pass to the list beneath, and indexBar controls its
		// text.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
	}
	
	/**
	 * Collects distinct names from map's values through a HashSet and joins them with ";",
	 * dropping the trailing separator. {"1":"Li","1-recent":"Li","2":"Wang"} gives "Li;Wang" in
	 * HashSet order; an empty map gives "". Two friends with the same name appear once.
	 */
	private void updateText(){
		String temStr = "";
		Set<String> keySet = map.keySet();
		Set<String> valueSet = new HashSet<String>();
		for(String s : keySet){
			valueSet.add(map.get(s));
		}
		for(String s : valueSet){
			temStr += s + ";";
		}
		if(TextUtils.isEmpty(temStr)){
			bottomText.setText("");
		}else{
			bottomText.setText(temStr.substring(0, temStr.length() - 1));
		}
	}
	
	/**
	 * Same as updateText, but joined with ",". The result is sent to the service as
	 * sendToUserName.
	 */
	private String getText(){
		String temStr = "";
		Set<String> keySet = map.keySet();
		Set<String> valueSet = new HashSet<String>();
		for(String s : keySet){
			valueSet.add(map.get(s));
		}
		for(String s : valueSet){
			temStr += s + ",";
		}
		return TextUtils.isEmpty(temStr) ? "" : temStr.substring(0, temStr.length() - 1);
	}
	
	/**
	 * A blank query restores the full list. Otherwise a friend matches on its nickname
	 * (case-sensitive), its initials or its full pinyin, the last two tested with the query
	 * uppercased. For "张三" (initials "ZS", full "ZHANGSAN"), "zs" and "san" both match. Index i
	 * must line up across all three lists, which friendsCallBack guarantees by building them
	 * together.
	 */
	private void refreshListView(String value) {
		if (value == null || value.trim().length() == 0) {
			friendAdapter.setList(friendListData);
			friendAdapter.notifyDataSetChanged();
		} else {
			ArrayList<DUserFriend> list = new ArrayList<DUserFriend>();
			for (int i = 0; i < friendListData.size(); i++) {
				DUserFriend dUserFriend = friendListData.get(i);
				String nickName = dUserFriend.getNickName();
				if (nickName.contains(value)) {
					list.add(dUserFriend);
					continue;
				}
				
				String firstSpell = friendListDataFirst.get(i);
				if(firstSpell.contains(value.toUpperCase())) {
					list.add(dUserFriend);
					continue;
				}

				String allSpell = friendListDataAll.get(i);
				if (allSpell.contains(value.toUpperCase())) {
					list.add(dUserFriend);
					continue;
				}
			}
			// The filtered list is re-sorted, so matches keep no recent-first order.
			Collections.sort(list, new PinyinComparatorMain());
			friendAdapter.setList(list);
			friendAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Each char above 128 becomes the first letter of its first pinyin reading; other chars are
	 * kept, and a lookup that throws adds "*". The result is uppercased if it starts with A–Z,
	 * otherwise the whole result is "*". "张三" gives "ZS", "3号" gives "*", and an empty name gives
	 * "*", so the result is never empty.
	 */
	public static String converterToFirstSpell(String chines) {
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (nameChar[i] > 128) {
				try {
					pinyinName += PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat)[0].charAt(0);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}catch (Exception e) {
					pinyinName += "*";
				}
			} else {
				pinyinName += nameChar[i];
			}
		}
		return !TextUtils.isEmpty(pinyinName) && "ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(pinyinName.toUpperCase().substring(0, 1)) ? pinyinName.toUpperCase() : "*";
	}
	
	/**
	 * Same scan, but appends the whole first reading and has no "*" fallback for the result: "张三"
	 * gives "ZHANGSAN" and "Tom" gives "TOM".
	 */
	public static String converterToAllSpell(String chines) {
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (nameChar[i] > 128) {
				try {
					pinyinName += PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat)[0];
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}catch (Exception e) {
					pinyinName += "*";
				}
			} else {
				pinyinName += nameChar[i];
			}
		}
		return pinyinName.toUpperCase();
	}
	
	private JsonCallBack friendsCallBack = new JsonCallBack() {

		@Override
		public void onSuccess(final Object responseObject) {
			// All work moves to the UI thread, since it updates the adapter, the side bar and the
			// bottom text.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					// Recent contact ids owned by the current user, newest first.
					ArrayList<String> ids = new ArrayList<String>();
					String[] projection = new String[] { "contact_id" };
					Cursor cursor = getContentResolver().query(
							RecentContactsProvider.URI_CONTENT, projection,
							"owner_id =? ",
							new String[] { preferenceUtil.getUserId() },
							"date desc");
					while (cursor.moveToNext()) {
						ids.add(cursor.getString(0));
					}
					cursor.close();
					DUserFriends dUserFriends = (DUserFriends) responseObject;
					if (dUserFriends != null) {
						ArrayList<DUserFriend> temFriends = dUserFriends.getFriends();
						ArrayList<DUserFriend> recentList = new ArrayList<DUserFriend>();
						boolean isNearByInFriend = false;
						// Each recent id is searched linearly among the friends. Ids that are no
						// longer friends are deleted from the provider. Matches become new
						// DUserFriend copies flagged recent, so the same user can appear twice in
						// the list.
						for (int i = 0; i < ids.size(); i++) {
							boolean isDelete = true;
							DUserFriend friend = null;
							for (int j = 0; j < temFriends.size(); j++) {
								if (temFriends.get(j).getUserId().equals(ids.get(i))) {
									isDelete = false;
									friend = temFriends.get(j);
									break;
								}
							}
							if (isDelete) {
								getContentResolver().delete(
										RecentContactsProvider.URI_CONTENT,
										"contact_id = ?",
										new String[] { ids.get(i) });
							} else {
								DUserFriend dUserFriend = new DUserFriend();
								dUserFriend.setRecent(true);
								dUserFriend.setAvatarUrl(friend.getAvatarUrl());
								dUserFriend.setNickName(friend.getNickName());
								dUserFriend.setRemarkName(friend.getRemarkName());
								dUserFriend.setUserId(friend.getUserId());
								recentList.add(dUserFriend);
								if(nearById != null && friend.getUserId().equals(nearById.getUserId())){
									isNearByInFriend = true;
								}
							}
						}
						
						// Fresh lists replace the old ones, so a repeated callback does not append
						// duplicates. The order is nearById, then recent entries in date order,
						// then all friends sorted.
						friendListDataFirst = new ArrayList<String>();
						friendListDataAll = new ArrayList<String>();
						
						Collections.sort(temFriends, new PinyinComparatorMain());
						friendListData = new ArrayList<DUserFriend>();
						if (nearById != null && !isNearByInFriend) {
							friendListData.add(nearById);
						}
						friendListData.addAll(recentList);
						friendListData.addAll(temFriends);
						
						// A non-empty remark replaces the nickname for display and search, and is
						// saved in preferences by user id. This is done before the pinyin lists
						// are built.
						for(DUserFriend dUserFriend : friendListData){
							String remark = dUserFriend.getRemarkName();
							if(!TextUtils.isEmpty(remark)){
								dUserFriend.setNickName(remark);
								preferenceUtil.setRemarkName(dUserFriend.getUserId(), remark);
							}
						}
						
						// firstlist keeps each initial once, in order of first appearance;
						// converterToFirstSpell never returns empty, so substring(0, 1) is always
						// valid.
						ArrayList<String> firstlist = new ArrayList<String>();
						for(DUserFriend d : friendListData){
							String first = converterToFirstSpell(d.getNickName());
							if(!firstlist.contains(first.substring(0, 1))){
								firstlist.add(first.substring(0, 1));
							}
							friendListDataFirst.add(first);
							friendListDataAll.add(converterToAllSpell(d.getNickName()));
						}
						
						char[] L = new char[firstlist.size()];
						for(int i=0;i<firstlist.size();i++){
							L[i] = firstlist.get(i).charAt(0);
						}
						indexBar.setL(L);
						
						// The preselected id's name is taken from its first match in the list, or
						// "" if it is absent; the id is still selected.
						if (!TextUtils.isEmpty(id)) {
							friendAdapter.idList.add(id);
							String name = "";
							for(int j=0;j<friendListData.size();j++){
								if(friendListData.get(j).getUserId().equals(id)){
									name = friendListData.get(j).getNickName();
									break;
								}
							}
							map.put(id, name);
							updateText();
						}
						if(nearById != null){
							friendAdapter.idList.add(nearById.getUserId());
							map.put(nearById.getUserId(), nearById.getNickName());
							updateText();
						}
						// The adapter is switched to the rebuilt list. An active search filter is
						// not reapplied until the text changes.
						friendAdapter.setList(friendListData);
						friendAdapter.notifyDataSetChanged();
					}
				}
			});
		}

		@Override
		public void onFail(int reason, Object responseObject) {
			// Only 500 and 404 show a toast; the try guards against the activity being gone.
			if (reason == 500 || reason == 404) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							Toast toast = Toast.makeText(SendActivity.this, getString(R.string.register_error), Toast.LENGTH_SHORT);
							toast.show();
						}catch (Exception e) {}
					}
				});
				return;
			}
		}

		@Override
		public void onError(int errorCode) {

		}
	};
	/**
	 * Built in onCreate and shown from the list's row 0.
	 */
	private AlertDialog dialog;
	
}
