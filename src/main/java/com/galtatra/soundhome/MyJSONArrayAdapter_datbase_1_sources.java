/*
 * Turns a JSONArray of source entries into list rows, each showing the entry's "name" as a
 * scrolling label and an icon chosen from its "uri" or "fstype". getView reuses recycled rows
 * through a ViewHolder kept as the row's tag, then rebinds text and icon for the given position.
 * Icons are bundled drawables loaded through Picasso with an offline network policy and scaled to
 * three quarters of img_size. Shared preferences are opened once in the constructor and read again
 * on every getView call.
 */
package com.galtatra.soundhome;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJSONArrayAdapter_datbase_1_sources extends BaseAdapter {
	private final Context context;
	/**
	 * Backing array for all rows; getCount and getView index into it directly, so only isEmpty
	 * copes with it being null.
	 */
	JSONArray data = null;
	/**
	 * Edge length used to size row icons; the constructor replaces this default.
	 */
	int img_size=60;
    SharedPreferences pref;
    /**
     * Preference file and key names match those in the track adapter, so both read the same stored
     * room number and addresses.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String PREFS_IP_ARRAY = "prefsIparray";
    public static final String PREFS_IP1 = "prefsIp1";
    public static final String PREFS_IP2 = "prefsIp2";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_IP4 = "prefsIp4";
    public static final String PREFS_IP5 = "prefsIp5";
    public static final String PREFS_CURR_SONGID = "prefssongid";
    public static final String PREFS_CURRENT = "prefsCurrent";
    /**
     * Same value as Context.MODE_PRIVATE, declared here because the adapter is not itself a
     * Context.
     */
    private static final int MODE_PRIVATE = 0;

    public MyJSONArrayAdapter_datbase_1_sources(Context context, int img_size, JSONArray data) {
    	this.context = context;
    	this.data = data;
    	this.img_size = img_size;
    	pref = this.context.getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // Needs data to be non-null; a null array throws here.
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        // Gives null, after printing the stack trace, when the position is out of range or the
        // element is not a JSON object.
        JSONObject jsonObject = null;
		try {
			jsonObject = data.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return jsonObject;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the index into the array.
        return position;
    }

    @Override
    public boolean hasStableIds() {
    	return true;
    }
    
    @Override
    public boolean isEmpty() {
    	return data == null || data.length() == 0;
    }

     @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		final String ip_str_global;
		// The stored room number "1" to "5" picks which saved address key is read; any other value
		// reads none of them.
		int its_song_id = pref.getInt(PREFS_CURR_SONGID, -1);
		String room_curr = pref.getString(PREFS_CURRENT, "");
		if (room_curr.compareTo("1")==0){
			ip_str_global = pref.getString(PREFS_IP1, null);
		}
		else if (room_curr.compareTo("2")==0){
			ip_str_global = pref.getString(PREFS_IP2, null);
		}
		else if (room_curr.compareTo("3")==0){
			ip_str_global = pref.getString(PREFS_IP3, null);
		}
		else if (room_curr.compareTo("4")==0){
			ip_str_global = pref.getString(PREFS_IP4, null);
		}
		else if (room_curr.compareTo("5")==0){
			ip_str_global = pref.getString(PREFS_IP5, null);
		}
		
		
        JSONObject obj = null;
		try {
			// The element is cast straight to JSONObject, so a non-object element throws
			// ClassCastException, which is not caught here.
			obj = (JSONObject) data.get(position);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        
        final ViewHolder holder;
        // A row is inflated only when there is no recycled view; otherwise the holder saved in the
        // tag is reused and the findViewById lookups are skipped.
        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater) context
        			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = inflater.inflate(R.layout.list_element_2, parent, false);

        	holder = new ViewHolder();
        	holder.aq = new AQuery(convertView);
        	holder.textView = (TextView) convertView.findViewById(R.id.label);
        	holder.folder_song = (ImageView) convertView.findViewById(R.id.folder_song);
        	holder.add = (Button) convertView.findViewById(R.id.add_playlist_button);
        	convertView.setTag(holder);
        }
        else 
        	holder = (ViewHolder) convertView.getTag();
        
        
        // A fresh AQuery bound to the row is created on every bind, replacing the one made at
        // inflation.
        holder.aq = new AQuery(convertView);
        // A TextView must be selected for marquee ellipsizing to scroll, and horizontal scrolling
        // below keeps the text on one line.
        holder.textView.setSelected(true);
		String title = null;
		String uri = null;
		String fstype = null;
		// Each key is read only when present and non-null, so a missing field leaves its local
		// null and the label is set to null text.
		try {
			if (!obj.isNull("name"))
				title = obj.getString("name");			
			if (!obj.isNull("uri"))
				uri = obj.getString("uri");
			if (!obj.isNull("fstype"))
				fstype = obj.getString("fstype");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		holder.textView.setHorizontallyScrolling(true);
		holder.textView.setText(title);
		// Every row's add button gets the invisible background, whatever the entry is.
		holder.add.setBackgroundResource(R.drawable.invisible);
		
        // uri is compared exactly against fixed names and the first match wins; an entry matching
        // none but carrying fstype gets the NAS icon. With img_size 60 each icon is resized to
        // (int)(60*0.75) = 45 pixels square.
        if (uri != null && uri.compareTo("playlists")==0)
        {
        	Picasso.with(context).load(R.drawable.ic_pl_page)
    				.networkPolicy(NetworkPolicy.OFFLINE)
    				.error(R.drawable.ic_pl_page)
    				.noFade()
    				.resize((int)(img_size*0.75), (int)(img_size*0.75)).centerCrop().into(holder.folder_song);
        }
        else if (uri != null && uri.compareTo("music-library")==0)
        {
        	Picasso.with(context).load(R.drawable.ic_folder)
    				.networkPolicy(NetworkPolicy.OFFLINE)
    				.error(R.drawable.ic_folder)
    				.noFade()
    				.resize((int)(img_size*0.75), (int)(img_size*0.75)).centerCrop().into(holder.folder_song);
        }
        else if (uri != null && uri.compareTo("albums://")==0)
        {
        	Picasso.with(context).load(R.drawable.ic_album)
    				.networkPolicy(NetworkPolicy.OFFLINE)
    				.error(R.drawable.ic_album)
    				.noFade()
    				.resize((int)(img_size*0.75), (int)(img_size*0.75)).centerCrop().into(holder.folder_song);
        }
        else if (uri != null && uri.compareTo("artists://")==0)
        {
        	Picasso.with(context).load(R.drawable.ic_singer)
    				.networkPolicy(NetworkPolicy.OFFLINE)
    				.error(R.drawable.ic_singer)
    				.noFade()
    				.resize((int)(img_size*0.75), (int)(img_size*0.75)).centerCrop().into(holder.folder_song);
        }
        else if (uri != null && uri.compareTo("Last_100")==0)
        {
        	Picasso.with(context).load(R.drawable.ic_last_100)
    				.networkPolicy(NetworkPolicy.OFFLINE)
    				.error(R.drawable.ic_last_100)
    				.noFade()
    				.resize((int)(img_size*0.75), (int)(img_size*0.75)).centerCrop().into(holder.folder_song);
        }
        else if (fstype != null) {
        	Picasso.with(context).load(R.drawable.ic_nas)
    				.networkPolicy(NetworkPolicy.OFFLINE)
    				.error(R.drawable.ic_nas)
    				.noFade()
    				.resize((int)(img_size*0.75), (int)(img_size*0.75)).centerCrop().into(holder.folder_song);
        }
        else {
        	// Cancelling drops any load still pending from the row this recycled view showed
        	// before, so a late result cannot refill the cleared image.
        	Picasso.with(context).cancelRequest(holder.folder_song);
        	holder.folder_song.setImageDrawable(null);
        }
        
        // The listener is replaced on each bind and its click does nothing.
        holder.add.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        	}
        });

        return convertView;
    }

    /**
     * Child views of one row, looked up once at inflation and stored as the row's tag.
     */
    private static class ViewHolder {
    	public TextView textView;
        public ImageView folder_song;
        public Button add;
        public AQuery aq;
    }
    
}
