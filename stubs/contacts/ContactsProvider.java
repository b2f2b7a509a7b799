/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: an SQLite table of contacts and one of their numbers, answering the Contacts, Phone,
 * Email, PhoneLookup filter and contact photo URIs that the app queries, with the caller's
 * selection, arguments and sort. Tests and runs register it and fill it by inserting into
 * Contacts.CONTENT_URI: display_name, number, type, is_primary, email, in_visible_group, photo.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactsProvider extends ContentProvider {
	public static final String AUTHORITY = "com.android.contacts";
	private static final int CONTACTS = 1, PHONES = 2, EMAILS = 3, LOOKUP = 4, PHOTO = 5, DISPLAY_PHOTO = 6;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(AUTHORITY, "contacts", CONTACTS);
		matcher.addURI(AUTHORITY, "data/phones", PHONES);
		matcher.addURI(AUTHORITY, "data/emails", EMAILS);
		matcher.addURI(AUTHORITY, "phone_lookup/*", LOOKUP);
		matcher.addURI(AUTHORITY, "contacts/#/photo", PHOTO);
		matcher.addURI(AUTHORITY, "contacts/#/display_photo", DISPLAY_PHOTO);
	}
	private static final String THUMB = "CASE WHEN c.photo IS NULL THEN NULL ELSE 'content://" + AUTHORITY
			+ "/contacts/' || c._id || '/photo' END AS photo_thumb_uri";
	private static final String CONTACTS_VIEW = "(SELECT c._id, c.display_name, c.in_visible_group, "
			+ "EXISTS (SELECT 1 FROM phones p WHERE p.contact_id = c._id) AS has_phone_number, " + THUMB
			+ " FROM contacts c)";
	private static final String PHONES_VIEW = "(SELECT p._id, p.contact_id, c.display_name, p.number AS data1, "
			+ "p.type AS data2, p.is_primary, 1 AS has_phone_number, c.in_visible_group, p.normalized, " + THUMB
			+ " FROM phones p JOIN contacts c ON c._id = p.contact_id)";
	private static final String EMAILS_VIEW = "(SELECT _id, _id AS contact_id, display_name, email AS data1 "
			+ "FROM contacts WHERE email IS NOT NULL AND email != '')";
	private static final String LOOKUP_VIEW = "(SELECT DISTINCT c._id, c.display_name, p.normalized "
			+ "FROM phones p JOIN contacts c ON c._id = p.contact_id)";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, "
				+ "in_visible_group INTEGER DEFAULT 1, email TEXT, photo BLOB)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, number TEXT, "
				+ "type INTEGER, is_primary INTEGER, normalized TEXT)");
		return true;
	}

	/** Digits only, without an international "00", so "+971-50" and "0097150" are one number. */
	static String normalize(String number) {
		String digits = number.replaceAll("[^0-9]", "");
		return digits.startsWith("00") ? digits.substring(2) : digits;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (matcher.match(uri)) {
		case CONTACTS:
			qb.setTables(CONTACTS_VIEW);
			break;
		case PHONES:
			qb.setTables(PHONES_VIEW);
			break;
		case EMAILS:
			qb.setTables(EMAILS_VIEW);
			break;
		case LOOKUP:
			qb.setTables(LOOKUP_VIEW);
			// Phone lookup here needs the stored digits to equal the query's digits exactly, which
			// is stricter than the platform provider's phone-number matching.
			qb.appendWhere("normalized = ");
			qb.appendWhereEscapeString(normalize(uri.getLastPathSegment()));
			break;
		case PHOTO:
			qb.setTables("(SELECT _id, photo AS data15 FROM contacts WHERE photo IS NOT NULL)");
			qb.appendWhere("_id = ");
			qb.appendWhereEscapeString(uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts here take one flat row of name, number and email on Contacts.CONTENT_URI, while
		// the platform provider creates contacts only through raw contacts and their data rows.
		if (matcher.match(uri) != CONTACTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		ContentValues contact = new ContentValues();
		contact.put("display_name", values.getAsString("display_name"));
		contact.put("email", values.getAsString("email"));
		contact.put("photo", values.getAsByteArray("photo"));
		if (values.containsKey("in_visible_group")) {
			contact.put("in_visible_group", values.getAsInteger("in_visible_group"));
		}
		long id = db.insert("contacts", null, contact);
		String number = values.getAsString("number");
		if (number != null) {
			ContentValues phone = new ContentValues();
			phone.put("contact_id", id);
			phone.put("number", number);
			phone.put("normalized", normalize(number));
			phone.put("type", values.containsKey("type") ? values.getAsInteger("type") : 2);
			phone.put("is_primary", values.containsKey("is_primary") ? values.getAsInteger("is_primary") : 1);
			db.insert("phones", null, phone);
		}
		return ContentUris.withAppendedId(uri, id);
	}

	/** The contact's photo, as the photo and display photo files. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int match = matcher.match(uri);
		Cursor c = match == PHOTO || match == DISPLAY_PHOTO ? db.rawQuery(
				"SELECT photo FROM contacts WHERE _id = ? AND photo IS NOT NULL",
				new String[] { uri.getPathSegments().get(1) }) : null;
		try {
			if (c == null || !c.moveToFirst()) {
				throw new FileNotFoundException("No photo at " + uri);
			}
			File file = File.createTempFile("contact-photo", ".png");
			FileOutputStream out = new FileOutputStream(file);
			out.write(c.getBlob(0));
			out.close();
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI in this stub; the platform provider returns a MIME type for the URIs
		// it serves.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Throws here, while the platform provider deletes contacts for callers allowed to write
		// them.
		throw new UnsupportedOperationException("read-only stand-in");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Likewise throws, where the platform provider updates rows.
		throw new UnsupportedOperationException("read-only stand-in");
	}
}
