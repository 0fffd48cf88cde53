/*
 * Adapter that shows a JSON array of library entries (songs, folders, playlists, radio categories
 * and browse roots) as list rows, and lets the user add an entry to the playback queue. For each
 * row, getView looks up the host of the currently selected room in shared preferences, reads the
 * entry's fields, then picks an icon or loads album art and wires up the row's add button. Album
 * art for songs is loaded through an AsyncTask whose UI-thread callback starts Picasso, first from
 * cache only and then from the network. The add button calls add_queue. add_queue opens a
 * Volumio_ms connection to port 3000 of that host, sends addToQueue, and waits for a pushQueue
 * reply before closing the connection and showing a toast.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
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

public class MyJSONArrayAdapter_Mediaserver_1_library extends BaseAdapter 
{
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * PREFS_CURRENT holds the selected room as a string from "1" to "5"; getView maps each value
	 * to one of the PREFS_IP keys.
	 */
	public static final String PREFS_CURRENT = "prefsCurrent";
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	private static final int MODE_PRIVATE = 0;
	
	public static final String PREFS_CURR_SONGID = "prefssongid";
	
	
		private final Context context;
		
	    JSONArray data = null;
	    /**
	     * Image edge in pixels. The constructor overwrites it and each new holder copies it, but
	     * song and folder rows then recompute their own size from the screen.
	     */
	    int img_size = 60;
	    int img_size_folder = 30;
	    
	    SharedPreferences pref;
	    
		public MyJSONArrayAdapter_Mediaserver_1_library(Context context, int img_size, JSONArray data)
		{
			this.context = context;
			this.data = data;
			this.img_size = img_size;
			pref = this.context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			
			
		}
		
		/**
		 * Kept in each row's tag so findViewById runs only when a row is first inflated.
		 * foldersize is the edge in pixels that the row image and Picasso resize use.
		 */
		private static class ViewHolder 
		{
			public TextView textView;
			public TextView textView_small;
			public ImageView folder_song;
			public AQuery aq;
			public Button add;
			public ProgressBar myProgressBar;
			public int foldersize;		
		}
		
		
		public int getCount() 
		{
			return data.length();
		}
		
		
		
		    /**
		     * Returns the JSONObject at position, or null when the entry is missing or not an
		     * object, because the JSONException is only printed.
		     */
		    public Object getItem(int position) 
			{
				JSONObject jsonObject=null;
				try {
					jsonObject = data.getJSONObject(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return jsonObject;
			}

			public long getItemId(int position) 
			{
				return position;
			}
			
			/**
			 * Ids are positions, so they stay stable only while the array is not reordered or
			 * replaced.
			 */
			@Override
			public boolean hasStableIds() 
			{
				return true;
			}
		
			/**
			 * Counts a null array as empty, as well as one with no entries.
			 */
			public boolean isEmpty ()
			{
				return data==null || data.length()==0;
			}
				
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				final int thispos = position;
				
				pref.getInt(PREFS_CURR_SONGID, -1);
	    		
	    		// For the room choice, "2" reads PREFS_IP2, and so on up to "5". Any other value,
	    		// including the "" default, leaves the host empty. A selected room with no stored
	    		// host gives null.
	    		String room_curr = pref.getString(PREFS_CURRENT, "");
	    		String ip_str_global = "";
	    		if (room_curr.compareTo("1")==0)
	    		{
	    			ip_str_global = pref.getString(PREFS_IP1, null);
	    		}
	    		else if (room_curr.compareTo("2")==0)
	    		{
	    			ip_str_global = pref.getString(PREFS_IP2, null);
	    		}
	    		else if (room_curr.compareTo("3")==0)
	    		{
	    			ip_str_global = pref.getString(PREFS_IP3, null);
	    		}
	    		else if (room_curr.compareTo("4")==0)
	    		{
	    			ip_str_global = pref.getString(PREFS_IP4, null);
	    		}
	    		else if (room_curr.compareTo("5")==0)
	    		{
	    			ip_str_global = pref.getString(PREFS_IP5, null);
	    		}
				
				
				JSONObject obj = null;
				try 
				{ 
					// The entry is cast to JSONObject; a JSONException leaves obj null.
					obj = (JSONObject) data.get(thispos);
				}
				catch (JSONException e1) 
				{
					e1.printStackTrace();
				}
				
				ViewHolder holder;  
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				// Only a fresh row gets a new holder; a recycled row reuses the holder in its tag,
				// so every view set below must be set on every bind.
				if (convertView == null) 
				{  
					convertView = inflater.inflate(R.layout.list_element_playlist_test, parent, false);  
					holder = new ViewHolder();
					holder.aq = new AQuery(convertView);
					holder.textView = (TextView) convertView.findViewById(R.id.label);  
					holder.textView_small = (TextView) convertView.findViewById(R.id.small_line);  
					holder.folder_song = (ImageView) convertView.findViewById(R.id.folder_song);
					holder.add = (Button) convertView.findViewById(R.id.delete_button);
					holder.myProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_song);
					holder.foldersize = img_size;
					convertView.setTag(holder);  
				}  
				else
				{  
					holder = (ViewHolder) convertView.getTag();  
				}  
				
				// The add button is reset to its normal icon on every bind. Several branches below
				// hide it, and a recycled row would otherwise keep the hidden look.
				holder.add.setBackgroundResource(R.drawable.ic_add);
				
				// A new AQuery is bound to this row's view on every bind.
				holder.aq = new AQuery(convertView);
				holder.textView.setSelected(true);
				
				String title = null;
				String uri = null;
				String service = null;
				String type = null;
				String name = null;
				String album_url = null;
				String albumtitle = null;
				String artistname = null;
				
				try
				{
					// Each field is read only when it is present and not JSON null, so absent
					// fields stay Java null for the fallbacks below.
					if (!obj.isNull("title"))
					{
						title =	obj.getString("title");
					}
					if (!obj.isNull("type"))
					{
						type =	obj.getString("type");
					}
					if (!obj.isNull("album"))
					{
						albumtitle =	obj.getString("album");
					}
					if (!obj.isNull("artist"))
					{
						artistname =	obj.getString("artist");
					}
					if (!obj.isNull("uri"))
					{
						uri =	obj.getString("uri");
					}
					if (!obj.isNull("service"))
					{
						service =	obj.getString("service");
					}
					if (!obj.isNull("name"))
					{
						name =	obj.getString("name");
					}
					if (!obj.isNull("albumart"))
					{
						// absolute art URLs are used as is, relative ones are served by the current room's host
						if ((!obj.isNull("service") && (obj.getString("service").compareTo("youtube")==0)) || (obj.getString("albumart").length()>4 && (obj.getString("albumart").substring(0,4).compareTo("http")==0)))
						{
							album_url =	obj.getString("albumart");
						}
						else
						{
							album_url = "http://" + ip_str_global + obj.getString("albumart");
						}
					}
					
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				// A missing, "null" or empty album or artist gets a placeholder. For the title,
				// only a missing or "null" value becomes "n/a"; an empty title stays empty.
				if (albumtitle==null || albumtitle.compareTo("null")==0 || albumtitle.compareTo("")==0) albumtitle = "Album n/a";
				if (artistname==null || artistname.compareTo("null")==0 || artistname.compareTo("")==0) artistname = "Artist n/a";
				if (title==null || title.compareTo("null")==0) {title = "n/a";}
				
				// Joined with two spaces on each side of the dash, for example "Album n/a  -
				// Artist n/a" when both are missing.
				String small_line =  albumtitle + "  -  " + artistname;
				
				holder.textView.setHorizontallyScrolling(true);
				holder.textView.setText(title);
				holder.textView.setSelected(true);
				
				// Only song and folder rows set the second line; the other types leave whatever
				// text the row already had.
				if (type!=null && type.compareTo("song")==0)
				{
					holder.textView_small.setText(small_line);
					
					DisplayMetrics displayMetrics = new DisplayMetrics();
			    	((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);	
			    	int for_height = displayMetrics.heightPixels;
			    	int big_dim = displayMetrics.widthPixels;
			    	// The image edge is a seventh of the shorter screen side: a 1080x1920 screen
			    	// gives 1080 / 7 = 154 pixels.
			    	if (for_height<big_dim) { big_dim=for_height; } 
				 	
				 	holder.foldersize = big_dim / 7;
				 	
				 	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.foldersize, holder.foldersize);
					holder.folder_song.setLayoutParams(params);
					
					// YouTube and webradio songs use fixed icons; every other song loads album
					// art.
					if (service!=null && service.compareTo("youtube")==0)
					{
						holder.aq.id(holder.folder_song).image(R.drawable.ic_tube);
					}
					
					else if (service!=null && service.compareTo("webradio")==0)
					{
						holder.aq.id(holder.folder_song).image(R.drawable.ic_webradio);
					}
					else
					{
						final String album_url_f = album_url;
						
						
						// doInBackground does no loading itself. It only loosens StrictMode on its
						// worker thread and returns the URL, so the actual image request starts in
						// onPostExecute on the UI thread.
						new AsyncTask<String, Void, String>() 
						{

							@Override
							protected void onPreExecute() 
							{
								// Shows a tinted spinner, which each outcome below hides.
								holder.myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, android.graphics.PorterDuff.Mode.MULTIPLY);
								holder.myProgressBar.setVisibility(View.VISIBLE);
							}

							@Override
							protected String doInBackground(String... params)
							{
								String albumart_url = album_url_f;

								StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
								StrictMode.setThreadPolicy(policy);

								return albumart_url;
							}

							protected void onPostExecute(final String albumart_url)
							{
								// With no album art field, the row shows the placeholder image and
								// nothing is loaded.
								if (albumart_url == null)
								{
									holder.folder_song.setImageResource(R.drawable.album_example);
									holder.myProgressBar.setVisibility(View.GONE);
									return;
								}
								// try the cached image first, then fall back to the network
								Picasso.with(context).load(albumart_url).networkPolicy(NetworkPolicy.OFFLINE)
										.error(R.drawable.album_example).noFade().resize(holder.foldersize, holder.foldersize).centerCrop().into(holder.folder_song,
												new Callback() 
												{
													// A cache hit only needs the spinner hidden.
													@Override
													public void onSuccess()
													{
														holder.myProgressBar.setVisibility(View.GONE);
													}

													// On a cache miss, the same request is repeated
													// without the offline policy, so Picasso may fetch
													// the image over the network.
													@Override
													public void onError() 
													{

														Picasso.with(context).load(albumart_url).error(R.drawable.album_example).noFade().resize(holder.foldersize, holder.foldersize).centerCrop().into(holder.folder_song,
																new Callback() 
														{
															@Override
															public void onSuccess() 
															{
																holder.myProgressBar.setVisibility(View.GONE);
															}

															@Override
															public void onError() 
															{
																// When both attempts fail, the placeholder is also
																// set as the background, on top of the error image
																// Picasso already showed.
																Log.v("log_tag", "[MyJSONArrayAdapter_Mediaserver_listsong_1] - Could not fetch image");
																holder.folder_song.setBackgroundResource(R.drawable.album_example);
																holder.myProgressBar.setVisibility(View.GONE);
															}
														});
													}
												});
							}
						}.execute(album_url);
					}	
					
				}
				else if (type!=null && (type.compareTo("folder")==0 || type.compareTo("streaming-category")==0))
				{ 
					// Folders and streaming categories show "folder" on the second line. The NAS
					// and USB roots get their own icons and keep the current image size.
					holder.textView_small.setText("folder");
					if (uri!=null && (uri).compareTo("music-library/NAS")==0)
					{
						holder.aq.id(holder.folder_song).image(R.drawable.ic_nas);
					}
					else if (uri!=null && (uri).compareTo("music-library/USB")==0)
					{
						holder.aq.id(holder.folder_song).image(R.drawable.ic_usb);
					}
					else
					{
						DisplayMetrics displayMetrics = new DisplayMetrics();
				    	((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);	
				    	int for_height = displayMetrics.heightPixels;
				    	int big_dim = displayMetrics.widthPixels;
				    	if (for_height<big_dim) { big_dim=for_height; for_height=displayMetrics.widthPixels; } 
					 	
					 	// Generic folder icons are a fifteenth of the shorter side, for example
					 	// 1080 / 15 = 72 pixels, against 154 for songs.
					 	holder.foldersize = big_dim / 15;
					 	
					 	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.foldersize, holder.foldersize);
						holder.folder_song.setLayoutParams(params);
						
						holder.aq.id(holder.folder_song).image(R.drawable.ic_folder);
					}
				}
				else if (type!=null && type.compareTo("playlist")==0)
				{
					holder.aq.id(holder.folder_song).image(R.drawable.ic_playlist_folder);
				}
				
				else if (type!=null && type.compareTo("mywebradio-category")==0)
				{
					holder.aq.id(holder.folder_song).image(R.drawable.ic_heart_line);
					// Favourite and radio-category rows hide the add button by giving it an
					// invisible background. The click listener is still attached below.
					holder.add.setBackgroundResource(R.drawable.invisible);
				}
				else if (type!=null && type.compareTo("radio-favourites")==0)
				{
					holder.aq.id(holder.folder_song).image(R.drawable.ic_heart);
					holder.add.setBackgroundResource(R.drawable.invisible);
				}
				else if (type!=null && type.compareTo("radio-category")==0)
				{
					if (uri!=null && uri.compareTo("radio/byCountry")==0)
					{
						holder.aq.id(holder.folder_song).image(R.drawable.ic_dirble);
						holder.add.setBackgroundResource(R.drawable.invisible);
					}
					else
					{
						holder.aq.id(holder.folder_song).image(R.drawable.ic_globe);
						holder.add.setBackgroundResource(R.drawable.invisible);
					}
				}
				else if (type!=null && (type.compareTo("webradio")==0 || type.compareTo("mywebradio")==0))
				{
					holder.aq.id(holder.folder_song).image(R.drawable.ic_webradio);
				}
				
				else if (type==null)
				{
					// Entries without a type are browse roots: name replaces the title and uri
					// picks the icon. An unknown uri leaves whatever image the row already showed.
					holder.add.setBackgroundResource(R.drawable.invisible);
					
					if (name!=null)
					{
						holder.textView.setHorizontallyScrolling(true);
						holder.textView.setText(name);
					} 
					holder.add.setBackgroundResource(R.drawable.invisible);
					
					if (uri!=null && (uri).compareTo("playlists")==0)
					{
						holder.aq.id(holder.folder_song).image(R.drawable.ic_pl_page);
					}
					
					else if (uri!=null && (uri).compareTo("music-library")==0)
					{
						holder.aq.id(holder.folder_song).image(R.drawable.ic_folder);
					}
					
					else if (uri!=null && (uri).compareTo("albums://")==0)
					{
						holder.aq.id(holder.folder_song).image(R.drawable.ic_album);
					}
					
					else if (uri!=null && (uri).compareTo("artists://")==0)
					{
						holder.aq.id(holder.folder_song).image(R.drawable.ic_singer);
					}
					
					else if (uri!=null && (uri).compareTo("Last_100")==0)
					{
						holder.aq.id(holder.folder_song).image(R.drawable.ic_last_100);
					}
				}
				
				// These copies feed the click listener. The listener is replaced on every bind, so
				// a click always uses the entry currently bound to the row.
				final String title_f = title;
				final String uri_f = uri;
				final String service_f = service;
				final String type_f = type;
				final String album_url_f = album_url;
				final String ip_str_f = ip_str_global;
				
				
				
				holder.add.setOnClickListener(new View.OnClickListener() 
				{  
					@Override  
					public void onClick(View v) 
					{
						
						// Entries with no type and playlists are never queued; every other type
						// is.
						if (type_f!=null && type_f.compareTo("playlist")!=0)
						{
							add_queue(ip_str_f, uri_f, title_f, album_url_f, service_f);
						}
					}
				});
				
				return convertView;
			}
			
			
			/**
			 * Each call opens its own connection. String.valueOf turns a missing field into the
			 * text "null" in the payload.
			 */
			public void add_queue(String ip_str, String uri, String title, String album_url, String service)
			{
				String server_url = "http://" + ip_str + ":3000";
				Volumio_ms internal_msocket =  new Volumio_ms(server_url);
				 
    	   		JSONObject function_addsong = null;
    	   		
    	   		try {
					function_addsong = new JSONObject();
					function_addsong.put("uri", String.valueOf(uri));
					function_addsong.put("title", String.valueOf(title));
					function_addsong.put("albumart", String.valueOf(album_url));
					function_addsong.put("service", String.valueOf(service));
				} catch (JSONException e) {
					function_addsong = null;
					Log.e("log_tag", "MyJSONArray Mediaserver Adapter - error on JSON function_add_song:" + e);
					e.printStackTrace();
				}
    	   		
    	   		if (function_addsong!=null)
    	   		{
    	   			// If the payload could not be built nothing is sent, yet the pushQueue
    	   			// listener below is still registered.
    	   			internal_msocket.attemptSend("addToQueue", function_addsong);
    	   		}
    	   		else
    	   		{
    	   			Log.e("log_tag", "MyJSONArray Mediaserver library - function_addsong IS NULL");
    	   		}
    	   		
    	   		
    	    	//===========FETCH PUSHQUEUE
			   	  
	            internal_msocket.mSocket.on("pushQueue", new Emitter.Listener() 
				{
				    @Override
				    public void call(Object... args) 
				    {
				    	// The reply is read as a JSON array whose first element is an object. An
				    	// empty array throws JSONException and shows the unreachable message
				    	// without closing the connection.
				    	if (args[0] != null)
				    	{
				    		JSONObject reply = null;
				    		try 
				    		{  
				    			reply = ((JSONArray) args[0]).getJSONObject(0);
				    			
				    			// Only a non-empty reply counts as confirmation. The listener is
				    			// removed and the connection closed before the toast, so later
				    			// pushQueue events are ignored. An empty object leaves the
				    			// listener waiting.
				    			if (reply!=null && reply.length()!=0)
				    			{

				    				internal_msocket.mSocket.off("pushQueue");
				    				internal_msocket.Close_volumio_ms();
									
				    				//toast
				    				((Activity) context).runOnUiThread(new Runnable() 
              						{
                     						@Override
                     						public void run() 
                     						{
                     							// Socket callbacks run off the UI thread, so the
                     							// toast is posted through the Activity; context must
                     							// be an Activity here, as getView also assumes.
                     							Toast toast_err = Toast.makeText(context, R.string.add, Toast.LENGTH_SHORT);
                     							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
                     							toast_err.setDuration(Toast.LENGTH_SHORT); 
                     							toast_err.show();
                     						}
                     				});	 	 					  
				    				
				    			}
				    		}  
				    		catch (JSONException e) 
				    		{
				    			Log.e("log_tag", "Error on sending \"addtoQueue\" command: " + e);
				    			//toast			 	 					  
				    				((Activity) context).runOnUiThread(new Runnable() 
               						{
                      						@Override
                      						public void run() 
                      						{
                      							Toast toast_err = Toast.makeText(context, R.string.no_reach_off, Toast.LENGTH_SHORT);
                      							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
                      							toast_err.show();
                      						}
                      				});	  
				    		}

				    	}
				    	else
				    	{
				    		// A null first argument counts as failure: the listener is removed,
				    		// the connection is closed, and the unreachable message is shown.
				    		Log.e("log_tag", "[MyJSONARRAYADAPTER] - args[0]==null");

		    				internal_msocket.mSocket.off("pushQueue");
		    				internal_msocket.Close_volumio_ms();
							
		    				//toast
		    				((Activity) context).runOnUiThread(new Runnable() 
      						{
             						@Override
             						public void run() 
             						{
             							Toast toast_err = Toast.makeText(context, R.string.no_reach_off, Toast.LENGTH_SHORT);
             							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
             							toast_err.show();
             						}
             				});	  
		    			
				    	}
				    }
	    		});  
				   
			}
	  

}
