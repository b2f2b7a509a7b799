/*
 * Reads the device contacts through the platform ContactsContract provider. getAllContacts builds
 * a flat list of StoreContact entries; the two photo methods look a contact up by phone number and
 * return its thumbnail or full-size photo, using the empty_image_icon drawable when there is none.
 * insertData11 writes a name, number and email to the app's TaskContract provider. The photo
 * lookups reassign the shared cr field on each call.
 */
package com.mibeto.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.mibeto.R;
import com.mibeto.contentprovider.TaskContract;
import com.mibeto.database.StoreContact;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FetchPhoneContacts {
	Context context_;
	String contactName;
	ContentResolver cr;
	/**
	 * Set by getContactsPhoto to the contact URI of its latest match; the value persists between
	 * calls.
	 */
	Uri photoUri = null;

	public FetchPhoneContacts(Context mContext) {
		context_ = mContext;
	}

	/**
	 * Walks every contact in display-name order and adds one StoreContact per phone row. A contact
	 * with three numbers yields three entries sharing name, email and photo.
	 */
	public List<StoreContact> getAllContacts() {
		List<StoreContact> nameList = new ArrayList<StoreContact>();
		String image_uri = "";
		ContentResolver cr = context_.getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, "display_name ASC");
		// null when the contacts provider is unavailable: no contacts
		if (cursor == null)
			return nameList;
		while (cursor.moveToNext()) {
			
			Bitmap bitmap=null;
			String emailAddress = "";
			
			String number = null;
			String contactId = cursor.getString(cursor
					.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
			// Thumbnail photo stream for this contact, null when it has none; it is decoded and
			// closed further down.
			InputStream input = ContactsContract.Contacts
				    .openContactPhotoInputStream(context_.getContentResolver(),ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));
			
			String displayName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));			
			Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);			
			
			// Only the first email row is used, because the loop breaks after one; a contact with
			// no email keeps the empty string.
			while (emailCur.moveToNext())
			{
				String email = emailCur.getString(emailCur
						.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				 emailAddress = email;				
				break;
			}
			
			emailCur.close();
			
			
			if (input != null)
			{
				System.out.println(Uri.parse(image_uri));
			    bitmap = BitmapFactory.decodeStream(input);			  
			    try {
			    	input.close();
			    } catch (IOException e) {
			    }
			}

			// HAS_PHONE_NUMBER is read as a string and parsed; a contact whose value is 0 adds no
			// entry at all.
			if (Integer.parseInt(cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
				Cursor pCur = cr.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = ?", new String[] { id }, null);
				while (pCur.moveToNext()) {
					int phoneType = pCur
							.getInt(pCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					String phoneNumber = pCur
							.getString(pCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					// Mobile, home, work and other numbers set number. A row of any other type
					// leaves number at the previous row's value, or null on the first row.
					switch (phoneType) {
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
						number = phoneNumber;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
						number = phoneNumber;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
						number = phoneNumber;
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
						number = phoneNumber;
						break;
					}

					StoreContact item = new StoreContact();
					item.setName(displayName);
					item.setnumber(number);	
					item.setEmail(emailAddress);
					item.setBitmap(bitmap);
					
					nameList.add(item);

				}
				pCur.close();
				
			}

		}
		// The email and phone cursors are closed inside the loop; this outer cursor is closed
		// after the last contact.
		cursor.close();

		return nameList;
	}

	/**
	 * Inserts one row with name, number and email columns into the TaskContract provider through
	 * the content resolver.
	 */
	public void insertData11(String name, String phoneNo ,String email) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("number", phoneNo);
		values.put("email", email);	
		context_.getContentResolver().insert(TaskContract.CONTENT_URI,
				values);
	}

	// For small size image
	public Bitmap getContactsPhoto(final String phoneNumber) {

		// Looks the number up through PhoneLookup and returns the first match's thumbnail. The
		// number is encoded because it becomes a path segment, where characters such as spaces, /
		// or # would otherwise alter the URI.
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));

		cr = context_.getContentResolver();

		Cursor contact = cr.query(uri, new String[] { ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

		Bitmap photo;

		// Only the first matching contact is used. No match, no contacts provider, or a contact
		// without a photo, gives the empty_image_icon bitmap.
		if (contact != null && contact.moveToFirst()) {
			long userId = contact.getLong(contact.getColumnIndex(ContactsContract.PhoneLookup._ID));

			photoUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, userId);

			contact.close();

			if (photoUri != null) {
				final InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, photoUri);

				if (input != null) {
					photo = BitmapFactory.decodeStream(input);
					try {
						input.close();
					} catch (IOException e) {
					}
				} else {
					/*input not found */
					photo = BitmapFactory.decodeResource(context_.getResources(),
							R.drawable.empty_image_icon);
				}
			} else {
				/* photo not found */
				photo = BitmapFactory.decodeResource(context_.getResources(),
						R.drawable.empty_image_icon);
			}
		} else {
			/*contact not found */
			if (contact != null)
				contact.close();
			photo = BitmapFactory.decodeResource(context_.getResources(),
					R.drawable.empty_image_icon);
		}

		return photo;
	}
	/*Get large image */
	public Bitmap getLargeContactsPhoto(String phoneNumber) {

		// Uses the same lookup as getContactsPhoto, but reads the contact's DISPLAY_PHOTO sub-URI,
		// which serves the full-size image rather than the thumbnail; the contact URI stays local,
		// so photoUri keeps its value.
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));

		cr = context_.getContentResolver();

		Cursor contact = cr.query(uri, new String[] { ContactsContract.PhoneLookup._ID,
				ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

		Bitmap photo;

		if (contact != null && contact.moveToFirst()) {
			long userId = contact.getLong(contact.getColumnIndex(ContactsContract.PhoneLookup._ID));

			Uri person = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, userId);
			Uri largePhotoUri = Uri.withAppendedPath(person,
					ContactsContract.Contacts.Photo.DISPLAY_PHOTO);

			contact.close();

			if (largePhotoUri != null) {
				photo = null;
				try {
					// When the contact has no display photo, this open throws, and the catch gives
					// the placeholder as every other path does.
					AssetFileDescriptor fd = context_.getContentResolver().openAssetFileDescriptor(largePhotoUri,"r");
					InputStream input = fd.createInputStream();

					if (input != null) {
						photo = BitmapFactory.decodeStream(input);
					} else {
						/*input not found */
						photo = BitmapFactory.decodeResource(context_.getResources(),R.drawable.empty_image_icon);
					}
					// The descriptor is closed only after decoding has read the stream.
					fd.close();
				} catch (IOException ioe) {
					photo = BitmapFactory.decodeResource(context_.getResources(),R.drawable.empty_image_icon);
				}
			} else {
				/*  photo not found */
				photo = BitmapFactory.decodeResource(context_.getResources(),
						R.drawable.empty_image_icon);
			}
		} else {
			/*  contact not found */
			if (contact != null)
				contact.close();
			photo = BitmapFactory.decodeResource(context_.getResources(),
					R.drawable.empty_image_icon);
		}

		return photo;
	}


}
