package com.mibeto;

import static com.mibeto.Support.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.mibeto.callLog.PhoneContacts;
import com.mibeto.contact.FetchPhoneContacts;
import com.mibeto.contentprovider.SpCallContantProvider;
import com.mibeto.contentprovider.TaskContract;
import com.mibeto.database.DatabaseHandler;
import com.mibeto.database.StoreContact;
import com.mibeto.database.StoredData;
import com.mibeto.database.zemSettings;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Registration must come before addPhoneContact, whose insert goes through the content
		// resolver to the com.android.contacts authority.
		registerContacts();
		addPhoneContact("Zara", "+971-50-1234567", "zara@example.com");
	}

	@Test
	public void phoneContactNameIsFoundByNumber() {
		assertEquals("Zara", new PhoneContacts(activity, "971501234567").getName());
		assertNull(new PhoneContacts(activity, "123").getName());
	}

	@Test
	public void appContactsProviderAnswersItsUrisOnly() {
		ContentResolver cr = activity.getContentResolver();
		ContentValues v = new ContentValues();
		v.put("name", "Carol");
		v.put("number", "0501234");
		Uri row = cr.insert(TaskContract.CONTENT_URI, v);
		Cursor one = cr.query(row, null, null, null, null);
		assertTrue(one.moveToFirst());
		assertEquals("Carol", one.getString(one.getColumnIndex("name")));
		assertEquals(1, cr.query(TaskContract.CONTENT_URI, null, null, null, null).getCount());
		assertEquals(TaskContract.CONTENT_ITEM_TYPE, cr.getType(row));
		try {
			// A path under the same authority that the provider does not know must throw
			// IllegalArgumentException rather than answer with a cursor.
			cr.query(Uri.parse("content://" + TaskContract.AUTHORITY + "/OTHER"), null, null, null, null);
			fail("unknown URI answered");
		} catch (IllegalArgumentException expected) {
		}
		assertEquals(1, cr.delete(row, null, null));
		// After the delete above, this second authority string must also answer with zero rows.
		Uri list2 = Uri.parse("content://com.mibeto.database.SpCallContantProvider/contacts");
		Cursor second = cr.query(list2, null, null, null, null);
		assertEquals(0, second.getCount());

		cr.insert(list2, v);
		// Two identical Carol rows go in and only the second one's URI is kept, so the update and
		// delete must touch that row alone: one Carol remains for the selection, then one row in
		// all.
		Uri one2 = cr.insert(list2, v);
		v.put("name", "Dora");
		assertEquals(1, cr.update(one2, v, null, null));
		assertEquals(1, cr.query(list2, null, "name = ?", new String[] { "Carol" }, null).getCount());
		assertEquals(1, cr.delete(one2, null, null));
		assertEquals(1, cr.query(list2, null, null, null, null).getCount());
	}

	@Test
	public void appContactIsFoundByItsExactId() {
		// If the table starts empty these rows get ids 1 to 10, so id 1 must be matched exactly
		// rather than also hitting 10.
		for (int i = 1; i <= 10; i++) {
			new FetchPhoneContacts(activity).insertData11("Name" + i, "050" + i, "");
		}
		SpCallContantProvider sp = new SpCallContantProvider();
		assertEquals("Name1", sp.getSingleContact(activity, 1).getName());
		activity.getContentResolver().delete(Uri.withAppendedPath(TaskContract.CONTENT_URI, "1"), null, null);
		assertNull(sp.getSingleContact(activity, 1));
	}

	@Test
	public void callLogRowsAreKeptOncePerCall() {
		DatabaseHandler db = new DatabaseHandler(activity);
		assertTrue(db.addContactsData(new StoredData("c1", "971501234567", "Dialed", "00:00:00", "01/01/2026 10:00 AM")));
		// Same call id, number and time with a new duration: the add returns false and the log
		// later shows 00:00:07, so a repeated call updates its row instead of adding a second one.
		assertFalse(db.addContactsData(new StoredData("c1", "971501234567", "Dialed", "00:00:07", "01/01/2026 10:00 AM")));
		db.addContactsData(new StoredData("c2", "555", "Dialed", "00:00:01", "01/01/2026 11:00 AM"));
		List<StoredData> log = new DatabaseHandler(activity).getDataForCallLog(activity);
		assertEquals(2, log.size());
		// The 11:00 call comes first; its number has no contact and stands as the name, whereas
		// 971501234567 is shown as Zara.
		assertEquals("555", log.get(0).getName());
		assertEquals("Zara", log.get(1).getName());
		assertEquals("00:00:07", log.get(1).getduration());
		new DatabaseHandler(activity).deleteContact(log.get(0));
		assertEquals(1, new DatabaseHandler(activity).getContactsCount());
		new DatabaseHandler(activity).deleteAllContacts();
		assertEquals(0, new DatabaseHandler(activity).getRecordCount("ContactData"));
	}

	@Test
	public void phoneContactsAreReadOnePerNumberWithEmail() {
		addPhoneContact("Adam", "555 1234", null);
		List<StoreContact> all = new FetchPhoneContacts(activity).getAllContacts();
		assertEquals(2, all.size());
		// Adam was added after Zara yet comes first, so the list is in name order; Zara's number
		// comes back as stored, not reduced to digits.
		assertEquals("Adam", all.get(0).getName());
		assertEquals("zara@example.com", all.get(1).getEmail());
		assertEquals("+971-50-1234567", all.get(1).getnumber());
		assertNotNull(new FetchPhoneContacts(activity).getContactsPhoto("000"));
	}

	@Test
	public void settingsAreStagedUntilSaved() {
		zemSettings zem = new zemSettings(activity);
		zem.setUUU("alice");
		// A fresh instance still reads "" after setUUU, so values change only in memory until
		// save.
		assertEquals("", new zemSettings(activity).getUUU());
		zem.save();
		assertEquals("alice", new zemSettings(activity).getUUU());
	}
}
