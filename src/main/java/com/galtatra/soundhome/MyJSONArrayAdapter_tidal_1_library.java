/*
 * Shows library entries from a JSONArray and lets the user add an entry to the play queue. getView
 * resolves the current room's host from shared preferences and fills the title, a secondary line
 * and a duration or service column. It loads album art with Picasso, first from the cache only and
 * then from the network. The row's button calls add_queue, which opens a new Volumio_ms socket and
 * emits addToQueue. On the first pushQueue event it closes that socket and posts a confirmation
 * toast through the context cast to Activity.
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

public class MyJSONArrayAdapter_tidal_1_library extends BaseAdapter {
  
    private final Context context;
    SharedPreferences pref;
    JSONArray data = null;
    /**
     * Edge length in pixels passed to Picasso's resize for the square album art.
     */
    int img_size = 60;
    int click_id = 0;
	
	/**
	 * Child views cached as the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView textView;
		public TextView textView_small;
		public TextView textView_duration;
		public ImageView folder_song;
		public AQuery aq;
		public ProgressBar myProgressBar;
		public Button add;
		String type_;
	}
	
	private static final int MODE_PRIVATE = 0;
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String PREFS_CURR_SONGID = "prefssongid";
    public static final String PREFS_IP1 = "prefsIp1";
    public static final String PREFS_IP2 = "prefsIp2";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_IP4 = "prefsIp4";
    public static final String PREFS_IP5 = "prefsIp5";
    public static final String PREFS_IP_ARRAY = "prefsIparray";
    public static final String PREFS_CURRENT = "prefsCurrent";
    
    public MyJSONArrayAdapter_tidal_1_library(Context context, int sizefolderimg, JSONArray data, int library_id) {
     this.context = context;
     this.data = data;
     this.img_size = sizefolderimg;
     this.click_id = library_id;
     pref = this.context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int arg0) {
        JSONObject obj = null;
        try {
            obj = data.getJSONObject(arg0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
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
        return data == null || data.length() == 0;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String room_curr;
		String ip_str_global = "";
		final int pos = position;
	
		pref.getInt(PREFS_CURR_SONGID, -1);
	    // An unset room reads as an empty string and matches no branch, which leaves the host
	    // empty.
	    room_curr = pref.getString(PREFS_CURRENT, "");
		
		if (room_curr.compareTo("1") == 0){
			ip_str_global = pref.getString(PREFS_IP1, null);
		}
		else if (room_curr.compareTo("2") == 0){
			ip_str_global = pref.getString(PREFS_IP2, null);
		}
		else if (room_curr.compareTo("3") == 0){
			ip_str_global = pref.getString(PREFS_IP3, null);
		}
		else if (room_curr.compareTo("4") == 0){
			ip_str_global = pref.getString(PREFS_IP4, null);
		}
		else if (room_curr.compareTo("5") == 0){
			ip_str_global = pref.getString(PREFS_IP5, null);
		}
		JSONObject obj = null;
		try {
			obj = (JSONObject) data.get(pos);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
		final ViewHolder holder;

 		if (convertView == null) {
 			convertView = inflater.inflate(R.layout.list_element_playlist_test, parent, false); 
 			
			// configure view holder
			holder = new ViewHolder();
			holder.aq = new AQuery(convertView);
			holder.textView = (TextView) convertView.findViewById(R.id.label);
			holder.textView_small = (TextView) convertView.findViewById(R.id.small_line);
			holder.textView_duration = (TextView) convertView.findViewById(R.id.duration);
			holder.folder_song = (ImageView) convertView.findViewById(R.id.folder_song);
			holder.add = (Button) convertView.findViewById(R.id.delete_button);
			// The add icon is set here and again on every bind below, because the service check
			// may have hidden it on a recycled row.
			holder.add.setBackgroundResource(R.drawable.ic_add);
			holder.myProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_song);

			convertView.setTag(holder);
 		} else {
 			holder = (ViewHolder) convertView.getTag();	
 		}
	
	    holder.aq = new AQuery(convertView);
	    holder.textView.setSelected(true);

	    String title = null;
	    String albumtitle = null;
	    String artistname = null;
	    String duration = null;
	    String album_url = null;
	    String uri = null;
	    String service = null;
	    String type = null;
	    
	    try {
	     
	     if(!obj.isNull("title")) title = obj.getString("title");
	     if(!obj.isNull("type")) type = obj.getString("type");
	     if(!obj.isNull("uri")) uri = obj.getString("uri");
	     if(!obj.isNull("service")) service = obj.getString("service");
	     if(!obj.isNull("audioQuality")) obj.getString("audioQuality");
	     if(!obj.isNull("album")) albumtitle = obj.getString("album");
	     if(!obj.isNull("artist")) artistname = obj.getString("artist");
	     if(!obj.isNull("duration")) duration = obj.getString("duration");
	      if(!obj.isNull("albumart")) {
	      if (obj.getString("albumart").length()>4 && obj.getString("albumart").substring(0, 4).compareTo("http") != 0) album_url = "http://" + ip_str_global + obj.getString("albumart");
	      else album_url = obj.getString("albumart");
	      }
	        
	    } catch (JSONException e) {
	     e.printStackTrace();
	    }
	    // Duration arrives as seconds in a string; an absent or empty value shows "n/a".
	    if (duration != null && duration.compareTo("") != 0) {
	    duration = durationcalculation(Integer.parseInt(duration));}
	    else duration = "n/a";    
	    String small_line = "Artist n/a - Album n/a";
	    // The type picks the second line: "item-no-menu" shows FOLDER and "folder-with-favourites"
	    // shows PLAYLIST, both putting the service name in the duration column, while "folder"
	    // blanks both.
	    if (type != null && type.compareTo("item-no-menu") == 0) {
	     small_line = "FOLDER";
	     duration = service;
	    }
	    else if (type != null && type.compareTo("folder-with-favourites") == 0) {
	     small_line = "PLAYLIST";
	     duration = service;
	    }
	    else if (type != null && type.compareTo("folder") == 0) {
	     small_line = "";
	     duration = "";
	    }
	    // A real album and artist replace any type label as "album  -  artist"; the literal string
	    // "null" counts as absent.
	    if (artistname != null && artistname.compareTo("null") != 0 && albumtitle != null && albumtitle.compareTo("null") != 0) 
	     small_line = new StringBuilder().append(albumtitle).append("  -  ").append(artistname).toString();

	    if (album_url != null && album_url.compareTo("") != 0) {
	    final ViewHolder holder_f = holder;
	    // The background step only relaxes StrictMode on the worker thread and hands the URL back;
	    // the image loading starts in onPostExecute on the UI thread.
	    new AsyncTask<String, Void, String>() {

	     @Override
	     protected void onPreExecute() {
	      // Tints the spinner and shows it until one of the Picasso callbacks hides it.
	      holder_f.myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, android.graphics.PorterDuff.Mode.MULTIPLY);
	      holder_f.myProgressBar.setVisibility(View.VISIBLE);
	     }
	     @Override
	     protected String doInBackground(String... urls) {
	      String album_url_f = urls[0];
	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

	      StrictMode.setThreadPolicy(policy);
	      return album_url_f;
	     }
	     protected void onPostExecute(final String album_url_f) {
	      // The first attempt reads only Picasso's cache (NetworkPolicy.OFFLINE); if that fails,
	      // the error callback retries with the network allowed.
	      Picasso.with(context)
	       .load(album_url_f)
	       .networkPolicy(NetworkPolicy.OFFLINE)
	       .error( R.drawable.album_example)
	       .noFade()
	       .resize(img_size, img_size)
	       .centerCrop()
	       .into(holder_f.folder_song, new Callback() {

	        @Override
	        public void onSuccess() {
	         holder_f.myProgressBar.setVisibility(View.GONE);
	        }

	        @Override
	        public void onError() {
	         Picasso.with(context)
	          .load(album_url_f)
	          .error( R.drawable.album_example)
	          .noFade()
	          .resize(img_size, img_size)
	          .centerCrop()
	          .into(holder_f.folder_song, new Callback() {

	           @Override
	           public void onSuccess() {
	            holder_f.myProgressBar.setVisibility(View.GONE);
	   
	           }
	           @Override
	           public void onError() {
	            // When both attempts fail, the bundled art becomes the background and the spinner
	            // is hidden.
	            holder_f.folder_song.setBackgroundResource(R.drawable.album_example);
	            holder_f.myProgressBar.setVisibility(View.GONE);
	           }
	          });    
	          }
	        });
	       }
	      }.execute(album_url);
	     } 
	     else {holder.folder_song.setBackgroundResource(R.drawable.album_example);}

	     holder.textView.setHorizontallyScrolling(true);
	     holder.textView.setText(title);
	     holder.textView_small.setText(small_line);
	     holder.textView_duration.setText(duration);
	     final String title_f = title;
	     final String uri_f = uri;
	     final String service_f = service;
	     final String type_f = type;
	     final String album_url_f = album_url;
	     final String ip_f = ip_str_global;

	     // Without a service the button is drawn invisible, but its click listener is still
	     // attached below.
	     if (service == null)  
	      holder.add.setBackgroundResource(R.drawable.invisible);
	     else
	      holder.add.setBackgroundResource(R.drawable.ic_add);
	    
	     holder.add.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View v) {
	       // Only entries with a type other than "item-no-menu" are queued; a null type does
	       // nothing.
	       if (type_f == null || type_f.compareTo("item-no-menu") != 0) {
	        if (type_f != null) {
	          add_queue(ip_f, uri_f, title_f, service_f,album_url_f);
	        }
	       }
	      }
	     });
    
     return convertView;		
    }
	
	/**
	 * Each call opens its own socket to port 3000 of the given host. String.valueOf turns a null
	 * argument into the text "null", so the payload never holds JSON null.
	 */
	public void add_queue(String ip_str, String uri, String title, String service,String album_url){
     final String server_url = "http://" + ip_str + ":3000";
     Volumio_ms internal_msocket = new Volumio_ms(server_url);
     final Volumio_ms msocket = internal_msocket;
     JSONObject function_addsong = null;
     try {
      JSONObject addsong = new JSONObject();
      addsong.put("uri", String.valueOf(uri));
      addsong.put("title", String.valueOf(title));
      addsong.put("albumart", String.valueOf(album_url));
      addsong.put("service", String.valueOf(service));
      function_addsong = addsong;
     } catch (JSONException e) {   
      e.printStackTrace();
     }
     if (function_addsong != null) {
      internal_msocket.attemptSend("addToQueue" ,function_addsong);}
     else { Log.e("log_tag", "MyJSONArray datbase library - function_addsong IS NULL");}

     // Registered after the send; the first pushQueue removes this listener and closes the socket,
     // so each add produces one toast.
     msocket.mSocket.on("pushQueue", new Emitter.Listener() {
      @Override
      public void call(final Object... args) { 
    	  msocket.mSocket.off("pushQueue");
    	  msocket.Close_volumio_ms();
    	  ((Activity) context).runOnUiThread(new Runnable() {
    		  public void run() {
    			  Toast toast_err = Toast.makeText(context, R.string.add, Toast.LENGTH_SHORT);
    	    	  toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
    	    	  toast_err.setDuration(Toast.LENGTH_SHORT);
    	    	  toast_err.show();
    		  }
    		});
      }
     });
    }
    
  /**
   * Formats seconds as minutes:seconds with two-digit seconds and at least two-digit minutes,
   * without splitting out hours. For 185, min is 3 and sec is 5, giving "3:05" and then "03:05";
   * 3725 gives "62:05".
   */
  private static String durationcalculation(int duration){
  String duration_str ="";
  int sec;
  int min;
  int hour;
	
  min = duration/ 60;
  sec = duration % 60;
  hour = min/ 60;
	  if (sec < 10){duration_str = String.valueOf(min) + ":" +"0"+ String.valueOf(sec);}
	  else duration_str = String.valueOf(min) + ":"+ String.valueOf(sec);
	
  if (min < 10) duration_str = "0"+duration_str;
	
  return duration_str;
  }
}
