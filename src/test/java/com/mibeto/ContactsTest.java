/*
 * Robolectric tests of the contacts tab: the phone contact list with search and dialling, the
 * small-device list, the system add form, and app contacts kept in SpCallContantProvider with
 * adding, validation, photo, search and deletion. setUp starts the operator server, opens the main
 * screen, clears the static app contact adapter, adds two phone contacts and opens tab 2, whose
 * fragment is found under "Fragment_3". Dialogs are reached as the latest AlertDialog after the
 * main looper is idled, and the tests wait on static adapters that the fragments fill later.
 */
package com.mibeto;

import static com.mibeto.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.mibeto.contact.FetchPhoneContacts;
import com.mibeto.contact.FragmentDbContacts;
import com.mibeto.contact.FragmentPhoneContacts;
import com.mibeto.contact.FragmentPhoneForSmallDevices;
import com.mibeto.contentprovider.SpCallContantProvider;
import com.mibeto.database.StoreContact;
import com.mibeto.mainui.MainActivity;
import com.mibeto.ui.ContactsFragment;

import operator.OperatorServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	OperatorServer server;
	MainActivity main;
	ContactsFragment contacts;

	@Before
	public void setUp() throws Exception {
		server = startOperator();
		main = openMain(server, "alice", "secret");
		// Reset so the waits below see this test's adapter, not one left over from an earlier
		// test.
		FragmentDbContacts.db_adapter = null;
		// One number with a plus sign and dashes, one with a space, so the dialled form of a
		// number can be checked.
		addPhoneContact("Zara", "+971-50-1234567", "zara@example.com");
		addPhoneContact("Adam", "555 1234", null);
		MainActivity.tabWidget.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		contacts = (ContactsFragment) main.getSupportFragmentManager().findFragmentByTag("Fragment_3");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void phoneContactsAreListedFilteredAndDialled() throws Exception {
		// Both phone contacts must be listed, and typing "Za" must narrow the list to one.
		waitFor(() -> FragmentPhoneContacts.phn_adapter.getCount() == 2);
		ContactsFragment.inputSearch.setText("Za");
		waitFor(() -> FragmentPhoneContacts.phn_adapter.getCount() == 1);
		ListView list = (ListView) contacts.getView().findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The dial pad must get the number with only its digits, and the dial pad tab must be
		// selected.
		assertEquals("971501234567", text(main, R.id.phonedialpad));
		assertEquals(1, MainActivity.tabWidget.mSelectedTab);
		// the contacts provider becomes unavailable: the search finds nothing
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, null);
		// With no provider the filter query must return null and the full read must be empty,
		// while the large photo lookup must still return something.
		assertNull(FragmentPhoneContacts.phn_adapter.runQueryOnBackgroundThread("Za"));
		assertTrue(new FetchPhoneContacts(main).getAllContacts().isEmpty());
		assertNotNull(new FetchPhoneContacts(main).getLargeContactsPhoto("5551234"));
	}

	@Test
	public void smallDeviceListReadsPhoneContactsAndDials() throws Exception {
		// Static data and adapter are cleared so the fragment loads from scratch.
		FragmentPhoneForSmallDevices.Data = null;
		FragmentPhoneForSmallDevices.phn_adapter = null;
		final FragmentPhoneForSmallDevices small = new FragmentPhoneForSmallDevices();
		contacts.getChildFragmentManager().beginTransaction().add(R.id.contacts_container, small, "C_Fragment_2").commit();
		waitFor(() -> small.getListView().getAdapter() != null);
		ListView list = small.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 must be Zara's, so the list is expected to put Adam first.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("971501234567", text(main, R.id.phonedialpad));
	}

	@Test
	public void addNewContactOpensTheSystemForm() {
		contacts.getView().findViewById(R.id.add_new_contacts).performClick();
		// Only the action of the started intent is checked.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, intent.getAction());
	}

	AlertDialog dialog() {
		// Idles first so the dialog's show has run.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void fillContact(AlertDialog d, String name, String number, String email) {
		((EditText) d.findViewById(R.id.editTextName)).setText(name);
		((EditText) d.findViewById(R.id.editTextNumber)).setText(number);
		((EditText) d.findViewById(R.id.editTextEmail)).setText(email);
	}

	void save(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void longClickFirst(ListView list) {
		// Calls the long-click listener directly with row 0's view.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
	}

	/**
	 * Native graphics so the camera bitmap and the saved photo are real images.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void appContactIsAddedUpdatedWithAPhotoFoundAndDeleted() throws Exception {
		contacts.getView().findViewById(R.id.DBContacts_btn).performClick();
		waitFor(() -> FragmentDbContacts.db_adapter != null);
		contacts.onOptionsItemSelected(ContactsFragment.mn_addContact);
		AlertDialog add = dialog();
		fillContact(add, "Carol", "", "");
		save(add);
		// An empty number must be refused with a toast.
		assertEquals("empty number", ShadowToast.getTextOfLatestToast());

		contacts.onOptionsItemSelected(ContactsFragment.mn_addContact);
		add = dialog();
		fillContact(add, "Carol", "0501234", "not an email");
		// An invalid email must keep Save disabled until a valid one is typed; the saved contact
		// must then be the only row.
		assertFalse(add.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		((EditText) add.findViewById(R.id.editTextEmail)).setText("carol@example.com");
		save(add);
		waitFor(() -> FragmentDbContacts.db_adapter.getCount() == 1);

		// Row action 0 opens the update dialog; choice 0 of the camera icon's menu must start an
		// image capture for a result.
		longClickFirst(FragmentDbContacts.callList);
		shadowOf(dialog()).clickOnItem(0);
		AlertDialog update = dialog();
		update.findViewById(R.id.imgViewCamera).performClick();
		shadowOf(dialog()).clickOnItem(0);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Intent result = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		// The result is given to the main activity, which hands it to the contacts tab; the
		// picture must then be written to FragmentDbContacts.fileCamera.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, result);
		File photo = FragmentDbContacts.fileCamera;
		assertTrue(photo.exists());
		// After saving, the provider must return that file's path for the number and the row must
		// carry a bitmap.
		save(update);
		waitFor(() -> photo.getPath().equals(new SpCallContantProvider().getContactPhoto(main, "0501234")));
		waitFor(() -> FragmentDbContacts.db_adapter.getCount() == 1
				&& ((StoreContact) FragmentDbContacts.db_adapter.getItem(0)).getBitmap() != null);

		// "No Image" in a cancelled update leaves the photo of the next update alone
		longClickFirst(FragmentDbContacts.callList);
		shadowOf(dialog()).clickOnItem(0);
		AlertDialog cancelled = dialog();
		cancelled.findViewById(R.id.imgViewCamera).performClick();
		shadowOf(dialog()).clickOnItem(2);
		// Cancel discards this dialog; the next update is then saved without touching the image.
		cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		longClickFirst(FragmentDbContacts.callList);
		shadowOf(dialog()).clickOnItem(0);
		save(dialog());
		assertEquals(photo.getPath(), new SpCallContantProvider().getContactPhoto(main, "0501234"));

		// Search must ignore case: "zz" hides the contact and "car" finds Carol.
		ContactsFragment.inputSearch.setText("zz");
		waitFor(() -> FragmentDbContacts.db_adapter.getCount() == 0);
		ContactsFragment.inputSearch.setText("car");
		waitFor(() -> FragmentDbContacts.db_adapter.getCount() == 1);

		longClickFirst(FragmentDbContacts.callList);
		// Row action 1, confirmed, must delete the contact from the provider.
		shadowOf(dialog()).clickOnItem(1);
		save(dialog());
		waitFor(() -> new SpCallContantProvider().getContactName(main, "0501234") == null);
	}

	@Test
	public void appContactsAreListedAgainInANewView() throws Exception {
		contacts.getView().findViewById(R.id.DBContacts_btn).performClick();
		waitFor(() -> FragmentDbContacts.db_adapter != null);
		// A second instance must still get its list adapter although the static db_adapter is
		// already set.
		final FragmentDbContacts again = new FragmentDbContacts();
		contacts.getChildFragmentManager().beginTransaction().add(R.id.contacts_container, again, "again").commit();
		waitFor(() -> again.getView() != null
				&& ((ListView) again.getView().findViewById(R.id.listView_db_contacts)).getAdapter() != null);
	}
}
