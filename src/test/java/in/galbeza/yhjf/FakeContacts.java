/*
 * Serves contact lists and contact photos through ContactsContract URIs under whatever authority
 * install registers, and answers any call with one fixed media image URI. query chooses its
 * columns by URI. Phone rows carry contact id, name and number and skip contacts without a number.
 * Contact rows carry id, name and a 0 or 1 has-number flag.
 */
package in.galbeza.yhjf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;

/**
 * The phone's contacts app, which Robolectric lacks: four contacts with photos as
 * ContactsContract serves them, three with a number (the host's part, not the app's). Under the
 * media store's authority it files a camera's output file as MediaStore.scanFile asks.
 */
public class FakeContacts extends ContentProvider {
	/**
	 * Each entry is id, display name and number; a null number marks the contact without a phone.
	 */
	static final String[][] PEOPLE = { { "1", "张三", "13800000001" }, { "2", "Tina", "13800000002" }, { "3", "无号码", null },
			{ "4", "白雪", "13800000004" } };

	public static void install() {
		install(ContactsContract.AUTHORITY);
	}

	public static void install(String authority) {
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		// The built provider is registered under info.authority, so later resolver calls on that
		// authority reach this class.
		Robolectric.buildContentProvider(FakeContacts.class).create(info);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// Every method name gets the same reply, a media image URI under EXTRA_STREAM.
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (uri.getPath().endsWith("/photo")) {
			// Any URI ending in /photo gets the same 8x8 blank PNG, whichever contact it names.
			Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, png);
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts.Photo.PHOTO });
			c.addRow(new Object[] { png.toByteArray() });
			return c;
		}
		boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
		String[] columns = phones ? new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }
				: new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.HAS_PHONE_NUMBER };
		// only the asked columns, in the asked order, as the provider answers
		MatrixCursor c = new MatrixCursor(projection == null ? columns : projection);
		for (String[] p : PEOPLE) {
			// Phone queries keep an entry only if it has a number, and only when selection is null
			// or exactly contact_id=<id>; any other selection yields no rows. So contact_id=3
			// gives none, because that entry has no number. Contact queries return all four
			// entries and ignore selection.
			if (!phones || p[2] != null && (selection == null || selection.equals(Phone.CONTACT_ID + "=" + p[0]))) {
				// Values are added by column name, so columns missing from the projection are
				// dropped and projected columns not set here stay null.
				c.newRow().add(columns[0], p[0]).add(columns[1], p[1]).add(columns[2], phones ? p[2] : p[2] == null ? 0 : 1);
			}
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
