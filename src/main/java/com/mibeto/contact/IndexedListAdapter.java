package com.mibeto.contact;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ImageView;

import com.mibeto.R;
import com.mibeto.database.StoreContact;

import java.util.List;

/**
 * Cursor adapter for the phone contacts list; a row without a photo shows the empty image.
 */
public class IndexedListAdapter extends SimpleCursorAdapter {
	List<StoreContact> items;

	public IndexedListAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to, List<StoreContact> items) {
		// Flags 0 means no automatic requery and no content observer on the cursor.
		super(context, layout, c, from, to, 0);
		this.items = items;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// A null or empty photo value is drawn as the empty image instead of being handed to the
		// default setViewImage.
		if (value == null || value.length() == 0) {
			v.setImageResource(R.drawable.empty_image_icon);
		} else {
			super.setViewImage(v, value);
		}
	}
}
