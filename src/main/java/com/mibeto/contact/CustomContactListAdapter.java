/*
 * Backs a filterable Android list of StoreContact entries, drawing each as a
 * row_list_item_for_contact view with photo, name, number and email. It keeps two lists:
 * filterItems is the full list given at construction, and items is what the view currently shows.
 * getFilter hands out one ValueFilter, created on first use; it matches names against a typed
 * constraint, and its results replace items before the view is told to redraw.
 */
package com.mibeto.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibeto.R;
import com.mibeto.database.StoreContact;

import java.util.ArrayList;
import java.util.List;

public class CustomContactListAdapter extends BaseAdapter implements Filterable
{
	Context context;
	List<StoreContact> items;
	/**
	 * Full list that every filter pass searches, instead of the currently shown items, so widening
	 * the constraint can bring entries back.
	 */
	List<StoreContact> filterItems;
	
	String status;
	StoreContact sd;
	String fragName;
	private ValueFilter valueFilter;
	public CustomContactListAdapter() {}

	public CustomContactListAdapter(Context context, List<StoreContact> items,String fragName) {
		this.context = context;
		this.items = items;
		// Both fields start as the same list, so the view shows every entry until a filter runs.
		filterItems=items;
		this.fragName=fragName;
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
		View rowView = mInflater.inflate(R.layout.row_list_item_for_contact, parent, false);

		ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
		TextView tv_name = (TextView) rowView.findViewById(R.id.name);
		TextView tv_number = (TextView) rowView.findViewById(R.id.number);
		TextView tv_email = (TextView) rowView.findViewById(R.id.email);
		
		sd = items.get(position);
			
		// set value into textview
		String name = sd.getName();
		if (sd.getBitmap() != null) {
			imageView.setImageBitmap(sd.getBitmap());
		} else {
			imageView.setImageResource(R.drawable.empty_image_icon);
		}

		tv_name.setText(name);
		tv_number.setText((sd.getnumber()));
		tv_email.setText(sd.getEmail());
		
		 

		return rowView;
	}
	@Override
	public Filter getFilter() {
		// Created on the first request and reused afterwards, so repeated calls share one filter.
		if (valueFilter == null)
		{
			valueFilter = new ValueFilter();
		}
		return valueFilter;
	}
	private class ValueFilter extends Filter
	{

		/**
		 * Keeps entries whose name contains the constraint regardless of case, by upper-casing
		 * both sides; "an" matches "Anna" and "Dan". Each match is a new StoreContact copying
		 * name, number, email and bitmap. A null or empty constraint returns the full list itself.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults results = new FilterResults();
			if (constraint != null && constraint.length() > 0)
			{
				List<StoreContact> filterList=new ArrayList<StoreContact>();
				for (int i = 0; i < filterItems.size(); i++)
				{
					if ((filterItems.get(i).getName().toUpperCase()).contains(constraint.toString().toUpperCase()))
					{
						 StoreContact contacts=new  StoreContact();
						   contacts.setName(filterItems.get(i).getName());
						   contacts.setnumber(filterItems.get(i).getnumber());
						   contacts.setEmail(filterItems.get(i).getEmail());
						   contacts.setBitmap(filterItems.get(i).getBitmap());
						 filterList.add(contacts);
					}
				}
				results.count = filterList.size();
				results.values = filterList;
			} else
			{
				results.count = filterItems.size();
				results.values = filterItems;
			}
			return results;
		}

		/**
		 * Android's Filter calls this on the UI thread; replacing items first and then calling
		 * notifyDataSetChanged makes getCount and getView read the new list.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {

			items = (ArrayList<StoreContact>) results.values;
			notifyDataSetChanged();
		}

	}
}
