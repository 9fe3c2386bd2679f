package in.galbeza.yhjf;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import in.galbeza.yhjf.dto.DResponse;
import in.galbeza.yhjf.dto.contacts.DContact;
import in.galbeza.yhjf.dto.contacts.DContacts;
import in.galbeza.yhjf.util.JsonAction;
import in.galbeza.yhjf.util.JsonCallBack;
import in.galbeza.yhjf.util.Net;


/**
 * Uploads the phone's contacts that were not sent before, and keeps them in ContactProvider.
 */
public class ContactsService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload();
				stopSelf();
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void upload() {
		final DContacts dContacts = new DContacts();
		Cursor phones = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (phones == null) {
			return;
		}
		while (phones.moveToNext()) {
			String number = phones.getString(1);
			if (!TextUtils.isEmpty(number) && !isStored(number)) {
				DContact contact = new DContact();
				contact.setName(phones.getString(0));
				contact.setNumber(number);
				dContacts.getContacts().add(contact);
			}
		}
		phones.close();
		if (dContacts.getContacts().isEmpty()) {
			return;
		}
		Net.backPost(JsonAction.ACTION_UPLOAD_CONTACT, this, dContacts, new JsonCallBack() {
			@Override
			public void onSuccess(Object json) {
				for (DContact contact : dContacts.getContacts()) {
					ContentValues values = new ContentValues();
					values.put(ContactProvider.NAME, contact.getName());
					values.put(ContactProvider.NUMBER, contact.getNumber());
					getContentResolver().insert(ContactProvider.URI_CONTENT, values);
				}
			}

			@Override
			public void onError(int errorCode) {
			}

			@Override
			public void onFail(int responseCode, Object obj) {
			}
		}, DResponse.class, null);
	}

	private boolean isStored(String number) {
		Cursor cursor = getContentResolver().query(ContactProvider.URI_CONTENT, new String[] { ContactProvider._ID },
				ContactProvider.NUMBER + " = ?", new String[] { number }, null);
		boolean stored = cursor.moveToFirst();
		cursor.close();
		return stored;
	}
}
