/*
 * Settings hub screen: it shows four settings entries, and each one opens another activity with
 * the server address passed as the "ip" extra. A navigation drawer and horizontal swipes jump to
 * other sections. It keeps a Socket.IO connection to port 3000 of that address: built in onCreate,
 * rebuilt in onResume whenever socket_connected is false, and closed in onStop and onDestroy.
 * Hardware volume keys step a local volume_ok value and send it on key release, while pushState
 * messages from the server overwrite that value and re-enable sending. A switch stores a boolean
 * preference and is enabled only when the stored status string is "1".
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings_first_activity_drawer extends Activity {

    public static final String PREFS_IP1 = "prefsIp1";
    public static final String PREFS_IP2 = "prefsIp2";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_IP4 = "prefsIp4";
    public static final String PREFS_IP5 = "prefsIp5";
    public static final String PREFS_IP_CURRENT = "prefsIpcurrent";
    public static final String PREFS_IP_ARRAY = "prefsIparray";

    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private String[] mdrawertitles;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private DrawerLayout mDrawerLayout;
    private Drawer_ListAdapter listAdapter_drawer;

    ProgressBar myProgressBar = null;

    /**
     * Server host taken from the "ip" extra; it is the host of the socket URL and is forwarded
     * unchanged to every activity this screen starts.
     */
    String ip_str;
    String room_curr;

    /**
     * Local volume level, kept between 0 and 100 by the key handler; pushState writes it on the
     * socket's thread and dispatchKeyEvent writes it on the UI thread, and volatile makes each
     * side see the other's writes.
     */
    volatile int volume_ok = 0;
    /**
     * Amount added or removed per volume key press, reloaded from PREFS_VOLUME_STEP in onResume
     * with 1 as the default.
     */
    int volume_step = 1;

    Volumio_ms msocket = null;
    int songid = 0;
    /**
     * Set true by the socket's connect event and false when the socket is closed in onStop or
     * onDestroy; onResume builds a new socket only while it is false.
     */
    boolean socket_connected = false;

    /**
     * Blocks a second volume send after a key release until the next pushState clears it, so
     * releases in between only change volume_ok locally.
     */
    volatile boolean dontclick = false;

    /**
     * Name of the private preferences file; Swipe_instruction and Volume_instruction open the same
     * file name, so all these keys share one store.
     */
    public static final String PREFS_NAME = "MyPrefsFile";

    public static final String PREFS_CURRENT = "prefsCurrent";

    public static final String PREFS_VOLUME_STEP = "prefsVolumeStep";
    public static final String PREFS_COVERFILENAME1 = "prefscoverfilename1";
    public static final String PREFS_COVERFILENAME2 = "prefscoverfilename2";
    public static final String PREFS_COVERFILENAME3 = "prefscoverfilename3";
    public static final String PREFS_COVERFILENAME4 = "prefscoverfilename4";
    public static final String PREFS_COVERFILENAME5 = "prefscoverfilename5";

    public static final String PREFS_NM1 = "prefsname1";
    public static final String PREFS_ROOM1_REMOVE = "room1_remove";
    public static final String PREFS_STATUS = "prefsStatus";

    SharedPreferences pref;
    private MyJSONArrayAdapter_Settings_Volumio settingAdapter;
    private ListView mainListView;
    /**
     * Set after a swipe has launched another screen, so the next onTouchEvent call skips gesture
     * tracking once and passes the event straight on.
     */
    boolean swapped = false;

    // swipe gesture tracking
    private float x1, x2;
    private float y1, y2;
    /**
     * Minimum horizontal travel, in the pixel units MotionEvent.getX returns, for a touch to count
     * as a swipe.
     */
    static final int MIN_DISTANCE = 500;

    Switch room1_remove = null;

    /**
     * Reads preferences and the "ip" extra, opens the socket, then wires the drawer, the switch
     * and the settings list; the extra must be read before the socket URL is built from ip_str.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_first_activity);
        // keep the soft keyboard hidden when the activity starts
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        if (extras  != null) {
            ip_str = extras.getString("ip");
        }

        getActionBar().setIcon(R.drawable.logo);

        room_curr = pref.getString(PREFS_CURRENT, null);

        // socket_connected is still false on a fresh instance, so this block runs on each create;
        // the listener only flips the flag, and the socket object is kept in msocket.
        if (!socket_connected) {
            String server_url = "http://" + ip_str + ":3000";
            msocket = new Volumio_ms(server_url);
            //create listeners
            msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    socket_connected = true;
                }
            });
        }

        // Creation of Drawer Custom ListAdapter
        mdrawertitles = getResources().getStringArray(R.array.drawer_list);
        // Entry 6 of drawer_list is this screen's own title; it is restored here, when the drawer
        // opens or closes, in selectItem case 6 and on resume.
        getActionBar().setTitle(mdrawertitles[6]);

        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        listAdapter_drawer = new Drawer_ListAdapter(this, mdrawertitles);
        mDrawerList.setAdapter(listAdapter_drawer);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mTitle = mDrawerTitle = getTitle();
        // The toggle ties the action bar home icon to the drawer; both callbacks keep the settings
        // title and rebuild the options menu.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.about
        ) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getActionBar().setTitle(mdrawertitles[6]);
                invalidateOptionsMenu();
            }


            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActionBar().setTitle(mdrawertitles[6]);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        room1_remove = (Switch) findViewById(R.id.switch_web_album_art);
        // Status "1" enables the switch and shows the stored PREFS_ROOM1_REMOVE value; any other
        // status shows the switch off and disabled, without touching the stored value.
        String status = pref.getString(PREFS_STATUS, null);

        if (status.compareTo("1") == 0) {
            boolean current_remove = pref.getBoolean(PREFS_ROOM1_REMOVE, false);
            room1_remove.setChecked(current_remove);

            room1_remove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // commit writes synchronously, so the stored flag matches the switch before
                    // the callback returns; both branches store the value of isChecked.
                    SharedPreferences.Editor editor_popup = pref.edit();

                    if (isChecked) {
                        editor_popup.putBoolean(PREFS_ROOM1_REMOVE, true);
                        editor_popup.commit();
                    } else {
                        editor_popup.putBoolean(PREFS_ROOM1_REMOVE, false);
                        editor_popup.commit();
                    }
                }
            });
        } else {
            room1_remove.setChecked(false);
            room1_remove.setEnabled(false);
        }
        //Get reference of widgets from XML layout
        mainListView = (ListView) findViewById( R.id.mainListView );
        //Create a list of words

        String[] single_couple_values = new String[4];
        // The order of these four strings must match the cases in the click listener below: 0
        // sources, 1 playback, 2 system, 3 about.
        single_couple_values[0] = getString(R.string.sources_options);
        single_couple_values[1] = getString(R.string.playback_options);
        single_couple_values[2] = getString(R.string.system_options);
        single_couple_values[3] = getString(R.string.about_settings);

        settingAdapter = new MyJSONArrayAdapter_Settings_Volumio(this, single_couple_values);
        mainListView.setAdapter(settingAdapter);

        //Add Click Listener on ListView
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id)
            {
                // Each entry starts its activity with the same "ip" extra; positions outside 0 to
                // 3 do nothing.
                switch (pos) {
                    case 0:
                        Intent intent2 = new Intent(Settings_first_activity_drawer.this, Sources_options.class );
                        intent2.putExtra("ip", ip_str);
                        startActivity(intent2);
                        break;
                    case 1:
                        Intent intent3 = new Intent(Settings_first_activity_drawer.this, Settings_all_Playback.class );
                        intent3.putExtra("ip", ip_str);
                        startActivity(intent3);
                        break;
                    case 2:
                        Intent intent4 = new Intent(Settings_first_activity_drawer.this, System_options.class );
                        intent4.putExtra("ip", ip_str);
                        startActivity(intent4);
                        break;
                    case 3:
                        Intent intent5 = new Intent(Settings_first_activity_drawer.this, About.class );
                        intent5.putExtra("ip", ip_str);
                        startActivity(intent5);
                        break;
                    default:
                        break;
                }
            }});
        // Long presses go to onLongListItemClick, which returns true, so the press is consumed and
        // no normal click follows it.
        mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
                                           long id) {
                return onLongListItemClick(v,pos,id);
            }
        });
    }

    /**
     * Runs after onCreate and on every return to this screen; onStop closes the socket and clears
     * socket_connected, so coming back normally goes through the rebuild branch below.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getActionBar().setTitle(mdrawertitles[6]);
        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        volume_step = pref.getInt(PREFS_VOLUME_STEP, 1);

        if (! socket_connected) {
            String server_url = "http://" + ip_str + ":3000";
            // If the connect event of an earlier socket has not arrived yet, that socket is closed
            // before the new one is made, so only one connection stays open.
            if (msocket != null) {
                msocket.Close_volumio_ms();
            }
            msocket = new Volumio_ms(server_url);
            //create listeners
            msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    socket_connected = true;
                }
            });
        }

        // Sends getState through the socket wrapper; volume_ok changes only when a pushState
        // message reaches the listener registered below.
        check_volume();


        // state pushed by the server, used here to track the volume
        msocket.mSocket.off("pushState");
        msocket.mSocket.on("pushState", new  Emitter.Listener() {
            @Override
            public void call(Object... args) {
                String volume_str;
                // Any pushState, with or without a volume, re-enables volume key sends.
                dontclick = false;
                JSONObject reply = (JSONObject)args[0];

                try {
                    // A null or empty volume leaves volume_ok as it was; otherwise the text is
                    // parsed, e.g. "35" sets 35, and the next key press steps from there.
                    if (! reply.isNull("volume")) {
                        volume_str = reply.getString("volume");
                        if (volume_str != null && volume_str.compareTo("") != 0) {
                            volume_ok = Integer.parseInt(volume_str);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // The listener runs on the socket's thread, so the toast is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast_err = Toast.makeText(Settings_first_activity_drawer.this,R.string.no_reach_off, Toast.LENGTH_SHORT);
                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                            toast_err.show();
                        }
                    });
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * The toggle consumes a tap on the home icon to open or close the drawer; other items get the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void onListItemClick(View v, int pos, long id) {
    }

    // Long Click Management
    protected boolean onLongListItemClick(View v, int pos, long id) {
        return true;
    }

    /**
     * Routes drawer taps to selectItem.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Sets the title to the tapped entry, then launches the matching screen; entry 6 is this
     * screen, so it only restores its title, and positions without a case launch nothing.
     */
    private void selectItem(int position) {
        // update the current selected item, and title, then close the drawer
        setTitle(mdrawertitles[position]);

        switch (position)
        {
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
                getActionBar().setTitle(mdrawertitles[6]); // already selected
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

        // update selected item and title, then close the drawer
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Opens the player with new_pb set to 1; entries 0 to 4 slide in from the left, while entries
     * 7 to 11 slide in from the right.
     */
    private void startPalyer(int position) {
        Intent intent = new Intent(this, Player_activity_1_new.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("new_pb", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    private void startPlaylist(int position) {
        Intent intent = new Intent(this, Playlist_first_activity_1_new.class);
        intent.putExtra("ip", ip_str);
        // songid is passed on as this class holds it; nothing in this class changes it from 0.
        intent.putExtra("songid", songid);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }
    private void startDatabase(int position) {
        Intent intent = new Intent(this, Datbase_first_activity_1_new.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }
    private void startWebRadio(int position) {
        Intent intent = new Intent(this, Webradio_first_activity_1_new.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }
    private void startMediaserver(int position) {
        Intent intent = new Intent(this, Mediaserver_first_activity_1_new.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }
    /**
     * Starts without overridePendingTransition, so the system's default animation is used.
     */
    private void startYoutube(int position) {
        Intent intent = new Intent(this, Youtube_album_activity_1_new_grid.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
    }
    private void startPlugin(int position) {
        Intent intent = new Intent(this, Plugin_installed_first_activity.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }
    private void startNewPlugin(int position) {
        Intent intent = new Intent(this, Plugin_search_first_activity_drawer.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }
    private void startQobuz(int position) {
        Intent intent = new Intent(this, QOBUZ_first_activity_1_new.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }
    private void startTidal(int position) {
        Intent intent = new Intent(this, TIDAL_first_activity_1_new.class);
        intent.putExtra("ip", ip_str);
        intent.putExtra("songid", songid);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }
    private void startDonation(int position) {
        // Opens the store page through a market: URI with ACTION_VIEW, leaving it to whichever app
        // handles that scheme.
        Intent intent_donate = new Intent(Intent.ACTION_VIEW);
        intent_donate.setData(Uri.parse("market://details?id=com.galtatra.soundhome.donation"));
        startActivity(intent_donate);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

    /**
     * Keeps mTitle and the action bar title in step; selectItem uses it to show the name of the
     * tapped entry.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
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
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Back is swallowed, so this screen is left only through the drawer, a swipe or a settings
     * entry.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Requests the current state from the server by passing the event name getState to
     * attemptSend.
     */
    public void check_volume() {
        msocket.attemptSend("getState");
    }

    /**
     * Sends the absolute level, 0 to 100, under the event name volume.
     */
    private void SetVolumeLevel(int progress)
    {
        msocket.attemptSend("volume", progress);
    }

    /**
     * Volume keys are reported as handled and never reach the default dispatch, so the device's
     * own volume does not change here. ACTION_DOWN steps volume_ok and clamps it, and ACTION_UP
     * sends it. Example: volume_ok 40 and step 5; holding volume up for the first press plus two
     * repeats raises it to 55, and the release sends 55.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean handled = true;

        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The release sends only if the previous send has been answered by a pushState
                // (dontclick false); otherwise the stepped value waits for a later release, and a
                // pushState arriving in between replaces it with the server's volume.
                if ((action == KeyEvent.ACTION_UP)  && (volume_ok >= 0 && volume_ok <= 100) && ! dontclick) {
                    dontclick = true;
                    SetVolumeLevel(volume_ok);
                }
                if (action == KeyEvent.ACTION_DOWN) {
                    volume_ok += volume_step;
                    if (volume_ok > 100)
                        volume_ok = 100;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if ((action == KeyEvent.ACTION_UP) && (volume_ok >= 0 && volume_ok <= 100) && ! dontclick) {
                    dontclick = true;
                    SetVolumeLevel(volume_ok);
                }
                if (action == KeyEvent.ACTION_DOWN) {
                    volume_ok-= volume_step;
                    if (volume_ok < 0)
                        volume_ok = 0;
                }
                break;

            default:
                handled = super.dispatchKeyEvent(event);
                break;
        }
        return handled;
    }

    /**
     * Closes the socket and clears the flag, the same steps as onStop.
     */
    @Override
    protected void onDestroy() {
        if (msocket != null) {
            msocket.Close_volumio_ms();
            socket_connected = false;
        }
        Log.i("log_tag", "Setting_ first activity OnDestroy - Closed and Socket Destroyed!");
        super.onDestroy();
    }

    /**
     * Closing here means screens started from this one run without this socket; onResume opens a
     * fresh one when the user returns.
     */
    @Override
    protected void onStop() {
        if (msocket != null) {
            msocket.Close_volumio_ms();
            socket_connected = false;
        }
        Log.i("log_tag", "[Settings first activity] onStop - App stopped - Socket Destroyed");
        super.onStop();
    }

    /**
     * Every touch is offered to onTouchEvent before the views get it, so swipes are seen even when
     * they start on the list.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        onTouchEvent(event);                // now manage the event
        return super.dispatchTouchEvent(event);
    }

    /**
     * Records positions on ACTION_DOWN and ACTION_UP; a swipe counts when horizontal travel beats
     * vertical travel and exceeds MIN_DISTANCE. Example: down at (100, 300) and up at (700, 350)
     * give deltaX 600, which is more than 50 and more than 500, so the media server screen opens;
     * down at x 800 and up at x 200 give deltaXr 600 and open the installed plugin list.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only the first call after a swipe is skipped; the flag is cleared before the event is
        // passed on.
        if (swapped == true) {
            swapped = false;
            return super.onTouchEvent(event);
        }
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                y1 = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                y2 = event.getY();
                float deltaX = x2 - x1;
                float deltaXr = x1 - x2;
                float deltaY = y2 - y1;
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (deltaX > MIN_DISTANCE)
                    {
                        startMediaserver(5);
                        swapped = true;
                    } else
                        if (deltaXr > MIN_DISTANCE)
                        {
                            startPlugin(7);
                            swapped = true;
                        }
                }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
