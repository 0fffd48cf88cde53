/*
 * Shows and edits the audio output settings of the server whose address is stored for the
 * currently selected room. On resume it opens a Volumio_ms socket, emits "getUiConfig" for the
 * alsa controller page, and waits for "pushUiConfig". That reply arrives on the socket thread; it
 * is copied into fields, and the spinners and switches are then filled on the UI thread. The two
 * switches swap spinner adapters built from those cached lists and the pos fields. The "next" menu
 * action reads the spinner positions back into the current JSON objects, and
 * start_send_configuration emits two "callMethod" requests built from them, optionally followed by
 * a reboot through reboot_sys.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Output_options extends Activity {
	 
	 	/**
	 	 * Preference keys. PREFS_CURRENT holds "1" to "5" and picks which of the five IP/name slot
	 	 * pairs onCreate reads.
	 	 */
	 	public static final String PREFS_NAME = "MyPrefsFile";
	 	public static final String PREFS_CURRENT = "prefsCurrent";
	    public static final String PREFS_IP1 = "prefsIp1"; 
	    public static final String PREFS_IP2 = "prefsIp2"; 
	    public static final String PREFS_IP3 = "prefsIp3"; 
	    public static final String PREFS_IP4 = "prefsIp4"; 
	    public static final String PREFS_IP5 = "prefsIp5"; 
	    public static final String PREFS_NM1 = "prefsname1";    
	    public static final String PREFS_NM2 = "prefsname2"; 
	    public static final String PREFS_NM3 = "prefsname3"; 
	    public static final String PREFS_NM4 = "prefsname4"; 
	    public static final String PREFS_NM5 = "prefsname5"; 
	    public static final String PREFS_NAS_IP = "prefsNASip";
	    public static final String PREFS_NAS_folder = "prefsNASfolder";
	    public static final String PREFS_NAS_name = "prefsNASfolder";
	    public static final String PREFS_USER = "prefsNASuser";
	    public static final String PREFS_PASS = "prefsNASpassword";
	    
	    SharedPreferences pref;
	    
	    Spinner spinner;
	    Spinner spinner_output;
	    Spinner spinner_target_bit_depth;
	    Spinner spinner_target_sample_rate;
	    Spinner spinner_resampling_algorithm_quality;
	    
	    String ip_str_global="";
	    String name_stanza="";
	    /**
	     * Selected output as a JSON object with "value" and "label". output_total is the options
	     * array, and a position in output_total is the same position in outputlist and in
	     * spinner_output.
	     */
	    JSONObject output_device_current=null;
	    JSONArray output_total=null;
	    /**
	     * Labels shown in spinner_output, in output_total order, plus one extra entry at the end
	     * when the current output value is "Loopback".
	     */
	    ArrayList<String> outputlist = new ArrayList<String>(); 
	    TextView small_line_1=null;
	    Switch I2S=null;
	    /**
	     * Written by the pushUiConfig handler and by the next action, then read when the save
	     * request is built.
	     */
	    boolean i2s_switch_current= false;
	    TextView small_line_2=null;
		JSONObject i2sid_current=null;
		JSONArray i2sid_total=null;
		/**
		 * Labels parallel to i2sid_total, so a spinner position indexes both.
		 */
		ArrayList<String> daclist = new ArrayList<String>(); 	
		Switch audio_resampling=null;
	    boolean audio_resampling_current= false;
	    TextView small_line_3=null;
	    /**
	     * Each resampling setting is held as a current value object, an options array and a label
	     * list parallel to that array, following the output/DAC pattern.
	     */
	    JSONObject target_bit_depth_current=null;
	    JSONArray spinner_target_bit_depth_total=null;
		ArrayList<String> spinner_target_bit_depth_list = new ArrayList<String>();
		JSONObject target_sample_rate_current=null;
	    JSONArray spinner_target_sample_rate_total=null;
		ArrayList<String> spinner_target_sample_rate_list = new ArrayList<String>();
		JSONObject resampling_algorithm_quality_current=null;
	    JSONArray spinner_resampling_algorithm_quality_total=null;
		ArrayList<String> spinner_resampling_algorithm_quality_list = new ArrayList<String>();
	    TextView small_line_4=null;
	    /**
	     * Doc text of the "resampling_quality" item. It is a field because the resampling switch
	     * listener shows it again in small_line_4 whenever resampling is turned on.
	     */
	    String doc_global=null;
		
	    /**
	     * Remembered spinner selections (pos1 output, pos2 DAC, pos3 to pos5 resampling). They are
	     * set from the server reply, and the switch listeners reapply them when they rebuild
	     * adapters.
	     */
	    int pos1;
	    int pos2;
	    int pos3;
	    int pos4;
	    int pos5=0;
	    /**
	     * Replaced by a new Volumio_ms each time onCreate or onResume finds socket_connected
	     * false.
	     */
	    Volumio_ms msocket=null;
	    ProgressBar myProgressBar=null;
	    private ArrayAdapter<String> spinnerAdapter;
	    /**
	     * Set true by the "connect" listener on the socket thread, and reset to false in onStop
	     * and onDestroy so that the next onResume builds a fresh socket.
	     */
	    boolean socket_connected= false;
	    boolean openmodal_done= false;
	    /**
	     * Text shown in the reboot dialog, taken from the server's openModal message or a default.
	     */
	    String message_i2s_enabled=null;
	    
	    @Override
		public void onCreate(Bundle savedInstanceState) {
	    	// Preferences are read before super.onCreate; mode 0 is Context.MODE_PRIVATE.
	    	pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    	Typeface tf =Typeface.createFromAsset(getAssets(),"fonts/trebuc.ttf");
			super.onCreate(savedInstanceState);
			int screen= getResources().getDisplayMetrics().densityDpi;
			Log.i("log_tag", "screen: "+screen);
	    	
	    	// The layout must be set before the findViewById calls below, and the views must exist
	    	// before the listeners are attached.
	    	setContentView(R.layout.output_config_options);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			getActionBar().setIcon(R.drawable.logo);
	    	
	    	spinner_output = (Spinner)findViewById(R.id.spinner_output);
			small_line_1 =(TextView)findViewById(R.id.small_line_1);
			I2S =(Switch)findViewById(R.id.I2Sswitch);
			small_line_2 =(TextView)findViewById(R.id.small_line_2);
			spinner = (Spinner)findViewById(R.id.spinner);
			audio_resampling =(Switch)findViewById(R.id.audio_resampling);
			small_line_3 =(TextView)findViewById(R.id.small_line_3);
			spinner_target_bit_depth = (Spinner)findViewById(R.id.spinner_target_bit_depth);
			spinner_target_sample_rate = (Spinner)findViewById(R.id.spinner_target_sample_rate);
			spinner_resampling_algorithm_quality = (Spinner)findViewById(R.id.spinner_resampling_algorithm_quality);
		    small_line_4 =(TextView)findViewById(R.id.small_line_4);
	    	
	    	//listener for I2S switch
	       	I2S.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	    		@Override
	    		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	    			if (!isChecked) {
	    				spinner.setAdapter(null);
	    				spinner_output.setAdapter(new ArrayAdapter<String>(Output_options.this,R.layout.spinner_row, outputlist));
	    				spinner_output.setSelection(pos1);
	    			} else if (isChecked) {
	    				spinner.setAdapter(new ArrayAdapter<String>(Output_options.this,R.layout.spinner_row, daclist));
	    				spinner.setSelection(pos2);
	    				spinner_output.setAdapter(null);
	    			}
	    		}
	    	});
	    	
	    	//listener for resampling switch
	    	audio_resampling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	    		@Override
	    		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	    			if (!isChecked) {
	    				spinner_target_bit_depth.setAdapter(null);
	    				spinner_target_sample_rate.setAdapter(null);
	    				spinner_resampling_algorithm_quality.setAdapter(null);
	    				small_line_4.setText(null);
	    			} else if (isChecked) {
	    				
	    				spinner_target_bit_depth.setAdapter(new ArrayAdapter<String>(Output_options.this,R.layout.spinner_row, spinner_target_bit_depth_list));
	    				spinner_target_sample_rate.setAdapter(new ArrayAdapter<String>(Output_options.this,R.layout.spinner_row, spinner_target_sample_rate_list));
		    			spinner_resampling_algorithm_quality.setAdapter(new ArrayAdapter<String>(Output_options.this,R.layout.spinner_row, spinner_resampling_algorithm_quality_list));
		    			small_line_4.setText(doc_global);
		    			spinner_target_bit_depth.setSelection(pos3);
	    				spinner_target_sample_rate.setSelection(pos4);
	    				spinner_resampling_algorithm_quality.setSelection(pos5);
	    			}
	    		}
	       	});
	    	    	
	    	//retrieval of current server address
	    	String room_curr=pref.getString(PREFS_CURRENT, null);
			if(room_curr.compareTo("1")==0 ){				
				ip_str_global = pref.getString(PREFS_IP1, null);
				name_stanza = pref.getString(PREFS_NM1, null);
			} else	if(room_curr.compareTo("2")==0 ){
				ip_str_global = pref.getString(PREFS_IP2, null);
				name_stanza = pref.getString(PREFS_NM2, null);
			} else if(room_curr.compareTo("3")==0 ){
			   	ip_str_global = pref.getString(PREFS_IP3, null);
			   	name_stanza = pref.getString(PREFS_NM3, null);
			} else if(room_curr.compareTo("4")==0 ){
			   	ip_str_global = pref.getString(PREFS_IP4, null);
			   	name_stanza = pref.getString(PREFS_NM4, null);
			} else if(room_curr.compareTo("5")==0 ){
			   	ip_str_global = pref.getString(PREFS_IP5, null);
			   	name_stanza = pref.getString(PREFS_NM5, null);
			}
			
			//initialize web socket for configuration management			
	    	if(netCheckin()){	
	    		if(!socket_connected){
	    			String server_url="http://"+ip_str_global+":3000";
					msocket = new Volumio_ms(server_url);
					msocket.mSocket.on("connect",new Emitter.Listener() {
						@Override
						public void call(Object... args) {
							socket_connected= true;				
						}
					});				
				}    		    	
	    	} else {
	    		Toast toast_err = Toast.makeText(this,R.string.no_conn_msg,Toast.LENGTH_LONG);
				toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER,0,50);
				toast_err.setDuration(Toast.LENGTH_SHORT);
				toast_err.show();
	    	}
	    }
	    
	    @Override
	    protected void onDestroy()
	    {
	        // Closing here and resetting the flag means a later onResume opens a new connection.
	        if (msocket!=null)
	        {
	        	msocket.Close_volumio_ms();
	        	socket_connected=false;
	        }
	        super.onDestroy();
	    }
	    
	    @Override
	    protected void onStop()
	    {
	        // Closing on every stop means each return to the foreground goes through the reconnect
	        // in onResume.
	        if (msocket!=null)
	        {
	        	msocket.Close_volumio_ms();
	        	socket_connected=false;
	        }
	        super.onStop();
	    }
	    
	    //Retrieve configuration data from Volumio server
	    @Override
		protected void onResume() {
	    	super.onResume();	
	    	// Reconnects after onStop has closed the socket; the URL uses the same port 3000 as
	    	// onCreate.
	    	if(!socket_connected){
	    		if(msocket!=null) msocket.Close_volumio_ms();
    			String server_url="http://"+ip_str_global+":3000";
				msocket = new Volumio_ms(server_url);
				msocket.mSocket.on("connect",new Emitter.Listener() {
					@Override
					public void call(Object... args) {
						socket_connected= true;				
					}
				});				
			}
	    	
	    	// The payload is a constant literal, so parsing it does not fail in practice; if it
	    	// did, null would be sent.
	    	JSONObject function_get_options = null;	    	
			try {		    		
				function_get_options = new JSONObject("{\"page\":\"audio_interface/alsa_controller\"}");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msocket.attemptSend("getUiConfig", function_get_options);
			
			//waits for reply from server
			msocket.mSocket.off("pushUiConfig");
		   	msocket.mSocket.on("pushUiConfig", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					JSONArray sections = null;
					JSONArray content = null;
					JSONArray content_twaaks = null;				
					// The first event argument is expected to be a JSONObject carrying a
					// "sections" array.
					JSONObject temp = (JSONObject) args[0];
					try {
						// Picks the "alsa_options" and "advanced_twaaks" sections by id. If two
						// sections share an id, the later one wins.
						if(!temp.isNull("sections")) sections=temp.getJSONArray("sections");						
						for(int e=0;sections!=null && e<sections.length();e++){
							if(!sections.getJSONObject(e).isNull("id")){
								if(sections.getJSONObject(e).getString("id").compareTo("alsa_options")==0){
									content= sections.getJSONObject(e).getJSONArray("content");
								}
								if(sections.getJSONObject(e).getString("id").compareTo("advanced_twaaks")==0){
									content_twaaks= sections.getJSONObject(e).getJSONArray("content");
								}
							}				
						}
						if(content==null) throw new JSONException("alsa_options section not found");
						// Scans the alsa_options items by id. "output_device" supplies value,
						// options and doc; "i2s" supplies a boolean; "i2sid" supplies value and
						// options.
						for(int r=0;r<content.length();r++){
							if(!content.getJSONObject(r).isNull("id")){
								if(content.getJSONObject(r).getString("id").compareTo("output_device")==0){
									output_device_current=content.getJSONObject(r).getJSONObject("value");
									output_total = content.getJSONObject(r).getJSONArray("options");
									// Copied into a final local so the posted Runnable can read it
									// after the loop moves on.
									final String doc= content.getJSONObject(r).getString("doc");
									runOnUiThread(new Runnable() {
										public void run() {
											small_line_1.setText(doc);
										}
									});
								}
								if(content.getJSONObject(r).getString("id").compareTo("i2s")==0){
									i2s_switch_current=content.getJSONObject(r).getBoolean("value");
									final String doc= content.getJSONObject(r).getString("doc");
									runOnUiThread(new Runnable() {
										public void run() {
											small_line_2.setText(doc);
										}
									});
								}
								if(content.getJSONObject(r).getString("id").compareTo("i2sid")==0){
									i2sid_current=content.getJSONObject(r).getJSONObject("value");
									i2sid_total = content.getJSONObject(r).getJSONArray("options");
								}
							}
						}
						// Matches each advanced_twaaks item to at most one resampling setting
						// through the else-if chain.
						for(int r=0;content_twaaks!=null && r<content_twaaks.length();r++){
							if(!content_twaaks.getJSONObject(r).isNull("id")){
								if(content_twaaks.getJSONObject(r).getString("id").compareTo("resampling")==0){
									audio_resampling_current=content_twaaks.getJSONObject(r).getBoolean("value");
									final String doc= content_twaaks.getJSONObject(r).getString("doc");
									runOnUiThread(new Runnable() {
										public void run() {
											small_line_3.setText(doc);
										}
									});	
								} else if(content_twaaks.getJSONObject(r).getString("id").compareTo("resampling_target_bitdepth")==0){
									target_bit_depth_current=content_twaaks.getJSONObject(r).getJSONObject("value");
									spinner_target_bit_depth_total = content_twaaks.getJSONObject(r).getJSONArray("options");
								} else if(content_twaaks.getJSONObject(r).getString("id").compareTo("resampling_target_samplerate")==0){
									target_sample_rate_current=content_twaaks.getJSONObject(r).getJSONObject("value");
									spinner_target_sample_rate_total = content_twaaks.getJSONObject(r).getJSONArray("options");
								} else if(content_twaaks.getJSONObject(r).getString("id").compareTo("resampling_quality")==0){
									resampling_algorithm_quality_current=content_twaaks.getJSONObject(r).getJSONObject("value");
									spinner_resampling_algorithm_quality_total = content_twaaks.getJSONObject(r).getJSONArray("options");
									// Stored in the field as well as shown, because the resampling
									// switch listener needs it later.
									doc_global= content_twaaks.getJSONObject(r).getString("doc");
									runOnUiThread(new Runnable() {
										public void run() {
											small_line_4.setText(doc_global);
										}
									});
								}
							}
						}
						// All adapters are built in one UI-thread pass after parsing, so the lists
						// and pos fields are only changed on the UI thread, where the switch
						// listeners also read them.
						runOnUiThread(new Runnable() {
							public void run() {
								
								//set output adapter components
								I2S.setChecked(i2s_switch_current);
								audio_resampling.setChecked(audio_resampling_current);
								String selected_output_value =null;
								String selected_output_label =null;
								try {
									selected_output_value = output_device_current.getString("value");
									selected_output_label = output_device_current.getString("label");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								// pos1 becomes the index whose label matches the current label.
								// Labels longer than 5 characters that start with "USB:" are
								// compared after dropping the first 5 characters and are shown
								// shortened when they match. For example, option "USB: DAC"
								// against current label "DAC" gives substring(5) "DAC", so pos1 =
								// r and the list shows "DAC".
								pos1=0;
								outputlist.clear();
								for(int r=0;r<output_total.length();r++){
									try {
										JSONObject jsonobject = output_total.getJSONObject(r);
										if(jsonobject.getString("label").compareTo(selected_output_label)==0){
											pos1=r;
											outputlist.add(jsonobject.getString("label"));
										} else if(jsonobject.getString("label").length()>5){
											if(jsonobject.getString("label").substring(0, 4).compareTo("USB:")==0){
												if(jsonobject.getString("label").substring(5).compareTo(selected_output_label)==0){
													pos1=r;
													outputlist.add(jsonobject.getString("label").substring(5));
												} else {
													outputlist.add(jsonobject.getString("label"));
												}
											} else {
												outputlist.add(jsonobject.getString("label"));
											}
										} else {
											outputlist.add(jsonobject.getString("label"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}					
								// A "Loopback" output is not among the options, so its label is
								// appended and pos1 points at it. With 3 options the list has 4
								// entries and pos1 = 3, equal to output_total.length(), which the
								// next action treats as "nothing to save".
								if(selected_output_value.compareTo("Loopback")==0){
									outputlist.add(selected_output_label);
									pos1=output_total.length();
								}
								spinner_output.setAdapter(new ArrayAdapter<String>(Output_options.this,R.layout.spinner_row, outputlist));
				    			spinner_output.setSelection(pos1);
								
								//set DAC adapter components
								pos2=0;
								daclist.clear();
								if (i2sid_total != null && i2sid_total.length()>=1){
									for(int r=0;r<i2sid_total.length();r++){
										try {
											JSONObject jsonobject = i2sid_total.getJSONObject(r);
											daclist.add(jsonobject.getString("label"));
											if(jsonobject.getString("label").compareTo(i2sid_current.getString("label"))==0){
												pos2=r;
											}	
										} catch (JSONException e) {
											e.printStackTrace();
										}	
									}
								}					
								// Mirrors the I2S listener so that the initial state matches what
								// toggling would produce.
								if(i2s_switch_current){
									spinner.setAdapter(new ArrayAdapter<String>(Output_options.this,R.layout.spinner_row, daclist));
					    			spinner.setSelection(pos2);
								} else {
									spinner.setAdapter(null);
								}
								
								//set resampling adapter components
								pos3=0;
								spinner_target_bit_depth_list.clear();
								if (spinner_target_bit_depth_total != null && spinner_target_bit_depth_total.length()>=1){
									for(int r=0;r<spinner_target_bit_depth_total.length();r++){
										try {
											JSONObject jsonobject = spinner_target_bit_depth_total.getJSONObject(r);
											spinner_target_bit_depth_list.add(jsonobject.getString("label"));
											if(jsonobject.getString("label").compareTo(target_bit_depth_current.getString("label"))==0){
												pos3=r;
											}	
										} catch (JSONException e) {
											e.printStackTrace();
										}	
									}
								}
								pos4=0;
								spinner_target_sample_rate_list.clear();
								if (spinner_target_sample_rate_total != null && spinner_target_sample_rate_total.length()>=1){
									for(int r=0;r<spinner_target_sample_rate_total.length();r++){
										try {
											JSONObject jsonobject = spinner_target_sample_rate_total.getJSONObject(r);
											spinner_target_sample_rate_list.add(jsonobject.getString("label"));
											if(jsonobject.getString("label").compareTo(target_sample_rate_current.getString("label"))==0){
												pos4=r;
											}	
										} catch (JSONException e) {
											e.printStackTrace();
										}	
									}
								}
								pos5=0;
								spinner_resampling_algorithm_quality_list.clear();
								if (spinner_resampling_algorithm_quality_total != null && spinner_resampling_algorithm_quality_total.length()>=1){
									for(int r=0;r<spinner_resampling_algorithm_quality_total.length();r++){
										try {
											JSONObject jsonobject = spinner_resampling_algorithm_quality_total.getJSONObject(r);
											spinner_resampling_algorithm_quality_list.add(jsonobject.getString("label"));
											if(jsonobject.getString("label").compareTo(resampling_algorithm_quality_current.getString("label"))==0){
												pos5=r;
											}	
										} catch (JSONException e) {
											e.printStackTrace();
										}	
									}
								}								
								
								// Mirrors the resampling listener for the initial state.
								if(audio_resampling_current){
									spinner_target_bit_depth.setAdapter(new ArrayAdapter<String>(Output_options.this,R.layout.spinner_row, spinner_target_bit_depth_list));
					    			spinner_target_bit_depth.setSelection(pos3);
					    			spinner_target_sample_rate.setAdapter(new ArrayAdapter<String>(Output_options.this,R.layout.spinner_row, spinner_target_sample_rate_list));
					    			spinner_target_sample_rate.setSelection(pos4);
					    			spinner_resampling_algorithm_quality.setAdapter(new ArrayAdapter<String>(Output_options.this,R.layout.spinner_row, spinner_resampling_algorithm_quality_list));
					    			spinner_resampling_algorithm_quality.setSelection(pos5);
					    			small_line_4.setText(doc_global);
								} else {
									spinner_target_bit_depth.setAdapter(null);
									spinner_target_sample_rate.setAdapter(null);
									spinner_resampling_algorithm_quality.setAdapter(null);
									small_line_4.setText(null);
								}
								
								
							}
						});							 
					} catch (JSONException e) {
						// Reached on any JSONException while reading the reply, for example an
						// item without "doc". Toast duration 0 is Toast.LENGTH_SHORT.
						Log.e("log_tag", "Error on sending \"getUiConfig\" command: "+e);
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {													
								Toast toast_err = Toast.makeText(Output_options.this,R.string.no_reach_off, 0);
								toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER,0,50);
								toast_err.show();
							}
						});
					}
				}				
			});
	    }
	    
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		    MenuInflater menuInflater = getMenuInflater();
		    menuInflater.inflate(R.menu.main_activity_actions, menu);
		    return super.onCreateOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem menuItem) {
			// Only action_next is handled; any other item goes to the superclass.
			switch (menuItem.getItemId()){
			case R.id.action_next:
				//I2S collection of data
				if(I2S.isChecked()){
					i2s_switch_current=true;
					int pos= spinner.getSelectedItemPosition();
					if(i2sid_total != null && !i2sid_total.isNull(pos)){		
						try {
							i2sid_current = i2sid_total.getJSONObject(pos);
			    		} catch (JSONException e) {
			    			e.printStackTrace();
			    		}
					}
				} else{
					i2s_switch_current=false;
	    			i2sid_current=null;
				}
				
				//output device collection of data
				int position_selected_output =1;
				String selected_output="";
				if (spinner_output.getSelectedItem() != null) {
					selected_output = spinner_output.getSelectedItem().toString();
					position_selected_output = spinner_output.getSelectedItemPosition();
				}
				
				// Saves only positions inside output_total. The appended Loopback entry sits at
				// index length and falls through to the else-if.
				if(output_total != null && position_selected_output<output_total.length()){
					try {
						if (spinner_output.getSelectedItem() != null) output_device_current = output_total.getJSONObject(position_selected_output);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					if(audio_resampling.isChecked()){
						audio_resampling_current=true;
						// These locals shadow the pos fields, so the positions the switch
						// listeners reapply stay as last loaded from the server.
						int pos3= spinner_target_bit_depth.getSelectedItemPosition();	
						int pos4= spinner_target_sample_rate.getSelectedItemPosition();
						int pos5= spinner_resampling_algorithm_quality.getSelectedItemPosition();
						if(spinner_target_bit_depth_total != null && !spinner_target_bit_depth_total.isNull(pos3)){		
							try {
								target_bit_depth_current = spinner_target_bit_depth_total.getJSONObject(pos3);
				    		} catch (JSONException e) {
				    			e.printStackTrace();
				    		}
						}
						if(spinner_target_sample_rate_total != null && !spinner_target_sample_rate_total.isNull(pos4)){		
							try {
								target_sample_rate_current = spinner_target_sample_rate_total.getJSONObject(pos4);
				    		} catch (JSONException e) {
				    			e.printStackTrace();
				    		}
						}
						if(spinner_resampling_algorithm_quality_total != null && !spinner_resampling_algorithm_quality_total.isNull(pos5)){		
							try {
								resampling_algorithm_quality_current = spinner_resampling_algorithm_quality_total.getJSONObject(pos5);
				    		} catch (JSONException e) {
				    			e.printStackTrace();
				    		}
						}
					} else{
						audio_resampling_current=false;
						target_bit_depth_current=null;
						target_sample_rate_current=null;
						resampling_algorithm_quality_current=null;
					}
					// Without a network nothing is sent and no toast is shown; control reaches
					// break and the superclass result.
					if(netCheckin()){		
						new start_send_configuration().execute();
						return true;
			    	}
				}	else if (output_total == null || position_selected_output != output_total.length()){
					Toast toast = Toast.makeText(this,R.string.no_conn_msg,Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM|Gravity.CENTER,0,50);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.show();
					return false;
				}					
				break;
			}	
			// For unhandled items and fall-through cases, the superclass result is returned.
			return super.onOptionsItemSelected(menuItem);
		}
		
		/*Test connectivity*/
		private boolean netCheckin(){ 
			// Returns true only when an active network is connected or connecting. Any exception
			// yields false.
			boolean checkin = false;
			try {
				ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (cm != null && ni != null && ni.isConnectedOrConnecting()) {
					checkin = true;
				}
			} catch(Exception e){}  			
			return checkin;
		}
		
		/**
		 * Shows the progress bar, emits both save requests from a background thread, then hides
		 * the bar and toasts on the UI thread. The server's openModal and pushToastMessage events
		 * are handled by listeners it registers, not by the task's result.
		 */
		private class start_send_configuration extends AsyncTask <String,  Integer,String>
		    {
		    	@Override
		    	protected void onPreExecute() {
		    		myProgressBar=(ProgressBar)findViewById(R.id.progressBar);
		    		myProgressBar.getIndeterminateDrawable().setColorFilter(0xff28626c,PorterDuff.Mode.MULTIPLY);	
		    		myProgressBar.setVisibility(View.VISIBLE);
		    			    		
		    	}
		    
		    	@Override
		    	protected String doInBackground(String... arg0) {
		    		
		    		// Allows all operations on this background thread so that StrictMode does not
		    		// flag the socket sends.
		    		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    		StrictMode.setThreadPolicy(policy);
		    		
		    		JSONObject function =null;
		    		JSONObject function_twaaks =null;
					try {
						// Builds the requests by string concatenation. Each JSONObject field
						// contributes its toString() as nested JSON, a null field becomes the
						// literal null (for example "i2sid":null when I2S is off), and booleans
						// become true or false.
						function = new JSONObject("{\"type\":\"controller\",\"endpoint\":\"audio_interface/alsa_controller\","
					    		+ "\"method\":\"saveAlsaOptions\",\"data\":{ "
					    		+ "\"output_device\":"+output_device_current+","
					    		+ "\"i2s\":"+i2s_switch_current+","
					    		+ "\"i2sid\":"+i2sid_current+"}"
					    		+ "   }");
						function_twaaks = new JSONObject("{\"type\":\"controller\",\"endpoint\":\"audio_interface/alsa_controller\","
					    		+ "\"method\":\"saveResamplingOpts\",\"data\":{ "
					    		+ "\"resampling\":"+audio_resampling_current+","
					    		+ "\"resampling_target_bitdepth\":"+target_bit_depth_current+","
					    		+ "\"resampling_target_samplerate\":"+target_sample_rate_current+","
					    		+ "\"resampling_quality\":"+resampling_algorithm_quality_current+"}"
					    		+ "   }");
					} catch (JSONException e) {
						Log.e("log_tag", "error on JSON function data construction:"+e);
						e.printStackTrace();
					}
					// Each request is sent only if it was built; a failed build is logged and the
					// other request is still sent.
					if(function!=null){
						msocket.attemptSend("callMethod", function);
					} else {
						Log.e("log_tag", "JSON function to send output config: null!");
					}	
					if(function_twaaks!=null){
						msocket.attemptSend("callMethod", function_twaaks);
					}else {
						Log.e("log_tag", "JSON function to send Twaaks config: null!");
					}											
					//waits for dialog box from server to enable I2S 
					if(i2s_switch_current){
						msocket.mSocket.on("openModal",new Emitter.Listener() {
							@Override
							public void call(Object... args) {
								msocket.mSocket.off("openModal");
								JSONObject temp = (JSONObject) args[0];
								try {
									if(!temp.isNull("message")){
										message_i2s_enabled= temp.getString("message");
										openmodal_done=true;
									}
									else {
										message_i2s_enabled= "The new setting will request Volumio reboot. Do you want to reboot?";
									}
									runOnUiThread(new Runnable() {
										public void run() {
											new AlertDialog.Builder(Output_options.this)
											.setIcon(android.R.drawable.ic_dialog_alert)
										    .setCancelable(false)
										    .setTitle("I2S DAC")
										    .setMessage(message_i2s_enabled)
										    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													// Yes sends the reboot command and then ends the app
													// through reboot_sys.onPostExecute.
													new reboot_sys().execute(ip_str_global);													
												}
										    })
										    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
										        public void onClick(DialogInterface dialog, int id) {
										        	// No calls onResume directly, which requests the
										        	// configuration again and replaces the pushUiConfig
										        	// listener.
										        	Output_options.this.onResume();
										        }
										     }).show();
										}									
									});
								} catch (JSONException e) {
									e.printStackTrace();
								}								
							}
						});
					}
					//waits for a toast message from server when resampling is enabled
					if(audio_resampling_current){
						// Removes itself on the first message, so one save consumes a single toast
						// event.
						msocket.mSocket.on("pushToastMessage",new Emitter.Listener() {
							@Override
							public void call(Object... args) {
								msocket.mSocket.off("pushToastMessage");
								JSONObject reply = (JSONObject) args[0];
								String type = null;
								String message = null;
								try {
									if(!reply.isNull("type")) type = reply.getString("type");
									if(!reply.isNull("message")) message = reply.getString("message");
									String error = type+" - "+message;
								} catch (JSONException e) {
							    	Log.e("log_tag", "01 - Error : " +e);
									e.printStackTrace();
								}
							}
						});
					}					
		    		// Returns whatever the field holds now. The openModal handler usually runs
		    		// later on the socket thread.
		    		return message_i2s_enabled;
		    	}
		    
		    	/**
		    	 * Runs as soon as both emits are queued, so the success toast does not wait for
		    	 * any server reply.
		    	 */
		    	protected void onPostExecute(String message_i2s_enabled) {	
		    		myProgressBar.setVisibility(View.GONE);				    			
		    	    Toast toast_err = Toast.makeText(Output_options.this,"Configuration sent successfully", 0);
		    		toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER,0,50);
		    		toast_err.show();  
			}
		    }
		    
		/**
		 * Emits "reboot" on the current socket, then shows the restarting toast and ends the app
		 * process.
		 */
		private class reboot_sys extends AsyncTask<String, Void, Boolean> {
			@Override
			protected void onPreExecute() {
		    	myProgressBar=(ProgressBar)findViewById(R.id.progressBar);
		    	myProgressBar.getIndeterminateDrawable().setColorFilter(0xff28626c,PorterDuff.Mode.MULTIPLY);	
		    	myProgressBar.setVisibility(View.VISIBLE);			    		
		    } 
			
			@Override
			protected Boolean doInBackground(String... urls) { 
				msocket.attemptSend("reboot");
				return true;
			}

			protected void onPostExecute(Boolean test) {
				Toast.makeText(Output_options.this, R.string.restarting,Toast.LENGTH_LONG).show();
				myProgressBar.setVisibility(View.GONE);
				// Moves the task to the background, then kills this process; System.exit follows
				// as a second exit path.
				Output_options.this.moveTaskToBack(true);
				android.os.Process.killProcess(android.os.Process.myPid());
			    System.exit(1);				
			}
		} 
		    
		private boolean isIPAdress(String text){
            Pattern p = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
            Matcher m = p.matcher(text);
            return m.matches();
		}	
}
