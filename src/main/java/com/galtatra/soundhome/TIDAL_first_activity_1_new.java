/*
 * Browses, searches and plays the streaming-service part of a music server's library over the
 * socket.io connection in msocket, and shows the result in mainListView. Each request goes out
 * through attemptSend. Its reply is caught by a listener that removes itself with off, stores the
 * first list through set_data or set_new_data, keeps any further lists in data01 to data03 and
 * normalises navigation.prev into prev. Set_BrowseLibrary then merges those lists on the UI
 * thread, builds a new adapter and re-installs click handlers that browse deeper or start
 * sendaddplay. Back re-requests prev, while the volume keys, swipes and the drawer act on their
 * own.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TIDAL_first_activity_1_new extends Activity{
	/**
	 * Keys into the SharedPreferences file named by PREFS_NAME. This activity reads PREFS_CURRENT
	 * and PREFS_VOLUME_STEP and writes PREFS_IP_ARRAY.
	 */
	public static final String PREFS_CURRENT = "prefsCurrent";
	public static final String PREFS_IP1 = "prefsIp1";
	public static final String PREFS_IP2 = "prefsIp2";
	public static final String PREFS_IP3 = "prefsIp3";
	public static final String PREFS_IP4 = "prefsIp4";
	public static final String PREFS_IP5 = "prefsIp5";
	public static final String PREFS_IP_ARRAY = "prefsIparray";
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
	/**
	 * Rows of the first list in the latest browse reply. After Set_BrowseLibrary(0, ...) it holds
	 * the merged array that the adapter shows. Every click handler in data mode indexes it by row
	 * position, so it must stay the same array the adapter was built from.
	 */
	JSONArray data;
	/**
	 * Second list of a reply. Set_BrowseLibrary appends it after data or new_data and then sets it
	 * to null, so each reply's second list is merged exactly once.
	 */
	JSONArray data01;
	/**
	 * Third and fourth lists, filled only by search-mode replies and merged and cleared by
	 * Set_BrowseLibrary in the same way as data01.
	 */
	JSONArray data02;
	JSONArray data03;
	/**
	 * Search results. Each new search sets it to null first, the search and search-mode browse
	 * replies fill it through set_new_data, and Set_BrowseLibrary(1, ...) renders it.
	 */
	JSONArray new_data;
	String ip_str;
	private MyJSONArrayAdapter_tidal_1_library listAdapter;
	/**
	 * Row height given to the adapter: one eighth of the screen width, so a 720 px wide display
	 * gives 90.
	 */
	int height_;
	EditText e_search;
	Button search_2, back;
	String current_uri = "";
	/**
	 * Looked up again in each AsyncTask's onPreExecute and hidden when the reply or an error toast
	 * arrives.
	 */
	ProgressBar myProgressBar = null;
	/**
	 * Passed through from the launching intent to every activity started from here. This class
	 * does not otherwise read it.
	 */
	int songid = 0;
	/**
	 * True while search results are shown. The search button then shows the remove icon. Pressing
	 * it, Enter on an empty field, back or onResume clears the flag and restores the library list.
	 */
	boolean remove = false;
	boolean files = true;
	/**
	 * Throttles volume sends. A key release sets it before sending, and any pushState reply clears
	 * it, so at most one volume command waits for the server at a time. It is volatile because
	 * socket threads write it.
	 */
	volatile boolean dontclick = false;
	/**
	 * Set by the EVENT_CONNECT listener on the socket thread and cleared in onStop and onDestroy.
	 * onResume builds a fresh Volumio_ms only while it is false.
	 */
	volatile boolean socket_connected = false;
	Volumio_ms msocket = null;
	String room_curr = "";
	/**
	 * Last known volume, kept in 0..100 by the key handler. The volume field of each pushState
	 * reply overwrites it, and an empty or missing value leaves it unchanged.
	 */
	volatile int volume_ok = 0;
	/**
	 * Amount added or removed per volume-key press. It is re-read from preferences on each resume
	 * and defaults to 1.
	 */
	int volume_step = 1;

	/**
	 * navigation.prev of the latest browse reply, which back sends as the next browseLibrary
	 * payload. A missing uri or a uri of "/" is stored as {"uri":""}.
	 */
	JSONObject prev = null;
	/**
	 * Payload of the last "item-no-menu" row clicked in data mode. It is used as prev when a reply
	 * carries no navigation.prev.
	 */
	JSONObject old_prev = null;
	/**
	 * Payload of the request whose reply is being rendered, or the current search payload. The
	 * search task sends it, and the render passes it on as two_old_uri.
	 */
	JSONObject global_prev_uri = null;
	/**
	 * Set after a swipe has launched another activity. The next touch event then skips swipe
	 * detection once.
	 */
	boolean swapped = false;
	SharedPreferences pref;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.database_activity_drawer);
		// Keeps the keyboard hidden at start, even though e_search requests focus further down.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Without extras, ip_str stays null and songid stays 0. onResume turns a null ip_str into
		// "".
		Bundle extras = getIntent().getExtras(); 
		if(extras !=null)
		{
			ip_str = extras.getString("ip");
			songid =extras.getInt("songid");
		}

		// Derives the row height from the screen width, for example 1080 px / 8 = 135.
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		height_ = width/8;

		getActionBar().setIcon(R.drawable.logo);


		try {
			// Gives global_prev_uri a parsed uri object before any request is made, so it is not
			// null before the first browse or search.
			global_prev_uri = new JSONObject("{\"uri\":\"qobuz://\"}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//SOCKET INITIALISATION
		if (!socket_connected)
		{
			String server_url = "http://" + ip_str+":3000";
			msocket = new Volumio_ms(server_url);

			msocket.mSocket.on(Socket.EVENT_CONNECT,
					new Emitter.Listener() { 
				@Override 
				public void call(Object... args) { 
					socket_connected= true;
				} 
			}); 
		}

		// Room selected elsewhere in the app, or null if none was stored.
		room_curr = pref.getString(PREFS_CURRENT, null);

		//DRAWER
		mdrawertitles = getResources().getStringArray(R.array.drawer_list);
		// Entry 10 of the drawer titles names this screen. selectItem(10) only closes the drawer
		// and keeps this title.
		getActionBar().setTitle(mdrawertitles[10]);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		listAdapter_drawer = new Drawer_ListAdapter(this, mdrawertitles);
		mDrawerList.setAdapter(listAdapter_drawer);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		mTitle = mDrawerTitle = getTitle();


		// Both drawer callbacks reset the title to entry 10 and call invalidateOptionsMenu so the
		// menu is prepared again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.about ) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getActionBar().setTitle(mdrawertitles[10]);
				invalidateOptionsMenu();
			}
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActionBar().setTitle(mdrawertitles[10]);
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Stores the current host under PREFS_IP_ARRAY. commit writes synchronously before
		// continuing.
		SharedPreferences.Editor editor_name = pref.edit();
		editor_name.putString(PREFS_IP_ARRAY, ip_str);
		editor_name.commit();

		search_2 = (Button) findViewById(R.id.search);
		e_search = (EditText) findViewById(R.id.e_search);
		mainListView = (ListView) findViewById(R.id.mainListView);
		mainListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);



		// Sends getState. The pushState listener below handles that reply and every later state
		// push: it stores the volume and clears dontclick so the next volume key release may send.
		check_volume();
		msocket.mSocket.on("pushState", new Emitter.Listener() { 
			@Override 
			public void call(Object... args) { 
				dontclick = false; 

				//do something with this object, this is the current state of the renderer 
				JSONObject reply = (JSONObject) args[0]; 
				// args[0] is the state object. A null or missing volume, or an empty string,
				// leaves volume_ok as it was.
				try { 
					if (!reply.isNull("volume"))
					{
						String volume_str = reply.getString("volume");
						if(volume_str != null && volume_str.compareTo("") != 0)
							volume_ok = Integer.parseInt(volume_str);
					}

				} 
				catch (JSONException e) 
				{ 
					Log.e("log_tag", "Error on sending \"getState\" command: " + e); 
					e.printStackTrace();
					// Listeners run on the socket thread, so the toast is posted to the UI thread.
					TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable()
					{ 
						public void run() 
						{ 
							Toast toast_err = Toast.makeText(TIDAL_first_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
							toast_err.show();
						} 
					}); 
				}
			} 
		});

		// state is written by Set_BrowseLibrary after each render and restores the list's scroll
		// and selection.
		if (state != null)
		{
			mainListView.onRestoreInstanceState(state);
		}

		// onLongListItemClick returns true, which consumes the long press so no normal click
		// follows. Set_BrowseLibrary later replaces this listener.
		mainListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0,
					View arg1, int pos, long id) {
				return onLongListItemClick(arg1,pos,id);

			}
		});

		// Has three outcomes. In search mode it leaves search and re-shows data. With empty text
		// it shows the ins_txt toast. Otherwise it builds a search payload and starts the search
		// task. Both the restore and the search run only once a library list has loaded (data
		// non-null).
		search_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String search_str = e_search.getText().toString();
				if(remove)
				{
					remove=false;
					search_2.setBackgroundResource(R.drawable.ic_search);
					e_search.setText("");
					if (data!= null)
					{
						// Rebuilds the adapter over data with selected position 0 and hides the
						// keyboard. The click listener below must be installed again because it is
						// tied to this list.
						listAdapter = new MyJSONArrayAdapter_tidal_1_library(TIDAL_first_activity_1_new.this, height_, data, 0);
						InputMethodManager imm = (InputMethodManager)getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
						mainListView.setAdapter( listAdapter );

						// Row taps read data by position. A row whose type is "folder",
						// "item-no-menu" or "folder-with-favourites" is browsed with {"uri": uri}.
						// Any other row, including one without a type, is sent for playing as
						// {"item": row}.
						mainListView.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								String type = null;
								String uri = null;
								String service = null;
								String title = null;
								JSONObject function_browseLibrary = null;
								JSONObject function_add_play = null;
								try {
									JSONObject line;
									line = data.getJSONObject(position); 
									if(!line.isNull("type")){
										type = line.getString("type");
									}

									if(!line.isNull("uri")){
										uri = line.getString("uri");
										// current_uri follows every tapped row that has a uri,
										// including playable ones, so the next search is scoped to
										// that uri.
										current_uri = uri;
									}

									if(!line.isNull("title")){
										title = line.getString("title");
									}

									if(!line.isNull("service")){
										service = line.getString("service");
									}

									if (type!=null && (type.compareTo("folder")==0 || type.compareTo("item-no-menu")==0 || type.compareTo("folder-with-favourites")==0))
									{	
										function_browseLibrary =  new JSONObject().put("uri", uri);
									}
									else
									{
										// The row's JSON text is spliced into a literal, so the
										// server receives the whole row. For example
										// {"type":"song","uri":"a"} becomes
										// {"item":{"type":"song","uri":"a"}}.
										function_add_play =  new JSONObject("{\"item\":"+line+"}");

									}

								} 
								catch (JSONException e1) 
								{
									Log.e("log_tag", "2 - error on JSON function_browseLibrary:" + e1);
									e1.printStackTrace();
								}

								final JSONObject function_browseLibrary_f = function_browseLibrary;
								if (function_browseLibrary_f != null)
								{
									// Rows whose uri is "none" are not browsed and nothing is sent
									// for them.
									if(uri.compareTo("none")!=0)
									{
										final String title_f = title;
										TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
										{ 
											@Override 
											public void run() 
											{ 
												getActionBar().setTitle(title_f);
											}
										});
										// The request is sent, then a listener for its reply is
										// attached. The listener calls off first, which removes
										// every pushBrowseLibrary listener, so the reply is
										// handled once and later replies go only to listeners
										// added afterwards.
										msocket.attemptSend("browseLibrary", function_browseLibrary_f);
										msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() { 
											@Override 
											public void call(Object... args) 
											{ 
												msocket.mSocket.off("pushBrowseLibrary");
												try 
												{
													JSONArray temp_lists = null;
													// A reply without navigation throws JSONException,
													// which the catch below logs, and nothing is
													// rendered.
													JSONObject temp = ((JSONObject) args[0]).getJSONObject("navigation");
													if(!temp.isNull("prev"))
													{
														prev = temp.getJSONObject("prev");
														if(prev != null)
														{
															// Normalises prev. A prev with no uri, or with uri
															// "/", becomes {"uri":""}, so back then sends an
															// empty uri.
															if((prev.isNull("uri")) || (!prev.isNull("uri") && prev.getString("uri").compareTo("/") == 0))
															{
																prev = new JSONObject("{\"uri\":\"\"}");
															}
														}
													}
													
													if(!temp.isNull("lists"))
													{
														temp_lists = temp.getJSONArray("lists");
													}
													
													// An empty lists array makes getJSONObject(0) throw
													// JSONException, caught below, and the list is left
													// as it was.
													if(temp_lists != null && !temp_lists.getJSONObject(0).isNull("items"))
													{
														// set_data posts to the UI thread. The render post
														// below is queued after it, so data already holds
														// these rows when Set_BrowseLibrary reads it.
														set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
													}
													
													
													// The second list is kept for merging, and its title
													// becomes the action bar title.
													if((temp_lists != null)&&(temp_lists.length() >= 2)&&(!temp_lists.getJSONObject(1).isNull("items")))
													{
														data01 = temp_lists.getJSONObject(1).getJSONArray("items");
														String current_title = temp_lists.getJSONObject(1).getString("title");
														String current_title_f = current_title;
														
														// Untranslated list titles fall back to the clicked item's title
														if(current_title.length()>=9)
														{
															// For example, "TRANSLATE_X" has at least 9
															// characters and starts with TRANSLATE, so the
															// tapped row's title is shown. "Albums" is shorter
															// than 9 characters and is shown as is.
															if(current_title.substring(0,9).compareTo("TRANSLATE") == 0)
															{
																current_title_f = title_f;
															}
														}
														
														final String s = current_title_f;
														TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
														{ 
															@Override 
															public void run() 
															{ 
																getActionBar().setTitle(s);
															}
														}); 
													}
													
													// Rendering touches the ListView, so it runs on the
													// UI thread. position is passed as clicked_pos, but
													// Set_BrowseLibrary resets it to 0 unless the first
													// new row is "item-no-menu".
													TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
													{ 
														@Override 
														public void run() 
														{ 
															global_prev_uri = function_browseLibrary_f;
															Set_BrowseLibrary(0,position, function_browseLibrary_f);
														}
													}); 
												} 
												catch (JSONException e) 
												{
													e.printStackTrace();
												} 
											} 
										}); 



									}
								}
								else if(function_add_play != null)
								{
									// Playable rows go through sendaddplay, which waits for the
									// server's toast and state replies.
									sendaddplay send_add = new sendaddplay();
									send_add.execute(function_add_play);
								}
							}
						});
					}	
				}


				else if (search_str == null || search_str.compareTo("") == 0) 
				{
					Toast toast_err = Toast.makeText(TIDAL_first_activity_1_new.this, R.string.ins_txt, Toast.LENGTH_SHORT);toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);toast_err.setDuration(Toast.LENGTH_SHORT);toast_err.show();
				}
				else 
				{
					if (data!= null)
					{
						// Search mode is entered and old results are dropped before the request,
						// so a late render cannot show the previous search.
						remove = true;
						search_2.setBackgroundResource(R.drawable.ic_remove);
						JSONObject function_tidal_search = null;
						new_data = null;
						try 
						{
							if (current_uri.compareTo("tidal://") == 0)
							{
								function_tidal_search = new JSONObject().put("type", "any").put("value", search_str).put("plugin_name", "streaming_services").put("plugin_type", "music_service").put("uri", current_uri);
							}
							else
							{
								function_tidal_search = new JSONObject().put("type", "any").put("value", search_str).put("uri", current_uri);
							}
						} 
						catch (JSONException e) {Log.e("log_tag", "TIDAL function_tidal_search error:" + e); e.printStackTrace();}
						// If building the payload failed it is null, and the task then shows the
						// no_reach_off toast instead of sending.
						new search().execute(function_tidal_search);
					}
				}
			}
		});


		// Focuses the search field so typing starts at once. The soft input mode set earlier keeps
		// the keyboard closed until the user taps.
		e_search.setFocusableInTouchMode(true);
		e_search.requestFocus();
		// Enter on an empty field acts like the remove button. Enter with text starts a search
		// like the button, whether or not search mode is on. Every Enter key-down returns true, so
		// the field never receives a newline, while other keys and key-ups return false and pass
		// on.
		e_search.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				if ((event.getAction() == KeyEvent.ACTION_DOWN)&&(keyCode == KeyEvent.KEYCODE_ENTER)) 
				{
					String search_str = e_search.getText().toString();

					// Restores the library list in the same way as the search button's remove
					// branch, including its row-tap rules.
					if(search_str.compareTo("") == 0)
					{
						remove=false;
						search_2.setBackgroundResource(R.drawable.ic_search);
						e_search.setText("");
						if (data!= null)
						{
							listAdapter = new MyJSONArrayAdapter_tidal_1_library(TIDAL_first_activity_1_new.this, height_, data, 0);
							InputMethodManager imm = (InputMethodManager)getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
							mainListView.setAdapter( listAdapter );

							mainListView.setOnItemClickListener(new OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									String type = null;
									String uri = null;
									String service = null;
									String title = null;
									JSONObject function_browseLibrary = null;
									JSONObject function_add_play = null;
									try {
										JSONObject line;
										line = data.getJSONObject(position); 
										if(!line.isNull("type")){
											type = line.getString("type");
										}
										if(!line.isNull("uri")){
											uri = line.getString("uri");
											current_uri = uri;
										}

										if(!line.isNull("title")){
											title = line.getString("title");
										}

										if(!line.isNull("service")){
											service = line.getString("service");
										}
										// Folder-like types are browsed, and anything else,
										// including a missing type, is sent for playing.
										if (type!=null && (type.compareTo("folder")==0 || type.compareTo("item-no-menu")==0 || type.compareTo("folder-with-favourites")==0))
										{	
											function_browseLibrary =  new JSONObject().put("uri", uri);
										}
										else
										{
											function_add_play =  new JSONObject("{\"item\":"+line+"}");

										}
									} 
									catch (JSONException e1) 
									{
										Log.e("log_tag", "4 - error on JSON function_browseLibrary:" + e1);
										e1.printStackTrace();
									}

									final JSONObject function_browseLibrary_f = function_browseLibrary;
									if (function_browseLibrary_f != null)
									{
										if(uri.compareTo("none")!=0)
										{
											final String title_f = title;
											TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
											{ 
												@Override 
												public void run() 
												{ 
													getActionBar().setTitle(title_f);
												}
											});
											msocket.attemptSend("browseLibrary", function_browseLibrary_f);
											msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() { 
												@Override 
												public void call(Object... args) 
												{ 
													msocket.mSocket.off("pushBrowseLibrary");
													try 
													{
														
														JSONArray temp_lists = null;
														JSONObject temp = ((JSONObject) args[0]).getJSONObject("navigation");
														if(!temp.isNull("prev"))
														{
															prev = temp.getJSONObject("prev");
															// A prev without a uri, or with "/", is replaced by
															// {"uri":""}, the same rule as in the other reply
															// handlers.
															if(prev != null && ((prev.isNull("uri")) || (!prev.isNull("uri") && prev.getString("uri").compareTo("/") == 0)))
															{
																prev = new JSONObject("{\"uri\":\"\"}");
															}
														}
														
														if(!temp.isNull("lists"))
														{
															temp_lists = temp.getJSONArray("lists");
														}
														
														if(temp_lists != null && !temp_lists.getJSONObject(0).isNull("items"))
														{
															set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
														}
														
														if((temp_lists != null)&&(temp_lists.length() >= 2)&&(!temp_lists.getJSONObject(1).isNull("items")))
														{
															data01 = temp_lists.getJSONObject(1).getJSONArray("items");
															String current_title = temp_lists.getJSONObject(1).getString("title");
															String current_title_f = current_title;
															
															// Untranslated list titles fall back to the clicked item's title
															if(current_title.length()>=9)
															{
																if(current_title.substring(0,9).compareTo("TRANSLATE") == 0)
																{
																	current_title_f = title_f;
																}
															}
															
															final String s = current_title_f;
															TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
															{ 
																@Override 
																public void run() 
																{ 
																	getActionBar().setTitle(s);
																}
															});
														}
														// Renders on the UI thread after the set_data post,
														// so the new rows are in place.
														TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable()
														{
															@Override 
															public void run() 
															{ 
																global_prev_uri = function_browseLibrary_f;
																Set_BrowseLibrary(0, position, function_browseLibrary_f);
															}
														});
													} 
													catch (JSONException e) 
													{
														e.printStackTrace();
													} 
												} 
											});
										}
									}
									else if(function_add_play != null)
									{
										sendaddplay send_add = new sendaddplay();
										send_add.execute(function_add_play);
									}
								}
							});
						}	
					}
					else if(data != null)
					{
						remove = true;
						search_2.setBackgroundResource(R.drawable.ic_remove);
						JSONObject function_tidal_search = null;
						new_data = null;
						try 
						{
							if (current_uri.compareTo("tidal://") == 0)
							{
								function_tidal_search = new JSONObject().put("type", "any").put("value", search_str).put("plugin_name", "streaming_services").put("plugin_type", "music_service").put("uri", current_uri);
							}
							else
							{
								function_tidal_search = new JSONObject().put("type", "any").put("value", search_str).put("uri", current_uri);
							}
						} 
						catch (JSONException e) {Log.e("log_tag", "TIDAL function_tidal_search error:" + e); e.printStackTrace();}
						new search().execute(function_tidal_search);
						// Returning true consumes the Enter key-down so the EditText does not act
						// on it.
						return true;
					}

					return true;
				}
				else {
					// Do nothing
					return false;
				} 

			}
		});

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Preferences are read again on every resume, so the current volume step is used.
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		volume_step = pref.getInt(PREFS_VOLUME_STEP, 1);
		// Without Wi-Fi this shows no_conn_msg and opens Start_activity instead of loading
		// anything.
		if(netCheckin())
		{
			getActionBar().setTitle(mdrawertitles[10]);
			mDrawerLayout.closeDrawers();
			// A missing host becomes "", which skips socket creation below and leaves msocket as
			// it is.
			if(ip_str== null)
			{
				ip_str = "";
			}
			else if((!socket_connected)&&(ip_str.compareTo("")!=0))
			{
				String server_url = "http://" + ip_str+":3000";
				if (msocket != null) msocket.mSocket.disconnect();
				msocket = new Volumio_ms(server_url);

				msocket.mSocket.on(Socket.EVENT_CONNECT,
						new Emitter.Listener() 
				{ 
					@Override 
					public void call(Object... args) 
					{ 
						socket_connected= true;
						check_volume();
						msocket.mSocket.on("pushState", new Emitter.Listener() 
						{ 
							@Override 
							public void call(Object... args) 
							{ 
								dontclick = false; 
								//do something with this object, this is the current state of the renderer 
								JSONObject reply = (JSONObject) args[0]; 
								try { 
									if (!reply.isNull("volume"))
									{
										String volume_str = reply.getString("volume");
										if(volume_str != null && volume_str.compareTo("") != 0)
											volume_ok = Integer.parseInt(volume_str);
									}
								} 
								catch (JSONException e) 
								{ 
									e.printStackTrace(); 
									TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable()
									{ 
										public void run() 
										{ 
											Toast toast_err = Toast.makeText(TIDAL_first_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
											toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
											toast_err.show();
										} 
									});
								}
							} 
						});

					} 

				});
			} 

			// The list is reloaded or restored below, so search mode is left first.
			if(remove)
			{
				remove=false;
				search_2.setBackgroundResource(R.drawable.ic_search);
				e_search.setText("");
			}
			JSONObject function_tidal = null;
			// With a saved list state the previous listing is restored and no request is sent.
			// Otherwise the root uri is browsed.
			if (state != null)
			{
				mainListView.onRestoreInstanceState(state);
			}
			else
			{
				try
				{
					function_tidal =  new JSONObject("{\"uri\":\"tidal://\"}");
					current_uri = "tidal://";
				} 
				catch (JSONException e) {e.printStackTrace();}
				msocket.attemptSend("browseLibrary", function_tidal);
			}
			final JSONObject function_tidal_f = function_tidal;
			// The reply listener is attached only when a root request was actually sent.
			if (state == null)
			msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() { 
				@Override 
				public void call(Object... args) 
				{ 
					msocket.mSocket.off("pushBrowseLibrary");
					JSONArray temp_lists = null;
					
					try{
						JSONObject temp = ((JSONObject) args[0]).getJSONObject("navigation");
						if(!temp.isNull("prev"))
						{
							prev = temp.getJSONObject("prev");
							// getJSONObject either returns an object or throws, so prev is not
							// null here.
							if((prev.isNull("uri")) || (!prev.isNull("uri") && prev.getString("uri").compareTo("/") == 0))
							{
								prev = new JSONObject("{\"uri\":\"\"}");
							}
						}
						
						if(!temp.isNull("lists"))
						{
							temp_lists = temp.getJSONArray("lists");
						}
						
						if(temp_lists != null && !temp_lists.getJSONObject(0).isNull("items"))
						{
							set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
						}
						
						
						// In this handler the second list's title is shown as given, with no
						// TRANSLATE fallback.
						if((temp_lists != null)&&(temp_lists.length() >= 2)&&(!temp_lists.getJSONObject(1).isNull("items")))
						{
							data01 = temp_lists.getJSONObject(1).getJSONArray("items");

							final String current_title = temp_lists.getJSONObject(1).getString("title");

							TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
							{ 
								@Override 
								public void run() 
								{ 
									getActionBar().setTitle(current_title);
								}
							}); 
						}
					} 
					catch (JSONException e) 
					{
						Log.e("log_tag", "pushBrowseLibrary ctach!: "+e);
						e.printStackTrace();
					} 
					
					// This post is outside the try, so it also runs after a malformed reply and
					// re-renders whatever data holds. clicked_pos is 0, and the root payload
					// becomes two_old_uri.
					TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
					{ 
						@Override 
						public void run() 
						{
							global_prev_uri = function_tidal_f;
							Set_BrowseLibrary(0, 0, function_tidal_f);
						}
					});
				}
			});
		}
		else 
		{
			Toast toast_err = Toast.makeText(TIDAL_first_activity_1_new.this, getString(R.string.no_conn_msg), Toast.LENGTH_SHORT);			      
			toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
			toast_err.setDuration(Toast.LENGTH_SHORT);
			toast_err.show();
			Intent intent = new Intent(this, Start_activity.class);
			startActivity(intent);
		}
	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.logout_menu, menu); 

		// Recolours both menu titles white over their full length with a ForegroundColorSpan.
		MenuItem liveitem = menu.findItem(R.id.logout);

		SpannableString s = new SpannableString(liveitem.getTitle().toString());
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
		liveitem.setTitle(s);            

		MenuItem liveitem_2 = menu.findItem(R.id.sign_in);
		SpannableString s_2 = new SpannableString(liveitem_2.getTitle().toString());
		s_2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s_2.length(), 0);
		liveitem_2.setTitle(s_2);

		return true; 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The drawer toggle handles the home button first. When it consumes the item, nothing else
		// runs.
		if (mDrawerToggle.onOptionsItemSelected(item)) 
		{
			return true;
		}
		switch (item.getItemId()) 
		{
		case R.id.sign_in: 
			// No listing is loaded (data is null), which this screen takes as signed out, so
			// sign-in is offered only then.
			if(data == null)
			{//-------- SIGN IN DIALOG START-------------------------------------//
				new AlertDialog.Builder(TIDAL_first_activity_1_new.this)
				.setIcon( android.R.drawable.ic_dialog_alert )
				.setCancelable(false)
				.setTitle(R.string.sign_in)				      
				.setMessage(R.string.sign_in_message)						      
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) { 

						TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable()
						{ 
							public void run() 
							{ 
								// A full-screen dialog without a title bar hosts the sign-in page
								// in a WebView with JavaScript enabled.
								final Dialog dialog = new Dialog(TIDAL_first_activity_1_new.this, android.R.style.Theme_NoTitleBar);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.webview_layout);							      

								WebView wv = (WebView) dialog.findViewById(R.id.webView);
								wv.getSettings().setJavaScriptEnabled(true);

								// Builds the sign-in address. Its redirect and plugin parameters
								// both point back to the server at ip_str.
								String url = "http://oauth-performer.dfs.volumio.org/tidal?redirect_uri="
												+"http://"+ip_str+"/api/v1/oauth?plugin=music_service/tidal&plugin_url="
												+"http://"+ip_str+"/plugin/miscellanea-my_music&scope=r_usr&scope=w_usr&scope=w_sub";

								wv.loadUrl(url);
								// Every navigation inside the page is loaded in the same view and
								// re-arms one pushBrowseSources listener. The off call first keeps
								// repeated redirects from stacking listeners. When the server
								// pushes sources, the dialog closes and this activity starts again
								// with the same extras.
								wv.setWebViewClient(new WebViewClient() { 
									public boolean shouldOverrideUrlLoading(WebView view, String url) 
									{
										view.getSettings().setJavaScriptEnabled(true);

										view.loadUrl(url);

										msocket.mSocket.off("pushBrowseSources");
										msocket.mSocket.on("pushBrowseSources",new Emitter.Listener() 
										{ 
											@Override 
											public void call(Object... args) 
											{
												msocket.mSocket.off("pushBrowseSources");
												dialog.dismiss();
												Intent newActivity = new Intent(TIDAL_first_activity_1_new.this,TIDAL_first_activity_1_new.class);
												newActivity.putExtra("ip", ip_str);
												newActivity.putExtra("songid", songid);
												startActivity(newActivity);
												overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
											} 
										});
										return true; 
									} 
									
									@Override
									public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) 
									{
										// The default WebViewClient handling cancels the load when
										// a certificate error occurs.
										super.onReceivedSslError(view, handler, error);
									}
								}); 

								// Back closes the sign-in dialog. Returning false lets the default
								// key handling continue.
								dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) 
									{
										if (keyCode == KeyEvent.KEYCODE_BACK) {
											dialog.dismiss();
										}
										return false;
									}
								});
								dialog.show();
							}
						});
					}
				})
				.setNegativeButton(R.string.no, null)
				.show(); 
				//-------- SIGN IN DIALOG STOP -------------------------------------//

			}
			break;
		case R.id.logout: 
			// Logout is offered only while a listing is loaded.
			if(data != null)
			{//-------- LOGOUT DIALOG START -------------------------------------//
				new AlertDialog.Builder(TIDAL_first_activity_1_new.this)
				.setIcon( android.R.drawable.ic_dialog_alert )
				.setCancelable(false)
				.setTitle(R.string.logout)				      
				.setMessage(R.string.logout_message)						      
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) { 


						JSONObject function_logout = null;
						try
						{
							// Asks the server to call the logout method of the streaming_services
							// plugin with empty data. The server's next pushBrowseSources restarts
							// this activity, which then reloads the root.
							function_logout =  new JSONObject("{\"endpoint\":\"music_service/streaming_services\",\"method\":\"tidalLogout\",\"data\":\"\"}");
						} 
						catch (JSONException e) { 
							Log.e("log_tag", "error on JSON function_logout:" + e); 
							e.printStackTrace();}

						if(function_logout != null)
						{
							msocket.attemptSend("callMethod", function_logout);
							
							msocket.mSocket.on("pushBrowseSources", new Emitter.Listener() { 
								@Override 
								public void call(Object... args) { 
									msocket.mSocket.off("pushBrowseSources");
									Intent newActivity = new Intent(TIDAL_first_activity_1_new.this,TIDAL_first_activity_1_new.class);
									newActivity.putExtra("ip", ip_str);
									newActivity.putExtra("songid", songid);
									startActivity(newActivity);
									overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
								} 
							});
						}
						else
							Log.e("log_tag", "JSON function to function_logout is null!");
					}
				})
				.setNegativeButton(R.string.no, null)
				.show(); 
				//-------- LOGOUT DIALOG STOP -------------------------------------//
			}// END data null
			break;
		}// END switch ITEM
		// The superclass is also called after sign_in or logout has been handled.
		return super.onOptionsItemSelected(item);
	}


	protected void onListItemClick(View v, int pos, long id) 
	{

	}

	/**
	 * Returning true marks every long press as handled, so no ordinary click follows it.
	 */
	protected boolean onLongListItemClick(View v, int pos, long id) 
	{
		return true;
	}

	/* The click listner for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	/**
	 * Positions 0 to 11 match the drawer_list array. Each case closes the drawer, and every case
	 * except 10 starts another activity. Position 10 is this screen and only resets its title.
	 */
	private void selectItem(int position) {
		setTitle(mdrawertitles[position]);
		switch (position)
		{
		case 0:
			///PLAYER
			mDrawerLayout.closeDrawers();
			startPalyer(position);
			break;
		case 1:
			///PLAYQUEUE
			mDrawerLayout.closeDrawers();
			startPlaylist(position);
			break;
		case 2:
			///DATABASE
			mDrawerLayout.closeDrawers();
			startDatabase(position);
			break;
		case 3:
			///WEB RADIO
			mDrawerLayout.closeDrawers();
			startWebRadio(position);
			break;
		case 4:
			///MEDIASERVERS
			mDrawerLayout.closeDrawers();
			startMediaserver(position);
			break;
		case 5:
			///YOUTUBE
			mDrawerLayout.closeDrawers();
			startYoutube(position);
			break;
		case 6:
			///SETTINGS
			mDrawerLayout.closeDrawers();
			startSettings(position);
			break;
		case 7:
			///OLD PLUGINS
			mDrawerLayout.closeDrawers();
			startPlugin(position);
			break;
		case 8:
			///NEW PLUGINS
			mDrawerLayout.closeDrawers();
			startNewPlugin(position);
			break;
		case 9:
			///QOBUZ
			mDrawerLayout.closeDrawers();
			startQobuz(position);
			break;
		case 10:
			///TIDAL
			mDrawerLayout.closeDrawers();
			getActionBar().setTitle(mdrawertitles[10]);
			break;
		case 11:
			///DONATION
			mDrawerLayout.closeDrawers();
			startDonation(position);
			break;
		}

		// update selected item and title, then close the drawer
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}



	private void startPalyer(int position)
	{
		// The player receives new_pb 1 and, unlike the other targets, no songid.
		Intent newActivity_2 = new Intent(this, Player_activity_1_new.class);
		newActivity_2.putExtra("ip", ip_str); 
		newActivity_2.putExtra("new_pb", 1);
		startActivity(newActivity_2);
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );

	}
	private void startPlaylist(int position)
	{
		// Each start method passes ip_str and songid and slides the new screen in from the left.
		Intent newActivity_2 = new Intent(this, Playlist_first_activity_1_new.class);
		newActivity_2.putExtra("ip", ip_str); 
		newActivity_2.putExtra("songid", songid);
		startActivity(newActivity_2);
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
	}

	private void startDatabase(int position)
	{
		Intent newActivity_2 = new Intent(this, Datbase_first_activity_1_new.class);
		newActivity_2.putExtra("ip", ip_str); 
		newActivity_2.putExtra("songid", songid);
		startActivity(newActivity_2);
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
	}

	private void startWebRadio(int position)
	{
		Intent newActivity_2 = new Intent(this, Webradio_first_activity_1_new.class);
		newActivity_2.putExtra("ip", ip_str); 
		newActivity_2.putExtra("songid", songid);
		startActivity(newActivity_2);
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
	}

	private void startMediaserver(int position)
	{
		Intent newActivity_2 = new Intent(this, Mediaserver_first_activity_1_new.class);
		newActivity_2.putExtra("ip", ip_str); 
		newActivity_2.putExtra("songid", songid);
		startActivity(newActivity_2);
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
	}

	private void startYoutube(int position)
	{
		Intent newActivity_2 = new Intent(this, Youtube_album_activity_1_new_grid.class);
		newActivity_2.putExtra("ip", ip_str); 
		newActivity_2.putExtra("songid", songid);
		startActivity(newActivity_2);
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
	}
	private void startSettings(int position)
	{
		Intent newActivity_2 = new Intent(this, Settings_first_activity_drawer.class);
		newActivity_2.putExtra("ip", ip_str); 
		newActivity_2.putExtra("songid", songid);
		startActivity(newActivity_2);
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
	}

	//OLD PLUGIN	
	private void startPlugin(int position)
	{
		Intent newActivity_2 = new Intent(this, Plugin_installed_first_activity.class);
		newActivity_2.putExtra("ip", ip_str); 
		newActivity_2.putExtra("songid", songid);
		startActivity(newActivity_2);
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
	}
	//NEW PLUGIN
	private void startNewPlugin(int position)
	{
		Intent newActivity_2 = new Intent(this, Plugin_search_first_activity_drawer.class);
		newActivity_2.putExtra("ip", ip_str); 
		newActivity_2.putExtra("songid", songid);
		startActivity(newActivity_2);
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
	}
	//QOBUZ	
	private void startQobuz(int position)
	{
		Intent newActivity_2 = new Intent(this,QOBUZ_first_activity_1_new.class);
		newActivity_2.putExtra("ip", ip_str); 
		newActivity_2.putExtra("songid", songid);
		startActivity(newActivity_2);
		overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );
	}

	//DONATION
	private void startDonation(int position)
	{
		// Opens the donation listing in the store through an ACTION_VIEW intent. This one slides
		// in from the right, like a left swipe.
		Intent newActivity_2 = new Intent(Intent.ACTION_VIEW);
		newActivity_2.setData(Uri.parse("market://details?id=com.galtatra.soundhome.donation"));
		startActivity(newActivity_2); 
		overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
	}

	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private Drawer_ListAdapter listAdapter_drawer;
	private String [] mdrawertitles;
	private ListView mainListView ;
	/**
	 * List scroll and selection saved after every render. While it is non-null, onResume restores
	 * it instead of browsing the root again.
	 */
	Parcelable state;


	@Override
	public void setTitle(CharSequence title) {
		// Routes every setTitle call, including the one in selectItem, to the action bar.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}


	@Override
	public void onBackPressed() {
		
		// In search mode, back leaves the search and re-shows data. Otherwise it browses to prev.
		// The superclass is never called, so back does not close this activity.
		if(remove)
		{
			remove=false;
			search_2.setBackgroundResource(R.drawable.ic_search);
			e_search.setText("");
			if (data!= null)
			{
				// Same restore and row-tap rules as the search button's remove branch.
				listAdapter = new MyJSONArrayAdapter_tidal_1_library(TIDAL_first_activity_1_new.this, height_, data, 0);
				InputMethodManager imm = (InputMethodManager)getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
				mainListView.setAdapter( listAdapter );

				mainListView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String type = null;
						String uri = null;
						String service = null;
						String title = null;
						JSONObject function_browseLibrary = null;
						JSONObject function_add_play = null;
						try {
							JSONObject line;
							line = data.getJSONObject(position); 
							if(!line.isNull("type")){
								type = line.getString("type");
							}
							if(!line.isNull("uri")){
								uri = line.getString("uri");
								current_uri = uri;
							}

							if(!line.isNull("title")){
								title = line.getString("title");
							}

							if(!line.isNull("service")){
								service = line.getString("service");
							}
							// Folder-like rows are browsed, and all others are sent for playing.
							if (type!=null && (type.compareTo("folder")==0 || type.compareTo("item-no-menu")==0 || type.compareTo("folder-with-favourites")==0))
							{	
								function_browseLibrary =  new JSONObject().put("uri", uri);
							}
							else
							{
								function_add_play =  new JSONObject("{\"item\":"+line+"}");

							}
						} 
						catch (JSONException e1) 
						{
							Log.e("log_tag", "2 - error on JSON function_browseLibrary:" + e1);
							e1.printStackTrace();
						}

						final JSONObject function_browseLibrary_f = function_browseLibrary;
						if (function_browseLibrary_f != null)
						{
							if(uri.compareTo("none")!=0)
							{
								final String title_f = title;
								TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
								{ 
									@Override 
									public void run() 
									{ 
										getActionBar().setTitle(title_f);
									}
								});
								msocket.attemptSend("browseLibrary", function_browseLibrary_f);
								msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() { 
									@Override 
									public void call(Object... args) 
									{ 
										msocket.mSocket.off("pushBrowseLibrary");
										try 
										{
											JSONArray temp_lists = null;
											JSONObject temp = ((JSONObject) args[0]).getJSONObject("navigation");
											if(!temp.isNull("prev"))
											{
												prev = temp.getJSONObject("prev");
												if(prev != null)
												{
													// Same prev normalisation as the other reply
													// handlers: no uri, or "/", becomes {"uri":""}.
													if((prev.isNull("uri")) || (!prev.isNull("uri") && prev.getString("uri").compareTo("/") == 0))
													{
														prev = new JSONObject("{\"uri\":\"\"}");
													}
												}
											}
											
											if(!temp.isNull("lists"))
											{
												temp_lists = temp.getJSONArray("lists");
											}
											
											if(temp_lists != null && !temp_lists.getJSONObject(0).isNull("items"))
											{
												set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
											}
											
											
											if((temp_lists != null)&&(temp_lists.length() >= 2)&&(!temp_lists.getJSONObject(1).isNull("items")))
											{
												data01 = temp_lists.getJSONObject(1).getJSONArray("items");
												String current_title = temp_lists.getJSONObject(1).getString("title");
												String current_title_f = current_title;
												
												// Untranslated list titles fall back to the clicked item's title
												if(current_title.length()>=9)
												{
													if(current_title.substring(0,9).compareTo("TRANSLATE") == 0)
													{
														current_title_f = title_f;
													}
												}
												
												final String s = current_title_f;
												TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
												{ 
													@Override 
													public void run() 
													{ 
														getActionBar().setTitle(s);
													}
												}); 
											}
											
											TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
											{ 
												@Override 
												public void run() 
												{ 
													global_prev_uri = function_browseLibrary_f;
													Set_BrowseLibrary(0,position, function_browseLibrary_f);
												}
											}); 
										} 
										catch (JSONException e) 
										{
											e.printStackTrace();
										} 
									} 
								}); 



							}
						}
						else if(function_add_play != null)
						{
							sendaddplay send_add = new sendaddplay();
							send_add.execute(function_add_play);
						}
					}
				});
			}	

		}

		else 
		{
			JSONObject function_browseLibrary = null;
			// Before any reply has carried navigation.prev, prev is null and back does nothing. A
			// prev of {"uri":""} is still sent.
			if(prev != null && !prev.isNull("uri"))
			{
				function_browseLibrary = prev;
			}

			final JSONObject function_browseLibrary_f = function_browseLibrary;
			if (function_browseLibrary_f != null)
			{
				msocket.attemptSend("browseLibrary", function_browseLibrary_f);
				msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() { 
					@Override 
					public void call(Object... args) 
					{ 
						msocket.mSocket.off("pushBrowseLibrary");
						JSONArray temp_lists = null;
						try 
						{
							JSONObject temp = ((JSONObject) args[0]).getJSONObject("navigation");
							if(!temp.isNull("prev"))
							{
								// prev is reassigned from the reply, so pressing back again goes
								// one level further up.
								prev = temp.getJSONObject("prev");
								
								
								if((prev.isNull("uri")) || (!prev.isNull("uri") && prev.getString("uri").compareTo("/") == 0))
								{
									prev = new JSONObject("{\"uri\":\"\"}");
								}
							}
							
							if(!temp.isNull("lists"))
							{
								temp_lists = temp.getJSONArray("lists");
							}
							
							if(temp_lists != null && !temp_lists.getJSONObject(0).isNull("items"))
							{
								set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
							}
							
							
							if((temp_lists != null)&&(temp_lists.length() >= 2)&&(!temp_lists.getJSONObject(1).isNull("items")))
							{
								data01 = temp_lists.getJSONObject(1).getJSONArray("items");

								final String current_title = temp_lists.getJSONObject(1).getString("title");


								TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
								{ 
									@Override 
									public void run() 
									{
										// Uses more than 9 characters here, unlike the 9-or-more
										// test elsewhere. A title of exactly "TRANSLATE" is
										// therefore shown, while "TRANSLATE_X" leaves the title
										// unchanged.
										if(current_title.length()>9)
										{
											if(current_title.substring(0,9).compareTo("TRANSLATE") != 0)
												getActionBar().setTitle(current_title);
										}
										else
											getActionBar().setTitle(current_title);
									}
								}); 
							}


						
							TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
							{ 
								@Override 
								public void run() 
								{ 
									global_prev_uri = function_browseLibrary_f;
									// Renders with clicked_pos 0, and the prev payload becomes
									// two_old_uri.
									Set_BrowseLibrary(0,0, function_browseLibrary_f);
								}
							}); 
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						} 
					} 
				}); 
			} 
		} 


	}

	// the lists the taps read are replaced on the UI thread only, where the adapter is updated
	private void set_data(final JSONArray items)
	{
		// Called from socket threads. Posting keeps data owned by the UI thread, and because the
		// render is posted afterwards, the render sees the new rows.
		runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run() 
			{ 
				data = items;
			}
		});
	}

	private void set_new_data(final JSONArray items)
	{
		// Same posting rule for new_data. The search and search-mode handlers post their render
		// after this.
		runOnUiThread(new Runnable() 
		{ 
			@Override 
			public void run() 
			{ 
				new_data = items;
			}
		});
	}

	/**
	 * Renders data (search_call 0) or new_data (search_call 1), each followed by data01, data02
	 * and data03, and does nothing for other values. two_old_uri is the payload whose reply
	 * produced the list. It is kept for back navigation out of an album.
	 */
	private void Set_BrowseLibrary(int search_call, int clicked_pos, final JSONObject two_old_uri)
	{
		// clicked_pos survives only when the first row is "item-no-menu". Otherwise the adapter is
		// built with position 0.
		if(data!= null && data.length()>0)
		{
			String type_first = "";
			try {
				// A first row without a type throws. type_first then stays "" and clicked_pos is
				// reset to 0.
				type_first = data.getJSONObject(0).getString("type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(type_first.compareTo("item-no-menu")!=0)
			{
				clicked_pos = 0;
			}
		}

		if(search_call == 0)
		{
			if(data!=null)
			{
				JSONArray Njarray = new JSONArray();
				try 
				{

					JSONObject newjObject = new JSONObject("{\"type\":\"folder\",\"title\":\"MY MUSIC\",\"uri\":\"none\"}");
					// Builds a fresh merged array: the rows of data, then data01, data02 and
					// data03. For example, 3 rows plus 2 in data01 give 5 rows. Each appended list
					// is nulled so a later render cannot add it twice.
					for(int i=0; i<data.length();i++)
					{			
						Njarray.put(data.get(i));
					}
					if(data01 != null)
					{

						JSONObject newjObject01 = new JSONObject("{\"type\":\"folder\",\"title\":\"TIDAL\",\"uri\":\"none\"}");
						for(int i=0; i<data01.length();i++)
						{			
							Njarray.put(data01.get(i));
						}
						data01 = null;
					}


					if(data02 != null)
					{
						for(int i=0; i<data02.length();i++)
						{			
							Njarray.put(data02.get(i));
						}
						data02 = null;
					}

					if(data03 != null)
					{
						for(int i=0; i<data03.length();i++)
						{			
							Njarray.put(data03.get(i));
						}
						data03 = null;
					}

					// From here data is the merged array, so a list position maps straight to the
					// row shown.
					data = Njarray;

				}
				catch (Exception e) {e.printStackTrace();}


				// A new adapter is built on each render, with clicked_pos as its last argument.
				listAdapter = new MyJSONArrayAdapter_tidal_1_library(this, height_, data, clicked_pos);
				mainListView.setAdapter(listAdapter);

				mainListView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String type = null;
						String uri = null;
						String service = null;
						String title = null;
						JSONObject function_browseLibrary = null;
						JSONObject function_add_play = null;
						try {
							JSONObject line;
							line = data.getJSONObject(position); 
							if(!line.isNull("type")){
								type = line.getString("type");
							}

							if(!line.isNull("uri")){
								uri = line.getString("uri");
								current_uri = uri;
							}

							if(!line.isNull("title")){
								title = line.getString("title");
							}


							if(!line.isNull("service")){
								service = line.getString("service");
							}

							// In this listener "item-no-menu" rows also record their payload in
							// old_prev. A row without a type does nothing, and any other type is
							// played.
							if (type!=null && (type.compareTo("folder")==0 || type.compareTo("folder-with-favourites")==0))
							{	
								function_browseLibrary =  new JSONObject().put("uri", uri);
							}
							else if (type!=null &&  type.compareTo("item-no-menu")==0)
							{	
								function_browseLibrary =  new JSONObject().put("uri", uri);
								old_prev = function_browseLibrary;
							}
							else if (type!=null)
								function_add_play =  new JSONObject("{\"item\":"+line+"}");
						} 
						catch (JSONException e1) 
						{
							Log.e("log_tag", "8 - error on JSON function_browseLibrary:" + e1);
							e1.printStackTrace();
						}

						final JSONObject function_browseLibrary_f = function_browseLibrary;
						final String title_f = title;
						if (function_browseLibrary_f != null)
						{
							// The title changes before the "none" check, so tapping a "none" row
							// renames the screen without sending anything.
							TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
							{ 
								@Override 
								public void run() 
								{ 
									getActionBar().setTitle(title_f);
								}
							});
							if(uri.compareTo("none")!=0)
							{
								msocket.attemptSend("browseLibrary", function_browseLibrary_f);
								// on returns the emitter, so two one-shot listeners are chained.
								// The first shows a pushed toast as "title - message", for example
								// "Error - Not found". If message is missing, getString throws,
								// title is not read either, and the toast reads " - ".
								msocket.mSocket.on("pushToastMessage", new Emitter.Listener() 
								{ 
									@Override 
									public void call(Object... args) 
									{ 
										msocket.mSocket.off("pushToastMessage");
										JSONObject reply = (JSONObject) args[0]; 
										String message = "";
										String title = "";

										try { 
											if(reply.getString("message")!=null)
												message = reply.getString("message"); 
											if(reply.getString("title")!=null)
												title = reply.getString("title"); 
										} 
										catch (JSONException e) 
										{ 
											Log.e("log_tag", "1 - Error on sending TIDAL \"browseLibrary\" command: " + e); 
											e.printStackTrace();
										} 

										String message_f = title+" - " +message; 

										final String s = message_f;
										TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
										{ 
											public void run() 
											{ 
												Toast toast_err = Toast.makeText(TIDAL_first_activity_1_new.this, s, Toast.LENGTH_SHORT);
												toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); 
												toast_err.show();
											} 
										}); 
									} 
								})
								.on("pushBrowseLibrary", new Emitter.Listener() 
								{ 
									@Override 
									public void call(Object... args) 
									{
										msocket.mSocket.off("pushBrowseLibrary");
										try 
										{
											JSONArray temp_lists = null;
											JSONObject temp = ((JSONObject) args[0]).getJSONObject("navigation");
											if(!temp.isNull("prev"))
											{
												prev = temp.getJSONObject("prev");
												if((prev.isNull("uri")) || (!prev.isNull("uri") && prev.getString("uri").compareTo("/") == 0))
												{
													prev = new JSONObject("{\"uri\":\"\"}");
												}
												else if(!prev.isNull("uri") && prev.getString("uri").compareTo("tidal://album") == 0)
												{
													prev = two_old_uri;
												}
											}
											else
											{
												// A reply without prev falls back to old_prev. If no
												// "item-no-menu" row has been tapped, that is null
												// and back does nothing.
												prev = old_prev;
											}

											if(!temp.isNull("lists"))
											{
												temp_lists = temp.getJSONArray("lists");
											}

											if(temp_lists != null && !temp_lists.getJSONObject(0).isNull("items"))
											{
												set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
											}

											if((temp_lists != null)&&(temp_lists.length() >= 2)&&(!temp_lists.getJSONObject(1).isNull("items")))
											{
												data01 = temp_lists.getJSONObject(1).getJSONArray("items");

												String current_title = temp_lists.getJSONObject(1).getString("title");
												String current_title_f = current_title;
												
												// Untranslated list titles fall back to the clicked item's title
												if(current_title.length()>=9)
												{
													if(current_title.substring(0,9).compareTo("TRANSLATE") == 0)
													{
														current_title_f = title_f;
													}
												}
												
												final String s = current_title_f;
												TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
												{ 
													@Override 
													public void run() 
													{ 
														getActionBar().setTitle(s);
													}
												}); 
											}

											TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
											{ 
												@Override 
												public void run() 
												{ 
													global_prev_uri = function_browseLibrary_f;
													// Renders the new listing recursively. This tap's
													// payload becomes the next two_old_uri.
													Set_BrowseLibrary(0,position, function_browseLibrary_f);
												}
											}); 
										} 
										catch (JSONException e) 
										{
											e.printStackTrace();
										} 
									} 
								}); 
							}
						}
						else if(function_add_play != null)
						{
							new sendaddplay().execute(function_add_play);
						}
					}
				});
				// A long press browses folder-like rows like a tap but never plays and never sets
				// old_prev. It ends in onLongListItemClick, which consumes the event.
				mainListView.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int pos, long id) {
						JSONObject function_browseLibrary = null;
						String type = null;
						String uri = null;
						String service = null;
						String title = null;
						try 
						{
							JSONObject line;
							line = data.getJSONObject(pos); 
							if(!line.isNull("type")){
								type = line.getString("type");
							}
							if(!line.isNull("uri")){
								uri = line.getString("uri");
								current_uri = uri;
							}
							if(!line.isNull("title")){
								title = line.getString("title");
							}
							if(!line.isNull("service")){
								service = line.getString("service");
							}
							if (type!=null && (type.compareTo("folder")==0 || type.compareTo("item-no-menu")==0 || type.compareTo("folder-with-favourites")==0))
							{	
								function_browseLibrary =  new JSONObject().put("uri", uri);
							}
						} 
						catch (JSONException e) 
						{
							Log.e("log_tag", "9 - error on JSON function_browseLibrary:" + e);
							e.printStackTrace();
						}

						final JSONObject function_browseLibrary_f = function_browseLibrary;
						if (function_browseLibrary_f != null)
						{
							if(uri.compareTo("none")!=0)
							{
								final String title_f = title;
								TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
								{ 
									@Override 
									public void run() 
									{ 
										getActionBar().setTitle(title_f);
									}
								});
								msocket.attemptSend("browseLibrary", function_browseLibrary_f);
								msocket.mSocket.on("pushToastMessage", new Emitter.Listener() 
								{ 
									@Override 
									public void call(Object... args) 
									{ 
										msocket.mSocket.off("pushToastMessage");
										JSONObject reply = (JSONObject) args[0]; 
										String message = "";
										String title = "";

										try { 
											if(reply.getString("message")!=null)
												message = reply.getString("message"); 
											if(reply.getString("title")!=null)
												title = reply.getString("title"); 
										} 
										catch (JSONException e) 
										{ 
											Log.e("log_tag", "1 - Error on sending TIDAL \"browseLibrary\" command: " + e); 
											e.printStackTrace();
										} 

										String message_f = title+" - " +message; 

										final String s = message_f;
										TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
										{ 
											public void run() 
											{ 
												Toast toast_err = Toast.makeText(TIDAL_first_activity_1_new.this, s, Toast.LENGTH_SHORT);
												toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); 
												toast_err.show();
											} 
										}); 
									} 
								})
								.on("pushBrowseLibrary", new Emitter.Listener() 
								{ 
									@Override 
									public void call(Object... args) 
									{
										msocket.mSocket.off("pushBrowseLibrary");
										try 
										{
											JSONArray temp_lists = null;
											JSONObject temp = ((JSONObject) args[0]).getJSONObject("navigation");
											if(!temp.isNull("prev"))
											{
												prev = temp.getJSONObject("prev");
												if((prev.isNull("uri")) || (!prev.isNull("uri") && prev.getString("uri").compareTo("/") == 0))
												{
													prev = new JSONObject("{\"uri\":\"\"}");
												}
												else if(!prev.isNull("uri") && prev.getString("uri").compareTo("tidal://album") == 0)
												{
													prev = two_old_uri;
												}
											}

											if(!temp.isNull("lists"))
											{
												temp_lists = temp.getJSONArray("lists");
											}
											
											if(temp_lists != null && !temp_lists.getJSONObject(0).isNull("items"))
											{
												set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
											}

											
											if((temp_lists != null)&&(temp_lists.length() >= 2)&&(!temp_lists.getJSONObject(1).isNull("items")))
											{
												data01 = temp_lists.getJSONObject(1).getJSONArray("items");

												String current_title = temp_lists.getJSONObject(1).getString("title");
												String current_title_f = current_title;
												
												// Untranslated list titles fall back to the clicked item's title
												if(current_title.length()>=9)
												{
													if(current_title.substring(0,9).compareTo("TRANSLATE") == 0)
													{
														current_title_f = title_f;
													}
												}
												
												final String s = current_title_f;
												TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
												{ 
													@Override 
													public void run() 
													{ 
														getActionBar().setTitle(s);
													}
												}); 
											}

											TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
											{ 
												@Override 
												public void run() 
												{ 
													global_prev_uri = function_browseLibrary_f;
													// Renders with the long-pressed position as
													// clicked_pos, subject to the item-no-menu rule at
													// the top.
													Set_BrowseLibrary(0,pos, function_browseLibrary_f);
												}
											}); 
										} 
										catch (JSONException e) 
										{
											e.printStackTrace();
										} 
									}
								});
							}
						}
						return onLongListItemClick(arg1,pos,id);
					}
				});

				// Saving state here is what lets onResume restore this list instead of reloading
				// the root.
				state = mainListView.onSaveInstanceState();
			}
			else
			{
				// A null data means no listing arrived, which is shown as the not_logged_message
				// toast.
				Toast toast_err = Toast.makeText(TIDAL_first_activity_1_new.this, getString(R.string.not_logged_message), Toast.LENGTH_LONG);
				toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);toast_err.setDuration(Toast.LENGTH_LONG);toast_err.show();
			}
		}
		else if(search_call == 1)
		{
			// Search mode merges new_data with data01 to data03, and its handlers index new_data
			// instead of data.
			if(new_data!=null)
			{
				JSONArray Njarray = new JSONArray();
				try 
				{

					JSONObject newjObject = new JSONObject("{\"type\":\"folder\",\"title\":\"TIDAL ARTISTS\",\"uri\":\"none\"}");
					for(int i=0; i<new_data.length();i++)
					{			
						Njarray.put(new_data.get(i));
					}
					if(data01 != null)
					{
						JSONObject newjObject01 = new JSONObject("{\"type\":\"folder\",\"title\":\"TIDAL ALBUMS\",\"uri\":\"none\"}");
						for(int i=0; i<data01.length();i++)
						{			
							Njarray.put(data01.get(i));
						}
						data01 = null;
					}

					if(data02 != null)
					{
						JSONObject newjObject02 = new JSONObject("{\"type\":\"folder\",\"title\":\"TIDAL PLAYLISTS\",\"uri\":\"none\"}");
						for(int i=0; i<data02.length();i++)
						{			
							Njarray.put(data02.get(i));
						}
						data02 = null;
					}

					if(data03 != null)
					{
						JSONObject newjObject03 = new JSONObject("{\"type\":\"folder\",\"title\":\"TIDAL TRACKS\",\"uri\":\"none\"}");
						for(int i=0; i<data03.length();i++)
						{			
							Njarray.put(data03.get(i));
						}
						data03 = null;
					}

					new_data = Njarray;

				}
				catch (Exception e) {e.printStackTrace();}


				// Search results are shown from new_data. data keeps the library listing that
				// leaving search restores.
				listAdapter = new MyJSONArrayAdapter_tidal_1_library(this, height_, new_data, clicked_pos);
				mainListView.setAdapter(listAdapter);

				mainListView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String type = null;
						String uri = null;
						String service = null;
						String title = null;
						JSONObject function_browseLibrary = null;
						JSONObject function_add_play = null;
						try {
							JSONObject line;
							line = new_data.getJSONObject(position); 
							if(!line.isNull("type")){
								type = line.getString("type");
							}

							if(!line.isNull("uri")){
								uri = line.getString("uri");
								current_uri = uri;
							}

							if(!line.isNull("title")){
								title = line.getString("title");
							}


							if(!line.isNull("service")){
								service = line.getString("service");
							}
							// Folder-like rows in the results are browsed. Anything else with a
							// type is played, and a row without a type does nothing.
							if (type!=null && (type.compareTo("folder")==0 || type.compareTo("item-no-menu")==0 || type.compareTo("folder-with-favourites")==0))
							{	
								function_browseLibrary =  new JSONObject().put("uri", uri);
							}
							else if (type!=null)
								function_add_play =  new JSONObject("{\"item\":"+line+"}");
						} 
						catch (JSONException e1) 
						{
							Log.e("log_tag", "8 - error on JSON function_browseLibrary:" + e1);
							e1.printStackTrace();
						}

						final JSONObject function_browseLibrary_f = function_browseLibrary;
						final String title_f = title;
						if (function_browseLibrary_f != null)
						{
							if(uri.compareTo("none")!=0)
							{
								TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
								{ 
									@Override 
									public void run() 
									{ 
										getActionBar().setTitle(title_f);
									}
								});
								msocket.attemptSend("browseLibrary", function_browseLibrary_f);
								msocket.mSocket.on("pushToastMessage", new Emitter.Listener() 
								{ 
									@Override 
									public void call(Object... args) 
									{ 
										msocket.mSocket.off("pushToastMessage");
										JSONObject reply = (JSONObject) args[0]; 
										String message = "";
										String title = "";

										try { 
											if(reply.getString("message")!=null)
												message = reply.getString("message"); 
											if(reply.getString("title")!=null)
												title = reply.getString("title"); 
										} 
										catch (JSONException e) 
										{ 
											Log.e("log_tag", "1 - Error on sending TIDAL \"browseLibrary\" command: " + e); 
											e.printStackTrace();
										} 

										String message_f = title+" - " +message; 

										final String s = message_f;
										TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
										{ 
											public void run() 
											{ 
												Toast toast_err = Toast.makeText(TIDAL_first_activity_1_new.this, s, Toast.LENGTH_SHORT);
												toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); 
												toast_err.show();
											} 
										}); 
									} 
								})
								.on("pushBrowseLibrary", new Emitter.Listener() 
								{ 
									@Override 
									public void call(Object... args) 
									{
										msocket.mSocket.off("pushBrowseLibrary");
										try 
										{
											JSONArray temp_lists = null;
											JSONObject temp = ((JSONObject) args[0]).getJSONObject("navigation");
											if(!temp.isNull("prev"))
											{
												prev = temp.getJSONObject("prev");
												if((prev.isNull("uri")) || (!prev.isNull("uri") && prev.getString("uri").compareTo("/") == 0))
												{
													prev = new JSONObject("{\"uri\":\"\"}");
												}
												else if(!prev.isNull("uri") && prev.getString("uri").compareTo("tidal://album") == 0)
												{
													prev = two_old_uri;
												}
											}

											if(!temp.isNull("lists"))
											{
												temp_lists = temp.getJSONArray("lists");
											}
											
											if(temp_lists != null && !temp_lists.getJSONObject(0).isNull("items"))
											{
												// Browsing from a result stores the reply in
												// new_data and renders with search_call 1, so the
												// screen stays in search mode.
												set_new_data(temp_lists.getJSONObject(0).getJSONArray("items"));
											}
											
											

											if((temp_lists != null)&&(temp_lists.length() >= 2)&&(!temp_lists.getJSONObject(1).isNull("items")))
											{
												data01 = temp_lists.getJSONObject(1).getJSONArray("items");

												String current_title = temp_lists.getJSONObject(1).getString("title");
												String current_title_f = current_title;
												
												// Untranslated list titles fall back to the clicked item's title
												if(current_title.length()>=9)
												{
													if(current_title.substring(0,9).compareTo("TRANSLATE") == 0)
													{
														current_title_f = title_f;
													}
												}
												
												final String s = current_title_f;
												TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
												{ 
													@Override 
													public void run() 
													{ 
														getActionBar().setTitle(s);
													}
												}); 
											}
											// The third and fourth lists are read only by
											// search-mode handlers, then merged and cleared by the
											// next render.
											if((temp_lists != null)&&(temp_lists.length() >= 3)&&(!temp_lists.getJSONObject(2).isNull("items")))
											{
												data02 = temp_lists.getJSONObject(2).getJSONArray("items");

											}
											if((temp_lists != null)&&(temp_lists.length() >= 4)&&(!temp_lists.getJSONObject(3).isNull("items")))
											{
												data03 = temp_lists.getJSONObject(3).getJSONArray("items");
											}

											TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
											{ 
												@Override 
												public void run() 
												{ 
													global_prev_uri = function_browseLibrary_f;
													Set_BrowseLibrary(1,position, function_browseLibrary_f);
												}
											}); 
										} 
										catch (JSONException e) 
										{
											e.printStackTrace();
										} 
									} 
								}); 
							}
						}
						else if(function_add_play != null)
						{
							new sendaddplay().execute(function_add_play);
						}
					}
				});
				// Unlike the data-mode long press, this one also plays rows that are not folders.
				mainListView.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int pos, long id) {
						JSONObject function_browseLibrary = null;
						JSONObject function_add_play = null;
						String type = null;
						String uri = null;
						String service = null;
						String title = null;
						try {
							JSONObject line;
							line = new_data.getJSONObject(pos); 
							if(!line.isNull("type")){
								type = line.getString("type");
							}
							if(!line.isNull("uri")){
								uri = line.getString("uri");
								current_uri = uri;
							}
							if(!line.isNull("title")){
								title = line.getString("title");
							}
							if(!line.isNull("service")){
								service = line.getString("service");
							}
							if (type!=null && (type.compareTo("folder")==0 || type.compareTo("item-no-menu")==0 || type.compareTo("folder-with-favourites")==0))
							{	
								function_browseLibrary =  new JSONObject().put("uri", uri);
							}
							else if (type!=null)
								function_add_play =  new JSONObject("{\"item\":"+line+"}");
						} 
						catch (JSONException e) 
						{
							Log.e("log_tag", "8 - error on JSON function_browseLibrary:" + e);
							e.printStackTrace();
						}

						final JSONObject function_browseLibrary_f = function_browseLibrary;
						if (function_browseLibrary_f != null)
						{
							if(uri.compareTo("none")!=0)
							{
								final String title_f = title;
								TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
								{ 
									@Override 
									public void run() 
									{ 
										getActionBar().setTitle(title_f);
									}
								});
								msocket.attemptSend("browseLibrary", function_browseLibrary_f);
								msocket.mSocket.on("pushToastMessage", new Emitter.Listener() 
								{ 
									@Override 
									public void call(Object... args) 
									{ 
										msocket.mSocket.off("pushToastMessage");
										JSONObject reply = (JSONObject) args[0]; 
										String message = "";
										String title = "";

										try { 
											if(reply.getString("message")!=null)
												message = reply.getString("message"); 
											if(reply.getString("title")!=null)
												title = reply.getString("title"); 
										} 
										catch (JSONException e) 
										{ 
											Log.e("log_tag", "1 - Error on sending TIDAL \"browseLibrary\" command: " + e); 
											e.printStackTrace();
										} 

										String message_f = title+" - " +message; 

										final String s = message_f;
										TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
										{ 
											public void run() 
											{ 
												Toast toast_err = Toast.makeText(TIDAL_first_activity_1_new.this, s, Toast.LENGTH_SHORT);
												toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); 
												toast_err.show();
											} 
										}); 
									} 
								})
								.on("pushBrowseLibrary", new Emitter.Listener() 
								{ 
									@Override 
									public void call(Object... args) 
									{
										msocket.mSocket.off("pushBrowseLibrary");
										try 
										{
											JSONArray temp_lists = null;
											JSONObject temp = ((JSONObject) args[0]).getJSONObject("navigation");
											if(!temp.isNull("prev"))
											{
												prev = temp.getJSONObject("prev");
												if((prev.isNull("uri")) || (!prev.isNull("uri") && prev.getString("uri").compareTo("/") == 0))
												{
													prev = new JSONObject("{\"uri\":\"\"}");
												}
												else if(!prev.isNull("uri") && prev.getString("uri").compareTo("tidal://album") == 0)
												{
													prev = two_old_uri;
												}
											}

											if(!temp.isNull("lists"))
											{
												temp_lists = temp.getJSONArray("lists");
											}
											
											if(temp_lists != null && !temp_lists.getJSONObject(0).isNull("items"))
											{
												set_new_data(temp_lists.getJSONObject(0).getJSONArray("items"));
											}
											
											

											if((temp_lists != null)&&(temp_lists.length() >= 2)&&(!temp_lists.getJSONObject(1).isNull("items")))
											{
												data01 = temp_lists.getJSONObject(1).getJSONArray("items");

												String current_title = temp_lists.getJSONObject(1).getString("title");
												String current_title_f = current_title;
												
												// Untranslated list titles fall back to the clicked item's title
												if(current_title.length()>=9)
												{
													if(current_title.substring(0,9).compareTo("TRANSLATE") == 0)
													{
														current_title_f = title_f;
													}
												}
												
												final String s = current_title_f;
												TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
												{ 
													@Override 
													public void run() 
													{ 
														getActionBar().setTitle(s);
													}
												}); 
											}
											if((temp_lists != null)&&(temp_lists.length() >= 3)&&(!temp_lists.getJSONObject(2).isNull("items")))
											{
												data02 = temp_lists.getJSONObject(2).getJSONArray("items");

											}
											if((temp_lists != null)&&(temp_lists.length() >= 4)&&(!temp_lists.getJSONObject(3).isNull("items")))
											{
												data03 = temp_lists.getJSONObject(3).getJSONArray("items");
											}



											TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
											{ 
												@Override 
												public void run() 
												{ 
													global_prev_uri = function_browseLibrary_f;
													Set_BrowseLibrary(1,pos, function_browseLibrary_f);
												}
											}); 
										} 
										catch (JSONException e) 
										{
											e.printStackTrace();
										} 
									} 
								}); 
							}
						}
						else if(function_add_play != null)
						{
							new sendaddplay().execute(function_add_play);
						}
						return onLongListItemClick(arg1,pos,id);
					}
				});
				// Saves the search-result list state as well, so onResume restores it without a
				// reload.
				state = mainListView.onSaveInstanceState();
			}
			else
			{
				// With no results array, this logs and shows no_reach_off instead of rendering.
				Log.i("log_tag", "01 [TIDAL] new_data===="+new_data);
				Toast toast_err = Toast.makeText(TIDAL_first_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);			      
				toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
				toast_err.setDuration(Toast.LENGTH_SHORT);
				toast_err.show();
			}
		}
	}

	public void check_volume()
	{
		// Asks for the player state. The answer arrives as pushState, whose listeners read the
		// volume.
		msocket.attemptSend("getState");

	}

	private void SetVolumeLevel(int progress)
	{
		// Sends the absolute volume, from 0 to 100, not a step.
		msocket.attemptSend("volume", progress);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		boolean returnValue;
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		// Consumes both volume keys, so the system volume is left alone. Each key-down, repeats
		// included, changes volume_ok by volume_step, clamped to 0..100. The release sends the
		// value once if nothing is pending. For example, at 40 with step 5, three key-downs give
		// 55, and 55 is sent on release.
		switch (keyCode) 
		{
		
		
		case KeyEvent.KEYCODE_VOLUME_UP:
			if(action == KeyEvent.ACTION_UP)
			{
				// If a previous send is still unanswered (dontclick set), the release sends
				// nothing. The local value keeps changing and goes out on a later release.
				if ((volume_ok>=0&&volume_ok<=100)&&(!dontclick))
				{
					dontclick = true;
					SetVolumeLevel(volume_ok);
				}
			}
			if(action == KeyEvent.ACTION_DOWN)
			{
				volume_ok +=volume_step;
				if(volume_ok>100)
					volume_ok =100;
			}
			returnValue = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if(action == KeyEvent.ACTION_UP)
			{
				if ((volume_ok>=0&&volume_ok<=100)&&(!dontclick))
				{
					dontclick = true;
					SetVolumeLevel(volume_ok);
				}
			}
			if(action == KeyEvent.ACTION_DOWN)
			{
				volume_ok-=volume_step;
				if(volume_ok<0)
					volume_ok =0;
			}
			returnValue = true;
			break;
		default: 
			returnValue = super.dispatchKeyEvent(event); 
			break; 
		}
		return returnValue; 
	}

	@Override
	protected void onDestroy() 
	{
		// Closing the socket and clearing the flag makes a later onResume build a new connection.
		if (msocket != null)
		{
			msocket.Close_volumio_ms();
			socket_connected = false;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// The socket is closed whenever the screen stops, so every return passes through the
		// reconnect branch of onResume.
		if (msocket != null)
		{
			msocket.Close_volumio_ms();
			socket_connected = false;
		}
		Log.i("log_tag", "TIDAL onStop - App stopped - Socket Destroyed");
		super.onStop();
	}

	/**
	 * Returns true when Wi-Fi reports connected, or when the supplicant state maps to
	 * OBTAINING_IPADDR. Mobile data alone, or any exception from the connectivity query, gives
	 * false.
	 */
	private boolean netCheckin() 
	{
		WifiManager m = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		SupplicantState s =  m.getConnectionInfo().getSupplicantState();
		DetailedState state = WifiInfo.getDetailedStateOf(s);
		try
		{
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi.isConnected()||(state == DetailedState.OBTAINING_IPADDR)) 
			{
				return true;
			}
		}
		catch(Exception e){}
		return false;
	}

	/**
	 * doInBackground only checks the payload and stores it in global_prev_uri. The request itself
	 * is sent from onPostExecute on the UI thread, with its reply listener attached first so a
	 * fast reply is not missed.
	 */
	private class search extends AsyncTask< JSONObject, Void, String> {

		@Override
		protected void onPreExecute() 
		{
			// Shows a tinted indeterminate progress bar. It is hidden once results arrive or the
			// payload was missing.
			myProgressBar = (ProgressBar) findViewById(R.id.progressBar_db);
			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground( JSONObject... params) {
			JSONObject function_search = params[0];
			if(function_search!= null)
			{
				global_prev_uri = function_search;
				return "true";
			}
			else
			{
				Log.e("log_tag", "JSON function to function_search is null!");
				return null;
			}
		}
		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute( String result) 
		{
			// A null result means the payload could not be built, so the error toast is shown and
			// nothing is sent.
			if (result != null)
			{

				msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() { 
					@Override 
					public void call(Object... args) 
					{ 
						msocket.mSocket.off("pushBrowseLibrary");
						JSONArray temp_lists = null;
						try 
						{
							JSONObject temp = ((JSONObject) args[0]).getJSONObject("navigation");
							if(!temp.isNull("prev"))
							{
								prev = temp.getJSONObject("prev");
								if(prev != null)
								{
									if((prev.isNull("uri")) || (!prev.isNull("uri") && prev.getString("uri").compareTo("/") == 0))
									{
										prev = new JSONObject("{\"uri\":\"\"}");
									}
								}
							}

							
							if(!temp.isNull("lists"))
							{
								temp_lists = temp.getJSONArray("lists");
							}
							
							// Stores the results in new_data and data01 to data03. These posts
							// come before the summary post below, so the count sees them.
							if(temp_lists != null && !temp_lists.getJSONObject(0).isNull("items"))
							{
								set_new_data(temp_lists.getJSONObject(0).getJSONArray("items"));
							}
							
							
							if((temp_lists != null)&&(temp_lists.length() >= 2)&&(!temp_lists.getJSONObject(1).isNull("items")))
							{
								data01 = temp_lists.getJSONObject(1).getJSONArray("items");

								final String current_title = temp_lists.getJSONObject(1).getString("title");

								TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
								{ 
									@Override 
									public void run() 
									{ 
										getActionBar().setTitle(current_title);
									}
								}); 
							}
							if((temp_lists != null)&&(temp_lists.length() >= 3)&&(!temp_lists.getJSONObject(2).isNull("items")))
							{
								data02 = temp_lists.getJSONObject(2).getJSONArray("items");

							}
							if((temp_lists != null)&&(temp_lists.length() >= 4)&&(!temp_lists.getJSONObject(3).isNull("items")))
							{
								data03 = temp_lists.getJSONObject(3).getJSONArray("items");
							}

							
							// Counts the rows of all result lists. For example, 4 + 3 + 0 + 2
							// gives "found 9 items". If the reply had no first list, new_data
							// becomes an empty array so the count and render still work.
							TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
							{ 
								@Override 
								public void run() 
								{ 
									myProgressBar.setVisibility(View.GONE);
									if(new_data == null)
										new_data = new JSONArray();
									int totale = new_data.length();
									if(data01 != null)
										totale +=  data01.length();
									if(data02 != null)
										totale +=  data02.length();
									if(data03 != null)
										totale +=  data03.length();

									String toast_str = getString(R.string.found) + " " + totale +" items";
									Toast toast_err = Toast.makeText(TIDAL_first_activity_1_new.this, toast_str, Toast.LENGTH_SHORT);			      
									toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
									toast_err.setDuration(Toast.LENGTH_SHORT);
									toast_err.show();
									// Renders in search mode from the top, with the search payload
									// as two_old_uri.
									Set_BrowseLibrary(1,0, global_prev_uri );
								}
							});
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						} 
					} 
				}); 
				// Sends the stored search payload after the listener is in place.
				msocket.attemptSend("search", global_prev_uri);
			} 
			else 
			{
				TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
				{ 
					@Override 
					public void run() 
					{ 
						myProgressBar.setVisibility(View.GONE);
						Toast toast_err = Toast.makeText(TIDAL_first_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
						toast_err.show();
					} 
				});
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch also reaches onTouchEvent before the views see it, so swipes are detected
		// over the list. The event still goes on to the views.
		onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Minimum horizontal travel, in pixels, for a swipe to count.
	 */
	static final int MIN_DISTANCE = 500;
	private float x1, x2;
	private float y1, y2;

	@Override
	public boolean onTouchEvent(MotionEvent touchEvent) 
	{
		// The first touch event after a swipe skips detection and clears the flag.
		if (swapped)
		{
			swapped = false;
			return super.onTouchEvent(touchEvent);
		}
		switch (touchEvent.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		{
			x1 = touchEvent.getX();
			y1 = touchEvent.getY();
			break;
		}
		case MotionEvent.ACTION_UP: 
		{
			x2 = touchEvent.getX();
			y2 = touchEvent.getY();

			float deltaX = x2 - x1;
			float deltaXr = x1 - x2;
			float deltaY = y2 - y1;
			// Only mostly horizontal movements count. For example, down at x=100 and up at x=700
			// with y moving 50 gives deltaX 600, which is greater than 50 and greater than 500, so
			// a right swipe opens the activity at drawer position 9. A leftward move of more than
			// 500 opens position 11.
			if(Math.abs(deltaX) > Math.abs(deltaY))
			{
				if (deltaX > MIN_DISTANCE)
				{
					//Action on the right swipe
					startQobuz(9);
					swapped = true;
				}
				else if(deltaXr> MIN_DISTANCE)
				{
					//Action on the left swipe
					startDonation(11);
					swapped = true;
				}
			}
			break;
		}
		}
		return super.onTouchEvent(touchEvent);
	}

	/**
	 * Sends a row for playing. onPostExecute attaches a toast listener and a state listener before
	 * emitting playItemsList. A missing payload instead shows the no_reach_off toast.
	 */
	private class sendaddplay extends AsyncTask< JSONObject, Void, String> {
		JSONObject function_addplay;

		@Override
		protected void onPreExecute() 
		{
			myProgressBar = (ProgressBar) findViewById(R.id.progressBar_db);
			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground( JSONObject... params) {
			function_addplay = params[0];
			if(function_addplay!= null)
			{
				return "true";
			}
			else
			{
				Log.e("log_tag", "JSON function to function_addplay is null!");
				return null;
			}
		}
		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute( String result) 
		{

			if(result != null)
			{
				// The toast listener stays attached across replies and removes itself only when a
				// toast of type "error" arrives.
				msocket.mSocket.on("pushToastMessage", new Emitter.Listener() 
				{ 
					@Override 
					public void call(Object... args) 
					{ 
						JSONObject reply = (JSONObject) args[0]; 
						String message = "";
						String type = "";
						String title = "";
						try 
						{ 
							// Fields that are absent or null keep their empty defaults.
							if(!reply.isNull("message"))
							{
								if(reply.getString("message")!=null)
									message = reply.getString("message");
							}
							if(!reply.isNull("type"))
							{
								if(reply.getString("type")!=null)
									type = reply.getString("type");
							}
							if(!reply.isNull("title"))
							{
								if(reply.getString("title")!=null)
									title = reply.getString("title");
							}
						} 
						catch (JSONException e) 
						{ 
							Log.e("log_tag", "1 - Error on sending \"addPlay\" command: " + e); 
							e.printStackTrace();
						} 

						String message_f = ""; 
						// Prefers message over title. For example, type "success" with message
						// "Added" gives "success - Added", and with an empty message the title is
						// used instead.
						if(message!= null && message.compareTo("")!=0)
							message_f = type + " - " + message; 
						else
							message_f = type + " - " + title;

						final String type_f = type;
						final String s = message_f;
						TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
						{ 
							public void run() 
							{ 
								myProgressBar.setVisibility(View.GONE);
								Toast toast_err = Toast.makeText(TIDAL_first_activity_1_new.this, s, Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50); 
								toast_err.show();

								if(type_f.compareTo("error") == 0)
									msocket.mSocket.off("pushToastMessage");
							} 
						}); 
					} 
				})
				.on("pushState", new Emitter.Listener() 
				{ 
					@Override 
					public void call(Object... args) 
					{
						// Any state push clears dontclick, as the volume listener does.
						dontclick = false; 

						//do something with this object, this is the current state of the renderer 
						JSONObject object = (JSONObject) args[0]; 
						try 
						{ 
							// When playback starts, the progress bar is hidden and the player
							// opens with new_pb -1. off removes every pushState listener,
							// including the volume listener attached in onCreate.
							if(object.getString("status").compareTo("play") == 0)
							{
								TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable()
								{ 
									@Override 
									public void run() 
									{ 
										myProgressBar.setVisibility(View.GONE);
									}
								});
								Intent newActivity = new Intent(TIDAL_first_activity_1_new.this,Player_activity_1_new.class);
								newActivity.putExtra("ip", ip_str); 
								newActivity.putExtra("new_pb", -1);
								msocket.mSocket.off("pushState");
								startActivity(newActivity); 
							}
						} 
						catch (JSONException e) 
						{ 
							Log.e("log_tag", "1 - Error on sending \"addPlay\" command: " + e);
							// A state object without status throws. All pushState listeners are
							// then removed and the player is not opened.
							msocket.mSocket.off("pushState");
							e.printStackTrace();
						} 
					} 
				});
				// Emitted only after both listeners are attached, so neither reply is missed.
				msocket.attemptSend("playItemsList", function_addplay);
			} 
			else 
			{
				TIDAL_first_activity_1_new.this.runOnUiThread(new Runnable() 
				{ 
					@Override 
					public void run() 
					{ 
						myProgressBar.setVisibility(View.GONE);
						Toast toast_err = Toast.makeText(TIDAL_first_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
						toast_err.show();
					} 
				});
			}
		}
	}
}
