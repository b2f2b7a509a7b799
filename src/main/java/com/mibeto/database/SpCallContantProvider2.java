/*
 * Serves the CONTACTS SQLite table as a content provider. onCreate opens a writable database
 * through DatabaseHandler and keeps it in db, which query, insert, update and delete all use
 * afterwards. The static UriMatcher routes each uri either to the whole table or to one row by id,
 * and every write notifies the resolver so that cursors registered in query refresh. The helper
 * methods run managed queries through an Activity against CONTENT_URI and turn the rows into a
 * name, an image path or StoreContact objects with scaled bitmaps.
 */
package com.mibeto.database;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;

import com.mibeto.image.ImageSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpCallContantProvider2 extends ContentProvider {
	static final String PROVIDER_NAME = "com.mibeto.database.SpCallContantProvider";
	static final String URL = "content://" + PROVIDER_NAME + "/contacts";
	public static final String CONTACTS_TABLE_NAME = "CONTACTS";
	public static final Uri CONTENT_URI = Uri.parse(URL);
	public static final String NAME = "name";
    public static final String NUMBER = "number";
    public static final String EMAIL = "email";
    public static final String IMAGE_PATH = "imagePath";
	static final String _ID = "_id";
	/**
	 * Column names here must match the NAME, NUMBER, EMAIL and IMAGE_PATH constants, since callers
	 * query by those strings.
	 */
	public static  final String CREATE_DB_TABLE =
			" CREATE TABLE " + CONTACTS_TABLE_NAME +
			" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			" name TEXT, " +
			" number TEXT, " +
			" email TEXT, " +
			" imagePath TEXT);";
	
	/**
	 * Codes returned by uriMatcher.match; a uri matching neither pattern yields
	 * UriMatcher.NO_MATCH, which query and getType reject with an exception.
	 */
	static final int CONTACTS = 1;
	static final int CONTACT_ID = 2;
	static final UriMatcher uriMatcher;
	static{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(PROVIDER_NAME, "contacts", CONTACTS);
		// The # wildcard matches only a numeric segment, so contacts/12 maps to CONTACT_ID while
		// contacts/abc matches nothing.
		uriMatcher.addURI(PROVIDER_NAME, "contacts/#", CONTACT_ID);
	}
	
	private SQLiteDatabase db;
	
	/**
	 * A projection map used to select columns from the database
	 */
    private static HashMap<String, String> CONTACTS_PROJECTION_MAP;
    
    @Override
	public boolean onCreate() {
		Context context = getContext();
		DatabaseHandler dbHelper = new DatabaseHandler(context);
		db = dbHelper.getWritableDatabase();
		return db != null;
	}
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
    		String[] selectionArgs, String sortOrder) {
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    	qb.setTables(CONTACTS_TABLE_NAME);

    	switch(uriMatcher.match(uri)){
    	case CONTACTS:
    		qb.setProjectionMap(CONTACTS_PROJECTION_MAP);
    		break;
    	case CONTACT_ID:
    		qb.appendWhere( _ID + "=" + uri.getPathSegments().get(1));
    		break;
    	default:
    		throw new IllegalArgumentException("Unknown URI " + uri);
    	}

    	// With no sort order given, rows come back ordered by the name column.
    	if(sortOrder == null || sortOrder.isEmpty()){
    		sortOrder = NAME;
    	}

    	Cursor c = qb.query(
    			db,	    projection,	    selection, 
    			selectionArgs, null, null, sortOrder);
    	// Registers the cursor on this uri so the notifyChange calls in insert, update and delete
    	// tell its observers to requery.
    	c.setNotificationUri(getContext().getContentResolver(), uri);
    	return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	long rowID = db.insert(CONTACTS_TABLE_NAME, "", values);

    	// SQLiteDatabase.insert returns -1 on failure, so only a positive row id becomes an item
    	// uri, such as id 7 giving .../contacts/7, which is notified and returned; any other
    	// result throws SQLException.
    	if (rowID > 0){
    		Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
    		getContext().getContentResolver().notifyChange(_uri, null);
    		return _uri;
    	}
    	throw new SQLException("Failed to add a record into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, 
    		String[] selectionArgs) {
    	// Like delete, a single-row uri limits the change to its id as well as the selection; a
    	// null selection on the list uri touches every row.
    	if (uriMatcher.match(uri) == CONTACT_ID) {
    		// concatenateWhere joins the clauses with AND, so selection name=? with args [Ann] on
    		// contacts/3 becomes (name=?) AND (_id = ?) with args [Ann, 3]; a null selection
    		// leaves just _id = ?.
    		selection = DatabaseUtils.concatenateWhere(selection, _ID + " = ?");
    		selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) });
    	}
    	int count = db.update(CONTACTS_TABLE_NAME, values, 
    			selection, selectionArgs);
    	getContext().getContentResolver().notifyChange(uri, null);
    	return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	if (uriMatcher.match(uri) == CONTACT_ID) {
    		selection = DatabaseUtils.concatenateWhere(selection, _ID + " = ?");
    		selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) });
    	}
    	int count = db.delete(CONTACTS_TABLE_NAME, selection, selectionArgs);

    	getContext().getContentResolver().notifyChange(uri, null);
    	return count;
    }

    @Override
    public String getType(Uri uri) {
    	switch (uriMatcher.match(uri)){

    	case CONTACTS:
    		return "vnd.android.cursor.dir/vnd.example.contacts";
    	case CONTACT_ID:
    		return "vnd.android.cursor.item/vnd.example.contacts";
    	default:
    		throw new IllegalArgumentException("Unsupported URI: " + uri);
    	}
    }
    

	/**
	 * Matches numbers by prefix, so 555 finds both 5551234 and 5559999. The loop overwrites name
	 * on every row, so the result is the name of the last matching row in cursor order, or null
	 * when nothing matches. managedQuery leaves the cursor to the Activity's lifecycle, so it is
	 * not closed here.
	 */
	public String getContactName(Activity ac, String contactNumber){
		String name = null;
		 Cursor c = ac.managedQuery(CONTENT_URI, null, "number"+" LIKE ?", 
			new String[]{contactNumber +  "%"}, null);
		
		if (c != null && c.moveToFirst()) {
			do{
				name = c.getString(c.getColumnIndex( "name" ));
				
			} while (c.moveToNext());
		}
		return name;
		
	}
	
	/**
	 * Uses the same prefix match as getContactName and returns the imagePath of the last matching
	 * row, or null.
	 */
	public String getContactPhoto(Activity ac, String contactNumber){
		String path = null;
		 Cursor c = ac.managedQuery(CONTENT_URI, null, "number"+" LIKE ?", 
			new String[]{contactNumber +  "%"}, null);
		
		if (c != null && c.moveToFirst()) {
			do{
				path = c.getString(c.getColumnIndex( "imagePath" ));
				
			} while (c.moveToNext());
		}
		return path;
		
	}
	
	public List<StoreContact> getContactData(Activity ac){
		List<StoreContact> contactList = new ArrayList<StoreContact>();
		 // A null projection returns every column in table order, and the list is sorted by name.
		 Cursor c = ac.managedQuery(CONTENT_URI, null, null, null, "name");
		
		if (c != null && c.moveToFirst()) {
			do{
				StoreContact contact = new StoreContact();
				// Index 0 is read as the id because _id is the first column in CREATE_DB_TABLE;
				// its text is parsed to an int.
				contact.setID(Integer.parseInt(c.getString(0)));
				contact.setName(c.getString(c.getColumnIndex( "name" )));
				contact.setnumber(c.getString(c.getColumnIndex( "number" )));
				contact.setEmail(c.getString( c.getColumnIndex( "email" )));
				String imagePath = c.getString( c.getColumnIndex( "imagePath" ));
				// A null path leaves the image path and bitmap unset, an empty path stores a null
				// bitmap, and only a non-empty path is decoded and scaled.
				if(imagePath != null){
					if(!imagePath.equals("")){

						contact.setImgPath(imagePath);
						Bitmap btmp = ImageSettings.imageDecodeFile(new File(imagePath));
						// Scales to the fixed ImageSettings.btmpWidth by btmpHeight; if scaling
						// throws, the catch keeps the unscaled decode result.
						try{
							btmp = Bitmap.createScaledBitmap(btmp, ImageSettings.btmpWidth, ImageSettings.btmpHeight, false);
						} catch (Exception e){
						}
						contact.setBitmap(btmp);
					} else {
						contact.setBitmap(null);
					}
				}
				
			    contactList.add(contact);
				
		    } while (c.moveToNext());
		    
		}
		return contactList;
		
	}
}
