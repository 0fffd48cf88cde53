/*
 * Shows a remote library list fetched over a socket with the browse URI "Last_100", lets the user
 * filter it by title, and turns taps into socket commands or into other screens. onCreate builds
 * the socket, drawer, search box and Enter-key handler. onResume reconnects when needed, asks for
 * the volume, and then either restores the saved list position or sends browseLibrary; the
 * pushBrowseLibrary reply fills data and calls Set_BrowseLibrary on the UI thread. The fields
 * data, prev, remove and state link these paths: the full list, the back-navigation target, the
 * filtered-view flag and the saved list position. Volume keys change a local level that is sent
 * when the key is released, and onStop and onDestroy close the socket.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "ip" and "songid" intent extras and passes them on to most screens it opens, so every
 * drawer and list target talks to the same server address.
 */
public class Datbase_last100_listsong_activity_1_new extends Activity {

    ProgressBar myProgressBar=null;
    private ListView mainListView;
    /**
     * Adapter over whichever array is shown, either data for the full list or a filtered copy; it
     * is rebuilt rather than updated each time the shown array changes.
     */
    private MyJSONArrayAdapter_last100_listsong_1 listAdapter;
    private MyJSONArrayAdapter_datbase_1_sources listAdapter_sources;
    String ip_str;
    SharedPreferences pref;
    Button back, search;
    EditText e_search;
    /**
     * Row height given to every list adapter, set in onCreate to one eighth of the screen width.
     */
    int height_;
    /**
     * Stays 0 when the launching intent has no "songid" extra; it is only passed along to other
     * screens.
     */
    int songid=0;
    /**
     * List view state saved by Set_BrowseLibrary after the list is filled; while it is non-null,
     * onResume restores the scroll position instead of asking the server for the list again.
     */
    Parcelable state;
    /**
     * Unfiltered items from the latest pushBrowseLibrary reply; search results go into new arrays,
     * so this one stays whole and resetting the filter can rebuild from it.
     */
    JSONArray data;
    /**
     * True while a filtered list is shown and the search button shows the remove icon; the search
     * button, back key, menu and onResume check it to decide whether to reset the filter.
     */
    boolean remove=false;
    boolean albums=false;
    boolean artists=false;
    boolean files=true;
    /**
     * Set on a volume-key release when a volume command is sent, and cleared by every pushState
     * reply, so a new volume command waits for a reply; volatile because the socket listener
     * clears it from another thread.
     */
    volatile boolean dontclick=false;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mdrawertitles;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private Drawer_ListAdapter listAdapter_drawer;
    /**
     * Written by the socket "connect" listener on the socket's thread and polled by the wait loops
     * in onCreate and onResume, hence volatile.
     */
    volatile boolean socket_connected=false;
    /**
     * Socket wrapper; it is replaced in onResume when not connected and closed in onStop and
     * onDestroy.
     */
    Volumio_ms msocket=null;

    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String PREFS_CURRENT = "prefsCurrent";
    public static final String PREFS_IP1 = "prefsIp1";
    public static final String PREFS_IP2 = "prefsIp2";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_IP4 = "prefsIp4";
    public static final String PREFS_IP5 = "prefsIp5";
    public static final String PREFS_IP_ARRAY = "prefsIparray";
    /**
     * Preference key for how many volume units one key press moves; onResume reads it with a
     * default of 1.
     */
    public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
    String room_curr ="";
    /**
     * Local volume estimate in 0..100, seeded from pushState replies and stepped by the volume
     * keys before it is sent.
     */
    volatile int volume_ok =0;
    int volume_step=1;
    /**
     * Navigation "prev" object from the latest browse reply; onBackPressed browses to its uri, and
     * an empty uri means leave for the first database screen.
     */
    JSONObject prev=null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Log.e("log_tag", "Datbase OnCreate!");
        setContentView(R.layout.database_activity_drawer);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The same preferences supply the current room below and store the server address.
        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras leave ip_str null and songid at 0.
            ip_str = extras.getString("ip");
            songid=extras.getInt("songid");
        }

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth(); // deprecated
        // Rows are one eighth of the width; for example, a display 1080 pixels wide gives rows 135
        // pixels high.
        height_=width/8;

        getActionBar().setIcon(R.drawable.logo);

        // The flag always starts false in a new instance, so onCreate always builds a socket; the
        // connect listener sets the flag from the socket's thread.
        if (!socket_connected) {
            // The server address is the given host on port 3000.
            String server_url = "http://" + ip_str + ":3000";
            msocket = new Volumio_ms(server_url);
            msocket.mSocket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    socket_connected = true;
                }
            });
        }

        // wait for the socket to connect
        int timer_socket=0;
        boolean exit=false;
        // Polls every 100 ms. The timer reaches 3100 on the 31st pass, which exceeds 3000, so the
        // wait lasts at most about 3.1 seconds and ends sooner once the connect listener sets
        // socket_connected. onCreate does not go on until the loop ends.
        while (!exit && !socket_connected) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            timer_socket=timer_socket+100;
            if (timer_socket>3000){ //after 3 sec no socket anyway!
                exit=true;
            }
        }

        // Null when no current room has ever been saved.
        room_curr=pref.getString(PREFS_CURRENT, null);

        // get drawer titles from resources
        mdrawertitles = getResources().getStringArray(R.array.drawer_list);

        // get drawer from view
        mTitle = mDrawerTitle = getTitle();
        // Index 2 of the drawer titles is this screen, matching case 2 in selectItem.
        getActionBar().setTitle(mdrawertitles[2]);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // set up the drawer's list view with items and click listener
        listAdapter_drawer=new Drawer_ListAdapter(this, mdrawertitles);
        mDrawerList.setAdapter(listAdapter_drawer);

        // Drawer taps go through selectItem, which maps each position to a screen.
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mTitle = mDrawerTitle = getTitle();
        // The toggle swaps the title between the drawer title and the fixed "Last 100" text as the
        // drawer opens and closes, and redraws the options menu each time.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.app_name,  /* "open drawer" description for accessibility */
                R.string.about  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // The closed-drawer title is fixed text, the same text onResume sets.
                getActionBar().setTitle("Last 100");
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        // Registering the toggle as the drawer listener lets drawer slides drive the title changes
        // above and the action bar icon.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences.Editor editor_name = pref.edit();
        // Saves the address this screen was opened with under PREFS_IP_ARRAY; commit writes
        // synchronously before the setup continues.
        editor_name.putString(PREFS_IP_ARRAY, ip_str);
        // Commit the edits!
        editor_name.commit();

        search = (Button) findViewById(R.id.search);
        e_search = (EditText) findViewById(R.id.e_search);
        mainListView = (ListView) findViewById(R.id.mainListView);
        // Single-choice mode lets the list mark one row as checked.
        mainListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        //first thing, check volume!
        check_volume();
        // Handles the pushState reply to the getState request sent just above. It updates
        // volume_ok and clears dontclick so volume keys can send again. It runs on the socket
        // thread, so only the error toast is posted to the UI thread.
        msocket.mSocket.on("pushState", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                dontclick=false;
                JSONObject reply = (JSONObject) args[0];

                String volume_str;
                try {
                    // A null or absent volume leaves volume_ok unchanged; only a non-empty string
                    // is parsed.
                    if (!reply.isNull("volume")) {
                        volume_str = reply.getString("volume");
                        if (volume_str != null){
                            if (volume_str.compareTo("")!=0){
                                volume_ok=Integer.parseInt(volume_str);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e("log_tag", "Error on sending \"getState\" command: " + e);
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast toast_err = Toast.makeText(Datbase_last100_listsong_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                            toast_err.show();
                        }
                    });
                }
            }
        });

        // Only Set_BrowseLibrary sets state, so this restores a position only if that method has
        // already run in this instance.
        if (state!=null){
            mainListView.onRestoreInstanceState(state);
        }

        // Long clicks are consumed through onLongListItemClick, which returns true;
        // Set_BrowseLibrary later replaces this listener with one that acts on the pressed item.
        mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
            return Datbase_last100_listsong_activity_1_new.this.onLongListItemClick(v, pos, id);
            }
        });


        /**
         *
         * ==================SEARCH----->
         *
         */

        search.setOnClickListener(new View.OnClickListener() {
            // The button toggles: with a filter shown it restores the full list, and otherwise it
            // filters data by the typed text.
            public void onClick(View v) {

                String search_str=e_search.getText().toString();
                // Reset branch: it clears the text, restores the search icon and rebuilds the
                // adapter from data. A new click listener is needed because row positions once
                // again index data rather than the filtered array.
                if (remove==true){
                    remove=false;
                    search.setBackgroundResource(R.drawable.ic_search);
                    e_search.setText("");
                    if (data!=null){
                        // Nothing is rebuilt when no list has arrived yet, but the text and icon
                        // are still reset.
                        listAdapter = new MyJSONArrayAdapter_last100_listsong_1(Datbase_last100_listsong_activity_1_new.this,height_,data);

                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);

                        mainListView.setAdapter(listAdapter);
                        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> av, View v, int pos,
                                                    long id) {


                                JSONObject function_browseLibrary = null;
                                String type = null, uri = null, title=null, service=null;
                                JSONObject function_add_play = null;

                                JSONObject line;
                                try {
                                    line = data.getJSONObject(pos);

                                    if (!line.isNull("type")) {
                                        type = line.getString("type");
                                    }

                                    if (!line.isNull("uri")) {
                                        uri = line.getString("uri");
                                    }
                                    if (!line.isNull("title")) {
                                        title = line.getString("title");
                                    }
                                    if (!line.isNull("service")) {
                                        service = line.getString("service");
                                    }

                                    if (type != null) {
                                        if (type.compareTo("folder") != 0) {
                                            // String.valueOf turns a missing field into the text
                                            // "null" instead of leaving it out of the command.
                                            function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
                                        } else if (type.compareTo("folder") == 0) {
                                            function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
                                        }
                                    }

                                } catch (JSONException e) {

                                    Log.e("log_tag", "2 - error on JSON function_browseLibrary:" + e);
                                    e.printStackTrace();
                                }

                                if (function_browseLibrary != null) {
                                    if (uri.compareTo("albums://") == 0) {
                                        Intent intent_album = new Intent(Datbase_last100_listsong_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
                                        intent_album.putExtra("ip", ip_str);
                                        intent_album.putExtra("songid", songid);
                                        startActivity(intent_album);
                                    }else if (uri.compareTo("artists://") == 0) {
                                        Intent intent_artist = new Intent(Datbase_last100_listsong_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
                                        intent_artist.putExtra("ip", ip_str);
                                        intent_artist.putExtra("songid", songid);
                                        startActivity(intent_artist);
                                    }else {
                                        // The reply to this browse comes back as
                                        // pushBrowseLibrary, which replaces data and redraws the
                                        // list through Set_BrowseLibrary.
                                        msocket.attemptSend("browseLibrary", function_browseLibrary);
                                    }
                                }else if (function_add_play != null) {
                                    msocket.attemptSend("addPlay", function_add_play);
                                    Intent intent = new Intent(Datbase_last100_listsong_activity_1_new.this, Player_activity_1_new.class);
                                    intent.putExtra("ip", ip_str);
                                    // new_pb -1 is what every list tap passes to the player; the
                                    // drawer's player entry passes 1.
                                    intent.putExtra("new_pb", -1);
                                    startActivity(intent);
                                }
                            } //end onItemClick
                        });

                    }
                }
                else if (search_str!=null){
                    // Non-empty text with a loaded list starts a filter; empty text only shows the
                    // insert-text prompt.
                    if (search_str.compareTo("")!=0){
                        if (data!=null){
                            remove=true;
                            search.setBackgroundResource(R.drawable.ic_remove);

                            // Case-insensitive substring match on title, and items without a title
                            // are skipped. For example, "love" matches "Lovely Day" but never an
                            // item with no title. j counts the matches for the toast.
                            int len = data.length();
                            JSONArray new_data = new JSONArray();
                            int j=0;
                            for (int i = 0; i < len; i++) {
                                String title=null;
                                JSONObject line=null;

                                try {
                                    line = data.getJSONObject(i);
                                    if (!line.isNull("title")) {
                                        title = line.getString("title");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (title!=null) {
                                    if (title.toLowerCase().contains(search_str.toLowerCase())) {
                                        new_data.put(line);
                                        j = j + 1;
                                    }
                                }
                            }
                            // The toast is the found string, the count and the songs string; with
                            // 3 matches it shows the found text, then 3, then the songs text.
                            String toast_str = getString(R.string.found) + " " + j + " " + getString(R.string.songs);
                            Toast toast_err = Toast.makeText(Datbase_last100_listsong_activity_1_new.this, toast_str, Toast.LENGTH_SHORT);
                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                            toast_err.setDuration(Toast.LENGTH_SHORT);
                            toast_err.show();

                            // Both the adapter and the listener below use new_data, so a tapped
                            // position maps to the filtered item and not to the same index in
                            // data.
                            listAdapter = new MyJSONArrayAdapter_last100_listsong_1(Datbase_last100_listsong_activity_1_new.this, height_, new_data);

                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);

                            mainListView.setAdapter(listAdapter);
                            // Same dispatch as the full-list listener, but it reads new_data.
                            mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> av, View v, int pos,
                                                        long id) {

                                    JSONObject function_browseLibrary = null;
                                    String type = null, uri = null, title=null, service=null;
                                    JSONObject function_add_play = null;

                                    JSONObject line;
                                    try {
                                        line = new_data.getJSONObject(pos);

                                        if (!line.isNull("type")) {
                                            type = line.getString("type");
                                        }
                                        if (!line.isNull("uri")) {
                                            uri = line.getString("uri");
                                        }
                                        if (!line.isNull("title")) {
                                            title = line.getString("title");
                                        }
                                        if (!line.isNull("service")) {
                                            service = line.getString("service");
                                        }

                                        if (type != null) {
                                            if (type.compareTo("folder") != 0) {
                                                function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
                                            } else if (type.compareTo("folder") == 0) {
                                                function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
                                            }
                                        }
                                    } catch (JSONException e) {

                                        Log.e("log_tag", "3 - error on JSON function_browseLibrary:" + e);
                                        e.printStackTrace();
                                    }

                                    if (function_browseLibrary != null) {
                                        if (uri.compareTo("albums://") == 0) {
                                            Intent intent_album = new Intent(Datbase_last100_listsong_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
                                            intent_album.putExtra("ip", ip_str);
                                            intent_album.putExtra("songid", songid);
                                            startActivity(intent_album);
                                        }else if (uri.compareTo("artists://") == 0) {
                                            Intent intent_artist = new Intent(Datbase_last100_listsong_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
                                            intent_artist.putExtra("ip", ip_str);
                                            intent_artist.putExtra("songid", songid);
                                            startActivity(intent_artist);
                                        }else {
                                            msocket.attemptSend("browseLibrary", function_browseLibrary);
                                        }
                                    }else if (function_add_play != null) {
                                        msocket.attemptSend("addPlay", function_add_play);
                                        Intent intent = new Intent(Datbase_last100_listsong_activity_1_new.this, Player_activity_1_new.class);
                                        intent.putExtra("ip", ip_str);
                                        intent.putExtra("new_pb", -1);
                                        startActivity(intent);
                                    }
                                } //end onItemClick
                            });
                        }
                    }
                    else {
                        Toast toast_err = Toast.makeText(Datbase_last100_listsong_activity_1_new.this, R.string.ins_txt, Toast.LENGTH_SHORT);
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();
                    }
                }
                else {
                    Toast toast_err = Toast.makeText(Datbase_last100_listsong_activity_1_new.this, R.string.ins_txt, Toast.LENGTH_SHORT);
                    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                    toast_err.setDuration(Toast.LENGTH_SHORT);
                    toast_err.show();
                }
            }
        });
        // Focus starts in the search box, while the soft-input mode set at the start of onCreate
        // keeps the keyboard hidden.
        e_search.setFocusableInTouchMode(true);
        e_search.requestFocus();

        // Enter key-down works like the search button with two differences: empty text always
        // resets, even with no filter shown, and non-empty text always filters again from data,
        // even when a filter is already shown.
        e_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press



                    String search_str = e_search.getText().toString();
                    // Empty text acts as the reset branch of the search button.
                    if (search_str.compareTo("")==0){
                        remove = false;
                        search.setBackgroundResource(R.drawable.ic_search);
                        e_search.setText("");
                        if (data != null) {
                            listAdapter = new MyJSONArrayAdapter_last100_listsong_1(Datbase_last100_listsong_activity_1_new.this, height_, data);

                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);

                            mainListView.setAdapter(listAdapter);
                            // Same dispatch as the search button's full-list listener, with
                            // positions indexing data.
                            mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> av, View v, int pos,
                                                        long id) {

                                    JSONObject function_browseLibrary = null;
                                    String type = null, uri = null, title=null, service=null;
                                    JSONObject function_add_play = null;

                                    JSONObject line;
                                    try {
                                        line = data.getJSONObject(pos);

                                        if (!line.isNull("type")) {
                                            type = line.getString("type");
                                        }
                                        if (!line.isNull("uri")) {
                                            uri = line.getString("uri");
                                        }
                                        if (!line.isNull("title")) {
                                            title = line.getString("title");
                                        }
                                        if (!line.isNull("service")) {
                                            service = line.getString("service");
                                        }

                                        if (type != null) {
                                            if (type.compareTo("folder") != 0) {
                                                function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
                                            } else if (type.compareTo("folder") == 0) {
                                                function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
                                            }
                                        }
                                    } catch (JSONException e) {

                                        Log.e("log_tag", "4 - error on JSON function_browseLibrary:" + e);
                                        e.printStackTrace();
                                    }

                                    if (function_browseLibrary != null) {
                                        if (uri.compareTo("albums://") == 0) {
                                            Intent intent_album = new Intent(Datbase_last100_listsong_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
                                            intent_album.putExtra("ip", ip_str);
                                            intent_album.putExtra("songid", songid);
                                            startActivity(intent_album);
                                        }else if (uri.compareTo("artists://") == 0) {
                                            Intent intent_artist = new Intent(Datbase_last100_listsong_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
                                            intent_artist.putExtra("ip", ip_str);
                                            intent_artist.putExtra("songid", songid);
                                            startActivity(intent_artist);
                                        }else {
                                            msocket.attemptSend("browseLibrary", function_browseLibrary);
                                        }
                                    }else if (function_add_play != null) {
                                        msocket.attemptSend("addPlay", function_add_play);
                                        Intent intent = new Intent(Datbase_last100_listsong_activity_1_new.this, Player_activity_1_new.class);
                                        intent.putExtra("ip", ip_str);
                                        intent.putExtra("new_pb", -1);
                                        startActivity(intent);
                                    }
                                } //end onItemClick
                            });
                        }
                        // Enter is consumed whether or not a list has been loaded.
                        return true;
                    }
                    else if (search_str != null) {
                        // Filtering always starts from the full data, so a second search replaces
                        // the first rather than narrowing it.
                        if (data != null) {
                            remove = true;
                            search.setBackgroundResource(R.drawable.ic_remove);

                            int len = data.length();
                            JSONArray new_data = new JSONArray();
                            int j=0;
                            for (int i = 0; i < len; i++) {
                                String title=null;
                                JSONObject line=null;

                                try {
                                    line = data.getJSONObject(i);
                                    if (!line.isNull("title")) {
                                        title = line.getString("title");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (title!=null) {
                                    if (title.toLowerCase().contains(search_str.toLowerCase())) {
                                        new_data.put(line);
                                        j = j + 1;
                                    }
                                }
                            }

                            String toast_str=getString(R.string.found)+" "+j+" "+getString(R.string.songs);

                            Toast toast_err = Toast.makeText(Datbase_last100_listsong_activity_1_new.this, toast_str, Toast.LENGTH_SHORT);
                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                            toast_err.setDuration(Toast.LENGTH_SHORT);
                            toast_err.show();

                            listAdapter = new MyJSONArrayAdapter_last100_listsong_1(Datbase_last100_listsong_activity_1_new.this, height_, new_data);

                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);

                            mainListView.setAdapter(listAdapter);
                            // Same dispatch again, with positions indexing the filtered new_data.
                            mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> av, View v, int pos,
                                                        long id) {

                                    JSONObject function_browseLibrary = null;
                                    String type = null, uri = null, title=null, service=null;
                                    JSONObject function_add_play = null;

                                    JSONObject line;
                                    try {
                                        line = new_data.getJSONObject(pos);

                                        if (!line.isNull("type")) {
                                            type = line.getString("type");
                                        }
                                        if (!line.isNull("uri")) {
                                            uri = line.getString("uri");
                                        }
                                        if (!line.isNull("title")) {
                                            title = line.getString("title");
                                        }
                                        if (!line.isNull("service")) {
                                            service = line.getString("service");
                                        }

                                        if (type != null) {
                                            if (type.compareTo("folder") != 0) {
                                                function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
                                            } else if (type.compareTo("folder") == 0) {
                                                function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
                                            }
                                        }
                                    } catch (JSONException e) {

                                        Log.e("log_tag", "5 - error on JSON function_browseLibrary:" + e);
                                        e.printStackTrace();
                                    }

                                    if (function_browseLibrary != null) {
                                        if (uri.compareTo("albums://") == 0) {
                                            Intent intent_album = new Intent(Datbase_last100_listsong_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
                                            intent_album.putExtra("ip", ip_str);
                                            intent_album.putExtra("songid", songid);
                                            startActivity(intent_album);
                                        }else if (uri.compareTo("artists://") == 0) {
                                            Intent intent_artist = new Intent(Datbase_last100_listsong_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
                                            intent_artist.putExtra("ip", ip_str);
                                            intent_artist.putExtra("songid", songid);
                                            startActivity(intent_artist);
                                        }else {
                                            msocket.attemptSend("browseLibrary", function_browseLibrary);
                                        }
                                    }else if (function_add_play != null) {
                                        msocket.attemptSend("addPlay", function_add_play);
                                        Intent intent = new Intent(Datbase_last100_listsong_activity_1_new.this, Player_activity_1_new.class);
                                        intent.putExtra("ip", ip_str);
                                        intent.putExtra("new_pb", -1);
                                        startActivity(intent);
                                    }
                                } //end onItemClick
                            });
                        }
                        return true;
                    }

                }

                // Other keys and key-up events fall through to default handling.
                return false;

            }
        });	//end setOnKeyListener

    } //end_OnCreate


    @Override
    protected void onResume(){
        super.onResume();

        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The step is read again on every resume, so a changed setting applies here; for example,
        // a stored 5 moves the volume 5 units per press.
        volume_step = pref.getInt(PREFS_VOLUME_STEP, 1);

        // Without Wi-Fi the screen shows a toast and opens Start_activity instead of talking to
        // the server.
        if ((netCheckin())==true) {
            getActionBar().setTitle("Last 100");
            mDrawerLayout.closeDrawers();

            // A null address becomes empty, which skips the reconnect below. Otherwise a new
            // socket is made only when none is connected, for example after onStop closed the
            // previous one.
            if (ip_str==null){
                ip_str="";
            }else if (socket_connected==false){
                if (ip_str.compareTo("")!=0) {
                    Log.e("log_tag", "[Last100_listsong] - OnResume - trying socket connection");
                    String server_url = "http://" + ip_str + ":3000";
                    // The previous wrapper is closed before it is replaced.
                    if (msocket!=null){
                        msocket.Close_volumio_ms();
                    }
                    msocket = new Volumio_ms(server_url);
                    msocket.mSocket.on("connect", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            socket_connected = true;
                            Log.e("log_tag", "[Last100_listsong] - OnResume - socket_connected=true");
                        }
                    });
                }
            }


            // wait for the socket to connect
            int timer_socket=0;
            boolean exit=false;
            // Same bounded wait as in onCreate, at most about 3.1 seconds.
            while (!exit && !socket_connected) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timer_socket=timer_socket+100;
                if (timer_socket>3000){ //after 3 sec no socket anyway!
                    exit=true;
                }
            }

            //first thing, check volume!
            check_volume();
            // Calling off before on keeps a single pushState listener even when onResume runs many
            // times on the same socket.
            msocket.mSocket.off("pushState");
            msocket.mSocket.on("pushState", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    dontclick=false;
                    JSONObject reply = (JSONObject) args[0];

                    String volume_str;
                    try {
                        if (!reply.isNull("volume")) {
                            volume_str = reply.getString("volume");
                            if (volume_str != null){
                                if (volume_str.compareTo("")!=0){
                                    volume_ok=Integer.parseInt(volume_str);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("log_tag", "Error on sending \"getState\" command: " + e);
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast toast_err = Toast.makeText(Datbase_last100_listsong_activity_1_new.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
                                toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                toast_err.show();
                            }
                        });
                    }
                }
            });

            // Clears the filter text and icon left from before the pause.
            if (remove==true){
                remove=false;
                search.setBackgroundResource(R.drawable.ic_search);
                e_search.setText("");
            }

            // Once a list has been shown, state is non-null and only the scroll position is
            // restored; otherwise the Last_100 list is requested from the server.
            if (state!=null){
                mainListView.onRestoreInstanceState(state);
            }
            else{
                JSONObject function_browseLibrary = null;
                try {
                    // The body {"uri":"Last_100"} asks the server for this screen's list.
                    function_browseLibrary = new JSONObject("{\"uri\":\"Last_100\"}");
                } catch (JSONException e4) {
                    e4.printStackTrace();
                }

                msocket.attemptSend("browseLibrary", function_browseLibrary);
            }

            // off then on leaves one handler, which takes this reply as well as later browse
            // replies caused by taps or back navigation.
            msocket.mSocket.off("pushBrowseLibrary");
            msocket.mSocket.on("pushBrowseLibrary", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    JSONObject temp;
                    JSONArray temp_lists = null;
                    JSONArray items = null;
                    try {
                        temp = ((JSONObject) args[0]).getJSONObject("navigation");
                        // A prev uri of "/" is stored as an empty uri, which onBackPressed treats
                        // as leaving for the first database screen; a reply without prev keeps the
                        // old value.
                        if (!temp.isNull("prev")){
                            prev=temp.getJSONObject("prev");
                            if (prev.getString("uri" ).compareTo("/")==0){
                                prev=new JSONObject("{\"uri\":\"\"}");
                            }
                        }
                        if (!temp.isNull("lists")) {
                            temp_lists = temp.getJSONArray("lists");
                        }
                        // Only the first list's items are shown; when lists or items is absent,
                        // items stays null.
                        if (temp_lists != null && !temp_lists.getJSONObject(0).isNull("items")) {
                            items = temp_lists.getJSONObject(0).getJSONArray("items");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Copied into a final local so the UI-thread runnable can read it.
                    final JSONArray items_f = items;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // A reply without items keeps the previous data; Set_BrowseLibrary
                            // then redraws that data, or shows the unreachable toast when there is
                            // none.
                            if (items_f != null)
                                data = items_f;
                            Set_BrowseLibrary();
                        }
                    });
                }
            });
        }
        else{
            Toast toast_err = Toast.makeText(this, getString(R.string.no_conn_msg), Toast.LENGTH_SHORT);
            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
            toast_err.setDuration(Toast.LENGTH_SHORT);
            toast_err.show();

            Intent intent1 = new Intent(Datbase_last100_listsong_activity_1_new.this, Start_activity.class);
            startActivity(intent1);
        }
    }


    /**
     *
     * =====================================MENU
     *
     */


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.database_add_remove_updatenas, menu);

        // Each of the three menu entries gets its title wrapped in a white ForegroundColorSpan
        // covering the whole text.
        MenuItem liveitem = menu.findItem(R.id.file);
        SpannableString s = new SpannableString(liveitem.getTitle().toString());
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        liveitem.setTitle(s);

        MenuItem liveitem2 = menu.findItem(R.id.action_remove);
        SpannableString s2 = new SpannableString(liveitem2.getTitle().toString());
        s2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s2.length(), 0);
        liveitem2.setTitle(s2);

        MenuItem liveitem3 = menu.findItem(R.id.action_add);
        SpannableString s3 = new SpannableString(liveitem3.getTitle().toString());
        s3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s3.length(), 0);
        liveitem3.setTitle(s3);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance, so the home icon opens the drawer; only other
        // items reach the switch.
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case R.id.file:
                    // Resets the filter before leaving for the first database screen with the
                    // address and song id.
                    remove = false;
                    search.setBackgroundResource(R.drawable.ic_search);
                    e_search.setText("");
                    Intent intent_file = new Intent(this, Datbase_first_activity_1_new.class);
                    intent_file.putExtra("ip", ip_str);
                    intent_file.putExtra("songid", songid);
                    startActivity(intent_file);
                    break;

                case R.id.action_remove:
                    // The remove screen gets only the address.
                    Intent intent_rem = new Intent(this, Remove_nas_1.class);
                    intent_rem.putExtra("ip", ip_str);
                    startActivity(intent_rem);
                    break;

                case R.id.action_add:
                    // Started with no extras.
                    Intent intent = new Intent(this, NAS_add_1.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
            // Handled items still return the superclass result.
            return super.onOptionsItemSelected(item);
        }
        else{
            return true;
        }
    }

/**
 *
 * =========================MENU DRAWER---->
 */

    /**
     * The click listener for ListView in the navigation drawer
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Forwards the tapped row index, which selectItem maps to a screen.
            selectItem(position);
        }
    }
    protected void onListItemClick(View v, int pos, long id) {

    }

    /**
     * Returning true marks the long click as consumed, so the list does not treat it as a normal
     * click too.
     */
    protected boolean onLongListItemClick(View v, int pos, long id) {
        return true;
    }


    /**
     * Maps drawer positions 0 to 11 to screens; position 2 is this screen and only closes the
     * drawer. setTitle runs first, so the title changes even when another screen opens. Any other
     * position only sets the title, checks the row and closes the drawer.
     */
    private void selectItem(int position) {
        Log.i("log_tag", "selectItem: "+position);

        setTitle(mdrawertitles[position]);

        switch (position){
            case 0:
                mDrawerLayout.closeDrawers();
                startPalyer(position);
                break;
            case 1:
                mDrawerLayout.closeDrawers();
                startPlaylist(position);
                break;
            case 2: //Last 100
                mDrawerLayout.closeDrawers();
                getActionBar().setTitle(mdrawertitles[2]);
                break;
            case 3:
                mDrawerLayout.closeDrawers();
                startWebRadio(position);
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
        }

        // Marks the chosen row in the drawer list.
        mDrawerList.setItemChecked(position, true);

        // The drawer is closed a second time here, which also covers positions that match no case.
        mDrawerLayout.closeDrawer(mDrawerList);

    }

    /**
     * Opens the player with new_pb 1, unlike list taps, which pass -1.
     */
    private void startPalyer(int position){
        Intent intent = new Intent(this, Player_activity_1_new.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("new_pb", 1);
        startActivity(intent);
    }

    private void startPlaylist(int position){
        Intent intent = new Intent(this, Playlist_first_activity_1_new.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
    }

    private void startWebRadio(int position){
        Intent intent = new Intent(this, Webradio_first_activity_1_new.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
    }

    private void startMediaserver(int position){
        Intent intent = new Intent(this, Mediaserver_first_activity_1_new.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
    }

    private void startYoutube(int position){
        Intent intent = new Intent(this, Youtube_album_activity_1_new_grid.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
    }

    private void startSettings(int position){
        Intent intent = new Intent(this, Settings_first_activity_drawer.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
    }

    private void startPlugin(int position){
        Intent intent = new Intent(this, Plugin_installed_first_activity.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
    }

    private void startNewPlugin(int position){
        Intent intent = new Intent(this, Plugin_search_first_activity_drawer.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
    }

    private void startQobuz(int position){
        Intent intent = new Intent(this, QOBUZ_first_activity_1_new.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
    }

    private void startTidal(int position){
        Intent intent = new Intent(this, TIDAL_first_activity_1_new.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
        // Only this target adds a slide-in-from-right transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void startDonation(int position){
        // Opens the donation listing URI with ACTION_VIEW, handled by whatever installed app
        // resolves that scheme.
        Intent intent_donate = new Intent(Intent.ACTION_VIEW);
        intent_donate.setData(Uri.parse("market://details?id=com.galtatra.soundhome.donation"));
        startActivity(intent_donate);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps mTitle in step with what the action bar shows.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    /**
     * Called whenever we call invalidateOptionsMenu()
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The drawer-open result is not used here; the menu is prepared as the superclass does.
        mDrawerLayout.isDrawerOpen(mDrawerList);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes to the toggle so its icon matches the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public void album_mpd(boolean back){
        // Opens the album grid, flagged with new_pb 1 and fromplay true, along with the address
        // and song id.
        Intent intent = new Intent(this, Datbase_album_activity_1_new_grid.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("new_pb", 1);
        intent.putExtra("fromplay", true);
        intent.putExtra("songid", songid);
        startActivity(intent);
    }

    public void artist_mpd(boolean back){
        // Opens the artist grid with the same flags as album_mpd.
        Intent intent = new Intent(this, Datbase_artist_activity_1_new_grid.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("new_pb", 1);
        intent.putExtra("fromplay", true);
        intent.putExtra("songid", songid);
        startActivity(intent);
    }

    /**
     * Back first clears an active filter. Otherwise it walks up the server's navigation using
     * prev, and leaves for the first database screen only when prev is missing or has an empty
     * uri. super is never called, so back never simply finishes this activity.
     */
    public void onBackPressed() {

        if (remove==true){
            remove=false;
            search.setBackgroundResource(R.drawable.ic_search);
            e_search.setText("");
            // Rebuilds the full list and a data-indexed tap listener, the same as the search
            // button's reset branch.
            if (data != null){
                listAdapter = new MyJSONArrayAdapter_last100_listsong_1(this,height_,data);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(e_search.getWindowToken(), 0);

                mainListView.setAdapter( listAdapter );
                mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> av, View v, int pos,
                                            long id) {

                        JSONObject function_browseLibrary = null;
                        String type = null, uri = null, title = null, service = null;
                        JSONObject function_add_play = null;

                        JSONObject line;
                        try {
                            // Positions index data, because the adapter above is built from the
                            // full list.
                            line = data.getJSONObject(pos);

                            if (!line.isNull("type")) {
                                type = line.getString("type");
                            }
                            if (!line.isNull("uri")) {
                                uri = line.getString("uri");
                            }
                            if (!line.isNull("title")) {
                                title = line.getString("title");
                            }
                            if (!line.isNull("service")) {
                                service = line.getString("service");
                            }

                            if (type != null) {
                                if (type.compareTo("folder") != 0) {
                                    function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
                                } else if (type.compareTo("folder") == 0) {
                                    function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
                                }
                            }
                        } catch (JSONException e) {

                            Log.e("log_tag", "2 - error on JSON function_browseLibrary:" + e);
                            e.printStackTrace();
                        }

                        if (function_browseLibrary != null) {
                            if (uri.compareTo("albums://") == 0) {
                                Intent intent_album = new Intent(Datbase_last100_listsong_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
                                intent_album.putExtra("ip", ip_str);
                                intent_album.putExtra("songid", songid);
                                startActivity(intent_album);
                            }else if (uri.compareTo("artists://") == 0) {
                                Intent intent_artist = new Intent(Datbase_last100_listsong_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
                                intent_artist.putExtra("ip", ip_str);
                                intent_artist.putExtra("songid", songid);
                                startActivity(intent_artist);
                            }else {
                                msocket.attemptSend("browseLibrary", function_browseLibrary);
                            }
                        }else if (function_add_play != null) {
                            msocket.attemptSend("addPlay", function_add_play);
                            Intent intent = new Intent(Datbase_last100_listsong_activity_1_new.this, Player_activity_1_new.class);
                            intent.putExtra("ip", ip_str);
                            intent.putExtra("new_pb", -1);
                            startActivity(intent);
                        }
                    } //end onItemClick
                });
            }
        }
        else {
            JSONObject function_browseLibrary=null;
            String uri_prev = null;
            try {
                // A prev without a uri field counts the same as no prev.
                if (prev != null && !prev.isNull("uri")){
                    uri_prev = prev.getString("uri");
                }
                if (uri_prev != null) {
                    if (uri_prev.compareTo("") != 0) {
                        function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri_prev));
                    }
                }
            } catch (JSONException e) {

                Log.e("log_tag", "1 - error on JSON function_browseLibrary:" + e);
                e.printStackTrace();
            }

            // The browse reply will overwrite prev when it carries its own prev entry.
            if (function_browseLibrary != null) {
                msocket.attemptSend("browseLibrary", function_browseLibrary);
                // Leaving "playlists" sets an empty prev, so unless the next reply brings its own
                // prev, the next back goes to the first database screen.
                if (uri_prev.compareTo("playlists")==0) {
                    try {
                        prev = new JSONObject("{\"uri\":\"\"}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (uri_prev==null || (uri_prev!=null && uri_prev.compareTo("")==0)) {
                if (remove==true){
                    remove=false;
                    search.setBackgroundResource(R.drawable.ic_search);
                    e_search.setText("");
                }
                prev = null;
                Intent intent_file = new Intent(this, Datbase_first_activity_1_new.class);
                intent_file.putExtra("ip", ip_str);
                intent_file.putExtra("songid", songid);
                startActivity(intent_file);
            }
        }
    }


    /**
     * Rebuilds the list from data and installs click and long-click handlers, then saves the list
     * state so later resumes skip the request. With no data it only shows the unreachable toast.
     */
    private void Set_BrowseLibrary(){
        if (data!=null){
            Log.i("log_tag", "[Set_BrowseLibrary] data!=null");
            listAdapter = new MyJSONArrayAdapter_last100_listsong_1(this,height_,data);
            mainListView.setAdapter( listAdapter );
            mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> av, View v, int pos,
                                        long id) {

                    JSONObject function_browseLibrary=null;
                    String type=null, uri=null, title=null, service=null;
                    JSONObject function_add_play= null;

                    JSONObject line;
                    try {
                        line = data.getJSONObject(pos);

                        if (!line.isNull("type")) {
                            type = line.getString("type");
                        }
                        if (!line.isNull("uri")) {
                            uri = line.getString("uri");
                        }
                        // Tapping one of these root entries sets prev to an empty uri, so back
                        // from the list that follows leaves for the first database screen.
                        if (uri.compareTo("Last_100")==0 || uri.compareTo("playlists")==0 || uri.compareTo("artists://")==0 || uri.compareTo("albums://")==0){
                            prev = new JSONObject("{\"uri\":\"\"}");
                        }
                        if (!line.isNull("title")) {
                            title = line.getString("title");
                        }
                        if (!line.isNull("service")) {
                            service = line.getString("service");
                        }

                        if (type!=null) {
                            // Here playlists are browsed like folders, and anything that is
                            // neither is played with addPlay.
                            if (type.compareTo("folder") != 0 && type.compareTo("playlist")!=0) {
                                function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
                            } else if (type != null && type.compareTo("folder") == 0) {
                                function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
                            } else if (type != null && type.compareTo("playlist") == 0) {
                                function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
                            }
                        }
                    } catch (JSONException e) {

                        Log.e("log_tag", "8 - error on JSON function_browseLibrary:" + e);
                        e.printStackTrace();
                    }

                    if (function_browseLibrary != null) {
                        if (uri.compareTo("albums://")==0) {
                            Intent intent_album = new Intent(Datbase_last100_listsong_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
                            intent_album.putExtra("ip", ip_str);
                            intent_album.putExtra("songid", songid);
                            startActivity(intent_album);
                        }else if (uri.compareTo("artists://")==0) {
                            Intent intent_artist = new Intent(Datbase_last100_listsong_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
                            intent_artist.putExtra("ip", ip_str);
                            intent_artist.putExtra("songid", songid);
                            startActivity(intent_artist);
                        }else if (uri.compareTo("Last_100")==0) {
                            Intent intent_artist = new Intent(Datbase_last100_listsong_activity_1_new.this, Datbase_last100_listsong_activity_1_new.class);
                            intent_artist.putExtra("ip", ip_str);
                            intent_artist.putExtra("songid", songid);
                            startActivity(intent_artist);
                        }else{
                            msocket.attemptSend("browseLibrary", function_browseLibrary);
                        }
                    }else if (function_add_play != null) {
                        // addPlay goes out before the player opens, so the player starts after the
                        // request was sent.
                        msocket.attemptSend("addPlay", function_add_play);
                        Intent intent = new Intent(Datbase_last100_listsong_activity_1_new.this, Player_activity_1_new.class);
                        intent.putExtra("ip", ip_str);
                        intent.putExtra("new_pb", -1);
                        startActivity(intent);
                    }
                } //end onItemClick
            });

            // Long click replaces the listener set in onCreate. A playlist is queued by title
            // through enqueue_pl instead of browsed, while folders and other items act as on a
            // normal tap.
            mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {

                    JSONObject function_browseLibrary=null;
                    String type=null, uri=null, title=null, service=null;
                    JSONObject function_add_play= null;

                    JSONObject line;
                    try {
                        line = data.getJSONObject(pos);

                        if (!line.isNull("type")) {
                            type = line.getString("type");
                        }
                        if (!line.isNull("uri")) {
                            uri = line.getString("uri");
                        }
                        if (!line.isNull("title")) {
                            title = line.getString("title");
                        }
                        if (!line.isNull("service")) {
                            service = line.getString("service");
                        }
                        if (type!=null) {
                            if (type.compareTo("folder") != 0 && type.compareTo("playlist")!=0) {
                                function_add_play = new JSONObject().put("uri", String.valueOf(uri)).put("title", String.valueOf(title)).put("service", String.valueOf(service));
                            } else if (type != null && type.compareTo("folder") == 0) {
                                function_browseLibrary = new JSONObject().put("uri", String.valueOf(uri));
                            } else if (type != null && type.compareTo("playlist") == 0) {
                                // Playlists set neither command object, so nothing below runs for
                                // them besides the return.
                                enqueue_pl(title);
                            }
                        }
                    } catch (JSONException e) {

                        Log.e("log_tag", "9 - error on JSON function_browseLibrary:" + e);
                        e.printStackTrace();
                    }

                    if (function_browseLibrary != null) {
                        if (uri.compareTo("albums://")==0) {
                            Intent intent_album = new Intent(Datbase_last100_listsong_activity_1_new.this, Datbase_album_activity_1_new_grid.class);
                            intent_album.putExtra("ip", ip_str);
                            intent_album.putExtra("songid", songid);
                            startActivity(intent_album);
                        }else if (uri.compareTo("artists://")==0) {
                            Intent intent_artist = new Intent(Datbase_last100_listsong_activity_1_new.this, Datbase_artist_activity_1_new_grid.class);
                            intent_artist.putExtra("ip", ip_str);
                            intent_artist.putExtra("songid", songid);
                            startActivity(intent_artist);
                        }else{
                            msocket.attemptSend("browseLibrary", function_browseLibrary);
                        }
                    }else if (function_add_play != null) {
                        msocket.attemptSend("addPlay", function_add_play);
                        Intent intent = new Intent(Datbase_last100_listsong_activity_1_new.this, Player_activity_1_new.class);
                        intent.putExtra("ip", ip_str);
                        intent.putExtra("new_pb", -1);
                        startActivity(intent);
                    }
                    // Returns true, consuming the long click so the normal click does not also
                    // fire.
                    return onLongListItemClick(v, pos, id);
                }
            });

            // Makes state non-null, which turns later onResume calls into position restores
            // instead of new Last_100 requests.
            state = mainListView.onSaveInstanceState();

        }
        else{
            Log.i("log_tag", "[DatBase Library] data====null");
            // Shown when no reply has delivered items yet.
            Toast toast_err = Toast.makeText(this, R.string.no_reach_off, Toast.LENGTH_SHORT);
            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
            toast_err.setDuration(Toast.LENGTH_SHORT);
            toast_err.show();

        }

    }

    /**
     * Sends enqueue with {"name": title}, where a null title becomes "null". It then waits for a
     * pushQueue event, whose handler removes its listener and shows the added toast on the UI
     * thread.
     */
    public void enqueue_pl(String title){
        JSONObject function_addpl=null;
        try {
            function_addpl = new JSONObject().put("name", String.valueOf(title));
            Log.e("log_tag", "MyJSONArray datbase library - function_addsong: " + function_addpl);
        } catch (JSONException e1) {
            Log.e("log_tag", "MyJSONArray datbase library - error on JSON function_add_song:" + e1);
            e1.printStackTrace();
        }

        // Only a built command is sent; the listener below is registered either way.
        if (function_addpl!=null){
            Log.e("log_tag", "Send attemptSend(\"enqueue\","+function_addpl+" );");
            msocket.attemptSend("enqueue", function_addpl);
        }
        else{
            Log.e("log_tag", "MyJSONArray datbase library - function_addpl IS NULL");
        }

        msocket.mSocket.on("pushQueue", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Calling off inside the handler makes the listener fire once.
                msocket.mSocket.off("pushQueue");
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast_err = Toast.makeText(Datbase_last100_listsong_activity_1_new.this, R.string.add, Toast.LENGTH_SHORT);
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();
                    }
                });
            }
        });
    }
    /**
     * The answer arrives as a pushState event, handled by the listener set in onCreate or
     * onResume.
     */
    public void check_volume(){
        msocket.attemptSend("getState");
    }

    //Set volume
    private void SetVolumeLevel(int progress) {
        // Sends the level as an int with the volume event.
        msocket.attemptSend("volume", progress);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both volume keys are consumed here and drive the remote volume instead of the device's.
        // Each key-down, repeats included, moves volume_ok by volume_step within 0..100, and
        // key-up sends the value once if no earlier send is still waiting. For example, at 95 with
        // step 3, two downs give 98 and then 100 (101 clamped), and the release sends 100.
        boolean handled = false;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {

                    if (volume_ok>=0 && volume_ok<=100){
                        // dontclick stays true until a pushState reply clears it, so a release
                        // before that reply sends nothing, although volume_ok keeps moving.
                        if (dontclick==false) {
                            dontclick =true;
                            SetVolumeLevel(volume_ok);
                        }
                    }
                }
                if (action == KeyEvent.ACTION_DOWN) {

                    volume_ok=volume_ok+volume_step;
                    // Clamps to the top of the 0..100 range, so holding the key past 100 sends
                    // 100.
                    if (volume_ok>100){
                        volume_ok=100;
                    }
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_UP) {

                    if (volume_ok>=0 && volume_ok<=100){
                        if (dontclick==false) {
                            dontclick =true;
                            SetVolumeLevel(volume_ok);
                        }
                    }
                }
                if (action == KeyEvent.ACTION_DOWN) {

                    volume_ok=volume_ok-volume_step;
                    // Clamps at 0, so holding the key below 0 sends 0.
                    if (volume_ok<0){
                        volume_ok=0;
                    }
                }
                handled = true;
                break;

            default:
                // Every other key keeps default dispatch.
                handled = super.dispatchKeyEvent(event);
                break;
        }
        return handled;

    }

    @Override
    protected void onDestroy(){
        // Clears the flag together with closing the socket, so the flag does not report a
        // connection that is gone.
        if (msocket!=null) {
            msocket.Close_volumio_ms();
            socket_connected=false;
        }
        Log.i("log_tag", "Last100 OnDestroy - Closed and Socket Destroyed!");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // With the socket closed and the flag false, a return to this screen goes through the
        // reconnect in onResume whenever the address is non-empty.
        if (msocket!=null) {
            msocket.Close_volumio_ms();
            socket_connected=false;
        }
        Log.i("log_tag", "[Last100] onStop - App stopped - Socket Destroyed");
        super.onStop();
    }

    /**
     * Maps the supplicant state to a detailed network state, then returns true when the Wi-Fi
     * network reports connected or that detailed state is OBTAINING_IPADDR, so a link that is
     * still getting its address counts. Any exception inside the try gives false.
     */
    private boolean netCheckin(){
        boolean ok=false;

        WifiManager m = (WifiManager) getSystemService(WIFI_SERVICE);
        SupplicantState s=m.getConnectionInfo().getSupplicantState();
        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(s);
        Log.e("log_tag", "state: " + state);
        try{
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // The OBTAINING_IPADDR case lets the screen proceed while the Wi-Fi address is still
            // being assigned.
            if (mWifi.isConnected() || state== NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                ok=true;
            }
        }
        catch (Exception e){}
        return ok;
    }

}
