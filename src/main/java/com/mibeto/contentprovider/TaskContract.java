/*
 * Holds the names the provider and the database helper share: the authority, the CONTACTS table
 * and its columns, the content URI, the UriMatcher codes and the MIME types. CREATE_DB_TABLE
 * spells out the schema DatabaseHandler.onCreate builds, with _id as the first column.
 */
package com.mibeto.contentprovider;

import android.net.Uri;

public class TaskContract {

	public static final String AUTHORITY = "com.mibeto.contentprovider.SpCallContantProvider";
	public static final String CONTACTS_TABLE_NAME = "CONTACTS";

	public static final String TABLE = "CONTACTS";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + "CONTACTS");

	/**
	 * Match codes registered with the provider's UriMatcher; they only need to differ from each
	 * other and from UriMatcher.NO_MATCH.
	 */
	public static final int CONTACTS = 1;
	public static final int CONTACT_ID = 2;

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
			+ "zem.contacts" + "/" + "CONTACTS";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
			+ "zem" + "/" + "contactsCONTACTS";

	public class Columns {
		public static final String _ID = "_id";
		public static final String NAME = "name";
		public static final String NUMBER = "number";
		public static final String EMAIL = "email";
		public static final String IMAGE_PATH = "imagePath";
	};

	public static final String CREATE_DB_TABLE = " CREATE TABLE "
			+ CONTACTS_TABLE_NAME + " (" + Columns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "

			+ " " + Columns.NAME + " TEXT, " + " " + Columns.NUMBER + " TEXT, "
			+ " " + Columns.EMAIL + " TEXT, " + " " + Columns.IMAGE_PATH
			+ " TEXT);";
}
