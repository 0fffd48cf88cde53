/*
 * Binds a JSON array of browse results to grid cells, each showing a title, an artist line and an
 * image. getView reads the current room's host from shared preferences and fills a recycled cell
 * from the matching JSON object. A short AsyncTask picks the image: a folder icon for "folder"
 * entries, otherwise album art loaded through Picasso from cache, then network. Clicks send socket
 * requests through a Volumio_ms that is built lazily and shared by every cell. Tapping a song
 * queues it and tapping a folder browses into it. Long-pressing either one adds it and plays it.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

public class MyJSONArrayAdapter_youtube_1_grid extends BaseAdapter {
	/**
	 * Used for preferences, inflation and Picasso, and also cast to Activity for display metrics,
	 * runOnUiThread and toasts, so it must be an Activity.
	 */
	private final Context context;
	
	/**
	 * Keys into one shared preferences file; PREFS_CURRENT holds the selected room as a string "1"
	 * to "5", which picks one of PREFS_IP1 to PREFS_IP5 as the server host.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	public static final String PREFS_CURRENT = "prefsCurrent";
	public static final String PREFS_CURR_SONGID = "prefssongid";
	/**
	 * Same value as Context.MODE_PRIVATE, so the preferences file is private to the app.
	 */
	private static final int MODE_PRIVATE = 0;
	
	
	/**
	 * One JSON object per grid cell; keys read are type, title, artist, albumart, uri and service,
	 * each optional.
	 */
	JSONArray data = null;
	SharedPreferences pref;
	
	/**
	 * Caches a cell's child views in the view's tag, so recycled cells skip findViewById.
	 */
	private static class ViewHolder {
		public ImageView folder_song;
		public ImageView folderino_song;

		public TextView albumname;
		public TextView artistname;

		public ProgressBar myProgressBar;
		
		public AQuery aq;
	}
	
	/**
	 * Adapter-wide, not per cell: prevUri is sent as the parent of a browsed folder, and temp_uri
	 * remembers the last folder tapped so the next tap can report it as prevUri.
	 */
	String prevUri = null, temp_uri = null;
    /**
     * Edge length in pixels that album art is resized and center-cropped to.
     */
    int img_size = 120;
    /**
     * Null until the first click, which then creates it from the selected host; once set, every
     * cell reuses it.
     */
    Volumio_ms msocket = null;

	/**
	 * Preferences are opened once here, and each getView reads the room and host from them again,
	 * so a room change takes effect on the next bind.
	 */
	public MyJSONArrayAdapter_youtube_1_grid(Context context, int img_size, String prevUri, Volumio_ms msocket, JSONArray data) {
	    this.context = context;
		this.data = data;
		this.img_size = img_size;
		this.prevUri = prevUri;
		this.msocket = msocket;
		
		pref = this.context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return data.length();
	}
	
	@Override
	public Object getItem(int arg0) {
		JSONObject jsonObject = null;
		try {
			jsonObject = data.getJSONObject(arg0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public boolean isEmpty() {
		return (data == null || data.length() == 0);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
    	
		final int pos = position;
    	final Context contextFinal = context;
    	
    	pref.getInt(PREFS_CURR_SONGID, -1);
	    // Example: PREFS_CURRENT "2" reads PREFS_IP2; a missing key yields "", which matches no
	    // room.
	    final String room_curr = pref.getString(PREFS_CURRENT, "");
	    final String s;
	    if(room_curr.compareTo("1") == 0){
	    	s = pref.getString(PREFS_IP1, null);
	    }
	    else if(room_curr.compareTo("2") == 0){
	    	s = pref.getString(PREFS_IP2, null);
	    }
	    else if(room_curr.compareTo("3") == 0){
	    	s = pref.getString(PREFS_IP3, null);
	    }
	    else if(room_curr.compareTo("4") == 0){
	    	s = pref.getString(PREFS_IP4, null);
	    }
	    else if(room_curr.compareTo("5") == 0){
	    	s = pref.getString(PREFS_IP5, null);
	    }
	    else{
	    	s = "";
	    }
		JSONObject obj = null;
		try {
			obj = (JSONObject) data.get(pos);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		context.getResources();
    	
    	ViewHolder holder;

    	// Inflates and tags a new cell only when the grid has none to recycle; otherwise the
    	// tagged holder is reused and all its content is overwritten below.
    	if (convertView == null) {
    		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	    convertView = inflater.inflate(R.layout.grid_element_album, parent, false);
    	    
    	    holder = new ViewHolder();
    	    holder.folder_song = (ImageView) convertView.findViewById(R.id.image);
        	holder.folderino_song = (ImageView) convertView.findViewById(R.id.image_folderino);
    
    	    holder.albumname = (TextView) convertView.findViewById(R.id.albumname);
    	    holder.artistname = (TextView) convertView.findViewById(R.id.artistname);
    		
    		// Progress Circle
     	    holder.myProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_artist);


    	    convertView.setTag(holder);
    	    
    	} else { // View already exists
    	    holder = (ViewHolder) convertView.getTag();
    	}

		holder.aq = new AQuery(convertView);		
		
		// Defaults used when a key is missing or parsing throws midway; type stays null, which
		// sends a click to neither branch.
		String title = null, artist_details = null, type = null, albumart_uri = null;
		
    	try {
			if(!obj.isNull("service"))
				obj.getString("service");
			if(!obj.isNull("type"))
				type = obj.getString("type");
			
			// A null or absent title shows "Album n/a"; artist falls back to "Artist n/a" the same
			// way.
			if(!obj.isNull("title"))
				title = obj.getString("title");
			else
				title = "Album n/a";
			
			if(!obj.isNull("artist"))
				artist_details = obj.getString("artist");
			else
				artist_details = "Artist n/a";
			
			if(!obj.isNull("albumart"))
				albumart_uri = obj.getString("albumart");
			
			if(!obj.isNull("uri"))
				obj.getString("uri");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

       	holder.albumname.setText(title);
       	holder.artistname.setText(artist_details);          		
       	String albumart_uri_f = albumart_uri;
       	final String type_f = type;
       	try {
       		// The task shows the spinner, decides in the background whether the entry is a folder,
       		// then loads the image on the UI thread.
       		new AsyncTask<String, Void, String>(){
	        	
	        	protected void onPreExecute() {
	        		holder.myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, android.graphics.PorterDuff.Mode.MULTIPLY);
	        		holder.myProgressBar.setVisibility(View.VISIBLE);
	            }
				
	        	protected String doInBackground(String... param) {
		        		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
						StrictMode.setThreadPolicy(policy); 
        		
	        		String out = "";
	        		// Returns "y" only for type "folder"; any other or null type returns "", which
	        		// means album art.
	        		if(type_f != null && type_f.compareTo("folder") == 0)
	        			out = "y";
					return out;
	        	}
	        	
	        	// Runs on the UI thread, so views and Picasso can be touched directly.
	        	protected void onPostExecute(String none) {
	        		if(none.compareTo("y") == 0){
	        			DisplayMetrics displayMetrics = new DisplayMetrics();
        				(((Activity) context).getWindowManager()).getDefaultDisplay().getMetrics(displayMetrics);
        				int height_ = displayMetrics.heightPixels, width = displayMetrics.widthPixels;
        				// Uses the shorter side so portrait and landscape give the same size: a
        				// 1080 by 1920 screen gives 1080, so the icon is 108 by 108 pixels.
        				if (height_ < width)
        					width = height_;
        				
        				// folder icon is a tenth of the shorter screen side
        				int foldersize = width/10;
        				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(foldersize, foldersize);
						holder.folder_song.setLayoutParams(params);
        				
        				Picasso.with(context)
        					.load(R.drawable.ic_folder_youtube)
        					.error(R.drawable.ic_folder_youtube)
        					.noFade()
	    					.resize(foldersize, foldersize)
	    					.centerCrop()
	    					.into(holder.folder_song);
	        			// Folder cells replace the artist line with the word "folder".
	        			holder.artistname.setText("folder");
	        			
	        			holder.myProgressBar.setVisibility(View.GONE);
	        		}
	        		else{
	        			
	        			// try the cache first, then fall back to the network
	        			Picasso.with(context)
    					.load(albumart_uri_f)
    					.networkPolicy(NetworkPolicy.OFFLINE)
    					.error(R.drawable.album_example)
    					.noFade()
    					.resize(img_size, img_size)
    					.centerCrop()
    					.into(holder.folder_song, new com.squareup.picasso.Callback() {
						    // Cache hit under the offline policy: the image is shown and the
						    // spinner hidden.
						    @Override
						    public void onSuccess() {
						    	holder.myProgressBar.setVisibility(View.GONE);
						    }
						    @Override
						    public void onError() {
						    	// Cache miss or decode failure: the same request is retried with
						    	// the default network policy.
						    	Picasso.with(context)
		    					.load(albumart_uri_f)
		    					.error(R.drawable.album_example)
		    					.noFade()
		    					.resize(img_size, img_size)
		    					.centerCrop()
		    					.into(holder.folder_song, new com.squareup.picasso.Callback() {
								    @Override
								    public void onSuccess() {
								    	holder.myProgressBar.setVisibility(View.GONE);
								    }
								    @Override
								    public void onError() {
								    	// Both attempts failed; the placeholder is set as
								    	// background so the cell is not left blank.
								    	holder.folder_song.setBackgroundResource(R.drawable.album_example);
							    		holder.myProgressBar.setVisibility(View.GONE);
								    }
								});
						    }
						});
	        		}
	        }
        }.execute();
       	}catch(Exception e){
        		e.printStackTrace();
        		Log.e("log_tag", "catch on progress circle: "+e);
        	}
    	
		// Taps act on the item type: "song" asks the server to queue it, "folder" asks it to
		// browse into it; other types only build the URL and socket.
		holder.folder_song.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				int i = pos;
				String uri_to_pass = null, service_to_pass = null, title_to_pass = null, type_to_pass = null;
				
				Log.e("log_tag", "OnCLick: "+pos);
				JSONObject obj_to_pass = null;
				try {
					// Re-reads the element at click time rather than using the object captured
					// during binding.
					obj_to_pass = (JSONObject) data.get(pos);
					if(!obj_to_pass.isNull("uri"))
						uri_to_pass = obj_to_pass.getString("uri");
					
					if(!obj_to_pass.isNull("service"))
						service_to_pass = obj_to_pass.getString("service");
					
					if(!obj_to_pass.isNull("title"))
						title_to_pass = obj_to_pass.getString("title");
					
					if(!obj_to_pass.isNull("type"))
						type_to_pass = obj_to_pass.getString("type");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				String server_url = "http://" + s + ":" + "3000";
				    		
	    		if (msocket == null)
	    			msocket = new Volumio_ms(server_url);
				
				Log.e("log_tag", "type_to_pass: "+type_to_pass);
				// Each field goes through String.valueOf, so a missing uri, title or service is
				// sent as the text "null".
				if(type_to_pass != null && type_to_pass.compareTo("song") == 0){
					JSONObject function_add_to_queue = null;
					try {
						function_add_to_queue = new JSONObject();
						function_add_to_queue.put("uri", String.valueOf(uri_to_pass));
						function_add_to_queue.put("title", String.valueOf(title_to_pass));
						function_add_to_queue.put("service", String.valueOf(service_to_pass));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(function_add_to_queue != null){
						Log.e("log_tag", "Click - add queue: "+function_add_to_queue);
						msocket.attemptSend("addToQueue", function_add_to_queue);

						// Registers a one-shot listener: the first pushQueue event after this send
						// shows the "added" toast.
						msocket.mSocket.on("pushQueue", new Emitter.Listener()
						{
							@Override
							public void call(final Object... args) {
								// Removes every pushQueue listener, including this one, so the
								// toast appears once per event.
								msocket.mSocket.off("pushQueue");
								
								((Activity) contextFinal).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Socket callbacks run off the UI thread, so the toast is
										// posted through runOnUiThread.
										final Toast toast_err = Toast.makeText(contextFinal, R.string.add, Toast.LENGTH_SHORT);
										toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
										toast_err.setDuration(Toast.LENGTH_SHORT);
										toast_err.show();
									}
							    });
							}
						});
					}
				}
				else if(type_to_pass != null && type_to_pass.compareTo("folder") == 0){
					JSONObject function_browse = null;
					
					try {
						// Example: constructor prevUri P, tap folder A sends uri A with prevUri P;
						// a later tap on folder B sends uri B with prevUri A.
						if(temp_uri != null)
							prevUri = temp_uri;
						function_browse = new JSONObject();
						function_browse.put("uri", String.valueOf(uri_to_pass));
						function_browse.put("prevUri", String.valueOf(prevUri));
						temp_uri = uri_to_pass;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(function_browse != null){
						Log.e("log_tag", "Click Folder - function_browse: "+function_browse);
						msocket.attemptSend("browseLibrary", function_browse);
						
						// Clearing first keeps at most one pushToastMessage listener, even after
						// repeated folder taps.
						msocket.mSocket.off("pushToastMessage");
						msocket.mSocket.on("pushToastMessage", new Emitter.Listener()
				        {
				            @Override
				            public void call(Object... args) {
				            	JSONObject all = (JSONObject) args[0];
				            	
				            	String type = "error", message = "Error fetching data from YouTube";
				            	try {
				            		type = all.getString("type");
				            	} catch (JSONException e) {
									e.printStackTrace();
								}
				                // Only error messages toast and unregister; other message types
				                // leave the listener in place for later events.
				                if(type.compareTo("error") == 0){
				                	msocket.mSocket.off("pushToastMessage");
				                	final String message_f = message;
				                	
				                	((Activity) context).runOnUiThread(new Runnable() {
				    					@Override
				    					public void run() {
				    						Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
				    						toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
				    				    	toast_err.setDuration(Toast.LENGTH_SHORT);
				    				    	toast_err.show();
				    					}
				    			    });
				                }
				            }
				        });
					}
				}
			}
		});
		
		// Long press on a song or folder sends addPlay; on the next pushQueue it toasts and opens
		// the player screen.
		holder.folder_song.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View arg0) {
				int i = pos;
				String uri_to_pass = null, service_to_pass = null, title_to_pass = null, type_to_pass = null;
				JSONObject obj_to_pass = null;
			
				try {
					obj_to_pass = (JSONObject) data.get(pos);
					
					if(!obj_to_pass.isNull("uri"))
						uri_to_pass = obj_to_pass.getString("uri");
					
					if(!obj_to_pass.isNull("service"))
						service_to_pass = obj_to_pass.getString("service");
					
					if(!obj_to_pass.isNull("title"))
						title_to_pass = obj_to_pass.getString("title");
					
					if(!obj_to_pass.isNull("type"))
						type_to_pass = obj_to_pass.getString("type");				
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				String server_url = "http://" + s + ":" + "3000";
				    		
	    		if (msocket == null)
	    			msocket = new Volumio_ms(server_url);
				
				// Folders take this branch as well, so a long press on a folder adds and plays it
				// instead of browsing.
				if(type_to_pass != null && (type_to_pass.compareTo("song") == 0 || type_to_pass.compareTo("folder") == 0)){
					JSONObject function_addand_play = null;
					try {
						function_addand_play = new JSONObject();
						function_addand_play.put("uri", String.valueOf(uri_to_pass));
						function_addand_play.put("title", String.valueOf(title_to_pass));
						function_addand_play.put("service", String.valueOf(service_to_pass));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(function_addand_play != null){
						Log.e("log_tag", "LONGClick - addplay: "+function_addand_play);
						msocket.attemptSend("addPlay", function_addand_play);
					
						msocket.mSocket.on("pushQueue", new Emitter.Listener()
						{
							@Override
							public void call(final Object... args) {
								msocket.mSocket.off("pushQueue");
								
								((Activity) contextFinal).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										final Toast toast_err = Toast.makeText(contextFinal, R.string.add_play, Toast.LENGTH_SHORT);
										toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
										toast_err.setDuration(Toast.LENGTH_SHORT);
										toast_err.show();
									}
							    });
								
								// Passes the resolved host and new_pb -1 to the player activity.
								Intent f = new Intent(context, Player_activity_1_new.class);
								f.putExtra("ip", s);
								f.putExtra("new_pb", -1);
								context.startActivity(f);
							}
						});
					}
				}
				else if(type_to_pass != null && type_to_pass.compareTo("folder") == 0){
					JSONObject function_browse = null;
					
					try {
						function_browse = new JSONObject();
						function_browse.put("uri", String.valueOf(uri_to_pass));
						function_browse.put("prevUri", String.valueOf(prevUri));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(function_browse != null)
						msocket.attemptSend("browseLibrary", function_browse);
				}
				
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});		

    	return convertView;
	}
}
