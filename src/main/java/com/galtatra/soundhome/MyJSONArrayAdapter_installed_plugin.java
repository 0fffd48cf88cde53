/*
 * Binds a JSON array of installed-plugin records to list rows, and wires each row's buttons to a
 * socket connection to the device whose address is stored for the current room. getView reads the
 * room and address from shared preferences and fills a recycled row through a ViewHolder. It then
 * attaches three click handlers. The settings button requests the plugin's configuration page and,
 * going by the page's label, opens an equalizer, login, system-information or call-settings
 * dialog; the uninstall button asks for confirmation and then waits on progress events; the switch
 * enables or disables the plugin and reopens the plugin list activity. Replies arrive on socket
 * callback threads, so UI work is posted with runOnUiThread, and two background tasks poll
 * volatile holder fields until a callback fills them.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VerticalSeekBar;

import com.androidquery.AQuery;

import io.socket.emitter.Emitter;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter over a JSONArray of plugin objects, where position n maps to element n. Every row
 * also carries network actions, so a row's handlers capture that row's name, category and device
 * address when the view is bound, not when it is clicked.
 */
public class MyJSONArrayAdapter_installed_plugin extends BaseAdapter {

	/**
	 * Same value as Context.MODE_PRIVATE, so the preferences file opened with it is private to
	 * this app.
	 */
	private static final int MODE_PRIVATE = 0;
	/**
	 * Must be an Activity at run time. getView and the handlers cast it to Activity for display
	 * metrics, runOnUiThread, orientation changes and finish().
	 */
	private final Context context;
	/**
	 * Backing data, read by index in getCount, getItem and getView. The adapter never changes it,
	 * so a changed list needs a new adapter or a replaced array followed by a refresh.
	 */
	JSONArray data = null;
	/**
	 * Copied into each new holder's foldersize, but getView then overwrites foldersize with sizes
	 * taken from the screen, so this value does not reach the layout.
	 */
	int img_size=60;
	/**
	 * Opened once in the constructor and read on every getView call for the current room, its
	 * address and the highlighted id. The custom equalizer dialog reassigns it to the same
	 * preferences file before reading the band values.
	 */
	SharedPreferences pref;

	/**
	 * The constructor needs PREFS_NAME to be initialised first, which holds because it is a
	 * compile-time constant even though it is declared after the constructor.
	 */
	public MyJSONArrayAdapter_installed_plugin(Context context,
									int img_size, JSONArray data) {
		this.context = context;
		this.data=data;
		this.img_size = img_size;
		// Opening the preferences here, not per row, keeps getView from repeating the lookup on
		// every scroll.
		pref = this.context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

	}

	/**
	 * Shared-preferences file name plus the keys this adapter reads and writes. PREFS_CURRENT
	 * holds the selected room as a string "1" to "5", and PREFS_CURR_SONGID holds the integer
	 * compared with the row position to highlight one row.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_CURRENT = "prefsCurrent";
	public static final String PREFS_CURR_SONGID= "prefssongid";
	/**
	 * Fifteen keys for the equalizer band values, written as strings in band order when a
	 * configuration page arrives, so PREFS_EQ1 holds bar 0 and PREFS_EQ15 holds bar 14. The custom
	 * dialog reads them back to place its sliders.
	 */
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

	/**
	 * Device address per room. getView picks the key that matches PREFS_CURRENT, so room "3" uses
	 * PREFS_IP3.
	 */
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";


	/**
	 * Row cache stored as the row view's tag, so a recycled row skips the findViewById lookups.
	 * One holder belongs to one row view and is reused for whichever position that view shows
	 * next.
	 */
	private static class ViewHolder {
		public ImageView folder_song;
		public TextView textView;
		public TextView textView_small;
		public TextView textView_duration;
		public Switch I2S = null;
		public Button uninstall;
		public Button settings;

		/**
		 * Pixel size for the row's square views, recomputed from the screen on every bind.
		 */
		public int foldersize;
		/**
		 * Busy indicator that the system-information and uninstall tasks show while they wait for
		 * a server reply.
		 */
		public ProgressBar myProgressBar;
		/**
		 * View helper from the AQuery library, bound to the row view and used here only to set the
		 * icon image resource.
		 */
		public AQuery aq;
		/**
		 * Written by socket callback threads and read by background polling loops, so it is
		 * volatile and each loop sees a new value without extra locking. The empty string means
		 * "waiting", null means "no usable message", and any other text is the reply.
		 */
		public volatile String message_public=null;
		/**
		 * Uninstall progress from 0 to 100, set by the status listener and polled by the uninstall
		 * task; the task's loop ends once it reaches 100.
		 */
		public volatile int progress_public = 0;

	}
	/**
	 * Number of plugin records. The array must be non-null here, while isEmpty also tolerates
	 * null.
	 */
	@Override
	public int getCount() {
        return data.length();
	}

	/**
	 * Returns the plugin object at position, or null when the index is outside the array, because
	 * the JSONException is caught and only printed.
	 */
	@Override
	public Object getItem(int position) {
		JSONObject jsonObject=null;
		try {
            jsonObject = data.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return jsonObject ;
	}

	/**
	 * The position doubles as the id, which is what hasStableIds reports as stable.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * True for a null array or one with no elements, so a missing list is reported the same way as
	 * an empty one.
	 */
	@Override
	public boolean isEmpty() {
        return data == null || data.length() == 0;
	}

	/**
	 * Builds or rebinds one row and attaches every action handler for it. The handlers close over
	 * final locals (name, category, address, holder), so later clicks act on the plugin bound here
	 * even after the row scrolls away.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		final int position = pos;

		// Current highlighted id, or -1 when unset. At the end of the method it is compared with
		// pos, and since positions start at 0 the default -1 highlights no row.
		int id = pref.getInt(PREFS_CURR_SONGID, -1);

		// A missing room falls back to room "1".
		String room_curr = pref.getString(PREFS_CURRENT, null);
		if (room_curr==null){
			room_curr = "1";
		}

		// Maps room "1" to "5" onto PREFS_IP1 to PREFS_IP5; any other room string gives an empty
		// address. For example room "4" reads PREFS_IP4, while room "7" yields "".
		String ip_str_global;
		if(room_curr.compareTo("1") == 0){
			ip_str_global = pref.getString(PREFS_IP1, null);
		}else if(room_curr.compareTo("2") == 0){
			ip_str_global = pref.getString(PREFS_IP2, null);
		}else if(room_curr.compareTo("3") == 0){
			ip_str_global = pref.getString(PREFS_IP3, null);
		}
		else if(room_curr.compareTo("4") == 0){
			ip_str_global = pref.getString(PREFS_IP4, null);
		}
		else if(room_curr.compareTo("5") == 0){
			ip_str_global = pref.getString(PREFS_IP5, null);
		}else ip_str_global = "";


		final ViewHolder holder;

		// The record for this row. If the get fails, obj stays null.
		JSONObject obj = null;
		try {
			obj = (JSONObject) data.get(position);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflates and caches the views only for a new row. A recycled row already holds a
		// ViewHolder in its tag, which the else branch reads back.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_element_plugin_test,
					parent, false);
			holder = new ViewHolder();
			holder.aq = new AQuery(convertView);
			holder.folder_song = (ImageView) convertView
					.findViewById(R.id.folder_song);
			holder.textView = (TextView) convertView.findViewById(R.id.label);
			holder.textView_small = (TextView) convertView
					.findViewById(R.id.small_line);
			holder.textView_duration = (TextView) convertView
					.findViewById(R.id.duration);
			holder.uninstall = (Button) convertView.findViewById(R.id.uninstall_button);
			holder.settings = (Button) convertView.findViewById(R.id.settings_button);
			holder.I2S = (Switch) convertView.findViewById(R.id.I2Sswitch);

			holder.foldersize = img_size;
			holder.myProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_song);
			holder.message_public = "";
			holder.progress_public = 0;

			// The tag is what lets the else branch below recover the holder when the view is
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// A fresh AQuery on every bind, so the helper always targets the current convertView even
		// though the holder was created earlier.
		holder.aq = new AQuery(convertView);
		final String name_f;
		final String category_f;
		// Each JSON field starts as null, except prettyName, which is "" so the contains() checks
		// below work on a record without it.
		String version = null;

		Boolean enabled = null;
		Boolean active = null;

		String name = null;
		String prettyName = "";
		String category = null;


		// Reads the optional fields one by one. A key that is absent or JSON null leaves its
		// default in place. version gets a "ver." prefix, so a version of "2.1" becomes "ver.2.1".
		try {
			if (!obj.isNull("name"))
				name = obj.getString("name");
			if (!obj.isNull("prettyName"))
				prettyName = obj.getString("prettyName");
			if (!obj.isNull("category"))
				category = obj.getString("category");
			if (!obj.isNull("version"))
				version = "ver." + obj.getString("version");
			if (!obj.isNull("enabled"))
				enabled = obj.getBoolean("enabled");
			if (!obj.isNull("active"))
				active = obj.getBoolean("active");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Selecting the title lets a long label scroll horizontally inside the row.
		holder.textView.setSelected(true);

		// The icon and settings button are sized from the shorter screen side, so the row keeps
		// its proportions in either orientation.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;

		int size = height < width ? height : width;
		// The icon gets a tenth of the shorter side. On a 1080 x 2340 screen size is 1080, so the
		// icon is 108 x 108 px.
		holder.foldersize = size / 10;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				holder.foldersize, holder.foldersize);

		(holder.folder_song).setLayoutParams(params);

		// Centers the enable switch and places it below the duration/version text.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.addRule(RelativeLayout.BELOW, R.id.duration);


		(holder.I2S).setLayoutParams(params1);

		// Reuses foldersize for the settings button at a twelfth of the shorter side, e.g. 1080 /
		// 12 = 90 px, placed left of the uninstall button and vertically centered. Afterwards
		// foldersize holds this smaller value.
		holder.foldersize = (size / 12);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				holder.foldersize, holder.foldersize);

		params3.setMargins(10, 0, 0, 0);
		params3.addRule(RelativeLayout.LEFT_OF, R.id.uninstall_button);
		params3.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		(holder.settings).setLayoutParams(params3);

		// Picks the icon by the first matching substring of prettyName, checked in this order and
		// case-sensitively, with a generic plugin icon otherwise. A name that contains two of the
		// keys gets the icon of the earlier check.
		if (prettyName.contains("equalizer")) {
			 holder.aq.id(holder.folder_song).image(R.drawable.ic_mixer);
		} else if (prettyName.contains("Spotify")) {
			 holder.aq.id(holder.folder_song).image(R.drawable.ic_spotify);
		} else if (prettyName.contains("Youtube")) {
			 holder.aq.id(holder.folder_song).image(R.drawable.ic_youtube);
		} else if (prettyName.contains("FritzCallMute")) {
			 holder.aq.id(holder.folder_song).image(R.drawable.ic_fritz);
		}else if (prettyName.contains("System information")) {
			holder.aq.id(holder.folder_song).image(R.drawable.ic_info);
		}
		 else {

			 holder.aq.id(holder.folder_song).image(R.drawable.ic_plugin);
		}

		 holder.textView.setHorizontallyScrolling(true);

		holder.textView.setText(prettyName);
		holder.textView_small.setText(category);


		// Adds the state to the version text. With "ver.2.1" and active true the result is
		// "ver.2.1 - Active"; with no version and active false it is "Inactive"; with active
		// absent the version text is left unchanged.
		if ((active != null)) {
			if (active) {
				version = (version != null ? version + " - " : "") + "Active";
			} else {
				if (!active) {
					version = (version != null ? version + " - " : "") + "Inactive";
				}
			}
		}

		// The switch mirrors the server's enabled flag when the record has one.
		if ((enabled != null)) {
			holder.I2S.setChecked(enabled);
		}

		holder.textView_duration.setText(version);

		name_f = name;
		category_f = category;

		// The address is copied into a final variable so the anonymous handlers below can capture
		// it.
		final String ip_str_global_f = ip_str_global;

		// Settings flow: connect, ask the server for this plugin's configuration page, then pick a
		// dialog from the page label. A new socket wrapper is built on each click, and its
		// listeners are attached to that wrapper only.
		holder.settings.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// The server URL is built from the room's stored address and port 3000.
				String server_url = "http://"+ip_str_global_f+":3000";

				Volumio_ms msocket = new Volumio_ms(server_url);

                JSONObject function_settings_plugin = null;
				try {
					// The page id is category, File.separator, then name. On Android the separator
					// is "/", so category "audio" and name "eq" produce {"page":"audio/eq"}.
					function_settings_plugin = new JSONObject("{\"page\":\"" + category_f + File.separator + name_f + "\"}");
					Log.e("log_tag", "Trying Opening Settings  plugin!");
                } catch (JSONException e) {
					e.printStackTrace();
				}
				if (function_settings_plugin!=null) {
					msocket.attemptSend("getUiConfig", function_settings_plugin);
                }else{
					Log.e("log_tag", "JSON function to function_settings_plugin is null!");
				}

				 // Receives the configuration page. The listener removes itself on its first call,
				 // so each click handles exactly one page.
				 msocket.mSocket.on("pushUiConfig", new Emitter.Listener() {
					 @Override
					 public void call(Object... args) {
						 Log.e("log_tag", "pushUiConfig about Settings plugin received!");

						 msocket.mSocket.off("pushUiConfig");

						 // The first event argument is cast to JSONObject, so the page must arrive
						 // as a JSON object.
						 JSONObject reply_page = (JSONObject) args[0];

						 try {
							 JSONObject reply_page_2 = null;
							 String main_label = null;

							 JSONArray sections = null;
							 String label2 =  null;

							 // main_label comes from page.label, and label2 from the label of the
							 // first section. Either may stay null, and both are used to choose
							 // the branch below.
							 if(reply_page != null && !reply_page.isNull("page")){ reply_page_2 = reply_page.getJSONObject("page");}
							 if(reply_page_2 != null && !reply_page_2.isNull("label")){ main_label =  reply_page_2.getString("label");} ;

							 if(reply_page != null && !reply_page.isNull("sections")){
								 sections  = reply_page.getJSONArray("sections");
								 // optString with a null fallback keeps a section without a label
								 // from throwing.
								 label2 =  sections.getJSONObject(0).optString("label", null);
										 }


							 // Equalizer branch, selected by an exact label match. It expects
							 // sections[0].content to hold the enable flag, the profile selector
							 // and the coefficient bars at indexes 0, 1 and 2; a different layout
							 // throws a JSONException, which the outer catch logs.
							 if ( main_label != null && main_label.compareTo("Volumio simple Equalizer") == 0) {
								 Log.i("log_tag", "main_label==Volumio simple Equalizer");
								 Boolean enablemyeq = false;
								 String onSave;

								 JSONObject section_source = sections.getJSONObject(0);
								 JSONObject section_cc = sections.getJSONObject(1);
								 onSave = section_source.getString("onSave");
								 JSONArray func = section_source.getJSONArray("content");

								 // optBoolean returns false when the value is missing or not a
								 // boolean, so a page without the flag opens the profile dialog.
								 enablemyeq = func.getJSONObject(0).optBoolean("value");
								 JSONObject eqprofile = func.getJSONObject(1);
								 JSONObject coef = func.getJSONObject(2);
								 JSONObject config_bars = coef.getJSONObject("config");

							     JSONObject eqprofile_current = eqprofile.getJSONObject("value");
								 JSONArray eqprofile_options = eqprofile.getJSONArray("options");
								 final JSONArray bars = config_bars.getJSONArray("bars");

								 // ch_values is final and shared by every slider listener and the
								 // Confirm handler below, so slider moves change what Confirm
								 // sends. Exactly fifteen bars must exist, or getJSONObject throws
								 // at the first missing index.
								 final String[] ch_values = new String[15];
								 ch_values[0] = bars.getJSONObject(0).getString("value");
								 ch_values[1] = bars.getJSONObject(1).getString("value");
								 ch_values[2] = bars.getJSONObject(2).getString("value");
								 ch_values[3] = bars.getJSONObject(3).getString("value");
								 ch_values[4] = bars.getJSONObject(4).getString("value");
								 ch_values[5] = bars.getJSONObject(5).getString("value");
								 ch_values[6] = bars.getJSONObject(6).getString("value");
								 ch_values[7] = bars.getJSONObject(7).getString("value");
								 ch_values[8] = bars.getJSONObject(8).getString("value");
								 ch_values[9] = bars.getJSONObject(9).getString("value");
								 ch_values[10] = bars.getJSONObject(10).getString("value");
								 ch_values[11] = bars.getJSONObject(11).getString("value");
								 ch_values[12] = bars.getJSONObject(12).getString("value");
								 ch_values[13] = bars.getJSONObject(13).getString("value");
								 ch_values[14] = bars.getJSONObject(14).getString("value");

								 // Caches the server's band values so the custom dialog can place
								 // its sliders from preferences. commit writes synchronously, so
								 // the values are stored before the dialog code below reads them.
								 SharedPreferences.Editor editor = pref.edit();
								 editor.putString(PREFS_EQ1, ch_values[0]);
								 editor.putString(PREFS_EQ2, ch_values[1]);
								 editor.putString(PREFS_EQ3, ch_values[2]);
								 editor.putString(PREFS_EQ4, ch_values[3]);
								 editor.putString(PREFS_EQ5, ch_values[4]);
								 editor.putString(PREFS_EQ6, ch_values[5]);
								 editor.putString(PREFS_EQ7, ch_values[6]);
								 editor.putString(PREFS_EQ8, ch_values[7]);
								 editor.putString(PREFS_EQ9, ch_values[8]);
								 editor.putString(PREFS_EQ10, ch_values[9]);
								 editor.putString(PREFS_EQ11, ch_values[10]);
								 editor.putString(PREFS_EQ12, ch_values[11]);
								 editor.putString(PREFS_EQ13, ch_values[12]);
								 editor.putString(PREFS_EQ14, ch_values[13]);
								 editor.putString(PREFS_EQ15, ch_values[14]);
								 editor.commit();

								// With the server's equalizer disabled, a dialog lists the stored
								// profiles to pick from; otherwise the else branch opens the
								// custom slider dialog.
								if (!enablemyeq) {
									Log.i("log_tag", "Not enablemyeq: " + enablemyeq);
									// list[i] is the label of option i, so a click at position i
									// in the dialog maps back to eqprofile_options index i.
									final String[] list = new String[eqprofile_options.length()];
									for (int i = 0; i < eqprofile_options.length(); i++) {
										list[i] = eqprofile_options.getJSONObject(i).getString("label");
										if (eqprofile_current.getString("value").compareTo(eqprofile_options.getJSONObject(i).getString("value")) == 0) {
										}
									}

									final String[] list_f = list;

									((Activity) context).runOnUiThread(new Runnable() {
										public void run() {
											// The first create() is used only to get a
											// LayoutInflater. The builder is then given the
											// inflated view and create() runs again, and only that
											// second dialog is shown.
											AlertDialog.Builder builder = new AlertDialog.Builder(context);
											builder.setTitle("Default Equalizer").setCancelable(true);
											AlertDialog alertDialog = builder.create();
											View myView = alertDialog.getLayoutInflater().inflate(R.layout.eq_listview_layout, null);
											final ListView listView = (ListView) myView.findViewById(R.id.list);
											final Switch onoff = (Switch) myView.findViewById(R.id.onoffswitch);

												// The switch starts unchecked, matching the disabled
												// state that led here.
												onoff.setChecked(false);
											builder.setView(myView);
											alertDialog = builder.create();
												((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
											alertDialog.show();


											// Final copy so the click listeners can dismiss the
											// dialog that is shown.
											final AlertDialog alertfinal = alertDialog;

											ArrayAdapter<String> adapter = null;

											adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
													android.R.id.text1, list_f);

											listView.setAdapter(adapter);
											listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(AdapterView<?> parent, final View view,
																		int position, long id) {

													// Picking a profile closes the dialog, then sends
													// the profile with enablemyeq false.
													alertfinal.dismiss();

													JSONObject function_set_eq_option = null;
													try {
														// Turns onSave, a JSON object string, into a request
														// by cutting its closing brace and appending a data
														// member plus the two closing braces. For example
														// {"a":1} becomes
														// {"a":1,"data":{"enablemyeq":false,"eqprofile":{...},"coef":[...]}}.
														// The eqprofile member is the selected option
														// object, and the coef list is a fixed set of
														// fifteen strings.
														function_set_eq_option = new JSONObject(onSave.substring(0, onSave.length() - 1)+
																",\"data\":" +
																"{\"enablemyeq\":false," +
																"\"eqprofile\":" + eqprofile_options.getJSONObject(position).toString()
																		+ "," +
																"\"coef\":[\"7\",\"3\",\"1\",\"2\",\"4\",\"5\",\"7\",\"7\",\"4\",\"2\",\"-2\",\"1\",\"2\",\"4\",\"7\"]}}");
														Log.i("log_tag", "Trying set equalizer selected!");
													} catch (JSONException e) {
														e.printStackTrace();
													}

													if (function_set_eq_option != null) {
														// Registered before the send so the server's reply
														// toast is not missed. The listener removes itself
														// on its first call and shows "type - title" as a
														// toast.
														msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {
															@Override
															public void call(Object... args) {

																msocket.mSocket.off("pushToastMessage");
																JSONObject reply = (JSONObject) args[0];
																String type = null;
																String message = null;

																try {
																	if (!reply.isNull("type")) {
																		type = reply.getString("type");
																	}
																	if (!reply.isNull("title")) {
																		message = reply.getString("title");
																	}

																	final String message_f = type + " - " + message;

																	((Activity) context).runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
																			toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
																			toast_err.show();
																		}
																	});


																} catch (JSONException e) {
																	Log.e("log_tag", "02 - Error : " + e);
																	e.printStackTrace();
																}
															}
														});

														msocket.attemptSend("callMethod", function_set_eq_option);
													} else {
														Log.e("log_tag", "JSON function to set Equalizer is null!");
													}


												}
											});

											// Turning the switch on asks the server to enable the
											// custom equalizer with the current profile and the
											// fixed coefficient list.
											onoff.setOnClickListener(new OnClickListener() {
												 @Override
												 public void onClick(View v) {
													 if(onoff.isChecked()) {
													JSONObject function_set_eq_option = null;
													try {
														function_set_eq_option = new JSONObject(onSave.substring(0, onSave.length() - 1) +
																",\"data\":" +
																"{\"enablemyeq\":true," +
																"\"eqprofile\":" + eqprofile_current.toString()
																+ "," +
																"\"coef\":[\"7\",\"3\",\"1\",\"2\",\"4\",\"5\",\"7\",\"7\",\"4\",\"2\",\"-2\",\"1\",\"2\",\"4\",\"7\"]}}");
														Log.i("log_tag", "Trying to set Manual equalizer selected!");
													} catch (JSONException e) {
														e.printStackTrace();
													}

													if (function_set_eq_option != null) {
														msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {
															@Override
															public void call(Object... args) {

																msocket.mSocket.off("pushToastMessage");
																JSONObject reply = (JSONObject) args[0];
																String type = null;
																String message = null;

																try {
																	if (!reply.isNull("type")) {
																		type = reply.getString("type");
																	}
																	if (!reply.isNull("title")) {
																		message = reply.getString("title");
																	}

																	final String message_f = type + " - " + message;

																	((Activity) context).runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			alertfinal.dismiss();
																			Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
																			toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
																			toast_err.show();
																			// Re-runs the settings click. The page is fetched
																			// again and the branch is chosen from the new reply,
																			// so the dialog that matches the server's new state
																			// can open.
																			holder.settings.callOnClick();
																		}
																	});


																} catch (JSONException e) {
																	Log.e("log_tag", "02 - Error : " + e);
																	e.printStackTrace();
																}
															}
														});

														msocket.attemptSend("callMethod", function_set_eq_option);
													} else {
														Log.e("log_tag", "JSON function to set Equalizer is null!");
													}
												}

												 }
											});

										}
									});
								} else {

									((Activity) context).runOnUiThread(new Runnable() {
										public void run() {

											// Custom equalizer dialog: fifteen vertical sliders
											// preset from the cached band values, a Confirm button
											// that sends them, and a switch that turns the custom
											// equalizer off.
											AlertDialog.Builder builder = new AlertDialog.Builder(context);
											builder.setTitle("Custom Equalizer").setCancelable(true);

											// As in the profile dialog, this first dialog only
											// supplies the inflater; the one shown is created
											// after all buttons are added.
											AlertDialog alertDialog = builder.create();
											View myView = alertDialog.getLayoutInflater().inflate(R.layout.equalizer_layout, null);

											Rect displayRectangle = new Rect();
											Window window = ((Activity) context).getWindow();
											window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
											// Sizes the content to 90% of the visible window
											// frame. A 2000 x 1000 frame gives a minimum of 1800 x
											// 900 px.
											myView.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
											myView.setMinimumHeight((int) (displayRectangle.height() * 0.9f));

											builder.setView(myView);

											// Index i in these three arrays is band i: its value
											// label, its slider and its fixed band label.
											final TextView textViewCH[] = new TextView[15];
											final VerticalSeekBar verticalSeekBar_ch[] = new VerticalSeekBar[15];
											final TextView textViewCH_text[] = new TextView[15];
											final Switch onoff = (Switch) myView.findViewById(R.id.onoffswitch);

											// Starts checked because this dialog only opens when
											// the server reports the custom equalizer enabled.
											onoff.setChecked(true);

											textViewCH[0] = (TextView) myView.findViewById(R.id.value1_text);
											textViewCH[1] = (TextView) myView.findViewById(R.id.value2_text);
											textViewCH[2] = (TextView) myView.findViewById(R.id.value3_text);
											textViewCH[3] = (TextView) myView.findViewById(R.id.value4_text);
											textViewCH[4] = (TextView) myView.findViewById(R.id.value5_text);
											textViewCH[5] = (TextView) myView.findViewById(R.id.value6_text);
											textViewCH[6] = (TextView) myView.findViewById(R.id.value7_text);
											textViewCH[7] = (TextView) myView.findViewById(R.id.value8_text);
											textViewCH[8] = (TextView) myView.findViewById(R.id.value9_text);
											textViewCH[9] = (TextView) myView.findViewById(R.id.value10_text);
											textViewCH[10] = (TextView) myView.findViewById(R.id.value11_text);
											textViewCH[11] = (TextView) myView.findViewById(R.id.value12_text);
											textViewCH[12] = (TextView) myView.findViewById(R.id.value13_text);
											textViewCH[13] = (TextView) myView.findViewById(R.id.value14_text);
											textViewCH[14] = (TextView) myView.findViewById(R.id.value15_text);

											verticalSeekBar_ch[0] = (VerticalSeekBar) myView.findViewById(R.id.ch1);
											verticalSeekBar_ch[1] = (VerticalSeekBar) myView.findViewById(R.id.ch2);
											verticalSeekBar_ch[2] = (VerticalSeekBar) myView.findViewById(R.id.ch3);
											verticalSeekBar_ch[3] = (VerticalSeekBar) myView.findViewById(R.id.ch4);
											verticalSeekBar_ch[4] = (VerticalSeekBar) myView.findViewById(R.id.ch5);
											verticalSeekBar_ch[5] = (VerticalSeekBar) myView.findViewById(R.id.ch6);
											verticalSeekBar_ch[6] = (VerticalSeekBar) myView.findViewById(R.id.ch7);
											verticalSeekBar_ch[7] = (VerticalSeekBar) myView.findViewById(R.id.ch8);
											verticalSeekBar_ch[8] = (VerticalSeekBar) myView.findViewById(R.id.ch9);
											verticalSeekBar_ch[9] = (VerticalSeekBar) myView.findViewById(R.id.ch10);
											verticalSeekBar_ch[10] = (VerticalSeekBar) myView.findViewById(R.id.ch11);
											verticalSeekBar_ch[11] = (VerticalSeekBar) myView.findViewById(R.id.ch12);
											verticalSeekBar_ch[12] = (VerticalSeekBar) myView.findViewById(R.id.ch13);
											verticalSeekBar_ch[13] = (VerticalSeekBar) myView.findViewById(R.id.ch14);
											verticalSeekBar_ch[14] = (VerticalSeekBar) myView.findViewById(R.id.ch15);

											// Re-reads the same preferences file that was
											// committed above, so the sliders reflect the values
											// just received.
											pref = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

											// stored band values range -12..12, seek bar progress 0..24
											if (pref.getString(PREFS_EQ1, null) != null) {
												textViewCH[0].setText(pref.getString(PREFS_EQ1, null));
												verticalSeekBar_ch[0].setProgress(Integer.parseInt(textViewCH[0].getText().toString()) + 12);
											} else {
												textViewCH[0].setText("0");
												verticalSeekBar_ch[0].setProgress(12);
											}

											if (pref.getString(PREFS_EQ2, null) != null) {
												textViewCH[1].setText(pref.getString(PREFS_EQ2, null));
												verticalSeekBar_ch[1].setProgress(Integer.parseInt(textViewCH[1].getText().toString()) + 12);
											} else {
												textViewCH[1].setText("0");
												verticalSeekBar_ch[1].setProgress(12);
											}

											if (pref.getString(PREFS_EQ3, null) != null) {
												textViewCH[2].setText(pref.getString(PREFS_EQ3, null));
												verticalSeekBar_ch[2].setProgress(Integer.parseInt(textViewCH[2].getText().toString()) + 12);
											} else {
												textViewCH[2].setText("0");
												verticalSeekBar_ch[2].setProgress(12);
											}

											if (pref.getString(PREFS_EQ4, null) != null) {
												textViewCH[3].setText(pref.getString(PREFS_EQ4, null));
												verticalSeekBar_ch[3].setProgress(Integer.parseInt(textViewCH[3].getText().toString()) + 12);
											} else {
												textViewCH[3].setText("0");
												verticalSeekBar_ch[3].setProgress(12);
											}

											if (pref.getString(PREFS_EQ5, null) != null) {
												textViewCH[4].setText(pref.getString(PREFS_EQ5, null));
												verticalSeekBar_ch[4].setProgress(Integer.parseInt(textViewCH[4].getText().toString()) + 12);
											} else {
												textViewCH[4].setText("0");
												verticalSeekBar_ch[4].setProgress(12);
											}


											if (pref.getString(PREFS_EQ6, null) != null) {
												textViewCH[5].setText(pref.getString(PREFS_EQ6, null));
												verticalSeekBar_ch[5].setProgress(Integer.parseInt(textViewCH[5].getText().toString()) + 12);
											} else {
												textViewCH[5].setText("0");
												verticalSeekBar_ch[5].setProgress(12);
											}


											if (pref.getString(PREFS_EQ7, null) != null) {
												textViewCH[6].setText(pref.getString(PREFS_EQ7, null));
												verticalSeekBar_ch[6].setProgress(Integer.parseInt(textViewCH[6].getText().toString()) + 12);
											} else {
												textViewCH[6].setText("0");
												verticalSeekBar_ch[6].setProgress(12);
											}


											if (pref.getString(PREFS_EQ8, null) != null) {
												textViewCH[7].setText(pref.getString(PREFS_EQ8, null));
												verticalSeekBar_ch[7].setProgress(Integer.parseInt(textViewCH[7].getText().toString()) + 12);
											} else {
												textViewCH[7].setText("0");
												verticalSeekBar_ch[7].setProgress(12);
											}

											if (pref.getString(PREFS_EQ9, null) != null) {
												textViewCH[8].setText(pref.getString(PREFS_EQ9, null));
												verticalSeekBar_ch[8].setProgress(Integer.parseInt(textViewCH[8].getText().toString()) + 12);
											} else {
												textViewCH[8].setText("0");
												verticalSeekBar_ch[8].setProgress(12);
											}


											if (pref.getString(PREFS_EQ10, null) != null) {
												textViewCH[9].setText(pref.getString(PREFS_EQ10, null));
												verticalSeekBar_ch[9].setProgress(Integer.parseInt(textViewCH[9].getText().toString()) + 12);
											} else {
												textViewCH[9].setText("0");
												verticalSeekBar_ch[9].setProgress(12);
											}


											if (pref.getString(PREFS_EQ11, null) != null) {
												textViewCH[10].setText(pref.getString(PREFS_EQ11, null));
												verticalSeekBar_ch[10].setProgress(Integer.parseInt(textViewCH[10].getText().toString()) + 12);
											} else {
												textViewCH[10].setText("0");
												verticalSeekBar_ch[10].setProgress(12);
											}

											if (pref.getString(PREFS_EQ12, null) != null) {
												textViewCH[11].setText(pref.getString(PREFS_EQ12, null));
												verticalSeekBar_ch[11].setProgress(Integer.parseInt(textViewCH[11].getText().toString()) + 12);
											} else {
												textViewCH[11].setText("0");
												verticalSeekBar_ch[11].setProgress(12);
											}


											if (pref.getString(PREFS_EQ13, null) != null) {
												textViewCH[12].setText(pref.getString(PREFS_EQ13, null));
												verticalSeekBar_ch[12].setProgress(Integer.parseInt(textViewCH[12].getText().toString()) + 12);
											} else {
												textViewCH[12].setText("0");
												verticalSeekBar_ch[12].setProgress(12);
											}


											if (pref.getString(PREFS_EQ14, null) != null) {
												textViewCH[13].setText(pref.getString(PREFS_EQ14, null));
												verticalSeekBar_ch[13].setProgress(Integer.parseInt(textViewCH[13].getText().toString()) + 12);
											} else {
												textViewCH[13].setText("0");
												verticalSeekBar_ch[13].setProgress(12);
											}


											if (pref.getString(PREFS_EQ15, null) != null) {
												textViewCH[14].setText(pref.getString(PREFS_EQ15, null));
												verticalSeekBar_ch[14].setProgress(Integer.parseInt(textViewCH[14].getText().toString()) + 12);
											} else {
												textViewCH[14].setText("0");
												verticalSeekBar_ch[14].setProgress(12);
											}

											// The maximum is set to 24 after the progress;
											// progress values from 0 to 24 fit the SeekBar default
											// maximum of 100, so none are clamped before this line
											// runs.
											verticalSeekBar_ch[0].setMax(24);
											// setMaxHeight exists only from API level 29. There
											// each slider is limited to 60% of the frame height,
											// e.g. 600 px for a 1000 px frame.
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
												verticalSeekBar_ch[0].setMaxHeight((int) (displayRectangle.height() * 0.6f));
											}

											verticalSeekBar_ch[1].setMax(24);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
												verticalSeekBar_ch[1].setMaxHeight((int) (displayRectangle.height() * 0.6f));
											}

											verticalSeekBar_ch[2].setMax(24);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
												verticalSeekBar_ch[2].setMaxHeight((int) (displayRectangle.height() * 0.6f));
											}

											verticalSeekBar_ch[3].setMax(24);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
												verticalSeekBar_ch[3].setMaxHeight((int) (displayRectangle.height() * 0.6f));
											}

											verticalSeekBar_ch[4].setMax(24);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
												verticalSeekBar_ch[4].setMaxHeight((int) (displayRectangle.height() * 0.6f));
											}

											verticalSeekBar_ch[5].setMax(24);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
												verticalSeekBar_ch[5].setMaxHeight((int) (displayRectangle.height() * 0.6f));
											}

											verticalSeekBar_ch[6].setMax(24);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
												verticalSeekBar_ch[6].setMaxHeight((int) (displayRectangle.height() * 0.6f));
											}


											verticalSeekBar_ch[7].setMax(24);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
												verticalSeekBar_ch[7].setMaxHeight((int) (displayRectangle.height() * 0.6f));
											}

											verticalSeekBar_ch[8].setMax(24);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
												verticalSeekBar_ch[8].setMaxHeight((int) (displayRectangle.height() * 0.6f));
											}

											verticalSeekBar_ch[9].setMax(24);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
												verticalSeekBar_ch[9].setMaxHeight((int) (displayRectangle.height() * 0.6f));
											}

											verticalSeekBar_ch[10].setMax(24);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
												verticalSeekBar_ch[10].setMaxHeight((int) (displayRectangle.height() * 0.6f));
											}

											verticalSeekBar_ch[11].setMax(24);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
												verticalSeekBar_ch[11].setMaxHeight((int) (displayRectangle.height() * 0.6f));
											}

											verticalSeekBar_ch[12].setMax(24);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
												verticalSeekBar_ch[12].setMaxHeight((int) (displayRectangle.height() * 0.6f));
											}

											verticalSeekBar_ch[13].setMax(24);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
												verticalSeekBar_ch[13].setMaxHeight((int) (displayRectangle.height() * 0.6f));
											}

											verticalSeekBar_ch[14].setMax(24);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
												verticalSeekBar_ch[14].setMaxHeight((int) (displayRectangle.height() * 0.6f));
											}

											// Fixed text labels under each slider, in band order
											// from the first slider to the fifteenth.
											textViewCH_text[0] = (TextView) myView.findViewById(R.id.ch1_text);
											textViewCH_text[1] = (TextView) myView.findViewById(R.id.ch2_text);
											textViewCH_text[2] = (TextView) myView.findViewById(R.id.ch3_text);
											textViewCH_text[3] = (TextView) myView.findViewById(R.id.ch4_text);
											textViewCH_text[4] = (TextView) myView.findViewById(R.id.ch5_text);
											textViewCH_text[5] = (TextView) myView.findViewById(R.id.ch6_text);
											textViewCH_text[6] = (TextView) myView.findViewById(R.id.ch7_text);
											textViewCH_text[7] = (TextView) myView.findViewById(R.id.ch8_text);
											textViewCH_text[8] = (TextView) myView.findViewById(R.id.ch9_text);
											textViewCH_text[9] = (TextView) myView.findViewById(R.id.ch10_text);
											textViewCH_text[10] = (TextView) myView.findViewById(R.id.ch11_text);
											textViewCH_text[11] = (TextView) myView.findViewById(R.id.ch12_text);
											textViewCH_text[12] = (TextView) myView.findViewById(R.id.ch13_text);
											textViewCH_text[13] = (TextView) myView.findViewById(R.id.ch14_text);
											textViewCH_text[14] = (TextView) myView.findViewById(R.id.ch15_text);

											textViewCH_text[0].setText("50");
											textViewCH_text[1].setText("100");
											textViewCH_text[2].setText("156");
											textViewCH_text[3].setText("220");
											textViewCH_text[4].setText("311");
											textViewCH_text[5].setText("440");
											textViewCH_text[6].setText("622");
											textViewCH_text[7].setText("880");
											textViewCH_text[8].setText("1.2");
											textViewCH_text[9].setText("1.7");
											textViewCH_text[10].setText("2.0");
											textViewCH_text[11].setText("3.5");
											textViewCH_text[12].setText("5.0");
											textViewCH_text[13].setText("10");
											textViewCH_text[14].setText("20");



											// Same pattern for all fifteen sliders: the value
											// label shows only while the slider is being dragged,
											// and each progress change updates the label, moves it
											// beside the thumb and stores the value in ch_values
											// for Confirm.
											verticalSeekBar_ch[0].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(SeekBar seekBar) {

													textViewCH[0].setVisibility(View.GONE);


												}

												@Override
												public void onStartTrackingTouch(SeekBar seekBar) {

													textViewCH[0].setVisibility(View.VISIBLE);


												}

												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

													// Converts progress back to a band value by
													// subtracting 12, so progress 20 gives "8" and
													// progress 0 gives "-12". setProgress during the
													// preset also fires this callback, which keeps
													// ch_values equal to the shown values.
													String val = Integer.toString(progress - 12);
													// Thumb travel in pixels for this progress, using
													// integer arithmetic. With height 500, thumb offset
													// 20, progress 12 and max 24, val1 = 460 * 12 / 24 =
													// 230.
													int val1 = (seekBar.getHeight() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
													textViewCH[0].setText(val);
													ch_values[0] = val;



													// Places the label by the thumb. Continuing the
													// example with seekBar Y = 100, Y = 100 - (230 -
													// 500) - 20 / 2 - 10 = 100 + 270 - 10 - 10 = 350.
													textViewCH[0].setY(seekBar.getY() - (val1 - (seekBar.getHeight())) - seekBar.getThumbOffset() / 2 - 10);


													// Logs the inputs of the placement formula for the
													// first slider only; the other fourteen listeners do
													// the same math without logging.
													Log.e("log_tag", "setY: " + (seekBar.getY() - (val1 - (seekBar.getHeight())) - seekBar.getThumbOffset() / 2 - 10));
													Log.e("log_tag", "val: " + val1);
													Log.i("log_tag", "progress: " + progress);
													Log.i("log_tag", "seekBar.getHeight(): " + seekBar.getHeight());
													Log.i("log_tag", "2*seekBar.getThumbOffset(): " + 2 * seekBar.getThumbOffset());
													Log.i("log_tag", "seekBar.getMax(): " + seekBar.getMax());

												}
											});

											verticalSeekBar_ch[1].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(SeekBar seekBar) {

													textViewCH[1].setVisibility(View.GONE);

												}

												@Override
												public void onStartTrackingTouch(SeekBar seekBar) {

													textViewCH[1].setVisibility(View.VISIBLE);

												}

												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

													String val = Integer.toString(progress - 12);
													int val1 = (seekBar.getHeight() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
													textViewCH[1].setText(val);
													ch_values[1] = val;
													textViewCH[1].setY(seekBar.getY() - (val1 - (seekBar.getHeight())) - seekBar.getThumbOffset() / 2 - 10);


												}
											});

											verticalSeekBar_ch[2].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(SeekBar seekBar) {

													textViewCH[2].setVisibility(View.GONE);

												}

												@Override
												public void onStartTrackingTouch(SeekBar seekBar) {

													textViewCH[2].setVisibility(View.VISIBLE);

												}

												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

													String val = Integer.toString(progress - 12);

													int val1 = (seekBar.getHeight() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
													textViewCH[2].setText(val);
													ch_values[2] = val;

													textViewCH[2].setY(seekBar.getY() - (val1 - (seekBar.getHeight())) - seekBar.getThumbOffset() / 2 - 10);

												}
											});

											verticalSeekBar_ch[3].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(SeekBar seekBar) {

													textViewCH[3].setVisibility(View.GONE);

												}

												@Override
												public void onStartTrackingTouch(SeekBar seekBar) {

													textViewCH[3].setVisibility(View.VISIBLE);

												}

												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

													String val = Integer.toString(progress - 12);
													int val1 = (seekBar.getHeight() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
													textViewCH[3].setText(val);
													ch_values[3] = val;

													textViewCH[3].setY(seekBar.getY() - (val1 - (seekBar.getHeight())) - seekBar.getThumbOffset() / 2 - 10);


												}
											});

											verticalSeekBar_ch[4].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(SeekBar seekBar) {

													textViewCH[4].setVisibility(View.GONE);


												}

												@Override
												public void onStartTrackingTouch(SeekBar seekBar) {

													textViewCH[4].setVisibility(View.VISIBLE);


												}

												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

													String val = Integer.toString(progress - 12);
													int val1 = (seekBar.getHeight() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
													textViewCH[4].setText(val);
													ch_values[4] = val;
													textViewCH[4].setY(seekBar.getY() - (val1 - (seekBar.getHeight())) - seekBar.getThumbOffset() / 2 - 10);

												}
											});

											verticalSeekBar_ch[5].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(SeekBar seekBar) {

													textViewCH[5].setVisibility(View.GONE);


												}

												@Override
												public void onStartTrackingTouch(SeekBar seekBar) {

													textViewCH[5].setVisibility(View.VISIBLE);

												}

												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

													String val = Integer.toString(progress - 12);
													int val1 = (seekBar.getHeight() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
													textViewCH[5].setText(val);
													ch_values[5] = val;

													textViewCH[5].setY(seekBar.getY() - (val1 - (seekBar.getHeight())) - seekBar.getThumbOffset() / 2 - 10);


												}
											});

											verticalSeekBar_ch[6].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(SeekBar seekBar) {

													textViewCH[6].setVisibility(View.GONE);

												}

												@Override
												public void onStartTrackingTouch(SeekBar seekBar) {

													textViewCH[6].setVisibility(View.VISIBLE);


												}

												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

													String val = Integer.toString(progress - 12);
													int val1 = (seekBar.getHeight() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
													textViewCH[6].setText(val);
													ch_values[6] = val;

													textViewCH[6].setY(seekBar.getY() - (val1 - (seekBar.getHeight())) - seekBar.getThumbOffset() / 2 - 10);

												}
											});

											verticalSeekBar_ch[7].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(SeekBar seekBar) {

													textViewCH[7].setVisibility(View.GONE);

												}

												@Override
												public void onStartTrackingTouch(SeekBar seekBar) {

													textViewCH[7].setVisibility(View.VISIBLE);


												}

												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

													String val = Integer.toString(progress - 12);
													int val1 = (seekBar.getHeight() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
													textViewCH[7].setText(val);
													ch_values[7] = val;

													textViewCH[7].setY(seekBar.getY() - (val1 - (seekBar.getHeight())) - seekBar.getThumbOffset() / 2 - 10);

												}
											});

											verticalSeekBar_ch[8].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(SeekBar seekBar) {

													textViewCH[8].setVisibility(View.GONE);


												}

												@Override
												public void onStartTrackingTouch(SeekBar seekBar) {

													textViewCH[8].setVisibility(View.VISIBLE);

												}

												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

													String val = Integer.toString(progress - 12);
													int val1 = (seekBar.getHeight() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
													textViewCH[8].setText(val);
													ch_values[8] = val;

													textViewCH[8].setY(seekBar.getY() - (val1 - (seekBar.getHeight())) - seekBar.getThumbOffset() / 2 - 10);

												}
											});

											verticalSeekBar_ch[9].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(SeekBar seekBar) {

													textViewCH[9].setVisibility(View.GONE);

												}

												@Override
												public void onStartTrackingTouch(SeekBar seekBar) {

													textViewCH[9].setVisibility(View.VISIBLE);

												}

												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

													String val = Integer.toString(progress - 12);

													int val1 = (seekBar.getHeight() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
													textViewCH[9].setText(val);
													ch_values[9] = val;

													textViewCH[9].setY(seekBar.getY() - (val1 - (seekBar.getHeight())) - seekBar.getThumbOffset() / 2 - 10);

												}
											});

											verticalSeekBar_ch[10].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(SeekBar seekBar) {

													textViewCH[10].setVisibility(View.GONE);

												}

												@Override
												public void onStartTrackingTouch(SeekBar seekBar) {

													textViewCH[10].setVisibility(View.VISIBLE);


												}

												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
													String val = Integer.toString(progress - 12);


													int val1 = (seekBar.getHeight() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
													textViewCH[10].setText(val);
													ch_values[10] = val;

													textViewCH[10].setY(seekBar.getY() - (val1 - (seekBar.getHeight())) - seekBar.getThumbOffset() / 2 - 10);

												}
											});

											verticalSeekBar_ch[11].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(SeekBar seekBar) {

													textViewCH[11].setVisibility(View.GONE);


												}

												@Override
												public void onStartTrackingTouch(SeekBar seekBar) {

													textViewCH[11].setVisibility(View.VISIBLE);

												}

												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

													String val = Integer.toString(progress - 12);
													int val1 = (seekBar.getHeight() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
													textViewCH[11].setText(val);
													ch_values[11] = val;

													textViewCH[11].setY(seekBar.getY() - (val1 - (seekBar.getHeight())) - seekBar.getThumbOffset() / 2 - 10);

												}
											});

											verticalSeekBar_ch[12].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(SeekBar seekBar) {

													textViewCH[12].setVisibility(View.GONE);

												}

												@Override
												public void onStartTrackingTouch(SeekBar seekBar) {

													textViewCH[12].setVisibility(View.VISIBLE);

												}

												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

													String val = Integer.toString(progress - 12);

													int val1 = (seekBar.getHeight() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
													textViewCH[12].setText(val);
													ch_values[12] = val;

													textViewCH[12].setY(seekBar.getY() - (val1 - (seekBar.getHeight())) - seekBar.getThumbOffset() / 2 - 10);

												}
											});

											verticalSeekBar_ch[13].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(SeekBar seekBar) {

													textViewCH[13].setVisibility(View.GONE);

												}

												@Override
												public void onStartTrackingTouch(SeekBar seekBar) {

													textViewCH[13].setVisibility(View.VISIBLE);


												}

												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

													String val = Integer.toString(progress - 12);

													int val1 = (seekBar.getHeight() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
													textViewCH[13].setText(val);
													ch_values[13] = val;

													textViewCH[13].setY(seekBar.getY() - (val1 - (seekBar.getHeight())) - seekBar.getThumbOffset() / 2 - 10);

												}
											});

											verticalSeekBar_ch[14].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

												@Override
												public void onStopTrackingTouch(SeekBar seekBar) {

													textViewCH[14].setVisibility(View.GONE);

												}

												@Override
												public void onStartTrackingTouch(SeekBar seekBar) {

													textViewCH[14].setVisibility(View.VISIBLE);

												}

												@Override
												public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

													String val = Integer.toString(progress - 12);

													int val1 = (seekBar.getHeight() - 2 * seekBar.getThumbOffset()) * progress / seekBar.getMax();
													textViewCH[14].setText(val);
													ch_values[14] = val;

													textViewCH[14].setY(seekBar.getY() - (val1 - (seekBar.getHeight())) - seekBar.getThumbOffset() / 2 - 10);

												}
											});

											// Confirm sends the whole slider state in one request:
											// the switch state as enablemyeq, the current profile,
											// and ch_values[0..14] as the coef strings in band
											// order.
											builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													JSONObject function_send_man_eq_info = null;
													String switchonoff;
													// The switch becomes a bare JSON boolean literal,
													// true or false, inside the request text.
													if (onoff.isChecked()) switchonoff = "true";
													else switchonoff = "false";
													try {
														// Same onSave splice as above, but the coef list is
														// built from ch_values. Values like "-3" or "0" are
														// each wrapped in quotes, giving ["-3","0",...].
														function_send_man_eq_info = new JSONObject(onSave.substring(0, onSave.length() - 1) +
																",\"data\":" +
																"{\"enablemyeq\":"
																+ switchonoff
																+ "," +
																"\"eqprofile\":" + eqprofile_current.toString()
																+ "," +
																"\"coef\":[\"" + ch_values[0] + "\",\"" +
																ch_values[1] + "\",\"" +
																ch_values[2] + "\",\"" +
																ch_values[3] + "\",\"" +
																ch_values[4] + "\",\"" +
																ch_values[5] + "\",\"" +
																ch_values[6] + "\",\"" +
																ch_values[7] + "\",\"" +
																ch_values[8] + "\",\"" +
																ch_values[9] + "\",\"" +
																ch_values[10] + "\",\"" +
																ch_values[11] + "\",\"" +
																ch_values[12] + "\",\"" +
																ch_values[13] + "\",\"" +
																ch_values[14]
																+ "\"]}}");

													} catch (JSONException e) {
														e.printStackTrace();
													}

													if (function_send_man_eq_info != null) {
														// The listener removes itself after one toast. A
														// reply whose type is not "success" also dismisses
														// the dialog, and the toast runnable restores
														// portrait orientation, which was switched to
														// landscape before this dialog was shown.
														msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {
															@Override
															public void call(Object... args) {

																msocket.mSocket.off("pushToastMessage");
																JSONObject reply = (JSONObject) args[0];
																String type = null;
																String title = null;
																try {
																	if (!reply.isNull("type")) {
																		type = reply.getString("type");
																	}
																	if (!reply.isNull("title")) {
																		title = reply.getString("title");
																	}


																	if (type.compareTo("success") != 0) {
																		dialog.dismiss();
																	}
																	final String message_f = type + " - " + title;

																	((Activity) context).runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
																			toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
																			toast_err.show();
																			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
																		}
																	});


																} catch (JSONException e) {
																	Log.e("log_tag", "03 - Error : " + e);
																	e.printStackTrace();
																}
															}
														});

														msocket.attemptSend("callMethod", function_send_man_eq_info);
													} else {
														Log.e("log_tag", "JSON function to set MANUAL Equalizer is null!");
													}
												}
											});


											// The dialog is created only after the positive button
											// has been added, because create() takes the builder's
											// state at that moment.
											alertDialog = builder.create();
											((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
											alertDialog.show();

											final AlertDialog alertfinal = alertDialog;

											// Turning the switch off sends enablemyeq false with
											// the current profile and the fixed coefficient list.
											// After the reply the dialog closes and the settings
											// click runs again, so the profile dialog can open.
											onoff.setOnClickListener(new OnClickListener() {
												 @Override
												 public void onClick(View v) {
													 if(!onoff.isChecked()) {
													JSONObject function_set_eq_option = null;
													try {
														function_set_eq_option = new JSONObject(onSave.substring(0, onSave.length() - 1) +
																",\"data\":" +
																"{\"enablemyeq\":false," +
																"\"eqprofile\":" + eqprofile_current.toString()
																+ "," +
																"\"coef\":[\"7\",\"3\",\"1\",\"2\",\"4\",\"5\",\"7\",\"7\",\"4\",\"2\",\"-2\",\"1\",\"2\",\"4\",\"7\"]}}");
														Log.i("log_tag", "Trying to set Manual equalizer selected!");
													} catch (JSONException e) {
														e.printStackTrace();
													}

													if (function_set_eq_option != null) {
														msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {
															@Override
															public void call(Object... args) {

																msocket.mSocket.off("pushToastMessage");
																JSONObject reply = (JSONObject) args[0];
																String type = null;
																String message = null;

																try {
																	if (!reply.isNull("type")) {
																		type = reply.getString("type");
																	}
																	if (!reply.isNull("title")) {
																		message = reply.getString("title");
																	}

																	final String message_f = type + " - " + message;

																	((Activity) context).runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			alertfinal.dismiss();
																			Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
																			toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
																			toast_err.show();
																			(holder.settings).callOnClick();
																		}
																	});


																} catch (JSONException e) {
																	Log.e("log_tag", "02 - Error : " + e);
																	e.printStackTrace();
																}
															}
														});

														msocket.attemptSend("callMethod", function_set_eq_option);
													} else {
														Log.e("log_tag", "JSON function to set Equalizer is null!");
													}
														 }

												 }
											});
										}

									});
								}
							} else if(main_label != null && main_label.compareTo("Spotify Configuration")==0 ||  label2 != null && label2.compareTo("Spotify")==0){
							 // Login branch, chosen when page.label or the first section's label
							 // matches one of two constants. The onSave template comes from the
							 // first section, and the dialog collects a user name and password.
							 String onSave = null;

							 JSONObject section_account = sections.getJSONObject(0);
							 onSave = section_account.getString("onSave");
							 final JSONArray array_label = section_account.getJSONArray("content");
							 final String onSave_f = onSave;
							 final String main_label_f = main_label;

							 ((Activity) context).runOnUiThread(new Runnable() {
								 public void run() {

									 AlertDialog.Builder builder = new AlertDialog.Builder(context);
									 // The dialog title is the page label, which is null when the
									 // match came from label2 alone.
									 builder.setTitle(main_label_f).setMessage(context.getResources().getString(R.string.login_credentials)).setCancelable(true);

									 AlertDialog alertDialog = builder.create();
									 View myView = alertDialog.getLayoutInflater().inflate(R.layout.spotify_login, null);

									 builder.setView(myView);
									 final EditText e_filename = (EditText) myView.findViewById(R.id.editTextUserNameToLogin);
									 final EditText e_pwd = (EditText) myView.findViewById(R.id.editTextPasswordToLogin);


									 builder.setPositiveButton(context.getResources().getString(R.string.sign_in), new DialogInterface.OnClickListener() {
										 public void onClick(DialogInterface dialog, int id) {

											 String username = e_filename.getText().toString();
											 String pwd = e_pwd.getText().toString();
											 JSONObject function_send_spop_info = null;
											 try {
												 // JSONObject.quote escapes the user's input, so a
												 // password typed as a"b is sent as "a\"b" and cannot
												 // break the request JSON. bitrate is always sent as
												 // true.
												 function_send_spop_info = new JSONObject(onSave_f.substring(0, onSave_f.length() - 1) +
														 ",\"data\":" +
														 "{\"username\":" + JSONObject.quote(username)
														 + ",\"password\":" + JSONObject.quote(pwd)
														 + ",\"bitrate\":true}}");
												 Log.i("log_tag", "Trying send Spop info selected!");
											 } catch (JSONException e) {
												 e.printStackTrace();
											 }

											 if (function_send_spop_info != null) {
												 // This listener removes itself only on an "error"
												 // reply, which shows an alert. A "success" reply
												 // closes the login dialog and shows the message as a
												 // long toast, and the listener stays registered on
												 // this socket.
												 msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {
													 @Override
													 public void call(Object... args) {

														 JSONObject reply = (JSONObject) args[0];
														 String type = null;
														 String message = null;

														 try {
															 if (!reply.isNull("type")) {
																 type = reply.getString("type");
															 }
															 if (!reply.isNull("title")) {
																 reply.getString("title");
															 }
															 if (!reply.isNull("message")) {
																 message = reply.getString("message");
															 }

															 final String message_f = type + " - " + message;

															 if (type != null && type.compareTo("error") == 0) {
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
																	 }

																 });
															 }


															 // Compared directly, so a reply without a type
															 // throws a NullPointerException here, which the
															 // JSONException catch does not handle.
															 if (type.compareTo("success") == 0) {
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

												 msocket.attemptSend("callMethod", function_send_spop_info);
											 } else {
												 Log.e("log_tag", "JSON function to set Spotify is null!");
											 }

										 }
									 });

									 builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										 @Override
										 public void onClick(DialogInterface dialog, int which) {
											 dialog.dismiss();
										 }
									 });
									 builder.create().show();
								 }


							 });
						 }else if(main_label != null && main_label.compareTo("System Information")==0){
							 // System-information branch: content[0].onClick is already a complete
							 // request, so it is parsed as is and no data member is added.
							 Log.e("log_tag", "Entered in System Information - main_label: " + main_label);
							 String onSave = null;
							 final String main_label_f = main_label;
							 JSONObject section_account = sections.getJSONObject(0);
							 final JSONArray array_content = section_account.getJSONArray("content");
							 onSave = array_content.getJSONObject(0).getString("onClick");

							 JSONObject function_send_sysinfo_req = null;
							 try {
								 function_send_sysinfo_req = new JSONObject(onSave);
							 } catch (JSONException e) {
								 e.printStackTrace();
							 }

							 if (function_send_sysinfo_req != null) {

								 // Runs the request on the thread-pool executor, because
								 // doInBackground blocks in a polling loop and the serial executor
								 // would hold up other AsyncTasks.
								 AsyncTask<JSONObject, Void, String> doit = new AsyncTask<JSONObject, Void, String>() {

									 @Override
									 protected String doInBackground(JSONObject... params) {
										 JSONObject function_send_sysinfo_req = params[0];

										 // The reply listener stores the modal message in the
										 // holder, or null when it is missing or empty. Null ends
										 // the wait below just as real text does.
										 msocket.mSocket.on("openModal", new Emitter.Listener() {
											 @Override
											 public void call(Object... args) {

												 msocket.mSocket.off("openModal");
												 JSONObject reply = (JSONObject) args[0];
												 String message_0 = null;

												 try {
													 if (!reply.isNull("title")) {
														 String title = reply.getString("title");
													 }
													 if (!reply.isNull("message")) {
														 message_0 = reply.getString("message");
														 holder.message_public = message_0;
													 }


												 } catch (JSONException e) {
													 Log.e("log_tag", "03 - Error : " + e);
													 e.printStackTrace();
												 }
												 if (message_0 == null || message_0.length() < 1) holder.message_public = null;
											 }
										 });

										 // Reset to "" before sending so a message left over from
										 // an earlier request cannot end the loop early. The
										 // listener is registered first so a fast reply is not
										 // lost.
										 holder.message_public = "";
										 msocket.attemptSend("callMethod", function_send_sysinfo_req);

										 // Polls every 100 ms while the field is still the empty
										 // waiting marker. It stops once a message arrives or the
										 // listener sets null, and it has no time limit.
										 while (holder.message_public != null && holder.message_public.length() < 1) {
											 try {
												 Thread.sleep(100);
											 } catch (InterruptedException e) {
												 e.printStackTrace();
											 }
										 }

										 // The result goes to onPostExecute on the UI thread: the
										 // reply text, or null.
										 return holder.message_public;

									 }

									 // onPreExecute already runs on the UI thread, so
									 // runOnUiThread here runs the block at once.
									 @Override
									 protected void onPreExecute() {
										 ((Activity) context).runOnUiThread(new Runnable() {
											 public void run() {
												 holder.myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
												 holder.myProgressBar.setVisibility(View.VISIBLE);
											 }
										 });

									 }

									 @Override
									 protected void onPostExecute(final String message_f) {

										 ((Activity) context).runOnUiThread(new Runnable() {
											 public void run() {

												 holder.myProgressBar.setVisibility(View.GONE);

												 AlertDialog.Builder builder = new AlertDialog.Builder(context);

												 AlertDialog alertDialog = builder.create();
												 View myView_ = alertDialog.getLayoutInflater().inflate(R.layout.system_info, null);

												 WebView mywebview = (WebView) myView_.findViewById(R.id.mywebview);
												 // The reply is shown as HTML with JavaScript turned
												 // off; a null result loads an empty page.
												 mywebview.getSettings().setJavaScriptEnabled(false);
												 mywebview.loadData(message_f != null ? message_f : "", "text/html; charset=utf-8", "UTF-8");
												 builder.setView(myView_);

												 builder.setTitle(main_label_f).setCancelable(true);

												 builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
													 public void onClick(final DialogInterface dialog, int id) {

														 dialog.dismiss();

													 }
												 });
												 builder.create().show();
											 }


										 });
									 }
								 }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, function_send_sysinfo_req);

							 } else {
								 Log.e("log_tag", "JSON function to check System info is null!");
							 }

						 }else if(main_label != null && main_label.compareTo("FritzCallMute Configuration")==0){
								 // Call-settings branch, chosen by an exact label match. The
								 // dialog collects an address, a port and a wait time and sends
								 // them through the first section's onSave template, with the
								 // section description as the dialog message.
								 Log.e("log_tag", "Entered in FritzCallMute COnfiguration");
								 String onSave = null;
								 String description = null;
								 final String main_label_f = main_label;
								 final String description_f;
								 JSONObject section_account = sections.getJSONObject(0);
								 onSave = section_account.getString("onSave");
								 description = section_account.getString("description");
								 description_f = description;
								final JSONArray array_label = section_account.getJSONArray("content");
								final String onSave_f = onSave;
								 ((Activity) context).runOnUiThread(new Runnable() {
									 public void run() {

										 AlertDialog.Builder builder = new AlertDialog.Builder(context);
										 builder.setTitle(main_label_f).setMessage(description_f).setCancelable(true);

										 AlertDialog alertDialog = builder.create();
										 View myView = alertDialog.getLayoutInflater().inflate(R.layout.fritzcallmute_settings, null);

										 builder.setView(myView);
										 final EditText e_ip = (EditText) myView.findViewById(R.id.ip);
										 final EditText e_port = (EditText) myView.findViewById(R.id.port);
										 final EditText e_wtime = (EditText) myView.findViewById(R.id.waittime);

										 builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
											 public void onClick(DialogInterface dialog, int id) {

												 String ip = e_ip.getText().toString();
												 String port = e_port.getText().toString();
												 String wtime= e_wtime.getText().toString();
												 JSONObject function_send_fritz_info = null;
												 try {
													 // Only the address is quoted. Port and wait time are
													 // pasted in as raw JSON values, so "8080" becomes
													 // the number 8080, while an empty field gives
													 // "port":, which fails to parse and shows "Settings
													 // not saved" with the parser message.
													 function_send_fritz_info = new JSONObject(onSave_f.substring(0, onSave_f.length() - 1) +
															 ",\"data\":" +
															 "{\"ip\":" + JSONObject.quote(ip)
															 + ",\"port\":" + port
															 + ",\"waitafterhangupsec\":" + wtime
															 + "}}");
													 Log.i("log_tag", "Trying send Fritz Call info selected!");
												 } catch (JSONException e) {
													 e.printStackTrace();
													 Toast.makeText(context, "Settings not saved: " + e.getMessage(), Toast.LENGTH_SHORT).show();
												 }

												 if (function_send_fritz_info != null) {
													 // The listener removes itself unless the message
													 // matches one exact text; when it matches, the
													 // listener stays registered for a later toast. A
													 // "success" type closes the dialog, and every reply
													 // is shown as "type - title - message".
													 msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {
														 @Override
														 public void call(Object... args) {

															 JSONObject reply = (JSONObject) args[0];
															 String type = null;
															 String title = null;
															 String message = null;

															 try {
																 if (!reply.isNull("type")) {
																	 type = reply.getString("type");
																 }
																 if (!reply.isNull("title")) {
																	 title = reply.getString("title");
																 }
																 if (!reply.isNull("message")) {
																	 message = reply.getString("message");
																 }
																 if(message.compareTo("Settings saved, callmonitor restarted")!=0) msocket.mSocket.off("pushToastMessage");
																 if (type.compareTo("success") == 0) {

																	 dialog.dismiss();

																 }


																 final String message_f = type + " - " + title + " - " + message;

																 ((Activity) context).runOnUiThread(new Runnable() {
																	 public void run() {

																		 Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
																		 toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
																		 toast_err.show();
																	 }
																 });




															 } catch (JSONException e) {
																 Log.e("log_tag", "03 - Error : " + e);
																 e.printStackTrace();
															 }
														 }
													 });

													 msocket.attemptSend("callMethod", function_send_fritz_info);
												 } else {
													 Log.e("log_tag", "JSON function to set Equalizer is null!");
												 }




											 }
										 });

										 builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											 @Override
											 public void onClick(DialogInterface dialog, int which) {
												 dialog.dismiss();
											 }
										 });
										 builder.create().show();
									 }


								 });
						 } else if (main_label != null && main_label.compareTo("No configuration available") == 0){

								 // A page that reports no configuration shows the plugin-disabled
								 // toast, and any other label shows the not-supported toast.
								 final String message_f = context.getString(R.string.toast_plugin_disabled);
								 ((Activity) context).runOnUiThread(new Runnable() {
									 public void run() {
										 Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
										 toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
										 toast_err.show();
									 }
								 });


						 } else{

								final String message_f = context.getString(R.string.toast_plugin_not_supported);
								 ((Activity) context).runOnUiThread(new Runnable() {
									 public void run() {
									 Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
									 toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
									 toast_err.show();
									 }
							 });



						 }

						 }
				 		catch (JSONException e) {
							// Any JSON error while reading the page or building a dialog, such as
							// a missing section or bar index, ends here. It is only logged, and
							// nothing is shown to the user.
							Log.e("log_tag", "00 - Error : " +e);
							e.printStackTrace();
						}
					}
				});
			}
		});

		// Uninstall flow: send a pre-uninstall request, wait for the confirmation modal, and if
		// the user agrees send the uninstall request and follow its progress. When progress
		// reaches 100 the plugin list activity is reopened.
		holder.uninstall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				Log.e("log_tag", "Uninstall clicked!");


				String server_url = "http://"+ip_str_global_f+":3000";

				Volumio_ms msocket = new Volumio_ms(server_url);

                JSONObject function_uninstall_plugin = null;
				try {
					// Name and category are inserted without quotes. The org.json parser reads a
					// bare word such as abc as the string "abc", so plain identifiers parse as
					// strings, while values containing JSON punctuation do not.
					function_uninstall_plugin = new JSONObject("{\"name\":"+name_f
							+",\"category\":"+category_f+"}");
					Log.e("log_tag", "Trying uninstall  plugin!");
                } catch (JSONException e) {
					e.printStackTrace();
				}
				if (function_uninstall_plugin!=null) {
					msocket.attemptSend("preUninstallPlugin", function_uninstall_plugin);
                }else{
					Log.e("log_tag", "JSON function to function_uninstall_plugin is null!");
				}




				// Attached after the send, on the new socket for this click. The listener removes
				// itself on the first modal and shows its title and message as a YES/NO dialog.
				msocket.mSocket.on("openModal", new Emitter.Listener() {
					@Override
					public void call(Object... args) {

						Log.e("log_tag", "openModal Uninstall plugin!");
						msocket.mSocket.off("openModal");

						JSONObject reply = (JSONObject) args[0];
						String title = null;
						String message = null;

						try {
							if (!reply.isNull("title")) {
								title = reply.getString("title");
							}
							if (!reply.isNull("message")) {
								message = reply.getString("message");
							}

							final String message_f = message;
							final String title_f = title;

							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									builder.setTitle(title_f)
											.setMessage(message_f)
											.setCancelable(true)
											.setPositiveButton("YES", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {

													// YES closes the dialog first, then builds the
													// uninstall request with the same unquoted fields in
													// category, name order.
													dialog.dismiss();
													JSONObject function_send_uninstall = null;
													try {
														function_send_uninstall = new JSONObject("{\"category\":"+category_f+",\"name\":"+name_f+"}");
													} catch (JSONException e) {
														e.printStackTrace();
													}
													if (function_send_uninstall != null) {

														// Runs on the thread-pool executor because
														// doInBackground blocks until the server reports
														// completion.
														AsyncTask<JSONObject, Void, Integer> doit_install = new AsyncTask<JSONObject, Void, Integer>() {


															@Override
															protected Integer doInBackground(JSONObject... params) {
																JSONObject function_send_uninstall = params[0];
																// Reset before the listener is attached, so a value
																// of 100 from an earlier uninstall through this
																// holder cannot end the loop at once.
																holder.progress_public = 0;
																msocket.mSocket.on("installPluginStatus", new Emitter.Listener() {
																	@Override
																	public void call(Object... args) {

																		JSONObject reply = (JSONObject) args[0];

																		try {
																			if (!reply.isNull("progress")) {
																				int	progress = reply.getInt("progress");
																				holder.progress_public = progress;
																										// Only a progress of exactly 100 stores the final
																										// message and removes the listener; intermediate
																										// values just update progress_public.
																										if (holder.progress_public == 100) {
																					msocket.mSocket.off("installPluginStatus");
																					String message_public = reply.getString("message");
																					holder.message_public = message_public;

																				}

																			}


																		} catch (JSONException e) {
																			Log.e("log_tag", "Uninstall Error : " + e);
																			e.printStackTrace();
																		}
																	}
																});
																// Sent after the status listener is registered, so
																// the first progress event cannot arrive before
																// there is anyone to receive it.
																msocket.attemptSend("unInstallPlugin", function_send_uninstall);

																// Polls every 100 ms until progress reaches 100 or
																// more. For example 40 and 90 keep waiting, while
																// 100 ends the loop and is returned.
																while (holder.progress_public < 100) {

																	try {
																		Thread.sleep(100);
																	} catch (InterruptedException e) {
																		e.printStackTrace();
																	}
																}
																return holder.progress_public;

															}

															@Override
															protected void onPreExecute() {

																((Activity) context).runOnUiThread(new Runnable() {
																	public void run() {
																		holder.myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
																		holder.myProgressBar.setVisibility(View.VISIBLE);

																	}
																});


															}

															// Runs on the UI thread with the value polled above.
															// Only exactly 100 hides the bar, shows the stored
															// message, and after 2000 ms finishes this activity
															// and starts the plugin list activity with the same
															// address.
															@Override
															protected void onPostExecute(Integer s) {

																// The Integer result is unboxed for the comparison
																// with 100.
																if(s == 100){
																	((Activity) context).runOnUiThread(new Runnable() {
																		public void run() {
																			holder.myProgressBar.setVisibility(View.GONE);
																			Toast toast_err = Toast.makeText(context, holder.message_public, Toast.LENGTH_SHORT);
																			toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
																			toast_err.show();
																			msocket.mSocket.off("installPluginStatus");

																			new Handler().postDelayed(new Runnable() {
																				@Override
																				public void run() {

																					Intent intent = new Intent(
																							context,
																							Plugin_installed_first_activity.class);
																					intent.putExtra("ip", ip_str_global_f);
																					((Activity) context).finish();
																					context.startActivity(intent);

																				}
																			}, 2000); // duration in millis

																		}
																	});

																}

															}
														}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, function_send_uninstall);
													} else {
														Log.e("log_tag", "JSON function to Uninstall confirmation is null!");
													}
												}
											})
											.setNegativeButton("NO", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													// NO cancels the dialog, so no uninstall request is
													// sent.
													dialog.cancel();
												}
											});
									AlertDialog alertDialog = builder.create();
									alertDialog.show();
								}
							});
						} catch (JSONException e) {
							Log.e("log_tag", "01 - Error : " +e);
							e.printStackTrace();
						}
					}
				});
			}
		});


		// The switch's click listener runs after the switch has already toggled, so isChecked
		// reports the new state: unchecked means disable, checked means enable.
		holder.I2S.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				 if (!holder.I2S.isChecked()) {
					 String server_url = "http://"+ip_str_global_f+":3000";
					 Volumio_ms msocket = new Volumio_ms(server_url);
					 JSONObject function_OFF_plugin = null;
					 try {
						 // Builds a pluginManager request with bare words for name, category and
						 // action, which the org.json parser reads as strings. action is "disable"
						 // here and "enable" in the checked branch.
						 function_OFF_plugin = new JSONObject("{\"name\":"+name_f
								 +",\"category\":"+category_f+",\"action\":disable}");
                    } catch (JSONException e) {
						e.printStackTrace();
					}
					if (function_OFF_plugin!=null) {
						msocket.attemptSend("pluginManager", function_OFF_plugin);
                    }else{
						Log.e("log_tag", "JSON function to function_to switch OFF _plugin is null!");
					}
					// The disable reply's first argument is cast to String and appended to the
					// disabled-plugin text. The list activity is then finished and restarted so
					// the rows reflect the new state.
					msocket.mSocket.on("pushDisablePlugin", new Emitter.Listener() {
						@Override
						public void call(Object... args) {
							msocket.mSocket.off("pushDisablePlugin");

							String message = (String) args[0];
							final String message_f = context.getString(R.string.disabled_plugin) + message;
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
									toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
									toast_err.show();
									Intent intent = new Intent(
											context,
											Plugin_installed_first_activity.class);
									intent.putExtra("ip", ip_str_global_f);
									((Activity) context).finish();
									context.startActivity(intent);
								}
							});

						}
					});
                } else if (holder.I2S.isChecked()) {

					 String server_url = "http://"+ip_str_global_f+":3000";
					 Volumio_ms msocket = new Volumio_ms(server_url);
					 JSONObject function_ON_plugin = null;
					 try {
						 function_ON_plugin = new JSONObject( "{\"name\":"+name_f
								 +",\"category\":"+category_f+",\"action\":enable}");
						 Log.e("log_tag", "Trying Enable plugin: "+position);
                     }
					 catch (JSONException e) {
						e.printStackTrace();
					}
					if (function_ON_plugin!=null) {
						msocket.attemptSend("pluginManager", function_ON_plugin);
                    }else{
						Log.e("log_tag", "JSON function to function_to switch ON _plugin is null!");
					}

					// After enabling, a refreshed plugin list event triggers an "ok" toast and
					// restarts the list activity, while a modal from the server is shown as a
					// toast instead.
					msocket.mSocket.on("pushInstalledPlugins", new Emitter.Listener() {
						@Override
						public void call(Object... args) {
							msocket.mSocket.off("pushInstalledPlugins");


							String message = "ok";
							final String message_f = context.getString(R.string.enabled_plugin) + message;
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
									toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
									toast_err.show();
									Intent intent = new Intent(
											context,
											Plugin_installed_first_activity.class);
									intent.putExtra("ip", ip_str_global_f);
									((Activity) context).finish();
									context.startActivity(intent);
								}
							});

						}
					});

					// When a modal arrives, the listener shows "title - message", then registers a
					// one-shot pushToastMessage listener so a follow-up toast from the server is
					// shown as well.
					msocket.mSocket.on("openModal", new Emitter.Listener() {
						@Override
						public void call(Object... args) {

							msocket.mSocket.off("openModal");
							Log.e("log_tag", "openModal Enable plugin!");

							JSONObject reply = (JSONObject) args[0];
							String title = null;
							String message = null;

							try {
								if (!reply.isNull("title")) {
									title = reply.getString("title");
								}
								if (!reply.isNull("message")) {
									 message = reply.getString("message");
								}

								String message0 = title + " - "+ message;
								final String message_f = message0;

								((Activity) context).runOnUiThread(new Runnable() {
									public void run() {
										Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
										toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
										toast_err.show();
									}
								});
							} catch (JSONException e) {
								Log.e("log_tag", "01 - Error : " +e);
								e.printStackTrace();
							}

							msocket.mSocket.on("pushToastMessage", new Emitter.Listener() {
								@Override
								public void call(Object... args) {

									msocket.mSocket.off("pushToastMessage");
									JSONObject reply = (JSONObject) args[0];
									String message = null;

									try {
										if (!reply.isNull("type")) {
											 reply.getString("type");
										}
										if (!reply.isNull("message")) {
											message = reply.getString("message");
										}

										final String message_f = message;

										((Activity) context).runOnUiThread(new Runnable() {
											public void run() {
												Toast toast_err = Toast.makeText(context, message_f, Toast.LENGTH_SHORT);
												toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
												toast_err.show();
											}
										});


									} catch (JSONException e) {
										Log.e("log_tag", "02 - Error : " +e);
										e.printStackTrace();
									}
								}
							});
						}
					});
                }

            }
		});

		// Highlights the row whose position equals the stored id with a fixed color; other rows
		// get the standard selector background, which also resets a recycled row that was
		// highlighted before.
		if (pos == id) {
			convertView.setBackgroundColor(Color.parseColor("#28626c"));
		} else {
			convertView.setBackgroundResource(android.R.drawable.list_selector_background);
		}

		return convertView;
	}

	/**
	 * Background task that sends a reboot command to the device at the given address, then shows a
	 * restart toast and ends this app's process.
	 */
	private class reboot_sys extends AsyncTask<String, Void, Boolean> {
		ProgressBar myProgressBar = null;

		@Override
		protected void onPreExecute() {

			// Looks the progress bar up in the activity's content view, not in a row, so the
			// activity layout must contain that id.
			myProgressBar = (ProgressBar) ((Activity) context).findViewById(R.id.progress_song);
			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);


		}
		/**
		 * The first argument is the device address. The command is sent with no payload, and the
		 * task returns true without waiting for a reply.
		 */
		protected Boolean doInBackground(String... args0) {
			String ip_str = args0[0];

				String server_url = "http://"+ip_str+":3000";

			Volumio_ms msocket = new Volumio_ms(server_url);
			msocket.attemptSend("reboot");

			return true;
		}

		/**
		 * Runs on the UI thread after the send: shows a long toast, hides the bar, moves the task
		 * to the background, then kills the process and calls System.exit(1), so nothing after
		 * this method runs.
		 */
		@Override
		protected void onPostExecute(Boolean test) {
			Toast.makeText(context,R.string.restarting, Toast.LENGTH_LONG).show();

			myProgressBar.setVisibility(View.GONE);
			(( Activity) context).moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
}
