/*
 * Presents five room buttons whose speaker setups live in one SharedPreferences file under
 * numbered keys (room marker, name, IP, UUID, and portrait and landscape image paths), with
 * PREFS_CURRENT naming the room in progress. onCreate reads those keys, puts each room into one of
 * three states and wires its click, long-click and reset handlers. search_IP_by_UUID starts NSD
 * browsing. mResolveListener fills hostAddress, ip_str_from_uuid and service_name, and stops
 * browsing when a UUID matches. The resulting ondiscoverystopped flag is polled by a 4-second
 * CountDownTimer, which then probes the host. Manual rooms use reachable instead, and long clicks
 * feed the image picker that onActivityResult handles.
 */
package com.galtatra.soundhome;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All fields below belong to one activity instance and are rebuilt when it is created. Only values
 * committed to the preferences file outlive it, so every handler reads prefs again instead of
 * relying on earlier fields.
 */
public class Config_5_activity_general extends Activity {
    /**
     * Every key below lives in this one preferences file. It is opened with mode 0, the private
     * mode, in onCreate, onResume and onStop.
     */
    public  static final String PREFS_NAME = "MyPrefsFile";		//General settings

    /**
     * PREFS_IP1 to 5 hold each room's address as a dotted string. The auto path writes it again
     * each time discovery finds the device, so the stored value follows the device's current
     * address.
     */
    public static final String PREFS_IP1 = "prefsIp1";
    public static final String PREFS_IP2 = "prefsIp2";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_IP4 = "prefsIp4";
    public static final String PREFS_IP5 = "prefsIp5";

    /**
     * PREFS_MAC1 to 5 store the UUID attribute read from the discovered service, not a hardware
     * address. A non-null value marks the room as auto-configured and is the value that later
     * searches match against.
     */
    public static final String PREFS_MAC1 = "prefsMAC1";
    public static final String PREFS_MAC2 = "prefsMAC2";
    public static final String PREFS_MAC3 = "prefsMAC3";
    public static final String PREFS_MAC4 = "prefsMAC4";
    public static final String PREFS_MAC5 = "prefsMAC5";

    /**
     * Both one-time flags are compared with the literal one_time in onResume. The comparison
     * decides which instruction screen, if any, is opened on top of this one.
     */
    public static final String PREFS_CONFIG_FIRST_INSTRUCTION_ONE_TIME = "prefsConfigFirstInstructionOneTime";
    public static final String PREFS_CONFIG_SECOND_INSTRUCTION_ONE_TIME = "prefsConfigSecondInstructionOneTime";

    /**
     * PREFS_ROOM1 to 5 act as the state marker. Null means unconfigured, DONE is written after
     * automatic naming, and MAN is the value onCreate treats as a manually configured room.
     */
    public static final String PREFS_ROOM1 = "prefsRoom1";
    public static final String PREFS_ROOM2 = "prefsRoom2";
    public static final String PREFS_ROOM3 = "prefsRoom3";
    public static final String PREFS_ROOM4 = "prefsRoom4";
    public static final String PREFS_ROOM5 = "prefsRoom5";


	/**
	 * Room names are saved as the typed name followed by the address in the form name( ip ). That
	 * bracket is what the reconnect path looks for when it swaps in a new address.
	 */
	public static final String PREFS_NM1 = "prefsname1";
	public static final String PREFS_NM2 = "prefsname2";
	public static final String PREFS_NM3 = "prefsname3";
	public static final String PREFS_NM4 = "prefsname4";
	public static final String PREFS_NM5 = "prefsname5";


	/**
	 * Keys without _L hold the portrait picture path and keys with _L the landscape one. Each
	 * value is an absolute file path inside the app-private imageDir directory written by
	 * saveToInternalSorage.
	 */
	public static final String PREFS_IMAGE1 = "prefsimg1";
	public static final String PREFS_IMAGE1_L = "prefsimg1_l";
	public static final String PREFS_IMAGE2 = "prefsimg2";
	public static final String PREFS_IMAGE2_L = "prefsimg2_l";
	public static final String PREFS_IMAGE3 = "prefsimg3";
	public static final String PREFS_IMAGE3_L = "prefsimg3_l";
	public static final String PREFS_IMAGE4 = "prefsimg4";
	public static final String PREFS_IMAGE4_L = "prefsimg4_l";
	public static final String PREFS_IMAGE5 = "prefsimg5";
	public static final String PREFS_IMAGE5_L = "prefsimg5_l";
	/**
	 * PREFS_ORI records the orientation at the moment a long click opened the image picker.
	 * onActivityResult reads it to choose which of the two image keys to fill.
	 */
	public static final String PREFS_ORI = "prefsori";
	/**
	 * PREFS_CURRENT holds the room number as a string from 1 to 5. The search task and the success
	 * paths write it, and onStop uses it to choose which SETTING_UPDATE broadcast to send.
	 */
	public static final String PREFS_CURRENT = "prefsCurrent";

    /**
     * Reopened in onCreate, onResume and onStop. Every listener reads this field as it stands when
     * the listener runs, not when it was created.
     */
    SharedPreferences pref;

    ImageButton  reset1,
                 reset2,
                 reset3,
                 reset4,
                 reset5;

    Button  room1,
            room2,
            room3,
            room4,
            room5;

    /**
     * Localized messages loaded once in onCreate, so listeners and background callbacks can show
     * them without looking up resources again.
     */
    String   no_conn_msg,no_reach_msg,toast_msg_catch,toast_msg_noroom,android_not_supported;

    String   ip_str_1 = "",
             ip_str_2 = "",
             ip_str_3 = "",
             ip_str_4 = "",
             ip_str_5 = "";



    /**
     * Written by reachable.doInBackground from its parameter and read again in onPostExecute. Both
     * fields are shared, so the last doInBackground to run decides which room onPostExecute uses.
     */
    String  room_current = "1";



    int room = 1;


    /**
     * Size of the pressed room button, captured on long click just before the picker opens;
     * onActivityResult scales the chosen picture to it. The 300 defaults apply only until a long
     * click sets them.
     */
    float width = 300,
            height = 300;

    boolean socket_connected = false;

    /**
     * ondiscoverystopped is the hand-off between the NSD callbacks and the click timers.
     * onDiscoveryStopped or a timer's onFinish sets it; onDiscoveryStarted, the success and
     * failure paths and the dialog buttons clear it. onresolvefailed is set on any resolve failure
     * and then suppresses the stop call in the rejection branch of onServiceResolved.
     */
    boolean ondiscoverystopped = false, onresolvefailed = false;
    /**
     * Becomes true when the resolver hands over to manual setup. Every timer tests it, so neither
     * the probe path nor the timeout path runs afterwards. onCreate and onResume clear it.
     */
    boolean manual_config = false;
    int timeout = 0;

    /**
     * Each search_IP_by_UUID run fetches the manager again and builds a new listener. hostAddress
     * is the host of the most recent resolve stored in slot 0, and it is the address the timers probe.
     */
    private NsdManager mNsdManager;
    private InetAddress hostAddress;
    private NsdManager.DiscoveryListener mDiscoveryListener;

    /**
     * Two slots each for the resolved address and the service name. index_ip_uuid picks the slot
     * that onServiceResolved writes: it starts at 0 and moves to 1 after a UUID match, so slot 0
     * keeps the matched device that the timers and the naming dialog read.
     */
    String[] service_name = new String[2];
    String[] ip_str_from_uuid = new String[2];

    int index_ip_uuid = 0;
    /**
     * The UUID being searched for. A configured room's click copies its stored PREFS_MAC value
     * here. When it is null, the resolver adopts the first found UUID whose address no room
     * already uses.
     */
    String UUID = null;

    /**
     * SERVICE_NAME is the instance name the discovery listener skips without resolving.
     * SERVICE_TYPE is the only type browsed and the only one accepted in onServiceFound.
     */
    private String SERVICE_NAME = "sound@home";
    private String SERVICE_TYPE = "_Volumio._tcp.";
    private String SERVICE_TYPE_2 = "_AxiomAir._tcp.";

    /**
     * Looked up by the tasks' onPreExecute, so it stays null until the first search or
     * reachability check. That is why the timers test it before hiding it.
     */
    ProgressBar myProgressBar = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below; otherwise every button and
        // label reference would be missing.
        setContentView(R.layout.config_5_rooms);

        room1 = (Button) findViewById(R.id.room1_b);
        room2 = (Button) findViewById(R.id.room2_b);
        room3 = (Button) findViewById(R.id.room3_b);
        room4 = (Button) findViewById(R.id.room4_b);
        room5 = (Button) findViewById(R.id.room5_b);

        reset1 = (ImageButton) findViewById(R.id.reset1);
        reset2 = (ImageButton) findViewById(R.id.reset2);
        reset3 = (ImageButton) findViewById(R.id.reset3);
        reset4 = (ImageButton) findViewById(R.id.reset4);
        reset5 = (ImageButton) findViewById(R.id.reset5);

        no_conn_msg = getString(R.string.no_conn_msg);
        no_reach_msg = getString(R.string.no_reach_off);
        toast_msg_catch = getString(R.string.toast_msg_catch);
        toast_msg_noroom = getString(R.string.toast_msg_noroom);
        android_not_supported = getString(R.string.android_not_supported);

        // Opened before any room state is evaluated, because all three state tests and every
        // listener below read through this handle.
        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        manual_config = false;

        // Loaded from assets once and shared by the five name labels.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica.otf");

        final TextView t_messaggi_1 = (TextView) findViewById(R.id.name1_t);
        final TextView t_messaggi_2 = (TextView) findViewById(R.id.name2_t);
        final TextView t_messaggi_3 = (TextView) findViewById(R.id.name3_t);
        final TextView t_messaggi_4 = (TextView) findViewById(R.id.name4_t);
        final TextView t_messaggi_5 = (TextView) findViewById(R.id.name5_t);

        t_messaggi_1.setTypeface(tf);
        t_messaggi_2.setTypeface(tf);
        t_messaggi_3.setTypeface(tf);
        t_messaggi_4.setTypeface(tf);
        t_messaggi_5.setTypeface(tf);


        getActionBar().setIcon(R.drawable.logo);
        
//       ======================================================ROOM1===================================================



        if (pref != null && pref.getString(PREFS_ROOM1, null) != null && pref.getString(PREFS_MAC1, null) != null) {

            // Auto-configured state: both the room marker and the stored UUID are present. The
            // reset button gets its icon only in the two configured states; the unconfigured state
            // gives it an invisible drawable.
            reset1.setBackgroundResource(R.drawable.ic_reset);

            // The stored picture is chosen by the current orientation, the portrait key or the _L
            // key, with the built-in frame as fallback. SetImage decodes the saved file and sets
            // it as the button background.
            if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {

                if (pref.getString(PREFS_IMAGE1, null) != null) {
                    SetImage(pref.getString(PREFS_IMAGE1, null), 1);
                } else {
                    room1.setBackgroundResource(R.drawable.cucina_cornice_trilo);
                }

            } else if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

                if (pref.getString(PREFS_IMAGE1_L, null) != null) {
                    SetImage(pref.getString(PREFS_IMAGE1_L, null), 1);
                } else {
                    room1.setBackgroundResource(R.drawable.cucina_cornice_trilo);
                }
            }

            final String name1 = pref.getString(PREFS_NM1, null);

            // The label shows the saved name, which includes the ( ip ) suffix added when the room
            // was named.
            t_messaggi_1.setText(name1);

            // Reconnect flow for an auto room. Copy the stored UUID into the shared field, start a
            // new discovery, and let the timer wait for the resolver to stop browsing on a
            // matching UUID before probing the host.
            room1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (netCheckin()) {

                        // Must be set before the search starts, because onServiceResolved compares
                        // each found UUID against this field.
                        UUID = pref.getString(PREFS_MAC1, null);

                        // The task stores 1 as PREFS_CURRENT and starts NSD browsing. It returns
                        // at once, and the answer arrives later through the listener callbacks.
                        new search_IP_by_UUID().execute("1");

                        //After discovery stopped event, try to reach UUID IP---
                        new CountDownTimer(4000, 1000) {

                            // Runs on the main thread about once a second for up to 4 seconds. It
                            // does nothing until ondiscoverystopped is raised, and it also does
                            // nothing once the resolver has switched to manual setup.
                            public void onTick(long millisUntilFinished) {


                                if(ondiscoverystopped && ! manual_config) {

                                    // Cancelling first stops later ticks and onFinish, so the
                                    // probe and the player launch happen at most once per click.
                                    cancel();

                                    try {

                                        // Relaxes the thread policy so the blocking isReachable
                                        // probe is allowed on the main thread, where timer
                                        // callbacks run. The probe can hold the UI for up to 3
                                        // seconds.
                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);
                                        // hostAddress is the host of the latest slot 0 resolve and
                                        // is null if nothing has resolved in this activity. The
                                        // device must answer within 3 seconds before anything is
                                        // saved.
                                        if (hostAddress != null && hostAddress.isReachable(3000)) {


                                            SharedPreferences.Editor editor = pref.edit();

                                            // Refreshes the address inside the saved name.
                                            // Example: Kitchen( old ) has its bracket at index 7
                                            // and becomes Kitchen( new ). A name with no bracket,
                                            // or one that starts with a bracket, is kept
                                            // unchanged.
                                            String name_room = pref.getString(PREFS_NM1,null);
                                            if(name_room.indexOf("(") > 0)
                                            {
                                                name_room = name_room.substring(0,name_room.indexOf("(")) + "( " + ip_str_from_uuid[0] + " )";
                                                editor.putString(PREFS_NM1, name_room);
                                            }

                                            // Commits the current room and the newly found address
                                            // before leaving, so the stored IP follows the device
                                            // when its address changes.
                                            editor.putString(PREFS_CURRENT,"1");
                                            editor.putString(PREFS_IP1, ip_str_from_uuid[0]);
                                            editor.commit();
                                            Intent intent = new Intent(Config_5_activity_general.this, Player_activity_1_new.class);
                                            // The player receives the address and the room number
                                            // as the extras ip and new_pb.
                                            intent.putExtra("ip", ip_str_from_uuid[0]);
                                            intent.putExtra("new_pb", 1);

                                            // Cleared so the next click's timer waits for its own
                                            // discovery to stop instead of seeing this one's flag.
                                            ondiscoverystopped = false;
                                            startActivity(intent);

                                        } else {

                                            // Device resolved but silent for 3 seconds. The
                                            // not-reachable toast is shown and the flag is cleared
                                            // so a later click starts clean.
                                            Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_reach_msg,
                                                    Toast.LENGTH_SHORT);

                                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                            toast_err.setDuration(Toast.LENGTH_SHORT);
                                            // Centers the text inside the toast's own message view
                                            // when that view can be found.
                                            TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                            if (view != null) {
                                                view.setGravity(Gravity.CENTER);
                                            }
                                            toast_err.show();

                                            ondiscoverystopped = false;
                                        }
                                    } catch (IOException e) {
                                        // isReachable can throw IOException; it is handled like no
                                        // answer, with the same toast and a cleared flag.
                                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_reach_msg,
                                                Toast.LENGTH_SHORT);

                                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                        toast_err.setDuration(Toast.LENGTH_SHORT);
                                        TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                        if (view != null) {
                                            view.setGravity(Gravity.CENTER);
                                        }
                                        toast_err.show();
                                        e.printStackTrace();
                                        ondiscoverystopped = false;
                                    }


                                }

                            }
                            // Runs when 4 seconds pass without cancel. If discovery never stopped
                            // and manual setup was not chosen, the device is treated as not found
                            // and the stored room data is kept.
                            public void onFinish() {

                                if(! ondiscoverystopped && ! manual_config)
                                {

                                    Log.e("log_tag", "TIMEOUT 60 SCADUTO su room1 configurata ");
                                    stopDiscovery();
                                    // Raised while the dialog below is up. The dialog cannot be
                                    // cancelled, so its OK button clears the flag before the user
                                    // can tap a room again.
                                    ondiscoverystopped = true;
                                    timeout = 0;

                                    // Skips the bar and dialog when the activity is already
                                    // finishing, so no dialog is attached to a window that is
                                    // going away.
                                    if (!isFinishing()) {
                                        if(myProgressBar!=null)
                                            myProgressBar.setVisibility(View.GONE);

                                        new AlertDialog.Builder(Config_5_activity_general.this)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setCancelable(false)
                                                .setTitle(getString(R.string.device_not_found))
                                                .setMessage(getString(R.string.device_not_found_desc))
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int id) {

                                                        ondiscoverystopped = false;
                                                    }
                                                })
                                                .show();
                                    }

                                }
                            }

                        }.start();
                        //------------------------------------------------------------------------
                    }

                    else
                    {
                        // No Wi-Fi according to netCheckin: neither a search nor a timer is
                        // started on this branch, only the toast.
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }


                }
            });

            // Long click records the current orientation and the button size, then opens the
            // gallery picker. Request code 1 tells onActivityResult which room's image keys to
            // fill.
            room1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Must run before the picker opens, because onActivityResult reads PREFS_ORI
                    // to choose between the portrait and landscape key.
                    GetOrientation();

                    // Measured now because onActivityResult scales the picture to exactly this
                    // size, less the white border.
                    width = room1.getWidth();
                    height = room1.getHeight();

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    startActivityForResult(intent, 1);


                    // Returning true consumes the long press, so the ordinary click handler does
                    // not also fire.
                    return true;
                }
            });

            // Reset asks for confirmation, then nulls all of room 1's keys, both image paths and
            // PREFS_CURRENT. It then broadcasts SETTING_UPDATE_1 and leaves through
            // Start_activity.
            reset1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    new AlertDialog.Builder(Config_5_activity_general.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setTitle(R.string.menu_reset)
                            .setMessage(R.string.really_quit_room)
                            .setPositiveButton(R.string.yes, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.putString(PREFS_ROOM1, null);
                                            editor.putString(PREFS_NM1, null);
                                            editor.putString(PREFS_IP1, null);
                                            editor.putString(PREFS_MAC1, null);
                                            editor.putString(PREFS_IMAGE1, null);
                                            editor.putString(PREFS_IMAGE1_L, null);
                                            editor.putString(PREFS_CURRENT, null);
                                            // commit writes synchronously, so the keys are already
                                            // cleared when the broadcast goes out and the next
                                            // activity starts.
                                            editor.commit();


                                            Intent intent = new Intent(Config_5_activity_general.this, Start_activity.class);
                                            Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
                                            sendBroadcast(initialUpdateIntent);
                                            startActivity(intent);
                                            // Finishing drops this screen. The next time it is
                                            // created, onCreate reads the cleared keys and wires
                                            // the unconfigured handlers for room 1.
                                            finish();

                                        }
                                    })
                            .setNegativeButton(R.string.no, null)
                            .show();

                }
            });
            
//          =================================================================Case no UUID and no room configured=====================================================================================            
            
            
        } else if (pref.getString(PREFS_MAC1, null) == null && pref.getString(PREFS_ROOM1, null) == null ) {

            // Unconfigured state: neither marker nor UUID is stored. A click runs discovery and,
            // on success, asks for a name and saves the room; a long click goes straight to manual
            // setup.
            Log.i("log_tag","MAC1 and ROOM1==null");

            // The reset button is hidden because there is nothing stored to clear.
            reset1.setBackgroundResource(R.drawable.invisible);

            room1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    UUID = null;
                    ondiscoverystopped = false;

                    if (netCheckin()) {

                        // UUID is not loaded from prefs here, so the resolver may adopt the first
                        // found device whose address is not yet assigned to any room.
                        new search_IP_by_UUID().execute("1");

                    }

                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();
                        return;

                    }

                    // This timer starts once the search was requested. With the flag cleared
                    // above, onFinish shows the manual-setup dialog if nothing is found in 4
                    // seconds.
                    new CountDownTimer(4000, 1000) {

                        public void onTick(long millisUntilFinished) {


                            // Same hand-off as the configured branch: wait for the resolver to
                            // stop discovery after a UUID match or a rejection.
                            if(ondiscoverystopped && ! manual_config)
                            {
                                cancel();
                                try {

                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                    StrictMode.setThreadPolicy(policy);
                                    // On success a naming dialog follows; on failure only a toast
                                    // is shown. The flag is not cleared on these paths; the next
                                    // tap on a room clears it.
                                    if (hostAddress != null && hostAddress.isReachable(3000)) {

                                        Log.i("log_tag","OK hostAddress.isReachable(3000)");

                                        // Builder and inflated view are final so the replaced
                                        // button listener can read the name field after the dialog
                                        // is shown.
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(Config_5_activity_general.this);
                                        final View myView = getLayoutInflater().inflate(R.layout.config_room_eth0, null);

                                        // The timer callback is already on the main thread, so
                                        // runOnUiThread runs this block immediately.
                                        runOnUiThread(new Runnable() {
                                            public void run() {

                                                // The title shows the service name and address from
                                                // slot 0, the pair the resolver stored when it
                                                // matched.
                                                builder.setTitle(getString(R.string.message_title) + "\n" + service_name[0] + " (" + ip_str_from_uuid[0] + ")").setCancelable(false);
                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Replaced below so the dialog stays open on empty name
                                                    }
                                                });
                                                builder.setView(myView);
                                                final AlertDialog alert = builder.create();
                                                alert.setIcon(R.drawable.ic_autoconfig);

                                                if (!isFinishing()) {

                                                    // The dialog must be shown before getButton can
                                                    // return the positive button whose listener is
                                                    // replaced next.
                                                    alert.show();

                                                    Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                                    // With the listener replaced after show, a click no
                                                    // longer dismisses the dialog by itself. The dialog
                                                    // closes only when a non-empty name has been saved.
                                                    b.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            Boolean wantToCloseDialog = false;


                                                            EditText e_name = (EditText) myView.findViewById(R.id.edit_name);
                                                            String name_str = e_name.getText().toString();

                                                            // An empty field keeps the dialog open and shows a
                                                            // toast. Any other text, even spaces only, is
                                                            // accepted as the room name.
                                                            if (name_str != null && name_str.compareTo("") != 0) {

                                                                wantToCloseDialog = true;

                                                                // Name format example: typed Kitchen becomes
                                                                // Kitchen( address ). The reconnect path later
                                                                // rewrites this bracket suffix with the current
                                                                // address.
                                                                name_str = name_str + "( " + ip_str_from_uuid[0] + " )";

                                                                // Saving DONE together with the UUID makes onCreate
                                                                // treat room 1 as auto-configured next time. UUID
                                                                // holds the value that the resolver adopted or
                                                                // matched.
                                                                SharedPreferences.Editor editor_name = pref.edit();
                                                                editor_name.putString(PREFS_NM1, name_str);
                                                                editor_name.putString(PREFS_CURRENT,"1");
                                                                editor_name.putString(PREFS_ROOM1, "DONE");
                                                                editor_name.putString(PREFS_MAC1, UUID);
                                                                editor_name.putString(PREFS_IP1, ip_str_from_uuid[0]);
                                                                editor_name.commit();


                                                                // Broadcast after the commit, so any receiver that
                                                                // reads prefs sees the newly saved room.
                                                                Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
                                                                sendBroadcast(initialUpdateIntent);

                                                                wantToCloseDialog = true;
                                                                Intent intent = new Intent(Config_5_activity_general.this, Start_activity.class);
                                                                startActivity(intent);


                                                                // The dialog is dismissed before finish, so its
                                                                // window goes away together with the activity.
                                                                if (wantToCloseDialog)
                                                                    alert.dismiss();
                                                                finish();

                                                            } else {

                                                                String toast_msg_name = getString(R.string.toast_msg_name);
                                                                Toast toast_err = Toast.makeText(Config_5_activity_general.this, toast_msg_name,
                                                                        Toast.LENGTH_SHORT);

                                                                int offsetX = 0;
                                                                int offsetY = 50;
                                                                toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                                                                toast_err.setDuration(Toast.LENGTH_SHORT);


                                                                toast_err.show();
                                                            }

                                                        }
                                                    });

                                                }
                                            }


                                        });


                                    } else {

                                        // Resolved but not answering within 3 seconds: only the
                                        // not-reachable toast, and nothing is saved.
                                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_reach_msg,
                                                Toast.LENGTH_SHORT);

                                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                        toast_err.setDuration(Toast.LENGTH_SHORT);
                                        TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                        if (view != null) {
                                            view.setGravity(Gravity.CENTER);
                                        }
                                        toast_err.show();

                                    }
                                } catch (IOException e) {

                                    // The probe threw IOException. This branch uses the general
                                    // catch message rather than the not-reachable one.
                                    Toast toast_err = Toast.makeText(Config_5_activity_general.this, toast_msg_catch,
                                            Toast.LENGTH_SHORT);

                                    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                    toast_err.setDuration(Toast.LENGTH_SHORT);
                                    toast_err.show();

                                    e.printStackTrace();
                                }


                            }

                        }
                        // No discovery stop within 4 seconds. This room's connection keys are
                        // cleared while its picture keys are kept, and the user is offered manual
                        // setup or a retry.
                        public void onFinish() {

                            Log.i("log_tag","[search_IP_by_UUID] onFinish: " + timeout);

                            if(!ondiscoverystopped && ! manual_config) {

                                Log.e("log_tag", "TIMEOUT 60 SCADUTO su room1 in cerca di configurazione ");
                                stopDiscovery();

                                // Raised while the non-cancelable dialog is up. Retry clears it;
                                // the manual button leaves the activity instead.
                                ondiscoverystopped = true;
                                timeout = 0;

                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString(PREFS_ROOM1, null);
                                editor.putString(PREFS_NM1, null);
                                editor.putString(PREFS_IP1, null);
                                editor.putString(PREFS_MAC1, null);
                                editor.putString(PREFS_CURRENT, null);
                                editor.commit();

                                if (!isFinishing()) {

                                    if(myProgressBar!=null)
                                        myProgressBar.setVisibility(View.GONE);

                                    new AlertDialog.Builder(Config_5_activity_general.this)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setCancelable(false)
                                            .setTitle(R.string.config_room_string_man)
                                            .setMessage(getString(R.string.config_room_string_man_desc))
                                            .setPositiveButton(getString(R.string.manual_button), new DialogInterface.OnClickListener() {

                                                // Manual setup receives the room only through
                                                // PREFS_CURRENT; the intent itself carries no
                                                // extras.
                                                public void onClick(DialogInterface dialog, int id) {

                                                    SharedPreferences.Editor editor = pref.edit();
                                                    editor.putString(PREFS_CURRENT,"1");
                                                    editor.commit();

                                                    Intent intent = new Intent(Config_5_activity_general.this, Config_room1_manuale.class);
                                                    startActivity(intent);

                                                // Finishing here means this screen is built again
                                                // from prefs when it is next started.
                                                finish();


                                                }
                                            }).setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

                                        // Retry only clears the flag. The user then taps the room
                                        // again to start a new search and a new timer.
                                        public void onClick(DialogInterface dialog2, int id2) {

                                            ondiscoverystopped = false;
                                        }
                                    })

                                            .show();
                                }

                            }

                        }
                    }.start();

                }
            });

            // In the unconfigured state the long click opens manual setup instead of the image
            // picker. The room is recorded in PREFS_CURRENT first.
            room1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (netCheckin()) {

                        Intent intent = new Intent(Config_5_activity_general.this, Config_room1_manuale.class);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(PREFS_CURRENT,"1");
                        editor.commit();

                        startActivity(intent);

                        // finish drops this screen; onCreate rebuilds all room states whenever it
                        // is started again.
                        finish();

                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }


                    return true;
                }
            });

        } else if (pref.getString(PREFS_ROOM1, null) != null && pref.getString(PREFS_ROOM1,null).compareTo("MAN") == 0 && pref.getString(PREFS_IP1, null) != null) {

            // Manual state: the marker equals MAN and an address is stored, while the UUID key is
            // not required. The stored address is checked with the reachable task, without any
            // discovery.
            Log.i("log_tag", "ROOM1 MANUAL");


            reset1.setBackgroundResource(R.drawable.ic_reset);

            if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {

                if (pref.getString(PREFS_IMAGE1, null) != null) {
                    SetImage(pref.getString(PREFS_IMAGE1, null), 1);
                } else {
                    room1.setBackgroundResource(R.drawable.cucina_cornice_trilo);
                }

            } else if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

                if (pref.getString(PREFS_IMAGE1_L, null) != null) {
                    SetImage(pref.getString(PREFS_IMAGE1_L, null), 1);
                } else {
                    room1.setBackgroundResource(R.drawable.cucina_cornice_trilo);
                }
            }

            String name1 = pref.getString(PREFS_NM1, null);
            t_messaggi_1.setText(name1);

            room1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Log.i("log_tag", "CLICK ROOM1 MANUAL");

                    if (netCheckin()) {

                        // The task locks the screen orientation and shows the progress bar. It
                        // probes the stored IP for up to 4 seconds off the main thread, then opens
                        // the player or shows a not-found dialog.
                        new reachable().execute("1");
                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }


                }
            });

            room1.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Same image-picker flow as the auto state: orientation, then size, then the
                    // picker with request code 1.
                    GetOrientation();

                    width = room1.getWidth();
                    height = room1.getHeight();

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    startActivityForResult(intent, 1);


                    return true;
                }
            });

            reset1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Same reset as the auto state. Every room 1 key is nulled, including the UUID
                    // that a manual room never had.
                    new AlertDialog.Builder(Config_5_activity_general.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setTitle(R.string.menu_reset)
                            .setMessage(R.string.really_quit_room)
                            .setPositiveButton(R.string.yes, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.putString(PREFS_ROOM1, null);
                                            editor.putString(PREFS_NM1, null);
                                            editor.putString(PREFS_IP1, null);
                                            editor.putString(PREFS_MAC1, null);
                                            editor.putString(PREFS_IMAGE1, null);
                                            editor.putString(PREFS_IMAGE1_L, null);
                                            editor.putString(PREFS_CURRENT, null);
                                            editor.commit();


                                            Intent intent = new Intent(Config_5_activity_general.this, Start_activity.class);
                                            Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
                                            sendBroadcast(initialUpdateIntent);
                                            startActivity(intent);
                                            finish();

                                        }
                                    })
                            .setNegativeButton(R.string.no, null)
                            .show();

                }
            });

        }



//        ===============================================ROOM2=======================================================



        if (pref != null && pref.getString(PREFS_ROOM2, null) != null && pref.getString(PREFS_MAC2, null) != null) {

            //Set UUID was configured for this room ---
            Log.i("log_tag","MAC set configured");

            // Room 2 in the auto-configured state. It follows room 1's three-state structure with
            // the PREFS_*2 keys, request code 2, SETTING_UPDATE_2 and the saloon1 frame as default
            // background.
            reset2.setBackgroundResource(R.drawable.ic_reset);


            // Portrait reads PREFS_IMAGE2 and landscape reads PREFS_IMAGE2_L. For room 2, the
            // portrait file is the one onActivityResult stores rotated.
            if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {

                if(pref.getString(PREFS_IMAGE2,null)!= null)
                {
                    SetImage(pref.getString(PREFS_IMAGE2,null),2);

                }
                else
                {
                    room2.setBackgroundResource(R.drawable.saloon1_cornice_trilo);
                }

            } else if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

                if(pref.getString(PREFS_IMAGE2_L,null)!= null)
                {
                    SetImage(pref.getString(PREFS_IMAGE2_L,null),2);

                }
                else
                {
                    room2.setBackgroundResource(R.drawable.saloon1_cornice_trilo);
                }

            }

            final String name2 = pref.getString(PREFS_NM2, null);
            // The label shows the stored room 2 name with its address suffix.
            t_messaggi_2.setText(name2);



            // Tap on an auto room 2 runs the same reconnect sequence as room 1, keyed to
            // PREFS_MAC2, PREFS_IP2 and PREFS_NM2.
            room2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (netCheckin()) {

                        // The stored UUID goes into the single shared field, which every room's
                        // click and the resolver use.
                        UUID = pref.getString(PREFS_MAC2, null);

                        // Passing 2 makes the task store 2 as PREFS_CURRENT before browsing
                        // starts.
                        new search_IP_by_UUID().execute("2");

                        //After discovery stopped event, try to reach UUID IP---
                        new CountDownTimer(4000, 1000) {

                            public void onTick(long millisUntilFinished) {


                                // A tick before the stop flag is raised does nothing, and so does
                                // any tick after manual setup was chosen.
                                if(ondiscoverystopped && ! manual_config) {

                                    cancel();

                                    try {

                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);
                                        // Both a resolved host and an answer within 3 seconds are
                                        // required before room 2's name, address and PREFS_CURRENT
                                        // are saved.
                                        if (hostAddress != null && hostAddress.isReachable(3000)) {


                                            SharedPreferences.Editor editor = pref.edit();
                                            String name_room = pref.getString(PREFS_NM2,null);
                                            // The suffix update works as in room 1: the text
                                            // before the first bracket is kept and followed by (
                                            // new address ).
                                            if(name_room.indexOf("(") > 0)
                                            {
                                                name_room = name_room.substring(0,name_room.indexOf("(")) + "( " + ip_str_from_uuid[0] + " )";
                                                editor.putString(PREFS_NM2, name_room);

                                            }

                                            // PREFS_CURRENT 2 and the new IP are committed in one
                                            // edit, before the player starts.
                                            editor.putString(PREFS_CURRENT,"2");

                                            editor.putString(PREFS_IP2, ip_str_from_uuid[0]);
                                            editor.commit();
                                            Intent intent = new Intent(Config_5_activity_general.this, Player_activity_1_new.class);
                                            intent.putExtra("ip", ip_str_from_uuid[0]);
                                            // new_pb carries the room number as an int extra, and
                                            // ip carries the address just found.
                                            intent.putExtra("new_pb", 2);

                                            ondiscoverystopped = false;

                                            startActivity(intent);

                                        } else {

                                            Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_reach_msg,
                                                    Toast.LENGTH_SHORT);

                                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                            toast_err.setDuration(Toast.LENGTH_SHORT);
                                            TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                            if (view != null) {
                                                view.setGravity(Gravity.CENTER);
                                            }
                                            toast_err.show();

                                            // The flag is also cleared on failure, so the next tap
                                            // waits for a new stop.
                                            ondiscoverystopped = false;
                                        }
                                    } catch (IOException e) {
                                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_reach_msg,
                                                Toast.LENGTH_SHORT);

                                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                        toast_err.setDuration(Toast.LENGTH_SHORT);
                                        TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                        if (view != null) {
                                            view.setGravity(Gravity.CENTER);
                                        }
                                        toast_err.show();
                                        e.printStackTrace();
                                        // An IOException from the probe ends like an unreachable
                                        // device: a toast and a cleared flag.
                                        ondiscoverystopped = false;
                                    }


                                }

                            }
                            // Timeout after 4 seconds without a stop. The bar is hidden if it
                            // exists and the not-found dialog is shown; stored data is kept in
                            // this state.
                            public void onFinish() {

                                if(!ondiscoverystopped && ! manual_config) {

                                    Log.e("log_tag", "TIMEOUT 60 SCADUTO on room2 configured ");
                                    stopDiscovery();

                                    ondiscoverystopped = true;
                                    timeout = 0;

                                    if (!isFinishing()) {

                                        if (myProgressBar != null)
                                            myProgressBar.setVisibility(View.GONE);

                                        new AlertDialog.Builder(Config_5_activity_general.this)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setCancelable(false)
                                                .setTitle(getString(R.string.device_not_found))
                                                .setMessage(getString(R.string.device_not_found_desc))
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int id) {

                                                        ondiscoverystopped = false;
                                                    }
                                                })
                                                .show();


                                    }
                                }

                            }

                        }.start();
                        //------------------------------------------------------------------------


                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }

                }});


            // Long click saves the orientation and button size, then opens the picker with request
            // code 2.
            room2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    GetOrientation();

                    width = room2.getWidth();
                    height = room2.getHeight();


                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");


                    startActivityForResult(intent, 2);

                    return true;
                }
            });


            // Reset for room 2 nulls the PREFS_*2 keys, both picture paths and PREFS_CURRENT, and
            // broadcasts SETTING_UPDATE_2 before restarting through Start_activity.
            reset2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    new AlertDialog.Builder(Config_5_activity_general.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setTitle(R.string.menu_reset)
                            .setMessage(R.string.really_quit_room)
                            .setPositiveButton(R.string.yes, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {


                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.putString(PREFS_ROOM2, null);
                                            editor.putString(PREFS_NM2, null);
                                            editor.putString(PREFS_IP2, null);
                                            editor.putString(PREFS_MAC2, null);
                                            editor.putString(PREFS_IMAGE2, null);
                                            editor.putString(PREFS_IMAGE2_L, null);
                                            editor.putString(PREFS_CURRENT, null);

                                            editor.commit();


                                            Intent intent = new Intent(Config_5_activity_general.this, Start_activity.class);
                                            Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
                                            sendBroadcast(initialUpdateIntent);
                                            startActivity(intent);

                                            finish();

                                        }
                                    })
                            .setNegativeButton(R.string.no, null)
                            .show();

                }
            });

        } else if (pref.getString(PREFS_MAC2, null) == null && pref.getString(PREFS_ROOM2, null) == null)
       {

           // Unconfigured room 2: neither marker nor UUID is stored, so the reset icon is hidden
           // and discovery may adopt a new device.
           Log.i("log_tag", "MAC2 and ROOM2 NULL");

            reset2.setBackgroundResource(R.drawable.invisible);

            room2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    UUID = null;
                    ondiscoverystopped = false;

                    if (netCheckin())
                    {
                        // A search for room 2 without loading a stored UUID, so the first found
                        // device whose address no room uses can be adopted.
                        new search_IP_by_UUID().execute("2");
                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();
                        return;

                    }

                    // Same 4-second wait as room 1's unconfigured branch.
                    new CountDownTimer(4000, 1000) {

                        public void onTick(long millisUntilFinished) {

                            if(ondiscoverystopped && ! manual_config)
                            {
                                cancel();
                                try {

                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                    StrictMode.setThreadPolicy(policy);
                                    // Probe of the resolved host from the main thread, allowed by
                                    // the policy set just above; a null hostAddress skips straight
                                    // to the toast.
                                    if (hostAddress != null && hostAddress.isReachable(3000)) {

                                        final AlertDialog.Builder builder = new AlertDialog.Builder(Config_5_activity_general.this);
                                        final View myView = getLayoutInflater().inflate(R.layout.config_room_eth0, null);

                                        runOnUiThread(new Runnable() {
                                            public void run() {

                                                // The dialog title combines the message_title string
                                                // with the resolved service name and its address
                                                // from slot 0.
                                                builder.setTitle(getString(R.string.message_title) + "\n" + service_name[0] + " (" + ip_str_from_uuid[0] + ")").setCancelable(false);
                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Replaced below so the dialog stays open on empty name
                                                    }
                                                });
                                                builder.setView(myView);
                                                final AlertDialog alert = builder.create();
                                                alert.setIcon(R.drawable.ic_autoconfig);

                                                if (!isFinishing()) {

                                                    alert.show();

                                                    Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                                    b.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            Boolean wantToCloseDialog = false;


                                                            // The name field is looked up in the inflated dialog
                                                            // view, not in the activity layout.
                                                            EditText e_name = (EditText) myView.findViewById(R.id.edit_name);
                                                            String name_str = e_name.getText().toString();

                                                            if (name_str != null && name_str.compareTo("") != 0) {

                                                                wantToCloseDialog = true;


                                                                name_str = name_str + "( " + ip_str_from_uuid[0] + " )";

                                                                SharedPreferences.Editor editor_name = pref.edit();
                                                                editor_name.putString(PREFS_NM2, name_str);
                                                                editor_name.putString(PREFS_CURRENT,"2");
                                                                // DONE plus the UUID switches room 2 to the
                                                                // auto-configured state on the next onCreate.
                                                                editor_name.putString(PREFS_ROOM2, "DONE");
                                                                editor_name.putString(PREFS_MAC2, UUID);
                                                                editor_name.putString(PREFS_IP2, ip_str_from_uuid[0]);


                                                                editor_name.commit();

                                                                // SETTING_UPDATE_2 announces that room 2's stored
                                                                // setup changed; it is sent only after the commit.
                                                                Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
                                                                sendBroadcast(initialUpdateIntent);

                                                                wantToCloseDialog = true;
                                                                Intent intent = new Intent(Config_5_activity_general.this, Start_activity.class);
                                                                startActivity(intent);


                                                                if (wantToCloseDialog)
                                                                    alert.dismiss();
                                                                finish();

                                                            }


                                                            else {
                                                                String toast_msg_name = getString(R.string.toast_msg_name);
                                                                Toast toast_err = Toast.makeText(Config_5_activity_general.this, toast_msg_name,
                                                                        Toast.LENGTH_SHORT);

                                                                int offsetX = 0;
                                                                int offsetY = 50;
                                                                toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                                                                toast_err.setDuration(Toast.LENGTH_SHORT);

                                                                toast_err.show();

                                                            }

                                                        }
                                                    });


                                                }
                                            }

                                        });
                                    } else {

                                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_reach_msg,
                                                Toast.LENGTH_SHORT);

                                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                        toast_err.setDuration(Toast.LENGTH_SHORT);
                                        TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                        if (view != null) {
                                            view.setGravity(Gravity.CENTER);
                                        }
                                        toast_err.show();

                                    }
                                } catch (IOException e) {

                                    Toast toast_err = Toast.makeText(Config_5_activity_general.this, toast_msg_catch,
                                            Toast.LENGTH_SHORT);

                                    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                    toast_err.setDuration(Toast.LENGTH_SHORT);
                                    toast_err.show();

                                    e.printStackTrace();
                                }


                            }

                        }

                        public void onFinish() {

                            if(!ondiscoverystopped && ! manual_config)
                            {

                                Log.e("log_tag", "TIMEOUT 60 SCADUTO on room2 searching for configuration ");
                                stopDiscovery();

                                // Timed out: room 2's connection keys are nulled, its pictures are
                                // kept, and the manual or retry dialog follows.
                                ondiscoverystopped = true;
                                timeout = 0;

                                SharedPreferences.Editor editor = pref.edit();

                                editor.putString(PREFS_ROOM2, null);
                                editor.putString(PREFS_NM2, null);
                                editor.putString(PREFS_IP2, null);
                                editor.putString(PREFS_MAC2, null);
                                editor.putString(PREFS_CURRENT, null);

                                editor.commit();


                                if (!isFinishing()) {

                                    if(myProgressBar!=null)
                                        myProgressBar.setVisibility(View.GONE);

                                    new AlertDialog.Builder(Config_5_activity_general.this)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setCancelable(false)
                                            .setTitle(R.string.config_room_string_man)
                                            .setMessage(getString(R.string.config_room_string_man_desc))
                                            .setPositiveButton(getString(R.string.manual_button), new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int id) {

                                                    SharedPreferences.Editor editor = pref.edit();
                                                    // Manual setup for room 2 opens the same
                                                    // Config_room1_manuale screen. PREFS_CURRENT 2 is
                                                    // the only thing that identifies the room.
                                                    editor.putString(PREFS_CURRENT, "2");
                                                    editor.commit();

                                                    Intent intent = new Intent(Config_5_activity_general.this, Config_room1_manuale.class);
                                                    startActivity(intent);

                                                    finish();


                                                }
                                            }).setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog2, int id2) {

                                            // Retry clears the flag only; a new tap starts the
                                            // next search.
                                            ondiscoverystopped = false;

                                        }
                                    })

                                            .show();
                                }

                            }
                        }
                    }.start();

                }
            });

            // Long click in the unconfigured state skips discovery and goes to manual setup with
            // room 2 recorded, provided Wi-Fi is up.
            room2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (netCheckin()) {

                        Intent intent = new Intent(Config_5_activity_general.this, Config_room1_manuale.class);

                        SharedPreferences.Editor editor = pref.edit();

                        editor.putString(PREFS_CURRENT,"2");

                        editor.commit();

                        startActivity(intent);

                        finish();

                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }


                    return true;
                }
            });

        } else if (pref.getString(PREFS_ROOM2, null) != null && pref.getString(PREFS_ROOM2,null).compareTo("MAN") == 0 && pref.getString(PREFS_IP2, null) != null) {

            //ROOM2 manually configured
           Log.i("log_tag","MANUAL ROOM2");

            // Manual room 2: MAN marker with a stored IP. The reset icon is shown and the stored
            // or default picture is applied.
            reset2.setBackgroundResource(R.drawable.ic_reset);

            if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {

                if(pref.getString(PREFS_IMAGE2,null)!= null)
                {
                    SetImage(pref.getString(PREFS_IMAGE2,null),2);

                }
                else
                {
                    room2.setBackgroundResource(R.drawable.saloon1_cornice_trilo);
                }

            } else if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

                if(pref.getString(PREFS_IMAGE2_L,null)!= null)
                {
                    SetImage(pref.getString(PREFS_IMAGE2_L,null),2);

                }
                else
                {
                    room2.setBackgroundResource(R.drawable.saloon1_cornice_trilo);
                }

            }

            final String name2 = pref.getString(PREFS_NM2, null);
            t_messaggi_2.setText(name2);

            room2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Log.i("log_tag","CLICK ROOM2 MANUAL");

                    if (netCheckin()) {

                        // Checks room 2's stored address with reachable instead of searching by
                        // UUID.
                        new reachable().execute("2");
                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }

                }});

            // Picture selection for a manual room works exactly as for an auto room, with request
            // code 2.
            room2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    GetOrientation();

                    width = room2.getWidth();
                    height = room2.getHeight();

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    startActivityForResult(intent, 2);

                    return true;
                }
            });

            reset2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    new AlertDialog.Builder(Config_5_activity_general.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setTitle(R.string.menu_reset)
                            .setMessage(R.string.really_quit_room)
                            .setPositiveButton(R.string.yes, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            SharedPreferences.Editor editor = pref.edit();
                                            // Removes the same key set as the auto state's reset,
                                            // so either state returns to unconfigured.
                                            editor.putString(PREFS_ROOM2, null);
                                            editor.putString(PREFS_NM2, null);
                                            editor.putString(PREFS_IP2, null);
                                            editor.putString(PREFS_MAC2, null);
                                            editor.putString(PREFS_IMAGE2, null);
                                            editor.putString(PREFS_IMAGE2_L, null);
                                            editor.putString(PREFS_CURRENT, null);
                                            editor.commit();


                                            Intent intent = new Intent(Config_5_activity_general.this, Start_activity.class);
                                            Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
                                            sendBroadcast(initialUpdateIntent);
                                            startActivity(intent);
                                            finish();

                                        }
                                    })
                            .setNegativeButton(R.string.no, null)
                            .show();

                }
            });

        }

        
        
        

//        =========================================================ROOM3========================================


        if (pref != null && pref.getString(PREFS_ROOM3, null) != null && pref.getString(PREFS_MAC3, null) != null) {

            // Auto-configured room 3 with the matrimoniale2 frame as default background. It
            // follows the same sequence with the PREFS_*3 keys and request code 3.
            reset3.setBackgroundResource(R.drawable.ic_reset);

            if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {

                if(pref.getString(PREFS_IMAGE3,null)!= null)
                {
                    SetImage(pref.getString(PREFS_IMAGE3,null),3);

                }
                else
                {
                    room3.setBackgroundResource(R.drawable.matrimoniale2_cornice_trilo);
                }

            } else if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

                if(pref.getString(PREFS_IMAGE3_L,null)!= null)
                {
                    SetImage(pref.getString(PREFS_IMAGE3_L,null),3);

                }
                else
                {
                    room3.setBackgroundResource(R.drawable.matrimoniale2_cornice_trilo);
                }

            }

            final String name3 = pref.getString(PREFS_NM3, null);
            // The room 3 label shows the name and address suffix saved by the naming dialog.
            t_messaggi_3.setText(name3);

            room3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (netCheckin())
                    {

                        // Room 3's UUID is loaded just before the search, so the resolver compares
                        // found services against it.
                        UUID = pref.getString(PREFS_MAC3, null);

                        // Parameter 3 is written as PREFS_CURRENT by the task before discovery
                        // starts.
                        new search_IP_by_UUID().execute("3");

                        //After discovery stopped event, try to reach UUID IP---
                        new CountDownTimer(4000, 1000) {

                            public void onTick(long millisUntilFinished) {

                                // Acts only after the stop flag and only if the resolver has not
                                // handed over to manual setup.
                                if(ondiscoverystopped && ! manual_config)
                                {
                                    cancel();
                                    try {

                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);
                                        if (hostAddress != null && hostAddress.isReachable(3000)) {


                                            SharedPreferences.Editor editor = pref.edit();

                                            String name_room = pref.getString(PREFS_NM3,null);
                                            // indexOf("(") > 0 excludes both a missing bracket,
                                            // which gives -1, and a name starting with one, which
                                            // gives 0.
                                            if(name_room.indexOf("(") > 0)
                                            {
                                                name_room = name_room.substring(0,name_room.indexOf("(")) + "( " + ip_str_from_uuid[0] + " )";
                                                editor.putString(PREFS_NM3, name_room);
                                            }

                                            editor.putString(PREFS_CURRENT,"3");

                                            editor.putString(PREFS_IP3, ip_str_from_uuid[0]);
                                            // Name, PREFS_CURRENT and the fresh address are
                                            // committed together before the player starts.
                                            editor.commit();
                                            Intent intent = new Intent(Config_5_activity_general.this, Player_activity_1_new.class);
                                            intent.putExtra("ip", ip_str_from_uuid[0]);
                                            intent.putExtra("new_pb", 3);

                                            ondiscoverystopped = false;

                                            // The player is started without finishing this screen,
                                            // so this activity stays in the back stack under it.
                                            startActivity(intent);

                                        } else {

                                            Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_reach_msg,
                                                    Toast.LENGTH_SHORT);

                                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                            toast_err.setDuration(Toast.LENGTH_SHORT);
                                            TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                            if (view != null) {
                                                view.setGravity(Gravity.CENTER);
                                            }
                                            toast_err.show();

                                            // Flag cleared after the unreachable toast, so the
                                            // next tap waits for its own stop.
                                            ondiscoverystopped = false;
                                        }
                                    } catch (IOException e) {
                                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_reach_msg,
                                                Toast.LENGTH_SHORT);

                                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                        toast_err.setDuration(Toast.LENGTH_SHORT);
                                        TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                        if (view != null) {
                                            view.setGravity(Gravity.CENTER);
                                        }
                                        toast_err.show();
                                        e.printStackTrace();
                                        ondiscoverystopped = false;
                                    }


                                }

                            }
                            // Not found after 4 seconds. Room 3's stored data stays, unlike in the
                            // unconfigured branch.
                            public void onFinish() {

                                if(!ondiscoverystopped && ! manual_config)
                                {

                                    Log.e("log_tag", "TIMEOUT 60 SCADUTO on room 3 already configured");
                                    stopDiscovery();

                                    ondiscoverystopped = true;
                                    timeout = 0;

                                    if (!isFinishing()) {


                                        if(myProgressBar!=null)
                                            myProgressBar.setVisibility(View.GONE);

                                        new AlertDialog.Builder(Config_5_activity_general.this)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setCancelable(false)
                                                .setTitle(getString(R.string.device_not_found))
                                                .setMessage(getString(R.string.device_not_found_desc))
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int id) {

                                                        ondiscoverystopped = false;
                                                    }
                                                })
                                                .show();

                                    }
                                }

                            }

                        }.start();
                        //------------------------------------------------------------------------


                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }
                }});

            room3.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The orientation is stored first so the picker result lands in PREFS_IMAGE3
                    // or PREFS_IMAGE3_L.
                    GetOrientation();

                    width = room3.getWidth();
                    height = room3.getHeight();

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    // Request code 3 maps to room 3's image keys in onActivityResult.
                    startActivityForResult(intent, 3);

                    return true;
                }
            });

            reset3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Confirmation dialog; only the yes button clears room 3, while no leaves
                    // everything untouched.
                    new AlertDialog.Builder(Config_5_activity_general.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setTitle(R.string.menu_reset)
                            .setMessage(R.string.really_quit_room)
                            .setPositiveButton(R.string.yes, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            SharedPreferences.Editor editor = pref.edit();

                                            editor.putString(PREFS_ROOM3, null);
                                            editor.putString(PREFS_NM3, null);
                                            editor.putString(PREFS_IP3, null);
                                            editor.putString(PREFS_MAC3, null);
                                            editor.putString(PREFS_IMAGE3, null);
                                            editor.putString(PREFS_IMAGE3_L, null);
                                            editor.putString(PREFS_CURRENT, null);

                                            // Room 3's keys and PREFS_CURRENT are committed as
                                            // null before SETTING_UPDATE_3 is broadcast.
                                            editor.commit();


                                            Intent intent = new Intent(Config_5_activity_general.this, Start_activity.class);
                                            Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
                                            sendBroadcast(initialUpdateIntent);
                                            startActivity(intent);

                                            finish();

                                        }
                                    }).setNegativeButton(R.string.no, null)
                            .show();

                }
            });
        } else if (pref.getString(PREFS_MAC3, null) == null && pref.getString(PREFS_ROOM3, null) == null)
        {

            // Unconfigured room 3: the reset icon is hidden and both tap and long press lead into
            // setup.
            reset3.setBackgroundResource(R.drawable.invisible);


            room3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    UUID = null;
                    ondiscoverystopped = false;

                    if (netCheckin()) {

                        // Discovery for room 3 with the shared UUID field cleared above, so a
                        // free device can be adopted.
                        new search_IP_by_UUID().execute("3");

                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();
                        return;

                    }

                    // Its ticks wait for the stop flag; its onFinish offers manual setup.
                    new CountDownTimer(4000, 1000) {

                        public void onTick(long millisUntilFinished) {


                            if(ondiscoverystopped && ! manual_config){

                                cancel();
                                try {

                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                    StrictMode.setThreadPolicy(policy);
                                    // Only a resolved and answering host leads to the naming
                                    // dialog for room 3.
                                    if (hostAddress != null && hostAddress.isReachable(3000)) {


                                        final AlertDialog.Builder builder = new AlertDialog.Builder(Config_5_activity_general.this);
                                        final View myView = getLayoutInflater().inflate(R.layout.config_room_eth0, null);

                                        runOnUiThread(new Runnable() {
                                            public void run() {

                                                // Title built from slot 0, which the resolver keeps
                                                // after a match by moving later results to slot 1.
                                                builder.setTitle(getString(R.string.message_title) + "\n" + service_name[0] + " (" + ip_str_from_uuid[0] + ")").setCancelable(false);
                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Replaced below so the dialog stays open on empty name
                                                    }
                                                });
                                                builder.setView(myView);
                                                final AlertDialog alert = builder.create();
                                                alert.setIcon(R.drawable.ic_autoconfig);

                                                if (!isFinishing()) {

                                                    alert.show();

                                                    Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                                    b.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            Boolean wantToCloseDialog = false;


                                                            EditText e_name = (EditText) myView.findViewById(R.id.edit_name);
                                                            String name_str = e_name.getText().toString();

                                                            // A non-empty name saves room 3; an empty one keeps
                                                            // the dialog open with a toast.
                                                            if (name_str != null && name_str.compareTo("") != 0) {

                                                                wantToCloseDialog = true;


                                                                name_str = name_str + "( " + ip_str_from_uuid[0] + " )";

                                                                SharedPreferences.Editor editor_name = pref.edit();
                                                                editor_name.putString(PREFS_NM3, name_str);
                                                                editor_name.putString(PREFS_CURRENT,"3");
                                                                // DONE, the UUID and the address together make room
                                                                // 3 auto-configured for the next onCreate.
                                                                editor_name.putString(PREFS_ROOM3, "DONE");
                                                                editor_name.putString(PREFS_MAC3, UUID);
                                                                editor_name.putString(PREFS_IP3, ip_str_from_uuid[0]);


                                                                editor_name.commit();

                                                                // Room 3 change announced after the commit.
                                                                Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
                                                                sendBroadcast(initialUpdateIntent);

                                                                wantToCloseDialog = true;
                                                                Intent intent = new Intent(Config_5_activity_general.this, Start_activity.class);
                                                                startActivity(intent);


                                                                if (wantToCloseDialog)
                                                                    alert.dismiss();
                                                                finish();

                                                            }


                                                            else {
                                                                String toast_msg_name = getString(R.string.toast_msg_name);
                                                                Toast toast_err = Toast.makeText(Config_5_activity_general.this, toast_msg_name,
                                                                        Toast.LENGTH_SHORT);

                                                                int offsetX = 0;
                                                                int offsetY = 50;
                                                                toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                                                                toast_err.setDuration(Toast.LENGTH_SHORT);

                                                                toast_err.show();

                                                            }

                                                        }
                                                    });

                                                }
                                            }
                                        });

                                    } else {

                                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_reach_msg,
                                                Toast.LENGTH_SHORT);

                                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                        toast_err.setDuration(Toast.LENGTH_SHORT);
                                        TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                        if (view != null) {
                                            view.setGravity(Gravity.CENTER);
                                        }
                                        toast_err.show();

                                    }
                                } catch (IOException e) {

                                    // An IOException from the probe shows the general catch
                                    // message.
                                    Toast toast_err = Toast.makeText(Config_5_activity_general.this, toast_msg_catch,
                                            Toast.LENGTH_SHORT);

                                    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                    toast_err.setDuration(Toast.LENGTH_SHORT);
                                    toast_err.show();

                                    e.printStackTrace();
                                }


                            }

                        }

                        public void onFinish() {

                            if(!ondiscoverystopped && ! manual_config) {

                                Log.e("log_tag", "TIMEOUT 60 SCADUTO on room3 searching for configuration ");
                                stopDiscovery();

                                // Timed out: room 3's connection keys are nulled, pictures kept,
                                // and the choice dialog is shown.
                                ondiscoverystopped = true;
                                timeout = 0;

                                SharedPreferences.Editor editor = pref.edit();

                                editor.putString(PREFS_ROOM3, null);
                                editor.putString(PREFS_NM3, null);
                                editor.putString(PREFS_IP3, null);
                                editor.putString(PREFS_MAC3, null);
                                editor.putString(PREFS_CURRENT, null);
                                editor.commit();


                                if (!isFinishing()) {

                                    if(myProgressBar!=null)
                                        myProgressBar.setVisibility(View.GONE);

                                    new AlertDialog.Builder(Config_5_activity_general.this)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setCancelable(false)
                                            .setTitle(R.string.config_room_string_man)
                                            .setMessage(getString(R.string.config_room_string_man_desc))
                                            .setPositiveButton(getString(R.string.manual), new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int id) {

                                                    // Records 3 as PREFS_CURRENT before the manual setup
                                                    // screen opens; the intent has no extras.
                                                    SharedPreferences.Editor editor = pref.edit();
                                                    editor.putString(PREFS_CURRENT, "3");
                                                    editor.commit();

                                                    Intent intent = new Intent(Config_5_activity_general.this, Config_room1_manuale.class);
                                                    startActivity(intent);

                                                    finish();


                                                }
                                            }).setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog2, int id2) {

                                            // Retry clears the flag so the next tap's timer waits
                                            // for a new stop.
                                            ondiscoverystopped = false;
                                        }
                                    })
                                            .show();

                                }
                            }
                        }
                    }.start();

                }
            });

            // Long click skips discovery and opens manual setup for room 3 when Wi-Fi is up.
            room3.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (netCheckin()) {

                        Intent intent = new Intent(Config_5_activity_general.this, Config_room1_manuale.class);

                        SharedPreferences.Editor editor = pref.edit();

                        editor.putString(PREFS_CURRENT,"3");

                        editor.commit();

                        startActivity(intent);

                        finish();

                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }


                    return true;
                }
            });

        } else if (pref.getString(PREFS_ROOM3, null) != null && pref.getString(PREFS_ROOM3,null).compareTo("MAN") == 0 && pref.getString(PREFS_IP3, null) != null) {

            // Manual room 3: MAN marker and stored IP. It shows the reset icon and the stored or
            // default picture.
            reset3.setBackgroundResource(R.drawable.ic_reset);

            if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {

                if(pref.getString(PREFS_IMAGE3,null)!= null)
                {
                    SetImage(pref.getString(PREFS_IMAGE3,null),3);

                }
                else
                {
                    room3.setBackgroundResource(R.drawable.matrimoniale2_cornice_trilo);
                }

            } else if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

                if(pref.getString(PREFS_IMAGE3_L,null)!= null)
                {
                    SetImage(pref.getString(PREFS_IMAGE3_L,null),3);

                }
                else
                {
                    room3.setBackgroundResource(R.drawable.matrimoniale2_cornice_trilo);
                }

            }

            final String name3 = pref.getString(PREFS_NM3, null);
            t_messaggi_3.setText(name3);

            room3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Log.i("log_tag","CLICK ROOM3 MANUAL");

                    if (netCheckin()) {

                        // Manual room 3 is probed at its stored address by the reachable task.
                        new reachable().execute("3");
                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }


                }});

            room3.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    GetOrientation();

                    width = room3.getWidth();
                    height = room3.getHeight();

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    // Same picker flow as the auto state with request code 3.
                    startActivityForResult(intent, 3);

                    return true;
                }
            });

            reset3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    new AlertDialog.Builder(Config_5_activity_general.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setTitle(R.string.menu_reset)
                            .setMessage(R.string.really_quit_room)
                            .setPositiveButton(R.string.yes, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            SharedPreferences.Editor editor = pref.edit();

                                            // Identical key set to the auto reset, including the
                                            // UUID key.
                                            editor.putString(PREFS_ROOM3, null);
                                            editor.putString(PREFS_NM3, null);
                                            editor.putString(PREFS_IP3, null);
                                            editor.putString(PREFS_MAC3, null);
                                            editor.putString(PREFS_IMAGE3, null);
                                            editor.putString(PREFS_IMAGE3_L, null);
                                            editor.putString(PREFS_CURRENT, null);
                                            editor.commit();


                                            Intent intent = new Intent(Config_5_activity_general.this, Start_activity.class);
                                            Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
                                            sendBroadcast(initialUpdateIntent);
                                            startActivity(intent);

                                            finish();

                                        }
                                    }).setNegativeButton(R.string.no, null)
                            .show();

                }
            });

        }
        
        
        

//        =====================================================ROOM4=========================================


        if (pref != null && pref.getString(PREFS_ROOM4, null) != null && pref.getString(PREFS_MAC4, null) != null) {

            // Auto-configured room 4 with the matrimoniale3 frame as default background. It
            // follows the same flow with the PREFS_*4 keys and request code 4.
            reset4.setBackgroundResource(R.drawable.ic_reset);

            if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {

                if(pref.getString(PREFS_IMAGE4,null)!= null)
                {
                    SetImage(pref.getString(PREFS_IMAGE4,null),4);

                }
                else
                {
                    room4.setBackgroundResource(R.drawable.matrimoniale3_cornice_quadri);
                }

            } else if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

                if(pref.getString(PREFS_IMAGE4_L,null)!= null)
                {
                    SetImage(pref.getString(PREFS_IMAGE4_L,null),4);

                }
                else
                {
                    room4.setBackgroundResource(R.drawable.matrimoniale3_cornice_quadri);
                }

            }


            final String name4 = pref.getString(PREFS_NM4, null);

            // Label text is the stored name with its bracketed address.
            t_messaggi_4.setText(name4);

            room4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (netCheckin()) {

                        // Room 4's stored UUID replaces whatever an earlier click left in the
                        // shared field.
                        UUID = pref.getString(PREFS_MAC4, null);

                        // The task records 4 as PREFS_CURRENT and starts browsing; results come
                        // through the listener.
                        new search_IP_by_UUID().execute("4");

                        //After discovery stopped event, try to reach UUID IP---
                        new CountDownTimer(4000, 1000) {

                            public void onTick(long millisUntilFinished) {


                                // Nothing happens on a tick until the resolver stops discovery;
                                // after manual hand-over, nothing happens at all.
                                if(ondiscoverystopped && ! manual_config)
                                {

                                    cancel();
                                    try {

                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);
                                        // A 3-second probe of the resolved host gates the save and
                                        // the player launch.
                                        if (hostAddress != null && hostAddress.isReachable(3000)) {



                                            SharedPreferences.Editor editor = pref.edit();

                                            String name_room = pref.getString(PREFS_NM4,null);
                                            // Suffix replacement as for the other rooms. Example:
                                            // Bedroom( old ) has its bracket at index 7 and
                                            // becomes Bedroom( new ).
                                            if(name_room.indexOf("(") > 0)
                                            {
                                                name_room = name_room.substring(0,name_room.indexOf("(")) + "( " + ip_str_from_uuid[0] + " )";
                                                editor.putString(PREFS_NM4, name_room);
                                            }

                                            editor.putString(PREFS_CURRENT,"4");

                                            editor.putString(PREFS_IP4, ip_str_from_uuid[0]);
                                            // The IP, PREFS_CURRENT and possibly a renamed label
                                            // are committed in one edit.
                                            editor.commit();
                                            Intent intent = new Intent(Config_5_activity_general.this, Player_activity_1_new.class);
                                            intent.putExtra("ip", ip_str_from_uuid[0]);
                                            // Room number 4 goes to the player as new_pb and the
                                            // address as ip.
                                            intent.putExtra("new_pb", 4);

                                            ondiscoverystopped = false;

                                            startActivity(intent);

                                        } else {

                                            Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_reach_msg,
                                                    Toast.LENGTH_SHORT);

                                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                            toast_err.setDuration(Toast.LENGTH_SHORT);
                                            TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                            if (view != null) {
                                                view.setGravity(Gravity.CENTER);
                                            }
                                            toast_err.show();

                                            // Unreachable: toast and flag cleared.
                                            ondiscoverystopped = false;
                                        }
                                    } catch (IOException e) {
                                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_reach_msg,
                                                Toast.LENGTH_SHORT);

                                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                        toast_err.setDuration(Toast.LENGTH_SHORT);
                                        TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                        if (view != null) {
                                            view.setGravity(Gravity.CENTER);
                                        }
                                        toast_err.show();
                                        e.printStackTrace();
                                        ondiscoverystopped = false;
                                    }


                                }

                            }
                            // No stop within 4 seconds means the device was not found. The
                            // dialog's OK clears the flag again, and stored data stays.
                            public void onFinish() {

                                if(!ondiscoverystopped && ! manual_config) {

                                    Log.e("log_tag", "TIMEOUT 60 SCADUTO su room4 configurata ");
                                    stopDiscovery();

                                    ondiscoverystopped = true;
                                    timeout = 0;

                                    if (!isFinishing()) {

                                        if(myProgressBar!=null)
                                            myProgressBar.setVisibility(View.GONE);

                                        new AlertDialog.Builder(Config_5_activity_general.this)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setCancelable(false)
                                                .setTitle(getString(R.string.device_not_found))
                                                .setMessage(getString(R.string.device_not_found_desc))
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int id) {


                                                        ondiscoverystopped = false;
                                                    }

                                                })

                                                .show();

                                    }
                                }

                            }

                        }.start();
                        //------------------------------------------------------------------------

                    }

                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }


                }
            });

            room4.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The orientation and button size are captured before the picker opens with
                    // request code 4.
                    GetOrientation();

                    width = room4.getWidth();
                    height = room4.getHeight();

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    startActivityForResult(intent, 4);

                    return true;
                }
            });

            // Reset for room 4: confirm, null its keys and PREFS_CURRENT, broadcast
            // SETTING_UPDATE_4 and restart through Start_activity.
            reset4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    new AlertDialog.Builder(Config_5_activity_general.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setTitle(R.string.menu_reset)
                            .setMessage(R.string.really_quit_room)
                            .setPositiveButton(R.string.yes, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.putString(PREFS_ROOM4, null);
                                            editor.putString(PREFS_NM4, null);
                                            editor.putString(PREFS_IP4, null);
                                            editor.putString(PREFS_MAC4, null);
                                            editor.putString(PREFS_IMAGE4, null);
                                            editor.putString(PREFS_IMAGE4_L, null);
                                            editor.putString(PREFS_CURRENT, null);
                                            editor.commit();


                                            Intent intent = new Intent(Config_5_activity_general.this, Start_activity.class);
                                            Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
                                            sendBroadcast(initialUpdateIntent);
                                            startActivity(intent);
                                            finish();

                                        }
                                    })
                            .setNegativeButton(R.string.no, null)
                            .show();

                }
            });

        } else if (pref.getString(PREFS_MAC4, null) == null && pref.getString(PREFS_ROOM4, null) == null )
        {

            // Unconfigured room 4: hidden reset icon; tap searches, long press opens manual setup.
            Log.i("log_tag","MAC4 and ROOM4==null");

            reset4.setBackgroundResource(R.drawable.invisible);


            room4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    UUID = null;
                    ondiscoverystopped = false;

                    if (netCheckin()) {

                        // Search for room 4 without loading a stored UUID.
                        new search_IP_by_UUID().execute("4");

                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();
                        return;

                    }

                    new CountDownTimer(4000, 1000) {

                        public void onTick(long millisUntilFinished) {



                            if(ondiscoverystopped && ! manual_config)
                            {

                                cancel();
                                try {

                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                    StrictMode.setThreadPolicy(policy);
                                    // On a resolved and answering host the naming dialog is built;
                                    // otherwise only a toast is shown.
                                    if (hostAddress != null && hostAddress.isReachable(3000)) {

                                        Log.i("log_tag","OK hostAddress!=null && hostAddress.isReachable(3000)");


                                        final AlertDialog.Builder builder = new AlertDialog.Builder(Config_5_activity_general.this);
                                        final View myView = getLayoutInflater().inflate(R.layout.config_room_eth0, null);

                                        runOnUiThread(new Runnable() {
                                            public void run() {

                                                // Title from message_title plus the service name and
                                                // address in slot 0.
                                                builder.setTitle(getString(R.string.message_title) + "\n" + service_name[0] + " (" + ip_str_from_uuid[0] + ")").setCancelable(false);
                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Replaced below so the dialog stays open on empty name
                                                    }
                                                });
                                                builder.setView(myView);
                                                final AlertDialog alert = builder.create();
                                                alert.setIcon(R.drawable.ic_autoconfig);

                                                if (!isFinishing()) {

                                                    alert.show();

                                                    Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                                    b.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            Boolean wantToCloseDialog = false;


                                                            EditText e_name = (EditText) myView.findViewById(R.id.edit_name);
                                                            String name_str = e_name.getText().toString();

                                                            // The dialog stays open until a non-empty name is
                                                            // entered.
                                                            if (name_str != null && name_str.compareTo("") != 0) {

                                                                wantToCloseDialog = true;


                                                                name_str = name_str + "( " + ip_str_from_uuid[0] + " )";

                                                                SharedPreferences.Editor editor_name = pref.edit();
                                                                editor_name.putString(PREFS_NM4, name_str);
                                                                editor_name.putString(PREFS_CURRENT,"4");
                                                                // DONE and the UUID make room 4 auto-configured for
                                                                // the next onCreate.
                                                                editor_name.putString(PREFS_ROOM4, "DONE");
                                                                editor_name.putString(PREFS_MAC4, UUID);
                                                                editor_name.putString(PREFS_IP4, ip_str_from_uuid[0]);


                                                                editor_name.commit();

                                                                // Broadcast after commit so the new room 4 setup is
                                                                // visible to receivers.
                                                                Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
                                                                sendBroadcast(initialUpdateIntent);

                                                                wantToCloseDialog = true;
                                                                Intent intent = new Intent(Config_5_activity_general.this, Start_activity.class);
                                                                startActivity(intent);


                                                                if (wantToCloseDialog)
                                                                    alert.dismiss();
                                                                finish();

                                                            }


                                                            else {
                                                                String toast_msg_name = getString(R.string.toast_msg_name);
                                                                Toast toast_err = Toast.makeText(Config_5_activity_general.this, toast_msg_name,
                                                                        Toast.LENGTH_SHORT);

                                                                int offsetX = 0;
                                                                int offsetY = 50;
                                                                toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                                                                toast_err.setDuration(Toast.LENGTH_SHORT);

                                                                toast_err.show();

                                                            }

                                                        }
                                                    });

                                                }
                                            }

                                        });

                                    } else {

                                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_reach_msg,
                                                Toast.LENGTH_SHORT);

                                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                        toast_err.setDuration(Toast.LENGTH_SHORT);
                                        TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                        if (view != null) {
                                            view.setGravity(Gravity.CENTER);
                                        }
                                        toast_err.show();

                                    }
                                } catch (IOException e) {

                                    Toast toast_err = Toast.makeText(Config_5_activity_general.this, toast_msg_catch,
                                            Toast.LENGTH_SHORT);

                                    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                    toast_err.setDuration(Toast.LENGTH_SHORT);
                                    toast_err.show();

                                    e.printStackTrace();
                                }


                            }

                        }

                        public void onFinish() {

                            if(!ondiscoverystopped && ! manual_config)
                            {

                                Log.e("log_tag", "TIMEOUT 60 SCADUTO su room4 in cerca di configurazione ");
                                stopDiscovery();

                                // Timed out: connection keys nulled, pictures kept, then the
                                // manual or retry choice.
                                ondiscoverystopped = true;
                                timeout = 0;

                                SharedPreferences.Editor editor = pref.edit();

                                editor.putString(PREFS_ROOM4, null);
                                editor.putString(PREFS_NM4, null);
                                editor.putString(PREFS_IP4, null);
                                editor.putString(PREFS_MAC4, null);
                                editor.putString(PREFS_CURRENT, null);
                                editor.commit();


                                if (!isFinishing()) {

                                    if(myProgressBar!=null)
                                        myProgressBar.setVisibility(View.GONE);

                                    new AlertDialog.Builder(Config_5_activity_general.this)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setCancelable(false)
                                            .setTitle(R.string.config_room_string_man)
                                            .setMessage(getString(R.string.config_room_string_man_desc))
                                            .setPositiveButton(getString(R.string.manual_button), new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int id) {

                                                    SharedPreferences.Editor editor = pref.edit();

                                                    // Only PREFS_CURRENT tells the manual screen that
                                                    // room 4 is being set up.
                                                    editor.putString(PREFS_CURRENT,"4");

                                                    editor.commit();

                                                    Intent intent = new Intent(Config_5_activity_general.this, Config_room1_manuale.class);
                                                    startActivity(intent);

                                                    finish();


                                                }
                                            }).setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog2, int id2) {

                                            // Retry clears the flag; the next tap starts a new
                                            // search.
                                            ondiscoverystopped = false;

                                        }
                                    })

                                            .show();

                                }

                            }

                        }

                    }.start();

                }
            });

            // Long click in the unconfigured state goes straight to manual setup for room 4.
            room4.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (netCheckin()) {

                        Intent intent = new Intent(Config_5_activity_general.this, Config_room1_manuale.class);
                        SharedPreferences.Editor editor = pref.edit();

                        editor.putString(PREFS_CURRENT,"4");

                        editor.commit();

                        startActivity(intent);
                        finish();

                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }

                    return true;
                }
            });

        } else if (pref.getString(PREFS_ROOM4, null) != null && pref.getString(PREFS_ROOM4,null).compareTo("MAN") == 0 && pref.getString(PREFS_IP4, null) != null) {

            //ROOM4 manually configured
           Log.i("log_tag","ROOM4 MANUAL");

            // Manual room 4: MAN marker and stored IP, so the reset icon is shown and the picture
            // applied.
            reset4.setBackgroundResource(R.drawable.ic_reset);

            if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {

                if(pref.getString(PREFS_IMAGE4,null)!= null)
                {
                    SetImage(pref.getString(PREFS_IMAGE4,null),4);

                }
                else
                {
                    room4.setBackgroundResource(R.drawable.matrimoniale3_cornice_quadri);
                }

            } else if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

                if(pref.getString(PREFS_IMAGE4_L,null)!= null)
                {
                    SetImage(pref.getString(PREFS_IMAGE4_L,null),4);

                }
                else
                {
                    room4.setBackgroundResource(R.drawable.matrimoniale3_cornice_quadri);
                }

            }


            final String name4 = pref.getString(PREFS_NM4, null);
            t_messaggi_4.setText(name4);

            room4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Log.i("log_tag","CLICK ROOM4 MANUAL");

                    if (netCheckin()) {

                        // The manual room is probed at its stored address through reachable.
                        new reachable().execute("4");
                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }


                }});

            room4.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    GetOrientation();

                    width = room4.getWidth();
                    height = room4.getHeight();

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    // Picker with request code 4 after capturing orientation and size.
                    startActivityForResult(intent, 4);

                    return true;
                }
            });

            reset4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    new AlertDialog.Builder(Config_5_activity_general.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setTitle(R.string.menu_reset)
                            .setMessage(R.string.really_quit_room)
                            .setPositiveButton(R.string.yes, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            SharedPreferences.Editor editor = pref.edit();
                                            // The same key set as the auto reset is nulled.
                                            editor.putString(PREFS_ROOM4, null);
                                            editor.putString(PREFS_NM4, null);
                                            editor.putString(PREFS_IP4, null);
                                            editor.putString(PREFS_MAC4, null);
                                            editor.putString(PREFS_IMAGE4, null);
                                            editor.putString(PREFS_IMAGE4_L, null);
                                            editor.putString(PREFS_CURRENT, null);
                                            editor.commit();


                                            Intent intent = new Intent(Config_5_activity_general.this, Start_activity.class);
                                            Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
                                            sendBroadcast(initialUpdateIntent);
                                            startActivity(intent);
                                            finish();

                                        }
                                    })
                            .setNegativeButton(R.string.no, null)
                            .show();

                }
            });

        }

        
        
//        =========================================== ROOM5 ===========================


        if (pref != null && pref.getString(PREFS_ROOM5, null) != null && pref.getString(PREFS_MAC5, null) != null) {

            // Auto-configured room 5 with the bagno frame as default background. It follows the
            // same flow with the PREFS_*5 keys and request code 5.
            reset5.setBackgroundResource(R.drawable.ic_reset);

            if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {

                if(pref.getString(PREFS_IMAGE5,null)!= null)
                {
                    SetImage(pref.getString(PREFS_IMAGE5,null),5);

                }
                else
                {
                    room5.setBackgroundResource(R.drawable.bagno_cornice_5);
                }

            } else if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

                if(pref.getString(PREFS_IMAGE5_L,null)!= null)
                {
                    SetImage(pref.getString(PREFS_IMAGE5_L,null),5);

                }
                else
                {
                    room5.setBackgroundResource(R.drawable.bagno_cornice_5);
                }

            }

            final String name5 = pref.getString(PREFS_NM5, null);
            // The room 5 label shows the stored name and address suffix.
            t_messaggi_5.setText(name5);

            room5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (netCheckin()) {

                        // Room 5's stored UUID goes into the shared search field before discovery.
                        UUID = pref.getString(PREFS_MAC5, null);

                        // The task stores 5 as PREFS_CURRENT and starts browsing.
                        new search_IP_by_UUID().execute("5");

                        //After discovery stopped event, try to reach UUID IP---
                        new CountDownTimer(4000, 1000) {

                            public void onTick(long millisUntilFinished) {


                                // The timer waits for the stop flag unless manual setup has taken
                                // over.
                                if(ondiscoverystopped && ! manual_config) {

                                    cancel();

                                    try {

                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);
                                        // The resolved host must answer within 3 seconds before
                                        // room 5's data is updated.
                                        if (hostAddress != null && hostAddress.isReachable(3000)) {


                                            SharedPreferences.Editor editor = pref.edit();

                                            String name_room = pref.getString(PREFS_NM5,null);
                                            // The address suffix is replaced only when a bracket
                                            // appears after the first character.
                                            if(name_room.indexOf("(") > 0)
                                            {
                                                name_room = name_room.substring(0,name_room.indexOf("(")) + "( " + ip_str_from_uuid[0] + " )";
                                                editor.putString(PREFS_NM5, name_room);
                                            }

                                            editor.putString(PREFS_CURRENT,"5");

                                            editor.putString(PREFS_IP5, ip_str_from_uuid[0]);
                                            // The current room and the new IP are committed before
                                            // the player starts.
                                            editor.commit();
                                            Intent intent = new Intent(Config_5_activity_general.this, Player_activity_1_new.class);
                                            intent.putExtra("ip", ip_str_from_uuid[0]);
                                            // Room number 5 and the address go to the player as
                                            // extras.
                                            intent.putExtra("new_pb", 5);

                                            ondiscoverystopped = false;

                                            startActivity(intent);

                                        } else {

                                            Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_reach_msg,
                                                    Toast.LENGTH_SHORT);

                                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                            toast_err.setDuration(Toast.LENGTH_SHORT);
                                            TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                            if (view != null) {
                                                view.setGravity(Gravity.CENTER);
                                            }
                                            toast_err.show();

                                            // Unreachable: toast shown and flag cleared for the
                                            // next tap.
                                            ondiscoverystopped = false;
                                        }
                                    } catch (IOException e) {
                                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_reach_msg,
                                                Toast.LENGTH_SHORT);

                                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                        toast_err.setDuration(Toast.LENGTH_SHORT);
                                        TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                        if (view != null) {
                                            view.setGravity(Gravity.CENTER);
                                        }
                                        toast_err.show();
                                        e.printStackTrace();
                                        ondiscoverystopped = false;
                                    }


                                }

                            }
                            // After 4 seconds without a stop, the not-found dialog appears; room
                            // 5's stored data is untouched.
                            public void onFinish() {

                                if(!ondiscoverystopped && ! manual_config)
                                {

                                    Log.e("log_tag", "TIMEOUT 60 SCADUTO su room5 configurata ");
                                    stopDiscovery();

                                    ondiscoverystopped = true;
                                    timeout = 0;

                                    if (!isFinishing()) {

                                        if(myProgressBar!=null)
                                            myProgressBar.setVisibility(View.GONE);

                                        new AlertDialog.Builder(Config_5_activity_general.this)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setCancelable(false)
                                                .setTitle(getString(R.string.device_not_found))
                                                .setMessage(getString(R.string.device_not_found_desc))
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int id) {

                                                        ondiscoverystopped = false;
                                                    }
                                                })

                                                .show();
                                    }

                                }
                            }

                        }.start();
                        //------------------------------------------------------------------------

                    }

                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }


                }
            });

            room5.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Orientation and size are captured before the picker opens with request code
                    // 5.
                    GetOrientation();

                    width = room5.getWidth();
                    height = room5.getHeight();

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    startActivityForResult(intent, 5);

                    return true;
                }
            });

            // Reset for room 5 nulls its keys and PREFS_CURRENT and broadcasts SETTING_UPDATE_5.
            reset5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    new AlertDialog.Builder(Config_5_activity_general.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setTitle(R.string.menu_reset)
                            .setMessage(R.string.really_quit_room)
                            .setPositiveButton(R.string.yes, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.putString(PREFS_ROOM5, null);
                                            editor.putString(PREFS_NM5, null);
                                            editor.putString(PREFS_IP5, null);
                                            editor.putString(PREFS_MAC5, null);
                                            editor.putString(PREFS_IMAGE5, null);
                                            editor.putString(PREFS_IMAGE5_L, null);

                                            editor.putString(PREFS_CURRENT, null);
                                            editor.commit();


                                            Intent intent = new Intent(Config_5_activity_general.this, Start_activity.class);
                                            Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_5");
                                            sendBroadcast(initialUpdateIntent);
                                            startActivity(intent);
                                            finish();

                                        }
                                    })
                            .setNegativeButton(R.string.no, null)
                            .show();

                }
            });

        } else if (pref.getString(PREFS_MAC5, null) == null && pref.getString(PREFS_ROOM5, null) == null)
        {

            // Unconfigured room 5: hidden reset; tap searches and long press opens manual setup.
            Log.i("log_tag","MAC5 and ROOM5==null");

            reset5.setBackgroundResource(R.drawable.invisible);

            room5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    UUID = null;
                    ondiscoverystopped = false;

                    if (netCheckin())
                    {
                        // Discovery for room 5 with the shared UUID field cleared above, so a
                        // free device can be adopted.
                        new search_IP_by_UUID().execute("5");
                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();
                        return;

                    }

                    // Its onFinish offers manual setup or retry.
                    new CountDownTimer(4000, 1000) {

                        public void onTick(long millisUntilFinished) {

                            if(ondiscoverystopped && ! manual_config)
                            {

                                cancel();
                                try {

                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                    StrictMode.setThreadPolicy(policy);
                                    // Only an answering resolved host leads to the naming dialog.
                                    if (hostAddress != null && hostAddress.isReachable(3000)) {

                                        Log.i("log_tag","OK hostAddress!=null && hostAddress.isReachable(3000)");

                                        final AlertDialog.Builder builder = new AlertDialog.Builder(Config_5_activity_general.this);
                                        final View myView = getLayoutInflater().inflate(R.layout.config_room_eth0, null);

                                        runOnUiThread(new Runnable() {
                                            public void run() {

                                                // Title from message_title, the service name and the
                                                // slot 0 address.
                                                builder.setTitle(getString(R.string.message_title) + "\n" + service_name[0] + " (" + ip_str_from_uuid[0] + ")").setCancelable(false);
                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Replaced below so the dialog stays open on empty name
                                                    }
                                                });
                                                builder.setView(myView);
                                                final AlertDialog alert = builder.create();
                                                alert.setIcon(R.drawable.ic_autoconfig);

                                                if (!isFinishing()) {

                                                    alert.show();

                                                    Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                                                    b.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            Boolean wantToCloseDialog = false;


                                                            EditText e_name = (EditText) myView.findViewById(R.id.edit_name);
                                                            String name_str = e_name.getText().toString();

                                                            // A non-empty name saves room 5; an empty one shows
                                                            // a toast and keeps the dialog.
                                                            if (name_str != null && name_str.compareTo("") != 0) {

                                                                wantToCloseDialog = true;


                                                                name_str = name_str + "( " + ip_str_from_uuid[0] + " )";

                                                                SharedPreferences.Editor editor_name = pref.edit();
                                                                editor_name.putString(PREFS_NM5, name_str);
                                                                editor_name.putString(PREFS_CURRENT,"5");
                                                                // DONE with the UUID switches room 5 to the auto
                                                                // state for the next onCreate.
                                                                editor_name.putString(PREFS_ROOM5, "DONE");
                                                                editor_name.putString(PREFS_MAC5, UUID);
                                                                editor_name.putString(PREFS_IP5, ip_str_from_uuid[0]);


                                                                editor_name.commit();

                                                                // Room 5 change broadcast after the commit.
                                                                Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_5");
                                                                sendBroadcast(initialUpdateIntent);

                                                                wantToCloseDialog = true;
                                                                Intent intent = new Intent(Config_5_activity_general.this, Start_activity.class);
                                                                startActivity(intent);


                                                                if (wantToCloseDialog)
                                                                    alert.dismiss();
                                                                finish();

                                                            }


                                                            else {
                                                                String toast_msg_name = getString(R.string.toast_msg_name);
                                                                Toast toast_err = Toast.makeText(Config_5_activity_general.this, toast_msg_name,
                                                                        Toast.LENGTH_SHORT);

                                                                int offsetX = 0;
                                                                int offsetY = 50;
                                                                toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                                                                toast_err.setDuration(Toast.LENGTH_SHORT);

                                                                toast_err.show();

                                                            }

                                                        }
                                                    });

                                                }
                                            }

                                        });


                                    } else {

                                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_reach_msg,
                                                Toast.LENGTH_SHORT);

                                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                        toast_err.setDuration(Toast.LENGTH_SHORT);
                                        TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                        if (view != null) {
                                            view.setGravity(Gravity.CENTER);
                                        }
                                        toast_err.show();

                                    }
                                } catch (IOException e) {

                                    Toast toast_err = Toast.makeText(Config_5_activity_general.this, toast_msg_catch,
                                            Toast.LENGTH_SHORT);

                                    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                    toast_err.setDuration(Toast.LENGTH_SHORT);
                                    toast_err.show();

                                    e.printStackTrace();
                                }


                            }

                        }

                        public void onFinish() {

                            if (!ondiscoverystopped && ! manual_config) {

                                Log.e("log_tag", "TIMEOUT 60 SCADUTO su room5 in cerca di configurazione ");
                                stopDiscovery();

                                // Timed out: room 5's connection keys are nulled, pictures kept,
                                // and the dialog is shown.
                                ondiscoverystopped = true;
                                timeout = 0;

                                SharedPreferences.Editor editor = pref.edit();

                                editor.putString(PREFS_ROOM5, null);
                                editor.putString(PREFS_NM5, null);
                                editor.putString(PREFS_IP5, null);
                                editor.putString(PREFS_MAC5, null);
                                editor.putString(PREFS_CURRENT, null);
                                editor.commit();


                                if (!isFinishing()) {

                                    if (myProgressBar != null)
                                        myProgressBar.setVisibility(View.GONE);

                                    new AlertDialog.Builder(Config_5_activity_general.this)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setCancelable(false)
                                            .setTitle(R.string.config_room_string_man)
                                            .setMessage(getString(R.string.config_room_string_man_desc))
                                            .setPositiveButton(getString(R.string.manual_button), new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int id) {

                                                    SharedPreferences.Editor editor = pref.edit();
                                                    // PREFS_CURRENT 5 is the only room identifier passed
                                                    // to the manual screen.
                                                    editor.putString(PREFS_CURRENT, "5");
                                                    editor.commit();

                                                    Intent intent = new Intent(Config_5_activity_general.this, Config_room1_manuale.class);
                                                    startActivity(intent);

                                                    finish();

                                                }
                                            }).setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog2, int id2) {

                                            // Retry clears the flag only.
                                            ondiscoverystopped = false;

                                        }
                                    })
                                            .show();

                                }

                            }

                        }
                    }.start();

                }});

            // Long click in the unconfigured state opens manual setup for room 5 when Wi-Fi is up.
            room5.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (netCheckin()) {

                        Intent intent = new Intent(Config_5_activity_general.this, Config_room1_manuale.class);

                        SharedPreferences.Editor editor = pref.edit();

                        editor.putString(PREFS_CURRENT,"5");

                        editor.commit();

                        startActivity(intent);
                        finish();

                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }


                    return true;
                }
            });

        } else if (pref.getString(PREFS_ROOM5, null) != null && pref.getString(PREFS_ROOM5,null).compareTo("MAN") == 0 && pref.getString(PREFS_IP5, null) != null) {

            //ROOM5 manually configured
           Log.i("log_tag","ROOM5 MANUAL");

            // Manual room 5: MAN marker with stored IP.
            reset5.setBackgroundResource(R.drawable.ic_reset);

            if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {

                if(pref.getString(PREFS_IMAGE5,null)!= null)
                {
                    SetImage(pref.getString(PREFS_IMAGE5,null),5);

                }
                else
                {
                    room5.setBackgroundResource(R.drawable.bagno_cornice_5);
                }

            } else if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

                if(pref.getString(PREFS_IMAGE5_L,null)!= null)
                {
                    SetImage(pref.getString(PREFS_IMAGE5_L,null),5);

                }
                else
                {
                    room5.setBackgroundResource(R.drawable.bagno_cornice_5);
                }

            }

            final String name5 = pref.getString(PREFS_NM5, null);
            t_messaggi_5.setText(name5);

            room5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Log.i("log_tag","CLICK ROOM5 MANUAL");

                    if (netCheckin()) {

                        // The stored address is probed by reachable, without discovery.
                        new reachable().execute("5");
                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }


                }});

            room5.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    GetOrientation();

                    width = room5.getWidth();
                    height = room5.getHeight();

                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    // Picker for room 5 after capturing orientation and size.
                    startActivityForResult(intent, 5);

                    return true;
                }
            });

            reset5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    new AlertDialog.Builder(Config_5_activity_general.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setTitle(R.string.menu_reset)
                            .setMessage(R.string.really_quit_room)
                            .setPositiveButton(R.string.yes, new
                                    DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            SharedPreferences.Editor editor = pref.edit();
                                            // The same keys as the auto reset are nulled, followed
                                            // by the SETTING_UPDATE_5 broadcast.
                                            editor.putString(PREFS_ROOM5, null);
                                            editor.putString(PREFS_NM5, null);
                                            editor.putString(PREFS_IP5, null);
                                            editor.putString(PREFS_MAC5, null);
                                            editor.putString(PREFS_IMAGE5, null);
                                            editor.putString(PREFS_IMAGE5_L, null);
                                            editor.putString(PREFS_CURRENT, null);
                                            editor.commit();


                                            Intent intent = new Intent(Config_5_activity_general.this, Start_activity.class);
                                            Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_5");
                                            sendBroadcast(initialUpdateIntent);
                                            startActivity(intent);
                                            finish();

                                        }
                                    })
                            .setNegativeButton(R.string.no, null)
                            .show();

                }
            });

        }


    }
//-----------------------------------------------------------------------------------------------------
//-------------------------------------END OF ONCREATE-------------------------------------------------
//-----------------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {

        // Runs after onCreate and on every return to this screen. The instruction screens open on
        // top of it, so these checks repeat until both flags read one_time.
        super.onResume();

        // Cleared on every return so the timers of new clicks are not silenced by an earlier
        // hand-over to manual setup.
        manual_config = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        getString(R.string.ver);

        if (pref != null)
        {
            String instruction_one_time = pref.getString(PREFS_CONFIG_FIRST_INSTRUCTION_ONE_TIME,null);
            String instruction_one_time_second = pref.getString(PREFS_CONFIG_SECOND_INSTRUCTION_ONE_TIME,null);


            // Order of screens: the first instruction until its flag reads one_time, then the
            // second until its flag does, then none.
            if (instruction_one_time != null && instruction_one_time.compareTo("one_time") == 0) {

                if( instruction_one_time_second == null || instruction_one_time_second.compareTo("one_time") != 0)
                {
                    Intent intent = new Intent(this, Config_second_instruction.class);
                    startActivity(intent);

                }


            } else {

                Intent intent = new Intent(this, Config_first_instruction.class);
                startActivity(intent);
            }



        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_reset_add_updatenas, menu);

        // Menu item titles shown in white
        MenuItem liveitem = menu.findItem(R.id.action_settings);

        // A span covering 0 to length with a white foreground colour recolours the whole title of
        // each item.
        SpannableString s = new SpannableString(liveitem.getTitle().toString());
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        liveitem.setTitle(s);

        MenuItem liveitem2 = menu.findItem(R.id.rate_app);

        SpannableString s2 = new SpannableString(liveitem2.getTitle().toString());
        s2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s2.length(), 0);
        liveitem2.setTitle(s2);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every path returns true, so unknown items are also reported as handled.
        int id = item.getItemId();

        switch (id) {

            case R.id.action_settings:
                // Opens Settings_all_on_rooms without finishing this screen.
                Intent intent2 = new Intent(this, Settings_all_on_rooms.class);
                startActivity(intent2);
                return true;

            case R.id.rate_app:

                // rateApp tries the store app first and falls back to the web page.
                rateApp();
                return true;

            default:
                break;
        }

        return true;
    }


    private boolean isIPAdress(String address) {

        Pattern ipPattern;
        Matcher matcher;

        boolean found = false;


        // Each of the four groups accepts one octet: 25[0-5] covers 250 to 255, 2[0-4]\d covers
        // 200 to 249, and [01]?\d\d? covers 0 to 199 with optional leading zeros. So 256, or a
        // fifth group, fails.
        ipPattern = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
                + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
        matcher = ipPattern.matcher(address);
        // matches() requires the whole string to fit the pattern, on top of the ^ and $ anchors.
        if(matcher.matches()) found=true;

        return found;
    }



    private boolean netCheckin(){

        boolean connected = false;

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        SupplicantState supState;
        // The supplicant state is mapped to a detailed state so that a link still obtaining an
        // address also counts as connected.
        supState = wifiManager.getConnectionInfo().getSupplicantState();
        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(supState);

        try{
            ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);

                // Only the Wi-Fi network is checked, so a mobile-data connection alone yields
                // false.
                NetworkInfo mWifi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mWifi.isConnected() || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    connected = true;
                } else
                    connected = false;


        } catch (Exception e) { }
        // Any exception in the guarded part leaves connected false.
        return connected;
    }


    @SuppressLint("NewApi")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful pick is handled; a cancelled picker changes nothing and leaves the
        // screen as it is.
        if (resultCode == RESULT_OK) {

            Uri selectedImageUri = data.getData();
            // getPath reads the media-store DATA column. A null path ends in the
            // android_not_supported toast without saving anything.
            String selectedImagePath = getPath(selectedImageUri);

            if (selectedImagePath != null) {
                try {

                    // The bitmap is decoded from the content URI, not from the path; the path only
                    // gates whether this branch runs.
                    InputStream imageStream = getContentResolver().openInputStream(selectedImageUri);
                    Bitmap bMap;
                    try {
                        bMap = BitmapFactory.decodeStream(imageStream);
                    } finally {
                        if (imageStream != null)
                            imageStream.close();
                    }
                    if (bMap == null)
                        throw new IOException("Image could not be decoded");

                    // Worked example: a 300x300 button gives a 260x260 scaled picture. The
                    // 20-pixel white frame on each side brings it back to 300x300.
                    int bordersize = 20;

                    // scaleBitmap stretches each axis on its own, so the picture's aspect ratio is
                    // not kept.
                    bMap = scaleBitmap(bMap, width - (2*bordersize), height - (2*bordersize));

                    bMap = addWhiteBorder(bMap,bordersize);

                    if (requestCode == 1) {

                        // PREFS_ORI was written by GetOrientation in the long click. In portrait,
                        // room 1's framed bitmap is saved as is under PREFS_IMAGE1.
                        if (pref.getString(PREFS_ORI, null).compareTo("portrait") == 0) {

                            String path = saveToInternalSorage(bMap,"room1.jpg");

                            // saveToInternalSorage returns only the directory, so the file name is
                            // appended to form the full path that SetImage later opens.
                            path = path + "/room1.jpg";

                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(PREFS_IMAGE1, path);
                            editor.commit();

                        } else {

                            // Rotate image by 90 degrees

                            Matrix matrix = new Matrix();

                            // Room 1 in landscape: the framed bitmap is turned 90 degrees, which
                            // swaps its width and height, then stretched back to the button's
                            // width and height.
                            matrix.postRotate(90);

                            Bitmap bMapRotate;
                            bMapRotate = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);

                            bMap = scaleBitmap(bMapRotate, width, height);

                            String path = saveToInternalSorage(bMap,"room1_l.jpg");

                            path  = path + "/room1_l.jpg";

                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(PREFS_IMAGE1_L, path);
                            editor.commit();

                        }

                    } else if (requestCode == 2) {


                        // For room 2 the rotation is applied in the portrait branch, and the
                        // landscape branch saves the bitmap unrotated.
                        if (pref.getString(PREFS_ORI, null).compareTo("portrait") == 0) {
                            // Rotate image by 90 degrees

                            Matrix matrix = new Matrix();

                            matrix.postRotate(90);

                            Bitmap bMapRotate;
                            bMapRotate = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);

                            bMap = scaleBitmap(bMapRotate, width, height);

                            String path = saveToInternalSorage(bMap,"room2.jpg");

                            path  = path  + "/room2.jpg";
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(PREFS_IMAGE2, path);


                            editor.commit();

                        } else {

                            String path = saveToInternalSorage(bMap,"room2_l.jpg");

                            path  = path  + "/room2_l.jpg";

                            SharedPreferences.Editor editor = pref.edit();

                            editor.putString(PREFS_IMAGE2_L, path);
                            editor.commit();

                        }

                    } else if (requestCode == 3) {

                        // Rooms 3 to 5 save the framed bitmap unrotated in both orientations,
                        // differing only in key and file name.
                        if (pref.getString(PREFS_ORI, null).compareTo("portrait") == 0) {

                            String path = saveToInternalSorage(bMap,"room3.jpg");

                            path  = path  + "/room3.jpg";

                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(PREFS_IMAGE3, path);
                            editor.commit();

                        } else {

                            String path = saveToInternalSorage(bMap,"room3_l.jpg");

                            path  = path  + "/room3_l.jpg";

                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(PREFS_IMAGE3_L, path);
                            editor.commit();

                        }

                    } else if (requestCode == 4) {

                        if (pref.getString(PREFS_ORI, null).compareTo("portrait") == 0) {

                            String path = saveToInternalSorage(bMap,"room4.jpg");

                            path  = path  + "/room4.jpg";

                            SharedPreferences.Editor editor = pref.edit();

                            editor.putString(PREFS_IMAGE4, path);
                            editor.commit();

                        } else {

                            String path = saveToInternalSorage(bMap,"room4_l.jpg");

                            path  = path  + "/room4_l.jpg";

                            SharedPreferences.Editor editor = pref.edit();

                            editor.putString(PREFS_IMAGE4_L, path);
                            editor.commit();

                        }

                    } else if (requestCode == 5) {

                        if (pref.getString(PREFS_ORI, null).compareTo("portrait") == 0) {

                            String path = saveToInternalSorage(bMap,"room5.jpg");

                            path  = path  + "/room5.jpg";

                            SharedPreferences.Editor editor = pref.edit();

                            editor.putString(PREFS_IMAGE5, path);
                            editor.commit();

                        } else {

                            String path = saveToInternalSorage(bMap,"room5_l.jpg");

                            path  = path  + "/room5_l.jpg";

                            SharedPreferences.Editor editor = pref.edit();

                            editor.putString(PREFS_IMAGE5_L, path);
                            editor.commit();

                        }

                    }

                } catch (FileNotFoundException e) {
                    // Decode or stream failures are only printed; the screen still restarts below
                    // with the previous image keys.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Leaving through Start_activity and finishing means the new picture appears only
                // when this screen is created again and onCreate calls SetImage.
                Intent intent1 = new Intent(this,Start_activity.class);
                startActivity(intent1);

                finish();

            } else {

                // A null path reaches this toast, and the screen stays as it was.
                Toast toast = Toast.makeText(this, android_not_supported, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                toast.setDuration(Toast.LENGTH_SHORT);

                toast.show();

            }
        }




    }


    public String getPath(Uri uri) {
        // file path of the picked image from the media store
        String[] projection =  { MediaStore.Images.Media.DATA };
        // Queries only the DATA column of the picked item and reads it from the first row.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null)
            return null;
        String url_str = null;
        try {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst())
                url_str = cursor.getString(column_index);
        } finally {
            cursor.close();
        }

        return url_str;
    }


    @SuppressLint("NewApi")
	public void SetImage(String selectedImagePath, int requestCode) {

        try {

            Uri uriimage;
            // A file URI lets saved pictures use the same content-resolver decode call as picked
            // ones.
            uriimage = Uri.fromFile(new File(selectedImagePath));

            Bitmap bitmap;

            InputStream imageStream = getContentResolver().openInputStream(uriimage);
            try {
                bitmap = BitmapFactory.decodeStream(imageStream);
            } finally {
                imageStream.close();
            }

            // Building the drawable with the activity's resources scales it for the screen's
            // density.
            BitmapDrawable bdrawable = new BitmapDrawable(getResources(), bitmap);

            // requestCode here is the room number 1 to 5. Any other value decodes the file but
            // sets nothing.
            if (requestCode == 1) {
                room1.setBackground(bdrawable);
            } else if (requestCode == 2) {
                room2.setBackground(bdrawable);
            } else if (requestCode == 3) {
                room3.setBackground(bdrawable);
            } else if (requestCode == 4) {
                room4.setBackground(bdrawable);
            } else if (requestCode == 5) {
                room5.setBackground(bdrawable);
            }

        } catch (FileNotFoundException e) {
            // A missing or unreadable file only prints the trace and leaves the button's existing
            // background.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public static Bitmap scaleBitmap(Bitmap bitmapToScale, float newWidth, float newHeight) {
        // A null input, as from a failed decode, passes straight through as null.
        if(bitmapToScale == null)
            return null;
//get the original width and height
        int width = bitmapToScale.getWidth();
        // Example: a 1000x500 picture scaled to 260x260 gets factors 0.26 and 0.52, and
        // createBitmap with that matrix yields 260x260.
        int height = bitmapToScale.getHeight();
// create a matrix for the manipulation
        Matrix matrix = new Matrix();
// resize the bit map
        matrix.postScale(newWidth / width, newHeight / height);

// recreate the new Bitmap and set it back
        return Bitmap.createBitmap(bitmapToScale, 0, 0, bitmapToScale.getWidth(),
                bitmapToScale.getHeight(), matrix, true);
    }


    private String saveToInternalSorage(Bitmap bitmapImage, String namefile){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // app private directory imageDir
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // getDir returns the app-private directory for imageDir, creating it when absent, and the
        // file name is resolved inside it.
        File mypath=new File(directory,namefile);

        FileOutputStream fos = null;
        try {

            // Opening the stream replaces any earlier file of the same name, so each room and
            // orientation keeps one picture.
            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 85, fos);

            // The bitmap is written as JPEG at quality 85 before the stream is closed.
            fos.close();

         } catch (Exception e) {
           e.printStackTrace();
         }
         // The directory path is returned even when writing failed, so callers always store a
         // path.
         return directory.getAbsolutePath();
    }


    public void GetOrientation()
    {
        // Only portrait and landscape are recorded; any other orientation leaves the previous
        // PREFS_ORI value in place.
        if(getResources().getConfiguration().orientation==android.content.res.Configuration.ORIENTATION_PORTRAIT){
            // In portrait

            SharedPreferences.Editor editor = pref.edit();

            editor.putString(PREFS_ORI, "portrait");
            editor.commit();

            Log.i("log_tag","portrait");


        }else if(getResources().getConfiguration().orientation==android.content.res.Configuration.ORIENTATION_LANDSCAPE){
            // In Landscape

            SharedPreferences.Editor editor = pref.edit();

            editor.putString(PREFS_ORI, "landscape");
            editor.commit();

            Log.i("log_tag", "landscape");



        }
    }
    public void rateApp()
    {
        try
        {
            // Tries the store app's URI scheme first. If no app handles it, the
            // ActivityNotFoundException branch opens the store's web page instead.
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        }
        catch (ActivityNotFoundException e)
        {
            Intent rateIntent = rateIntentForUrl("http://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url)
    {
        // Both forms get the package name as the id query parameter through the format %s?id=%s.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // NO_HISTORY keeps the opened page out of the history once the user leaves it, and
        // MULTIPLE_TASK lets it open as a separate task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        // API 21 and later add NEW_DOCUMENT; earlier versions use CLEAR_WHEN_TASK_RESET instead.
        if (Build.VERSION.SDK_INT >= 21)
        {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        }
        else
        {
            //noinspection deprecation
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    @Override
    protected void onStop() {

        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// PREFS_CURRENT picks the one room to announce. A broadcast goes out only if that room
		// still has both a marker and an address.
		String room_curr = pref.getString(PREFS_CURRENT, null);

		if (room_curr != null) {
			if (room_curr.compareTo("1") == 0) {

				if (pref != null && pref.getString(PREFS_ROOM1, null) != null
						&& pref.getString(PREFS_IP1, null) != null) {
					Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
					sendBroadcast(initialUpdateIntent);
				}
			} else if (room_curr.compareTo("2") == 0) {

				if (pref != null && pref.getString(PREFS_ROOM2, null) != null
						&& pref.getString(PREFS_IP2, null) != null) {
					Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
					sendBroadcast(initialUpdateIntent);
				}
			} else if (room_curr.compareTo("3") == 0) {

				if (pref != null && pref.getString(PREFS_ROOM3, null) != null
						&& pref.getString(PREFS_IP3, null) != null) {
					Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
					sendBroadcast(initialUpdateIntent);
				}
			} else if (room_curr.compareTo("4") == 0) {

				if (pref != null && pref.getString(PREFS_ROOM4, null) != null
						&& pref.getString(PREFS_IP4, null) != null) {
					Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
					sendBroadcast(initialUpdateIntent);
				}
			} else if (room_curr.compareTo("5") == 0) {

				if (pref != null && pref.getString(PREFS_ROOM5, null) != null
						&& pref.getString(PREFS_IP5, null) != null) {
					Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_5");
					sendBroadcast(initialUpdateIntent);
				}

			}

			// super.onStop runs in both branches, after any broadcast.
			super.onStop();
		} else
			super.onStop();
	}

    private void stopDiscovery() {
        if (mNsdManager != null && mDiscoveryListener != null) {
            try {
                mNsdManager.stopServiceDiscovery(mDiscoveryListener);
            } catch (IllegalArgumentException e) {
                // This listener's browse has already ended.
            }
        }
    }

    @Override
    protected void onDestroy() {
        stopDiscovery();
        super.onDestroy();
    }

    /**
     * Probes a manually configured room's stored address and opens the player if it answers. The
     * room number arrives as the only string parameter and is kept in shared fields for
     * onPostExecute.
     */
    private class reachable extends AsyncTask<String, Void, Boolean>

    {

        @Override
        protected void onPreExecute() {

            //----------------Lock the current screen orientation----------
            int default_orientation = getDeviceDefaultOrientation();
            // Locks the screen to its current orientation, so a rotation during the probe does not
            // recreate the activity while the task runs.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();


            // Rotation is measured from the device's natural orientation. On a natural-portrait
            // phone ROTATION_90 means landscape; on a natural-landscape tablet ROTATION_0 is
            // landscape and ROTATION_90 portrait, hence the second table.
            if (default_orientation == Configuration.ORIENTATION_PORTRAIT || default_orientation == Configuration.ORIENTATION_UNDEFINED) {
                switch (rotation) {
                    case Surface.ROTATION_0:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Surface.ROTATION_90:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_180:
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_270:
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    default:
                        break;
                }
            } else {
                switch (rotation) {
                    case Surface.ROTATION_0:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_90:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Surface.ROTATION_180:
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    case Surface.ROTATION_270:
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    default:
                        break;
                }
            }
            //---------------------------------------------------------------------------------------

            runOnUiThread(new Runnable() {
                public void run() {

                    Log.i("log_tag","[reachable] ProgressBar visible");

                    // Fetching the bar here also fills the shared myProgressBar field that the NSD
                    // callbacks and timers hide later.
                    myProgressBar = (ProgressBar) findViewById(R.id.progressBar_cfg);

                    // Tints the indeterminate spinner with a fixed RGB colour in MULTIPLY mode,
                    // then shows it.
                    myProgressBar.getIndeterminateDrawable().setColorFilter(Color.rgb(0, 204, 255), PorterDuff.Mode.MULTIPLY);
                    myProgressBar.setVisibility(View.VISIBLE);
                }
            });




        }

        @Override
        protected Boolean doInBackground(String ... params) {

            // The room is stored in shared fields. Integer.parseInt expects 1 to 5; any other
            // number leaves ip_str null.
            room_current = params[0];
            room = Integer.parseInt(room_current);

            String ip_str = null;
            if(room == 1) {
                ip_str = pref.getString(PREFS_IP1, null);
            }
            else if(room == 2){
                ip_str = pref.getString(PREFS_IP2, null);
            }
            else if(room == 3){
                ip_str = pref.getString(PREFS_IP3, null);
            }
            else if(room == 4){
                ip_str = pref.getString(PREFS_IP4, null);
            }
            else if(room == 5){
                ip_str = pref.getString(PREFS_IP5, null);
            }


            InetAddress address;
            Boolean result;
            try {
                // An unresolvable name returns false, which onPostExecute reports as device not
                // found.
                address = InetAddress.getByName(ip_str);
            } catch (UnknownHostException e) {

                return false;
            }

            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                // isReachable waits up to 4 seconds here; an IOException also counts as
                // unreachable.
                if (address.isReachable(4000)) {
                    result = true;
                } else result = false;

            } catch (IOException e) {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean reachable) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            // The address is read again from prefs because doInBackground returns only the
            // reachability result.
            String ip_str = null;
            if(room == 1)
                ip_str = pref.getString(PREFS_IP1, null);
            else if(room == 2)
                ip_str = pref.getString(PREFS_IP2, null);
            else if(room == 3)
                ip_str = pref.getString(PREFS_IP3, null);
            else if(room == 4)
                ip_str = pref.getString(PREFS_IP4, null);
            else if(room == 5)
                ip_str = pref.getString(PREFS_IP5, null);

            // onPostExecute already runs on the main thread, so the bar is hidden at once.
            runOnUiThread(new Runnable() {
                public void run() {
                    myProgressBar.setVisibility(View.GONE);
                }
            });


            if(reachable) {
                Intent intent = new Intent(Config_5_activity_general.this, Player_activity_1_new.class);
                SharedPreferences.Editor editor = pref.edit();
                // The room is committed as current before the player starts, as on the discovery
                // path.
                editor.putString(PREFS_CURRENT, room_current);
                editor.commit();
                intent.putExtra("ip", ip_str);
                intent.putExtra("new_pb",room);

                startActivity(intent);


            }
            else {
                if (!isFinishing()) {
                    // Not reachable: a non-cancelable dialog, and nothing is changed in prefs.
                    new AlertDialog.Builder(Config_5_activity_general.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setTitle(getString(R.string.device_not_found))
                            .setMessage(getString(R.string.device_not_found_desc))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                // The OK button only closes the dialog.
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).show();
                }
            }

        }
    }


    public void initializeDiscoveryListener() {
        // Resets both result slots, both names and the slot index before each search, so results
        // from a previous search cannot be read as this one's.
        ip_str_from_uuid[0] = "";
        ip_str_from_uuid[1] = "";

        service_name[0] = "";
        service_name[1] = "";
        index_ip_uuid = 0;
        onresolvefailed = false;

        // A new listener object each time. NsdManager needs this same object to stop the browse
        // later, so it is kept in mDiscoveryListener.
        mDiscoveryListener = new NsdManager.DiscoveryListener() {

            // Called as soon as service discovery begins.
            @Override
            public void onDiscoveryStarted(String regType) {

                // Clears the stop flag when browsing begins, so timers wait for this search's own
                // stop.
                ondiscoverystopped = false;
                Log.d("log_tag", "Service discovery started");
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {

                //Verify Volumio device Service found ----------------------------------------------------------------------

                if (!service.getServiceType().equals(SERVICE_TYPE)) {

                    // Services of another type are only logged.
                    Log.d("log_tag", "Unknown Service Type: " + service.getServiceType());

                }
                //Same machine - skip resolve -----------------
                else if (service.getServiceName().equals(SERVICE_NAME)) {

                    // A service whose instance name equals SERVICE_NAME is skipped without
                    // resolving.
                    Log.d("log_tag", "Same machine: " + SERVICE_NAME);
                }

                else if(service.getServiceType().equals(SERVICE_TYPE))
                {

                    Log.d("log_tag", "Volumio Found! - Service Type: " + service.getServiceType() );

                    try {
                        // Each matching service is resolved with its own listener instance;
                        // results arrive in mResolveListener.
                        mNsdManager.resolveService(service, new mResolveListener());
                    }

                    catch (IllegalArgumentException e) {
                        // An IllegalArgumentException from resolveService is logged, and that
                        // service is skipped.
                        Log.d("log_tag", "resolveService catch error : " + e);
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.i("log_tag", "Discovery stopped: " + serviceType);

                // The flag the click timers poll. It is their only signal that discovery ended,
                // whether after a UUID match or after the resolver's rejection branch. A browse
                // of an earlier search leaves it alone.
                if (this == mDiscoveryListener)
                    ondiscoverystopped = true;

                // The view change is posted to the main thread, since the callback is not
                // guaranteed to run there.
                Config_5_activity_general.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myProgressBar.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                // A failed start only hides the bar. The flag stays false, so a waiting timer runs
                // to its 4-second onFinish.
                Log.e("log_tag", "onSTart Discovery failed: Error code:" + errorCode);
                Config_5_activity_general.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myProgressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e("log_tag", "Discovery failed: Error code:" + errorCode);

                // The stop is tried again only if no stop callback has raised the flag yet.
                if (!ondiscoverystopped) {

                    mNsdManager.stopServiceDiscovery(this);
                }


            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {

                // A lost service only hides the bar; earlier results stay in the slots.
                Log.e("log_tag", "onServiceLost service lost: " + serviceInfo);
                Config_5_activity_general.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myProgressBar.setVisibility(View.GONE);
                    }
                });

            }

        };

    }

    public int getDeviceDefaultOrientation() {

        WindowManager windowManager =  (WindowManager) getSystemService(WINDOW_SERVICE);

        Configuration config = getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        // The starting value is always replaced by one of the three branches below.
        int defaultOrientation = 2;

        // Natural orientation is inferred from rotation and current orientation: landscape at 0 or
        // 180 degrees, or portrait at 90 or 270, means the device is naturally landscape. Example:
        // a phone at ROTATION_90 showing landscape yields portrait.
        if ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            defaultOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        else if (config.orientation == 0){
            // orientation 0 is reported as ORIENTATION_UNDEFINED, which the tasks treat like
            // portrait.
            defaultOrientation = Configuration.ORIENTATION_UNDEFINED;
        } else {
            defaultOrientation = Configuration.ORIENTATION_PORTRAIT;
        }

        return defaultOrientation;
    }


    private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
        // The new bitmap is larger by borderSize on every side and keeps the source's pixel
        // config.
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize*2, bmp.getHeight() + borderSize*2, bmp.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        // Filling white first and then drawing the source at (borderSize, borderSize) leaves a
        // white frame exactly borderSize wide.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return bmpWithBorder;
    }

    @Override
    public void onBackPressed() {

        // Closes every activity in this task's affinity and then ends the process, so Back leaves
        // the app instead of returning to an earlier screen.
        finishAffinity();
        System.exit(0);
    }


    /**
     * Handles one resolve per instance; a new instance is passed for every found service and for
     * every retry.
     */
    private class mResolveListener implements NsdManager.ResolveListener {

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            Log.d("log_tag", "Resolve FAILED!. " + serviceInfo);

            // Set for any resolve failure. The rejection branch of onServiceResolved then skips
            // stopping discovery.
            onresolvefailed = true;

            // FAILURE_ALREADY_ACTIVE means another resolve was in progress. The same service is
            // resolved again at once with a new listener, with no delay and no retry limit.
            if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
                mNsdManager.resolveService(serviceInfo, new mResolveListener());
            }

        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {

            // API 21 and later read the host and TXT attributes; older versions go straight to
            // manual setup.
            if(Build.VERSION.SDK_INT>=21) {
                InetAddress host = serviceInfo.getHost();	//This needed for changing IP
                if (index_ip_uuid == 0)
                    hostAddress = host;
                ip_str_from_uuid[index_ip_uuid] = host.toString().substring(1);	// getHost return  "/" followed by the IP address


                // The UUID TXT attribute decides everything below. Without it the device cannot be
                // matched, and manual setup follows.
                byte[] uuid = serviceInfo.getAttributes().get("UUID");

                if (uuid != null) {
                    String current_UUID_found = new String(uuid, StandardCharsets.UTF_8);
                    // The name attribute is decoded as UTF-8 into the same slot as the address.
                    service_name[index_ip_uuid] = new String(
                            serviceInfo.getAttributes().get("volumioName"),
                            StandardCharsets.UTF_8);

                    Log.d("log_tag", "service_name machine: " + service_name[index_ip_uuid]);
                    Log.d("log_tag", "Resolve Succeeded. " + serviceInfo);

                    Log.d("log_tag", "Current_UUID_found: " + current_UUID_found);
                    Log.d("log_tag", "ip_str_from_uuid: " + ip_str_from_uuid[index_ip_uuid]);

                    // Four groups of up to three digits plus three dots make at most 15
                    // characters. A longer host string, or a lost Wi-Fi link, rejects the result.
                    if (ip_str_from_uuid[index_ip_uuid] == null || ip_str_from_uuid[index_ip_uuid].length() > 15 || netCheckin() == false) {

                        // The slot is cleared so the dialog and player never see the rejected
                        // address.
                        ip_str_from_uuid[index_ip_uuid] = null;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                myProgressBar.setVisibility(View.GONE);

                                Toast toast_err = Toast.makeText(Config_5_activity_general.this, getString(R.string.not_able_find), Toast.LENGTH_SHORT);
                                toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                toast_err.setDuration(Toast.LENGTH_SHORT);
                                toast_err.show();

                            }
                        });

                        // Stops browsing only if it is still running and no resolve has failed.
                        // The stop raises ondiscoverystopped, but the timer skips its probe
                        // because manual_config is set below.
                        if (!ondiscoverystopped && ! onresolvefailed)
                        {

                            if(mDiscoveryListener != null) {
                                mNsdManager.stopServiceDiscovery(mDiscoveryListener);
                            }
                        }

                        // Opens manual setup once from this callback and finishes the activity.
                        Intent intent = new Intent(Config_5_activity_general.this, Config_room1_manuale.class);
                        if (!manual_config) {
                            manual_config = true;
                            startActivity(intent);
                            finish();
                        }


                    }
                    else
                    {
                        // Addresses already assigned to rooms, with an empty default for unset
                        // keys so the comparisons below never see null.
                        String ip1 = pref.getString(PREFS_IP1,"");
                        String ip2 = pref.getString(PREFS_IP2,"");
                        String ip3 = pref.getString(PREFS_IP3,"");
                        String ip4 = pref.getString(PREFS_IP4,
                                "");
                        String ip5 = pref.getString(PREFS_IP5,
                                "");

                        //If there is no UUID for this room but the service is found, set the UUID
                        //only when the IP is not already used by another room
                        if(UUID == null && ip_str_from_uuid[index_ip_uuid].compareTo(ip1) != 0 && ip_str_from_uuid[index_ip_uuid].compareTo(ip2) != 0 && ip_str_from_uuid[index_ip_uuid].compareTo(ip3) != 0 && ip_str_from_uuid[index_ip_uuid].compareTo(ip4) != 0  && ip_str_from_uuid[index_ip_uuid].compareTo(ip5) != 0)
                        {
                            //There is no UUID. IP is free (!= from other room IP)
                            Log.d("log_tag","UUID null - set new UUID");
                            UUID = current_UUID_found;		//SET NEW UUID
                        }
                        // - if Discovery has not been stopped yet and UUID is correct ---
                        if (!ondiscoverystopped && UUID!= null && current_UUID_found.compareTo(UUID) == 0 ) {

                            // Match found: the bar is hidden before discovery is stopped.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    myProgressBar.setVisibility(View.GONE);
                                }
                            });


                            Log.d("log_tag", "Stop service since UUID match found!");

                            // Later resolves from the ongoing browse land in slot 1, so slot 0
                            // keeps the matched device for the timer and the dialog.
                            index_ip_uuid = 1;

                            // Stopping discovery leads to onDiscoveryStopped, which raises the
                            // flag the timer is waiting for.
                            if (mDiscoveryListener != null && mNsdManager != null)
                                mNsdManager.stopServiceDiscovery(mDiscoveryListener);

                        }
                    }

                }
                else	//No attribute found
                {

                    // No UUID attribute: the bar is hidden and, with Wi-Fi, control passes to
                    // manual setup.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            myProgressBar.setVisibility(View.GONE);
                        }
                    });
                    //there is no attribute -> no UUID or volumio name,
                    //so here we go to manual configuration.
                    if(netCheckin()) {

                        Intent intent = new Intent(Config_5_activity_general.this, Config_room1_manuale.class);

                        pref.edit();
                        // Set before finishing, so the pending timer's ticks and onFinish both
                        // skip their work.
                        manual_config = true;

                        // Manual setup opens and this screen finishes; the room comes from the
                        // PREFS_CURRENT the search task committed.
                        startActivity(intent);
                        finish();

                    }
                    else
                    {
                        Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                                Toast.LENGTH_SHORT);

                        int offsetX = 0;
                        int offsetY = 50;
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }

                }
            }

            else

            {	//SDK < 21: go to manual configuration
                // Pre-21 path: the same hand-over to manual setup as the no-attribute case.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        myProgressBar.setVisibility(View.GONE);
                    }
                });
                if(netCheckin()) {

                    Intent intent = new Intent(Config_5_activity_general.this, Config_room1_manuale.class);

                    pref.edit();
                    manual_config = true;

                    startActivity(intent);
                    finish();

                }
                else
                {
                    Toast toast_err = Toast.makeText(Config_5_activity_general.this, no_conn_msg,
                            Toast.LENGTH_SHORT);

                    int offsetX = 0;
                    int offsetY = 50;
                    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, offsetX, offsetY);
                    toast_err.setDuration(Toast.LENGTH_SHORT);
                    toast_err.show();

                }
            }
        }
    }


    /**
     * Starts a discovery for the room passed as the only parameter. doInBackground records the
     * room, builds the listener and starts browsing, and all results arrive later in the listener
     * callbacks.
     */
    private class search_IP_by_UUID extends AsyncTask<String, Void, Boolean>


    {

        @Override
        protected void onPreExecute() {
            //----------------Lock the current screen orientation----------
            int default_orientation = getDeviceDefaultOrientation();
            int rotation = getWindowManager().getDefaultDisplay().getRotation();


            if (default_orientation == Configuration.ORIENTATION_PORTRAIT || default_orientation == Configuration.ORIENTATION_UNDEFINED) {
                switch (rotation) {
                    case Surface.ROTATION_0:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Surface.ROTATION_90:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_180:
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_270:
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    default:
                        break;
                }
            } else {
                switch (rotation) {
                    case Surface.ROTATION_0:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_90:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Surface.ROTATION_180:
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    case Surface.ROTATION_270:
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    default:
                        break;
                }
            }
            //---------------------------------------------------------------------------------------

            myProgressBar = (ProgressBar) findViewById(R.id.progressBar_cfg);

            // onPreExecute runs on the main thread, so the bar is tinted and shown directly after
            // the orientation lock.
            myProgressBar.getIndeterminateDrawable().setColorFilter(Color.rgb(0, 204, 255), PorterDuff.Mode.MULTIPLY);
            myProgressBar.setVisibility(View.VISIBLE);


        }

        @Override
        protected Boolean doInBackground(String... params) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);


            String room_n = params[0];

            SharedPreferences.Editor editor = pref.edit();
            // PREFS_CURRENT is committed as soon as a search starts, even if it later fails, and
            // onStop uses it to choose a broadcast.
            editor.putString(PREFS_CURRENT,room_n);
            editor.commit();

            // Ends a browse left running by an earlier search before a new one starts.
            stopDiscovery();

            // The listener must be rebuilt before discoverServices, so the slots and index are
            // reset for this search.
            initializeDiscoveryListener();

            mNsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
            // Browses only SERVICE_TYPE over DNS-SD; the listener kept in mDiscoveryListener is
            // the one the resolver stops.
            mNsdManager.discoverServices(
                    SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);

            // Returns at once, and the true value does not report any discovery result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean wifi_feedback) {

            // Logs whatever slot 0 holds at this moment; resolution runs asynchronously, so later
            // results are not reflected here.
            if(ip_str_from_uuid[0] != null)
                Log.i("log_tag","IP rilevato da UUID: " + ip_str_from_uuid[0]);


        }
    }

}
