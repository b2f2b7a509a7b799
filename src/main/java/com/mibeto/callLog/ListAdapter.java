/*
 * Feeds a list of StoredData call records to an Android list view, inflating one row_list_item
 * view per position and filling its image, name, number, status, duration and date fields. Each
 * row also shows an age text, such as "3 hours ago", that lastCallTime builds by parsing the
 * record's date string and comparing it with the current time.
 */
package com.mibeto.callLog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibeto.R;
import com.mibeto.database.StoredData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListAdapter extends BaseAdapter {
	Context context;
	List<StoredData> items;
	Activity myActivity;
	String status;
	/**
	 * Record of the row being built; getView overwrites it on every call, so between calls it
	 * holds the last bound record.
	 */
	StoredData sd;

	public ListAdapter(Activity activity, List<StoredData> items) {
		this.context = activity.getApplicationContext();
		this.items = items;
		myActivity = activity;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = mInflater.inflate(R.layout.row_list_item, parent, false);

		ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
		TextView tv_name = (TextView) rowView.findViewById(R.id.name);
		TextView tv_number = (TextView) rowView.findViewById(R.id.number);
		TextView tv_callStatus = (TextView) rowView
				.findViewById(R.id.callerStatus);
		TextView tv_lastCall = (TextView) rowView
				.findViewById(R.id.lastCallHours);
		TextView tv_duration = (TextView) rowView.findViewById(R.id.duration);
		TextView tv_date = (TextView) rowView.findViewById(R.id.date);

		sd = items.get(position);

		System.out.println("position========="+position);
		// set value into textview
		String name = sd.getName();
		// Names of 13 or more characters are cut to their first 13 and get "..." appended: a
		// 15-character name shows as 13 characters plus "...", and a 13-character name also gains
		// the suffix.
		if(name.length()>=13)
		{
			 name = name.subSequence(0, 13)+"...";
		}
		// Records without a bitmap show the empty_image_icon drawable instead.
		if (sd.getBitmap() != null) {
			imageView.setImageBitmap(sd.getBitmap());
		} else {
			imageView.setImageResource(R.drawable.empty_image_icon);
		}

		tv_name.setText(name);
		tv_number.setText((sd.getnumber()));
		tv_callStatus.setText((sd.getcallerStatus()));
		tv_lastCall.setText(lastCallTime(sd.getdate()));
		tv_duration.setText((sd.getduration()));
		tv_date.setText(sd.getdate());

		return rowView;
	}

	/**
	 * Parses a date in dd/MM/yyyy hh:mm a form and divides the elapsed milliseconds into whole
	 * units, returning the largest unit still below its next step. Months count as 30 days and
	 * years as 12 such months.
	 */
	@SuppressWarnings("null")
	public String lastCallTime(String date) {
		Date oldDate;
		Date currentDate;
		

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd/MM/yyyy hh:mm a");
		

		try {
			oldDate = dateFormat.parse(date);
			currentDate = new Date();

			// Example: a call 90 minutes ago gives seconds 5400, minutes 90 and hours 1, so the
			// hour branch returns "1 hour ago"; 45 days gives month 1 and "1 month ago".
			long diff = currentDate.getTime() - oldDate.getTime();
			long seconds = diff / 1000;
			long minutes = seconds / 60;
			long hours = minutes / 60;
			long days = hours / 24;
			long month = days / 30;
			long years = month / 12;

			// A date that fails to parse, is not before now, or is 20 or more years old reaches
			// the final return and gives null.
			if (oldDate.before(currentDate)) {

				

				// Anything under a minute reads "0 minute ago" rather than a count of seconds.
				if (seconds < 60) {
					return "0 minute ago";
				} else if (minutes < 60) {
					return (minutes > 1) ? minutes + " minutes ago": minutes + " minute ago";
				} else if (hours < 24) {
					return (hours > 1) ? hours + " hours ago" : hours
							+ " hour ago";
				} else if (days < 30) {
					return (days > 1) ? days + " days ago" : days + " day ago";

				} else if (month < 12) {
					return (month > 1) ? month + " months ago" : month
							+ " month ago";

				} else if (years < 20) {
					return (years > 1) ? years + " years ago" : years
							+ " year ago";

				}

				

			}
		}

		catch (ParseException e) {
			e.printStackTrace();
		}

		return null;
	}
}
