package com.galtatra.soundhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import io.socket.emitter.Emitter;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// List adapter for the installed plugins
public class MyJSONArrayAdapter_installed_plugin_search extends BaseAdapter {
    /**
     * Plugin records indexed by list position; getView reads name, prettyName, category, version,
     * enabled and active from each record. No shown code reassigns it after construction.
     */
    JSONArray data = null;
    private final Context context;
    /**
     * Only seeds ViewHolder.foldersize for a new row; getView then replaces that value with a size
     * taken from the display width.
     */
    int img_size = 60;
    /**
     * Preferences opened once in the constructor and read again on every getView call, so a change
     * of room or highlighted row shows up on the next bind.
     */
    SharedPreferences pref;
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Holds the current room as a string; getView maps "1" to "5" onto PREFS_IP1 to PREFS_IP5 and
     * treats any other value as no host.
     */
    public static final String PREFS_CURRENT = "prefsCurrent";
	/**
	 * These five keys hold one host string per room; the one chosen becomes the host part of every
	 * server URL built in getView.
	 */
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3= "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	/**
	 * Integer compared against the row position in getView to decide which row gets the highlight
	 * colour; -1 is the default when it is absent.
	 */
	public static final String PREFS_CURR_SONGID = "prefssongid";
    /**
     * Same value as Context.MODE_PRIVATE (0), so the preferences file is private to the app.
     */
    private static final int MODE_PRIVATE = 0;
    
    /**
     * The context must be an Activity: getView and every reply callback cast it to call
     * getWindowManager, runOnUiThread, finish and moveTaskToBack.
     */
    public MyJSONArrayAdapter_installed_plugin_search(Context context, int img_size, JSONArray data)
    {
        this.context = context;
        this.data = data;
        this.img_size  =img_size;
        pref = this.context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }
 
    @Override
    public int getCount()
    {
        // Needs data to be non-null, unlike isEmpty, which also accepts a null array.
        return data.length();
    }
 
    @Override
    public Object getItem(int position)
    {
    	JSONObject jsonObject = null;
		try {
			// Returns null instead of throwing when the element at this position is missing or is
			// not a JSON object.
			jsonObject = data.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return jsonObject;
    }
 
    @Override
    public long getItemId(int position)
    {
        // The id is the position itself, so an id points to a row only while the array order stays
        // the same.
        return position;
    }
    
    @Override
    public boolean hasStableIds()
    {
        return true;
    }
 
    @Override
    public boolean isEmpty()
    {
    	// An adapter with a null array or an array of length 0 is reported as empty.
    	if (data==null || data.length()==0) return true; else return false;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Copied into a final so the anonymous listeners created below can use the position.
        final int pos = position;
        final ViewHolder holder;
        final String room_curr;
        final String ip_str_global;
    	// The stored value is compared with pos at the end to choose the row background.
    	int id=pref.getInt(PREFS_CURR_SONGID, -1);
    	room_curr =pref.getString(PREFS_CURRENT, "");
        		
		// Example: if PREFS_CURRENT holds "3", the host is read from PREFS_IP3; a room key with no
		// stored host gives null, and the URL is then built from "null".
		if (room_curr.compareTo("1")==0){
			ip_str_global =pref.getString(PREFS_IP1, null);
			}
		else if (room_curr.compareTo("2")==0) {
			ip_str_global =pref.getString(PREFS_IP2, null);
		}
		else if (room_curr.compareTo("3")==0){
			ip_str_global =pref.getString(PREFS_IP3, null);
			}
		else if (room_curr.compareTo("4")==0) {
			ip_str_global =pref.getString(PREFS_IP4, null);
		}
		else if (room_curr.compareTo("5")==0) {
			ip_str_global =pref.getString(PREFS_IP5, null);
		}
		else {
			ip_str_global ="";
		}
        
    	JSONObject obj = null;
		try {
			// obj stays null when the element cannot be read.
			obj = (JSONObject) data.get(pos);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
         
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row already carries its ViewHolder as the tag, so findViewById runs only when
        // a row is first inflated.
        if (convertView == null ) {
    		convertView = inflater.inflate(R.layout.list_element_plugin_test, parent, false);
            holder = new ViewHolder();
            holder.aq = new AQuery(convertView);
            holder.folder_song = (ImageView)convertView.findViewById(R.id.folder_song);
            holder.textView = (TextView)convertView.findViewById(R.id.label);
            holder.textView_small = (TextView)convertView.findViewById(R.id.small_line);
            holder.textView_duration = (TextView)convertView.findViewById(R.id.duration);
            holder.uninstall = (Button)convertView.findViewById(R.id.uninstall_button);
            holder.settings = (Button)convertView.findViewById(R.id.settings_button);
            holder.I2S=(Switch)convertView.findViewById(R.id.I2Sswitch);
            holder.foldersize =img_size ;
            holder.myProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_song);
            // Reset for new rows; the system-information request uses this field to pass its reply
            // from the socket listener to the waiting background thread.
            holder.message_public="";
            
            convertView.setTag(holder);
		} else {
        	holder = (ViewHolder)convertView.getTag();
        }
        // Rebuilt on every bind so that AQuery targets the view now used for this position,
        // whether new or recycled.
        holder.aq = new AQuery(convertView);
        String title_str = "" ;
        String name =null;
        String category =null;
        String version =null;
        Boolean enabled =null;
        Boolean active = null;
       
		// A key that is missing or JSON null leaves its default: title "" and null for the rest. A
		// present version is prefixed, so "1.2" becomes "ver.1.2".
		try {
			if (obj.isNull("name") != true) name = obj.getString("name");
			if (obj.isNull("prettyName") != true) title_str = obj.getString("prettyName");
			if (obj.isNull("category") != true) category = obj.getString("category");
			if (obj.isNull("version") != true) version = "ver."+ obj.getString("version");
			if (obj.isNull("enabled") != true) enabled = obj.getBoolean("enabled");
			if (obj.isNull("active") != true) active = obj.getBoolean("active");
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.textView.setSelected(true);
	    DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The smaller of the two screen dimensions is used, so icon sizes do not change with
        // orientation. For example, 1080x1920 gives 1080.
        int height_ = displayMetrics.heightPixels;
        int width_ = displayMetrics.widthPixels;
        if (height_<width_){width_=height_;}
        // The icon is a square one tenth of that side, so 1080 gives 108 pixels.
        holder.foldersize =width_ / 10;
        RelativeLayout.LayoutParams param_c = new RelativeLayout.LayoutParams (holder.foldersize,holder.foldersize);
        holder.folder_song.setLayoutParams(param_c);
        
        //Switch ON/OFF layout
        RelativeLayout.LayoutParams param_s = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        param_s.addRule(RelativeLayout.CENTER_HORIZONTAL); // Sets alignment to the center of the available width
        param_s.addRule(RelativeLayout.BELOW,R.id.duration); // Places the switch below the duration line
        holder.I2S.setLayoutParams(param_s);
        //Settings button layout
        holder.foldersize =width_ / 12;
        // foldersize is reused for the settings button: 1080 / 12 gives a 90-pixel square, placed
        // left of the uninstall button with a 10-pixel left margin.
        RelativeLayout.LayoutParams param_u = new RelativeLayout.LayoutParams (holder.foldersize,holder.foldersize);
        param_u.setMargins(10, 0, 0, 0);
        param_u.addRule(RelativeLayout.LEFT_OF, R.id.uninstall_button);
        // -1 is the value RelativeLayout uses for TRUE in addRule.
        param_u.addRule(RelativeLayout.CENTER_VERTICAL,-1);
        holder.settings.setLayoutParams(param_u);
        //image set
        if (title_str.contains("equalizer")){
        	// The icon is chosen by a case-sensitive substring test on the display title, in this
        	// order; the first match wins, and the generic plugin icon covers no title and no
        	// match.
        	holder.aq.id(holder.folder_song).image(R.drawable.ic_mixer);
        }
        else if (title_str.contains("Spotify")){
        	holder.aq.id(holder.folder_song).image(R.drawable.ic_spotify);
        } else if (title_str.contains("Youtube")){
        	holder.aq.id(holder.folder_song).image(R.drawable.ic_youtube);
        }
        else{
        	holder.aq.id(holder.folder_song).image(R.drawable.ic_plugin);
        }
        
        holder.textView.setHorizontallyScrolling(true);
        holder.textView.setText(title_str);
        holder.textView_small.setText(category);
        // The status is appended to the version line. For example, "ver.1.2" with active true
        // gives "ver.1.2 - Active"; with no version it is just "Active", and with no active flag
        // the version shows as it is.
        if(active !=null && active==true ) {
        version = (version != null ? version + " - " : "") + "Active";}
        else if (active !=null && active==false ) {
        version = (version != null ? version + " - " : "") + "Inactive";	}
        	
        // The switch is set only when the record has an enabled flag; otherwise a recycled row
        // keeps the checked state of the record it showed before.
        if (enabled!=null) holder.I2S.setChecked(enabled);
        holder.textView_duration.setText(version);
        // Final copies for the click handlers, which read them later, when the user taps.
        final String name_f = name;
        final String category_f = category;
        final String s = ip_str_global;
        
        //Settings button on click
        holder.settings.setOnClickListener( new View.OnClickListener() {
            // Asks the server for the plugin's settings page, then chooses one of five outcomes
            // from the page label in the reply: equalizer picker, login dialog, system-information
            // viewer, "disabled" toast or "not supported" toast.
            @Override public void onClick(View v) {
            	Log.e("log_tag", "Settings clicked!");
                final String server_url = "http://" + s + ":3000";
    	        // Each click builds its own Volumio_ms, and every listener registered below is
    	        // bound to that instance only.
    	        final Volumio_ms msocket = new Volumio_ms(server_url);
    	        JSONObject function_settings_plugin = null;
    	        try {
					// The page path is category, separator, name. For example, category "c" and
					// name "n" give {"page":"c/n"} on Android, where File.separator is "/".
					function_settings_plugin = new JSONObject("{\"page\":\""+category_f+File.separator+name_f+"\"}");
					Log.e("log_tag", "Trying Opening Settings  plugin!" );
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
    	        // If the payload cannot be built, nothing is sent, but the pushUiConfig listener
    	        // is still registered below.
    	        if (function_settings_plugin !=null)msocket.attemptSend("getUiConfig",
    	        		function_settings_plugin);
    	        else
    	        	Log.e("log_tag", "JSON function to function_settings_plugin is null!" );
    	        //Received the Settings for plugin
    	        msocket.mSocket.on("pushUiConfig", new Emitter.Listener() {
    	 			// Parses the settings page. page.label selects the branch, and the first
    	 			// section's label is kept as a second way to detect the login page.
    	 			@Override
    	 			public void call(Object... args) {
    	 				Log.e("log_tag", "pushUiConfig about Settings plugin received!" );
    	 				// Removed on the first reply, so later pushUiConfig events on this socket
    	 				// do not open more dialogs.
    	 				msocket.mSocket.off("pushUiConfig");
    	 				String main_label;
	        			final JSONObject reply_page = (JSONObject) args[0];
    	   	        	try {
    	   	        				JSONObject reply_page_2=null;
    	   	        				main_label=null;
    	   	        				JSONArray sections=null;
    	   	        				String label_spotify=null;
    	   	        				if (reply_page !=null && reply_page.isNull("page")!=true) reply_page_2 = reply_page.getJSONObject("page");
    	   	        				if (reply_page_2 !=null && reply_page_2.isNull("label")!=true) main_label = reply_page_2.getString("label");
    	   	        				if (reply_page !=null && reply_page.isNull("sections")!=true) {
    	   	        					sections = reply_page.getJSONArray("sections");
    	   	        					// Reads index 0 directly; an empty sections array raises
    	   	        					// JSONException, which the outer catch logs, and no branch
    	   	        					// runs.
    	   	        					label_spotify = sections.getJSONObject(0).getString("label");	}
    	   	        					
    	   	        				Log.e("log_tag", "main_label: " + main_label);
    	   	        		//Equalizer
        	        				if (main_label !=null && main_label.compareTo("Volumio simple Equalizer")==0){
    	   	        					// Equalizer page: section 0 holds onSave and a content
    	   	        					// array whose item 0 is the on/off value and item 1 the
    	   	        					// profile, with its current value and its options. Section
    	   	        					// 1 is read but not used further.
    	   	        					Log.i("log_tag", "main_label==Volumio simple Equalizer");
	    		   	   	        		Boolean enablemyeq=false;
	    		   	   	        		JSONObject equalizer = sections.getJSONObject(0);
	    		   	   	        		JSONObject reboot_button = sections.getJSONObject(1);
	    		   	   	        		String onSave = equalizer.getString("onSave");
	    		   	   	        		JSONArray content = equalizer.getJSONArray("content");
	    		   	   	        		// optBoolean gives false when the value is missing or not
	    		   	   	        		// a boolean, so that case takes the picker path.
	    		   	   	        		enablemyeq = content.getJSONObject(0).optBoolean("value");
	    		   	   	        		JSONObject eqprofile = content.getJSONObject(1);
	    		   	   	        		JSONObject eqprofile_current = eqprofile.getJSONObject("value");
	    		   	   	        		final JSONArray eqprofile_options = eqprofile.getJSONArray("options");
	    		   	   	        		// The profile picker appears only while the equalizer is
	    		   	   	        		// off; when it is on, the else branch shows the "not
	    		   	   	        		// supported" toast.
	    		   	   	        		if (enablemyeq==false){
	    		   	   	        			Log.i("log_tag", "Not enablemyeq: " + enablemyeq);
	    		   	   	        			// Labels are stored in option order, so the index the
	    		   	   	        			// dialog passes back selects the matching entry in
	    		   	   	        			// eqprofile_options.
	    		   	   	        			final String[] list =new String[eqprofile_options.length()];
	    		   	   	        			
	    		   	   	        			for(int i=0;i<eqprofile_options.length();i++){ 
	    		   	   	        				list[i] = eqprofile_options.getJSONObject(i).getString("label");
	    		   	   	        				if (eqprofile_current.getString("value").compareTo(eqprofile_options.getJSONObject(i).getString("value"))==0){
	    	   	        				
	    		   	   	        				}}
	    		   	   	        			final String main_label_f = main_label;
	    		                   	        	((Activity) context).runOnUiThread(new Runnable() {
	    	            	        			  public void run() {
	    	            	        					// Runs on the UI thread because the socket listener
	    	            	        					// that leads here may run on another thread, and
	    	            	        					// dialogs must be built on the UI thread.
	    	            	        					AlertDialog.Builder b = new AlertDialog.Builder(context);
	    	            	        					b.setTitle(main_label_f);
	    	            	        					b.setItems(list, new DialogInterface.OnClickListener() {
	    	            	        	            	@SuppressWarnings("unused")
													@Override
	    	            	        	            	public void onClick(DialogInterface dialog, int which) {
	    	            	        	            			dialog.dismiss(); 
	    	            	        	            			JSONObject function_set_eq_option=null;
	    	            	        	            		    try {
	    	            	        	            		    	// onSave is a JSON object string; its closing brace
	    	            	        	            		    	// is cut off and a data member is added. For
	    	            	        	            		    	// example, {"endpoint":"e","method":"m"} becomes
	    	            	        	            		    	// {"endpoint":"e","method":"m","data":{"enablemyeq":false,"eqprofile":<chosen
	    	            	        	            		    	// option>,"coef":[...]}}, sent with a fixed list of
	    	            	        	            		    	// coefficients.
	    	            	        	            		    	function_set_eq_option = new JSONObject(onSave.substring(0, onSave.length()-1)+",\"data\":{\"enablemyeq\":false,\"eqprofile\":"+ eqprofile_options.getJSONObject(which).toString()+ 
	    	            	                   	        				",\"coef\":[\"7\",\"3\",\"1\",\"2\",\"4\",\"5\",\"7\",\"7\",\"4\",\"2\",\"-2\",\"1\",\"2\",\"4\",\"7\"]}}");
	    	            	        	            		    			Log.i("log_tag", "Trying set equalizer selected!" );
	    	            	        	            		    } catch (JSONException e) {
	    	            	   	   	    		   						e.printStackTrace();
	    	            	   	   	    		   					}
	    	            	        	            		    if (function_set_eq_option !=null) {
	    	            	        	            		    	msocket.attemptSend("callMethod",
	    	            	        	            		    		function_set_eq_option);
	    	            	        	            		  // Registered after the send; the first
	    	            	        	            		  // pushToastMessage on this socket is shown and then
	    	            	        	            		  // the listener is removed.
	    	            	        	            		  msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {
	    	                	  								@Override
	    	                	  								public void call(Object... args) {
	    	                	  									msocket.mSocket.off("pushToastMessage");
	    	                	  				   	   					String type =null;
	    	                	  			   	    				String message =null;
	    	                	  			   	    		        JSONObject reply = (JSONObject) args[0];
	    	                	  			   	    			    try {
	    	                	  			   	    					if (reply.isNull("type")!=true) type = reply.getString("type");
	    	                	  			   	    					if (reply.isNull("title")!=true) message = reply.getString("title");
	    	                	  			   	    		        	// A missing type or title shows as "null" in the
	    	                	  			   	    		        	// text, for example "success - null".
	    	                	  			   	    		        	final String message_f = type +" - " + message;
	    	                	  			   	    		        	((Activity) context).runOnUiThread(new Runnable() {
		    	   		    	                	  			   		  public void run() {
		    	   		    	                	  			   			 	Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
		    	                             	        					    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
		    	                             	        					    toast_err.show();
	    	   		    	                	  			   		  		}});
	    	                	  			   	        				

	    	                	  			   	   					} catch (JSONException e) {
	    	                	  			   	    			         Log.e("log_tag", "02 - Error : " + e);
	    	                	  			   	    			         e.printStackTrace();
	    	                	  			   	    			    }
	    	            	        	            		  }
	    	            	        	            		  });
	    	            	        	            		    }
	    	            	        	            		    	else
	    	            	   	   	    	        	        	Log.e("log_tag", "JSON function to set Equalizer is null!" );
	    	            	        	            		}});
	    	            	        				b.show();
	    	            	        			  }});
	    		   	   	        			 
	    		   	   	        		}else{
	    		   	   	        			// The equalizer is already on, so no picker is
	    		   	   	        			// offered.
	    		   	   	        			final String message_f_String = context.getString(R.string.toast_plugin_not_supported);
	    		   	   	        			((Activity) context).runOnUiThread(new Runnable() {
	    			          	        			  public void run() {
	    			          	        						Toast toast_err = Toast.makeText(context, message_f_String, Toast.LENGTH_SHORT);
	    			          	        						toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
	    			          	        						toast_err.show();
	    			          	        					 }});
	    		   	   	        		}
	    		   	   	        		} 
    	   	        				//Spotify login
    	   	        				else if ((main_label !=null && main_label.compareTo("Spotify Configuration")==0)||(label_spotify !=null && label_spotify.compareTo("Spotify")==0)){
    	   	        					// Login page, detected either by its page label or by the
    	   	        					// first section's label. Section 0's onSave gives the
    	   	        					// request template; its content array is read but not
    	   	        					// used.
    	   	        					final String main_label_f = main_label;
	    		   	   	        		JSONObject section_account =  sections.getJSONObject(0);
	    		   	   	        		final String onSave = section_account.getString("onSave");
	    		   	   	        		section_account.getJSONArray("content");
	    		   	   	        		
	    		   	   				((Activity) context).runOnUiThread(new Runnable() {
	   		   	    				    public void run() {
	   		   	    				        // Built on the UI thread, because this code runs
	   		   	    				        // inside a socket callback.
	   		   	    				        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    			          	        		builder.setTitle(main_label_f)
	    			          	        		.setMessage(context.getResources().getString(R.string.login_credentials))
	    			          	        			.setCancelable(true);
		    		   	   	    		        // This dialog is never shown; it is created only to
		    		   	   	    		        // get a LayoutInflater for the login view.
		    		   	   	    		        AlertDialog alertDialog = builder.create();
		    		   	   			        	View myView = alertDialog.getLayoutInflater().inflate(R.layout.spotify_login, null);
		    		   	   			        	// The view is set on the builder after the first
		    		   	   			        	// create(), so it appears only in the dialog from
		    		   	   			        	// the second create() at the end.
		    		   	   			        	builder.setView(myView);
		    		   	   			        	final EditText e_filename = (EditText) myView.findViewById(R.id.editTextUserNameToLogin);
		    		   	   			        	final EditText e_pwd = (EditText) myView.findViewById(R.id.editTextPasswordToLogin);
		    		   	   			        	builder.setPositiveButton(context.getResources().getString(R.string.sign_in), new DialogInterface.OnClickListener() {
		    		   	   			            	@Override
		    			          	  				public void onClick(final DialogInterface dialog, int id) {
		    			          	  					String username = e_filename.getText().toString();
		    			          	  					String pwd = e_pwd.getText().toString();
		    			          	  			        
		    			          	                  JSONObject function_send_spop_info = null;
		    			          	        		    try {
		    			          	        		    	function_send_spop_info = new JSONObject(onSave.substring(0, onSave.length()-1)+",\"data\":{\"username\":" + JSONObject.quote(username)+
			    		   	   			            				",\"password\":" + JSONObject.quote(pwd) + ",\"bitrate\":true}}");
		    			          	        		    	Log.i("log_tag", "Trying send Spop info selected!" );
		    			          	        		    } catch (JSONException e) {
		    			  							e.printStackTrace();
		    			  								}
		    			          	        		    
		    			          	        		    if (function_send_spop_info !=null) {
		    			          	        		    	msocket.attemptSend("callMethod",
		    			          	        	        		    		function_send_spop_info);
		    			          	        		  // Replies are sorted by type. Only an "error" reply
		    			          	        		  // removes this listener, so other types leave it in
		    			          	        		  // place for later toast messages on this socket.
		    			          	        		  msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {
		    			  								@Override
		    			  								public void call(Object...args) {
		    			  				   	   					String type =null;
		    			  				   	   					String title =null;
		    			  				   	   					String message =null;
		    			  			   	    		        JSONObject reply = (JSONObject) args[0];
		    			  			   	    			    try {
		    			  			   	    					if (reply.isNull("type")!=true) type = reply.getString("type");
		    			  			   	    					if (reply.isNull("title")!=true) { title =  reply.getString("title");}
		    			  			   	    					if (reply.isNull("message")!=true) message = reply.getString("message");
		    			  			   	    		        	final String message_f = type + " - "+ message;
		    			  			   	    		      // An error leaves the login dialog open, so the user
		    			  			   	    		      // can correct the fields, and shows the server's
		    			  			   	    		      // message in an alert.
		    			  			   	    		      if (type !=null && type.compareTo("error")==0){
		    			  			   	    		    	  msocket.mSocket.off("pushToastMessage");
					    			  			   	    		        	((Activity) context).runOnUiThread(new Runnable() {
					    			  			   	    		        		public void run() {
					    			  				                            	new AlertDialog.Builder(context)
					    			  				                            .setTitle("ERROR")
					    			  				                            .setMessage(message_f)
					    			  			                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					    			  			                                    public void onClick(DialogInterface dialog, int which) { 
					    			  			                                    }
					    			  			                                })
					    			  				                             .setIcon(android.R.drawable.ic_dialog_alert)
					    			  				                             .show();
					    			  			   	    		        	 }});}
		    			  			   	                            
		    			  			   	    		        // On success the login dialog is closed through the
		    			  			   	    		        // DialogInterface passed to the sign-in handler, and
		    			  			   	    		        // the message is shown as a long toast.
		    			  			   	    		        if (type !=null && type.compareTo("success")==0) {
		    			  			   	    		        	dialog.dismiss();
			    			  			   	    		       ((Activity) context).runOnUiThread(new Runnable() {
				    			  			   	    		        		public void run() {
				    			  			   	    		        		Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_LONG);
				    			             	        					    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
				    			             	        					    toast_err.show();
			    			  			   	    		        		}
			    			  			   	    		        	 });
		    			  			   	        				}

		    			  			   	   					} catch (JSONException e) {
		    			  			   	    			         Log.e("log_tag", "03 - Error : " + e);
		    			  			   	    			         e.printStackTrace();
		    			  			   	    			    }
		    			          	        		  }
		    			          	        		  });
		    			          	        		    }
		    			          	        	        	else
		    			          	   	        	        	Log.e("log_tag", "JSON function to set Equalizer is null!" );
		    		   	   			        	}});
		    		   	   			        	
		    		   	   			        	// Cancel only closes the dialog; no request is sent.
		    		   	   			        	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    		   	   			        		public void onClick(DialogInterface dialog, int id) {
		    		   	   			        			dialog.dismiss();
		    		   	   			        		}
		    		   	   			        	});
		    		   	   		        	// This second create() builds the dialog that actually
		    		   	   		        	// shows, with the custom view and both buttons.
		    		   	   		        	builder.create().show();
		    			          	        				}});
	    		   	   			        	
    	   	        			}//System
    	   	        			else if (main_label !=null && main_label.compareTo("System Information")==0){
    	   	        				// System-information page: item 0 of section 0's content holds
    	   	        				// an onClick JSON string, which is sent as-is as a callMethod
    	   	        				// payload. The HTML in the reply is shown in a WebView dialog.
    	   	        				final String main_label_f = main_label;
       		   	   	        		JSONObject sys_info =  sections.getJSONObject(0);
       		   	   	        		JSONArray content = sys_info.getJSONArray("content");
       		   	   	        		final String onClick = content.getJSONObject(0).getString("onClick");
       		   	   	        		JSONObject function_send_sysinfo_req = null;
       		   	   	        		try {
       		   	   	        			function_send_sysinfo_req = new JSONObject(onClick);
       		   	   	        			} catch (JSONException e) {
       		   	   	        				e.printStackTrace();
       		   	   	        				}
       		   	                    
       		   	        	        if (function_send_sysinfo_req !=null){	
       		   				        			// Runs on the thread pool so the polling wait below
       		   				        			// does not block the UI thread or other AsyncTasks.
       		   				        			new AsyncTask<JSONObject, Void, String>() {
    			   						    		@Override
    			   						    		protected String doInBackground(JSONObject ... p) {
    			   						    			JSONObject function_send_sysinfo_req = p[0];
    			   						    			
    			   		        		    			// Registered before the request goes out, so a quick
    			   		        		    			// reply is not missed. A non-empty message goes to
    			   		        		    			// holder.message_public; no message, or an empty
    			   		        		    			// one, sets it to null.
    			   		        		    			msocket.mSocket.on("openModal", new Emitter.Listener() {
    			   			   	    	         					@Override
    			   			   	    	         					public void call(Object... args) {
    			   			   	    	         						msocket.mSocket.off("openModal");   
    			   			   	    	         						String message = null;
    			   			   	    	         						JSONObject  reply = (JSONObject) args[0];
    			   			   	    	         						Log.e("log_tag", "OpenModal reply: " + reply);
    			   			   	                        				try {
    			   			   	                						String title =null;
    			   			   	                						message=null;
    			   			   	                						if (reply.isNull("title")!=true) title = reply.getString("title");
    			   			   	                						if (reply.isNull("message")!=true) { message =  reply.getString("message");
    			   		        		    			    				holder.message_public=message;}
       			   	                						
    			   			   	                				   	} catch (JSONException e) {
    			   			   	                				         Log.e("log_tag", "03 - Error : " + e);
    			   			   	                				         e.printStackTrace();
    			   			   	                    				}
    			   			   	                    				// null is the signal that ends the wait even when
    			   			   	                    				// the reply has no content.
    			   			   	                    				if (message == null || message.length() < 1) holder.message_public = null;
    			   			   	    	         					}
    			   		        		    				});
    			   		        		    			// "" means waiting: the loop below runs while the
    			   		        		    			// field is non-null and empty, and the listener ends
    			   		        		    			// it by setting a message or null.
    			   		        		    			holder.message_public = "";
    			   		        		    			// After sending, the thread checks every 100 ms.
    			   		        		    			// Example: a reply whose message is "<p>x</p>" ends
    			   		        		    			// the loop and returns that text; a reply with no
    			   		        		    			// message returns null.
    			   		        		    			msocket.attemptSend("callMethod", function_send_sysinfo_req);
    		   		        		    				// Wait until the reply message arrives
    		   		        		    				while(holder.message_public!=null&& holder.message_public.length()<1){
    		   						    					try {
    		   						    					// With no openModal reply this loop keeps going, and
    		   						    					// the progress bar stays visible.
    		   						    					Thread.sleep(100);
    		   						    					     } catch(InterruptedException e) {
    		   						    					         e.printStackTrace();
    		   						    					     }
    		   						    					}
    		   		      	   	                        	
    			   						    			// message_public is volatile, so the value written
    			   						    			// on the socket thread is seen here.
    			   						    			return holder.message_public;
    			   						    		}
    			   						    		// AsyncTask already runs onPreExecute on the UI
    			   						    		// thread; the bar is tinted with the same ARGB value
    			   						    		// as the highlight colour of the current row.
    			   						    		@Override
			   						    			protected void onPreExecute() {
			   				    	            		((Activity) context).runOnUiThread(new Runnable() {
			   				    	             		  public void run() {
			   				    	             			 	holder.myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C,
			   						                                android.graphics.PorterDuff.Mode.MULTIPLY);
			   				    		    					holder.myProgressBar.setVisibility(View.VISIBLE);
			   				    		   		          		}
			   				    		         		});}
   			   	    	         				
			   						    		// Hides this row's progress bar and shows the
			   						    		// returned HTML in a dialog built from the
			   						    		// system_info layout.
			   						    		@Override
			   						    		protected void onPostExecute(final String message_f) {
			   						    			((Activity) context).runOnUiThread(new Runnable() {
			   				    	             		  public void run() {
			   				    	             			  holder.myProgressBar.setVisibility(View.GONE);
			   				    	             		      AlertDialog.Builder builder = new AlertDialog.Builder(context);
			   				    	             		      AlertDialog alertDialog = builder.create();
			   				    	             		   View myView_ = alertDialog.getLayoutInflater().inflate(R.layout.system_info, null); 
			   				    			          	 final WebView mywebview = (WebView) myView_.findViewById(R.id.mywebview);
			   								        	  	// The reply HTML is shown with JavaScript and file
			   								        	  	// access turned off in the WebView settings.
			   								        	  	mywebview.getSettings().setJavaScriptEnabled(false); 
			   								        	  	mywebview.getSettings().setAllowFileAccess(false);
			   								        	  	// A null result from the wait is shown as an empty
			   								        	  	// page.
			   								        	  	mywebview.loadData(message_f != null ? message_f : "", "text/html; charset=utf-8","UTF-8");
			   				    		        	  		builder.setView(myView_);
			   				    		        	  		builder.setTitle(main_label_f)
			   				    			          	        .setCancelable(true);
			   				    			          	    	builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			   						                             @Override
			   						                             public void onClick(DialogInterface dialog, int id) {
			   						                                 dialog.dismiss();
			   						                             }
			   						                         });
			   				    			          	   
			   				    			          	   builder.create().show();
			   				    			        	   
			   				    			          		}});
			   						    		}
			   						    	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, function_send_sysinfo_req);
			   	    	         					
       		   	        	        }else {
    		   	        	        	// No request is sent when the onClick string is not valid
    		   	        	        	// JSON.
    		   	        	        	Log.e("log_tag", "JSON function to check System info is null!" );
    		                                }
    	   	        			}//IF no configuration
    	   	        			else if (main_label !=null && main_label.compareTo("No configuration available")==0){
    	   	        		// The server reports no settings for this plugin; the toast uses the
    	   	        		// "plugin disabled" string.
    	   	        		String message_f = context.getString(R.string.toast_plugin_disabled);
    	   	        		((Activity) context).runOnUiThread(new Runnable() {
 			          	        			  public void run() {
 			          	        		    	 Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
 				                                 toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
 				                                 toast_err.show();
 			          	        			  }});
        								}//NONE of above
    	   	        			else{
    	   	        		// Any other page label, or no label at all, gets the generic "not
    	   	        		// supported" toast.
    	   	        		String message_f = context.getString(R.string.toast_plugin_not_supported);
    	   	        		((Activity) context).runOnUiThread(new Runnable() {
			          	        			  public void run() {
			          	        		    	 Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
				                                 toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
				                                 toast_err.show();
			          	        			  }});}
        				} catch (JSONException e1) {
    			         // A JSONException while reading the page structure, for example a missing
    			         // section or content item, stops processing of this reply and is only
    			         // logged.
    			         Log.e("log_tag", "00 - Error : " + e1);
    			         e1.printStackTrace();
    			    }
        }});
				
			}});
             
      //Uninstall button on click
        holder.uninstall.setOnClickListener( new View.OnClickListener() {
            // Sends preUninstallPlugin for this row's plugin, then shows the server's openModal
            // title and message as a toast.
            @Override public void onClick(View v) {
            	Log.e("log_tag", "Uninstall clicked!");
                final String server_url = "http://" + s + ":3000";
    	        final Volumio_ms msocket = new Volumio_ms(server_url);
    	        JSONObject function_uninstall_plugin = null;
    	        try {
					// The payload is assembled by plain string concatenation of name and category;
					// if it does not parse, nothing is sent and the failure is logged.
					function_uninstall_plugin = new JSONObject("{\"name\":"+name_f+",\"category\":"+category_f+"}");
					Log.e("log_tag", "Trying uninstall  plugin!" );
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
    	        if (function_uninstall_plugin !=null)msocket.attemptSend("preUninstallPlugin",
    	        		function_uninstall_plugin);
    	        else
    	        	Log.e("log_tag", "JSON function to function_uninstall_plugin is null!" );
    	        // Registered after the send; it is removed on the first openModal reply.
    	        msocket.mSocket.on("openModal", new Emitter.Listener() {
			    	          
			    	          @Override
			    	          public void call(Object... args) {
			    	            Log.e("log_tag", "openModal Uninstall plugin!" );
			    	            msocket.mSocket.off("openModal");
			    	            JSONObject  reply = (JSONObject) args[0];
			 	   	        	String message =null;
			 	   	        	String title = null;
			 	   	        	try {
								if (reply.isNull("title")!=true) title = reply.getString("title");
								if (reply.isNull("message")!=true) { message =  reply.getString("message");
			                       
			                        }
			                        // Example: title "Uninstall" and message "Done" give
			                        // "Uninstall: Done"; a missing part shows as "null".
			                        final String message_f = title + ": "+ message;
			                        ((Activity) context).runOnUiThread(new Runnable() {
			          	        			  public void run() {
			          	        		    	 Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
				                                 toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
				                                 toast_err.show();
			          	        			  }});
			          	     
								} catch (JSONException e) {
			 	    			         Log.e("log_tag", "01 - Error : " + e);
			 	    			         e.printStackTrace();
			    	            }
			    
			    	          }
    	        });
            }
				});
      //Switch ON/OFF of plugin on click
      holder.I2S.setOnClickListener(new View.OnClickListener() {
    	    // A click listener, so isChecked() already reports the new state: unchecked sends a
    	    // disable action and checked sends an enable action, each through a new socket.
    	    @Override
              public void onClick(View v) {
    	    	Log.e("log_tag", "ON / OFF onCheckedChanged!" );
    	    	if(holder.I2S.isChecked()!=true){
    	    		final String server_url = "http://" + s + ":3000";
	    	        final Volumio_ms msocket = new Volumio_ms(server_url);
	    	        JSONObject function_OFF_plugin = null;
	    	        try {
						// The same concatenation as the uninstall payload, with an action member;
						// if parsing fails, no pluginManager event is sent.
						function_OFF_plugin = new JSONObject("{\"name\":"+name_f+",\"category\":"+category_f+",\"action\":disable}");
					}  catch (JSONException e1) {
						e1.printStackTrace();
					}
	    	        if (function_OFF_plugin !=null)msocket.attemptSend("pluginManager", function_OFF_plugin);
	    	        else
	    	        	Log.e("log_tag", "JSON function to function_to switch OFF _plugin is null!" );
	    	        // The disable reply's first argument is cast to String and appended to the
	    	        // "disabled plugin" text.
	    	        msocket.mSocket.on("pushDisablePlugin", new Emitter.Listener() {
				    	          
				    	          @Override
				    	          public void call(Object... args) {
				    	            msocket.mSocket.off("pushDisablePlugin");
				    	            final String message_f;
					   	        	final String message = (String) args[0];
				                    message_f = context.getString(R.string.disabled_plugin)+ message;
				                    
				                        ((Activity) context).runOnUiThread(new Runnable() {
				          	        			  public void run() {
				          	        		    	 Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
					                                 toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
					                                 toast_err.show();
					                                 
														// The current activity is finished and
														// Plugin_installed_first_activity is started with
														// the same host under "ip", so the list is rebuilt
														// with fresh plugin data.
														Intent intent = new Intent(context, Plugin_installed_first_activity.class);
														intent.putExtra("ip", s);
														((Activity)context).finish();
														context.startActivity(intent);
																															
														  }});

				    	          }
		    	        });

    	    	}
    	    	else if(holder.I2S.isChecked()==true) {
    	    		final String server_url = "http://" + s + ":3000";
	    	        final Volumio_ms msocket = new Volumio_ms(server_url);
	    	        JSONObject function_ON_plugin = null;
	    	        try {
						// The position is logged only for diagnostics.
						function_ON_plugin = new JSONObject("{\"name\":"+name_f+",\"category\":"+category_f+",\"action\":enable}");
						Log.e("log_tag", "Trying Enable plugin: " + pos );
					}  catch (JSONException e1) {
						e1.printStackTrace();
					}
	    	        if (function_ON_plugin !=null)msocket.attemptSend("pluginManager", function_ON_plugin);
	    	        else
	    	        	Log.e("log_tag", "JSON function to function_to switch ON _plugin is null!" );
	    	        // The first pushInstalledPlugins after enabling is taken as success: a fixed
	    	        // toast, then the same restart of the list activity as for disable.
	    	        msocket.mSocket.on("pushInstalledPlugins", new Emitter.Listener() {
				    	         
				    	          @Override
				    	          public void call(Object... args) {
				    	            msocket.mSocket.off("pushInstalledPlugins");
				    	            final String message_f = context.getString(R.string.enabled_plugin)+ "ok";
				    	            ((Activity) context).runOnUiThread(new Runnable() {
			          	        			  public void run() {
			          	        		    	 Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
				                                 toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
				                                 toast_err.show();
				                                 
														Intent intent = new Intent(context, Plugin_installed_first_activity.class);
														intent.putExtra("ip", s);
														((Activity)context).finish();
														context.startActivity(intent);
																															
														  }});
				    	          }
	    	        });
	    	        // If the server answers with openModal, its title and message are toasted as
	    	        // "title - message".
	    	        msocket.mSocket.on("openModal", new Emitter.Listener() {
				    	          
				    	          @Override
				    	          public void call(Object... args) {
				    	            msocket.mSocket.off("openModal");
				    	            Log.e("log_tag", "openModal Enable plugin!" );
				    	            JSONObject  reply = (JSONObject) args[0];
					   	        	String message =null;
					   	        	String title = null;
					   	        	try {
									if (reply.isNull("title")!=true) title = reply.getString("title");
									if (reply.isNull("message")!=true) { message =  reply.getString("message");
				                        }
				                        final String message_f = title + " - "+ message;
				                        ((Activity) context).runOnUiThread(new Runnable() {
				          	        			  public void run() {
				          	        		    	 Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
					                                 toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
					                                 toast_err.show();
					                                 
					          	        			  }});
				          	     
									} catch (JSONException e) {
				 	    			         Log.e("log_tag", "01 - Error : " + e);
				 	    			         e.printStackTrace();
				    	            	}
					    	        // Registered only after an openModal reply arrives, so a toast
					    	        // message sent before that modal is not caught; it shows just
					    	        // the message text.
					    	        msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {
									@Override
									public void call(Object...args) {
										msocket.mSocket.off("pushToastMessage");
			   	   					String type =null;
			   	   					final String message_f;
			   	   					String message =null;
			   	    		        JSONObject reply = (JSONObject) args[0];
			   	    			    try {
			   	    					if (reply.isNull("type")!=true) type = reply.getString("type");
			   	    					if (reply.isNull("message")!=true) message = reply.getString("message");
			   	    		        	// A missing message leaves message_f null, and the toast
			   	    		        	// is then built from a null text.
			   	    		        	message_f = message;
			   	    		        	((Activity) context).runOnUiThread(new Runnable() {
			          	        			  public void run() {
			          	        		    	 Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
				                                 toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
				                                 toast_err.show();	                                 
			          	        			  }});			

			   	   					} catch (JSONException e) {
			   	    			         Log.e("log_tag", "02 - Error : " + e);
			   	    			         e.printStackTrace();
			   	    			    }
									}
				    	        });
			
				    	          }
		    	        });
				}
    	    } });
     // Highlight the current row
			if (pos ==id) {
				 // The row whose position equals the stored PREFS_CURR_SONGID value gets the solid
				 // colour; the else branch resets recycled rows to the default selector.
				 convertView.setBackgroundColor(Color.parseColor("#28626c"));
								 		
			} else {
				convertView.setBackgroundResource(android.R.drawable.list_selector_background);}
 
        return convertView;
    }
    
    /**
     * Per-row view cache stored in the row's tag; it also carries values read by background
     * threads for the row's system-information request.
     */
    private static class ViewHolder {
        public ImageView folder_song;
        public TextView textView;
        public TextView textView_small;
        public TextView textView_duration;
        public Button settings;
        public Button uninstall;
        /**
         * Holds the enable/disable switch; its checked state is read inside the click handler to
         * choose which action to send.
         */
        public Switch I2S=null;
        /**
         * Scratch size in pixels: getView overwrites it with the icon size and then with the
         * settings-button size on every bind.
         */
        public int foldersize;
        public AQuery aq;
        /**
         * volatile because the socket listener writes it and the AsyncTask worker thread polls it:
         * "" means waiting, a non-empty string is the reply, and null means a reply with no
         * message.
         */
        public volatile String message_public =null;
        public ProgressBar myProgressBar;
    }
    
    /**
     * Sends a reboot event to the host given as the first argument, then shows a toast, moves the
     * task to the back and ends the app's own process.
     */
    private class reboot_sys extends AsyncTask< String , Void, Boolean > {
	        ProgressBar myProgressBar = null;
	        @Override
		    protected void onPreExecute() {
	        	// Looked up in the activity's own layout, so it finds the first view with this id
	        	// there, not a particular row's bar.
	        	myProgressBar = (ProgressBar)((Activity) context).findViewById(R.id.progress_song);
	        	myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C,
		                android.graphics.PorterDuff.Mode.MULTIPLY);
		        myProgressBar.setVisibility(View.VISIBLE);
		       
	   	} 
	   		@Override
	   		protected Boolean doInBackground(String...ip) {
		  	    final String server_url = "http://" + ip[0] + ":3000";
		  	    Volumio_ms msocket = new Volumio_ms(server_url);
		  	    // attemptSend is called with the event name only; doInBackground returns true
		  	    // without waiting for any reply.
		  	    msocket.attemptSend("reboot");
		  	    return true;
	   		}
	   		@Override
	   		protected void onPostExecute(Boolean test) {
	   			Toast.makeText(context, R.string.restarting, Toast.LENGTH_LONG).show();
	   			myProgressBar.setVisibility(View.GONE);
	   			((Activity) context).moveTaskToBack(true);
    			android.os.Process.killProcess(android.os.Process.myPid());
    			System.exit(1);
	   	   			

   }   
    }
}
