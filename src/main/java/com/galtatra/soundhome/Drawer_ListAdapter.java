/*
 * Builds the rows of a navigation drawer list from an array of labels, one row per label. Each row
 * shows its label and a fixed icon that is chosen only by the row's position. The label at
 * position 5 also has its second text line blanked and its arrow replaced. The order of the labels
 * in the array must therefore follow the fixed icon order from 0 to 11.
 */
package com.galtatra.soundhome;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class Drawer_ListAdapter extends ArrayAdapter<String>  {

	SharedPreferences pref;
	private final Context context;
	private final String[] values;
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	private static final int MODE_PRIVATE = 0;

	
	public Drawer_ListAdapter(Context context, String[] values) 
	{
		super(context, R.layout.drawer_list_item_2, values);

		this.context = context;
		this.values = values;
		pref = this.context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a new row on every call, with attachToRoot false so the ListView attaches the
		// row itself.
		View rowView = inflater.inflate(R.layout.drawer_list_item_2, parent, false);
		// Blocking descendant focus on both the list and the row keeps the focusable ImageButton
		// from taking focus, so a click on the row still reaches the list as an item click.
		parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		((ViewGroup) rowView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		
		ImageButton thumb_image=(ImageButton)rowView.findViewById(R.id.list_image);
		TextView title = (TextView) rowView.findViewById(R.id.title);

		TextView line = (TextView) rowView.findViewById(R.id.artist);
		ImageView arrow = (ImageView) rowView.findViewById(R.id.arrow);

		title.setText(values[position]);
		// Selecting the title lets it scroll as a marquee when the layout ellipsizes it that way.
		title.setSelected(true);

		// The icon depends only on position; for example, position 3 gets the radio icon.
		// Positions above 11 keep whatever image the layout defines.
		if	(position==0){	thumb_image.setBackgroundResource(R.drawable.ic_playing); }
		else if (position==1){	thumb_image.setBackgroundResource(R.drawable.ic_playlist);  }
		else if (position==2){	thumb_image.setBackgroundResource(R.drawable.ic_database);  }
		else if (position==3){	thumb_image.setBackgroundResource(R.drawable.ic_radio);  }
		else if (position==4){	thumb_image.setBackgroundResource(R.drawable.upnp);  }
		else if (position==5){	thumb_image.setBackgroundResource(R.drawable.ic_youtube);

		// Only the row at position 5 clears its second line and swaps its arrow image; the other
		// rows keep the layout's text and arrow.
		line.setText("");
		arrow.setImageResource(R.drawable.ic_trasp);
		}

		else if (position==6){	thumb_image.setBackgroundResource(R.drawable.ic_settings_volumio); }
		else if (position==7){	thumb_image.setBackgroundResource(R.drawable.ic_plugin); }
		else if (position==8){	thumb_image.setBackgroundResource(R.drawable.ic_new_plugin); }
		else if (position==9){	thumb_image.setBackgroundResource(R.drawable.ic_qobuz);}
		else if (position==10){	thumb_image.setBackgroundResource(R.drawable.ic_tidal);}
		else if (position==11){	thumb_image.setBackgroundResource(R.drawable.ic_donation);}

		return rowView;
	}

}
