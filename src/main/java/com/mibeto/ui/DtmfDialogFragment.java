/*
 * Builds an in-call key pad dialog in code, a line of pressed digits above a grid of twelve
 * buttons, and sends each pressed key through CallActivity.sendDTMF.
 */
package com.mibeto.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibeto.mainui.CallActivity;

/**
 * Key pad shown during a call; each key sends its digit as DTMF.
 */
public class DtmfDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Laid out three per row: 123, 456, 789, *0#.
	 */
	private static final String KEYS = "123456789*0#";
	private TextView digits;

	public static DtmfDialogFragment newInstance(int callId) {
		DtmfDialogFragment f = new DtmfDialogFragment();
		Bundle args = new Bundle();
		args.putInt("callId", callId);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		digits = new TextView(getActivity());
		digits.setTextSize(24);
		root.addView(digits);
		GridLayout grid = new GridLayout(getActivity());
		grid.setColumnCount(3);
		for (int i = 0; i < KEYS.length(); i++) {
			Button key = new Button(getActivity());
			key.setText(String.valueOf(KEYS.charAt(i)));
			key.setOnClickListener(this);
			grid.addView(key);
		}
		root.addView(grid);
		// The Close button has no listener; pressing it just dismisses the dialog.
		return new AlertDialog.Builder(getActivity()).setView(root)
				.setNegativeButton("Close", null).create();
	}

	@Override
	public void onClick(View v) {
		// The digit is read from the button label, so KEYS alone decides what is shown and sent.
		String digit = ((Button) v).getText().toString();
		digits.append(digit);
		CallActivity.sendDTMF(digit);
	}
}
