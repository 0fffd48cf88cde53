/*
 * Backs a list of source-visibility switches with a JSONArray whose items carry "id", "label" and
 * "value". getView picks the current room's server host from shared preferences, binds each row's
 * label and switch state, and attaches a click listener. A click rewrites the clicked item's
 * "value" in the shared array and sends the full id-to-visibility map to the server over a new
 * Volumio_ms socket. The server's next pushToastMessage reply is then shown as a toast. The
 * context must be an Activity, because the UI updates and toasts are posted through it by a cast.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJSONArrayAdapter_sources_visibility extends BaseAdapter {

    /**
     * Serves both for reading preferences and, cast to Activity, for posting UI work; a context
     * that is not an Activity fails at the first cast in getView.
     */
    private final Context context;
    SharedPreferences pref;
    /**
     * Backing items; the switch listener edits their "value" fields in place, so a later rebind
     * shows the toggled state without reloading the list.
     */
    JSONArray data = null;
    int img_size = 60;
	
	/**
	 * Child views cached as the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView label_01;
		public Switch switch_01;
		public AQuery aq;
		public int foldersize;
		public ProgressBar myProgressBar;
		public String message_public = null;
		public int progress_public = 0;
	}
	
	/**
	 * Same value as Context.MODE_PRIVATE, so the preferences file is opened in private mode.
	 */
	private static final int MODE_PRIVATE = 0;
    /**
     * Keys in the shared preferences file; PREFS_CURRENT holds the room number "1" to "5", and
     * getView maps each number to the matching PREFS_IP key for that room's host.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String PREFS_IP1 = "prefsIp1";
    public static final String PREFS_IP2 = "prefsIp2";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_IP4 = "prefsIp4";
    public static final String PREFS_IP5 = "prefsIp5";
    public static final String PREFS_CURRENT = "prefsCurrent";
    public static final String PREFS_CURR_SONGID = "prefssongid";
    public static final String PREFS_EQ1 = "prefsEq1";
    public static final String PREFS_EQ2 = "prefsEq2";
    public static final String PREFS_EQ3 = "prefsEq3";
    public static final String PREFS_EQ4 = "prefsEq4";
    public static final String PREFS_EQ5 = "prefsEq5";
    public static final String PREFS_EQ6 = "prefsEq6";
    public static final String PREFS_EQ7 = "prefsEq7";
    public static final String PREFS_EQ8 = "prefsEq8";
    public static final String PREFS_EQ9 = "prefsEq9";
    public static final String PREFS_EQ10 = "prefsEq10";
    public static final String PREFS_EQ11 = "prefsEq11";
    public static final String PREFS_EQ12 = "prefsEq12";
    public static final String PREFS_EQ13 = "prefsEq13";
    public static final String PREFS_EQ14 = "prefsEq14";
    public static final String PREFS_EQ15 = "prefsEq15";

    public MyJSONArrayAdapter_sources_visibility(Context context, int sizefolderimg, JSONArray data) {
        this.context = context;
        this.data = data;
        this.img_size = sizefolderimg;
        pref = this.context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // Requires a non-null array; only isEmpty tolerates a null one.
        return data.length();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null after printing the stack trace when the position holds no JSONObject.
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
        // The row position doubles as its id.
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
		room_curr = pref.getString(PREFS_CURRENT, null);
		
		if (room_curr == null) {
			room_curr = "1";
		}
		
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
		try {    
		// If this read fails, all binding and listener setup is skipped and convertView is
		// returned as given.
		final JSONObject obj = (JSONObject) data.get(pos);	
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
			ViewHolder holder;

 		// Child views are inflated and cached only for a fresh row; recycled rows reuse the holder
 		// stored in their tag.
 		if (convertView == null) {
 			convertView = inflater.inflate(R.layout.list_element_sources_functionalities, parent, false);    
 			
			// configure view holder
			holder = new ViewHolder();
			holder.aq = new AQuery(convertView);
			holder.label_01 = (TextView) convertView.findViewById(R.id.label_01);
			holder.switch_01 = (Switch) convertView.findViewById(R.id.switch_01);
			holder.foldersize = img_size;
			holder.myProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_song);	
			holder.message_public = "";
			holder.progress_public = 0;

			convertView.setTag(holder);
 		} else {
 			holder = (ViewHolder) convertView.getTag();	
 		}
	
		// fill data
		holder.aq = new AQuery(convertView);
		// Final copies let the listener and runnables capture them; ip_f fixes the room host at
		// bind time, so a later room change takes effect only after the row is rebound.
		final ViewHolder holder_f = holder;
		final String ip_f = ip_str_global;
		boolean status_line = false;
		String alias = null;
		try{
			// Missing or null fields leave the label text as it was and the switch off.
			if(!obj.isNull("label")) alias = obj.getString("label");
			if(!obj.isNull("value")) status_line = obj.getBoolean("value");
			final String alias_ = alias;
			final boolean status_line_ = status_line;
			
             ((Activity) context).runOnUiThread(new Runnable() {
             public void run() {
             if (alias_ != null) holder_f.label_01.setText(alias_);
             holder_f.switch_01.setChecked(status_line_);
             }
             });
		}
		catch (JSONException e) { 	
			// A malformed label or value shows the unreachable toast, but the click listener below
			// is still attached.
			Log.e("log_tag" , "Error on sending \"browse_sources_visibiilty\" adapter: "+e);
			e.printStackTrace();	
			((Activity) context).runOnUiThread(new Runnable() {
             public void run() {
             final Toast toast_err = Toast.makeText(context, R.string.no_reach_off, Toast.LENGTH_SHORT);
             toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
             toast_err.show();
             }
             });
		}
		// Selecting the label lets it scroll when its layout uses marquee ellipsizing.
		holder.label_01.setSelected(true);
		
		// switch actions: send the updated sources visibility to the server
		holder.switch_01.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {

		
		    // isChecked already reports the state after the click, so the unchecked branch sends
		    // the source as hidden and the checked branch as shown.
		    if (holder_f.switch_01.isChecked() == false) {
		     final String server_url = "http://" + ip_f + ":3000";
		     final Volumio_ms msocket = new Volumio_ms(server_url);
		     JSONObject function_OFF_plugin = null;
		     try {
		      JSONObject dataobj = new JSONObject();
		      // Every item contributes id to current value, then the clicked item's id is
		      // overwritten with false. With A=true and B=true and B clicked, dataobj becomes
		      // {"A":true,"B":false} and B's array entry is set false too. An item missing "id" or
		      // "value" throws, so nothing is sent.
		      for(int ix = 0; ix<data.length(); ix++){
		       dataobj.put(data.getJSONObject(ix).getString("id"), data.getJSONObject(ix).getBoolean("value"));
		       if ((obj.getString("id")).compareTo(data.getJSONObject(ix).getString("id")) == 0){
		        dataobj.put(data.getJSONObject(ix).getString("id"),false);
		        data.getJSONObject(ix).put("value", false);
		       }
		      }
		      
		      // Wraps the map in a controller request for the
		      // updateMusicLibraryBrowseSourcesVisibility method on the miscellanea/my_music
		      // endpoint, sent as a callMethod event.
		      function_OFF_plugin = new JSONObject("{\"type\":\"controller\",\"endpoint\":\"miscellanea/my_music\",\"method\":\"updateMusicLibraryBrowseSourcesVisibility\",\"data\":"+dataobj+"}");
		      Log.i("log_tag", "Trying send info selected!");
		     }
		     catch (JSONException e2) {
		      e2.printStackTrace();
		     }

		     if (function_OFF_plugin != null) {
		      msocket.attemptSend("callMethod" ,function_OFF_plugin);}
		     else { Log.e("log_tag", "JSON function to function_to switch OFF is null!");}
		    
		    // The listener removes itself on the first pushToastMessage, so each click shows at
		    // most one reply toast.
		    msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {
		     @Override
		     public void call(final Object... args) {
		      Log.e("log_tag", "pushToastMessage received: " + pos);
		      msocket.mSocket.off("pushToastMessage");
		      
		      final JSONObject message = (JSONObject) args[0];
		      String message_f = null;
		      try {
		         // Joins title and message with a space; if either field is missing, message_f
		         // stays null and that null becomes the toast text.
		         message_f = new StringBuilder().append(message.getString("title")).append(" ").append(message.getString("message")).toString();
		       } catch (JSONException e4) { 
		           e4.printStackTrace();
		          }
		      final String message_= message_f;

		      ((Activity) context).runOnUiThread(new Runnable() {
		      public void run() {
		       final Toast toast_err = Toast.makeText(context, message_, Toast.LENGTH_SHORT);
		       toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
		       toast_err.show();
		       }
		       });	
		     }
		    });
		   }
		    
		    else if (holder_f.switch_01.isChecked() == true) {
		     // Mirrors the branch above, with true in place of false for the clicked item.
		     final String server_url = "http://" + ip_f + ":3000";
		     final Volumio_ms msocket = new Volumio_ms(server_url);
		     JSONObject function_ON_plugin = null;
		     try {
		      JSONObject dataobj = new JSONObject();
		      for(int ix = 0; ix<data.length(); ix++){
		       dataobj.put(data.getJSONObject(ix).getString("id"), data.getJSONObject(ix).getBoolean("value"));
		
		       if ((obj.getString("id")).compareTo(data.getJSONObject(ix).getString("id")) == 0){
		        dataobj.put(data.getJSONObject(ix).getString("id"),true);
		        data.getJSONObject(ix).put("value", true);
		       }
		      }
		
		      function_ON_plugin = new JSONObject("{\"type\":\"controller\",\"endpoint\":\"miscellanea/my_music\",\"method\":\"updateMusicLibraryBrowseSourcesVisibility\",\"data\":"+dataobj+"}");
		      Log.i("log_tag", "Trying send info selected!");
		     }
		     catch (JSONException e2) {
		      e2.printStackTrace();
		     }
		
		     if (function_ON_plugin != null) {
		      msocket.attemptSend("callMethod" ,function_ON_plugin);}
		     else { Log.e("log_tag", "JSON function to function_to switch ON is null!");}

		     msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {
		      @Override
		      public void call(final Object... args) {
		       Log.e("log_tag", "pushToastMessage received: " + pos);
		       msocket.mSocket.off("pushToastMessage");   
		       final JSONObject message = (JSONObject) args[0];
		       String message_f = null;
		       try {
		           message_f = new StringBuilder().append(message.getString("title")).append(" ").append(message.getString("message")).toString();
		          } catch (JSONException e3) { 
		           e3.printStackTrace();
		          }
		       final String message_= message_f;
		
		       ((Activity) context).runOnUiThread(new Runnable() {
		       public void run() {
		        final Toast toast_err = Toast.makeText(context, message_, Toast.LENGTH_SHORT);
		        toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
		        toast_err.show();
		        }
		        });    
		      }
		     });
		    }
		   }
		  });
		}
		catch (JSONException e1) {
			e1.printStackTrace();
		}
		return convertView;
	}    
}
