/*
 * Turns a JSONArray of track objects into list rows showing a title, an "album  -  artist" line,
 * album art and an add button that sends the track to a player queue over a socket. getView reads
 * the stored room number to pick a server address, builds the art URL from it and loads the art
 * through Picasso while a progress bar shows, trying the cache first and then the network. The add
 * button calls add_queue, which opens a Volumio_ms connection on port 3000, sends "addToQueue"
 * and, on the first "pushQueue" event, stops listening, closes the connection and shows a toast on
 * the UI thread. Recycled rows keep their bound position in the ViewHolder, and an art result is
 * applied only if that position still matches.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJSONArrayAdapter_last100_listsong_1 extends BaseAdapter {
	private final Context context;
	/**
	 * Backing array for all rows; getCount and getView index into it directly, so only isEmpty
	 * copes with it being null.
	 */
	JSONArray data = null;
	int img_size=60;
    SharedPreferences pref;
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String PREFS_IP1 = "prefsIp1";
    public static final String PREFS_IP2 = "prefsIp2";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_IP4 = "prefsIp4";
    public static final String PREFS_IP5 = "prefsIp5";
    /**
     * Keys shared with the source adapter, so both read the same stored room number and per-room
     * addresses.
     */
    public static final String PREFS_CURR_SONGID = "prefssongid";
    public static final String PREFS_CURRENT = "prefsCurrent";
    private static final int MODE_PRIVATE = 0;

    public MyJSONArrayAdapter_last100_listsong_1(Context context, int img_size, JSONArray data) {
    	this.context = context;
    	this.data = data;
    	this.img_size = img_size;
    	pref = this.context.getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
    }

    @Override
    public int getCount() {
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
		else {
			ip_str_global = "";
		}
		
        JSONObject obj = null;
		try {
			// A non-object element throws ClassCastException, which is not caught; a JSONException
			// leaves obj null.
			obj = (JSONObject) data.get(position);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        
        final ViewHolder holder;
        // A row is inflated only when there is no recycled view; otherwise the holder saved in the
        // tag is reused.
        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater) context
        			.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        	convertView = inflater.inflate(R.layout.list_element_playlist_test, parent, false);

        	holder = new ViewHolder();
        	holder.aq = new AQuery(convertView);
        	holder.textView = (TextView) convertView.findViewById(R.id.label);
            holder.textView_small = (TextView) convertView.findViewById(R.id.small_line);
        	holder.folder_song = (ImageView) convertView.findViewById(R.id.folder_song);
        	holder.add = (Button) convertView.findViewById(R.id.delete_button);
        	holder.myProgressBar = (ProgressBar)convertView.findViewById(R.id.progress_song);
        	convertView.setTag(holder);
        }
        else 
        	holder = (ViewHolder) convertView.getTag();
        
        // The add icon is reset on every bind. Recording the position lets the art callback tell
        // whether this view has since been rebound to another row.
        holder.add.setBackgroundResource(R.drawable.ic_add);
        holder.position = position;
        holder.aq = new AQuery(convertView);
		
        String titolo = null;
        String albumtitle = null;
        String artistname = null;
        String album_url = null;
        String type = null;
        String service = null;
        String uri = null;
		try {
			if (!obj.isNull("title"))
				titolo = obj.getString("title");
			
			if (!obj.isNull("album"))
			    albumtitle = obj.getString("album");
			
			if (!obj.isNull("artist"))
				artistname = obj.getString("artist");
			
			if (!obj.isNull("albumart")){
				if ((!obj.isNull("service") && obj.getString("service").compareTo("youtube")==0) || (!obj.isNull("albumart") && obj.getString("albumart").length()>4 && obj.getString("albumart").substring(0, 4).compareTo("http")==0)){
					album_url = obj.getString("albumart");
				}
				else 
					album_url = "http://" + ip_str_global + obj.getString("albumart");
			}

			if (!obj.isNull("type"))
			    type = obj.getString("type");
			
			if (!obj.isNull("service"))
				service = obj.getString("service");
			
			if (!obj.isNull("uri"))
				uri = obj.getString("uri");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The literal string "null" counts as missing too, so such fields show the placeholders.
		if (albumtitle == null || albumtitle.compareTo("null")==0){
			albumtitle = "Album n/a";
		}
		if (artistname == null || artistname.compareTo("null")==0){
			artistname = "Artist n/a";
		}
		if (titolo == null || titolo.compareTo("null")==0){
			titolo = "n/a";
		}
		// With both fields missing this gives "Album n/a  -  Artist n/a", with two spaces on each
		// side of the dash.
		String small_line = albumtitle + "  -  " + artistname;
		
		// Any service other than "mpd" counts as radio; a null service leaves isRadio false.
		Boolean isRadio = false;
		if(service != null){
				if (service.compareTo("mpd")==0){
					isRadio = false;
				}
				else
				{
					isRadio = true;
				}
		}

		holder.textView.setSelected(true);
		
		
		// Rows without art get a fixed picture, the radio picture for radio entries and example
		// art for the rest; only the example-art branch hides the progress bar.
		if(isRadio && album_url == null){
			holder.aq.id(holder.folder_song).image(R.drawable.album_radio);
		}
		else if(album_url == null){
			holder.aq.id(holder.folder_song).image(R.drawable.album_example);
			holder.myProgressBar.setVisibility(ProgressBar.GONE);
		}
		else{
			final ViewHolder holder1 = holder;
	        // onPreExecute tints and shows the progress bar on the UI thread. doInBackground
	        // relaxes StrictMode on the worker thread and returns the URL unchanged, and
	        // onPostExecute starts the Picasso load back on the UI thread.
	        new AsyncTask<String, Void, String>() {
	            @Override
	            protected void onPreExecute() {
	                holder1.myProgressBar.getIndeterminateDrawable().setColorFilter(0xff28626c, android.graphics.PorterDuff.Mode.MULTIPLY);
            	    holder1.myProgressBar.setVisibility(ProgressBar.VISIBLE);
	            }

	            @Override
	            protected String doInBackground(String... urls) {
	        		String album_url_f = urls[0];
				    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				    StrictMode.setThreadPolicy(policy);
	        	    return album_url_f;
	            }
	            @Override
	            protected void onPostExecute(String album_url_f) {
	            	// If the view was rebound to another position while the task ran, the result
	            	// is dropped so the art does not land in the wrong row.
	            	if (holder1.position != position) return;
	        		// The first attempt may read only the cache. On a miss, onError loads the same
	        		// URL again with the network allowed, and if that also fails the URL is
	        		// logged, example art is set as the view background and the progress bar is
	        		// hidden.
	        		Picasso.with(context).load(album_url_f)
	    				.networkPolicy(NetworkPolicy.OFFLINE)
	    				.error(R.drawable.album_example)
	    		        .noFade()
	    		        .resize(img_size, img_size).centerCrop().into(holder1.folder_song, new Callback(){
	    		        	@Override
	    		        	public void onSuccess(){
	    		        		holder1.myProgressBar.setVisibility(ProgressBar.GONE);
	    		        	}
	    		        	@Override
	    					public void onError(){
	    		        		// not in the cache: load it again, this time allowing the network
	    		        		Picasso.with(context).load(album_url_f)
	            				.error(R.drawable.album_example)
	            		        .noFade()
	            		        .resize(img_size, img_size).centerCrop().into(holder1.folder_song, new Callback(){
					        		@Override
					        		public void onSuccess(){
					        			holder1.myProgressBar.setVisibility(ProgressBar.GONE);
					        		}
					        		@Override
									public void onError(){
					        			Log.v("log_tag", "[MyJSONArrayAdapter_last100_listsong_1] - Could not fetch image");
					        			Log.v("log_tag", "[MyJSONArrayAdapter_last100_listsong_1] - album_url_f: " + album_url_f);
				        				
					        			// This sets the background, not the image, so the example
					        			// art sits behind whatever the ImageView still draws.
					        			holder1.folder_song.setBackgroundResource(R.drawable.album_example);
					        			holder1.myProgressBar.setVisibility(ProgressBar.GONE);
					        		}
					        	});
	    					}
	    		        });
	            }
	        }.execute(album_url);
		}

		
		holder.textView.setHorizontallyScrolling(true);
		holder.textView.setText(titolo);
		holder.textView_small.setText(small_line);

		// Final copies let the click listener capture this row's values at bind time.
		final String title_f = titolo;
        final String uri_f = uri;
        final String service_f = service;
		final String type_f = type;
		final String ip_str_f = ip_str_global;
		holder.add.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		
        		// Only entries with a non-null type other than "playlist" are queued; a click on
        		// any other row does nothing.
        		if (type_f != null && type_f.compareTo("playlist") != 0)
        			add_queue(ip_str_f, uri_f, title_f , service_f);
        	}
        });

        return convertView;
    }

    private static class ViewHolder {
    	public TextView textView;
    	public TextView textView_small;
        public ImageView folder_song;
        public Button add;
        public AQuery aq;
        public ProgressBar myProgressBar;
        public int position;
    }
    
    /**
     * Opens a new socket connection on every call and closes it only when a "pushQueue" event
     * arrives.
     */
    public void add_queue(String ip_str, String uri, String title, String service){
    	final String TAG = "log_tag";
    	String FUNCTION_ADD_SONG = "addToQueue";
    	
		JSONObject function_addsong = null;
		// The server is reached on port 3000 of the selected room's address.
		String SERVER_URL = "http://" + ip_str + ":3000";
		final Volumio_ms internal_msocket = new Volumio_ms(SERVER_URL);

		try {
			JSONObject song = new JSONObject();
			// String.valueOf turns a null field into the text "null", so missing uri, title or
			// service are sent as that string.
			song.put("uri", String.valueOf(uri));
			song.put("title", String.valueOf(title));
			song.put("service", String.valueOf(service));
			function_addsong = song;
		} catch (JSONException e) {
			Log.e(TAG, "MyJSONArray datbase library - error on JSON function_add_song:" + e);
			e.printStackTrace();
		}

		if (function_addsong != null){
			internal_msocket.attemptSend(FUNCTION_ADD_SONG, function_addsong);
		}
		else{
			Log.e(TAG, "MyJSONArray last100 library - function_addsong IS NULL");
		}
		// The listener is registered after the send and removes itself on the first event, so it
		// runs once per connection. The cast requires the adapter to be built with an Activity
		// context.
		internal_msocket.mSocket.on("pushQueue", new Emitter.Listener() {
			
			@Override
			public void call(Object... args) {
				internal_msocket.mSocket.off("pushQueue");
				internal_msocket.Close_volumio_ms();
				((Activity) context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						final Toast toast_add = Toast.makeText(
								context,
								R.string.add, Toast.LENGTH_SHORT);
						// Places the toast at the bottom centre, raised 50 pixels.
						toast_add.setGravity(Gravity.BOTTOM | Gravity.CENTER,0,50);
						toast_add.setDuration(Toast.LENGTH_SHORT);
						toast_add.show();
					}
				});
				
			}
		});
    
    }
    
}
