/*
 * Lists stored contacts read through a content provider and lets the user open a number in the
 * dialer, or add, update or delete a contact with an optional picture. Each add, update or delete
 * writes through the ContentResolver at TaskContract.CONTENT_URI and then runs
 * backgroundLoadListView again, which reads all contacts off the main thread and refills the
 * static Data list behind the shared adapter. The add and update dialogs share static state with
 * the picture flow: a picture click sets imgName, onActivityResult writes the picture and sets
 * fileCamera, and Save reads fileCamera. dlgSelectImage must follow an add or update dialog,
 * because it and onActivityResult draw into the imgViewCamera that dialog assigned.
 */
package com.mibeto.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.mibeto.R;
import com.mibeto.contentprovider.SpCallContantProvider;
import com.mibeto.contentprovider.TaskContract;
import com.mibeto.database.StoreContact;
import com.mibeto.mainui.MainActivity;
import com.mibeto.ui.ContactsFragment;
import com.mibeto.ui.DialerFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentDbContacts extends SherlockFragment{

	private Activity act;
	/**
	 * Static and reassigned on every onCreateView; onStart attaches the click listeners to
	 * whichever view this holds at that moment.
	 */
	public static ListView callList;
	/**
	 * Created by the first completed load and kept across instances; a null here is what makes
	 * onPreExecute show the progress bar.
	 */
	public static CustomContactListAdapter db_adapter;
	SpCallContantProvider sp;
	AlertDialog.Builder adb ;
	/**
	 * Backs db_adapter and is only cleared and refilled, never replaced; modifyItem indexes it
	 * with the list row position, so rows must follow Data order.
	 */
	static List<StoreContact> Data = new ArrayList<StoreContact>();
	ProgressBar pb;
	/**
	 * activity is set by dlgSelectImage to launch the picker; myActivity is set by dlgAddContacts
	 * and is also the fallback context for loading when the fragment is detached.
	 */
	Activity activity, myActivity;
	/**
	 * Points at the picture view of the most recently opened add or update dialog.
	 */
	public static ImageView imgViewCamera;
	/**
	 * The picture file from the last camera or gallery result, or null when there is none or the
	 * user chose No Image.
	 */
	public static File fileCamera; 
	public static File fileCamera2; 
	public static String imgName;
	/**
	 * Starts at 10000 and only grows, so imgName is 10001 after the first picture click.
	 */
	static int imageCounter = 10000;
	/**
	 * Set to true only by the No Image choice; the update Save reads it to store an empty image
	 * path.
	 */
	boolean isNoImagePressed = false;
	static Calendar c = Calendar.getInstance(); 



	@Override
	public void onCreate(Bundle savedInstanceState) {
		sp = new SpCallContantProvider();
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_db_contacts, container, false);

		callList = (ListView) view.findViewById(R.id.listView_db_contacts);
		pb = (ProgressBar) view.findViewById(R.id.progressBar1);

		act = getActivity();

		// Loads on every view creation, so a recreated view is filled from the provider again.
		backgroundLoadListView  bll = new backgroundLoadListView();
		bll.execute();

		return view;
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.contact_fragment_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);

	}

	/**
	 * Listeners are attached here because callList is only assigned in onCreateView, which runs
	 * before onStart.
	 */
	public void onStart() {
		callList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent, View v, int position, long id) {
				// The dialog is shown without blocking, so fileCamera is cleared before the user
				// picks; a picture file left from an earlier dialog is then not saved with this
				// contact.
				modifyItem(position); 
				fileCamera=null;
				return true;
			}
		});


		callList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {


				// The number is read from the row's own view, not from Data.
				TextView tv = (TextView)v.findViewById(R.id.number);
				String  phNumber = tv.getText().toString();

				FragmentManager manager = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();

				// Every known fragment is hidden, then the one tagged Fragment_2, which is cast to
				// DialerFragment below, is shown, all in one transaction.
				List<Fragment> fragments = manager.getFragments();
				if(fragments != null)
				{
					for(Fragment f : fragments)
					{
						transaction.hide(f);
					}

				}
				Fragment fragment =  manager.findFragmentByTag("Fragment_2");
				transaction.show(fragment);
				transaction.commit();




				// Tab index 1 and the title are set by hand to match the fragment just shown.
				MainActivity.tabWidget.setCurrentTab(1);
				MainActivity.tabWidget.mSelectedTab = 1;
				MainActivity.actionBarTitle.setVisibility(View.VISIBLE);
				MainActivity.actionBarTitle.setText("Dialpad");
				// Stored before the message is posted, so it is already set when the handler runs
				// on a later turn of the main loop.
				DialerFragment.phoneNumberFromCallLog = removeUnnecessaryCharacter(phNumber);
				DialerFragment frag = (DialerFragment) manager.findFragmentByTag("Fragment_2");
				Message ms = Message.obtain(frag.handler, 7);
				frag.handler.sendMessage(ms);

				// Only hides the keyboard when a view has focus; getWindowToken needs a view.
				View view = getActivity().getCurrentFocus();
				if (view != null) {  
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}




			}

		});

		super.onStart();
	}


	public String removeUnnecessaryCharacter(String number)
	{
		// Keypad letters become digits and separators are dropped; for example "+44 (20) 1234"
		// becomes "+44201234", the leading '+' triggers the regex so it ends as "44201234", while
		// "0044201234" only loses its first "00" and ends as "44201234".
		String cleanNumber = PhoneNumberUtils.stripSeparators(PhoneNumberUtils.convertKeypadLettersToDigits(number));

		if(containsChar(cleanNumber, '+'))
		{
			cleanNumber = cleanNumber.replaceAll("[\\-\\+\\.\\^:,]", ""); 
		}

		if(cleanNumber.startsWith("00"))
		{
			cleanNumber = cleanNumber.substring(2, cleanNumber.length());
		}


		return cleanNumber;
	}

	/**
	 * Looks only at the first character; an empty string throws IndexOutOfBoundsException, which
	 * is caught, so the result is false.
	 */
	public boolean containsChar(String s, char search) {
		boolean isContains =  false;
		try
		{
			if (s.charAt(0) == search) {
				isContains = true;
			}
			return isContains;
		}
		catch(IndexOutOfBoundsException ie)
		{
			return isContains;
		}

	}

	/**
	 * The choice is matched by its text: "Update" opens the update dialog and any other item, here
	 * only "Delete", opens the delete confirmation, both for Data.get(position).
	 */
	private void modifyItem(final int position) {

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppBaseTheme));
		builderSingle.setTitle("Select One ");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				getActivity(), R.xml.dlg_modify_contact);
		arrayAdapter.add("Update");
		arrayAdapter.add("Delete");

		builderSingle.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strName = arrayAdapter.getItem(which);

				if(strName.equalsIgnoreCase("Update"))
				{
					StoreContact item = Data.get(position);
					dlgUpdateContacts(getActivity(), item, position);
				}
				else
				{
					StoreContact item = Data.get(position);
					dlgDeleteContact(item, position);
				}

			}
		});
		AlertDialog ad = builderSingle.create();
		ad.show();
		// AlertDialog buttons exist only once the dialog is shown, so getButton has to follow
		// show().
		Button no = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
		no.setTextColor(getResources().getColor(R.color.holo_blue));

	}


	public void dlgAddContacts(Activity myAct)
	{
		// Kept in a field because the Save handler, the picture click and the background load all
		// use it after this method has returned.
		myActivity = myAct;
		LayoutInflater li = LayoutInflater.from(myActivity);
		View view = li.inflate(R.layout.dlg_add_contacts, null);
		adb = new AlertDialog.Builder(new ContextThemeWrapper(myActivity, R.style.AppBaseTheme));
		adb.setView(view);
		adb.setTitle("Add new contact");

		imgViewCamera = (ImageView) view.findViewById(R.id.imgViewCamera);
		final EditText etName = (EditText) view.findViewById(R.id.editTextName);
		final EditText etNumber = (EditText) view.findViewById(R.id.editTextNumber);
		final EditText etEmail = (EditText) view.findViewById(R.id.editTextEmail);



		adb.setCancelable(true);
		adb.setPositiveButton("Save", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				String imgPath , name, number, email;

				name = etName.getText().toString();
				number = etNumber.getText().toString();
				email = etEmail.getText().toString(); 



				// fileCamera is non-null only when onActivityResult stored a picture while this
				// dialog was open.
				if(fileCamera != null)   
				{
					imgPath = fileCamera.getPath();
				}
				else
					imgPath = null;

				// An empty name falls back to the number, so name "" with number "555" is stored
				// as name "555".
				if(name.equals(""))
					name = number;

				if(number.equals(""))
				{
					Toast.makeText(myActivity, "empty number",Toast.LENGTH_SHORT).show();
					// No contact will point at the new picture file, so it is deleted when the
					// number is empty.
					if(fileCamera != null)
						fileCamera.delete();
				}
				else
					addContacts(myActivity, name,number,email, imgPath);
				// Cleared after every Save, whether it was stored or refused, so the next dialog
				// starts without a picture.
				fileCamera = null;
			}
		});

		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				if(fileCamera != null)
				{
					fileCamera.delete();   
					fileCamera = null;
				}

				dialog.cancel();
			}
		});

		AlertDialog ad = adb.create();
		ad.show();

		Button bq = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
		bq.setTextColor(myActivity.getResources().getColor(R.color.holo_blue));
		final Button aq = ad.getButton(DialogInterface.BUTTON_POSITIVE);
		aq.setTextColor(myActivity.getResources().getColor(R.color.holo_blue));



		imgViewCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// imageCounter is static and only counts up from 10000, giving each picture request a
				// new imgName within this process.
				imageCounter++;
				imgName=""+imageCounter;

				dlgSelectImage(myActivity);
			}
		});

		// Save turns red and is disabled while the email is neither empty nor a full match of
		// EMAIL_ADDRESS; onTextChanged only sets the colour and afterTextChanged the enabled
		// state.
		etEmail.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if(isValidEmail(etEmail.getText().toString()) || etEmail.getText().toString().equals(""))				                              
				{
					aq.setTextColor(myActivity.getResources().getColor(R.color.holo_blue));
				}
				else
				{
					aq.setTextColor(myActivity.getResources().getColor(R.color.red));
				} 

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) { 
				if(isValidEmail(etEmail.getText().toString()) || etEmail.getText().toString().equals(""))
					aq.setEnabled(true);
				else
					aq.setEnabled(false);				

			}
		});
	}


	/**
	 * Matches the whole string, not a part of it; an empty string does not match, which is why
	 * callers test for "" separately.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	public void addContacts(Activity act, String name, String number, String email, String imagePath)
	{
		// Null picture path and email are stored as empty strings, so these columns get "" rather
		// than null.
		ContentValues values = new ContentValues();

		String path="", mEmail="";

		if(imagePath==null)
			path="";
		else
			path = imagePath;

		if(email==null)
			mEmail="";
		else
			mEmail = email;

		values.put("name", name);
		values.put("number", number);
		values.put("email",mEmail);
		values.put("imagePath", path);


		// Uses the resolver of the passed activity rather than getActivity(); the returned row URI
		// is only printed, and the list is then reloaded.
		Uri uri = act.getContentResolver().insert(TaskContract.CONTENT_URI, values);
		System.out.println("inserted ----" + uri);
		backgroundLoadListView bll = new backgroundLoadListView();
		bll.execute();

	}

	
	public void dlgUpdateContacts(Activity myAct, StoreContact item, int itemListPosition)
	{
		// Reuses the add-contact layout, filled from item; the picture is set only when the
		// contact has a bitmap, otherwise the layout's own image stays.
		LayoutInflater li = LayoutInflater.from(myAct);
		View view = li.inflate(R.layout.dlg_add_contacts, null);
		AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(myAct, R.style.AppBaseTheme));
		adb.setView(view);
		adb.setTitle("Update contact");
		// "No Image" from an earlier, cancelled dialog does not carry over
		isNoImagePressed = false;

		imgViewCamera = (ImageView) view.findViewById(R.id.imgViewCamera);
		final EditText etName = (EditText) view.findViewById(R.id.editTextName);
		final EditText etNumber = (EditText) view.findViewById(R.id.editTextNumber);
		final EditText etEmail = (EditText) view.findViewById(R.id.editTextEmail);

		etName.setText(item.getName());
		etName.setSelection(etName.getText().toString().length());
		etNumber.setText(item.getnumber());
		etEmail.setText(item.getEmail());

		Bitmap bitmap = item.getBitmap();


		if(bitmap != null)
			imgViewCamera.setImageBitmap(bitmap);


		adb.setCancelable(true);
		adb.setPositiveButton("Save", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {   
				// The row is identified by the contact's _id, not by its list position.
				int cId = item.getID();
				String name, number, email;

				// Stays null only on No Image, and updateContacts stores null as "", which clears
				// the picture.
				String imgPath = null;

				name = etName.getText().toString();
				number = etNumber.getText().toString();
				email = etEmail.getText().toString();



				// a new picture wins, "No Image" clears it, otherwise the old one is kept
				if(fileCamera != null && isNoImagePressed != true)
				{
					imgPath = fileCamera.getPath();    
				}
				else if(isNoImagePressed != true)
				{
					imgPath = item.getImgPath();
				}
				else
				{
					// Reset here so a later Save in another dialog does not clear that contact's
					// picture again.
					isNoImagePressed = false;
				}
				if(name.equals(""))
					name = number;

				if(number.equals(""))
				{
					// An empty number refuses the update and deletes any newly picked picture
					// file, which no row would reference.
					Toast.makeText(getActivity(), "empty number",Toast.LENGTH_SHORT).show();
					if(fileCamera != null)
						fileCamera.delete();
				}


				else 
					updateContacts(name,number,email, imgPath, cId, itemListPosition);

			}
		});

		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {


			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// A picture picked in this dialog is deleted on Cancel, so the stored contact
				// keeps its old file.
				if(fileCamera != null)
				{
					fileCamera.delete();
					fileCamera = null;
				}
			}
		});

		AlertDialog ad = adb.create();
		ad.show();

		Button bq = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
		bq.setTextColor(myAct.getResources().getColor(R.color.holo_blue));
		final Button aq = ad.getButton(DialogInterface.BUTTON_POSITIVE);
		aq.setTextColor(myAct.getResources().getColor(R.color.holo_blue));



		imgViewCamera.setOnClickListener(new View.OnClickListener() {


			public void onClick(View arg0) {
				imageCounter++;
				imgName=""+imageCounter;

				dlgSelectImage(myAct);
			}
		});

		etEmail.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if(isValidEmail(etEmail.getText().toString()) || etEmail.getText().toString().equals(""))				                              
				{
					aq.setTextColor(getActivity().getResources().getColor(R.color.holo_blue));
				}
				else
				{
					aq.setTextColor(getActivity().getResources().getColor(R.color.red));
				} 

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) { 
				if(isValidEmail(etEmail.getText().toString()) || etEmail.getText().toString().equals(""))
					aq.setEnabled(true);
				else
					aq.setEnabled(false);				

			}
		});

	}

	/**
	 * Deletes the row whose _id matches through a selection argument, then reloads the list; the
	 * number of deleted rows is only printed.
	 */
	private void dlgDeleteContact(final StoreContact deleteData, final int position) {


		AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppBaseTheme));
		adb.setTitle("Do you want to delete "+deleteData.getName()+"?");
		adb.setCancelable(true);

		adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				int id = deleteData.getID();

				ContentResolver cr = getActivity().getContentResolver();
				int count = cr.delete(TaskContract.CONTENT_URI, "_id = ?", new String[] { String.valueOf(id) });
				System.out.println("contact number deleted"+count);
				backgroundLoadListView bll = new backgroundLoadListView();
				bll.execute();

			}
		});
		adb.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		AlertDialog ad = adb.create();
		ad.show();

		Button no = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
		no.setTextColor(getResources().getColor(R.color.holo_blue));


		Button yes = ad.getButton(DialogInterface.BUTTON_POSITIVE);
		yes.setTextColor(getResources().getColor(R.color.holo_blue));

	}

	public void updateContacts(String name, String number, String email, String imgPath, int id, int position)
	{
		// Same empty-string rules for picture path and email as addContacts.
		ContentValues values = new ContentValues();

		String path= "", mEmail="";


		if(imgPath==null)
			path = "";
		else
			path = imgPath;
		if(email==null)
			mEmail="";
		else
			mEmail = email; 

		values.put("name", name);
		values.put("number", number);
		values.put("email",mEmail);
		values.put("imagePath", path);



		SpCallContantProvider sp = new SpCallContantProvider();
		// The contact is read before and after the update only for the printed lines; the update
		// itself matches on _id.
		StoreContact updatedContact = sp.getSingleContact(getActivity(), id);
		System.out.println("Data update -----" + updatedContact.getID() + "---"+updatedContact.getnumber());
		int count = getActivity().getContentResolver().update(TaskContract.CONTENT_URI, values, "_id = ?", new String[] { String.valueOf(id) });
		System.out.println("Data update -----" + count);

		updatedContact = sp.getSingleContact(getActivity(), id);
		System.out.println("Data update -----" + updatedContact.getID() + "---"+updatedContact.getnumber());
		backgroundLoadListView bll = new backgroundLoadListView();
		bll.execute();

	}

	/**
	 * Inner, non-static task, so it uses this fragment's callList, pb and getActivity(); a new
	 * task is run after every change.
	 */
	class backgroundLoadListView extends AsyncTask<Void, Void, Void>{

		// read in the background, handed to the shared Data list on the main thread
		List<StoreContact> loaded;


		@Override
		protected void onPostExecute(Void result) {
			// Cleared and refilled in place, not replaced, because the adapter holds this same
			// list object.
			if(Data!=null)
				Data.clear();
			Data.addAll(loaded);
			// The first load, and the first on a new list view, creates the adapter over the shared
			// static Data list and hides the progress bar; later loads refill that same list, so only
			// a notify is needed.
			if(db_adapter == null || callList.getAdapter() == null)
			{
				db_adapter = new CustomContactListAdapter(getActivity(), Data,"AppFrag");
				callList.setAdapter(db_adapter);
				ContactsFragment.mn_addContact.setVisible(true);
				pb.setVisibility(View.INVISIBLE);
			}
			else
				db_adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {		
			// The progress bar appears only while no adapter exists, so reloads after a change do
			// not show it.
			if(db_adapter == null)
				pb.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// when not attached, fall back to the activity given to dlgAddContacts
			if(getActivity()==null)
				loaded = new SpCallContantProvider().getContactData(myActivity);
			else
				loaded = new SpCallContantProvider().getContactData(getActivity());
			return null;
		}
	}


	/**
	 * Sorts the given list in place by name, ignoring case, and returns that same list; for
	 * example "bob", "Alice" becomes "Alice", "bob".
	 */
	public List<StoreContact> getSortedContact( List<StoreContact> myData)
	{
		Collections.sort(myData, new Comparator<StoreContact>() {

			@Override
			public int compare(StoreContact p1, StoreContact p2) {

				return p1.getName().compareToIgnoreCase(p2.getName());
			}
		});
		return myData;
	}

	/*-------------------------Camera------------------------*/

	public void dlgSelectImage(Activity act)
	{
		// Camera uses request code 1 and gallery 2, both started on the given activity;
		// onActivityResult below handles these two codes when their results reach this fragment.
		activity = act;
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppBaseTheme));
		builderSingle.setTitle("Select One ");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				activity, R.xml.dlg_modify_contact);
		arrayAdapter.add("Camera");
		arrayAdapter.add("Gallery");
		arrayAdapter.add("No Image");




		builderSingle.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strName = arrayAdapter.getItem(which);


				if(strName.equalsIgnoreCase("Camera"))
				{
					isNoImagePressed = false;
					Intent i = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					activity.startActivityForResult(i, 1);
				}
				else if(strName.equalsIgnoreCase("Gallery"))
				{
					isNoImagePressed = false;  
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					activity.startActivityForResult(i, 2);
				}
				else
				{
					// Only the reference is dropped; a file already written for this dialog stays
					// on storage, and the picture view shows the default camera icon.
					isNoImagePressed = true;
					if(fileCamera != null)
						fileCamera = null;
					imgViewCamera.setImageResource(R.drawable.ic_camera);
				}
			}
		});
		AlertDialog ad = builderSingle.create();
		ad.show();
		Button no = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
		no.setTextColor(activity.getResources().getColor(R.color.holo_blue));
	}
	public static String getTimeDate()
	{
		// Produces eight date digits, an underscore and six time digits; hh is the 12-hour clock
		// with no AM/PM marker, so times twelve hours apart format alike.
		Calendar cal1 = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_hhmmss");

		return dateFormat.format(cal1.getTime());


	}
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
	}

	/**
	 * The picture from the camera (request 1) or the gallery (request 2) is stored as the file in
	 * fileCamera, which Save then reads, and shown in the dialog.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data leaves fileCamera and the picture view unchanged.
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		try
		{
			Bitmap photo;
			// Request 1 reads the bitmap from the "data" extra of the capture result, while
			// request 2 decodes the full picked image from its content URI.
			if (requestCode == 1)
				photo = (Bitmap) data.getExtras().get("data");
			else if (requestCode == 2)
				photo = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(data.getData()));
			else
				return;
			// Named from imgName and the time, for example imgName 10001 gives "10001_" followed
			// by the timestamp and ".png", in the app's external files directory.
			fileCamera = new File(getActivity().getExternalFilesDir(null), imgName + "_" + getTimeDate() + ".png");
			FileOutputStream out = new FileOutputStream(fileCamera);
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			imgViewCamera.setImageBitmap(photo);
		}
		catch (IOException e)
		{
			// Any IOException, including a failed open of the gallery stream, leaves no picture,
			// so Save then falls back to the stored path or none.
			fileCamera = null;
		}
	}


}
