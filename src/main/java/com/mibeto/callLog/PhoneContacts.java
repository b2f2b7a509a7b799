package com.mibeto.callLog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Looks up the phone contact's display name for a number.
 */
public class PhoneContacts {
	Context context;
	String number;

	public PhoneContacts(Context context, String number) {
		this.context = context;
		this.number = number;
	}

	/** The display name of the first contact with this number, or null. */
	public String getName() {
		// Uri.encode keeps '+', spaces and other characters of the number from changing the lookup
		// path.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor c = context.getContentResolver().query(uri,
				new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			// Only the first matching contact is used; no match gives null, as a null cursor does.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			// Closing in finally also releases the cursor when getString throws.
			c.close();
		}
	}
}
