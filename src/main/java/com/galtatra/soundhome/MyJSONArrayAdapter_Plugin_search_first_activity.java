/*
 * Adapter for a settings-style list with five fixed rows, each showing a title from values and a
 * description from descriptions at the same index. getItemViewType gives positions 0 to 4 a type
 * of their own, and getView uses that type to inflate the two-line setting layout and fill it. The
 * title gets a leading newline and the description a trailing one. Texts are written only when a
 * row is first inflated; a recycled view comes back as it is, with its ViewHolder restored from
 * its tag.
 */
package com.galtatra.soundhome;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MyJSONArrayAdapter_Plugin_search_first_activity extends ArrayAdapter<String> {
	
	private final Context context;
	private final String[] values;
	private final String[] descriptions;
	ViewHolder holder;
	boolean[] checkBoxState;
	SharedPreferences	pref;
	/**
	 * Key names for the shared preferences file; the same strings are declared in the sibling
	 * adapters.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	public static final String PREFS_Checkbox_1 = "prefscheckbox1";
	public static final String PREFS_Checkbox_2 = "prefscheckbox2";
	private static final int MODE_PRIVATE = 0;
	/**
	 * values and descriptions each need at least five entries, because getView indexes both
	 * directly from 0 to 4. The super call hands values to ArrayAdapter, so the row count equals
	 * values.length.
	 */
	public MyJSONArrayAdapter_Plugin_search_first_activity(Context context, String[] values, String[] descriptions) {
	    super(context, R.layout.list_element_setting_01, values);
	    this.context = context;
	    this.values = values;
	    this.descriptions = descriptions;
	    pref = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    
	}

	@Override
	public int getItemViewType(int position){
	int type = 0;
    if (position == 0)
    {
    	type = 0;
    }else if (position == 1)
    {
    	type = 1;
    }
    else if (position == 2)
    {
    	type = 2;
    }else if (position == 3)
    {
    	type = 3;
    }
    else if (position == 4)
    {
    	type = 4;
    }
    else
    {
    	type = 999;
    }
	
	return type;
	}

	// one view type per row, so that a recycled row keeps its own texts
	@Override
	public int getViewTypeCount(){
	return 5;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    
	  // The inflater is looked up again on every call rather than kept in a field.
	  LayoutInflater mInflater = (LayoutInflater)
	      context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  
	  int type = getItemViewType(position);
	  
  // Only a fresh view is filled: the switch picks the row by type, looks up both TextViews and
  // writes its texts. For example, position 1 shows a blank line then values[1], and
  // descriptions[1] followed by a blank line.
  if (convertView == null) {
		holder = new ViewHolder();
	    
			switch (type) {
	    case 0:
	      convertView = mInflater.inflate(R.layout.list_element_setting_02, null);
	      holder.txt1 = (TextView) convertView.findViewById(R.id.setting1);
			holder.txt1.setText("\n"+values[0]);
			
			holder.txt2 = (TextView) convertView.findViewById(R.id.setting2);
			holder.txt2.setText(descriptions[0]+"\n");
			
	      break;
	    case 1:
	      convertView = mInflater.inflate(R.layout.list_element_setting_02, null);
	      holder.txt1 = (TextView) convertView.findViewById(R.id.setting1);
		  holder.txt1.setText("\n"+values[1]);
		  
		  holder.txt2 = (TextView) convertView.findViewById(R.id.setting2);
		  holder.txt2.setText(descriptions[1]+"\n");
		  
	      break;
	    case 2:
		 convertView = mInflater.inflate(R.layout.list_element_setting_02, null);
		 holder.txt1 = (TextView) convertView.findViewById(R.id.setting1);
		  holder.txt1.setText("\n"+values[2]);
		  
		  holder.txt2 = (TextView) convertView.findViewById(R.id.setting2);
		  holder.txt2.setText(descriptions[2]+"\n");
		  
	      break;
	    case 3:
	    	 convertView = mInflater.inflate(R.layout.list_element_setting_02, null);
	    	 holder.txt1 = (TextView) convertView.findViewById(R.id.setting1);
			  holder.txt1.setText("\n"+values[3]);
			  
			  holder.txt2 = (TextView) convertView.findViewById(R.id.setting2);
			  holder.txt2.setText(descriptions[3]+"\n");
			  
	      break;
	    case 4:
	    	 convertView = mInflater.inflate(R.layout.list_element_setting_02, null);
	    	 holder.txt1 = (TextView) convertView.findViewById(R.id.setting1);
			  holder.txt1.setText("\n"+values[4]);
			  
			  holder.txt2 = (TextView) convertView.findViewById(R.id.setting2);
			  holder.txt2.setText(descriptions[4]+"\n");
			  
	      break;
	    }
	  
	 
	   
	    // Storing the holder in the tag lets a recycled view skip the findViewById lookups.
	    convertView.setTag(holder);
	  }
	  else {
	    // The holder field is overwritten on every call, so it only refers to the row bound most
	    // recently.
	    holder = (ViewHolder) convertView.getTag();
	  }
	  
	return convertView;
	}
	 /**
	  * Caches the title and description TextViews of one inflated row.
	  */
	 private class ViewHolder {
			TextView txt1;
			TextView txt2;
	 }
}
