package com.mibeto.callLog;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.mibeto.database.DatabaseHandler;
import com.mibeto.database.StoredData;
import com.mibeto.mainui.MainActivity;
import com.mibeto.ui.DialerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The call log tab. The list and its adapter are static, because MainActivity.updatecallLog adds
 * rows to them from fresh instances.
 */
public class CallLogFragment extends SherlockListFragment {
	public static final List<StoredData> callLogs = new ArrayList<StoredData>();
	public static ListAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is static and outlives the fragment, so it is cleared before the reload;
		// otherwise a recreated tab would show each stored call twice.
		callLogs.clear();
		callLogs.addAll(new DatabaseHandler(getActivity()).getDataForCallLog(getActivity()));
		adapter = new ListAdapter(getActivity(), callLogs);
		setListAdapter(adapter);
	}

	/** Hands the row's number to the dial pad, as the contact lists do. */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((MainActivity) getActivity()).showTab(1);
		// position indexes callLogs directly, so the adapter must show its rows in list order.
		DialerFragment.phoneNumberFromCallLog = callLogs.get(position).getnumber();
		DialerFragment dialer = (DialerFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag("Fragment_2");
		// The number is stored before message 7 is sent, so the dial pad's handler finds it when
		// the message arrives.
		dialer.handler.sendMessage(Message.obtain(dialer.handler, 7));
	}
}
