package in.galbeza.yhjf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.galbeza.yhjf.dto.friend.DGetFriend;
import in.galbeza.yhjf.util.AsyncImageTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists phone contacts that have a number, with a letter side bar and a search box that filters by
 * name or spelling.
 */
public class AddFriendContactActivity extends TDActivity {

	private ListView friendListView;

	/**
	 * friendListDataFirst and friendListDataAll are filled in the same order as this list;
	 * refreshListView reads them by the same index i.
	 */
	private ArrayList<DGetFriend> friendListData;
	private ArrayList<String> friendListDataFirst;
	private ArrayList<String> friendListDataAll;

	private View backImage;
	private Handler handler;
	private EditText searchEdit;
	private Button searchBtn;

	private static final int MSG_KEY = 0x1234;
	private GetFriendAdapter friendAdapter;

	private SideBar indexBar;
	private WindowManager mWindowManager;
    private TextView mDialogText;

	/**
	 * Each return to this screen clears the search, hides the clear button and the keyboard.
	 * Exceptions here are silently dropped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try{
			searchEdit.setText("");
			searchBtn.setVisibility(View.GONE);
			searchEdit.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    	imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);  
		}catch(Exception e){}
        
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_friend_contact);

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		backImage = findViewById(R.id.leftLayout);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();

			}
		});

		// Must run before the thread starts: getContact's UI callback uses indexBar and
		// friendListView, which are assigned in InitFriend.
		InitFriend();

		// Contact queries and photo decoding run off the UI thread.
		Thread getTaskContactThread = new Thread(new Runnable() {
			@Override
			public void run() {
				getContact();
			}
		});
		getTaskContactThread.start();

	}

	/**
	 * Adds one entry per non-empty phone number, so a contact with two numbers appears twice,
	 * sharing its name and round photo.
	 */
	private void getContact() {

		friendListData = new ArrayList<DGetFriend>();
		
		ContentResolver contentResolver = getContentResolver();
		
		Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, null);
		
		if (cursor.moveToFirst()) {
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			int displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			do {
				// 获得联系人的ID号
				String contactId = cursor.getString(idColumn);
				// 获得联系人姓名
				String displayName = cursor.getString(displayNameColumn);
				// 查看该联系人是否有电话号码。如果没有则返回值为0
				int phoneCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				if (phoneCount > 0) {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Integer.parseInt(contactId));
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(this.getContentResolver(), uri);
					// decodeStream yields null for a contact without a photo; the entry then keeps
					// a null bitmap.
					Bitmap btContactImage = BitmapFactory.decodeStream(input);
					if (input != null) {
						try { input.close(); } catch (IOException e) {}
					}
					Bitmap roundBitmap = null;
					if(btContactImage!=null){
						roundBitmap = AsyncImageTask.getCroppedBitmap(btContactImage, btContactImage.getWidth());
					}
					//获得联系人的电话号码的cursor;
					Cursor phones = getContentResolver().query(Phone.CONTENT_URI,null,Phone.CONTACT_ID + "=" + contactId,null,null);
					try{
						if(phones.moveToFirst()) {
							//遍历所有的电话号码
							do {
								String phoneNumber = phones.getString(phones.getColumnIndex( Phone.NUMBER));
								if(!TextUtils.isEmpty(phoneNumber)) 
								{
									DGetFriend getFriend = new DGetFriend();
									getFriend.setName(displayName==null?"":displayName);
									getFriend.setNumber(phoneNumber);
									getFriend.setBitmap(roundBitmap);
									
									friendListData.add(getFriend);
								}
							}while (phones.moveToNext());
						}
						phones.close();
					}catch(Exception e){
						
					}
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		
		// Sorted before the spelling lists are built, so their indexes line up with the sorted
		// entries.
		Collections.sort(friendListData, new PinyinComparator());
		
		
		friendListDataFirst = new ArrayList<String>();
		friendListDataAll = new ArrayList<String>();
		ArrayList<String> firstlist = new ArrayList<String>();
		// First letters are collected once each, in sorted order. For example, spellings "LM",
		// "LX", "ZS" give side bar letters L and Z.
		for(DGetFriend d:friendListData){
			try{
				String first = MainActivity.converterToFirstSpell(d.getName());
				friendListDataFirst.add(first);
				if(!firstlist.contains(first.substring(0, 1))){
					firstlist.add(first.substring(0,1));
				}
			}catch(Exception e){
				friendListDataFirst.add("");
			}
			
			try {
				String all = MainActivity.converterToAllSpell(d.getName());
				friendListDataAll.add(all);
			} catch (Exception e) {
				// The empty placeholder keeps this list the same length as friendListData.
				friendListDataAll.add("");
			}
		}
		final char[] l = new char[firstlist.size()];
		for(int i=0; i<firstlist.size(); i++){
			l[i] = firstlist.get(i).charAt(0);
		}
		
		// The adapter exists only after this runs; until then refreshListView does nothing because
		// friendAdapter is null.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				indexBar.setL(l);
				friendAdapter = new GetFriendAdapter(AddFriendContactActivity.this, friendListData);
				friendListView.setAdapter(friendAdapter);
			}
		});
		
	}

	private void InitFriend() {

		// Created on the UI thread in onCreate, so list refreshes from text changes run there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_KEY:
					refreshListView(msg.getData().get("value").toString());
					break;
				default:
					break;
				}
			}
		};

		searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEdit.setText("");
				searchBtn.setVisibility(View.GONE);
				searchEdit.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);  
			}
		});

		searchEdit = (EditText) findViewById(R.id.searchEdit);
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searchBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editer) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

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
		});

		friendListView = (ListView) findViewById(R.id.lvContact);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setListView(friendListView);

		// The floating letter is added straight to the window manager. It is not focusable or
		// touchable, so it does not block the list, and onDestroy removes it.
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

	@Override
	protected void onDestroy() {
		try{
			mWindowManager.removeView(mDialogText);
		}catch(Exception e){}
		super.onDestroy();
	}
	
	/**
	 * An empty or blank query restores the full list. Otherwise an entry matches on its name, its
	 * first-letter spelling, or its full spelling. Spellings are compared with the uppercased
	 * query, so "zs" matches a first spelling "ZS".
	 */
	private void refreshListView(String value) {

		if (friendAdapter != null) {
			if (value == null ||(value != null && value.trim().length() == 0)) {
				friendAdapter.setList(friendListData);
				friendAdapter.notifyDataSetChanged();
			} else {
				ArrayList<DGetFriend> list = new ArrayList<DGetFriend>();
				for(int i=0; i<friendListData.size(); i++){
					DGetFriend dGetFriend = friendListData.get(i);
					String string = dGetFriend.getName();
					// The name match is case-sensitive and uses the raw query.
					if (string.contains(value)) {
						list.add(dGetFriend);
					} else {
						String converterToFirstSpell = friendListDataFirst.get(i);
						if (converterToFirstSpell.contains(value.toUpperCase())) {
							list.add(dGetFriend);
						} else {
							String converterToAllSpell = friendListDataAll.get(i);
							if (converterToAllSpell.contains(value.toUpperCase())) {
								list.add(dGetFriend);
							}
						}
					}
				}
				// The filtered list is sorted again before it is handed to the adapter.
				Collections.sort(list, new PinyinComparator());
				friendAdapter.setList(list);
				friendAdapter.notifyDataSetChanged();
			}
		}
	}
}
