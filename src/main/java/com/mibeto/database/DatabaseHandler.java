/*
 * Creates and manages one SQLite file holding three tables: a call-log table whose rows carry a
 * call id, an account configuration table whose name column is always written as ZEMPLUS, and the
 * CONTACTS table that SpCallContantProvider serves. addContactsData and addXmlData insert when
 * their count check finds no match and otherwise update the matching row. Most methods get the
 * database from the helper and close it when done, so a check such as getCount closes the
 * connection before the insert path reopens it. getDataForCallLog combines each call-log row with
 * phone-contact and app-contact lookups to fill in a display name and picture.
 */
package com.mibeto.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;

import com.mibeto.callLog.PhoneContacts;
import com.mibeto.contact.FetchPhoneContacts;
import com.mibeto.contentprovider.SpCallContantProvider;
import com.mibeto.contentprovider.TaskContract;
import com.mibeto.image.ImageSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "zemplusDB";

	// StoredData table name
	private static final String TABLE_FOR_CALLLOG = "ContactData";

	// Account configuration table name
	private static final String TABLE_FOR_ACCOUNT_CONFIGURATION = "XmlData";

	// StoredData Table Columns names
	private static final String KEY_ID = "id";
	private static final String KEY_NUMBER = "number";
	private static final String KEY_CALLER_STATUS = "callerStatus";
	private static final String KEY_DURATION = "duration";
	private static final String KEY_DATE = "date";
	private static final String KEY_CALL_ID = "CALlid";

	// Account configuration Table Columns names
	private static final String KEY_ID_ACCOUNT = "id";
	/**
	 * Serves both as the name column of the configuration table and as the value written into it
	 * by addXmlData and updateContactforAccount.
	 */
	private static final String KEY_NAME = "ZEMPLUS";
	private static final String KEY_HEADER = "header";
	private static final String KEY_FOOTER = "footer";
	private static final String KEY_SIPIP = "sipip";
	private static final String KEY_PROXY = "proxy";
	private static final String KEY_BALANCE_LINK = "balancelink";
	private static final String KEY_ENCRYPTION_KEY = "encryptionkey";
	private static final String KEY_PTIME = "ptime";
	private static final String KEY_DIALER_PADDING = "dialerpadding";
	private static final String KEY_PROXY_PADDING = "proxypadding";
	private static final String KEY_CDR = "cdr";
	private static final String KEY_IVR = "ivr";
	private static final String KEY_KEEP_ALIVE_TIME = "keepalive";
	private static final String KEY_TRANSPORT = "transport";

	/**
	 * Set only by the Activity constructor; getDataForCallLog passes it to the contact-name and
	 * photo lookups, so that method relies on this constructor having been used.
	 */
	Activity myActivity;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public DatabaseHandler(Activity ac) {
		// The helper itself receives the application context; the activity is kept only in
		// myActivity.
		super(ac.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
		myActivity = ac;
	}

	/**
	 * Runs once, when the database file is first created. Column order matters here because
	 * getXmlDataforAccount reads the configuration table by position and the provider's helpers
	 * read column 0 of CONTACTS as the id.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// CALL LOG Data table
		String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_FOR_CALLLOG
				+ "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NUMBER
				+ " TEXT," + KEY_CALLER_STATUS + " TEXT," + KEY_DURATION
				+ " TEXT," + KEY_DATE + " TEXT," + KEY_CALL_ID + " TEXT TEXT" + ")";
		db.execSQL(CREATE_CONTACTS_TABLE);

		System.out.println("Table created for CALL LOG");

		// Account configuration table
		String CREATE_ACCOUNT_CONFIG_TABLE = "CREATE TABLE "
				+ TABLE_FOR_ACCOUNT_CONFIGURATION + "(" + KEY_ID_ACCOUNT
				+ " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_HEADER
				+ " TEXT," + KEY_FOOTER + " TEXT," + KEY_SIPIP + " TEXT,"
				+ KEY_PROXY + " TEXT," + KEY_BALANCE_LINK + " TEXT,"
				+ KEY_ENCRYPTION_KEY + " TEXT," + KEY_PTIME + " TEXT,"
				+ KEY_DIALER_PADDING + " TEXT," + KEY_PROXY_PADDING + " TEXT,"
				+ KEY_CDR + " TEXT," + KEY_IVR + " TEXT," + KEY_KEEP_ALIVE_TIME
				+ " TEXT," + KEY_TRANSPORT + " TEXT" + ")";
		db.execSQL(CREATE_ACCOUNT_CONFIG_TABLE);
		System.out.println("Table created for xmldata");
		// Custom contact
		String CREATE_DB_TABLE = " CREATE TABLE " + TaskContract.CONTACTS_TABLE_NAME + " ("
				+ TaskContract.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "

				+ " " + TaskContract.Columns.NAME + " TEXT, " + " " + TaskContract.Columns.NUMBER
				+ " TEXT, " + " " + TaskContract.Columns.EMAIL + " TEXT, " + " "
				+ TaskContract.Columns.IMAGE_PATH + " TEXT);";

		// Same schema as TaskContract.CREATE_DB_TABLE, which the provider queries through
		// TaskContract.CONTACTS_TABLE_NAME.
		db.execSQL(CREATE_DB_TABLE);
		System.out.println("Table created for Custom Contact");
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOR_CALLLOG);
		// All three tables are dropped before onCreate rebuilds them, so raising DATABASE_VERSION
		// discards every stored call, setting and app contact.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOR_ACCOUNT_CONFIGURATION);
		db.execSQL("DROP TABLE IF EXISTS " + TaskContract.CONTACTS_TABLE_NAME);

		// Create tables again
		onCreate(db);
	}

	// Adding new contact
	public boolean addContactsData(StoredData data) {
		boolean b_result = false;
		// getCount gives the id of a row with the same call id, or 0 when none exists; any nonzero
		// value routes the data to updateContact instead of inserting. The method returns true
		// only when a new row was inserted.
		if (getCount(data) == 0) {

			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(KEY_NUMBER, data.getnumber());
			values.put(KEY_CALLER_STATUS, data.getcallerStatus());
			values.put(KEY_DURATION, data.getduration());
			values.put(KEY_DATE, data.getdate());
			values.put(KEY_CALL_ID, data.getcallId());

			db.insert(TABLE_FOR_CALLLOG, null, values);
			db.close(); // Closing database connection
			b_result = true;
		} else {
			updateContact(data);
		}
		return b_result;
	}

	/**
	 * Returns the highest id in the call-log table, or 0 when the table is empty; the finally
	 * block closes the cursor on both paths.
	 */
	public int getLastRowID() {
		String countQuery = "SELECT * FROM " + TABLE_FOR_CALLLOG
				+ " ORDER BY id DESC LIMIT 1";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(countQuery, null);
		try {
			if (c.moveToFirst()) {
				return Integer.parseInt(c.getString(0));
			} else {
				return 0;
			}
		} finally {
			c.close();
		}
	}

	// Getting Count check
	public int getCount(StoredData data) {

		Cursor cursor = null;
		SQLiteDatabase db = this.getReadableDatabase();
		int i = 0;
		try{
		String countQuery = "SELECT  * FROM " + TABLE_FOR_CALLLOG
				+ " where " + KEY_CALL_ID + " = ?";

		cursor = db.rawQuery(countQuery, new String[] { String.valueOf(data.getcallId()) });

		if (cursor.moveToFirst()) {
			// Column 0 is the id, so the result is that row's id rather than a number of rows; 0
			// means no row has this call id.
			i = cursor.getInt(0);
			return i;
		}
		}finally
        {
            // Runs before the early return above takes effect, so cursor and database are closed
            // on every path.
            if (cursor != null)
                cursor.close();

            if (db != null)
                db.close();
        }
		return i;

	}

	// Getting All data
	public List<StoredData> getDataForCallLog(Context context) {

		// Returns call-log rows with the highest id first. For each number the display name comes
		// from phone contacts first, then from the app's CONTACTS table, and falls back to the
		// number itself when both lookups return null.
		Cursor cursor = null;
		SQLiteDatabase db = this.getWritableDatabase();
		try{
		List<StoredData> contactList = new ArrayList<StoredData>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_FOR_CALLLOG
				+ " ORDER BY ID DESC";
		db = this.getWritableDatabase();
		cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				StoredData data = new StoredData();

				int id = Integer.parseInt(cursor
						.getString(0));
				data.setID(id);

				String phnContactName = new PhoneContacts(context,
						cursor.getString(1)).getName();
				// This lookup uses only myActivity's content resolver, so the provider instance
				// created here needs no onCreate from the framework.
				String appContactName = new SpCallContantProvider()
						.getContactName(myActivity, cursor.getString(1));

				if (phnContactName != null) {
					data.setName(phnContactName);
				} else if (appContactName != null) {
					data.setName(appContactName);
				} else {
					data.setName(cursor.getString(1));
				}

				data.setnumber(cursor.getString(1));
				data.setcallerStatus(cursor.getString(2));
				data.setduration(cursor.getString(3));

				data.setdate(cursor.getString(4));

				Bitmap phnImg = new FetchPhoneContacts(myActivity)
						.getContactsPhoto(cursor.getString(1));
				String appImgPath = new SpCallContantProvider().getContactPhoto(
						myActivity, cursor.getString(1));
				// An app-contact image path takes precedence: whenever it is non-null the phone
				// photo is ignored, so an empty path or a file that fails to decode leaves the
				// bitmap unset. Only a null path lets the phone photo be scaled and used.
				if (appImgPath != null) {
					if (!appImgPath.equals("")) {

						Bitmap btmp = ImageSettings.imageDecodeFile(new File(
								appImgPath));
						if (btmp != null) {
							btmp = Bitmap.createScaledBitmap(btmp,
									ImageSettings.btmpWidth,
									ImageSettings.btmpHeight, false);
							data.setBitmap(btmp);
						}
					}
				} else if (phnImg != null) {

					Bitmap btmp = Bitmap.createScaledBitmap(phnImg,
							ImageSettings.btmpWidth, ImageSettings.btmpHeight,
							false);
					data.setBitmap(btmp);

				}
				contactList.add(data);
			} while (cursor.moveToNext());
		}

		// return contact list
		return contactList;
	}
		finally
	    {
	        // Cursor and database are closed after the list is built, including when a lookup or
	        // parse throws part way through the rows.
	        if (cursor != null)
	            cursor.close();

	        if (db != null)
	            db.close();
	    }
	}

	// Updating single contact
	public int updateContact(StoredData data) {
		// Matches by call id and rewrites number, status, duration and date; the call id is not in
		// the values, and the return is the number of rows changed.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NUMBER, data.getnumber());
		values.put(KEY_CALLER_STATUS, data.getcallerStatus());
		values.put(KEY_DURATION, data.getduration());

		values.put(KEY_DATE, data.getdate());
		return db.update(TABLE_FOR_CALLLOG, values, KEY_CALL_ID + " = ?",
				new String[] { String.valueOf(data.getcallId()) });
	}

	// Deleting single contact
	public void deleteContact(StoredData data) {
		int id = data.getID();
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes by the local row id from getID, not by call id.
		db.delete(TABLE_FOR_CALLLOG, KEY_ID + " = " + id, null);
		db.close();
	}

	// Delete all contacts
	public void deleteAllContacts() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_FOR_CALLLOG, null, null);
		db.close();
	}

	// Getting contacts Count
	public int getContactsCount() {
		// Counts by fetching every row and taking the cursor's size; getRecordCount gets the same
		// figure with COUNT(*).
		String countQuery = "SELECT  * FROM " + TABLE_FOR_CALLLOG;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		// return count
		return count;
	}
	
	/**
	 * Inserts a configuration row when getCountForAccount returns 0, otherwise rewrites it through
	 * updateContactforAccount; returns true only on insert.
	 */
	public boolean addXmlData(XmlData data) {
		boolean b_result = false;
		if (getCountForAccount(data) == 0) {

			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			// The name column is always written as ZEMPLUS, which is the value
			// updateContactforAccount matches on.
			values.put(KEY_NAME, "ZEMPLUS");
			values.put(KEY_HEADER, data.getHeader());
			values.put(KEY_FOOTER, data.getFooter());
			values.put(KEY_SIPIP, data.getSipIp());
			values.put(KEY_PROXY, data.getProxy());
			values.put(KEY_BALANCE_LINK, data.getBalanceLink());
			values.put(KEY_ENCRYPTION_KEY, data.getEncryptionKey());
			values.put(KEY_PTIME, data.getPtime());
			values.put(KEY_DIALER_PADDING, data.getDialerPadding());
			values.put(KEY_PROXY_PADDING, data.getProxyPadding());
			values.put(KEY_CDR, data.getCDR());
			values.put(KEY_IVR, data.getIVR());
			values.put(KEY_KEEP_ALIVE_TIME, data.getKeepAlive());
			values.put(KEY_TRANSPORT, data.getTransport());
			

			db.insert(TABLE_FOR_ACCOUNT_CONFIGURATION, null, values);
			db.close(); // Closing database connection
			b_result = true;
		} else {
			updateContactforAccount(data);
		}
		return b_result;
	}

	// Getting Count check
	public int getCountForAccount(XmlData data) {

		Cursor cursor = null;
		SQLiteDatabase db = this.getReadableDatabase();
		int i = 0;
		try{
		String countQuery = "SELECT  * FROM " + TABLE_FOR_ACCOUNT_CONFIGURATION
				+ " where " + KEY_NAME + " = ZEMPLUS";

		cursor = db.rawQuery(countQuery, null);

		if (cursor.moveToFirst()) {
			// Column 0 is the id, so the method yields the first matching row's id, or 0 when the
			// query returns no rows, which addXmlData treats as no existing configuration.
			i = cursor.getInt(0);
			return i;
		}
		}finally
        {
            if (cursor != null)
                cursor.close();

            if (db != null)
                db.close();
        }
		return i;

	}

	// Getting All Account Data
	public List<XmlData> getXmlDataforAccount() {

		Cursor cursor = null;
		SQLiteDatabase db = this.getReadableDatabase();
		try{
		List<XmlData> xmlList = new ArrayList<XmlData>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_FOR_ACCOUNT_CONFIGURATION;
		db = this.getReadableDatabase();
		cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				XmlData data = new XmlData();

				// Columns are read by position 0 to 14 in the order onCreate declares them, so
				// adding or reordering columns there must be mirrored here.
				int id = Integer.parseInt(cursor
						.getString(0));
				data.setID(id);
				data.setName(cursor.getString(1));
				data.setHeader(cursor.getString(2));
				data.setFooter(cursor.getString(3));
				data.setSipIp(cursor.getString(4));
				data.setProxy(cursor.getString(5));
				data.setBalanceLink(cursor.getString(6));
				data.setEncryptionKey(cursor.getString(7));
				data.setPtime(cursor.getString(8));
				data.setDialerPadding(cursor.getString(9));
				data.setProxyPadding(cursor.getString(10));
				data.setCDR(cursor.getString(11));
				data.setIVR(cursor.getString(12));
				data.setKeepAlive(cursor.getString(13));
				data.setTransport(cursor.getString(14));

				xmlList.add(data);
			} while (cursor.moveToNext());
		}

		// return account data list
		return xmlList;
		}finally
        {
            // Cursor and database are closed after the list is built or when reading throws.
            if (cursor != null)
                cursor.close();

            if (db != null)
                db.close();
        }
	}

	// Updating account configuration
	public int updateContactforAccount(XmlData data) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put(KEY_NAME, "ZEMPLUS");
		values.put(KEY_HEADER, data.getHeader());
		values.put(KEY_FOOTER, data.getFooter());
		values.put(KEY_SIPIP, data.getSipIp());
		values.put(KEY_PROXY, data.getProxy());
		values.put(KEY_BALANCE_LINK, data.getBalanceLink());
		values.put(KEY_ENCRYPTION_KEY, data.getEncryptionKey());
		values.put(KEY_PTIME, data.getPtime());
		values.put(KEY_DIALER_PADDING, data.getDialerPadding());
		values.put(KEY_PROXY_PADDING, data.getProxyPadding());
		values.put(KEY_CDR, data.getCDR());
		values.put(KEY_IVR, data.getIVR());
		values.put(KEY_KEEP_ALIVE_TIME, data.getKeepAlive());
		values.put(KEY_TRANSPORT, data.getTransport());
		// Updates every row whose name column is ZEMPLUS and returns how many rows changed.
		return db.update(TABLE_FOR_ACCOUNT_CONFIGURATION, values, KEY_NAME + " = ?",
				new String[] { "ZEMPLUS" });
	}

	/**
	 * TableName is concatenated into the SQL, so it must name an existing table; COUNT(*) yields
	 * one long that simpleQueryForLong reads directly, without building a cursor.
	 */
	public long getRecordCount(String TableName) {
		SQLiteDatabase mDatabase = this.getReadableDatabase();
		String sql = "SELECT COUNT(*) FROM " + TableName;
		SQLiteStatement statement = mDatabase.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		statement.close();
		return count;
	}


}
