/*
 * Adapter for a player settings list with four fixed rows whose texts all come from string
 * resources: output, playback, volume and about. getViewTypeCount declares five types, and
 * getItemViewType maps positions 0 to 3 to their own types and every later position to type 4.
 * Views are therefore only recycled among rows of the same type. getView sets texts only when it
 * inflates a view and returns a recycled view unchanged. That keeps texts right because each fixed
 * row has a type of its own.
 */
package com.galtatra.soundhome;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MyJSONArrayAdapter_Settings_all_player extends ArrayAdapter<String> {
	
	private final Context context;
	private final String[] values;
	ViewHolder holder;
	boolean[] checkBoxState;
	SharedPreferences	pref;
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	public static final String PREFS_Checkbox_1 = "prefscheckbox1";
	public static final String PREFS_Checkbox_2 = "prefscheckbox2";
	private static final int MODE_PRIVATE = 0;
	/**
	 * values is passed to ArrayAdapter, so its length decides how many rows appear; none of its
	 * entries is shown, and with fewer than four entries some fixed rows never appear.
	 */
	public MyJSONArrayAdapter_Settings_all_player(Context context, String[] values) {
	    super(context, R.layout.list_element_setting_01, values);
	    this.context = context;
	    this.values = values;
	    pref = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    
	}

	@Override
	public int getViewTypeCount(){
	return 5;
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
    }
    else if (position == 3)
    {
    	type = 3;
    }
    else
    {
    	type = 4;
    }
	
	return type;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    
	  LayoutInflater mInflater = (LayoutInflater)
	      context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  
	  int type = getItemViewType(position);
	  
  // A fresh view gets the two-line setting layout, with both TextViews cached in the holder and
  // the pair of resource strings chosen by type.
  if (convertView == null) {
		holder = new ViewHolder();
	    
			switch (type) {
	    case 0:
	      convertView = mInflater.inflate(R.layout.list_element_setting_02, null);
	      
	      holder.txt1 = (TextView) convertView.findViewById(R.id.setting1);
			  holder.txt1.setText(R.string.output_conf_1);
			  
			  holder.txt2 = (TextView) convertView.findViewById(R.id.setting2);
			  holder.txt2.setText(R.string.output_conf_2);
			  
	      break;
	    case 1:
	      convertView = mInflater.inflate(R.layout.list_element_setting_02, null);
	      holder.txt1 = (TextView) convertView.findViewById(R.id.setting1);
		  holder.txt1.setText(R.string.playback_conf_1);
		  
		  holder.txt2 = (TextView) convertView.findViewById(R.id.setting2);
		  holder.txt2.setText(R.string.playback_conf_2);
		  
	      break;
	    case 2:
		 convertView = mInflater.inflate(R.layout.list_element_setting_02, null);
		 holder.txt1 = (TextView) convertView.findViewById(R.id.setting1);
		  holder.txt1.setText(R.string.volume_conf_1);
		  
		  holder.txt2 = (TextView) convertView.findViewById(R.id.setting2);
		  holder.txt2.setText(R.string.volume_conf_2);
		  
	      break;
	    case 3:
	    	 convertView = mInflater.inflate(R.layout.list_element_setting_02, null);
	    	 holder.txt1 = (TextView) convertView.findViewById(R.id.setting1);
			  holder.txt1.setText(R.string.about_settings);
			  
			  holder.txt2 = (TextView) convertView.findViewById(R.id.setting2);
			  holder.txt2.setText(R.string.about_details);
	      break;
	    // Type 4 rows only get their TextViews looked up; no text is set, so they show whatever
	    // the layout defines.
	    default:
	    	 convertView = mInflater.inflate(R.layout.list_element_setting_02, null);
	    	 holder.txt1 = (TextView) convertView.findViewById(R.id.setting1);
	    	 holder.txt2 = (TextView) convertView.findViewById(R.id.setting2);
	      break;
	    }
	  
	 
	   
	    convertView.setTag(holder);
	  }
	  else {
	    // A recycled view needs no rebinding, since only rows of its own type can reuse it.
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
