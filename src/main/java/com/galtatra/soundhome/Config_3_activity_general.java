/*
 * Shows three room buttons and decides, from each room's keys in the private preferences file,
 * what a click does. A room with a stored device UUID is found again by DNS-SD discovery. A room
 * with no keys takes on a newly discovered device once the user names it. A room marked "MAN"
 * pings its stored IP directly. Discovery runs through search_IP_by_UUID,
 * initializeDiscoveryListener and mResolveListener, which fill hostAddress, ip_str_from_uuid,
 * service_name and UUID and finally raise ondiscoverystopped. A four-second CountDownTimer started
 * by each click polls that flag, then tests reachability and opens the player, asks for a room
 * name or reports a timeout; long presses replace a room's picture.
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
import android.view.Display;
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
import java.util.regex.Pattern;

/**
 * Each room's click, long-click and reset listeners are chosen once, in onCreate, from the
 * preference values at that moment. A change to a room's keys therefore only takes effect after
 * this screen is created again, which is why the reset, naming and picture paths start
 * Start_activity and finish instead of updating the views in place.
 */
public class Config_3_activity_general extends Activity {


    /**
     * Room tiles 1 to 3. SetImage and onActivityResult address them by the same number that serves
     * as the image-picker request code and as the PREFS_CURRENT value.
     */
    Button room1, room2, room3;
    String ip_str_1 = "";
    String ip_str_2 = "";
    String ip_str_3 = "";
    String ip_str_4 = "";
    String ip_str_5 = "";
    /**
     * String form of the room number last passed to reachable; its onPostExecute writes this value
     * to PREFS_CURRENT when the stored address answers.
     */
    String room_current = "1";
    /**
     * Parsed from room_current on the background thread of reachable, then read on the UI thread
     * in onPostExecute to choose the IP key and to fill the "new_pb" extra sent to the player.
     */
    int room = 1;
    /**
     * Size of the long-pressed tile, captured before the picker opens. onActivityResult shrinks
     * the picture to this size minus 40 pixels and then adds a 20-pixel frame, so with the 300 by
     * 300 defaults the picture is scaled to 260 by 260 and ends at 300 by 300.
     */
    float width = 300;
    float height = 300;
    boolean socket_connected = false;
    /**
     * Handshake between the discovery callbacks and the timer ticks. onDiscoveryStarted clears it;
     * onDiscoveryStopped, onStartDiscoveryFailed and a timer's onFinish raise it. A tick only acts
     * once it is true, and onServiceResolved only accepts a UUID match while it is false, so a
     * resolution that arrives after the timeout is ignored.
     */
    boolean ondiscoverystopped = false;
    /**
     * Raised by onResolveFailed. While it is true, the branch of onServiceResolved that rejects an
     * unusable address does not stop discovery. initializeDiscoveryListener sets it back to false.
     */
    boolean onresolvefailed = false;
    /**
     * True once onServiceResolved has sent the user to the manual configuration screen because the
     * device offered no UUID. Every tick and onFinish checks it, so no reachability test or dialog
     * follows that hand-over. onCreate and onResume set it back to false.
     */
    boolean manual_config = false;
    SharedPreferences pref;
    int timeout = 0;
    /**
     * Two result slots, indexed by index_ip_uuid, for the resolved device name and address.
     * initializeDiscoveryListener empties both before each run, and the first resolutions write
     * slot 0. After a UUID match the index moves to 1, so later resolutions land in slot 1 and
     * slot 0 keeps the matched device. All readers in this class use slot 0.
     */
    String[] service_name = new String[2];
    String[] ip_str_from_uuid = new String[2];
    /**
     * 0 while searching and 1 after a UUID match; initializeDiscoveryListener sets it back to 0
     * before every discovery run.
     */
    int index_ip_uuid = 0;
    /**
     * Device identifier to look for. Clicks on configured rooms load it from that room's PREFS_MAC
     * key. While it is null, onServiceResolved takes the UUID of the first resolved device whose
     * address is not stored for rooms 1 to 3, and the naming dialog saves that value under the
     * room's PREFS_MAC key.
     */
    String UUID = null;
    /**
     * onServiceFound skips any resolved service whose name equals this value, whatever its type.
     */
    private String SERVICE_NAME = "sound@home";      //Nome servizio ricercato
    /**
     * Type passed to discoverServices; onServiceFound also drops any found service whose type
     * string differs from it.
     */
    private String SERVICE_TYPE = "_Volumio._tcp.";    //Tipo servizio ricercato
    private NsdManager.DiscoveryListener mDiscoveryListener;
    private NsdManager mNsdManager;
    /**
     * Address of the most recent resolve stored in slot 0, which after a UUID match is the matched
     * device. Timer ticks test it with isReachable once discovery has stopped on a match.
     */
    private InetAddress hostAddress;
    private String SERVICE_TYPE_2 = "_AxiomAir._tcp.";
    /**
     * Message texts read once in onCreate and reused by the toasts in the click handlers and
     * callbacks.
     */
    String no_conn_msg;
    String no_reach_msg;
    String toast_msg_catch;
    String toast_msg_noroom;
    String android_not_supported;
    ImageButton reset1, reset2, reset3;
    /**
     * Null until the onPreExecute of reachable or search_IP_by_UUID looks the view up. The
     * discovery and resolve callbacks hide it directly, so they depend on one of those tasks
     * having run first.
     */
    ProgressBar myProgressBar = null;


    /**
     * Despite the name, these keys hold the UUID string read from a device's DNS-SD TXT record,
     * saved by the naming dialog. A non-null value together with a non-null PREFS_ROOM value makes
     * onCreate treat the room as configured automatically.
     */
    public static final String PREFS_MAC1 = "prefsMAC1";
    public static final String PREFS_MAC2 = "prefsMAC2";
    public static final String PREFS_MAC3 = "prefsMAC3";
    public static final String PREFS_MAC4 = "prefsMAC4";
    public static final String PREFS_MAC5 = "prefsMAC5";

    /**
     * Name of the private preferences file that holds every key declared below.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Last known address of each room as a dotted IPv4 string. The keys for rooms 4 and 5 are only
     * read in onStop and in reachable.
     */
    public static final String PREFS_IP1 = "prefsIp1";
    public static final String PREFS_IP2 = "prefsIp2";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_IP4 = "prefsIp4";
    public static final String PREFS_IP5 = "prefsIp5";
    /**
     * Room state: "DONE" after automatic configuration, the value compared with "MAN" for a room
     * with a manually entered address, and null for an unconfigured room. onCreate chooses each
     * room's branch from this key together with the MAC and IP keys.
     */
    public static final String PREFS_ROOM1 = "prefsRoom1";
    public static final String PREFS_ROOM2 = "prefsRoom2";
    public static final String PREFS_ROOM3 = "prefsRoom3";
    public static final String PREFS_ROOM4 = "prefsRoom4";
    public static final String PREFS_ROOM5 = "prefsRoom5";
    /**
     * Absolute paths of the framed room pictures. Each room has one key for portrait and one with
     * the _L suffix for landscape, and onCreate reads the one matching the current orientation.
     */
    public static final String PREFS_IMAGE1 = "prefsimg1";
    public static final String PREFS_IMAGE2 = "prefsimg2";
    public static final String PREFS_IMAGE3 = "prefsimg3";
    public static final String PREFS_IMAGE1_L = "prefsimg1_l";
    public static final String PREFS_IMAGE2_L = "prefsimg2_l";
    public static final String PREFS_IMAGE3_L = "prefsimg3_l";
    /**
     * Number of the room being worked with, "1" to "5". search_IP_by_UUID, reachable, the naming
     * dialog and the manual-screen paths write it; resets and timeouts clear it; onStop reads it
     * to pick the update broadcast.
     */
    public static final String PREFS_CURRENT = "prefsCurrent";
    /**
     * Room display names, stored as the typed name followed by "( " + IP + " )".
     */
    public static final String PREFS_NM1 = "prefsname1";
    public static final String PREFS_NM2 = "prefsname2";
    public static final String PREFS_NM3 = "prefsname3";
    public static final String PREFS_NM4 = "prefsname4";
    public static final String PREFS_NM5 = "prefsname5";
    /**
     * Holds "portrait" or "landscape". GetOrientation writes it on a long press, and
     * onActivityResult reads it to choose which picture key receives the new image.
     */
    public static final String PREFS_ORI = "prefsori";
    /**
     * onResume compares both values with "one_time" to decide whether the first or the second
     * instruction screen has to be opened.
     */
    public static final String PREFS_CONFIG_FIRST_INSTRUCTION_ONE_TIME = "prefsConfigFirstInstructionOneTime";
    public static final String PREFS_CONFIG_SECOND_INSTRUCTION_ONE_TIME = "prefsConfigSecondInstructionOneTime";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_3_rooms);


        Log.i("log_tag", "Config_3_general ON Create");
        // Cleared on every creation, so a hand-over to the manual screen by an earlier instance
        // cannot keep this instance's timers idle.
        manual_config = false;          //Setto variabile di default ad ogni avvio
        room1 = (Button) findViewById(R.id.room1_b);
        room2 = (Button) findViewById(R.id.room2_b);
        room3 = (Button) findViewById(R.id.room3_b);
        reset1 = (ImageButton) findViewById(R.id.reset1);
        reset2 = (ImageButton) findViewById(R.id.reset2);
        reset3 = (ImageButton) findViewById(R.id.reset3);
        // String resources are resolved once here; the handlers and callbacks below read these
        // fields rather than calling getString again.
        no_conn_msg = getString(R.string.no_conn_msg);
        no_reach_msg = getString (R.string.no_reach_off);
        toast_msg_catch = getString(R.string.toast_msg_catch);
        toast_msg_noroom = getString(R.string.toast_msg_noroom);
        android_not_supported = getString(R.string.android_not_supported);
        // Opened before any room branch reads it. onResume and onStop open the same file again.
        pref = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        // Loads the font from the app's assets and applies it to the three room-name labels.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica.otf");
        TextView t_messaggi_1 = (TextView) findViewById(R.id.name1_t);
        TextView t_messaggi_2 = (TextView) findViewById(R.id.name2_t);
        TextView t_messaggi_3 = (TextView) findViewById(R.id.name3_t);

        t_messaggi_1.setTypeface(tf);
        t_messaggi_2.setTypeface(tf);
        t_messaggi_3.setTypeface(tf);

        //Adding logo to actionbar
        getActionBar().setIcon(R.drawable.logo);


        /* *****************************************   ROOM1  ********************************************* */

        if (pref != null && (pref.getString(PREFS_ROOM1, null) != null) && (pref.getString(PREFS_MAC1, null) != null)) {

            // Room 1 with both a state value and a stored UUID counts as configured automatically.
            // The reset icon is shown, a click finds the device again by its UUID, and a long
            // press replaces the picture.
            reset1.setBackgroundResource(R.drawable.ic_reset);

            // Orientation 1 is portrait and 2 is landscape. Each orientation has its own stored
            // picture, and the bundled default frame is used when none was saved for the current
            // one.
            if (getResources().getConfiguration().orientation == 1) {			//1 = PORTRAIT

                if (pref.getString(PREFS_IMAGE1, null) != null) {
                    // A missing or unreadable file is only logged by SetImage, so the tile then
                    // keeps the background given by the layout.
                    SetImage((pref.getString(PREFS_IMAGE1, null)), 1);
                } else
                    room1.setBackgroundResource(R.drawable.cucina_cornice_trilo);

            } else if (getResources().getConfiguration().orientation == 2) {    //2 = LANDSCAPE

                if (pref.getString(PREFS_IMAGE1_L, null) != null) {
                    SetImage((pref.getString(PREFS_IMAGE1_L, null)), 1);
                } else
                    room1.setBackgroundResource(R.drawable.cucina_cornice_trilo);
            }


            // Shows the stored name, which ends with the last known IP in parentheses.
            final String name1 = pref.getString(PREFS_NM1, null);
            t_messaggi_1.setText(name1);

            // A click starts a fresh discovery and a four-second timer. The timer waits for the
            // discovery callbacks to raise ondiscoverystopped, which happens when the stored UUID
            // is matched or discovery fails.
            room1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (netCheckin()) {

                        // Loading the stored UUID makes onServiceResolved accept only the device
                        // saved for this room and skips its step that takes on an unassigned
                        // device.
                        UUID = pref.getString(PREFS_MAC1, null);
                        Log.e("log_tag", "UUID previously stored on room1: " + UUID);

                        // The task writes "1" to PREFS_CURRENT on its background thread, builds a
                        // new discovery listener and starts discovery; it does not wait for
                        // results.
                        new search_IP_by_UUID().execute("1");

                        // Ticks arrive on the thread that created the timer, here the UI thread,
                        // about once per second for four seconds. If ondiscoverystopped never
                        // turns true in that time, onFinish reports that the device was not found.
                        new CountDownTimer(4000, 1000) {

                            public void onTick(long millisUntilFinished) {

                                // Acts on the first tick that sees discovery stopped, unless the
                                // resolve listener has already handed over to the manual screen.
                                if (ondiscoverystopped && !manual_config) {
                                    // Cancelling first keeps onFinish from also running and
                                    // showing the not-found dialog.
                                    this.cancel();
                                    try {

                                        // The reachability test below is a blocking network call
                                        // made on the UI thread, so the thread policy is relaxed
                                        // to allow it; the tick can block for up to 3000 ms.
                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);
                                        // Only a UUID match of this search (index_ip_uuid 1) is
                                        // probed; a stop without one falls to the unreachable
                                        // toast.
                                        if (index_ip_uuid == 1 && hostAddress != null && hostAddress.isReachable(3000)) {


                                            SharedPreferences.Editor editor = pref.edit();
                                            String name_room = pref.getString(PREFS_NM1, null);
                                            if (name_room.indexOf("(") > 0) {
                                                name_room = name_room.substring(0, name_room.indexOf("("));
                                                name_room = name_room + "( " + ip_str_from_uuid[0] + " )";
                                                editor.putString(PREFS_NM1, name_room);
                                            }
                                            // The room's IP is rewritten because the device may
                                            // have a new address since it was configured;
                                            // PREFS_CURRENT marks room 1 as the active room.
                                            editor.putString(PREFS_CURRENT, "1");
                                            editor.putString(PREFS_IP1, ip_str_from_uuid[0]);
                                            editor.commit();
                                            // The player receives the address in "ip" and the room
                                            // number in "new_pb".
                                            Intent intent = new Intent(Config_3_activity_general.this, Player_activity_1_new.class);
                                            intent.putExtra("ip", ip_str_from_uuid[0]);
                                            intent.putExtra("new_pb", 1);
                                            // Lowered before leaving, so a later click on this
                                            // screen waits for a new discovery result.
                                            ondiscoverystopped = false;
                                            startActivity(intent);

                                        } else {

                                            // setDuration(0) is the same value as LENGTH_SHORT.
                                            // The message text is centred only when the toast's
                                            // view exposes the standard message TextView.
                                            Toast toast_err = Toast.makeText(Config_3_activity_general.this, no_reach_msg,
                                                    Toast.LENGTH_SHORT);
                                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                            toast_err.setDuration(0);
                                            TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                            if (view != null) view.setGravity(Gravity.CENTER);
                                            toast_err.show();
                                            ondiscoverystopped = false;
                                        }
                                    } catch (IOException e) {
                                        Toast toast_err = Toast.makeText(Config_3_activity_general.this, no_reach_msg,
                                                Toast.LENGTH_SHORT);
                                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                        toast_err.setDuration(0);
                                        TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                        if (view != null) view.setGravity(Gravity.CENTER);
                                        toast_err.show();
                                        e.printStackTrace();
                                        ondiscoverystopped = false;
                                    }
                                }
                            }

                            // Runs only when no tick saw discovery stop, which means the stored
                            // UUID was not matched within four seconds.
                            public void onFinish() {

                                if (!ondiscoverystopped && !manual_config) {
                                    Log.e("log_tag", "TIMEOUT 60 SCADUTO su room1 configurata ");
                                    // Raising the flag here makes onServiceResolved ignore a match
                                    // that arrives later, and keeps onServiceLost from asking
                                    // discovery to stop.
                                    ondiscoverystopped = true;
                                    stopDiscovery();
                                    timeout = 0;

                                    // Skips the dialog and spinner changes when the activity is
                                    // already finishing, so no dialog is shown over a screen that
                                    // is going away.
                                    if (!isFinishing()) {

                                        if (myProgressBar != null)
                                            myProgressBar.setVisibility(View.GONE);

                                        new AlertDialog.Builder(Config_3_activity_general.this)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setCancelable(false)
                                                .setTitle(getString(R.string.device_not_found))
                                                .setMessage(getString(R.string.device_not_found_desc))
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Lowering the flag again lets the next click's
                                                        // timer wait for a fresh discovery result.
                                                        ondiscoverystopped = false;
                                                    }
                                                })

                                                .show();

                                    }

                                }

                            }

                        }.start();

                    } else {
                        // netCheckin only counts Wi-Fi, so this message also appears when the
                        // phone is on mobile data.
                        Toast toast_err = Toast.makeText(Config_3_activity_general.this, no_conn_msg, Toast.LENGTH_SHORT);
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                        toast_err.setDuration(0);
                        toast_err.show();
                    }


                }
            });

            // A long press on a configured room replaces its picture. The orientation and tile
            // size are recorded first because onActivityResult needs both after the picker
            // returns.
            room1.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(final View v) {

                    // Must run before the picker starts: onActivityResult chooses the portrait or
                    // landscape key from the value written here.
                    GetOrientation();
                    width = room1.getWidth();
                    height = room1.getHeight();

                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // Request code 1 tells onActivityResult which room's keys and file names to
                    // use.
                    startActivityForResult(intent, 1);

                    return true;

                }
            });

            // After confirmation, removes every room 1 key, including both picture paths and
            // PREFS_CURRENT, so the room falls into the unconfigured branch the next time onCreate
            // runs.
            reset1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    new AlertDialog.Builder(Config_3_activity_general.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setTitle(R.string.menu_reset)
                            .setMessage(R.string.really_quit_room)
                            .setPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            SharedPreferences.Editor editor = pref
                                                    .edit();
                                            // Putting null for a key removes it, so later
                                            // getString(..., null) calls return null for these
                                            // keys.
                                            editor.putString(PREFS_ROOM1,
                                                    null);
                                            editor.putString(PREFS_NM1, null);
                                            editor.putString(PREFS_IP1,
                                                    null);
                                            editor.putString(PREFS_MAC1,
                                                    null);
                                            editor.putString(PREFS_IMAGE1,
                                                    null);
                                            editor.putString(
                                                    PREFS_IMAGE1_L,
                                                    null);
                                            editor.putString(
                                                    PREFS_CURRENT,
                                                    null);
                                            editor.commit();

                                            Intent intent = new Intent(
                                                    Config_3_activity_general.this,
                                                    Start_activity.class);
                                            // Announces that room 1's settings changed; rooms 2
                                            // and 3 use the same action name ending in their own
                                            // number.
                                            Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
                                            sendBroadcast(initialUpdateIntent);
                                            startActivity(intent);
                                            // Closes this screen, whose listeners were chosen for
                                            // the state that was just removed.
                                            finish();
                                        }
                                    })
                            .setNegativeButton(R.string.no, null)
                            .show();

                }
            });


        } else if ((pref.getString(PREFS_MAC1, null) == null) && (pref.getString(PREFS_ROOM1, null) == null)) {       //MAC mai configurato per ROOM 1

                // Room 1 with neither a state value nor a UUID is unconfigured. A room with only
                // one of the two set, and whose state is not "MAN", matches none of the three
                // branches and gets no click listener.
                Log.i("log_tag", "MAC1 and ROOM1==null");

                // The reset button gets a blank background because there is nothing to reset yet.
                reset1.setBackgroundResource(R.drawable.invisible);


                // A click searches for any device not yet assigned to a room and, once it is found
                // and answers, asks the user for a room name.
                room1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Log.i("log_tag", "Start configuration search MAC1 and ROOM1==null");

                        if (netCheckin()) {

                            // UUID is cleared here, so onServiceResolved takes
                            // the UUID of the first device whose address is not stored for rooms 1
                            // to 3.
                            UUID = null;
                            new search_IP_by_UUID().execute("1");

                        } else {

                            Toast toast_err = Toast.makeText(Config_3_activity_general.this,
                                    no_conn_msg, Toast.LENGTH_SHORT);
                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                            toast_err.setDuration(0);
                            toast_err.show();
                            return;

                        }


                        // With no device found in four seconds, onFinish offers manual
                        // configuration or a retry.
                        new CountDownTimer(4000, 1000) {


                            public void onTick(long millisUntilFinished) {

                                if (ondiscoverystopped && !manual_config) {

                                    // Cancelling stops further ticks and onFinish, so only one
                                    // naming dialog can come from this click.
                                    this.cancel();

                                    try {

                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);


                                        // A device that answers within 3000 ms leads to the naming
                                        // dialog; one that does not leads to the unreachable
                                        // toast.
                                        if (index_ip_uuid == 1 && hostAddress!= null && hostAddress.isReachable(3000)) {

                                            Log.i("log_tag","OK hostAddress.isReachable(3000)");


                                            // This code already runs on the UI thread, so
                                            // runOnUiThread executes the Runnable immediately.
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(Config_3_activity_general.this);
                                            // The inflated layout holds the edit_name field that
                                            // the OK handler reads.
                                            final View myView = getLayoutInflater().inflate(R.layout.config_room_eth0, null);

                                            runOnUiThread(new Runnable() {
                                                public void run() {

                                                    // The title shows the device name and address taken
                                                    // from slot 0 of the discovery results.
                                                    builder.setTitle(getString(R.string.message_title) + "\n" + service_name[0] + " (" + ip_str_from_uuid[0] + ")")
                                                            .setCancelable(false);


                                                    // This listener does nothing; its role is to make
                                                    // the dialog create its OK button. The real handler
                                                    // is put on that button after show(), which replaces
                                                    // the automatic dismissal, so an empty name leaves
                                                    // the dialog open.
                                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    });

                                                    builder.setView(myView);
                                                    final AlertDialog alert = builder.create();

                                                    alert.setIcon(R.drawable.ic_autoconfig);


                                                    if (!isFinishing()) {
                                                        alert.show();


                                                        // getButton only returns the button once the dialog
                                                        // has been shown, which is why this comes after
                                                        // alert.show().
                                                        Button positive_button = alert
                                                                .getButton(DialogInterface.BUTTON_POSITIVE);
                                                        positive_button.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {

                                                                Boolean wantToCloseDialog = false;
                                                                final EditText e_name = (EditText) myView
                                                                        .findViewById(R.id.edit_name);
                                                                String name_str = e_name.getText().toString();

                                                                // An empty field shows a toast and keeps the dialog
                                                                // up; any other text is accepted as the room name.
                                                                if ((name_str != null) && (name_str.compareTo("") != 0)) {

                                                                    name_str = name_str + "( " + ip_str_from_uuid[0] + " )";


                                                                    // "DONE" plus the UUID under PREFS_MAC1 is exactly
                                                                    // the pair the first room 1 branch of onCreate
                                                                    // tests, so the next start treats the room as
                                                                    // configured.
                                                                    SharedPreferences.Editor editor_name = pref.edit();
                                                                    editor_name.putString(PREFS_NM1, name_str);
                                                                    editor_name.putString(PREFS_CURRENT, "1");
                                                                    editor_name.putString(PREFS_ROOM1, "DONE");
                                                                    editor_name.putString(PREFS_MAC1, UUID);
                                                                    editor_name.putString(PREFS_IP1, ip_str_from_uuid[0]);
                                                                    editor_name.commit();

                                                                    // Mirrors the reset path: announce the change, start
                                                                    // Start_activity and finish, so listeners are chosen
                                                                    // again from the new keys.
                                                                    Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
                                                                    sendBroadcast(initialUpdateIntent);
                                                                    wantToCloseDialog = true;
                                                                    Intent intent = new Intent(Config_3_activity_general.this, Start_activity.class);

                                                                    startActivity(intent);
                                                                    // wantToCloseDialog is always true here, so the
                                                                    // dialog is dismissed before the activity finishes.
                                                                    if (wantToCloseDialog)
                                                                        alert.dismiss();

                                                                    finish();


                                                                } else {
                                                                    // The dialog stays open, so the user can type a name
                                                                    // and press OK again.
                                                                    String toast_msg_name = getString(R.string.toast_msg_name);
                                                                    Toast toast_err = Toast.makeText(Config_3_activity_general.this,
                                                                            toast_msg_name, Toast.LENGTH_SHORT);
                                                                    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                                                    toast_err.setDuration(0);
                                                                    toast_err.show();
                                                                }

                                                            }
                                                        });

                                                    }
                                                }
                                            });


                                        } else {

                                            // The address was found but did not answer within 3000
                                            // ms; ondiscoverystopped is lowered on this path.
                                            Toast toast_err = Toast.makeText(Config_3_activity_general.this, no_reach_msg,
                                                    Toast.LENGTH_SHORT);
                                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                            toast_err.setDuration(0);
                                            TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                            if (view != null) view.setGravity(Gravity.CENTER);
                                            toast_err.show();
                                            ondiscoverystopped = false;

                                        }
                                    } catch (IOException e) {

                                        // isReachable threw an IOException; the generic failure
                                        // message is shown instead of the unreachable one.
                                        Toast toast = Toast.makeText(Config_3_activity_general.this, toast_msg_catch, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                        toast.setDuration(0);
                                        toast.show();
                                        e.printStackTrace();
                                        ondiscoverystopped = false;
                                    }
                                }





                            }

                            // Reached only when discovery did not stop within four seconds,
                            // meaning no new device was matched.
                            public void onFinish() {
                                Log.i("log_tag", "[search_IP_by_UUID] onFinish: " + timeout);

                                if (!ondiscoverystopped && !manual_config) {
                                    Log.e("log_tag", "TIMEOUT 60 SCADUTO su room1 in cerca di configurazione ");
                                    ondiscoverystopped = true;
                                    stopDiscovery();
                                    timeout = 0;

                                    // Removes room 1's identity keys and PREFS_CURRENT but not its
                                    // picture keys, so the room is in the unconfigured state
                                    // before the user chooses manual entry or a retry.
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString(PREFS_ROOM1, null);
                                    editor.putString(PREFS_NM1, null);
                                    editor.putString(PREFS_IP1, null);
                                    editor.putString(PREFS_MAC1, null);
                                    editor.putString(PREFS_CURRENT, null);
                                    editor.commit();

                                    if (!isFinishing()) {

                                        if (myProgressBar != null)
                                            myProgressBar.setVisibility(View.GONE);

                                        // The dialog cannot be cancelled, so the user has to pick
                                        // either manual entry or retry.
                                        new AlertDialog.Builder(Config_3_activity_general.this)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setCancelable(false)
                                                .setTitle(R.string.config_room_string_man)
                                                .setMessage(getString(R.string.config_room_string_man_desc))
                                                .setPositiveButton(getString(R.string.manual_button), new DialogInterface.OnClickListener() {

                                                    // Marks room 1 as current before opening
                                                    // Config_room1_manuale. The same screen is opened
                                                    // for every room, and the room number is passed only
                                                    // through PREFS_CURRENT.
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        SharedPreferences.Editor editor = pref.edit();
                                                        editor.putString(PREFS_CURRENT, "1");
                                                        editor.commit();
                                                        Intent intent = new Intent(Config_3_activity_general.this, Config_room1_manuale.class);
                                                        startActivity(intent);
                                                        finish();

                                                    }
                                                })


                                                .setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

                                                    // Retry only lowers the flag; the user has to click
                                                    // the room again to start a new search.
                                                    public void onClick(DialogInterface dialog, int id) {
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

                room1.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // A long press on an unconfigured room skips discovery and goes straight
                        // to manual entry, provided Wi-Fi is connected.
                        if (netCheckin()) {
                            Intent intent = new Intent(Config_3_activity_general.this, Config_room1_manuale.class);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(PREFS_CURRENT, "1");
                            editor.commit();
                            startActivity(intent);
                            finish();
                        } else {

                            Toast toast_err = Toast.makeText(Config_3_activity_general.this,
                                    no_conn_msg, Toast.LENGTH_SHORT);
                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                            toast_err.setDuration(0);
                            toast_err.show();

                        }

                        return true;
                    }
                });

            } else if ((pref.getString(PREFS_ROOM1, null) != null) && (pref.getString(PREFS_ROOM1, null).compareTo("MAN") == 0) && (pref.getString(PREFS_IP1, null) != null)) {        //Room1 configurata manualmente

                // Room 1 marked "MAN" with a stored IP uses no discovery; a click only checks that
                // the stored address answers.
                Log.i("log_tag", "ROOM1 MANUAL");

                reset1.setBackgroundResource(R.drawable.ic_reset);

                // Same per-orientation picture choice as for the configured branch, with the same
                // default frame.
                if (getResources().getConfiguration().orientation == 1) {

                    if (pref.getString(PREFS_IMAGE1, null) != null) {
                        SetImage((pref.getString(PREFS_IMAGE1, null)), 1);
                    } else
                        room1.setBackgroundResource(R.drawable.cucina_cornice_trilo);

                } else if (getResources().getConfiguration().orientation == 2) {

                    if (pref.getString(PREFS_IMAGE1_L, null) != null) {
                        SetImage((pref.getString(PREFS_IMAGE1_L, null)), 1);
                    } else
                        room1.setBackgroundResource(R.drawable.cucina_cornice_trilo);


                }

                final String name1 = pref.getString(PREFS_NM1, null);
                t_messaggi_1.setText(name1);

                room1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {


                        Log.i("log_tag", "CLICK ROOM1 MANUAL");

                        if (netCheckin()) {

                            // The task pings PREFS_IP1 for up to 4000 ms, then opens the player or
                            // shows a not-found dialog.
                            new reachable().execute("1");

                        } else {

                            Toast toast_err = Toast.makeText(Config_3_activity_general.this,
                                    no_conn_msg, Toast.LENGTH_SHORT);
                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                            toast_err.setDuration(0);
                            toast_err.show();

                        }


                    }
                });

                // Same picture change as for a configured room, using request code 1.
                room1.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(final View v) {

                        GetOrientation();

                        width = room1.getWidth();
                        height = room1.getHeight();


                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, 1);
                        return true;
                    }
                });

                reset1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        new AlertDialog.Builder(Config_3_activity_general.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(R.string.menu_reset)
                                .setMessage(R.string.really_quit_room)
                                .setPositiveButton(R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                SharedPreferences.Editor editor = pref
                                                        .edit();
                                                // Removes the same set of keys as the configured
                                                // branch's reset, so either kind of room returns to
                                                // the unconfigured branch.
                                                editor.putString(PREFS_ROOM1,
                                                        null);
                                                editor.putString(PREFS_NM1,
                                                        null);
                                                editor.putString(PREFS_IP1,
                                                        null);
                                                editor.putString(PREFS_MAC1,
                                                        null);
                                                editor.putString(PREFS_IMAGE1,
                                                        null);
                                                editor.putString(
                                                        PREFS_IMAGE1_L,
                                                        null);
                                                editor.putString(
                                                        PREFS_CURRENT,
                                                        null);
                                                editor.commit();


                                                Intent intent = new Intent(
                                                        Config_3_activity_general.this,
                                                        Start_activity.class);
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


        /* *****************************************   ROOM2  ********************************************* */

        if (pref != null && (pref.getString(PREFS_ROOM2, null) != null) && (pref.getString(PREFS_MAC2, null) != null)) {


            // Room 2 follows the same three branches as room 1, using the room 2 keys, request
            // code 2, the value "2" and its own default picture.
            Log.i("log_tag", "MAC set configured");
            reset2.setBackgroundResource(R.drawable.ic_reset);

            if (getResources().getConfiguration().orientation == 1) {

                if (pref.getString(PREFS_IMAGE2, null) != null) {
                    SetImage((pref.getString(PREFS_IMAGE2, null)), 2);
                } else
                    room2.setBackgroundResource(R.drawable.saloon1_cornice_trilo);

            } else if (getResources().getConfiguration().orientation == 2) {

                if (pref.getString(PREFS_IMAGE2_L, null) != null) {
                    SetImage((pref.getString(PREFS_IMAGE2_L, null)), 2);
                } else
                    room2.setBackgroundResource(R.drawable.saloon1_cornice_trilo);

            }


            final String name2 = pref.getString(PREFS_NM2, null);
            t_messaggi_2.setText(name2);

            // A click repeats room 1's flow: new discovery, four-second timer, then the player or
            // a not-found dialog.
            room2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (netCheckin()) {

                        // Stored UUID for room 2; only the device saved for this room can end the
                        // search.
                        UUID = pref.getString(PREFS_MAC2, null);
                        // The task marks room 2 as current before discovery starts.
                        new search_IP_by_UUID().execute("2");

                        new CountDownTimer(4000, 1000) {

                            public void onTick(long millisUntilFinished) {

                                if (ondiscoverystopped && !manual_config) {
                                    this.cancel();
                                    try {

                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);
                                        if (index_ip_uuid == 1 && hostAddress != null && hostAddress.isReachable(3000)) {


                                            SharedPreferences.Editor editor = pref.edit();
                                            String name_room = pref.getString(PREFS_NM2, null);
                                            // Same rewrite of the address inside the stored name
                                            // as for room 1, written back under PREFS_NM2.
                                            if (name_room.indexOf("(") > 0) {
                                                name_room = name_room.substring(0, name_room.indexOf("("));
                                                name_room = name_room + "( " + ip_str_from_uuid[0] + " )";
                                                editor.putString(PREFS_NM2, name_room);
                                            }
                                            // Records room 2 as active and stores the address just
                                            // found as its IP.
                                            editor.putString(PREFS_CURRENT, "2");
                                            editor.putString(PREFS_IP2, ip_str_from_uuid[0]);
                                            editor.commit();
                                            Intent intent = new Intent(Config_3_activity_general.this, Player_activity_1_new.class);
                                            intent.putExtra("ip", ip_str_from_uuid[0]);
                                            // "new_pb" carries 2 so the player receives the room
                                            // number.
                                            intent.putExtra("new_pb", 2);
                                            ondiscoverystopped = false;
                                            startActivity(intent);

                                        } else {
                                            Toast toast_err = Toast.makeText(Config_3_activity_general.this, no_reach_msg,
                                                    Toast.LENGTH_SHORT);
                                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                            toast_err.setDuration(0);
                                            TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                            if (view != null) view.setGravity(Gravity.CENTER);
                                            toast_err.show();
                                            ondiscoverystopped = false;
                                        }
                                    } catch (IOException e) {
                                        Toast toast_err = Toast.makeText(Config_3_activity_general.this, no_reach_msg,
                                                Toast.LENGTH_SHORT);
                                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                        toast_err.setDuration(0);
                                        TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                        if (view != null) view.setGravity(Gravity.CENTER);
                                        toast_err.show();
                                        e.printStackTrace();
                                        ondiscoverystopped = false;
                                    }
                                }
                            }

                            public void onFinish() {

                                // Runs when the stored room 2 device was not matched within four
                                // seconds; the raised flag makes a late match be ignored.
                                if (!ondiscoverystopped && !manual_config) {
                                    Log.e("log_tag", "TIMEOUT 60 SCADUTO on room2 configured ");
                                    ondiscoverystopped = true;
                                    stopDiscovery();
                                    timeout = 0;

                                    if (!isFinishing()) {

                                        if (myProgressBar != null)
                                            myProgressBar.setVisibility(View.GONE);

                                        new AlertDialog.Builder(Config_3_activity_general.this)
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
                    } else {
                        Toast toast_err = Toast.makeText(Config_3_activity_general.this, no_conn_msg, Toast.LENGTH_SHORT);
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                        toast_err.setDuration(0);
                        toast_err.show();
                    }
                }
            });

            room2.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(final View v) {

                    GetOrientation();
                    width = room2.getWidth();
                    height = room2.getHeight();

                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // Request code 2 routes the chosen picture to the room 2 keys and file names.
                    startActivityForResult(intent, 2);
                    return true;
                }
            });

            // Removes every room 2 key after confirmation, then announces SETTING_UPDATE_2 and
            // restarts at Start_activity.
            reset2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new AlertDialog.Builder(Config_3_activity_general.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false)
                            .setTitle(R.string.menu_reset)
                            .setMessage(R.string.really_quit_room)
                            .setPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {

                                            SharedPreferences.Editor editor = pref
                                                    .edit();
                                            editor.putString(PREFS_ROOM2,
                                                    null);
                                            editor.putString(PREFS_NM2, null);
                                            editor.putString(PREFS_IP2,
                                                    null);
                                            editor.putString(PREFS_MAC2,
                                                    null);
                                            editor.putString(PREFS_IMAGE2,
                                                    null);
                                            editor.putString(
                                                    PREFS_IMAGE2_L,
                                                    null);
                                            editor.putString(
                                                    PREFS_CURRENT,
                                                    null);
                                            editor.commit();

                                            Intent intent = new Intent(
                                                    Config_3_activity_general.this,
                                                    Start_activity.class);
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


        } else if ((pref.getString(PREFS_MAC2, null) == null) && (pref.getString(PREFS_ROOM2, null) == null)) {

                // Unconfigured room 2: no state and no UUID stored.
                Log.i("log_tag", "MAC2 and ROOM2 NULL");

                reset2.setBackgroundResource(R.drawable.invisible);


                room2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (netCheckin()) {

                            // UUID is cleared, so the discovery can take on any device not already
                            // stored for rooms 1 to 3.
                            UUID = null;
                            new search_IP_by_UUID().execute("2");

                        } else {

                            Toast toast_err = Toast.makeText(Config_3_activity_general.this,
                                    no_conn_msg, Toast.LENGTH_SHORT);
                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                            toast_err.setDuration(0);
                            toast_err.show();
                            return;

                        }


                        // As for room 1, the timer ends in the manual-or-retry dialog when no
                        // device is found.
                        new CountDownTimer(4000, 1000) {


                            public void onTick(long millisUntilFinished) {

                                if (ondiscoverystopped && !manual_config) {

                                    this.cancel();

                                    try {

                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);


                                        if (index_ip_uuid == 1 && hostAddress != null && hostAddress.isReachable(3000)) {

                                            final AlertDialog.Builder builder = new AlertDialog.Builder(Config_3_activity_general.this);
                                            final View myView = getLayoutInflater().inflate(R.layout.config_room_eth0, null);

                                            runOnUiThread(new Runnable() {
                                                public void run() {

                                                    builder.setTitle(getString(R.string.message_title) + "\n" + service_name[0] + " (" + ip_str_from_uuid[0] + ")")
                                                            .setCancelable(false);


                                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    });

                                                    builder.setView(myView);
                                                    final AlertDialog alert = builder.create();

                                                    alert.setIcon(R.drawable.ic_autoconfig);


                                                    if (!isFinishing()) {
                                                        alert.show();


                                                        Button positive_button = alert
                                                                .getButton(DialogInterface.BUTTON_POSITIVE);
                                                        positive_button.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {


                                                                Boolean wantToCloseDialog = false;
                                                                final EditText e_name = (EditText) myView
                                                                        .findViewById(R.id.edit_name);
                                                                String name_str = e_name.getText().toString();

                                                                if ((name_str != null) && (name_str.compareTo("") != 0)) {

                                                                    name_str = name_str + "( " + ip_str_from_uuid[0] + " )";


                                                                    SharedPreferences.Editor editor_name = pref.edit();
                                                                    editor_name.putString(PREFS_NM2, name_str);
                                                                    editor_name.putString(PREFS_CURRENT, "2");
                                                                    editor_name.putString(PREFS_ROOM2, "DONE");
                                                                    // The UUID taken on by onServiceResolved becomes
                                                                    // room 2's stored identifier, moving the room to the
                                                                    // configured branch.
                                                                    editor_name.putString(PREFS_MAC2, UUID);
                                                                    editor_name.putString(PREFS_IP2, ip_str_from_uuid[0]);
                                                                    editor_name.commit();
                                                                    // Announces the new room 2 configuration before the
                                                                    // screen closes.
                                                                    Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
                                                                    sendBroadcast(initialUpdateIntent);
                                                                    wantToCloseDialog = true;
                                                                    Intent intent = new Intent(Config_3_activity_general.this, Start_activity.class);

                                                                    startActivity(intent);
                                                                    if (wantToCloseDialog)
                                                                        alert.dismiss();

                                                                    finish();


                                                                } else {
                                                                    String toast_msg_name = getString(R.string.toast_msg_name);
                                                                    Toast toast_err = Toast.makeText(Config_3_activity_general.this,
                                                                            toast_msg_name, Toast.LENGTH_SHORT);
                                                                    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                                                    toast_err.setDuration(0);
                                                                    toast_err.show();

                                                                }


                                                            }
                                                        });

                                                    }
                                                }
                                            });

                                        } else {

                                            Toast toast_err = Toast.makeText(Config_3_activity_general.this, no_reach_msg,
                                                    Toast.LENGTH_SHORT);
                                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                            toast_err.setDuration(0);
                                            TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                            if (view != null) view.setGravity(Gravity.CENTER);
                                            toast_err.show();
                                            ondiscoverystopped = false;
                                        }
                                    } catch (IOException e) {

                                        Toast toast = Toast.makeText(Config_3_activity_general.this, toast_msg_catch, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                        toast.setDuration(0);
                                        toast.show();
                                        e.printStackTrace();
                                        ondiscoverystopped = false;
                                    }
                                }

                            }

                            // Timeout for an unconfigured room 2: its identity keys are removed
                            // and manual entry or a retry is offered.
                            public void onFinish() {

                                if (!ondiscoverystopped && !manual_config) {
                                    Log.e("log_tag", "TIMEOUT 60 SCADUTO on room2 searching for configuration ");
                                    ondiscoverystopped = true;
                                    stopDiscovery();
                                    timeout = 0;

                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString(PREFS_ROOM2, null);
                                    editor.putString(PREFS_NM2, null);
                                    editor.putString(PREFS_IP2, null);
                                    editor.putString(PREFS_MAC2, null);
                                    editor.putString(PREFS_CURRENT, null);
                                    editor.commit();

                                    if (!isFinishing()) {

                                        if (myProgressBar != null)
                                            myProgressBar.setVisibility(View.GONE);

                                        new AlertDialog.Builder(Config_3_activity_general.this)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setCancelable(false)
                                                .setTitle(R.string.config_room_string_man)
                                                .setMessage(getString(R.string.config_room_string_man_desc))
                                                .setPositiveButton(getString(R.string.manual_button), new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int id) {
                                                        SharedPreferences.Editor editor = pref.edit();
                                                        // Marks room 2 as current; the same manual screen is
                                                        // used as for room 1.
                                                        editor.putString(PREFS_CURRENT, "2");
                                                        editor.commit();
                                                        Intent intent = new Intent(Config_3_activity_general.this, Config_room1_manuale.class);
                                                        startActivity(intent);
                                                        finish();

                                                    }
                                                })


                                                .setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int id) {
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

                // A long press goes straight to manual entry for room 2 when Wi-Fi is connected.
                room2.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (netCheckin()) {
                            Intent intent = new Intent(Config_3_activity_general.this, Config_room1_manuale.class);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(PREFS_CURRENT, "2");
                            editor.commit();
                            startActivity(intent);
                            finish();
                        } else {

                            Toast toast_err = Toast.makeText(Config_3_activity_general.this,
                                    no_conn_msg, Toast.LENGTH_SHORT);
                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                            toast_err.setDuration(0);
                            toast_err.show();
                        }

                        return true;
                    }
                });

            } else if ((pref.getString(PREFS_ROOM2, null) != null) && (pref.getString(PREFS_ROOM2, null).compareTo("MAN") == 0) && (pref.getString(PREFS_IP2, null) != null)) {        //Room2 configurata manualmente

                // Room 2 with a manually entered address: a click only pings the stored IP.
                Log.i("log_tag", "MANUAL ROOM2");

                reset2.setBackgroundResource(R.drawable.ic_reset);

                if (getResources().getConfiguration().orientation == 1) {

                    if (pref.getString(PREFS_IMAGE2, null) != null) {
                        SetImage((pref.getString(PREFS_IMAGE2, null)), 2);
                    } else
                        room2.setBackgroundResource(R.drawable.saloon1_cornice_trilo);

                } else if (getResources().getConfiguration().orientation == 2) {

                    if (pref.getString(PREFS_IMAGE2_L, null) != null) {
                        SetImage((pref.getString(PREFS_IMAGE2_L, null)), 2);
                    } else
                        room2.setBackgroundResource(R.drawable.saloon1_cornice_trilo);

                }


                final String name2 = pref.getString(PREFS_NM2, null);
                t_messaggi_2.setText(name2);

                room2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {


                        Log.i("log_tag", "CLICK ROOM2 MANUAL");

                        if (netCheckin()) {

                            // The task reads PREFS_IP2 because its argument is "2".
                            new reachable().execute("2");

                        } else {

                            Toast toast_err = Toast.makeText(Config_3_activity_general.this,
                                    no_conn_msg, Toast.LENGTH_SHORT);
                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                            toast_err.setDuration(0);
                            toast_err.show();

                        }


                    }
                });

                // Picture change for the manual room 2, request code 2.
                room2.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(final View v) {

                        GetOrientation();

                        width = room2.getWidth();
                        height = room2.getHeight();

                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, 2);
                        return true;
                    }
                });

                // Reset for the manual room 2 removes the same keys as the configured branch.
                reset2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {


                        new AlertDialog.Builder(Config_3_activity_general.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(R.string.menu_reset)
                                .setMessage(R.string.really_quit_room)
                                .setPositiveButton(R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                SharedPreferences.Editor editor = pref
                                                        .edit();
                                                editor.putString(PREFS_ROOM2,
                                                        null);
                                                editor.putString(PREFS_NM2,
                                                        null);
                                                editor.putString(PREFS_IP2,
                                                        null);
                                                editor.putString(PREFS_MAC2,
                                                        null);
                                                editor.putString(PREFS_IMAGE2,
                                                        null);
                                                editor.putString(
                                                        PREFS_IMAGE2_L,
                                                        null);
                                                editor.putString(
                                                        PREFS_CURRENT,
                                                        null);
                                                editor.commit();

                                                Intent intent = new Intent(
                                                        Config_3_activity_general.this,
                                                        Start_activity.class);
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
            /* *****************************************   ROOM3  ********************************************* */

            if (pref != null && (pref.getString(PREFS_ROOM3, null) != null) && (pref.getString(PREFS_MAC3, null) != null)) {


                // Room 3 follows the same three branches as rooms 1 and 2, with the room 3 keys,
                // request code 3 and its own default picture.
                reset3.setBackgroundResource(R.drawable.ic_reset);

                if (getResources().getConfiguration().orientation == 1) {

                    if (pref.getString(PREFS_IMAGE3, null) != null) {
                        SetImage((pref.getString(PREFS_IMAGE3, null)), 3);
                    } else
                        room3.setBackgroundResource(R.drawable.matrimoniale2_cornice_trilo);

                } else if (getResources().getConfiguration().orientation == 2) {

                    if (pref.getString(PREFS_IMAGE3_L, null) != null) {
                        SetImage((pref.getString(PREFS_IMAGE3_L, null)), 3);
                    } else
                        room3.setBackgroundResource(R.drawable.matrimoniale2_cornice_trilo);

                }


                final String name3 = pref.getString(PREFS_NM3, null);
                t_messaggi_3.setText(name3);

                // A click searches for room 3's stored device and waits up to four seconds for the
                // discovery to stop.
                room3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (netCheckin()) {


                            // Stored UUID for room 3; only that device can end the search.
                            UUID = pref.getString(PREFS_MAC3, null);

                            new search_IP_by_UUID().execute("3");

                            new CountDownTimer(4000, 1000) {

                                public void onTick(long millisUntilFinished) {


                                    if (ondiscoverystopped && !manual_config) {
                                        this.cancel();
                                        try {

                                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                            StrictMode.setThreadPolicy(policy);
                                            if (index_ip_uuid == 1 && hostAddress != null && hostAddress.isReachable(3000)) {

                                                SharedPreferences.Editor editor = pref.edit();

                                                String name_room = pref.getString(PREFS_NM3, null);
                                                // Same address rewrite in the stored name, written
                                                // back under PREFS_NM3.
                                                if (name_room.indexOf("(") > 0) {
                                                    name_room = name_room.substring(0, name_room.indexOf("("));
                                                    name_room = name_room + "( " + ip_str_from_uuid[0] + " )";
                                                    editor.putString(PREFS_NM3, name_room);
                                                }
                                                editor.putString(PREFS_CURRENT, "3");
                                                editor.putString(PREFS_IP3, ip_str_from_uuid[0]);
                                                editor.commit();
                                                Intent intent = new Intent(Config_3_activity_general.this, Player_activity_1_new.class);
                                                intent.putExtra("ip", ip_str_from_uuid[0]);
                                                // "new_pb" carries 3 so the player receives the room
                                                // number.
                                                intent.putExtra("new_pb", 3);
                                                ondiscoverystopped = false;
                                                startActivity(intent);

                                            } else {

                                                Toast toast_err = Toast.makeText(Config_3_activity_general.this, no_reach_msg,
                                                        Toast.LENGTH_SHORT);
                                                toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                                toast_err.setDuration(0);
                                                TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                                if (view != null) view.setGravity(Gravity.CENTER);
                                                toast_err.show();
                                                ondiscoverystopped = false;
                                            }
                                        } catch (IOException e) {

                                            Toast toast_err = Toast.makeText(Config_3_activity_general.this, no_reach_msg,
                                                    Toast.LENGTH_SHORT);
                                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                            toast_err.setDuration(0);
                                            TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                            if (view != null) view.setGravity(Gravity.CENTER);
                                            toast_err.show();
                                            e.printStackTrace();
                                            ondiscoverystopped = false;
                                        }
                                    }


                                }

                                // Room 3 device not matched within four seconds: the flag is
                                // raised and the not-found dialog shown.
                                public void onFinish() {

                                    if (!ondiscoverystopped && !manual_config) {
                                        Log.e("log_tag", "TIMEOUT 60 SCADUTO on room 3 already configured");
                                        ondiscoverystopped = true;
                                        stopDiscovery();
                                        timeout = 0;

                                        if (!isFinishing()) {

                                            if (myProgressBar != null)
                                                myProgressBar.setVisibility(View.GONE);

                                            new AlertDialog.Builder(Config_3_activity_general.this)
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
                        } else {
                            Toast toast_err = Toast.makeText(Config_3_activity_general.this, no_conn_msg, Toast.LENGTH_SHORT);
                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                            toast_err.setDuration(0);
                            toast_err.show();
                        }

                    }
                });

                // Picture change for the configured room 3, request code 3.
                room3.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(final View v) {

                        GetOrientation();
                        width = room3.getWidth();
                        height = room3.getHeight();

                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, 3);
                        return true;
                    }
                });

                // Removes every room 3 key after confirmation.
                reset3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        new AlertDialog.Builder(Config_3_activity_general.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(R.string.menu_reset)
                                .setMessage(R.string.really_quit_room)
                                .setPositiveButton(R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                SharedPreferences.Editor editor = pref
                                                        .edit();
                                                editor.putString(PREFS_ROOM3,
                                                        null);
                                                editor.putString(PREFS_NM3,
                                                        null);
                                                editor.putString(PREFS_IP3,
                                                        null);
                                                editor.putString(PREFS_MAC3,
                                                        null);
                                                editor.putString(PREFS_IMAGE3,
                                                        null);
                                                editor.putString(
                                                        PREFS_IMAGE3_L,
                                                        null);
                                                editor.putString(
                                                        PREFS_CURRENT,
                                                        null);
                                                editor.commit();
                                                Intent intent = new Intent(
                                                        Config_3_activity_general.this,
                                                        Start_activity.class);
                                                // Announces that room 3's settings changed.
                                                Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
                                                sendBroadcast(initialUpdateIntent);
                                                startActivity(intent);
                                                finish();
                                            }
                                        })

                                .setNegativeButton(R.string.no,
                                        null)
                                .show();

                    }
                });


            } else if ((pref.getString(PREFS_MAC3, null) == null) && (pref.getString(PREFS_ROOM3, null) == null)) {

                // Unconfigured room 3: only a blank reset button and the search or manual-entry
                // paths are offered.
                reset3.setBackgroundResource(R.drawable.invisible);


                room3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (netCheckin()) {

                            // UUID is cleared, so the discovery can take on any device not already
                            // stored for rooms 1 to 3.
                            UUID = null;
                            new search_IP_by_UUID().execute("3");

                        } else {

                            Toast toast_err = Toast.makeText(Config_3_activity_general.this,
                                    no_conn_msg, Toast.LENGTH_SHORT);
                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                            toast_err.setDuration(0);
                            toast_err.show();
                            return;

                        }


                        // As for the other rooms, this timer starts once discovery was requested.
                        new CountDownTimer(4000, 1000) {


                            public void onTick(long millisUntilFinished) {

                                if (ondiscoverystopped && !manual_config) {
                                    this.cancel();

                                    try {

                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);


                                        if (index_ip_uuid == 1 && hostAddress != null && hostAddress.isReachable(3000)) {

                                            final AlertDialog.Builder builder = new AlertDialog.Builder(Config_3_activity_general.this);
                                            final View myView = getLayoutInflater().inflate(R.layout.config_room_eth0, null);

                                            runOnUiThread(new Runnable() {
                                                public void run() {

                                                    builder.setTitle(getString(R.string.message_title) + "\n" + service_name[0] + " (" + ip_str_from_uuid[0] + ")")
                                                            .setCancelable(false);


                                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    });

                                                    builder.setView(myView);
                                                    final AlertDialog alert = builder.create();

                                                    alert.setIcon(R.drawable.ic_autoconfig);

                                                    if (!isFinishing()) {

                                                        alert.show();


                                                        Button positive_button = alert
                                                                .getButton(DialogInterface.BUTTON_POSITIVE);
                                                        positive_button.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {


                                                                Boolean wantToCloseDialog = false;
                                                                final EditText e_name = (EditText) myView
                                                                        .findViewById(R.id.edit_name);
                                                                String name_str = e_name.getText().toString();

                                                                // An empty name keeps the dialog open; any other
                                                                // text is saved with the address appended.
                                                                if ((name_str != null) && (name_str.compareTo("") != 0)) {

                                                                    name_str = name_str + "( " + ip_str_from_uuid[0] + " )";

                                                                    SharedPreferences.Editor editor_name = pref.edit();
                                                                    editor_name.putString(PREFS_NM3, name_str);
                                                                    editor_name.putString(PREFS_CURRENT, "3");
                                                                    editor_name.putString(PREFS_ROOM3, "DONE");
                                                                    // Stores the UUID taken on during discovery as room
                                                                    // 3's identifier.
                                                                    editor_name.putString(PREFS_MAC3, UUID);
                                                                    editor_name.putString(PREFS_IP3, ip_str_from_uuid[0]);
                                                                    editor_name.commit();
                                                                    Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
                                                                    sendBroadcast(initialUpdateIntent);
                                                                    wantToCloseDialog = true;

                                                                    Intent intent = new Intent(Config_3_activity_general.this, Start_activity.class);

                                                                    startActivity(intent);
                                                                    if (wantToCloseDialog)
                                                                        alert.dismiss();

                                                                    finish();


                                                                } else {
                                                                    String toast_msg_name = getString(R.string.toast_msg_name);
                                                                    Toast toast_err = Toast.makeText(Config_3_activity_general.this,
                                                                            toast_msg_name, Toast.LENGTH_SHORT);
                                                                    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                                                    toast_err.setDuration(0);
                                                                    toast_err.show();

                                                                }


                                                            }
                                                        });

                                                    }
                                                }
                                            });


                                        } else {

                                            Toast toast_err = Toast.makeText(Config_3_activity_general.this, no_reach_msg,
                                                    Toast.LENGTH_SHORT);
                                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                            toast_err.setDuration(0);
                                            TextView view = (TextView) toast_err.getView().findViewById(android.R.id.message);
                                            if (view != null) view.setGravity(Gravity.CENTER);
                                            toast_err.show();
                                            ondiscoverystopped = false;

                                        }
                                    } catch (IOException e) {

                                        Toast toast = Toast.makeText(Config_3_activity_general.this, toast_msg_catch, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                        toast.setDuration(0);
                                        toast.show();
                                        e.printStackTrace();
                                        ondiscoverystopped = false;
                                    }
                                }

                            }

                            // Timeout for an unconfigured room 3: its identity keys are removed
                            // and manual entry or a retry is offered.
                            public void onFinish() {

                                if (!ondiscoverystopped && !manual_config) {
                                    Log.e("log_tag", "TIMEOUT 60 SCADUTO on room3 searching for configuration ");
                                    ondiscoverystopped = true;
                                    stopDiscovery();
                                    timeout = 0;

                                    // Picture keys are kept; only the state, name, IP, UUID and
                                    // current-room keys are removed.
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString(PREFS_ROOM3, null);
                                    editor.putString(PREFS_NM3, null);
                                    editor.putString(PREFS_IP3, null);
                                    editor.putString(PREFS_MAC3, null);
                                    editor.putString(PREFS_CURRENT, null);
                                    editor.commit();

                                    if (!isFinishing()) {

                                        if (myProgressBar != null)
                                            myProgressBar.setVisibility(View.GONE);

                                        new AlertDialog.Builder(Config_3_activity_general.this)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setCancelable(false)
                                                .setTitle(R.string.config_room_string_man)
                                                .setMessage(getString(R.string.config_room_string_man_desc))
                                                .setPositiveButton(getString(R.string.manual_button), new DialogInterface.OnClickListener() {

                                                    // Marks room 3 as current before opening the shared
                                                    // manual screen.
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        SharedPreferences.Editor editor = pref.edit();
                                                        editor.putString(PREFS_CURRENT, "3");
                                                        editor.commit();
                                                        Intent intent = new Intent(Config_3_activity_general.this, Config_room1_manuale.class);
                                                        startActivity(intent);
                                                        finish();

                                                    }
                                                })


                                                .setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int id) {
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

                // A long press goes straight to manual entry for room 3 when Wi-Fi is connected.
                room3.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        if (netCheckin()) {

                            Intent intent = new Intent(Config_3_activity_general.this, Config_room1_manuale.class);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(PREFS_CURRENT, "3");
                            editor.commit();
                            startActivity(intent);
                            finish();

                        } else {

                            Toast toast_err = Toast.makeText(Config_3_activity_general.this,
                                    no_conn_msg, Toast.LENGTH_SHORT);
                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                            toast_err.setDuration(0);
                            toast_err.show();

                        }

                        return true;
                    }
                });

            } else if ((pref.getString(PREFS_ROOM3, null) != null) && (pref.getString(PREFS_ROOM3, null).compareTo("MAN") == 0) && (pref.getString(PREFS_IP3, null) != null)) {        //Room3 con IP settato manualmente

                // Room 3 with a manually entered address: the reset icon is shown and the picture
                // loaded as for a configured room.
                reset3.setBackgroundResource(R.drawable.ic_reset);

                if (getResources().getConfiguration().orientation == 1) {

                    if (pref.getString(PREFS_IMAGE3, null) != null) {
                        SetImage((pref.getString(PREFS_IMAGE3, null)), 3);
                    } else
                        room3.setBackgroundResource(R.drawable.matrimoniale2_cornice_trilo);

                } else if (getResources().getConfiguration().orientation == 2) {

                    if (pref.getString(PREFS_IMAGE3_L, null) != null) {
                        SetImage((pref.getString(PREFS_IMAGE3_L, null)), 3);
                    } else
                        room3.setBackgroundResource(R.drawable.matrimoniale2_cornice_trilo);

                }


                final String name3 = pref.getString(PREFS_NM3, null);
                t_messaggi_3.setText(name3);

                // A click only pings the stored room 3 address.
                room3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Log.i("log_tag", "CLICK ROOM3 MANUAL");

                        if (netCheckin()) {

                            // The task reads PREFS_IP3 because its argument is "3".
                            new reachable().execute("3");

                        } else {

                            Toast toast_err = Toast.makeText(Config_3_activity_general.this,
                                    no_conn_msg, Toast.LENGTH_SHORT);
                            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                            toast_err.setDuration(0);
                            toast_err.show();

                        }


                    }
                });

                // Picture change for the manual room 3, request code 3.
                room3.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(final View v) {

                        GetOrientation();

                        width = room3.getWidth();
                        height = room3.getHeight();


                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, 3);
                        return true;
                    }
                });

                // Reset for the manual room 3 removes the same keys as the configured branch.
                reset3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {


                        new AlertDialog.Builder(Config_3_activity_general.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(R.string.menu_reset)
                                .setMessage(R.string.really_quit_room)
                                .setPositiveButton(R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                                SharedPreferences.Editor editor = pref
                                                        .edit();
                                                editor.putString(PREFS_ROOM3,
                                                        null);
                                                editor.putString(PREFS_NM3,
                                                        null);
                                                editor.putString(PREFS_IP3,
                                                        null);
                                                editor.putString(PREFS_MAC3,
                                                        null);
                                                editor.putString(PREFS_IMAGE3,
                                                        null);
                                                editor.putString(
                                                        PREFS_IMAGE3_L,
                                                        null);
                                                editor.putString(
                                                        PREFS_CURRENT,
                                                        null);
                                                editor.commit();


                                                Intent intent = new Intent(
                                                        Config_3_activity_general.this,
                                                        Start_activity.class);
                                                Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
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

    /**
     * Runs after onCreate and on every return to this screen, so the instruction check below
     * happens on every resume, not only at creation.
     */
    @Override
    protected void onResume() {

        super.onResume();

        // Cleared on every return, so an earlier hand-over to the manual screen does not leave the
        // timers idle.
        manual_config = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        pref = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        String ver = getString(R.string.ver);


        if (pref != null) {

            String instruction_one_time = pref.getString(PREFS_CONFIG_FIRST_INSTRUCTION_ONE_TIME, null);
            String instruction_one_time_second = pref.getString(PREFS_CONFIG_SECOND_INSTRUCTION_ONE_TIME, null);

                // The first instruction screen opens until PREFS_CONFIG_FIRST_INSTRUCTION_ONE_TIME
                // holds "one_time". After that, the second one opens until its own key holds
                // "one_time". Once both do, nothing opens.
                if ((instruction_one_time != null) && (instruction_one_time.compareTo("one_time") == 0)) {

                    if ((instruction_one_time_second == null) || (instruction_one_time_second.compareTo("one_time") != 0)) {
                        Intent intent = new Intent(this, Config_second_instruction.class);
                        startActivity(intent);

                    }

                } else {

                    Intent intent = new Intent(this, Config_first_instruction.class);
                    startActivity(intent);

                }

        }


    }

    /**
     * Inflates the menu and recolours the two known items so their titles are drawn in white.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_reset_add_updatenas, menu);

        //Setting color for each item on menu
        MenuItem liveitem = menu.findItem(R.id.action_settings);
        // Wraps the title in a span that colours every character, from 0 to the title length,
        // white.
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
        // Returns true for every item, including ids not listed in the switch, so every selection
        // is reported as handled.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                Intent intent2 = new Intent(this, Settings_all_on_rooms.class);
                startActivity(intent2);
                break;
            case R.id.rate_app:
                rateApp();
                break;

        }
        return true;
    }

    private boolean isIPAdress(String str) {
        Pattern ipPattern = Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
        return ipPattern.matcher(str).matches();
    }

    /**
     * Reports whether Wi-Fi can be used. It is true when the Wi-Fi network is connected, or when
     * the supplicant state maps to OBTAINING_IPADDR, that is, associated but still waiting for an
     * address. Mobile data never counts.
     */
    private boolean netCheckin() {

        boolean ret_val = false;

        WifiManager mWIFI = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        SupplicantState ss = mWIFI.getConnectionInfo().getSupplicantState();
        // Translating the supplicant state to a detailed state lets the still-getting-an-address
        // phase count as connected.
        NetworkInfo.DetailedState bb = WifiInfo.getDetailedStateOf(ss);


        try {
            ConnectivityManager connManagers = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifis = connManagers.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


            if (mWifis.isConnected() || (bb == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
                ret_val = true;
            }

        } catch (Exception e) {
            // Any exception while querying, such as a null network info for Wi-Fi, makes the check
            // fail.
            ret_val = false;
        }

        return ret_val;
    }


    /**
     * Handles the image picker started by a long press; the request code is the room number, 1 to
     * 3.
     */
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("log_tag", "entered in onActivityResult: " + requestCode);

        // A cancelled pick does nothing; data is only read for RESULT_OK.
        if (resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();
            // The media-store path is only used to decide whether the pick can be handled. The
            // picture itself is read through the content resolver from the URI, and a null path
            // gives the not-supported toast.
            String selectedImagePath = getPath(selectedImageUri);
            if (selectedImagePath != null) {
                InputStream image_stream;
                try {
                    image_stream = getContentResolver().openInputStream(selectedImageUri);
                    Bitmap bMap = BitmapFactory.decodeStream(image_stream);
                    image_stream.close();
                    if (bMap == null)
                        throw new IOException("Unable to decode picked image");
                    // Example: a 300 by 300 tile gives a 260 by 260 scaled picture that the
                    // 20-pixel frame brings back to 300 by 300.
                    int bordersize = 20;
                    bMap = scaleBitmap(bMap, (width - 2 * bordersize), (height - 2 * bordersize));
                    bMap = addWhiteBorder(bMap, bordersize);
                    SharedPreferences.Editor editor;
                    String path;


                    if (requestCode == 1) {
                        Log.e("log_tag", "Entered in 1 - PREFS_ORI Portrait: " + pref.getString(PREFS_ORI, null));
                        // PREFS_ORI holds the orientation recorded at the time of the long press,
                        // not at the time the picker returns.
                        if ((pref.getString(PREFS_ORI, null).compareTo("portrait") == 0)) {
                            Log.e("log_tag", "PREFS_ORI Portrait: " + pref.getString(PREFS_ORI, null));
                            // saveToInternalSorage returns the directory, so the file name is
                            // appended to form the stored path. Each room and orientation has a
                            // fixed file name, so a new picture overwrites the old file.
                            path = saveToInternalSorage(bMap, "room1.jpg");
                            path = path + "/room1.jpg";
                            Log.e("log_tag", "path 02: " + path);
                            editor = pref.edit();
                            editor.putString(PREFS_IMAGE1, path);
                            editor.commit();

                        } else {
                            Log.e("log_tag", "PREFS_ORI Landscape: " + pref.getString(PREFS_ORI, null));
                            path = saveToInternalSorage(bMap, "room1_l.jpg");
                            path = path + "/room1_l.jpg";
                            editor = pref.edit();
                            editor.putString(PREFS_IMAGE1_L, path);
                            editor.commit();

                        }
                    } else if (requestCode == 2) {

                        // Same portrait or landscape choice for room 2, with its own keys and file
                        // names.
                        if ((pref.getString(PREFS_ORI, null).compareTo("portrait") == 0)) {
                            path = saveToInternalSorage(bMap, "room2.jpg");
                            path = path + "/room2.jpg";
                            editor = pref.edit();
                            editor.putString(PREFS_IMAGE2, path);
                            editor.commit();

                        } else {
                            path = saveToInternalSorage(bMap, "room2_l.jpg");
                            path = path + "/room2_l.jpg";
                            editor = pref.edit();
                            editor.putString(PREFS_IMAGE2_L, path);
                            editor.commit();

                        }

                    } else if (requestCode == 3) {

                        // Same portrait or landscape choice for room 3; request codes other than 1
                        // to 3 save nothing.
                        if ((pref.getString(PREFS_ORI, null).compareTo("portrait") == 0)) {
                            path = saveToInternalSorage(bMap, "room3.jpg");
                            path = path + "/room3.jpg";
                            editor = pref.edit();
                            editor.putString(PREFS_IMAGE3, path);
                            editor.commit();

                        } else {
                            path = saveToInternalSorage(bMap, "room3_l.jpg");
                            path = path + "/room3_l.jpg";
                            editor = pref.edit();
                            editor.putString(PREFS_IMAGE3_L, path);
                            editor.commit();

                        }

                    }

                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    Log.e("log_tag", "FileNotFoundException: " + e1);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    Log.e("log_tag", "IOException: " + e1);
                }


                // Runs whenever a path was found, even if saving failed. The new picture is shown
                // the next time onCreate loads the stored path.
                Intent intent = new Intent(this, Start_activity.class);
                startActivity(intent);
                finish();


            } else {

                // Shown when the media store gives no file path for the chosen item.
                Toast toast = Toast.makeText(this, android_not_supported, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                toast.setDuration(0);
                toast.show();

            }
        }
    }

    public String getPath(Uri uri) {
        // Asks the media store for the DATA column of the picked URI and returns the first row's
        // value, or null when there is no row or the provider offers no such column.
        String[] projection = {MediaStore.Images.Media.DATA};
        String url_str = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                url_str = cursor.getString(column_index);
            }
        } catch (IllegalArgumentException e) {
            Log.e("log_tag", "getPath: " + e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return url_str;
    }


    @SuppressLint("NewApi")
    public void SetImage(String selectedImagePath, int requestCode) {

        InputStream iStream;

        try {

            // Builds a file URI from the stored absolute path; the content resolver opens file
            // URIs directly.
            Uri uriimage = Uri.fromFile(new File(selectedImagePath));
            Log.e("log_tag", " SetImage URI: " + uriimage);
            iStream = getContentResolver().openInputStream(uriimage);
            Bitmap bitmap = BitmapFactory.decodeStream(iStream);
            iStream.close();
            BitmapDrawable bdrawable = new BitmapDrawable(this.getResources(), bitmap);


            // The index picks the tile; any value other than 1 to 3 leaves all tiles unchanged.
            if (requestCode == 1) {

                room1.setBackground(bdrawable);
            } else if (requestCode == 2) {

                room2.setBackground(bdrawable);
            } else if (requestCode == 3) {

                room3.setBackground(bdrawable);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("log_tag", "SetImage - FileNotFoundException: " + e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("log_tag", "SetImage - IOException: " + e);
        }


    }

    /**
     * get scaled bitmap from given bitmap
     *
     * @param bitmapToScale:    bitmap to scale
     * @param newWidth:         new width desired
     * @param newHeight:        new height desired
     * @return the scaled bitmap, or null if bitmapToScale is null
     */
    public static Bitmap scaleBitmap(Bitmap bitmapToScale, float newWidth, float newHeight) {
        if (bitmapToScale == null)
            return null;

        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();

        //Matrix in order to scale the bitmap
        Matrix matrix = new Matrix();
        // Scale factors are computed separately per axis, so the aspect ratio is not kept: 1000 by
        // 800 scaled to 260 by 260 uses 0.26 and 0.325. The division is in float because the
        // targets are float.
        matrix.postScale(newWidth / width, newHeight / height);
        // The last argument turns on filtering, which smooths the scaled pixels.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapToScale, 0, 0, bitmapToScale.getWidth(), bitmapToScale.getHeight(), matrix, true);
        return resizedBitmap;
    }


    /**
     * Writes the bitmap as a JPEG, quality 85, into the app's private "imageDir" directory,
     * creating it when needed. An existing file of the same name is replaced, and the directory
     * path is returned whether or not the write succeeded.
     */
    private String saveToInternalSorage(Bitmap bitmapImage, String namefile) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // private "imageDir" directory of the app
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, namefile);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers append the file name themselves, because only the directory is returned.
        return directory.getAbsolutePath();
    }



    /**
     * Stores the current orientation under PREFS_ORI with commit, so the value is on disk before
     * the picker returns. Orientation values other than 1 and 2, such as undefined, leave the
     * previous value in place.
     */
    public void GetOrientation() {

        if (this.getResources().getConfiguration().orientation == 1) {        //PORTRAIT

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREFS_ORI, "portrait");
            editor.commit();
            Log.i("log_tag", "portrait");
        } else if (this.getResources().getConfiguration().orientation == 2) {    //LANDSCAPE
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREFS_ORI, "landscape");
            editor.commit();
            Log.i("log_tag", "landscape");
        }
    }


    public void rateApp() {
        try {
            // Tries the store app through the market scheme first.
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            // Thrown when no app handles the market scheme; the store's web page is opened in a
            // browser instead.
            Intent rateIntent = rateIntentForUrl("http://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // No-history keeps the store page out of the back stack and multiple-task lets it open in
        // its own task; one more fixed flag bit is added on every SDK level.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= 21) {
            flags |= 0x80000;
        } else {
            flags |= 0x80000;
        }
        intent.addFlags(flags);
        return intent;
    }

    protected void onStop() {

        pref = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        // On every stop, announces the current room again when that room has both a state value
        // and an IP. Rooms 4 and 5 are handled too, although this screen never sets them as
        // current.
        String room_curr = pref.getString(PREFS_CURRENT, null);
        if (room_curr != null) {

            if (room_curr.compareTo("1") == 0) {
                if ((pref != null) && (pref.getString(PREFS_ROOM1, null) != null) && (pref.getString(PREFS_IP1, null) != null)) {
                    Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
                    sendBroadcast(initialUpdateIntent);
                }
            } else if (room_curr.compareTo("2") == 0) {
                if ((pref != null) && (pref.getString(PREFS_ROOM2, null) != null) && (pref.getString(PREFS_IP2, null) != null)) {
                    Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_2");
                    sendBroadcast(initialUpdateIntent);
                }
            } else if (room_curr.compareTo("3") == 0) {
                if ((pref != null) && (pref.getString(PREFS_ROOM3, null) != null) && (pref.getString(PREFS_IP3, null) != null)) {
                    Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_3");
                    sendBroadcast(initialUpdateIntent);
                }
            } else if (room_curr.compareTo("4") == 0) {
                if ((pref != null) && (pref.getString(PREFS_ROOM4, null) != null) && (pref.getString(PREFS_IP4, null) != null)) {
                    Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_4");
                    sendBroadcast(initialUpdateIntent);
                }
            } else if (room_curr.compareTo("5") == 0) {
                if ((pref != null) && (pref.getString(PREFS_ROOM5, null) != null) && (pref.getString(PREFS_IP5, null) != null)) {
                    Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_5");
                    sendBroadcast(initialUpdateIntent);
                }
            }


            // Both branches end with super.onStop, which the platform requires.
            super.onStop();
        }else{
            super.onStop();
        }


    }

    /**
     * Prepares a new discovery run and must be called before discoverServices, which receives the
     * listener built here.
     */
    public void initializeDiscoveryListener() {

        //Initialize all array

        ip_str_from_uuid[0] = "";
        // Both result slots and the index are emptied, so the timers and onPostExecute never see a
        // previous run's results.
        ip_str_from_uuid[1] = "";

        service_name[0] = "";
        service_name[1] = "";

        index_ip_uuid = 0;
        onresolvefailed = false;

        // A new listener object is built for each run because NsdManager refuses a listener that
        // is still registered with an earlier discovery.
        mDiscoveryListener = new NsdManager.DiscoveryListener() {

            //Called when the Service Discovery is started
            @Override
            public void onDiscoveryStarted(String regType) {

                // Lowering the flag makes the waiting timer keep ticking until a match or failure
                // raises it again.
                ondiscoverystopped = false;
                Log.d("log_tag", "Service discovery started: " + "ondiscoverystopped= " + ondiscoverystopped);

            }


            //Called when the NsdService is discovered
            @Override
            public void onServiceFound(NsdServiceInfo service) {

                /**
                 * Every service found is checked against the searched type and name;
                 * a matching service is resolved through mResolveListener.
                 */

                String host_name = service.getServiceName();

                // A service was found! Do something with it.
                Log.d("log_tag", "service type: " + service.getServiceType());
                Log.d("log_tag", "service name: " + host_name);

                //A service named like SERVICE_NAME is skipped
                if (!service.getServiceType().equals(SERVICE_TYPE)) {
                    // Service type is the string containing the protocol and
                    // transport layer for this service
                    Log.d("log_tag", "Unknown Service Type: " + service.getServiceType());
                } else if (service.getServiceName().equals(SERVICE_NAME)) {
                    // A service with the searched type but the excluded name is only logged.
                    Log.d("log_tag", "Same machine: " + SERVICE_NAME);
                } else if (service.getServiceType().equals(SERVICE_TYPE)) {
                    //Service found  - try to resolve to get basic info like IP, port and UUID
                    Log.d("log_tag", "Device Found! - Service Type: " + service.getServiceType());
                    try {
                        // Each resolution gets its own listener, since NsdManager refuses a
                        // resolve listener that is already in use; that refusal is caught and
                        // logged.
                        mNsdManager.resolveService(service, new mResolveListener());
                    } catch (IllegalArgumentException e) {
                        Log.d("log_tag", "resolveService catch error : " + e);
                        e.printStackTrace();
                    }
                }
            }


            //Called when the service discovery stops
            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.i("log_tag", "Discovery stopped: " + serviceType);
                // Raising the flag is what the waiting timer tick looks for. The stop may come
                // from a UUID match, a lost service or an unusable address. A discovery of an
                // earlier search leaves it alone.
                if (this == mDiscoveryListener)
                    ondiscoverystopped = true;

                // View changes are posted to the UI thread, since the spinner belongs to the
                // activity's view hierarchy.
                runOnUiThread(new Runnable() {
                    public void run() {

                        Log.i("log_tag", "[onDiscoveryStopped] - ProgressBar GONE - ondiscoverystopped: " + ondiscoverystopped);
                        myProgressBar.setVisibility(View.GONE);

                    }
                });


            }

            //Called when a discovered service is lost
            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                Log.e("log_tag", "onServiceLost service lost: " + serviceInfo);
                // Asks for discovery to stop only while it is not already marked stopped.
                if (!ondiscoverystopped)
                    mNsdManager.stopServiceDiscovery(this);

                Log.e("log_tag", "[onServiceLost] -  ProgressBar GONE - service lost: " + serviceInfo + " - ondiscoverystopped: " + ondiscoverystopped);
                runOnUiThread(new Runnable() {
                    public void run() {
                        myProgressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {

                // A start failure counts as stopped, so the timer moves on; with no UUID match
                // it shows the unreachable toast.
                ondiscoverystopped = true;
                Log.e("log_tag", "[onStartDiscoveryFailed] -  ProgressBar GONE - Error code:" + errorCode + " - ondiscoverystopped: " + ondiscoverystopped);
                runOnUiThread(new Runnable() {
                    public void run() {
                        myProgressBar.setVisibility(View.GONE);
                    }
                });

            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {

                // Retries the stop while the flag is still down, then hides the spinner.
                if (!ondiscoverystopped)
                    mNsdManager.stopServiceDiscovery(this);
                Log.e("log_tag", "[onStopDiscoveryFailed] -  ProgressBar GONE - Error code:" + errorCode + " - ondiscoverystopped: " + ondiscoverystopped);
                runOnUiThread(new Runnable() {
                    public void run() {
                        myProgressBar.setVisibility(View.GONE);
                    }
                });

            }
        };

    }   //End InitializeDiscoveryListener

    /**
     * One instance is made per resolveService call; it writes its results into the shared fields
     * read by the timers.
     */
    private class mResolveListener implements NsdManager.ResolveListener {


        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            // Called when the resolve fails. Use the error code to debug.
            Log.d("log_tag", "Resolve FAILED!. " + serviceInfo);
            // Raising this flag keeps the unusable-address branch of onServiceResolved from
            // stopping discovery later.
            onresolvefailed = true;

            // FAILURE_ALREADY_ACTIVE is reported while another resolution is running, so the same
            // service is requested again at once with a new listener. Other error codes end the
            // attempt for that service.
            if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
                // Just try again...
                mNsdManager.resolveService(serviceInfo, new mResolveListener());
            }
        }


        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {

            // getAttributes needs API 21, so older platforms go straight to manual configuration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                //it is '/' that needs to be discarded
                InetAddress host = serviceInfo.getHost();
                if (index_ip_uuid == 0)
                    hostAddress = host;
                ip_str_from_uuid[index_ip_uuid] = host.toString().substring(1);
                // Raw bytes of the TXT record's "UUID" attribute. A device without it is sent to
                // manual configuration.
                byte[] uuid = serviceInfo.getAttributes().get("UUID");

                if (uuid != null) {
                    String current_UUID_found = new String(uuid, StandardCharsets.UTF_8);
                    // Device display name from the TXT record, used in the naming dialog's title.
                    service_name[index_ip_uuid] = new String(serviceInfo.getAttributes().get("volumioName"), StandardCharsets.UTF_8);
                    Log.d("log_tag", "service_name machine: " + service_name[index_ip_uuid]);


                    Log.d("log_tag", "Resolve Succeeded. " + serviceInfo);
                    Log.d("log_tag", "Current_UUID_found: " + current_UUID_found);
                    Log.d("log_tag", "ip_str_from_uuid: " + ip_str_from_uuid[index_ip_uuid]);

                    if ((ip_str_from_uuid[index_ip_uuid] != null) && ip_str_from_uuid[index_ip_uuid].length() <= 15 && netCheckin()) {       //15 is longest IP

                        // Defaults of "" keep compareTo from receiving null for unset rooms.
                        String ip1 = pref.getString(PREFS_IP1, "");
                        String ip2 = pref.getString(PREFS_IP2, "");
                        String ip3 = pref.getString(PREFS_IP3, "");


                        if ((UUID == null) && (ip_str_from_uuid[index_ip_uuid].compareTo(ip1) != 0) && (ip_str_from_uuid[index_ip_uuid].compareTo(ip2) != 0) && (ip_str_from_uuid[index_ip_uuid].compareTo(ip3) != 0)) {
                            Log.d("log_tag", "UUID null - set new UUID");
                            UUID = current_UUID_found;
                        }
                        // Check the UUID of the found device with the one stored
                        if (!ondiscoverystopped && (UUID != null) && (current_UUID_found.compareTo(UUID) == 0)) {

                            // A match needs the timer not to have expired and the device's UUID to
                            // equal the wanted one; any other device is ignored and discovery
                            // continues.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    myProgressBar.setVisibility(View.GONE);

                                }
                            });

                            Log.d("log_tag", "Stop service since UUID match found!");

                            // Later resolutions go to slot 1, so slot 0 keeps the matched address
                            // for the tick and the dialog.
                            index_ip_uuid = 1;

                            // Stopping discovery leads to onDiscoveryStopped, which raises the
                            // flag the timer is waiting for.
                            if (mDiscoveryListener != null) {

                                if (mNsdManager != null)
                                    mNsdManager.stopServiceDiscovery(mDiscoveryListener);

                            }

                        }
                    } else {

                        // Unusable address: the slot is cleared, a toast shown, and discovery
                        // stopped so the waiting tick can move on.
                        ip_str_from_uuid[index_ip_uuid] = null;

                        Config_3_activity_general.this.runOnUiThread(new Runnable() {
                            public void run() {

                                myProgressBar.setVisibility(View.GONE);
                                Toast toast_err = Toast.makeText(Config_3_activity_general.this, getString(R.string.not_able_find),
                                        Toast.LENGTH_SHORT);
                                toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                toast_err.setDuration(0);
                                toast_err.show();

                            }
                        });
                        // Only stops discovery while it is still running and no resolution has
                        // failed in this activity.
                        if (!ondiscoverystopped && !onresolvefailed && (mDiscoveryListener != null)) {


                            mNsdManager.stopServiceDiscovery(mDiscoveryListener);
                        }

                    }
                } else {
                    // A device without a UUID attribute cannot be matched later, so the user is
                    // sent to manual entry.
                    runOnUiThread(new Runnable() {
                        public void run() {

                            myProgressBar.setVisibility(View.GONE);

                        }
                    });

                    if (netCheckin()) {
                        Intent intent = new Intent(Config_3_activity_general.this, Config_room1_manuale.class);
                        SharedPreferences.Editor editor = pref.edit();

                        // Raised before leaving so any timer still running stays idle.
                        manual_config = true;
                        startActivity(intent);
                        finish();

                    } else {
                        Toast toast_err = Toast.makeText(Config_3_activity_general.this,
                                no_conn_msg, Toast.LENGTH_SHORT);
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                        toast_err.setDuration(0);
                        toast_err.show();
                    }

                }


            } else {
                // Platforms below API 21 cannot read TXT attributes, so they always end in manual
                // entry.
                runOnUiThread(new Runnable() {
                    public void run() {
                        myProgressBar.setVisibility(View.GONE);
                    }
                });

                if (netCheckin()) {
                    Intent intent = new Intent(Config_3_activity_general.this, Config_room1_manuale.class);
                    SharedPreferences.Editor editor = pref.edit();

                    manual_config = true;
                    startActivity(intent);
                    finish();

                } else {
                    Toast toast_err = Toast.makeText(Config_3_activity_general.this,
                            no_conn_msg, Toast.LENGTH_SHORT);
                    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                    toast_err.setDuration(0);
                    toast_err.show();

                }

            }

        }


    }

    /**
     * Works out the device's natural orientation from the current rotation and the reported
     * orientation.
     */
    public int getDeviceDefaultOrientation()
	{
 
	    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
 
	    Configuration config = getResources().getConfiguration();
 
	    int rotation = windowManager.getDefaultDisplay().getRotation();
 
	    int orientation;
	    
	    // An undefined configuration orientation is passed through unchanged.
	    if (config.orientation == Configuration.ORIENTATION_UNDEFINED) {
	    		orientation = Configuration.ORIENTATION_UNDEFINED;
	    } else if ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && 
	            config.orientation == Configuration.ORIENTATION_LANDSCAPE)
	            || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && 
	             config.orientation == Configuration.ORIENTATION_PORTRAIT))
	    	{
	    		// Landscape while unrotated or turned 180, or portrait while turned 90 or 270,
	    		// means the natural orientation is landscape. A device reporting landscape at
	    		// rotation 0 lands here.
	    		orientation  = Configuration.ORIENTATION_LANDSCAPE;
	    		}
	            else {
	            	// Every other defined case counts as naturally portrait; for example a phone
	            	// turned to rotation 90 that reports landscape.
	            	orientation = Configuration.ORIENTATION_PORTRAIT;
	            	}
	
	    return orientation;
	}

	

	/**
	 * Pings a manual room's stored address in the background, then opens the player or reports
	 * that the device was not found.
	 */
	private class reachable extends AsyncTask<String, Void, Boolean> {


		/**
		 * Holds the screen in its current orientation while the ping runs, so a rotation cannot
		 * recreate the activity meanwhile.
		 */
		@Override protected void onPreExecute()
		{
            int orientation =  getDeviceDefaultOrientation();
			Display getOrient = getWindowManager().getDefaultDisplay();
			int rotation = getOrient.getRotation();

	        // Lock the current screen orientation while the task runs
	        if ((orientation != Configuration.ORIENTATION_PORTRAIT) && (orientation != Configuration.ORIENTATION_UNDEFINED)) {
	            // Natural-landscape devices: rotation 0 is held as landscape and 90 as portrait,
	            // with 180 and 270 as the reverse forms.
	            switch(rotation) {

	            case Surface.ROTATION_0:
	            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                break;
	            case Surface.ROTATION_90:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
	            case Surface.ROTATION_180:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
	            case Surface.ROTATION_270:
	            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	                break;
	        }
	        } else {
	            // Natural-portrait devices: rotation 0 is held as portrait and 90 as landscape,
	            // with 180 and 270 as the reverse forms.
	            switch(rotation) {
	            case Surface.ROTATION_0:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
	            case Surface.ROTATION_90:
	            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                break;
	            case Surface.ROTATION_180:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
	            case Surface.ROTATION_270:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
	        }
	    }


			// Looks up the spinner, tints it with a fixed colour using MULTIPLY, and shows it; the
			// same view is hidden later by onPostExecute or the discovery callbacks.
			runOnUiThread(new Runnable() {
				public void run() {

					Log.i("log_tag", "[reachable] ProgressBar visible");
					myProgressBar = (ProgressBar) findViewById(R.id.progressBar_cfg);
					myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CCFF, PorterDuff.Mode.MULTIPLY);
					myProgressBar.setVisibility(View.VISIBLE);

				}
			});
		}


		@Override protected Boolean doInBackground(String... arg0) {

			// Saves the room on the fields read by onPostExecute. Rooms 1, 2 and 3 take their
			// address from PREFS_IP1 to PREFS_IP3.
			room_current = arg0[0];
			room = Integer.parseInt(room_current);
			String ip_str = null;
			if(room == 1){

				ip_str = pref.getString(PREFS_IP1, null);
			} else if(room == 2){

				ip_str = pref.getString(PREFS_IP2, null);
			} else if(room == 3){

				ip_str = pref.getString(PREFS_IP3, null);
			} else if(room == 5){

				ip_str = pref.getString(PREFS_IP4, null);
			} else if(room == 5){

				ip_str = pref.getString(PREFS_IP5, null);
			}


			InetAddress in;
			// An address that cannot be turned into an InetAddress ends the task with false, shown
			// as the not-found dialog.
			try {
				in = InetAddress.getByName(ip_str);

			} catch (UnknownHostException e) {
				return false;
			}


			Boolean b;
			try {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				// Waits up to 4000 ms for an answer; an IOException is treated as unreachable.
				b = in.isReachable(4000) ? Boolean.valueOf(true) : Boolean.valueOf(false);
			} catch (IOException e) {
				b = false;
			}
			return b;

		}

		@Override
		protected void onPostExecute(Boolean reachable) {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			// The address is read again here because the one in doInBackground was a local
			// variable.
			String ip_str = null;
			if(room == 1){

				ip_str = pref.getString(PREFS_IP1, null);
			} else if(room == 2){

				ip_str = pref.getString(PREFS_IP2, null);
			} else if(room == 3){

				ip_str = pref.getString(PREFS_IP3, null);
			} else if(room == 5){

				ip_str = pref.getString(PREFS_IP4, null);
			} else if(room == 5){

				ip_str = pref.getString(PREFS_IP5, null);
			}


			runOnUiThread(new Runnable() {
				public void run() {
					myProgressBar.setVisibility(View.GONE);

				}
			});

			// When the address answers, the room becomes current and the player opens with the
			// stored address. Unlike the discovery path, the stored name and IP are left
			// unchanged.
			if(reachable){

				Intent intent = new Intent(Config_3_activity_general.this, Player_activity_1_new.class);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(PREFS_CURRENT, room_current);
				editor.commit();
				intent.putExtra("ip", ip_str);
				intent.putExtra("new_pb", room);

				startActivity(intent);


			}else{


				if (!isFinishing()) {

					new AlertDialog.Builder(Config_3_activity_general.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setCancelable(false)
							.setTitle(getString(R.string.device_not_found))
							.setMessage(getString(R.string.device_not_found_desc))
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {

								// Does nothing; the dialog closes on its own when the button is
								// pressed.
								public void onClick(DialogInterface dialog, int id) {

								}
							})

							.show();
				}


			}


		}

	}


	/**
	 * Starts DNS-SD discovery off the UI thread. Results arrive later through the listeners, and
	 * the click's timer does the waiting.
	 */
	private class search_IP_by_UUID extends AsyncTask<String, Void, Boolean> {


		@Override protected void onPreExecute()
		{
			// Holds the current orientation while discovery runs, using the same mapping as
			// reachable.
			int orientation =  getDeviceDefaultOrientation();
			Display getOrient = getWindowManager().getDefaultDisplay();
			int rotation = getOrient.getRotation();

			// Lock the current screen orientation while the discovery runs
			if ((orientation != Configuration.ORIENTATION_PORTRAIT) && (orientation != Configuration.ORIENTATION_UNDEFINED)) {
				switch(rotation) {

					case Surface.ROTATION_0:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					case Surface.ROTATION_90:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					case Surface.ROTATION_180:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						break;
					case Surface.ROTATION_270:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						break;
				}
			} else {
				switch(rotation) {
					case Surface.ROTATION_0:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					case Surface.ROTATION_90:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					case Surface.ROTATION_180:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
						break;
					case Surface.ROTATION_270:
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						break;
				}
			}



			runOnUiThread(new Runnable() {
				public void run() {


					Log.i("log_tag", "[search_IP_by_UUID] ProgressBar visible: ondiscoverystopped: " + ondiscoverystopped);

					myProgressBar = (ProgressBar) findViewById(R.id.progressBar_cfg);
					myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF00CCFF, PorterDuff.Mode.MULTIPLY);
					myProgressBar.setVisibility(View.VISIBLE);

				}
			});
		}


		@Override protected Boolean doInBackground(String... arg0) {



			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			// The room number is stored as PREFS_CURRENT before discovery starts.
			String room_n = arg0[0];
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(PREFS_CURRENT, room_n);
			editor.commit();

			Log.i("log_tag","[search_IP_by_UUID] initializeDiscoveryListener: ondiscoverystopped: " + ondiscoverystopped);

			// Must come before discoverServices, because it creates the listener passed there and
			// clears the previous results.
			stopDiscovery();
			initializeDiscoveryListener();
			mNsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
			mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);

			// Returns as soon as discovery has been requested, so onPostExecute normally runs
			// before any service has been resolved.
			return true;

		}

		@Override
		protected void onPostExecute(Boolean wifi_feedback) {

			// After initializeDiscoveryListener slot 0 holds "" rather than null, and it only
			// becomes null when onServiceResolved rejected an address.
			if (ondiscoverystopped && (ip_str_from_uuid[0] != null)) {
				Log.i("log_tag", "[search_IP_by_UUID] OnPostExecute - IP rilevato da UUID: " + ip_str_from_uuid[0]);
			} else if (ondiscoverystopped) {
				// Discovery already stopped without a usable address, so the spinner is hidden
				// here.
				Log.e("log_tag", "[search_IP_by_UUID] OnPostExecute - IP NON rilevato da UUID: ip_str_from_uuid is null - ondiscoverystopped: " + ondiscoverystopped);
				myProgressBar.setVisibility(View.GONE);
			}else {
				Log.i("log_tag", "[search_IP_by_UUID] OnPostExecute - ondiscoverystopped: " + ondiscoverystopped);
			}


		}

	}

	/**
	 * Returns a copy of the bitmap framed in white: 260 by 260 with a border of 20 gives 300 by
	 * 300, with the picture drawn at offset 20 on both axes.
	 */
	private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
		// The new bitmap keeps the source's pixel configuration.
		Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
		Canvas canvas = new Canvas(bmpWithBorder);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bmp, borderSize, borderSize, null);
		return bmpWithBorder;
	}

	private void stopDiscovery() {
		if (mNsdManager != null && mDiscoveryListener != null) {
			try {
				mNsdManager.stopServiceDiscovery(mDiscoveryListener);
			} catch (IllegalArgumentException e) {
				Log.e("log_tag", "stopServiceDiscovery: " + e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		stopDiscovery();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Close every activity of the task and terminate the process
		finishAffinity();
		// finishAffinity closes this screen and the screens below it in the task, then the process
		// is ended.
		System.exit(0);
	}

}
