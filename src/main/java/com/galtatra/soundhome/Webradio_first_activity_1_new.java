package com.galtatra.soundhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Webradio_first_activity_1_new extends Activity {

	/**
	 * Name of the private SharedPreferences file. This class writes PREFS_IP_ARRAY in onCreate and
	 * reads PREFS_CURRENT in onCreate and PREFS_VOLUME_STEP in onResume.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	
	public static final String PREFS_IP_ARRAY="prefsIparray";
	public static final String PREFS_IP1="prefsIp1";
	public static final String PREFS_IP2="prefsIp2";
	public static final String PREFS_IP3="prefsIp3";
	public static final String PREFS_IP4="prefsIp4";
	public static final String PREFS_IP5="prefsIp5";	
	public static final String PREFS_CURRENT="prefsCurrent";
	public static final String PREFS_VOLUME_STEP="prefsVolumeStep";	
	
	
	SharedPreferences pref;

	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	private String[] mdrawertitles;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ListView mDrawerList;
	
	Button search, back;
	EditText e_search;
	String current_uri="";
	
	/**
	 * data holds the items that the main list shows, and every tap handler that reads it indexes
	 * it by list position. data01 holds the second list of a browse reply until Set_BrowseLibrary
	 * appends it to data and sets it back to null.
	 */
	JSONArray data,data01;
	ProgressBar myProgressBar = null;
	
	/**
	 * Built from ip_str on port 3000. onResume replaces it when the connect callback has not
	 * fired, and onStop and onDestroy close it.
	 */
	Volumio_ms msocket=null;
	String ip_str;
	private ListView mainListView;
	private MyJSONArrayAdapter_datbase_1_library listAdapter;
	/**
	 * List view state captured at the end of each Set_BrowseLibrary. While it is non-null,
	 * onResume restores it instead of asking for the radio root again.
	 */
	Parcelable state;
	int songid=0;
	/**
	 * Items of the last search reply. The result-list tap handlers index it by position while
	 * remove is true.
	 */
	JSONArray new_data;
	/**
	 * True while the list shows search results and the search button shows the remove icon. The
	 * search button, Enter on an empty field and the back key each set it false and rebuild the
	 * list from data.
	 */
	boolean remove=false;
	/**
	 * Row height handed to the list adapters, one eighth of the screen's short side as computed in
	 * onCreate.
	 */
	int height_;
	private Drawer_ListAdapter listAdapter_drawer;
	
	/**
	 * Set when a radio-favourites folder is opened. It makes a long press on a station offer
	 * removal from favourites rather than adding. onBackPressed resets it.
	 */
	boolean favourites=false;
	/**
	 * Set when a mywebradio-category folder is opened, so that Set_BrowseLibrary uses the
	 * mywebradio adapter for the next list. onBackPressed resets it.
	 */
	boolean mywebradio=false;
	
	boolean files=true;
	
	/**
	 * Finger x positions in pixels at touch down and up. onTouchEvent compares them to detect a
	 * horizontal swipe.
	 */
	private float x1,x2;		
	/**
	 * Minimum horizontal travel in pixels, measured between ACTION_DOWN and ACTION_UP, that counts
	 * as a swipe.
	 */
	static final int MIN_DISTANCE = 500;
	/**
	 * Set when a volume level is sent and cleared by the next pushState reply, so a key release
	 * sends nothing while an earlier level is still unanswered. It is volatile because socket
	 * callbacks write it off the UI thread.
	 */
	volatile boolean dontclick = false;
	/**
	 * Written by the socket's connect callback and polled by the wait loop in onResume. onStop and
	 * onDestroy clear it after closing the socket.
	 */
	volatile boolean socket_connected=false;
	
	String room_curr="";
	
	/**
	 * Local copy of the server volume. pushState replies overwrite it, and the volume keys change
	 * it within 0..100.
	 */
	volatile int volume_ok=0;
	/**
	 * Amount each volume key press adds or subtracts. It is re-read from preferences on every
	 * resume, with a default of 1.
	 */
	int volume_step=1;
	
	/**
	 * navigation.prev of the last browse reply. A uri of "/" is stored as "", and onBackPressed
	 * treats an empty uri or a null prev as the root and leaves the activity.
	 */
	JSONObject prev=null;
	
	/**
	 * Set after a swipe starts another screen, so that the next touch event skips swipe detection
	 * once.
	 */
	boolean swapped=false;
//==================================================================================================================================================================================	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("log_tag", "WebRadio OnCreate!");
		setContentView(R.layout.database_activity_drawer);	
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE); // 0 - for private mode

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			ip_str = extras.getString("ip");
			songid=extras.getInt("songid");
		}

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// Both branches divide the short side of the screen by 8, for example 1080x1920 in
		// portrait gives 135. Any other orientation value leaves height_ at 0.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			height_=width/8;
		}
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			height_=height/8;
		}

		getActionBar().setIcon(R.drawable.logo);	
		
		// socket_connected starts false on a new instance, so onCreate always builds a socket. The
		// connect callback runs on the socket's thread and only flips the flag that onResume
		// polls.
		if(!socket_connected)
		{
			String server_url = "http://" + ip_str
					+ ":3000";
			msocket = new Volumio_ms(server_url);
			msocket.mSocket.on("connect", new Emitter.Listener() {

				@Override
				public void call(Object... args) {
					socket_connected=true;
				}
			});	
		}	
		
		room_curr=pref.getString(PREFS_CURRENT, null);	
		
		mdrawertitles = getResources().getStringArray(R.array.drawer_list);
		mTitle = mDrawerTitle = getTitle();
		// Index 3 of the drawer titles names this screen. The drawer toggle and selectItem restore
		// the same title.
		getActionBar().setTitle(mdrawertitles[3]);	
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		listAdapter_drawer = new Drawer_ListAdapter(this, mdrawertitles);
		mDrawerList.setAdapter(listAdapter_drawer);  	

		// Set the list's click listener
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		
		mTitle = mDrawerTitle = getTitle();
		// While the drawer is open the bar shows the activity title. On closing it goes back to
		// this screen's name, and the options menu is rebuilt each time.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.app_name, R.string.about) {
			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getActionBar().setTitle(mdrawertitles[3]);
				invalidateOptionsMenu();
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		getActionBar().setDisplayHomeAsUpEnabled(true);	
		
		// Stores the server address given in the intent, which is null when no extras came.
		Editor ed_name = pref.edit();	
		ed_name.putString(PREFS_IP_ARRAY, ip_str);
		ed_name.commit();	
		
		search=(Button)findViewById(R.id.search);
		e_search=(EditText)findViewById(R.id.e_search);
		
		mainListView = (ListView) findViewById(R.id.mainListView);
		mainListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);	

		// Sends getState. The reply arrives as a pushState event, and the listener registered next
		// takes the volume from it.
		check_volume();
		
		// Volume listener for this socket. It clears dontclick so the next key release may send
		// again, and copies "volume" into volume_ok when it is present and not empty. The value is
		// read as text, so a numeric volume also passes through getString.
		msocket.mSocket.on("pushState", new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				dontclick = false;
				JSONObject reply = (JSONObject) args[0];
				try {
					if(!reply.isNull("volume")){
						String volume_str=reply.getString("volume");
						if(volume_str!=null && volume_str.compareTo("")!=0)
						{
							volume_ok=Integer.parseInt(volume_str);
						}	
					}
				} catch (JSONException e) {				
					Log.e("log_tag", "Error on sending \"getState\" command: " + e);
					e.printStackTrace();
					Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast_err=Toast.makeText(Webradio_first_activity_1_new.this, R.string.no_reach_off,Toast.LENGTH_SHORT);
							toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
							toast_err.show();
						}
					});
				}
			}
		});	
		
		if (state!=null)
		{		
			mainListView.onRestoreInstanceState(state);
		}	

		// Long presses go to onLongListItemClick, which returns true and so consumes them.
		// Set_BrowseLibrary later replaces this listener.
		mainListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override		
			public boolean onItemLongClick(AdapterView<?> av, final View v,  final int pos, final long id) {		
				return onLongListItemClick(v, pos, id);
			}
		});		
		
//=========================================================================================================		
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button acts in two modes. When remove is true it clears the field and
				// rebuilds the list from data. Otherwise a non-empty text starts a search, and an
				// empty text shows a prompt.
				String search_str=e_search.getText().toString();
				if(remove==true)
				{
					remove=false;	 
					
					search.setBackgroundResource(R.drawable.ic_search);	  
					e_search.setText("");
					if(data!=null){
						// Rebuilds the full list and hides the keyboard. The tap handler installed
						// here follows the same choice as Set_BrowseLibrary but does not touch the
						// favourites or mywebradio flags.
						listAdapter = new MyJSONArrayAdapter_datbase_1_library(Webradio_first_activity_1_new.this,height_, data);	

						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
						imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
						
						mainListView.setAdapter(listAdapter);								
						mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> av, final View v, final int pos, final long id) {		
								JSONObject function_browseLibrary = null;
								String type=null;
								String uri=null;
								String title=null;
								String service=null;	
								String album_url_radio = null;
								
								JSONObject function_add_play = null;
								try {
									// Reads the tapped row from data. Missing keys leave their
									// variable null, and every tapped uri becomes current_uri, the
									// scope of the next search.
									JSONObject line = data.getJSONObject(pos);						
									
									if (!line.isNull("type")) {
										type = line.getString("type");
									}
									if (!line.isNull("uri")) {
										uri = line.getString("uri");
										current_uri=uri;							
									}	
									if (!line.isNull("title")) {
										title = line.getString("title");
									}	
									if (!line.isNull("service")) {
										service = line.getString("service");
									}	
									if (!line.isNull("albumart")) {
										album_url_radio = line.getString("albumart");
									}	
	
									// Folder-like types are browsed. Other rows are played, with
									// albumart added only for the webradio service. For example,
									// type "radio-category" becomes browseLibrary {"uri": uri},
									// while a station row with service "webradio" becomes addPlay
									// with uri, title, albumart and service.
									if (type!=null && ((type.compareTo("folder") == 0) || (type.compareTo("mywebradio-category") == 0) || 
										(type.compareTo("radio-favourites") == 0) || (type.compareTo("radio-category") == 0))) 
									{
										function_browseLibrary = new JSONObject().put("uri", uri);
									}
									else if (service!=null && service.compareTo("webradio")==0)
									{
										function_add_play = new JSONObject().put("uri", uri).put("title", title).put("albumart", album_url_radio).put("service", service);
									}
									else
										function_add_play = new JSONObject().put("uri", uri).put("title", title).put("service", service);
								} catch (JSONException e) {				
									Log.e("log_tag", "2 - error on JSON function_browseLibrary:" + e);
									e.printStackTrace();
								}		
				
								if(function_browseLibrary!=null)
								{
									Log.e("log_tag", "function_browseLibrary:" + function_browseLibrary);
									// The album and artist roots open their own grid screens with
									// the same ip and songid instead of being browsed here.
									if(uri.compareTo("albums://")==0)
									{
										// start a new intent
										Intent intent_album = new Intent(Webradio_first_activity_1_new.this, Datbase_album_activity_1_new_grid.class);						
										intent_album.putExtra("ip", ip_str);				
										intent_album.putExtra("songid",songid);						
										startActivity(intent_album);
									}
									else if(uri.compareTo("artists://")==0)
									{
										// start a new intent
										Intent intent_artist = new Intent(Webradio_first_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);						
										intent_artist.putExtra("ip", ip_str);	
										intent_artist.putExtra("songid",songid);							
										startActivity(intent_artist);
									}
									else
									{			
										// The request goes out first, then a one-shot listener for
										// the reply is attached.
										msocket.attemptSend("browseLibrary", function_browseLibrary);			
										msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
											@Override
											public void call(final Object... args) {		
												// Removing every pushBrowseLibrary listener first
												// makes this handler run once per request. It then
												// replaces prev, stores the first list through
												// set_data and keeps a second list in data01.
												msocket.mSocket.off("pushBrowseLibrary");
												JSONArray temp_lists=null;										
												try {	
													JSONObject temp = (JSONObject) args[0];
													temp = temp.getJSONObject("navigation");
													if(!temp.isNull("prev"))
													{
														prev = temp.getJSONObject("prev");
														// Maps the server root "/" to "", so that
														// onBackPressed leaves the activity from the top
														// level instead of browsing again.
														if(prev.getString("uri").compareTo("/")==0)
															prev=new JSONObject("{\"uri\":\"\"}");
													}
													if(!temp.isNull("lists"))
														temp_lists = temp.getJSONArray("lists");
													// An empty lists array makes getJSONObject(0) throw.
													// The exception is only logged, data keeps its
													// previous items and Set_BrowseLibrary redraws them.
													if(temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
														set_data(temp_lists.getJSONObject(0).getJSONArray("items"));	
													if(temp_lists!=null && temp_lists.length()>=2 && !temp_lists.getJSONObject(1).isNull("items"))
														data01 = temp_lists.getJSONObject(1).getJSONArray("items");													
												} catch (JSONException e) {
													e.printStackTrace();
												}
												// set_data queued its assignment on the UI thread
												// before this runnable, so Set_BrowseLibrary already
												// sees the new items.
												Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Set_BrowseLibrary();	
													}
												});	
											}
										});							
									}
								}
								else if(function_add_play!=null)
								{
									// Plays the row through the AsyncTask, which shows the spinner
									// and opens the player once the server reports "play".
									new sendaddplay().execute(function_add_play);			
								}														
							}
						});
					}					
				}
				else if (search_str!=null && search_str.compareTo("")!=0)
				{
					// A search needs a loaded list. With data still null the click does nothing,
					// and the button keeps its search icon.
					if(data!=null)
					{
						remove=true;
						search.setBackgroundResource(R.drawable.ic_remove);
				
						JSONObject function_webradio_search = null;
						new_data=null;
						Log.e("log_tag","01 current_uri: "+current_uri);
						Log.e("log_tag","01 prev: "+prev);	
						try {
							// The search covers any field, is restricted to the webradio service
							// and is scoped to current_uri. That is the last tapped uri, or
							// "radio" after onResume browsed the root.
							function_webradio_search = new JSONObject().put("type", "any").put("value", search_str).put("uri", current_uri).put("service", "webradio");
							Log.e("log_tag", "function_webradio_search: " + function_webradio_search);	
						} catch (JSONException e) {				
							Log.e("log_tag", "WebRAdio function_webradio_search error:" + e);
							e.printStackTrace();
						}
		
						if (function_webradio_search != null) 
						{							
							// The reply listener is attached before the search is sent below.
							// Search results arrive as a pushBrowseLibrary event, like browse
							// results.
							msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
								@Override
								public void call(final Object... args) {
									msocket.mSocket.off("pushBrowseLibrary");
									JSONArray temp_lists=null;
									try {
										JSONObject temp = (JSONObject) args[0];
										temp = temp.getJSONObject("navigation");
										if(!temp.isNull("prev"))
										{
											prev = temp.getJSONObject("prev");
											if(prev!=null && prev.getString("uri").compareTo("/")==0)
												prev=new JSONObject("{\"uri\":\"\"}");
										}
										if(!temp.isNull("lists"))
											temp_lists = temp.getJSONArray("lists");
										// Only the first list of the reply becomes the result set.
										// Set_BrowseLibrary is not called, so data keeps the full
										// list for later restoring.
										if(temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
											set_new_data(temp_lists.getJSONObject(0).getJSONArray("items"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// A reply without items leaves new_data null. It is
											// replaced here by an empty array so the toast reports
											// a count of 0 and the list shows empty.
											if(new_data==null)
												new_data=new JSONArray();
											String toast_str=(getString(R.string.found)+" "+new_data.length()+" "+getString(R.string.songs));
											Toast toast_err=Toast.makeText(Webradio_first_activity_1_new.this, toast_str, Toast.LENGTH_SHORT);
											toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
											toast_err.setDuration(Toast.LENGTH_SHORT);
											toast_err.show();	
											
											listAdapter = new MyJSONArrayAdapter_datbase_1_library(Webradio_first_activity_1_new.this,height_, new_data);					
											
											InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
											imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
											
											mainListView.setAdapter(listAdapter);							
															
											mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(AdapterView<?> av, final View v, final int pos, final long id) {											
													JSONObject function_browseLibrary = null;
													String type=null;
													String uri=null;
													String title=null;
													String service=null;	
													String album_url_radio = null;
													
													JSONObject function_add_play = null;
													try {
														// Result rows are taken from new_data, because the
														// list now shows the search results and not data.
														JSONObject line = new_data.getJSONObject(pos);
														if (!line.isNull("type")) {
															type = line.getString("type");
														}
														if (!line.isNull("uri")) {
															uri = line.getString("uri");
															current_uri=uri;								
														}	
														if (!line.isNull("title")) {
															title = line.getString("title");
														}	
														if (!line.isNull("service")) {
															service = line.getString("service");
														}	
														if (!line.isNull("albumart")) {
															album_url_radio = line.getString("albumart");
														}	
																						
														if (type!=null && ((type.compareTo("folder") == 0) || (type.compareTo("mywebradio-category") == 0) || 
															(type.compareTo("radio-favourites") == 0) || (type.compareTo("radio-category") == 0))) 
														{
															function_browseLibrary = new JSONObject().put("uri", uri);
														}
														else if (service!=null && service.compareTo("webradio")==0)
														{
															function_add_play = new JSONObject().put("uri", uri).put("title", title).put("albumart", album_url_radio).put("service", service);
														}
														else
															function_add_play = new JSONObject().put("uri", uri).put("title", title).put("service", service);
													} catch (JSONException e) {				
														Log.e("log_tag", "3 - error on JSON function_browseLibrary:" + e);
														e.printStackTrace();
													}		
									
													if(function_browseLibrary!=null)
													{
														if(uri.compareTo("albums://")==0)
														{
															// start a new intent
															Intent intent_album=new Intent(Webradio_first_activity_1_new.this, Datbase_album_activity_1_new_grid.class);						
															intent_album.putExtra("ip", ip_str);		
															intent_album.putExtra("songid",songid);					
															startActivity(intent_album);
														}
														else if(uri.compareTo("artists://")==0)
														{
															// start a new intent
															Intent intent_artist=new Intent(Webradio_first_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);						
															intent_artist.putExtra("ip", ip_str);	
															intent_artist.putExtra("songid",songid);							
															startActivity(intent_artist);
														}
														else
														{
															msocket.attemptSend("browseLibrary", function_browseLibrary);	
															msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
																@Override
																public void call(final Object... args) {
																	msocket.mSocket.off("pushBrowseLibrary");
																	JSONArray temp_lists=null;
																	try {
																		JSONObject temp = (JSONObject) args[0];
																		temp = temp.getJSONObject("navigation");
																		if(!temp.isNull("prev"))
																		{
																			prev = temp.getJSONObject("prev");
																			if(prev.getString("uri").compareTo("/")==0)
																				prev=new JSONObject("{\"uri\":\"\"}");
																		}
																		if(!temp.isNull("lists"))
																			temp_lists = temp.getJSONArray("lists");
																		if(temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
																			set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
																		if(temp_lists!=null && temp_lists.length()>=2 && !temp_lists.getJSONObject(1).isNull("items"))
																			data01 = temp_lists.getJSONObject(1).getJSONArray("items");
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																	Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			// Browsing from a result row redraws the list from
																			// data, and remove stays true, so the next search
																			// click first restores data.
																			Set_BrowseLibrary();
																		}
																	});
																}
															});
														}
													}		
													else if(function_add_play!=null)
													{	
														new sendaddplay().execute(function_add_play);	
													}										
												}
											});				
										}
									});	
									Log.e("log_tag","02 current_uri: "+current_uri);	
									Log.e("log_tag","02 prev: "+prev);	
								}			
							});	
							msocket.attemptSend("search", function_webradio_search);
						}
						else
						{
							Log.e("log_tag", "WebRADIO - function_webradio_search IS NULL");		
						}
					}
				}
				else if (search_str==null || search_str.compareTo("")==0)
				{
					// Shown for an empty field while no search results are displayed.
					Toast toast_err=Toast.makeText(Webradio_first_activity_1_new.this, R.string.ins_txt, Toast.LENGTH_SHORT);
					toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
					toast_err.setDuration(Toast.LENGTH_SHORT);
					toast_err.show();
				}		
			}
		});
		// Gives the search field focus so that typing and Enter reach the key listener below.
		e_search.setFocusableInTouchMode(true);
		e_search.requestFocus();
	
		e_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only Enter key-down events are consumed. Every other event, including the Enter
				// release, returns false and takes its normal path.
				boolean catched=true;
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					String search_str=e_search.getText().toString();
					// Enter on an empty field works like the remove button and restores the full
					// list from data.
					if(search_str.compareTo("")==0)
					{
						remove=false;
						
						search.setBackgroundResource(R.drawable.ic_search);
						e_search.setText("");
						
						if(data!=null){				  							
							listAdapter = new MyJSONArrayAdapter_datbase_1_library(Webradio_first_activity_1_new.this,height_, data);	
							
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
							imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);
							
							mainListView.setAdapter(listAdapter);								
							mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> av, final View v, final int pos, final long id) {		
									JSONObject function_browseLibrary = null;
									String type=null;
									String uri=null;
									String title=null;
									String service=null;	
									String album_url_radio = null;
									
									JSONObject function_add_play = null;
									try {
										JSONObject line = data.getJSONObject(pos);						
										if (!line.isNull("type")) {
											type = line.getString("type");
										}
										if (!line.isNull("uri")) {
											uri = line.getString("uri");
											current_uri=uri;								
										}	
										if (!line.isNull("title")) {
											title = line.getString("title");
										}
										if (!line.isNull("service")) {
											service = line.getString("service");
										}				
										if (!line.isNull("albumart")) {
											album_url_radio = line.getString("albumart");
										}	
																		
										if (type!=null && ((type.compareTo("folder") == 0) || (type.compareTo("mywebradio-category") == 0) || 
											(type.compareTo("radio-favourites") == 0) || (type.compareTo("radio-category") == 0))) 
										{
											function_browseLibrary = new JSONObject().put("uri", uri);
										}
										else if (service!=null && service.compareTo("webradio")==0)
										{
											function_add_play = new JSONObject().put("uri", uri).put("title", title).put("albumart", album_url_radio).put("service", service);
										}
										else
											function_add_play = new JSONObject().put("uri", uri).put("title", title).put("service", service);
									} catch (JSONException e) {				
										Log.e("log_tag", "4 - error on JSON function_browseLibrary:" + e);
										e.printStackTrace();
									}		
									
									if(function_browseLibrary!=null)
									{
										if(uri.compareTo("albums://")==0)
										{
											// start a new intent
											Intent intent_album=new Intent(Webradio_first_activity_1_new.this, Datbase_album_activity_1_new_grid.class);						
											intent_album.putExtra("ip", ip_str);		
											intent_album.putExtra("songid",songid);					
											startActivity(intent_album);
										}
										else if(uri.compareTo("artists://")==0)
										{
											// start a new intent
											Intent intent_artist=new Intent(Webradio_first_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);						
											intent_artist.putExtra("ip", ip_str);	
											intent_artist.putExtra("songid",songid);							
											startActivity(intent_artist);
										}
										else
										{			
											msocket.attemptSend("browseLibrary", function_browseLibrary);			
											msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
												@Override
												public void call(final Object... args) {		
													msocket.mSocket.off("pushBrowseLibrary");
													JSONArray temp_lists=null;										
													try {	
														JSONObject temp = (JSONObject) args[0];
														temp = temp.getJSONObject("navigation");
														if(!temp.isNull("prev"))
														{
															prev = temp.getJSONObject("prev");
															if(prev.getString("uri").compareTo("/")==0)
																prev=new JSONObject("{\"uri\":\"\"}");
														}
														if(!temp.isNull("lists"))
															temp_lists = temp.getJSONArray("lists");
														if(temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
															set_data(temp_lists.getJSONObject(0).getJSONArray("items"));	
														if(temp_lists!=null && temp_lists.length()>=2 && !temp_lists.getJSONObject(1).isNull("items"))
															data01 = temp_lists.getJSONObject(1).getJSONArray("items");													
													} catch (JSONException e) {
														e.printStackTrace();
													}
													Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Set_BrowseLibrary();	
														}
													});	
												}
											});							
										}
									}
									else if(function_add_play!=null)
									{
										new sendaddplay().execute(function_add_play);		
									}														
								}
							});
						}
					}
					else
					{
						// Enter with text starts the same webradio search as the search button,
						// with the same result handling.
						if(data!=null)
						{
							remove=true;
							
							search.setBackgroundResource(R.drawable.ic_remove);
					
							JSONObject function_webradio_search = null;
							new_data=null;
							try {
								function_webradio_search = new JSONObject().put("type", "any").put("value", search_str).put("uri", current_uri).put("service", "webradio");			
							} catch (JSONException e) {				
								Log.e("log_tag", "WebRAdio function_webradio_search error:" + e);
								e.printStackTrace();
							}
			
							if (function_webradio_search != null) 
							{							
								msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
									@Override
									public void call(final Object... args) {
										msocket.mSocket.off("pushBrowseLibrary");
										JSONArray temp_lists=null;
										try {
											JSONObject temp = (JSONObject) args[0];
											temp = temp.getJSONObject("navigation");
											
											if(!temp.isNull("prev"))
											{
												prev = temp.getJSONObject("prev");
												if(prev!=null && prev.getString("uri").compareTo("/")==0)
													prev=new JSONObject("{\"uri\":\"\"}");
											}
											if(!temp.isNull("lists"))
												temp_lists = temp.getJSONArray("lists");
											if(temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
												set_new_data(temp_lists.getJSONObject(0).getJSONArray("items"));	
										
										} catch (JSONException e) {
											e.printStackTrace();
										}
										Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if(new_data==null)
													new_data=new JSONArray();
												String toast_str=(getString(R.string.found)+" "+new_data.length()+" "+getString(R.string.songs));
												Toast toast_err=Toast.makeText(Webradio_first_activity_1_new.this, toast_str, Toast.LENGTH_SHORT);
												toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
												toast_err.setDuration(Toast.LENGTH_SHORT);
												toast_err.show();	
												
												listAdapter = new MyJSONArrayAdapter_datbase_1_library(Webradio_first_activity_1_new.this,height_, new_data);					
												
												InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
												imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);			    									
												mainListView.setAdapter(listAdapter);							
																
												mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
													@Override
													public void onItemClick(AdapterView<?> av, final View v, final int pos, final long id) {											
														JSONObject function_browseLibrary = null;
														String type=null;
														String uri=null;
														String title=null;
														String service=null;	
														String album_url_radio = null;
														
														JSONObject function_add_play = null;
														try {
															JSONObject line = new_data.getJSONObject(pos);						
															if (!line.isNull("type")) {
																type = line.getString("type");
															}
															if (!line.isNull("uri")) {
																uri = line.getString("uri");
																current_uri=uri;								
															}	
															if (!line.isNull("title")) {
																title = line.getString("title");
															}	
															if (!line.isNull("service")) {
																service = line.getString("service");
															}	
															if (!line.isNull("albumart")) {
																album_url_radio = line.getString("albumart");
															}				
																							
															if (type!=null && ((type.compareTo("folder") == 0) || (type.compareTo("mywebradio-category") == 0) || 
																(type.compareTo("radio-favourites") == 0) || (type.compareTo("radio-category") == 0))) 
															{
																function_browseLibrary = new JSONObject().put("uri", uri);
															}
															else if (service!=null && service.compareTo("webradio")==0)
															{
																function_add_play = new JSONObject().put("uri", uri).put("title", title).put("albumart", album_url_radio).put("service", service);
															}
															else
																function_add_play = new JSONObject().put("uri", uri).put("title", title).put("service", service);
														} catch (JSONException e) {				
															Log.e("log_tag", "3 - error on JSON function_browseLibrary:" + e);
															e.printStackTrace();
														}		
										
														if(function_browseLibrary!=null)
														{
															if(uri.compareTo("albums://")==0)
															{
																// start a new intent
																Intent intent_album=new Intent(Webradio_first_activity_1_new.this, Datbase_album_activity_1_new_grid.class);						
																intent_album.putExtra("ip", ip_str);		
																intent_album.putExtra("songid",songid);					
																startActivity(intent_album);
															}
															else if(uri.compareTo("artists://")==0)
															{
																// start a new intent
																Intent intent_artist=new Intent(Webradio_first_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);						
																intent_artist.putExtra("ip", ip_str);	
																intent_artist.putExtra("songid",songid);							
																startActivity(intent_artist);
															}
															else
															{
																msocket.attemptSend("browseLibrary", function_browseLibrary);	
																msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
																	@Override
																	public void call(final Object... args) {
																		msocket.mSocket.off("pushBrowseLibrary");
																		JSONArray temp_lists=null;
																		try {
																			JSONObject temp = (JSONObject) args[0];
																			temp = temp.getJSONObject("navigation");
																			if(!temp.isNull("prev"))
																			{
																				prev = temp.getJSONObject("prev");
																				if(prev.getString("uri").compareTo("/")==0)
																					prev=new JSONObject("{\"uri\":\"\"}");
																			}
																			if(!temp.isNull("lists"))
																				temp_lists = temp.getJSONArray("lists");
																			if(temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
																				set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
																			if(temp_lists!=null && temp_lists.length()>=2 && !temp_lists.getJSONObject(1).isNull("items"))
																				data01 = temp_lists.getJSONObject(1).getJSONArray("items");
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																		Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
																			@Override
																			public void run() {
																				Set_BrowseLibrary();
																			}
																		});
																	}
																});
															}
														}		
														else if(function_add_play!=null)
														{
															new sendaddplay().execute(function_add_play);			
														}										
													}
												});
											}
										});	
									}			
								});	
								msocket.attemptSend("search", function_webradio_search);
							}
							else
							{
								Log.e("log_tag", "WebRADIO - function_webradio_search IS NULL");		
							}
						}
					}
				}
				else {
					catched=false;
				}
				return catched;	        
			}
		});	
	}
//==================================================================================================================================================================================
	@Override
	protected void onResume() {
		super.onResume();
		
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE); // 0 - for private mode
		// Re-reading the volume step on each resume picks up a change made on the settings screen.
		volume_step=pref.getInt(PREFS_VOLUME_STEP, 1);		
		
		// Only Wi-Fi counts as a connection here, see netCheckin. Without it the user is sent back
		// to Start_activity.
		if (netCheckin()) {
			
			getActionBar().setTitle(mdrawertitles[3]);		
			mDrawerLayout.closeDrawers();
			
			// With no address there is nothing to reconnect, and the calls below use whatever
			// msocket already holds.
			if(ip_str==null)
				ip_str="";
			else if(!socket_connected && ip_str.compareTo("")!=0)
			{
				Log.e("log_tag", "[Weradio] - OnResume - trying socket connection");
				String server_url = "http://" + ip_str + ":3000";
				if(msocket!=null)
					msocket.Close_volumio_ms();
				msocket = new Volumio_ms(server_url);
				msocket.mSocket.on("connect", new Emitter.Listener() {

					@Override
					public void call(Object... args) {
						socket_connected=true;
						Log.e("log_tag", "[Webradio] - OnResume - socket_connected=true");
					}
				});
			}
			
			// Blocks the UI thread in 100 ms steps until connected. The exit test fires once the
			// counter exceeds 3000, which means after 31 sleeps, about 3.1 s. After that the code
			// goes on even without a connection.
			int timer_socket=0;
			boolean exit=false;
			while(!exit && !socket_connected)
			{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				timer_socket=timer_socket+100;
				if(timer_socket>3000)
					exit=true;
			}
			
			check_volume();
			// A socket rebuilt above after onStop has no pushState listener, so one is added on
			// every resume.
			msocket.mSocket.on("pushState", new Emitter.Listener() {
				@Override
				public void call(final Object... args) {		
					dontclick = false;
					JSONObject reply = (JSONObject) args[0];
					try {
						if(!reply.isNull("volume")){
							String volume_str=reply.getString("volume");
							if(volume_str!=null && volume_str.compareTo("")!=0)
							{
								volume_ok=Integer.parseInt(volume_str);
							}	
						}
					} catch (JSONException e) {				
						Log.e("log_tag", "Error on sending \"getState\" command: " + e);
						e.printStackTrace();
						Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast toast_err=Toast.makeText(Webradio_first_activity_1_new.this, R.string.no_reach_off,Toast.LENGTH_SHORT);
								toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
								toast_err.show();
							}
						});
					}
				}
			});		
			
			// Resets the search button and field. The list itself keeps whatever adapter it had.
			if(remove==true)
			{
				remove=false;	 
				
				search.setBackgroundResource(R.drawable.ic_search);	  
				e_search.setText("");
				
			}
			
			// With a saved state, meaning the list was filled earlier, only the scroll position is
			// restored. Otherwise the radio root is requested and current_uri is set to match it.
			if (state!=null)
			{		
				mainListView.onRestoreInstanceState(state);
			}	
			else
			{
				JSONObject function_radio = null;
				try {
					function_radio = new JSONObject("{\"uri\":\"radio\"}");
					current_uri="radio";
				} catch (JSONException e) {				
					e.printStackTrace();
				}
				msocket.attemptSend("browseLibrary", function_radio);
			}
					
			// The root reply is handled like every other browse reply: prev, data and data01 are
			// updated, then Set_BrowseLibrary redraws the list.
			if (state == null)
			msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
				@Override
				public void call(final Object... args) {				
					msocket.mSocket.off("pushBrowseLibrary");

					JSONArray temp_lists=null;
					try {
						JSONObject temp = (JSONObject) args[0];
						temp = temp.getJSONObject("navigation");
						if(!temp.isNull("prev"))
						{
							prev = temp.getJSONObject("prev");
							if(prev.getString("uri").compareTo("/")==0)
								prev=new JSONObject("{\"uri\":\"\"}");
						}
						if(!temp.isNull("lists"))
						{
							temp_lists = temp.getJSONArray("lists");
						}
						if(temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
						{
							set_data(temp_lists.getJSONObject(0).getJSONArray("items"));	
						}
						if(temp_lists!=null && temp_lists.length()>=2 && !temp_lists.getJSONObject(1).isNull("items"))
						{
							data01= temp_lists.getJSONObject(1).getJSONArray("items");	
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {		
							Set_BrowseLibrary();		
						}
					});	
				}
			});			
		}
		else 
		{
			// Shown when netCheckin finds no Wi-Fi, before moving to Start_activity.
			Toast toast_err=Toast.makeText(this, getString(R.string.no_conn_msg), Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
			toast_err.setDuration(Toast.LENGTH_SHORT);
			toast_err.show();
			
			Intent intent1 = new Intent(Webradio_first_activity_1_new.this, Start_activity.class);	
			startActivity(intent1);
		}		
	}
//===============================================================================================	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.webradio_addupdate, menu);	
		
		// Recolours the add item's title white with a span over the whole string.
		MenuItem liveitem = menu.findItem(R.id.action_addwebradio);
		SpannableString s = new SpannableString(liveitem.getTitle().toString());
		s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
		liveitem.setTitle(s);
		
		return true;
	}
	
//===============================================================================================
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		else
		{
			switch (item.getItemId()) {	
	
			case R.id.action_addwebradio:
				// Builds the dialog for adding a web radio. The name and url fields live in the
				// inflated view and are read only when OK is pressed.
				final AlertDialog.Builder builder = new AlertDialog.Builder(Webradio_first_activity_1_new.this);
				// get the layout inflater
				LayoutInflater inflater = getLayoutInflater();
				String link_name_desc=getString(R.string.link_name_desc);
				final View myView= inflater.inflate(R.layout.add_webradio_alertdialog, null);	
				builder.setTitle("Add WebRadio")
				.setMessage(link_name_desc)
				.setCancelable(true);
	
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
					public void onClick(final DialogInterface dialog, int id) {
					
						EditText e_name=(EditText)myView.findViewById(R.id.edit_name);
						EditText e_url=(EditText)myView.findViewById(R.id.edit_url);    	
						 
						final String name=e_name.getText().toString();
						final String url=e_url.getText().toString();
						
						// Both fields must be non-empty. The request sent is addWebRadio {"name",
						// "uri"}.
						if (name.compareTo("")!=0 && url.compareTo("")!=0)
						{ 
							JSONObject function = null;
							try {
								function = new JSONObject().put("name", name).put("uri", url);	
							} catch (JSONException e) {				
								Log.e("log_tag", "error on JSON ADD Radio data construction:" + e);
								e.printStackTrace();
							}
							
							if(function!=null)
								msocket.attemptSend("addWebRadio", function);		        				
							else
								Log.e("log_tag", "JSON function to add new WEBRADIO: null!");
							
							// The listener is removed only when a reply reports success "true" or
							// cannot be read. getString returns a boolean true as "true", so the
							// string comparison matches it.
							msocket.mSocket.on("pushAddWebRadio", new Emitter.Listener() {
								@Override
								public void call(Object... args) {	
									JSONObject reply = (JSONObject) args[0];
									Log.d("log_tag", "pushAddWebRa replydio:" + reply);											          					
									try {
										String succ=reply.getString("success");
										if(succ.compareTo("true")==0)
										{
											dialog.cancel();
											msocket.mSocket.off("pushAddWebRadio");
											Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast toast_err=Toast.makeText(Webradio_first_activity_1_new.this, R.string.radio_add,Toast.LENGTH_SHORT);
													toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
													toast_err.setDuration(Toast.LENGTH_SHORT);
													toast_err.show();		
												}
											});
										}
									} catch (JSONException e) {
										e.printStackTrace();
										msocket.mSocket.off("pushAddWebRadio");
									}
								} 	
							});			        									              							    		
						}
						else
						{		
							// An empty name or url closes the dialog and shows a hint toast. The
							// dialog built after that is never shown.
							dialog.cancel();			
							Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast toast_err=Toast.makeText(Webradio_first_activity_1_new.this, R.string.radio_new_msg_alert,Toast.LENGTH_SHORT);
									toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
									toast_err.setDuration(Toast.LENGTH_SHORT);
									toast_err.show();
								}
							});   								
							builder.setView(myView);
							AlertDialog alert_err = builder.create();
							alert_err.setIcon(R.drawable.ic_radio);
						}
					}
				});
						
				builder.setView(myView);				
				AlertDialog alert = builder.create();
				alert.setIcon(R.drawable.ic_radio);
				alert.show();
				break;
				
			default:
				break;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Hooks with no behaviour here. onLongListItemClick returns true, which marks every long press
	 * as handled so that no ordinary click follows it.
	 */
	protected void onListItemClick(final View v, final int pos, final long id) {	
	}	
	protected boolean onLongListItemClick(final View v, final int pos, final long id) {	
		return true;
	}
	
	/* The click listner for ListView in the navigation drawer */
//===============================================================================================	
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectItem(position);		
		}
	}	
	/**
	 * Maps each drawer index to a screen. Index 3 is this screen, so it only closes the drawer and
	 * restores the title. setTitle runs first, and the action bar therefore briefly shows the
	 * chosen entry's name.
	 */
	private void selectItem(int position) {
		Log.i("log_tag", "selectItem: " + position);
		setTitle(mdrawertitles[position]);

		switch (position) {
		case 0:
			mDrawerLayout.closeDrawers();
			startPalyer(position);
			break;
		case 1:
			mDrawerLayout.closeDrawers();
			startPlaylist(position);
			break;
		case 2:
			mDrawerLayout.closeDrawers();
			startDatabase(position);
			break;
		case 3:
			mDrawerLayout.closeDrawers();
			getActionBar().setTitle(mdrawertitles[3]);
			break;
		case 4:
			mDrawerLayout.closeDrawers();
			startMediaserver(position);
			break;
		case 5:
			mDrawerLayout.closeDrawers();
			startYoutube(position);
			break;
		case 6:
			mDrawerLayout.closeDrawers();
			startSettings(position);
			break;
		case 7:
			mDrawerLayout.closeDrawers();
			startPlugin(position);
			break;		
		case 8:
			mDrawerLayout.closeDrawers();
			startNewPlugin(position);
			break;
		case 9:
			mDrawerLayout.closeDrawers();
			startQobuz(position);
			break;
		case 10:
			mDrawerLayout.closeDrawers();
			startTidal(position);
			break;					
		case 11:
			mDrawerLayout.closeDrawers();
			startDonation(position);
			break;
		default:
			break;
		}
		// Marks the chosen entry so that the drawer list highlights it under single choice.
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Opens the player with new_pb set to 1, while a play started from this list passes -1.
	 */
	private void startPalyer(int position) {
		Intent intent = new Intent(Webradio_first_activity_1_new.this, Player_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("new_pb", 1);
		startActivity(intent);
		// Screens from the lower drawer indices 0 to 2 slide in from the left, and those after
		// this screen's index 3 slide in from the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	private void startPlaylist(int position) {
		Intent intent = new Intent(Webradio_first_activity_1_new.this, Playlist_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);	
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	private void startDatabase(int position) {
		Intent intent = new Intent(Webradio_first_activity_1_new.this, Datbase_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	private void startMediaserver(int position) {
		Intent intent = new Intent(Webradio_first_activity_1_new.this, Mediaserver_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	private void startYoutube(int position) {
		Intent intent = new Intent(Webradio_first_activity_1_new.this, Youtube_album_activity_1_new_grid.class);
		intent.putExtra("ip", ip_str);	
		intent.putExtra("songid",songid);
		startActivity(intent);	
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);	
	}
	private void startSettings(int position) {
		Intent intent = new Intent(Webradio_first_activity_1_new.this, Settings_first_activity_drawer.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);	
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	private void startPlugin(int position) {
		Intent intent = new Intent(Webradio_first_activity_1_new.this, Plugin_installed_first_activity.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	private void startNewPlugin(int position) {
		Intent intent = new Intent(Webradio_first_activity_1_new.this, Plugin_search_first_activity_drawer.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}	
	
	private void startQobuz(int position) {
		Intent intent = new Intent(Webradio_first_activity_1_new.this, QOBUZ_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	private void startTidal(int position) {
		Intent intent = new Intent(Webradio_first_activity_1_new.this, TIDAL_first_activity_1_new.class);
		intent.putExtra("ip", ip_str);
		intent.putExtra("songid",songid);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	private void startDonation(int position) {
		Intent intent_donate = new Intent(Intent.ACTION_VIEW);
		// Opens the store listing through a market: URI with ACTION_VIEW, left to whichever app
		// handles that scheme.
		intent_donate.setData(Uri.parse("market://details?id=com.galtatra.soundhome.donation"));
		startActivity(intent_donate);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}	
	@Override
	public void setTitle(CharSequence title) {
		// Keeps mTitle in step with the action bar title.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Syncs the drawer indicator after the state has been restored.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
//===============================================================================================
	@Override
	public void onBackPressed() {
		
		JSONObject function_browseLibrary = null;
		// Back first leaves search mode and restores data. Otherwise it exits when prev is absent
		// or marks the root with an empty uri. In every other case it browses prev, one level up.
		if(remove==true)
		{
			remove=false;	 
			
			search.setBackgroundResource(R.drawable.ic_search);	  
			e_search.setText("");
			if(data!=null){
				
				// Same rebuild as the remove button: full list, keyboard hidden, and a tap handler
				// that reads data.
				listAdapter = new MyJSONArrayAdapter_datbase_1_library(Webradio_first_activity_1_new.this,height_, data);	

				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);

				mainListView.setAdapter(listAdapter);
				
				mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> av, final View v, final int pos, final long id) {		
						JSONObject function_browseLibrary = null;
						String type=null;
						String uri=null;
						String title=null;
						String service=null;	
						String album_url_radio = null;
						
						JSONObject function_add_play = null;
						try {
							JSONObject line = data.getJSONObject(pos);						
							
							if (!line.isNull("type")) {
								type = line.getString("type");
							}
							if (!line.isNull("uri")) {
								uri = line.getString("uri");
								current_uri=uri;							
							}	
							if (!line.isNull("title")) {
								title = line.getString("title");
							}	
							if (!line.isNull("service")) {
								service = line.getString("service");
							}	
							if (!line.isNull("albumart")) {
								album_url_radio = line.getString("albumart");
							}	

							if (type!=null && ((type.compareTo("folder") == 0) || (type.compareTo("mywebradio-category") == 0) || 
								(type.compareTo("radio-favourites") == 0) || (type.compareTo("radio-category") == 0))) 
							{
								function_browseLibrary = new JSONObject().put("uri", uri);
							}
							else if (service!=null && service.compareTo("webradio")==0)
							{
								function_add_play = new JSONObject().put("uri", uri).put("title", title).put("albumart", album_url_radio).put("service", service);
							}
							else
								function_add_play = new JSONObject().put("uri", uri).put("title", title).put("service", service);
						} catch (JSONException e) {				
							Log.e("log_tag", "2 - error on JSON function_browseLibrary:" + e);
							e.printStackTrace();
						}		
		
						if(function_browseLibrary!=null)
						{
							Log.e("log_tag", "function_browseLibrary:" + function_browseLibrary);
							if(uri.compareTo("albums://")==0)
							{
								// start a new intent
								Intent intent_album = new Intent(Webradio_first_activity_1_new.this, Datbase_album_activity_1_new_grid.class);						
								intent_album.putExtra("ip", ip_str);
								intent_album.putExtra("songid",songid);							
								startActivity(intent_album);
							}
							else if(uri.compareTo("artists://")==0)
							{
								// start a new intent
								Intent intent_artist = new Intent(Webradio_first_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);						
								intent_artist.putExtra("ip", ip_str);	
								intent_artist.putExtra("songid",songid);							
								startActivity(intent_artist);
							}
							else
							{
								msocket.attemptSend("browseLibrary", function_browseLibrary);	
							
								msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
									@Override
									public void call(final Object... args) {				
										msocket.mSocket.off("pushBrowseLibrary");
										JSONArray temp_lists=null;
										try {			
											JSONObject temp = (JSONObject) args[0];
											temp = temp.getJSONObject("navigation");
											if(!temp.isNull("prev"))
											{
												prev = temp.getJSONObject("prev");
												if(prev.getString("uri").compareTo("/")==0)
													prev=new JSONObject("{\"uri\":\"\"}");
											}
											if(!temp.isNull("lists"))
												temp_lists = temp.getJSONArray("lists");
											if(temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
												set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
											if(temp_lists!=null && temp_lists.length()>=2 && !temp_lists.getJSONObject(1).isNull("items"))
												data01 = temp_lists.getJSONObject(1).getJSONArray("items");	
										}catch (JSONException e) {
											e.printStackTrace();
										}	
										Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {		
												Set_BrowseLibrary();		
											}
										});	
									}
								});
							}	
						}
						else if(function_add_play!=null)
						{
							new sendaddplay().execute(function_add_play);				
						}									
					}
				});
			}
		
		}
		else if(prev==null || prev.optString("uri").compareTo("")==0)
		{
			// At the root the activity finishes normally, which then runs onStop and closes the
			// socket.
			super.onBackPressed();
		}
		else
		{		
			// prev is sent as it came from the server, as the browse request object.
			if (prev!=null && !prev.isNull("uri"))
				function_browseLibrary = prev;
			
			if(function_browseLibrary!=null)
			{		
				msocket.attemptSend("browseLibrary", function_browseLibrary);	
				msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
					@Override
					public void call(final Object... args) {				
						msocket.mSocket.off("pushBrowseLibrary");

						JSONArray temp_lists=null;
						try {			
							JSONObject temp = (JSONObject) args[0];
							temp = temp.getJSONObject("navigation");
							if(!temp.isNull("prev"))
							{
								prev = temp.getJSONObject("prev");
								if(prev.getString("uri").compareTo("/")==0)
									prev=new JSONObject("{\"uri\":\"\"}");
							}
							if(!temp.isNull("lists"))
								temp_lists = temp.getJSONArray("lists");
							if(temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
								set_data(temp_lists.getJSONObject(0).getJSONArray("items"));	
							if(temp_lists!=null && temp_lists.length()>=2 && !temp_lists.getJSONObject(1).isNull("items"))
								data01 = temp_lists.getJSONObject(1).getJSONArray("items");			
						}catch (JSONException e) {
							e.printStackTrace();
						}
						Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {		
								Set_BrowseLibrary();		
							}
						});	
					}
				});
			}
		}
		// Both flags reset after any back press, so a list opened from here uses the normal
		// adapter and the add-to-favourites long press.
		favourites=false;
		mywebradio=false;
	}
	
	// the lists the taps read are replaced on the UI thread only, where the adapter is updated
	private void set_data(final JSONArray items)
	{
		// Assigning on the UI thread keeps data from changing while a tap handler reads it.
		// Runnables posted from one socket thread run in order, so this one runs before the
		// Set_BrowseLibrary posted right after it.
		Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				data = items;
			}
		});
	}

	private void set_new_data(final JSONArray items)
	{
		// Same ordering as set_data: the assignment is queued before the runnable that shows the
		// result count, so that runnable reads the new array.
		Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new_data = items;
			}
		});
	}
	
	private void Set_BrowseLibrary()
	{		
		// Rebuilds the list from data and data01, installs fresh tap and long-press handlers and
		// saves the list state. With data null it only shows a toast.
		if(data!=null){
			
			JSONArray Njarray= new JSONArray();  
			
			// Merge both lists, leaving out the "top500" and "byGenre" folders
			try {		
				// Copies rows from both lists in order, leaving out the radio/top500 and
				// radio/byGenre entries. For example, data with 3 rows, one of them radio/top500,
				// plus data01 with 2 rows gives a data of 4 rows.
				for(int i=0; i<data.length();i++)
				{			
					if(!(data.getJSONObject(i).getString("uri").compareTo("radio/top500")==0 || data.getJSONObject(i).getString("uri").compareTo("radio/byGenre")==0))
					{
						Njarray.put(data.get(i));
					}		    
				}
				if(data01!=null)
				{		
					for(int i=0; i<data01.length();i++)
					{			
						if(!(data01.getJSONObject(i).getString("uri").compareTo("radio/top500")==0 || data01.getJSONObject(i).getString("uri").compareTo("radio/byGenre")==0))
						{
							Njarray.put(data01.get(i));
						}		    
					}
					// Cleared so that the same second list is not appended again on the next
					// redraw.
					data01=null;
				}						
				// Reached only when every row has a string uri. A row without one throws in the
				// loop, the exception is printed, and data stays as it was.
				data=Njarray;				
			} catch (Exception e) {					
				e.printStackTrace();
			}				
				
			// The mywebradio flag, set by the last tapped folder, picks the adapter class. Both
			// adapters get the same rows and row height.
			if(mywebradio==true)
			{
				MyJSONArrayAdapter_mywebradio_1_library listAdapter_mywebradio = new MyJSONArrayAdapter_mywebradio_1_library(Webradio_first_activity_1_new.this,height_, data);
				mainListView.setAdapter(listAdapter_mywebradio);
			}
			else
			{
				listAdapter = new MyJSONArrayAdapter_datbase_1_library(Webradio_first_activity_1_new.this,height_, data);	
				mainListView.setAdapter(listAdapter);	
			}								
			mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, final View v, final int pos, final long id) {		
					JSONObject function_browseLibrary = null;
					String type=null;
					String uri=null;
					String title=null;
					String service=null;	
					String album_url_radio = null;
					
					JSONObject function_add_play = null;
					try {
						// Rows are read from the merged data, which is the array the adapter was
						// built from, so list positions match.
						JSONObject line = data.getJSONObject(pos);						
						
						if (!line.isNull("type")) {
							type = line.getString("type");
						}
						if (!line.isNull("uri")) {
							uri = line.getString("uri");
							current_uri=uri;								
						}	
						if (!line.isNull("title")) {
							title = line.getString("title");
						}	
						if (!line.isNull("service")) {
							service = line.getString("service");
						}	
						if (!line.isNull("albumart")) {
							album_url_radio = line.getString("albumart");	
						}	

						// Opening a folder also sets the two flags. radio-favourites turns on
						// favourites, mywebradio-category turns on mywebradio, and any other
						// folder type clears both.
						if (type!=null && ((type.compareTo("folder") == 0) || (type.compareTo("mywebradio-category") == 0) || (type.compareTo("radio-favourites") == 0) || (type.compareTo("radio-category") == 0))) 
						{			
							if(type.compareTo("radio-favourites")==0)
								favourites=true;
							else
								favourites=false;
							
							if(type.compareTo("mywebradio-category")==0)
								mywebradio=true;
							else
								mywebradio=false;
							
							function_browseLibrary = new JSONObject().put("uri", uri);
						}
						else if (service!=null && service.compareTo("webradio")==0)
						{
							// Unlike the other handlers, a row with a null type and a non-webradio
							// service builds nothing, so tapping it does nothing.
							function_add_play = new JSONObject().put("uri", uri).put("title", title).put("albumart", album_url_radio).put("service", service);
						}
						else if (type!=null)
							function_add_play = new JSONObject().put("uri", uri).put("title", title).put("service", service);
					} catch (JSONException e) {				
						Log.e("log_tag", "8 - error on JSON function_browseLibrary:" + e);
						e.printStackTrace();
					}		

					if(function_browseLibrary!=null)
					{
						if(uri.compareTo("albums://")==0)
						{
							// start a new intent
							Intent intent_album=new Intent(Webradio_first_activity_1_new.this, Datbase_album_activity_1_new_grid.class);						
							intent_album.putExtra("ip", ip_str);				
							intent_album.putExtra("songid",songid);					
							startActivity(intent_album);
						}
						else if(uri.compareTo("artists://")==0)
						{
							// start a new intent
							Intent intent_artist=new Intent(Webradio_first_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);						
							intent_artist.putExtra("ip", ip_str);			
							intent_artist.putExtra("songid",songid);						
							startActivity(intent_artist);
						}
						else if(uri.length()>10 && uri.substring(0, 10).compareTo("playlists/")==0)
						{
							// start a new intent
							Intent intent_playlist=new Intent(Webradio_first_activity_1_new.this, Datbase_Playlist_listsong_activity_1_new.class);						
							intent_playlist.putExtra("ip", ip_str);			
							intent_playlist.putExtra("songid",songid);
							intent_playlist.putExtra("uri_to_pass",uri);						
							startActivity(intent_playlist);
						}
						else
						{			
							msocket.attemptSend("browseLibrary", function_browseLibrary);			
							msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
								@Override
								public void call(final Object... args) {	
									msocket.mSocket.off("pushBrowseLibrary");
									JSONArray temp_lists=null;
									try {												
										JSONObject temp = (JSONObject) args[0];
										temp = temp.getJSONObject("navigation");
										if(!temp.isNull("prev"))
										{
											prev = temp.getJSONObject("prev");
											if(prev.getString("uri").compareTo("/")==0)
												prev=new JSONObject("{\"uri\":\"\"}");
										}
										if(!temp.isNull("lists"))
											temp_lists = temp.getJSONArray("lists");
										if(temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
											set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
										if(temp_lists!=null && temp_lists.length()>=2 && !temp_lists.getJSONObject(1).isNull("items"))
											data01 = temp_lists.getJSONObject(1).getJSONArray("items");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Set_BrowseLibrary();	
										}
									});	
								}
							});							
						}
					}
					else if(function_add_play!=null)
					{
						new sendaddplay().execute(function_add_play);
					}
				}
			});				
			// Long press on a folder browses it like a tap. On a station it asks to add it to
			// favourites, or to remove it when the list came from the favourites folder.
			mainListView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override		
				public boolean onItemLongClick(AdapterView<?> av, final View v,  final int pos, final long id) {		
					JSONObject function_browseLibrary = null;
					String type=null;
					String uri=null;
					String title=null;
					String service=null;
					
					JSONObject function_add_radio_favourites = null;
					JSONObject function_delete_radio_favourites = null;
					
					try {
						JSONObject line = data.getJSONObject(pos);						
				
						if (!line.isNull("type")) {
							type = line.getString("type");
						}
						if (!line.isNull("uri")) {
							uri = line.getString("uri");
							current_uri=uri;						
						}	
						if (!line.isNull("title")) {
							title = line.getString("title");
						}	
						if (!line.isNull("service")) {
							service = line.getString("service");
						}											
						// A row without a type builds no request, and the press is then only
						// consumed.
						if(type!=null)
						{
							if ((type.compareTo("folder") == 0) || (type.compareTo("mywebradio-category") == 0) || (type.compareTo("radio-favourites") == 0) || (type.compareTo("radio-category") == 0)) 
							{
								if(type.compareTo("radio-favourites")==0)
									favourites=true;
								else
									favourites=false;
								
								function_browseLibrary = new JSONObject().put("uri", uri);		
							}
							else if (type!=null && favourites==false)
							{
								// The favourites flag set by the last opened folder decides
								// between adding and removing. Adding sends uri, title and
								// service, and removing sends only uri and service.
								function_add_radio_favourites = new JSONObject().put("uri", uri).put("title", title).put("service", service);
							}	
							else if (type!=null && favourites==true)
							{
								function_delete_radio_favourites = new JSONObject().put("uri", uri).put("service", service);
							}
						}				
					} catch (JSONException e) {				
						Log.e("log_tag", "9 - error on JSON function_browseLibrary:" + e);
						e.printStackTrace();
					}							
		
					final JSONObject function_add_radio_favourites_f = function_add_radio_favourites;
					final JSONObject function_delete_radio_favourites_f = function_delete_radio_favourites;
					if(function_browseLibrary!=null)
					{				
						if(uri.compareTo("albums://")==0)
						{
							// start a new intent
							Intent intent_album=new Intent(Webradio_first_activity_1_new.this, Datbase_album_activity_1_new_grid.class);						
							intent_album.putExtra("ip", ip_str);	
							intent_album.putExtra("songid",songid);			
							startActivity(intent_album);
						}
						else if(uri.compareTo("artists://")==0)
						{
							// start a new intent
							Intent intent_artist=new Intent(Webradio_first_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);						
							intent_artist.putExtra("ip", ip_str);	
							intent_artist.putExtra("songid",songid);					
							startActivity(intent_artist);
						}
						else
						{	
							msocket.attemptSend("browseLibrary", function_browseLibrary);			
							msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
								@Override
								public void call(final Object... args) {	
									msocket.mSocket.off("pushBrowseLibrary");		
									JSONArray temp_lists=null;									
									try {												
										JSONObject temp = (JSONObject) args[0];
										temp = temp.getJSONObject("navigation");
										if(!temp.isNull("prev"))
										{
											prev = temp.getJSONObject("prev");
											if(prev.getString("uri").compareTo("/")==0)
												prev=new JSONObject("{\"uri\":\"\"}");
										}
										if(!temp.isNull("lists"))
											temp_lists = temp.getJSONArray("lists");								
										if(temp_lists!=null && !temp_lists.getJSONObject(0).isNull("items"))
											set_data(temp_lists.getJSONObject(0).getJSONArray("items"));
										if(temp_lists!=null && temp_lists.length()>=2 && !temp_lists.getJSONObject(1).isNull("items"))
											data01 = temp_lists.getJSONObject(1).getJSONArray("items");	
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Set_BrowseLibrary();		
										}
									});	
								}
							});
						}
					}
					else if(function_add_radio_favourites!=null)
					{		
						AlertDialog.Builder builder_start = new AlertDialog.Builder(Webradio_first_activity_1_new.this);
						builder_start.setIcon(R.drawable.ic_radio)
						.setCancelable(true)
						.setTitle(getString(R.string.radio_add_favourites_title))
						.setMessage(getString(R.string.radio_add_favourites_field))
						.setPositiveButton(getString(R.string.yes), 

						new DialogInterface.OnClickListener() {
							@Override	
							public void onClick(DialogInterface dialog, int id) {
							
								// The confirmation toast appears as soon as the request is sent,
								// without waiting for any reply.
								msocket.attemptSend("addToFavourites", function_add_radio_favourites_f);
								Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast toast_err=Toast.makeText(Webradio_first_activity_1_new.this, R.string.radio_add_favourites,Toast.LENGTH_SHORT);
										toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
										toast_err.setDuration(Toast.LENGTH_SHORT);
										toast_err.show();			
									}
								});
							}
						}).setNegativeButton(getString(R.string.no), null).show();
					}				
					else if(function_delete_radio_favourites!=null)
					{		
						AlertDialog.Builder builder_start_del = new AlertDialog.Builder(Webradio_first_activity_1_new.this);
						builder_start_del.setIcon(R.drawable.ic_radio)
						.setCancelable(true)
						.setTitle(getString(R.string.radio_delete_favourites_title))
						.setMessage(getString(R.string.radio_delete_favourites_field))
						.setPositiveButton(getString(R.string.yes), 

						new DialogInterface.OnClickListener() {
							@Override	
							public void onClick(DialogInterface dialog, int id) {		
								msocket.attemptSend("removeFromFavourites", function_delete_radio_favourites_f);
								// After a removal the server's next pushBrowseLibrary event
								// triggers the toast and a restart of this screen with the same ip
								// and songid.
								msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
									@Override
									public void call(final Object... args) {
										Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast toast_err=Toast.makeText(Webradio_first_activity_1_new.this, R.string.radio_delete_favourites,Toast.LENGTH_SHORT);
												toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
												toast_err.setDuration(Toast.LENGTH_SHORT);
												toast_err.show();
											
												msocket.mSocket.off("pushBrowseLibrary");
											
												// reload the activity so the favourites list is refreshed
												Intent intent = new Intent(Webradio_first_activity_1_new.this, Webradio_first_activity_1_new.class);
												intent.putExtra("ip", ip_str);
												intent.putExtra("songid",songid);
												startActivity(intent);
												// Finishing this instance keeps the outdated list
												// out of the back stack once the fresh copy starts.
												finish();
											}
										});			
									}
								});
							}
						}).setNegativeButton(getString(R.string.no), null).show();
					}				
					// Always returns true, so a long press never also fires the tap handler.
					return onLongListItemClick(v, pos, id);
				}
			});
			
			// Saving the state here makes onResume restore the list position instead of reloading
			// the root after the user returns from another screen.
			state = mainListView.onSaveInstanceState();	
		}
		else
		{
			// Reached when no browse reply has delivered items, for example when the first reply
			// could not be parsed.
			Log.i("log_tag", "[WebRadio Library] data====null");
			Toast toast_err=Toast.makeText(Webradio_first_activity_1_new.this, R.string.no_reach_off,Toast.LENGTH_SHORT);
			toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
			toast_err.setDuration(Toast.LENGTH_SHORT);
			toast_err.show();
		}
	}	
//==================================================================================================================================================================================
	private class sendaddplay extends AsyncTask<JSONObject, Void, String> {
		/**
		 * Plays one row: the spinner is shown on the UI thread, addPlay is sent in the background,
		 * and after that a pushState listener waits for the "play" status before opening the
		 * player.
		 */
		@Override
		protected void onPreExecute(){		
			myProgressBar=(ProgressBar) findViewById(R.id.progressBar_db);
			// Tints the indeterminate spinner by multiplying it with a fixed ARGB colour.
			myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
			myProgressBar.setVisibility(ProgressBar.VISIBLE);
		}
		@Override
		protected String doInBackground(JSONObject... params) {
			JSONObject function_addplay = params[0];
			Log.e("log_tag", "Started SendAddPlay pos: " + function_addplay);
			if (function_addplay != null) 
			{	
				msocket.attemptSend("addPlay", function_addplay);
				Log.i("log_tag", "1 - Webradio addplay sent");

				// The return value only tells onPostExecute whether a request was sent, so null
				// appears only when the task got a null object.
				return "true";
			} 
			else
			{
				Log.e("log_tag", "JSON function to function_addplay is null!");		
				return null;
			}	
		}
		@Override
		protected void onPostExecute(String pos){
			if(pos!=null)
			{	
				Log.e("log_tag", "Postexecute - pos!=0: " + pos);
				// Every later pushState event runs this check until a "play" status arrives. Other
				// states leave the spinner visible and the listener in place.
				msocket.mSocket.on("pushState", new Emitter.Listener() {
					@Override
					public void call(final Object... args) {		
						dontclick = false;
						JSONObject reply = (JSONObject) args[0];
						if (reply != null) {
							try {
								if(!reply.isNull("status") && reply.getString("status").compareTo("play")==0)
								{
									Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											myProgressBar.setVisibility(ProgressBar.GONE); 
										}
									});	
									Intent intent = new Intent(Webradio_first_activity_1_new.this, Player_activity_1_new.class);
									intent.putExtra("ip", ip_str);
									intent.putExtra("new_pb", -1);	
									// off("pushState") removes all listeners for that event,
									// including the volume listener. From then on volume_ok and
									// dontclick are no longer updated on this socket until the
									// next onResume adds a new listener.
									msocket.mSocket.off("pushState");
									startActivity(intent);	
								}
							} catch (JSONException e) {				
								Log.e("log_tag", "1 - Error on sending \"addPlay\" command: " + e);
								msocket.mSocket.off("pushState");
								e.printStackTrace();
							}					
						}
					}
				});
			}
			else
			{
				// Only reached when no request was sent. It hides the spinner and reports the
				// server as unreachable.
				Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {							
						myProgressBar.setVisibility(ProgressBar.GONE);	
						Toast toast_err=Toast.makeText(Webradio_first_activity_1_new.this, R.string.no_reach_off,Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
						toast_err.show();
					}
				});
			}	
		}
	}	
	
	/**
	 * Enqueues by name through the enqueue command and shows a toast when the next pushQueue event
	 * arrives.
	 */
	public void enqueue_pl(String title)
	{
		JSONObject function_addpl = null;
		try {
			// The name is placed into JSON text by concatenation, so a title containing a double
			// quote or backslash can make parsing fail. Then only the log entry below is written,
			// and nothing is sent.
			function_addpl = new JSONObject("{\"name\":\""+ title + "\"}");
		} catch (JSONException e) {				
			Log.e("log_tag", "MyJSONArray WebRadio library - error on JSON function_add_song:" + e);
			e.printStackTrace();
		}
		
		if (function_addpl != null) 
		{			
			msocket.attemptSend("enqueue", function_addpl);			
		} 
		else 
		{
			Log.e("log_tag", "MyJSONArray WebRadio library - function_addpl IS NULL");
		}

		// One-shot listener: it removes itself on the first pushQueue event, whichever request
		// caused that event.
		msocket.mSocket.on("pushQueue", new Emitter.Listener() {
			@Override
			public void call(final Object... args) {
				msocket.mSocket.off("pushQueue");
				Webradio_first_activity_1_new.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast toast_err=Toast.makeText(Webradio_first_activity_1_new.this, R.string.add,Toast.LENGTH_SHORT);
						toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
						toast_err.setDuration(Toast.LENGTH_SHORT);
						toast_err.show();
					}
				});		
			}
		});				
	} 
	
	public void check_volume()
	{
		// The server answers getState with a pushState event, which the volume listeners read.
		msocket.attemptSend("getState");

	}	
	private void SetVolumeLevel(int progress) {
		// Sends the absolute level 0..100, not a step.
		msocket.attemptSend("volume", progress);

	}	
//==================================================================================================================================================================================	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys change the server volume instead of the device volume. Each key-down,
		// including repeats while the key is held, moves volume_ok by volume_step within 0..100,
		// and the release sends the result once. For example, 98 with a step of 5 becomes 100 on
		// the press, and 100 is sent on release.
		boolean catched=true;
		final int action = event.getAction();
		final int keyCode = event.getKeyCode();
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (action == KeyEvent.ACTION_UP) 
				{        
					// Nothing is sent while dontclick is set. The local value still changes, and
					// the next release after a pushState reply sends it.
					if(volume_ok>=0 && volume_ok<=100 && dontclick==false)
					{
						dontclick = true;
						SetVolumeLevel(volume_ok);
					}
				}    
				if (action == KeyEvent.ACTION_DOWN){	
					volume_ok=volume_ok+volume_step;
					if(volume_ok>100)
						volume_ok=100;
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (action == KeyEvent.ACTION_UP) 
				{        
					if(volume_ok>=0 && volume_ok<=100 && dontclick==false)
					{
						dontclick = true;
						SetVolumeLevel(volume_ok);
					}
				}    
				if (action == KeyEvent.ACTION_DOWN){	
					volume_ok=volume_ok-volume_step;
					if(volume_ok<0)
						volume_ok=0;
				}                 
				break;
			default:
				// Every other key takes the normal path. For the volume keys true is returned, so
				// the device volume is left unchanged.
				catched = super.dispatchKeyEvent(event);
				break;
		}
		return catched;	        
	}
//==================================================================================================================================================================================	
	@Override
	protected void onDestroy() {
		//Disconnect from server when activity is destroyed
		if(msocket!=null){
			// Closing here and clearing the flag keeps a later instance from believing it is
			// connected.
			msocket.Close_volumio_ms();
			socket_connected=false;
		}
		Log.i("log_tag", "WebRadio OnDestroy - Closed and Socket Destroyed!");
		super.onDestroy();
	}
   
	@Override
	protected void onStop() {
		//Disconnect from server when activity is stopped
		if(msocket!=null){	       		
			// Every stop closes the socket, so onResume builds a new one and registers its
			// listeners again when the user comes back.
			msocket.Close_volumio_ms();
			socket_connected=false;
		}	     
		Log.i("log_tag", "WebRadio onStop - App stopped - Socket Destroyed");
		super.onStop();
	}

        
//===============================================================================================	 
	private boolean netCheckin() {
		// Counts as connected when Wi-Fi reports connected or the supplicant state maps to
		// OBTAINING_IPADDR. Any exception, such as a null NetworkInfo, leaves the result false.
		boolean connected = false;

		// Check if wifi 
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE); 
		SupplicantState s = wifiManager.getConnectionInfo().getSupplicantState();
		NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(s);   	
		try {
			ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi.isConnected() || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
				connected = true;		       
			}
		} catch (Exception e) {
		}
		return connected;
	}
//===============================================================================================
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		// Passes every touch to onTouchEvent before the views see it, so swipes are detected over
		// the list too. The result of that call is ignored.
		onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		// The touch event right after a swipe skips detection, so it cannot start a second screen.
		if(swapped){ 
			swapped = false;
			return super.onTouchEvent(event); 
		}

		switch(event.getAction()) { 
			case MotionEvent.ACTION_DOWN: 
				x1 = event.getX();
				break; 
			case MotionEvent.ACTION_UP: 
				x2 = event.getX();
				float deltaX = x2 - x1;
				float deltaXr = x1 - x2;
				// A right swipe of more than 500 px opens the database screen, and a left swipe of
				// the same size opens the media server screen. For example, a down at x=100 and an
				// up at x=700 gives deltaX 600 and opens the database screen.
				if (deltaX > MIN_DISTANCE)
				{
					startDatabase(2);
					swapped = true;               
				}
				else if (deltaXr > MIN_DISTANCE)
				{
					startMediaserver(4);
					swapped = true;
				}
				break; 
		} 

		return super.onTouchEvent(event); 
	}
}
