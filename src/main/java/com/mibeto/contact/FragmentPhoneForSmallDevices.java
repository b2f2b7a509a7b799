/*
 * Shows contacts as a list of StoreContact objects gathered on a background task, and sends a
 * tapped number to the dialer. onCreateView shows the progress bar and starts the task. The task
 * fetches only when the static list is still null, then builds or refreshes the adapter on the
 * main thread and sets it on the list. onStart attaches the click handler. That handler switches
 * to the fragment tagged Fragment_2 and hands it a cleaned number.
 */
package com.mibeto.contact;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibeto.R;
import com.mibeto.database.StoreContact;
import com.mibeto.mainui.MainActivity;
import com.mibeto.ui.ContactsFragment;
import com.mibeto.ui.DialerFragment;

import java.util.List;

/**
 * A contact list variant that loads StoreContact objects on a background task instead of a cursor
 * loader. Data and the adapter are static, so they survive recreation of the fragment; a new
 * activity gets a new adapter.
 */
public class FragmentPhoneForSmallDevices extends ListFragment {
	ListView callList;

	ProgressBar pb;
	public static CustomContactListAdapter phn_adapter;
	/**
	 * Null until the first fetch; after that only doInBackground reads it and never reassigns it,
	 * so later contact changes are not picked up while the class stays loaded.
	 */
	public static List<StoreContact> Data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_phone_contacts,
				container, false);
		

		pb = (ProgressBar) view.findViewById(R.id.progressBar1);

		
		// The task starts on every view creation; it skips the fetch itself when Data is already
		// set.
		new backgroundLoadListView().execute();

		
		return view;
	}

	
	@Override
	public void onStart() {
		

		// The list view exists only after onCreateView returns, so the listener is attached here.
		callList = getListView();

		
		

		// Hides every fragment, shows the one tagged Fragment_2, switches to tab 1, then passes
		// the cleaned number through the dialer's static field and a message with what 7.
		callList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
			
				
				
				TextView tv = (TextView) arg1.findViewById(R.id.number);
				String phNumber = tv.getText().toString();
				
				FragmentManager manager = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();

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
		
		super.onStart();
	}
	
	
	
	
	
	/**
	 * Example: 00-1-555 becomes 001555 once separators go. It has no leading plus, so the 00 cut
	 * leaves 1555.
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
	 * Matches only at index 0; an empty string returns false via the caught exception.
	 */
	public  boolean containsChar(String s, char search) {
	    try {
	        return s.charAt(0) == search;
	    } catch (IndexOutOfBoundsException e) {
	        return false;
	    }
	}
		
	 
	 
	 class backgroundLoadListView extends AsyncTask<Void, Void, Void> {

		 

			@Override
			protected void onPreExecute() {

				pb.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {

				// The contacts are fetched on the background thread only on the first run; later
				// runs go straight to onPostExecute.
				if (Data == null) {
					FetchPhoneContacts all = new FetchPhoneContacts(getActivity());
					Data = all.getAllContacts();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The first completion, and the first for a new activity, builds the adapter and
				// enables the other contact list. Later runs reuse the static adapter, which still
				// wraps the same Data list.
				if (phn_adapter==null || phn_adapter.context != getActivity()) {
					phn_adapter = new CustomContactListAdapter(getActivity(),
							Data,"PhoneFrag");
					ContactsFragment.dbContact.setEnabled(true);
				} else {
					phn_adapter.notifyDataSetChanged();
				}

				// The adapter is set on every run, even when reused, so a newly created list view
				// also gets it.
				callList.setAdapter(phn_adapter);
				ContactsFragment.mn_search.setVisible(true);
				pb.setVisibility(View.INVISIBLE);

			}

		}

}
