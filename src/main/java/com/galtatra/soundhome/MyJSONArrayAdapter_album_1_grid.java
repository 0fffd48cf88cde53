/*
 * Backs a grid of album cells with a JSONArray of album objects, one cell per array element. For
 * each cell, getView reads the current room number from shared preferences to choose a host, fills
 * in the title and artist text, and builds a cover URL. Picasso then loads the cover from its
 * cache first and falls back to the network. A tap opens Datbase_album_listsong_activity_1_new
 * with the host and the album uri. A long press sends an addPlay message to port 3000 on that host
 * and opens Player_activity_1_new.
 */
package com.galtatra.soundhome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJSONArrayAdapter_album_1_grid extends BaseAdapter {
	
	/**
	 * Same value as Context.MODE_PRIVATE, so the preferences file is private to the app.
	 */
	private static final int MODE_PRIVATE = 0;
	private final Context context;
	JSONArray data=null;
	/**
	 * Overwritten by the constructor and used as both the width and the height of every Picasso
	 * resize.
	 */
	int img_size=120;

	//////////  prefs
	SharedPreferences pref;
	/**
	 * Preference keys; getView reads PREFS_CURRENT and uses it to choose among PREFS_IP1 to
	 * PREFS_IP5.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	public static final String PREFS_CURRENT = "prefsCurrent";
	public static final String PREFS_CURR_SONGID = "prefssongid";
	public static final String PREFS_IP_ARRAY = "prefsIparray";

	public MyJSONArrayAdapter_album_1_grid(Context context,  int img_size,  JSONArray data) {
		this.context = context;			
		this.data = data;
		this.img_size = img_size;

		// Opened once here, but read again on every getView, so a room change applies to the next
		// cell that gets bound.
		this.pref = this.context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);	
	}

	/**
	 * Caches the child views of a recycled cell; position records the last position bound, so late
	 * image callbacks can tell whether the cell still shows that item.
	 */
	private static class ViewHolder {
		public TextView albumname;
		public TextView artistname;
		public ImageView folder_song;
		public AQuery aq;
		public ProgressBar myProgressBar;
		public int position;
	}


	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the index is outside the array.
		JSONObject obj = null;
		try {
			obj = data.getJSONObject(position);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions themselves, so they stay stable only while the array is not
		// reordered.
		return true;
	}

	@Override
	public boolean isEmpty() {
		// A null array counts as empty as well as a zero-length one.
		if(data==null)
			return true;
		else if(data.length()==0)
			return true;
		else 
			return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		int song_id_curr=0;

		song_id_curr = pref.getInt(PREFS_CURR_SONGID, -1);
		String ip_str_global="";
		String room_curr = pref.getString(PREFS_CURRENT, "");
		// Room "1" to "5" picks the matching host key, e.g. "3" reads prefsIp3; any other value
		// leaves the host as the empty string, and a missing key gives null.
		if(room_curr.compareTo("1")==0)
			ip_str_global = pref.getString(PREFS_IP1,null);
		else if(room_curr.compareTo("2")==0)
			ip_str_global = pref.getString(PREFS_IP2,null);
		else if(room_curr.compareTo("3")==0)
			ip_str_global = pref.getString(PREFS_IP3,null);
		else if(room_curr.compareTo("4")==0)
			ip_str_global = pref.getString(PREFS_IP4,null);
		else if(room_curr.compareTo("5")==0)
			ip_str_global = pref.getString(PREFS_IP5,null);
		final String ip = ip_str_global;			

		// Get the current data object
		JSONObject obj=null; 
		try {
			// If the read fails, obj stays null.
			obj = (JSONObject)data.get(pos);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		//get resources
		final Resources resources = context.getResources();

		ViewHolder holder = null;
		//check to see if the view exists.  If it does, do not inflate...
		if (convertView == null){

			// Create a new view into the list.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the grid adds the returned view to itself.
			convertView = inflater.inflate(R.layout.grid_element_album, parent,
					false);

			// Set up the view holder.
			holder = new ViewHolder();
			holder.folder_song = (ImageView) convertView
					.findViewById(R.id.image);
			holder.albumname = (TextView) convertView
					.findViewById(R.id.albumname);
			holder.artistname = (TextView) convertView
					.findViewById(R.id.artistname);
			holder.myProgressBar = (ProgressBar) convertView
					.findViewById(R.id.progress_artist);

			convertView.setTag(holder);
		}
		else{

			//using the current row's view, just update the state according to the viewholders on file.
			holder = (ViewHolder)convertView.getTag();
		}

		
		//figure our the image
		holder.aq = new AQuery(convertView); // Context
		// Updated on every bind, so a holder that is reused for another position makes earlier
		// async callbacks ignore their result.
		holder.position = position;

		String service = null;
		String type = null;
		String title = null;
		String artist = null;
		String album_url = null;
		String uri = null;

		try {
			if( !obj.isNull("service") ){
				service = obj.getString("service");
			}
			if( !obj.isNull("type") ){
				type = obj.getString("type");
			}
			// Missing title or artist fall back to fixed placeholder text, so the TextViews never
			// show an empty cell.
			if( !obj.isNull("title") ){
				title = obj.getString("title");
			}else{
				title  = "Album n/a";
			}
			if( !obj.isNull("artist") ){
				artist = obj.getString("artist");
			}else{
				artist = "Artist n/a"; 
			}

			if( !obj.isNull("albumart") ){
				Log.i("log_tag","Datbase Artist grid - obj.getString(albumart):"+obj.getString("albumart"));		
				if(!obj.isNull("service")){
					if(	(obj.getString("service").compareTo("youtube")==0) || //son problemas con youtube por la sintaxis de la url
							(obj.getString("albumart").startsWith("http"))	){ //son problemas con youtube por la sintaxis de la url
						album_url  = obj.getString("albumart");
					}else
						album_url  = "http://"+ip+obj.getString("albumart");
				}else if(obj.getString("albumart").startsWith("http"))
					album_url  = obj.getString("albumart");
				else
					album_url  = "http://"+ip+obj.getString("albumart");
			}
			if( !obj.isNull("uri") ){
				uri = obj.getString("uri");
			}
		} catch (JSONException e) {e.printStackTrace();}    



		holder.albumname.setText(title);
		holder.artistname.setText(artist);

		
		// Load the cover: cached copy first, then from the network.
		try{
			//show progress circle
			final ViewHolder holder1 = holder;
			final String album_url_f = album_url;
			// The spinner is shown on the UI thread; the background step only relaxes the
			// StrictMode policy on the worker thread and returns ""; the image request starts back
			// on the UI thread in onPostExecute.
			new AsyncTask<String, Void, String>() {   
				protected void onPreExecute(){
					// Applies a fixed colour tint to the spinner drawable before showing it.
					holder1.myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
					holder1.myProgressBar.setVisibility(View.VISIBLE);
				};

				@Override
				protected String doInBackground(String... args) {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					StrictMode.setThreadPolicy(policy);
					return "";
				}

				protected void onPostExecute(String result) { 
					// Example: a cell bound for position 3 is reused for position 10 before this
					// runs; holder1.position is 10, so the stale load is skipped.
					if(holder1.position != position) return;
					// With no cover URL, the placeholder drawable is shown right away and no
					// request is made.
					if(album_url_f == null){
						holder1.folder_song.setImageResource(R.drawable.album_example);
						holder1.myProgressBar.setVisibility(View.GONE);
						return;
					}
					// First pass uses NetworkPolicy.OFFLINE, so only Picasso's memory and disk
					// cache are tried; onError then repeats the request with network access.
					Picasso.with(context).load(album_url_f)
					.networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.album_example).noFade().resize(img_size, img_size).centerCrop().into(holder1.folder_song, new Callback() {
						@Override
						public void onSuccess() {
							holder1.myProgressBar.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							//Try again online
							Picasso.with(context).load(album_url_f)
							.error(R.drawable.album_example).noFade().resize(img_size, img_size).centerCrop().into(holder1.folder_song, new Callback() {
								@Override
								public void onSuccess() {
									holder1.myProgressBar.setVisibility(View.GONE);
								}

								@Override
								public void onError() {
									Log.v("log_tag","[MyJSONArrayAdapter_album_1_grid] - Could not fetch image");
									// The final fallback sets the background rather than the image
									// source.
									holder1.folder_song.setBackgroundResource(R.drawable.album_example);
									holder1.myProgressBar.setVisibility(View.GONE);
								}
							});
						}
					});
				}

			}.execute();  
		}catch(Exception e){
			e.printStackTrace();
			Log.e("log_tag","catch on progress circle: "+e);
		}		


		//set image onclick activity to be launched.
		holder.folder_song.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The item is re-read from the array when the user clicks, not taken from the
				// values used to bind the cell.
				int songpb_index=pos;
				JSONObject obj = null; 
				String uri_to_passend=null;
				try {
					obj = (JSONObject)data.get(songpb_index);
				} catch (JSONException e) {
					e.printStackTrace();					
				}

				if( !obj.isNull("uri") ){
					try {
						uri_to_passend = obj.getString("uri");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The uri extra is null when the item has no uri.
				Intent intent = new Intent(context, Datbase_album_listsong_activity_1_new.class);
				intent.putExtra("ip", ip);					
				intent.putExtra("uri", uri_to_passend);
				context.startActivity(intent);
			}									
		});	
		

		// Play album	
		holder.folder_song.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {

				int songpb_index=pos;
				JSONObject obj = null; 
				String uri_to_passend=null;
				String service_to_passend=null;
				String title_to_passend=null;

				try {
					obj = (JSONObject)data.get(songpb_index);
					if( !obj.isNull("uri") )
						uri_to_passend = obj.getString("uri");
					if( !obj.isNull("service") )
						service_to_passend = obj.getString("service");
					if( !obj.isNull("title") )
						title_to_passend = obj.getString("title");
				} catch (JSONException e) {
					e.printStackTrace();					
				}		
				
				//send to the Volumio server.
				String server_url_volumio="http://"+ip+":3000";
				Volumio_ms msocket = new Volumio_ms(server_url_volumio);			
			
				JSONObject function_addand_play = null; 
				try {
					// String.valueOf turns a missing field into the text "null", not a JSON null.
					function_addand_play = new JSONObject()
							.put("uri", String.valueOf(uri_to_passend))
							.put("title", String.valueOf(title_to_passend))
							.put("service", String.valueOf(service_to_passend));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(function_addand_play!=null){
					msocket.attemptSend("addPlay", function_addand_play );

					Intent intent = new Intent(context, Player_activity_1_new.class);
					intent.putExtra("ip", ip);					
					// -1 is passed as new_pb.
					intent.putExtra("new_pb", -1);
					context.startActivity(intent);
				}
				// Returning true consumes the long press, so the click listener does not fire as
				// well.
				return true;
			}
		});
		return convertView;
	}

}
