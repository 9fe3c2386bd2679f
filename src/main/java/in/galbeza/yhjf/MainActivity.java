/*
 * Drives a two-tab main screen: a message log read from MessageLogProvider, and a friend list
 * fetched from the server. Pull-to-refresh downloads notifications on a worker thread and stores
 * each one as a row with a unique, increasing date. It also bumps the unread badge counts kept in
 * SharePreferenceUtil and starts a requery, whose cursor QueryHandler hands to MainAdapter.
 * friendsCallBack sorts the friends and builds initials and full-pinyin lists, index-aligned with
 * the friends, for the search box and side index bar. Holding a received photo shows it full
 * screen while a countdown in timeMap runs; at zero the row's photo is cleared and the log
 * requeried.
 */
package in.galbeza.yhjf;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.galbeza.yhjf.FreshListView.OnRefreshListener;
import in.galbeza.yhjf.MainAdapter.ViewHolder;
import in.galbeza.yhjf.dto.DLightUser;
import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.dto.DUserProfile;
import in.galbeza.yhjf.dto.friend.DPutRemarkName;
import in.galbeza.yhjf.dto.friend.DRequestFriend;
import in.galbeza.yhjf.dto.friend.DUserFriend;
import in.galbeza.yhjf.dto.friend.DUserFriends;
import in.galbeza.yhjf.dto.noti.DMyPost;
import in.galbeza.yhjf.dto.noti.DNoti;
import in.galbeza.yhjf.dto.noti.DNotis;
import in.galbeza.yhjf.dto.photo.DRead;
import in.galbeza.yhjf.util.AsyncImageTask;
import in.galbeza.yhjf.util.Constants;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;
import in.galbeza.yhjf.util.SharePreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class MainActivity extends MyActivity {

	/**
	 * Token passed with every startQuery to the AsyncQueryHandler; onQueryComplete ignores it.
	 */
	private static final int QUERY_TOKEN = 42;
	/**
	 * Selected tab: 0 is the message log and 1 is the friend list. It is read by showLayout,
	 * startQuery and the right title button.
	 */
	private int showIndex = 0;
	/**
	 * Row id of the photo shown in the full-screen overlay, or -1 when none is shown. A countdown
	 * thread only updates or hides the overlay while this still equals its own row id.
	 */
	private int showId = -1;
	/**
	 * Number of 20-row pages requested from the log. It starts at 1 and grows by one each time the
	 * list is scrolled to the end of the loaded rows.
	 */
	private int messagepage = 1;
	/**
	 * Static, synchronized map from log row id to the seconds a held photo has left. It is written
	 * by a countdown thread and read on the UI thread. Because it is static, a count survives this
	 * activity being recreated in the same process.
	 */
	public static Map<Integer,Integer> timeMap = Collections.synchronizedMap(new HashMap<Integer, Integer>());
	/**
	 * Drawables already loaded for held photos, keyed by row id, so holding a photo again shows
	 * the same image without another load. An entry is removed when that photo's countdown ends.
	 */
	private HashMap<Integer,Drawable> drawableMap = new HashMap<Integer, Drawable>();

	/**
	 * The AsyncQueryHandler used to retrieve the notifications.
	 */
	private QueryHandler mQueryHandler;

	private View main_tab_main;
	private View main_tab_friend;
	private TextView main_tab_main_count;
	private TextView main_tab_friend_count;
	private View layout1;
	private View layout2;
	private ImageView rightImage;
	private ImageView leftImage;
	private TextView titleText;
	private View leftLayout;// 左侧布局
	private View rightLayout;// 右侧布局
	private View mainTitle;
	private ImageView showImage;
	private View showImageLayout;
	private TextView showImageText;
	/**
	 * Columns read from the message log; the three SUMMARY_*_COLUMN_INDEX constants below must
	 * match this order.
	 */
	public static final String[] projection = new String[]{
		"_id",
		"content",
		"date",
	};

	public static final int SUMMARY_ID_COLUMN_INDEX = 0;
	public static final int SUMMARY_CONTENT_COLUMN_INDEX = 1;
	public static final int SUMMARY_DATE_COLUMN_INDEX = 2;

	/**
	 * Friends as last received, sorted by pinyin, with nickname replaced by the remark name where
	 * one is set. Index i here matches index i of the two spelling lists below.
	 */
	private ArrayList<DUserFriend> friendListData;// 好友列表数据
	private ArrayList<String> friendListDataFirst;// 好友昵称拼音首字母
	private ArrayList<String> friendListDataAll;// 好友昵称全拼


	private SideBar3 indexBar;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	private AlertDialog clearDialog;
	private View modify_pop_view;
	private Button modify_dialog_btn1;
	private Button modify_dialog_btn2;
	private EditText modify_message_edit;
	private TextView modify_title_text;
	private View modify_dialog;
	private Handler handler;
	private EditText searchEdit;
	private Button searchBtn;
	private ListView friendListView;
	private View friend_pop_view;
	private View friend_dialog;
	private Button friend_dialog_btn1;
	private Button friend_dialog_btn2;
	private Button friend_dialog_btn3;
	private TextView friend_message_text;
	protected AlertDialog sendDialog;
	private TextView friend_title_text;
	protected int lastItem;
	private FreshListView mainList;
	private MainAdapter mainAdapter;
	private FriendAdapter friendAdapter;
	private SharePreferenceUtil preferenceUtil;
	private ImageView camera;
	private AsyncImageTask imageTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mWindowManager is set before initFriend, because initFriend adds the index letter popup
		// to the window manager. showLayout runs last, since it needs the views and preferenceUtil
		// set up above it.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		preferenceUtil = new SharePreferenceUtil(this);
		imageTask = new AsyncImageTask(this);
		mQueryHandler = new QueryHandler(this);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		main_tab_main = findViewById(R.id.main_tab_main);
		main_tab_friend = findViewById(R.id.main_tab_friend);
		main_tab_main.setOnClickListener(clickListener);
		main_tab_friend.setOnClickListener(clickListener);
		main_tab_main_count = (TextView) findViewById(R.id.main_tab_main_count);
		main_tab_friend_count = (TextView) findViewById(R.id.main_tab_friend_count);
		layout1=findViewById(R.id.layout1);
		layout2=findViewById(R.id.layout2);
		titleText=(TextView) findViewById(R.id.main_title_text);
		showImage=(ImageView) findViewById(R.id.showImage);
		mainTitle=findViewById(R.id.main_title);
		mainTitle.setOnClickListener(clickListener);
		rightImage=(ImageView) findViewById(R.id.right_image);
		leftImage=(ImageView) findViewById(R.id.left_image);
		rightLayout=findViewById(R.id.rightLayout);
		leftLayout=findViewById(R.id.leftLayout);
		rightLayout.setOnClickListener(clickListener);
		leftLayout.setOnClickListener(clickListener);
		showImageLayout=findViewById(R.id.showImageLayout);
		showImageText=(TextView) findViewById(R.id.showImageText);
		initMain();
		initFriend();
		// The launching intent can pick the starting tab through the "tab" extra, which defaults
		// to the message log.
		showIndex=getIntent().getIntExtra("tab", 0);
		showLayout();
	}
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// Result code 123 comes from the NearByActivity opened for list position 1; a RESULT_OK
		// there closes this screen too.
		if(requestCode==123 && resultCode==RESULT_OK){
			finish();
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the log and badges from local data, then fetches the user's profile
		// and friend list from the server.
		startQuery();
		Net.get(false, JsonAction.ACTION_SELF, this, profileCallBack, DUserProfile.class, null, null);
		Net.get(false, JsonAction.ACTION_FRIENDS, this, friendsCallBack, DUserFriends.class, null, null);
	}
	/**
	 * Encodes the bitmap as JPEG at quality 100 and returns the whole encoded byte stream.
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Refreshes both badge counts and starts an asynchronous query of the message log. Rows of the
	 * two friend notification types are left out of the log. The result arrives in
	 * QueryHandler.onQueryComplete.
	 */
	public void startQuery() {
		// Viewing the message tab counts as reading it, so the unread message count is zeroed
		// first. The lock on SharePreferenceUtil.class matches the lock messageCallBack holds
		// while it increments the counts.
		if(showIndex==0){
			synchronized (SharePreferenceUtil.class) {
				preferenceUtil.setMessageCount(0);
			}
		}
		if(preferenceUtil.getMessageCount()>0){
			main_tab_main_count.setVisibility(View.VISIBLE);
			main_tab_main_count.setText(""+(preferenceUtil.getMessageCount()));
		}else{
			main_tab_main_count.setVisibility(View.GONE);
		}
		if(preferenceUtil.getFriendCount()>0){
			main_tab_friend_count.setVisibility(View.VISIBLE);
			main_tab_friend_count.setText(""+(preferenceUtil.getFriendCount()));
		}else{
			main_tab_friend_count.setVisibility(View.GONE);
		}

		Uri uri = MessageLogProvider.URI_CONTENT;
		String selection = "owner_id = ? and type != ? and type != ?";
		String[] selectionArgs = new String[]{preferenceUtil.getUserId(),"friend_added","friend_propose"};
		// The sort order string carries the row limit after the ordering. For example, page 1
		// gives "date desc--020" and page 2 gives "date desc--040", so each page reloads all
		// earlier rows plus 20 more.
		mQueryHandler.startQuery(QUERY_TOKEN, null, uri, projection,
				selection, selectionArgs, "date desc--0"+(messagepage*20));
	}
	/**
	 * Handles the pull-to-refresh download. Success parses and stores notifications on a new
	 * thread, and every path ends the refresh animation on the UI thread.
	 */
	private JsonCallBack messageCallBack= new JsonCallBack(){
		@Override
		public void onSuccess(final Object responseObject) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					DNotis dNotis=(DNotis) responseObject;
					// An empty or missing notification list still ends the refresh through the
					// else branch below.
					if(dNotis.getNotifications()!=null && dNotis.getNotifications().size()!=0){
						synchronized (SharePreferenceUtil.class) {
							for (int i = 0; i < dNotis.getNotifications().size(); i++) {
								ContentValues values = new ContentValues();
								values.put("type", dNotis.getNotifications().get(i).getType());
								values.put("owner_id", preferenceUtil.getUserId());
								// Server creation time plus the stored server time offset, capped
								// at the device clock. getDate then makes it strictly greater than
								// any date stored before.
								long time=(dNotis.getNotifications().get(i).getCeatedAt().getTime()+preferenceUtil.getServerTime());
								if(time>System.currentTimeMillis()){
									time=System.currentTimeMillis();
								}
								time=getDate(time);
								dNotis.getNotifications().get(i).setCeatedAt(new Date(time));
								values.put("date", time);
								values.put("content", Net.gson.toJson(dNotis.getNotifications().get(i)));
								// The inserted row's URI ends with its new row id. For send_photo,
								// that id is parsed out below and passed to the photo download.
								Uri insert=getContentResolver().insert(MessageLogProvider.URI_CONTENT, values);
								String type = dNotis.getNotifications().get(i).getType();
								// Friend notifications raise the friend badge, and all other types
								// raise the message badge. One broadcast with the type goes out
								// per stored notification.
								if("friend_propose".equals(type) || "friend_added".equals(type)){
									preferenceUtil.setFriendCount(preferenceUtil.getFriendCount()+1);
								}else{
									preferenceUtil.setMessageCount(preferenceUtil.getMessageCount()+1);
								}
								if("send_photo".equals(type)){
									try{
										String id = insert.toString().substring(insert.toString().lastIndexOf("/")+1);
										int intId=Integer.parseInt(id);
										imageTask.downloadPhoto(dNotis.getNotifications().get(i),intId);
									}catch(Exception e){}
								}
								Intent intent = new Intent();
								intent.setAction(Constants.ACTION);
								intent.putExtra("type", type);
								sendBroadcast(intent);
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mainList.onRefreshComplete();
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mainList.onRefreshComplete();
							}
						});
					}
				}
			}).start();
		}
		@Override
		public void onFail(int code,Object responseObject) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mainList.onRefreshComplete();
				}
			});
			if(code == 500 || code == 404){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							Toast.makeText(MainActivity.this, getString(R.string.register_error), Toast.LENGTH_SHORT).show();
						}catch(Exception e){}
					}
				});
			}
		}
		@Override
		public void onError(int code) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mainList.onRefreshComplete();
				}
			});
		}
	};
	/**
	 * Returns a timestamp strictly after the largest one stored so far, and records it as the new
	 * maximum. The stored maximum is first capped at the current time. Example: with a stored
	 * maximum of 1000, time 900 returns 1001 and stores 1001, while time 2000 returns and stores
	 * 2000. Equal server times therefore still get distinct, ordered dates.
	 */
	private long getDate(long time) {
		long maxTime=preferenceUtil.getMaxTime();
		if(maxTime>System.currentTimeMillis()){
			maxTime=System.currentTimeMillis();
		}
		if(maxTime>=time){
			preferenceUtil.setMaxTime(maxTime+1);
			time=maxTime+1;
		}else{
			preferenceUtil.setMaxTime(time);
		}
		return time;
	}
	/**
	 * Reply to the photo-read report sent when a photo is first held. Success needs no action, and
	 * 500 or 404 shows an error toast.
	 */
	private JsonCallBack readCallBack=new JsonCallBack() {
		@Override
		public void onSuccess(Object responseObject) {
		}
		@Override
		public void onFail(int code,Object responseObject) {
			if(code == 500 || code == 404){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							Toast.makeText(MainActivity.this, getString(R.string.register_error), Toast.LENGTH_SHORT).show();
						}catch(Exception e){}
					}
				});
			}
		}
		@Override
		public void onError(int code) {}
	};
	/**
	 * After a remark name is saved, the friend list is fetched again so the new name shows and the
	 * list is resorted.
	 */
	private JsonCallBack remarkCallBack=new JsonCallBack() {
		@Override
		public void onSuccess(Object responseObject) {
			Net.get(true, JsonAction.ACTION_FRIENDS, MainActivity.this, friendsCallBack, DUserFriends.class, null, null);
		}
		@Override
		public void onFail(int code,Object responseObject) {
			if(code == 500 || code == 404){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							Toast.makeText(MainActivity.this, getString(R.string.register_error), Toast.LENGTH_SHORT).show();
						}catch(Exception e){}
					}
				});
			}
		}
		@Override
		public void onError(int code) {}
	};
	private JsonCallBack deleteFriendCallBack=new JsonCallBack() {
		@Override
		public void onSuccess(Object responseObject) {
			Net.get(false, JsonAction.ACTION_FRIENDS, MainActivity.this, friendsCallBack, DUserFriends.class, null, null);
		}
		@Override
		public void onFail(int code,Object responseObject) {
			if(code == 500 || code == 404){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							Toast.makeText(MainActivity.this, getString(R.string.register_error), Toast.LENGTH_SHORT).show();
						}catch(Exception e){}
					}
				});
			}
		}
		@Override
		public void onError(int code) {}
	};

	/**
	 * Rebuilds everything the friend tab reads from the server's friend list, on the UI thread. A
	 * null response leaves the current list untouched.
	 */
	private JsonCallBack friendsCallBack=new JsonCallBack() {
		@Override
		public void onSuccess(final Object responseObject) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DUserFriends dUserFriends=(DUserFriends) responseObject;
					if(dUserFriends!=null){
						friendListData = dUserFriends.getFriends();
						preferenceUtil.setFriend(friendListData);
						for(DUserFriend dUserFriend:friendListData){
							String remark = dUserFriend.getRemarkName();
							if(!TextUtils.isEmpty(remark)){
								// The remark replaces the nickname on the object itself, so
								// sorting, the dialog title, search and the index letters below
								// all use the remark.
								dUserFriend.setNickName(remark);
								preferenceUtil.setRemarkName(dUserFriend.getUserId(),remark);
							}
						}
						friendListDataFirst=new ArrayList<String>();
						friendListDataAll=new ArrayList<String>();
						try {
							// A comparator failure is swallowed, and the list then stays in server
							// order.
							Collections.sort(friendListData, new PinyinComparatorMain());
						} catch (Exception e) {}
						ArrayList<String> firstlist=new ArrayList<String>();
						for(DUserFriend dUserFriend:friendListData){
							// converterToFirstSpell never returns an empty string (it falls back
							// to "*"), so substring(0, 1) is safe. Each distinct first letter is
							// kept once, in sorted order, for the side index bar.
							String first = MainActivity.converterToFirstSpell(dUserFriend.getNickName());
							if(!firstlist.contains(first.substring(0, 1))){
								firstlist.add(first.substring(0, 1));
							}
							friendListDataFirst.add(first);
							friendListDataAll.add(converterToAllSpell(dUserFriend.getNickName()));
						}
						// Example: sorted initials "AB", "AC" and "LX" give the index letters A
						// and L.
						char[] l = new char[firstlist.size()];
						for(int i=0;i<firstlist.size();i++){
							l[i]=firstlist.get(i).charAt(0);
						}
						indexBar.setL(l);
						// New data always shows the full list, even if a search filter was active.
						friendAdapter.setList(friendListData);
						friendAdapter.notifyDataSetChanged();
						mainAdapter.notifyDataSetChanged();
					}
				}
			});
		}
		@Override
		public void onFail(int code,Object responseObject) {
			if(code == 500 || code == 404){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							Toast.makeText(MainActivity.this, getString(R.string.register_error), Toast.LENGTH_SHORT).show();
						}catch(Exception e){}
					}
				});
			}
		}
		@Override
		public void onError(int code) {}
	};
	private JsonCallBack profileCallBack = new JsonCallBack() {
		@Override
		public void onSuccess(final Object responseObject) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DUserProfile dUserProfile=(DUserProfile) responseObject;
					if(dUserProfile!=null){
						String myName = dUserProfile.getNickName();
						preferenceUtil.setNickName(myName);
						String headUrl = dUserProfile.getAvatarUrl();
						preferenceUtil.setMyUrl(headUrl);
						preferenceUtil.setUserName(dUserProfile.getUsername());
						if(TextUtils.isEmpty(dUserProfile.getGender())){
							Intent intent=new Intent(MainActivity.this,FinishInfoActivity.class);
							startActivity(intent);
						}
					}
				}
			});
		}
		@Override
		public void onFail(int code,Object responseObject) {
			if(code == 500 || code == 404){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							Toast.makeText(MainActivity.this, getString(R.string.register_error), Toast.LENGTH_SHORT).show();
						}catch(Exception e){}
					}
				});
			}
		}
		@Override
		public void onError(int code) {}
	};
	private JsonCallBack requestFriendCallBack = new JsonCallBack() {
		@Override
		public void onSuccess(Object responseObject) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity.this, "请求已发送", Toast.LENGTH_SHORT).show();
				}
			});
		}
		@Override
		public void onFail(int code,Object responseObject) {
			if(code == 500 || code == 404){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							Toast.makeText(MainActivity.this, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
						}catch(Exception e){}
					}
				});
			}
		}
		@Override
		public void onError(int code) {}
	};

	/**
	 * Shared click handler for the title bar, tab buttons and camera button. The right title
	 * button clears the log on tab 0 and opens adding a friend on tab 1.
	 */
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.leftLayout://左侧布局
				Intent intent=new Intent(MainActivity.this,SettingActivity.class);
				startActivity(intent);
				break;
			case R.id.rightLayout://右侧布局
				if(showIndex==0){
					clearDialog.show();
				}else if(showIndex==1){
					Intent intent1=new Intent(MainActivity.this,AddFriendActivity.class);
					startActivity(intent1);
				}
				break;
			case R.id.cap:
				Intent intent2=new Intent(MainActivity.this,CameraActivity.class);
				intent2.putExtra("fromMain", true);
				startActivity(intent2);
				// The camera is opened with fromMain set, and this activity finishes.
				finish();
				break;
			case R.id.main_tab_main:
				showIndex=0;
				showLayout();
				break;
			case R.id.main_tab_friend:
				showIndex=1;
				showLayout();
				// Switching to the friend tab also refetches the friend list.
				Net.get(false, JsonAction.ACTION_FRIENDS, MainActivity.this, friendsCallBack, DUserFriends.class, null, null);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Wires up the friend tab: the friend action popup, the remark editing popup, the search box,
	 * the contact list and the side index bar with its floating letter view.
	 */
	private void initFriend() {
		friend_pop_view = findViewById(R.id.main_friend_dialog);
		friend_dialog = findViewById(R.id.friend_dialog);
		// Tapping the dim area around a popup closes it.
		friend_pop_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				friend_pop_view.setVisibility(View.GONE);
			}
		});
		friend_title_text = (TextView) findViewById(R.id.friend_title);
		// A click listener that does nothing makes the dialog body take taps itself, so they do
		// not reach the surrounding view that closes the popup.
		friend_dialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		friend_message_text = (TextView) findViewById(R.id.friend_message);
		friend_dialog_btn1 = (Button) findViewById(R.id.friend_modify);
		friend_dialog_btn2 = (Button) findViewById(R.id.friend_delete);
		friend_dialog_btn3 = (Button) findViewById(R.id.friend_cancel);
		modify_pop_view = findViewById(R.id.main_modify_dialog);
		modify_pop_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				modify_pop_view.setVisibility(View.GONE);
			}
		});
		modify_dialog = findViewById(R.id.modify_dialog);
		modify_dialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		modify_title_text = (TextView) findViewById(R.id.modify_title);
		modify_message_edit = (EditText) findViewById(R.id.modify_message);
		modify_dialog_btn1 = (Button) findViewById(R.id.modify_ok);
		modify_dialog_btn2 = (Button) findViewById(R.id.modify_cancel);
		friendListData=new ArrayList<DUserFriend>();
		friendListDataFirst=new ArrayList<String>();
		friendListDataAll=new ArrayList<String>();
		// Created on the UI thread in onCreate, so refreshListView always runs on that thread. One
		// message is posted per text change.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MSG_KEY:
					refreshListView(msg.getData().get("value").toString());
					break;
				default:
					break;
				}
			};
		};

		searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the text watcher, so the full list is shown again before
				// the button hides.
				searchEdit.setText("");
				searchBtn.setVisibility(View.GONE);
				searchEdit.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			}
		});
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searchBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence value, int start,
					int before, int count) {
				Message msg = new Message();
				msg.what = MSG_KEY;
				Bundle bundle = new Bundle();
				bundle.putString("value", value.toString());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		friendListView = (ListView) findViewById(R.id.lvContact);
		friendListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// The first two rows are fixed entries. Friends start at position 2 and are read
				// at position - 2 from the list the adapter shows, a search's matches or all
				// friends. The user's own entry opens no dialog.
				final ArrayList<DUserFriend> shown = friendAdapter.getList();
				if (position == 0) {
					Intent hIntent = new Intent(MainActivity.this,
							FriendConfirmListActivity.class);
					startActivity(hIntent);
				}else if (position == 1) {
					Intent hIntent = new Intent(MainActivity.this,NearByActivity.class);
					startActivityForResult(hIntent, 123);
				}else if ((position-2<shown.size()) && 
						!preferenceUtil.getUserId().equals(shown.get(position-2).getUserId())) {
					final String remarkName = shown.get(position-2).getRemarkName();
					friend_title_text.setText(shown.get(position-2).getNickName());
					friend_message_text.setText("草莓拍号:" + shown.get(position-2).getUsername()+(TextUtils.isEmpty(remarkName)?"":"\n备注名:"+remarkName));
					friend_dialog_btn3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							friend_pop_view.setVisibility(View.GONE);
						}
					});
					friend_dialog_btn2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(MainActivity.this)
							.setMessage("确定删除好友 "+shown.get(position-2).getNickName())
							.setTitle("提示")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// The friend is deleted only once the confirm button is
									// pressed. deleteFriendCallBack then reloads the list.
									Net.delete(JsonAction.ACTION_DELETE_FRIEND, MainActivity.this, deleteFriendCallBack, DResponse.class, shown.get(position-2).getUserId(), null);
								}
							})
							.setNegativeButton("取消", null)
							.create().show();
							friend_pop_view.setVisibility(View.GONE);
						}
					});
					friend_dialog_btn1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!TextUtils.isEmpty(remarkName)){
								// The edit box is prefilled only when a remark exists; otherwise
								// it keeps what it already holds.
								modify_message_edit.setText(remarkName);
							}
							modify_dialog_btn1.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// A remark is sent only when it is non-empty and differs from
									// the current one. On success, remarkCallBack reloads the
									// friend list.
									if (!TextUtils.isEmpty(modify_message_edit.getText().toString()) && 
											!modify_message_edit.getText().toString().equals(remarkName)) {
										DPutRemarkName dPutRemarkName = new DPutRemarkName();
										dPutRemarkName.setUserId(shown.get(position-2).getUserId());
										dPutRemarkName.setRemarkName(modify_message_edit.getText().toString());
										Net.put(JsonAction.ACTION_PUT_REMARKNAME, MainActivity.this, dPutRemarkName, remarkCallBack, DResponse.class, null);
										modify_pop_view.setVisibility(View.GONE);
										InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
										modify_message_edit.setText("");
									}
								}
							});
							modify_dialog_btn2.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									modify_message_edit.setText("");
									modify_pop_view.setVisibility(View.GONE);
									InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
								}
							});
							modify_pop_view.setVisibility(View.VISIBLE);
							modify_message_edit.requestFocus();
							InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							// The remark popup opens with focus and a forced soft keyboard, and
							// the friend popup closes behind it.
							input.showSoftInput(modify_message_edit, InputMethodManager.SHOW_FORCED);
							friend_pop_view.setVisibility(View.GONE);
						}
					});
					friend_pop_view.setVisibility(View.VISIBLE);
				}
			}
		});
		// The adapter starts with the empty list created above, until friendsCallBack supplies
		// data.
		friendAdapter = new FriendAdapter(this,friendListData);
		friendListView.setAdapter(friendAdapter);
		friendListView.setCacheColorHint(0);

		indexBar = (SideBar3) findViewById(R.id.sideBar);
		indexBar.setListView(friendListView);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// The letter view becomes its own window that takes neither focus nor touches, so it
		// floats over the screen without blocking input. It is handed to the index bar below.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
	}
	@Override
	protected void onDestroy() {
		try{
			// Removes the window added in initFriend; a failure to remove it is ignored.
			mWindowManager.removeView(mDialogText);
		}catch(Exception e){}
		super.onDestroy();
	}
	/**
	 * Back first closes an open friend popup, then an open remark popup with its keyboard. Only
	 * when neither is open does it broadcast Constants.LOGINOUT_ACTION and finish.
	 */
	public void onBackPressed() {
		if(friend_pop_view.getVisibility()==View.VISIBLE){
			friend_pop_view.setVisibility(View.GONE);
		}else if(modify_pop_view.getVisibility()==View.VISIBLE){
			modify_pop_view.setVisibility(View.GONE);
			InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}else{
			sendBroadcast(new Intent(Constants.LOGINOUT_ACTION));
			finish();
		}
	};

	private static final int MSG_KEY = 0x1234;

	/**
	 * Filters friends for the search box. A blank value restores the full list. A friend matches
	 * if its nickname contains the text as typed, or if its initials or full pinyin contain the
	 * upper-cased text. Example: typing "zs" matches a friend whose initials are "ZS". Index i in
	 * the two spelling lists must match friendListData.
	 */
	private void refreshListView(String value) {
		if (value == null || value.trim().length() == 0) {
			friendAdapter.setList(friendListData);
			friendAdapter.notifyDataSetChanged();
			return;
		}
		ArrayList<DUserFriend> list=new ArrayList<DUserFriend>();
		for (int i=0;i<friendListData.size();i++) {
			DUserFriend dUserFriend = friendListData.get(i);
			String string = dUserFriend.getNickName();
			if (string.contains(value)) {
				list.add(dUserFriend);
				continue;
			} else {
				String converterToFirstSpell = friendListDataFirst.get(i);
				if (converterToFirstSpell.contains(value.toUpperCase())) {
					list.add(dUserFriend);
					continue;
				} else {
					String converterToAllSpell = friendListDataAll.get(i);
					if (converterToAllSpell.contains(value.toUpperCase())) {
						list.add(dUserFriend);
						continue;
					}
				}
			}
		}
		Collections.sort(list, new PinyinComparatorMain());
		friendAdapter.setList(list);
		friendAdapter.notifyDataSetChanged();
	}
	/**
	 * Builds the message tab: the clear dialog, the camera button, the paged list with its footer
	 * spacer, pull-to-refresh, row taps and the hold-to-view photo overlay.
	 */
	private void initMain() {
		clearDialog=new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("确认清空?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing removes only these four types of the current user's rows, so friend
				// notification rows stay. startQuery then reloads the list.
				String where =  "owner_id = ? and (type = ? or type = ? or type = ? or type = ? )";
				String[] selectionArgs = new String[]{preferenceUtil.getUserId(),"send_photo","user_screenshot","my_post","user_read"};
				getContentResolver().delete(MessageLogProvider.URI_CONTENT, where , selectionArgs);
				startQuery();
			}
		})
		.setNegativeButton("取消", null)
		.create();

		camera=(ImageView) findViewById(R.id.cap);
		camera.setOnClickListener(clickListener);
		mainList=(FreshListView) findViewById(R.id.main_list);
		LinearLayout linearLayout=new LinearLayout(this);
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		// An empty footer 90 dp tall is added, not selectable, so the last rows can scroll clear
		// of the bottom of the screen.
		linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(metrics.density*90)));
		mainAdapter = new MainAdapter(this);
		mainList.addFooterView(linearLayout, null, false);
		mainList.setAdapter(mainAdapter);
		mainList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// lastItem reaches this value when the list end is visible, the rows of all loaded
				// pages plus two list positions. Example: on page 1, stopping at 22 moves to page
				// 2 and requeries for 40 rows.
				if (lastItem == (messagepage * 20) + 2 && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					messagepage++;
					startQuery();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				mainList.firstItemIndex = firstVisibleItem;
				mainList.isLastItem = false;
				mainList.totalItem = totalItemCount;
				lastItem = firstVisibleItem + visibleItemCount; // 当前屏幕最后可见条目之后的位置

			}
		});
		mainList.setRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(FreshListView listView, boolean isUp) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The network call is started from a new thread. messageCallBack does the
						// storing and ends the refresh.
						Net.getMessage(JsonAction.ACTION_ACTIVITY, MainActivity.this, messageCallBack, DNotis.class);
					}
				}).start();
			}
		});
		mainList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ViewHolder holder = (ViewHolder) view.getTag();
				// Three kinds of tap. A failed own post is sent again by PostImageService using
				// its row id. A received photo with a failed download has its failure mark cleared
				// and saved before the download is retried. Any other row offers to send a photo,
				// plus a friend request when the sender is not a friend.
				if("my_post".equals(holder.dNoti.getType()) && holder.dNoti.getdMyPost().getStatus()==DMyPost.STATUS_FAIL){
					Intent intent=new Intent(MainActivity.this,PostImageService.class);
					intent.putExtra("resend_id", holder.id);
					startService(intent);
				}else if("send_photo".equals(holder.dNoti.getType()) && holder.dNoti.getdMyPost()!=null && holder.dNoti.getdMyPost().getStatus()==DMyPost.STATUS_FAIL){
					ContentValues values=new ContentValues();
					holder.dNoti.setdMyPost(null);
					values.put("content", Net.gson.toJson(holder.dNoti));
					getContentResolver().update(MessageLogProvider.URI_CONTENT, values, "_id = ?" , new String[]{holder.id+""});
					Intent intent = new Intent();
					intent.setAction(Constants.ACTION);
					intent.putExtra("type", "send_photo");
					sendBroadcast(intent);
					imageTask.downloadPhoto(holder.dNoti, holder.id);
				}else{
					final DLightUser lightUser = holder.dNoti.getRequestUser();
					// A received photo that still has a URL is viewed by holding, not tapping.
					// Rows without a sender id have no action.
					if("send_photo".equals(holder.dNoti.getType()) && holder.dNoti.getPhotoUrl()!=null){
						return;
					}else if(holder.dNoti.getRequestUser().getId() == null){
						return;
					}else if(preferenceUtil.isFriend(lightUser.getId())){//好友拍
						sendDialog = new AlertDialog.Builder(MainActivity.this)
						.setTitle("请选择")
						.setItems(new String[] { "发送图片", "取消" }, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								switch (which) {
								case 0:
									Intent intent =new Intent(MainActivity.this, CameraActivity.class);
									intent.putExtra("fromMain", true);
									intent.putExtra("id", lightUser.getId());
									startActivity(intent);
									finish();
									break;
								case 1:
									break;
								default:
									break;
								}
							}
						}).create();
						sendDialog.show();
					}else{//陌生人拍
						sendDialog = new AlertDialog.Builder(MainActivity.this)
						.setTitle("请选择")
						.setItems(new String[] { "发送图片", "加为好友", "取消" }, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								switch (which) {
								case 0:
									Intent intent =new Intent(MainActivity.this, CameraActivity.class);
									DUserFriend dUserFriend = new DUserFriend();
									dUserFriend.setAvatarUrl(lightUser.getAvatarUrl());
									dUserFriend.setNickName(lightUser.getNickName());
									dUserFriend.setUsername(lightUser.getUsername());
									dUserFriend.setUserId(lightUser.getId());
									dUserFriend.setRecent(true);
									// A sender who is not a friend is passed to the camera as a
									// DUserFriend built from the sender's details and marked
									// recent.
									intent.putExtra("nearById", dUserFriend);
									intent.putExtra("fromMain", true);
									startActivity(intent);
									finish();
									break;
								case 1:
									DRequestFriend requestFriend = new DRequestFriend();
									requestFriend.setUserId(lightUser.getId());
									Net.post(true, JsonAction.ACTION_REQUEST_FRIEND, MainActivity.this, requestFriend, requestFriendCallBack, DResponse.class, null);
									break;
								case 2:
									break;
								default:
									break;
								}
							}
						}).create();
						sendDialog.show();
					}
				}
			}
		});
		mainAdapter.setOnItemTouchListener(new MainAdapter.OnItemTouchListener() {
			@Override
			public void onItemTouch(View view) {
				ViewHolder holder = (ViewHolder) view.getTag();
				// Only send_photo rows that still carry a photo URL and a downloaded photo (a
				// dMyPost that is not failed) can be viewed by holding.
				if(!("send_photo".equals(holder.dNoti.getType()) && holder.dNoti.getPhotoUrl()!=null && holder.dNoti.getdMyPost()!=null
						&& holder.dNoti.getdMyPost().getStatus()!=DMyPost.STATUS_FAIL)){
					return;
				}
				// A count already exists for this row. At 0 the photo has expired and only a toast
				// is shown. Otherwise the overlay reopens with the remaining seconds and the
				// cached drawable, and no second timer starts.
				if(timeMap.get(holder.id)!=null){
					int time = timeMap.get(holder.id);
					if(time==0){
						Toast.makeText(MainActivity.this, "时间到了", Toast.LENGTH_SHORT).show();
					}else{
						showId=holder.id;
						showImageText.setText(""+String.valueOf(timeMap.get(holder.id)));
						showImage.setImageDrawable(drawableMap.get(holder.id));
						showImageLayout.setVisibility(View.VISIBLE);
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							showImageLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
						}
					}
				}else{
					showId=holder.id;
					final int holderid = holder.id;
					final DNoti dNoti = holder.dNoti;
					// The first hold loads the image, seeds timeMap with the photo's time, shows
					// the overlay and reports the photo as read. Then a one-second countdown
					// thread starts for this row.
					Drawable drawable = imageTask.loadImage(dNoti.getPhotoUrl());
					drawableMap .put(holder.id, drawable);
					showImage.setImageDrawable(drawable);
					timeMap.put(holder.id, holder.dNoti.getPhotoTime());
					showImageText.setText(holder.dNoti.getPhotoTime()+"");
					showImageLayout.setVisibility(View.VISIBLE);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						showImageLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
					}
					DRead dRead=new DRead();
					dRead.setPhotoUserId(holder.dNoti.getRequestUser().getId());
					dRead.setNotiId(holder.dNoti.getId());
					Net.post(false, JsonAction.ACTION_READ_IMAGE, MainActivity.this, dRead, readCallBack, DResponse.class, null);
					// 每秒倒计时一次，到时后隐藏图片并清除本地记录中的图片
					new Thread(new Runnable(){
						@Override
						public void run() {
							// Each pass shows the count if this row is still on screen, waits one
							// second, refreshes the list and decrements. Example: a time of 3
							// shows 3, 2 and 1, then ends at 0 about three seconds later. The
							// do-while always decrements at least once.
							do {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(showId == holderid){
											showImageText.setText(""+String.valueOf(timeMap.get(holderid)));
										}
									}
								});
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mainAdapter.notifyDataSetChanged();
									}
								});
								timeMap.put(holderid, timeMap.get(holderid) - 1);
							} while (timeMap.get(holderid) > 0);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The overlay is hidden only if it still shows this row;
									// another photo held in the meantime stays visible.
									if(showId == holderid){
										showImageLayout.setVisibility(View.GONE);
										if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
											showImageLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
										}
										showId = -1;
									}
									ContentValues values=new ContentValues();
									// Clearing the URL and post status in the stored row makes the
									// photo unviewable. Holding it again does nothing, because the
									// check at the top of this listener then fails.
									dNoti.setPhotoUrl(null);
									dNoti.setdMyPost(null);
									values.put("content", Net.gson.toJson(dNoti));
									try{
										getContentResolver().update(MessageLogProvider.URI_CONTENT, values, "_id = ?" , new String[]{holderid+""});
									}catch(Exception e){}
									drawableMap.remove(holderid);
									startQuery();
								}
							});
						}
					}).start();
				}
			}
		});
		mainList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting the finger anywhere over the list closes the overlay. While the overlay
				// is visible, touches are consumed so the list does not scroll or take taps.
				if(event.getAction()==MotionEvent.ACTION_UP){
					showImageLayout.setVisibility(View.GONE);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						showImageLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
					showId=-1;
				}
				if(showImageLayout.getVisibility()!=View.GONE)
					return true;
				return false;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getAction();
		return super.onTouchEvent(event);
	}

	/**
	 * Applies showIndex to the two content layouts, the title bar and the tab selection, then
	 * updates both badges. Opening the message tab zeroes its unread count under the same lock
	 * used elsewhere.
	 */
	private void showLayout(){
		switch (showIndex) {
		case 0:
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			leftLayout.setVisibility(View.GONE);
			rightLayout.setVisibility(View.VISIBLE);
			rightImage.setImageResource(R.drawable.ic_main_clear);
			titleText.setText("草莓拍");
			synchronized (SharePreferenceUtil.class) {
				preferenceUtil.setMessageCount(0);
			}
			main_tab_main.setSelected(true);
			main_tab_friend.setSelected(false);
			break;
		case 1:
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			leftLayout.setVisibility(View.VISIBLE);
			rightLayout.setVisibility(View.VISIBLE);
			rightImage.setImageResource(R.drawable.main_add_friend);
			titleText.setText("好友");
			main_tab_main.setSelected(false);
			main_tab_friend.setSelected(true);
			break;
		default:
			break;
		}
		if(preferenceUtil.getMessageCount()>0){
			main_tab_main_count.setVisibility(View.VISIBLE);
			main_tab_main_count.setText(""+(preferenceUtil.getMessageCount()));
		}else{
			main_tab_main_count.setVisibility(View.GONE);
		}
		if(preferenceUtil.getFriendCount()>0){
			main_tab_friend_count.setVisibility(View.VISIBLE);
			main_tab_friend_count.setText(""+(preferenceUtil.getFriendCount()));
		}else{
			main_tab_friend_count.setVisibility(View.GONE);
		}
	}
	/** 
	 * 汉字转换为汉语拼音首字母，其他字符保留，结果转为大写；首字符不是字母时返回"*"
	 * @param chines 汉字 
	 * @return 拼音 
	 */  
	public static String converterToFirstSpell(String chines){
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat=new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			// Characters up to 128 are copied as they are. Higher characters add the first letter
			// of the library's first reading. A character the library cannot convert adds "*", and
			// a format exception adds nothing.
			if (nameChar[i] > 128) {
				try {
					pinyinName += PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat)[0].charAt(0);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				} catch(Exception ex){
					pinyinName += "*";
				}
			}else{
				pinyinName += nameChar[i];
			}
		}
		// If the result is empty or does not start with a letter A–Z, the whole value becomes "*",
		// which the initials search cannot match.
		if(TextUtils.isEmpty(pinyinName) || !"ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(pinyinName.toUpperCase().substring(0,1))){
			return "*";
		}
		// Example: letters "ab" followed by one Chinese character read as "ZHANG" give "ABZ".
		return pinyinName.toUpperCase();
	}
	/**
	 * Builds the full reading of a name: each character above 128 becomes its whole toneless
	 * reading from the library, and other characters are kept. The result is upper-cased. Unlike
	 * the initials, there is no "*" fallback for a leading non-letter.
	 */
	public static String converterToAllSpell(String chines){
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat=new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			// A character with no reading adds "*", and a format exception adds nothing.
			if (nameChar[i] > 128) {
				try {
					pinyinName += PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat)[0];
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				} catch(Exception ex){
					pinyinName += "*";
				}
			}else{
				pinyinName += nameChar[i];
			}
		}
		return pinyinName.toUpperCase();
	}

	private class QueryHandler extends AsyncQueryHandler {
		/**
		 * Holds the activity through a weak reference, so a pending query does not keep the
		 * activity alive.
		 */
		protected final WeakReference<MainActivity> mActivity;

		public QueryHandler(Context context) {
			super(context.getContentResolver());
			mActivity = new WeakReference<MainActivity>((MainActivity) context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// The cursor goes to the adapter only when it is non-null; the weak reference is
			// assumed to still be set.
			if (cursor != null) {
				MainActivity activity = mActivity.get();
				activity.mainAdapter.changeCursor(cursor);
			}
		}
	}

	@Override
	public void getMessage(String type) {
		// Both friend notification types refetch the friend list. Every type then refreshes the
		// friend adapter, if it exists, and requeries the log, which also updates the badges.
		if("friend_added".equals(type)){
			Net.get(false, JsonAction.ACTION_FRIENDS, MainActivity.this, friendsCallBack, DUserFriends.class, null, null);
		}else if("friend_propose".equals(type)){
			Net.get(false, JsonAction.ACTION_FRIENDS, MainActivity.this, friendsCallBack, DUserFriends.class, null, null);
		}
		if(friendAdapter!=null){
			friendAdapter.notifyDataSetChanged();
		}
		startQuery();
	}
}
