/*
 * Shows the device's phone contacts in a list and sends a tapped number to the dialer. When the
 * view is created, a synchronous query fills the adapter first. A cursor loader with id 1 then
 * runs a second query, and its cursor is swapped in when it finishes. Typing a filter runs a
 * name-prefix query instead. A row tap reads the number, shows the fragment tagged Fragment_2,
 * switches the tab and title, and passes that fragment a cleaned number.
 */
package com.mibeto.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibeto.R;
import com.mibeto.database.StoreContact;
import com.mibeto.mainui.MainActivity;
import com.mibeto.ui.ContactsFragment;
import com.mibeto.ui.DialerFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentPhoneContacts extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	ListView callList;

	String DISPLAY_NAME = Contacts.DISPLAY_NAME;
	String NUMBER = Phone.NUMBER;
	 String photo = Contacts.PHOTO_THUMBNAIL_URI;
	/**
	 * Static, so the adapter from the latest view creation is the one that the loader callbacks
	 * and every instance refer to.
	 */
	public static SimpleCursorAdapter phn_adapter;
	ProgressBar pb;
	
	/**
	 * Never filled here; the empty list is handed to the adapter as its last argument.
	 */
	List<StoreContact> strItems=new ArrayList<StoreContact>(); 
	
	private Cursor mCursor;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
	}
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_phone_contacts,
				container, false);
		

		pb = (ProgressBar) view.findViewById(R.id.progressBar1);		
		
	 	
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		
		pb.setVisibility(View.VISIBLE);
		callList = getListView();
	    getLoaderManager().initLoader(1, null, this);
	    
	    // The first cursor comes from a direct query on the main thread, so rows show before the
	    // loader finishes. onLoadFinished later swaps in the loader's cursor and closes this one.
	    // Name, number and thumbnail columns map to the row's three views in that order.
	    phn_adapter = new IndexedListAdapter (getActivity(), R.layout.row_list_item_for_contact, 
				getContacts(), new String[] {DISPLAY_NAME, NUMBER,  photo },
				new int[] {R.id.name, R.id.number,R.id.icon}  , strItems);
	    
	    
		callList.setAdapter(phn_adapter);	
		
		
			callList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
			
				
				
				TextView tv = (TextView) arg1.findViewById(R.id.number);
				String phNumber = tv.getText().toString();
				
				FragmentManager manager = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();

				// Every fragment the manager holds is hidden, so only the tagged dialer fragment
				// is visible after the commit.
				List<Fragment> fragments = manager.getFragments();
				if(fragments != null){
					for(Fragment f : fragments){
						transaction.hide(f);
					}					
				}
				
				Fragment fragment =manager.findFragmentByTag("Fragment_2");
				transaction.show(fragment);
				transaction.commit();
				
				MainActivity.tabWidget.setCurrentTab(1);
				MainActivity.tabWidget.mSelectedTab = 1;
				MainActivity.actionBarTitle.setText("Dialpad");
				
				
				// The cleaned number is stored in the dialer's static field before the message
				// with what 7 is sent to that fragment's handler.
				DialerFragment.phoneNumberFromCallLog = removeUnnecessaryCharacter(phNumber);
				DialerFragment frag =(DialerFragment) manager.findFragmentByTag("Fragment_2");
				
				Message ms=Message.obtain(frag.handler, 7);
				frag.handler.sendMessage(ms);
				
				
				View view = getActivity().getCurrentFocus(); 
                if (view != null) { 
                    InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
                }

			}
		});
		
		
		
		// The adapter's filter calls this provider on its worker thread, so the query in getCursor
		// runs off the main thread. The adapter then replaces its current cursor with the returned
		// one and closes the old one.
		phn_adapter.setFilterQueryProvider(new FilterQueryProvider() {
	        @Override
	        public Cursor runQuery(CharSequence constraint) {
	        	
	        	return getCursor(constraint.toString());
	        	
	        }
	    });
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	@Override
	public void onStart() {
	
		super.onStart();
	}
		
	
	/**
	 * Keypad letters become digits and separators are stripped. Then, if the number starts with a
	 * plus, the plus and the listed punctuation are removed, and a leading 00 is cut. Example: +44
	 * 20-7946 becomes +44207946, then 44207946; 0044 207946 becomes 0044207946, then 44207946.
	 */
	public String removeUnnecessaryCharacter(String number){

		
		number= PhoneNumberUtils.stripSeparators(PhoneNumberUtils.convertKeypadLettersToDigits(number));

		if (containsChar(number, '+')) {

			number = number.replaceAll("[\\-\\+\\.\\^:,]", "");
		}

		if (number.startsWith("00")) {

			number = number.substring(2);

		}
				


		return number;

	}
	
	
	/**
	 * Only the first character is tested; an empty string hits the caught index exception and
	 * yields false.
	 */
	public  boolean containsChar(String s, char search) {
	    try {
	        return s.charAt(0) == search;
	    } catch (IndexOutOfBoundsException e) {
	        return false;
	    }
	}
		
	 
	 @Override
	        public void onHiddenChanged(boolean hidden) {
	            super.onHiddenChanged(hidden);
	        }


	

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
        Uri CONTENT_URI = Phone.CONTENT_URI;
        String DISPLAY_NAME = Contacts.DISPLAY_NAME;
        String HAS_PHONE_NUMBER = Contacts.HAS_PHONE_NUMBER;

        String IS_PRIMARY = Phone.IS_PRIMARY;


        // Keeps contacts with a non-empty name and a phone number, and only numbers flagged as
        // primary, so a contact with no primary number does not appear.
        String selection = "((" + DISPLAY_NAME + " NOTNULL) AND ("
                + HAS_PHONE_NUMBER + "=1) AND ("
                + DISPLAY_NAME + " != '' ) AND ("
                + IS_PRIMARY + " = 1))";
        String[] selectionArgs = null;
        String sortOrder = DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        
        return new CursorLoader(getActivity(), CONTENT_URI, null, selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    	
      // Search and the other contact list become enabled only once a load completes.
      ContactsFragment.dbContact.setEnabled(true);
      ContactsFragment.mn_search.setVisible(true);
      pb.setVisibility(View.INVISIBLE);
        // swapCursor leaves the old cursor open, unlike changeCursor, so it is closed here.
        Cursor old = phn_adapter.swapCursor(data);
        if (old != null)
            old.close();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor the loader is releasing, so the list stops reading from it.
        phn_adapter.swapCursor(null);
    }

	
	 // Get a cursor for all contacts
    private Cursor getContacts()
    {
     // Run query
     Uri uri = Phone.CONTENT_URI;
        
     	// Unlike the loader's selection, this requires a visible group and does not check the
     	// name.
     	String select = "(" +
     					Contacts.IN_VISIBLE_GROUP + "= 1 AND " +
     					Contacts.HAS_PHONE_NUMBER + " = 1 AND " +
     					Phone.IS_PRIMARY + " = 1)";
     	
    	
     	String sort = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
     	
     	return getActivity().getContentResolver().query(uri, null, select, null, sort);
    }
    
    
 // Get a cursor for the contacts that
    // match the given filter string
    private Cursor getCursor(String str)
    {
    	Cursor cursor;

     if(str == null || str.length() == 0)
     {
    	 
     	cursor = getContacts();
     }
     else
     {
      	Uri uri = Phone.CONTENT_URI;
      	// The name prefix is passed as a bound argument, so typing Jo gives Jo%. This branch has
      	// no primary-number condition, so a matching contact can show one row per number.
      	String select = "("+
      					Contacts.IN_VISIBLE_GROUP + " = 1 AND " +
      					Contacts.HAS_PHONE_NUMBER + " = 1 AND " +
      					Contacts.DISPLAY_NAME + " like ?)";
      	String[] selectionArgs = new String[] { str + "%" };

      	String sort = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
      	

      	cursor = getActivity().getContentResolver().query(uri, null, select, selectionArgs, sort);
     }

     // The query gives null when the provider is unavailable; the adapter then shows no rows.
     if(cursor != null)
     {
         cursor.moveToFirst();
         System.out.println("cursor---------------------"+cursor.getCount());
     }
    
      return cursor;
    }
	

}
