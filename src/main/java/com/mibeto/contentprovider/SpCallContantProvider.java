/*
 * Exposes the CONTACTS SQLite table through a content provider, plus helper methods that read it
 * back as StoreContact objects. The static UriMatcher maps the collection path to CONTACTS and a
 * numeric item path to CONTACT_ID. query, getType, insert, delete and update switch on that code
 * and throw IllegalArgumentException for any other URI. Those operations share the database field
 * opened once in onCreate, so onCreate must succeed before they run. The helper methods never
 * touch that field: they query through the passed Activity's ContentResolver with
 * TaskContract.CONTENT_URI, which is why DatabaseHandler can call them on a provider it creates
 * with new.
 */
package com.mibeto.contentprovider;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;

import com.mibeto.database.DatabaseHandler;
import com.mibeto.database.StoreContact;
import com.mibeto.image.ImageSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpCallContantProvider extends ContentProvider {

	/**
	 * Shared by every instance; an unregistered path yields UriMatcher.NO_MATCH, which falls into
	 * each switch's default branch.
	 */
	public static final UriMatcher uriMatcher;

	/**
	 * Opened in onCreate and kept open for the provider's lifetime; set back to null when onCreate
	 * finds the database read-only.
	 */
	private SQLiteDatabase db;
	private DatabaseHandler DBHelper;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(TaskContract.AUTHORITY, "CONTACTS",
				TaskContract.CONTACTS);
		// The # wildcard matches only a numeric segment, so a CONTACT_ID match always ends in
		// digits, for example CONTACTS/7.
		uriMatcher.addURI(TaskContract.AUTHORITY, "CONTACTS/#",
				TaskContract.CONTACT_ID);

	}

	@Override
	public boolean onCreate() {

		boolean ret = true;
		DBHelper = new DatabaseHandler(getContext());
		db = DBHelper.getWritableDatabase();
		if (db == null) {
			ret = false;
		}
		// A read-only database cannot serve insert, update or delete, so it is closed and onCreate
		// reports failure.
		if (db.isReadOnly()) {
			db.close();
			db = null;
			ret = false;
		}

		return ret;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TaskContract.CONTACTS_TABLE_NAME);

		switch (uriMatcher.match(uri)) {

		case TaskContract.CONTACTS:
			break;

		case TaskContract.CONTACT_ID:
			// For CONTACTS/7 this builds the clause _id = '7'; the query builder ANDs it with any
			// selection the caller passes when the query runs.
			qb.appendWhere(TaskContract.Columns._ID + " = ");
			qb.appendWhereEscapeString(uri.getLastPathSegment());
			break;

		default:
			throw new IllegalArgumentException("Invalid URI: " + uri);
		}

		cursor = qb.query(db, projection, selection, selectionArgs, null, null,
				sortOrder);

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String url = "";
		// Returns the directory MIME type for the collection URI and the item type for a
		// CONTACTS/# URI, both taken from TaskContract.
		switch (uriMatcher.match(uri)) {
		case TaskContract.CONTACTS:
			url = TaskContract.CONTENT_TYPE;
			break;

		case TaskContract.CONTACT_ID:
			url = TaskContract.CONTENT_ITEM_TYPE;
			break;

		default:
			throw new IllegalArgumentException("Invalid URI: " + uri);
		}
		return url;
	}

	public Uri insert(Uri uri, ContentValues values) {
		long id;
		// Only the collection URI accepts inserts; an item URI such as CONTACTS/7 falls to the
		// default branch.
		switch (uriMatcher.match(uri)) {

		case TaskContract.CONTACTS:
			id = db.insert(TaskContract.CONTACTS_TABLE_NAME, null, values);
			// db.insert returns -1 on failure, so only a positive row id is turned into a URI such
			// as CONTACTS/7; any other result becomes an SQLException.
			if (id > 0) {
				return ContentUris.withAppendedId(uri, id);
			}
			throw new SQLException("Error inserting into table: "
					+ TaskContract.CONTACTS_TABLE_NAME);
		default:
			throw new IllegalArgumentException("Invalid URI: " + uri);

		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case TaskContract.CONTACTS:
			count = db.delete(TaskContract.CONTACTS_TABLE_NAME, selection, selectionArgs);
			break;

		case TaskContract.CONTACT_ID:
			String id = uri.getLastPathSegment(); // gets the id

			// The id placeholder comes first so prependArg can put the id at index 0: on
			// CONTACTS/7 with selection name = ? and args {Ann}, the clause becomes _id = ? AND
			// name = ? with args {7, Ann}.
			String where = TaskContract.Columns._ID + " = ?";
			if (selection != null && !selection.isEmpty()) {
				where = where + " AND " + selection;
			}
			count = db.delete(TaskContract.CONTACTS_TABLE_NAME, where,
					prependArg(id, selectionArgs));
			break;
		default:
			throw new IllegalArgumentException("Invalid URI: " + uri);

		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {

		case TaskContract.CONTACTS:
			count = db.update(TaskContract.CONTACTS_TABLE_NAME, values, selection,
					selectionArgs);
			break;

		case TaskContract.CONTACT_ID:
			String id = uri.getLastPathSegment(); // gets the id
			String where = TaskContract.Columns._ID + " = ?";
			if (selection != null && !selection.isEmpty()) {
				where = where + " AND " + selection;
			}

			// Same id-first clause as delete; returns the number of rows changed, 0 when no row
			// has that id.
			count = db.update(TaskContract.CONTACTS_TABLE_NAME, values, where,
					prependArg(id, selectionArgs));
			break;

		default:
			throw new IllegalArgumentException("Invalid URI: " + uri);
		}
		return count;
	}

	/**
	 * Builds a new array one longer than args with first at index 0; a null or empty args yields
	 * just {first}.
	 */
	private static String[] prependArg(String first, String[] args) {
		int len = (args == null) ? 0 : args.length;
		String[] result = new String[len + 1];
		result[0] = first;
		if (len > 0) {
			System.arraycopy(args, 0, result, 1, len);
		}
		return result;
	}

	/**
	 * Reads every row sorted by name. Column 0 is parsed as the id because a null projection
	 * returns columns in table order and _id is created first. A null image path leaves the bitmap
	 * unset, an empty path sets it to null, and any other path is decoded and scaled to
	 * ImageSettings' width and height.
	 */
	public List<StoreContact> getContactData(Activity ac) {

		Uri custom_uri = TaskContract.CONTENT_URI;
		List<StoreContact> contactList = new ArrayList<StoreContact>();
		Cursor c = ac.getContentResolver().query(custom_uri, null, null, null,
				TaskContract.Columns.NAME + " ASC");
		if (c != null && c.moveToFirst()) {
			do {
				StoreContact item = new StoreContact();
				int id = Integer.parseInt(c.getString(0));
				item.setID(id);
				item.setName(c.getString(c.getColumnIndex(TaskContract.Columns.NAME)));
				item.setnumber(c.getString(c.getColumnIndex(TaskContract.Columns.NUMBER)));
				item.setEmail(c.getString(c.getColumnIndex(TaskContract.Columns.EMAIL)));
				String imgPath = (c.getString(c
						.getColumnIndex(TaskContract.Columns.IMAGE_PATH)));
				if (imgPath != null) {
					if (!imgPath.equals("")) {
						item.setImgPath(imgPath);
						Bitmap btmp = ImageSettings
								.imageDecodeFile(new File(imgPath));
						// If decoding gave null or scaling throws, the exception is swallowed and
						// the unscaled, possibly null, bitmap is kept.
						try {
							btmp = Bitmap.createScaledBitmap(btmp,
									ImageSettings.btmpWidth,
									ImageSettings.btmpHeight, false);
						} catch (Exception e) {
						}
						item.setBitmap(btmp);
					} else {
						item.setBitmap(null);
					}
				}
				contactList.add(item);

			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
		return contactList;
	}

	/**
	 * The row with exactly this id, or null when there is none.
	 */
	public StoreContact getSingleContact(Activity ac, int contactId) {
		StoreContact item = null;

		Uri custom_uri = TaskContract.CONTENT_URI;
		Cursor c = ac.getContentResolver().query(
				custom_uri,
				null,
				TaskContract.Columns._ID + " = ?",
				new String[] { String.valueOf(contactId) }, null);
		if (c != null && c.moveToFirst()) {
			item = new StoreContact();
			int id = Integer.parseInt(c.getString(0));
			item.setID(id);
			item.setName(c.getString(c.getColumnIndex(TaskContract.Columns.NAME)));
			item.setnumber(c.getString(c.getColumnIndex(TaskContract.Columns.NUMBER)));
			item.setEmail(c.getString(c.getColumnIndex(TaskContract.Columns.EMAIL)));
			String imgPath = (c.getString(c
					.getColumnIndex(TaskContract.Columns.IMAGE_PATH)));
			if (imgPath != null) {
				if (!imgPath.equals("")) {
					item.setImgPath(imgPath);
					Bitmap btmp = ImageSettings
							.imageDecodeFile(new File(imgPath));
					try {
						btmp = Bitmap.createScaledBitmap(btmp,
								ImageSettings.btmpWidth,
								ImageSettings.btmpHeight, false);
					} catch (Exception e) {
					}
					item.setBitmap(btmp);
				} else {
					item.setBitmap(null);
				}
			} else {
				// a row without an image path is still the contact, with no picture
				item.setBitmap(null);
			}
		}
		if (c != null)
			c.close();
		return item;
	}

	/**
	 * Matches stored numbers that start with contactNumber, so a % or _ inside it also acts as a
	 * wildcard. The loop overwrites name on every row, so with several matches the last row the
	 * cursor returns wins; the result is null when nothing matches.
	 */
	public String getContactName(Activity ac, String contactNumber) {
		String name = null;
		Uri custom_uri = TaskContract.CONTENT_URI;
		Cursor c = ac.getContentResolver().query(
				custom_uri,
				null,
				TaskContract.Columns.NUMBER + " LIKE ?",
				new String[] { contactNumber + "%" }, null);
		if (c != null && c.moveToFirst()) {
			do {
				name = c.getString(c.getColumnIndex(TaskContract.Columns.NAME));
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();

		return name;
	}

	/**
	 * Same prefix match as getContactName; returns the image path of the last matching row, which
	 * may itself be null or empty.
	 */
	public String getContactPhoto(Activity ac, String contactNumber) {
		String path = null;
		Uri custom_uri = TaskContract.CONTENT_URI;
		Cursor c = ac.getContentResolver().query(
				custom_uri,
				null,
				TaskContract.Columns.NUMBER + " LIKE ?",
				new String[] { contactNumber + "%" }, null);
		if (c != null && c.moveToFirst()) {
			do {
				path = c.getString(c.getColumnIndex(TaskContract.Columns.IMAGE_PATH));
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();

		return path;
	}

}
