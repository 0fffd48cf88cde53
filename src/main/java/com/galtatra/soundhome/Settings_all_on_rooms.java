/*
 * Shows a three-entry settings list for changing how many rooms are configured, wiping every
 * stored room, or opening the About screen, with all state kept in one private SharedPreferences
 * file. The room count is stored as a string under PREFS_STATUS, and each room slot from 1 to 5
 * has its own name, IP and MAC keys. Lowering the count clears the keys of the dropped slots after
 * a confirmation, while a reset clears the whole file. Either change restarts Start_activity as a
 * fresh task. On each resume with Wi-Fi up, the IP of the current room is resolved and a socket.io
 * connection on port 3000 is opened; it asks for the player state and records the volume from
 * pushState replies, and the connection is closed again in onStop and onDestroy.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings_all_on_rooms extends Activity {
    /**
     * Every key below lives in the file named here. The NM, IP, MAC and IMAGE keys come in sets of
     * five, one per room slot, and room-count changes clear them by slot number, so a new per-room
     * key needs matching lines in both clearing blocks.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String PREFS_NM1 = "prefsname1";
    public static final String PREFS_NM2 = "prefsname2";
    public static final String PREFS_NM3 = "prefsname3";
    public static final String PREFS_NM4 = "prefsname4";
    public static final String PREFS_NM5 = "prefsname5";
    public static final String PREFS_IP1 = "prefsIp1";
    public static final String PREFS_IP2 = "prefsIp2";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_IP4 = "prefsIp4";
    public static final String PREFS_IP5 = "prefsIp5";
    /**
     * Holds the IP the rest of the app treats as the active one. A room reduction overwrites it
     * with room 1's IP, because the room that was selected may be one of the slots being cleared.
     */
    public static final String PREFS_IP_CURRENT = "prefsIpcurrent";
    public static final String PREFS_IMAGE1 = "prefsimg1";
    public static final String PREFS_IMAGE2 = "prefsimg2";
    public static final String PREFS_IMAGE3 = "prefsimg3";
    public static final String PREFS_IMAGE4 = "prefsimg4";
    public static final String PREFS_IMAGE5 = "prefsimg5";
    public static final String PREFS_IMAGE1_L = "prefsimg1_l";
    public static final String PREFS_IMAGE2_L = "prefsimg2_l";
    public static final String PREFS_IMAGE3_L = "prefsimg3_l";
    public static final String PREFS_IMAGE4_L = "prefsimg4_l";
    public static final String PREFS_IMAGE5_L = "prefsimg5_l";
    /**
     * Selected room as a decimal string "1" to "5". Any other value, or null, leaves ip_str
     * untouched in onCreate and in onResume.
     */
    public static final String PREFS_CURRENT = "prefsCurrent";
    public static final String PREFS_IP_ARRAY = "prefsIparray";
    /**
     * Configured room count stored as text, for example "3". The room dialog parses it with
     * Integer.decode and writes it back with Integer.toString.
     */
    public static final String PREFS_STATUS = "prefsStatus";
    public static final String PREFS_MAC1 = "prefsMAC1";
    public static final String PREFS_MAC2 = "prefsMAC2";
    public static final String PREFS_MAC3 = "prefsMAC3";
    public static final String PREFS_MAC4 = "prefsMAC4";
    public static final String PREFS_MAC5 = "prefsMAC5";
    /**
     * Boolean flag, not a string; the reset path writes false to it before the whole file is
     * cleared.
     */
    public static final String PREFS_ROOM1_REMOVE = "room1_remove";
    private MyJSONArrayAdapter_Settings_all_on_rooms settingAdapter;
    ProgressBar myProgressBar = null;
    private ListView mainListView;
    public static final String PREFS_COVERFILENAME1 = "prefscoverfilename1";
    public static final String PREFS_COVERFILENAME2 = "prefscoverfilename2";
    public static final String PREFS_COVERFILENAME3 = "prefscoverfilename3";
    public static final String PREFS_COVERFILENAME4 = "prefscoverfilename4";
    public static final String PREFS_COVERFILENAME5 = "prefscoverfilename5";
    /**
     * Host of the current room, used to build the socket URL. It is set to null in onResume when
     * no current room is stored.
     */
    String ip_str;
    /**
     * Last volume parsed from a pushState reply. It keeps its previous value when a reply has no
     * "volume" field or an empty one.
     */
    int volume_ok = 0;
    Volumio_ms msocket = null;
    /**
     * Set true by the connect listener and false in onStop and onDestroy. onResume only builds a
     * new socket while this is false, so a socket that is still connected is reused across
     * resumes.
     */
    boolean socket_connected = false;
    SharedPreferences pref;
    /**
     * Cleared on every pushState reply.
     */
    boolean dontclick = false;
    String room_curr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        // The click handlers below read and write through this same instance, so it must be
        // assigned before the list listeners can fire.
        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        getIntent().getExtras();
        room_curr = pref.getString(PREFS_CURRENT, null);

        // Room 1 uses only IP1. Rooms 2 to 5 fall back to IP1 when their own IP is unset. For
        // example, with current room "3" and IP3 null, ip_str takes room 1's IP; with IP1 also
        // null it stays null.
        if (room_curr != null) {
            if (room_curr.compareTo("1") == 0) {
                ip_str = pref.getString(PREFS_IP1, null);
            } else if (room_curr.compareTo("2") == 0) {
                ip_str = pref.getString(PREFS_IP2, null);
                if (ip_str == null && pref.getString(PREFS_IP1, null) != null)
                    ip_str = pref.getString(PREFS_IP1, null);
            } else if (room_curr.compareTo("3") == 0) {
                ip_str = pref.getString(PREFS_IP3, null);
                if (ip_str == null && pref.getString(PREFS_IP1, null) != null)
                    ip_str = pref.getString(PREFS_IP1, null);
            } else if (room_curr.compareTo("4") == 0) {
                ip_str = pref.getString(PREFS_IP4, null);
                if (ip_str == null && pref.getString(PREFS_IP1, null) != null)
                    ip_str = pref.getString(PREFS_IP1, null);
            } else if (room_curr.compareTo("5") == 0) {
                ip_str = pref.getString(PREFS_IP5, null);
                if (ip_str == null && pref.getString(PREFS_IP1, null) != null)
                    ip_str = pref.getString(PREFS_IP1, null);
            }
        }
        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        getActionBar().setTitle("Settings");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.logo);
        mainListView = (ListView) findViewById(R.id.mainListView);

        // The order of these labels must match the switch in onItemClick: position 0 edits the
        // room count, 1 resets, and 2 opens About.
        String[] single_couple_values;
        single_couple_values = new String[3];
        single_couple_values[0] = getString(R.string.room_config_1);
        single_couple_values[1] = getString(R.string.room_reset_1);
        single_couple_values[2] = getString(R.string.about_settings);

        settingAdapter = new MyJSONArrayAdapter_Settings_all_on_rooms(this, single_couple_values);
        mainListView.setAdapter(settingAdapter);


        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                // Each case builds its dialog fresh on every tap, so no dialog state survives
                // between taps.
                switch (pos) {
                    case 0:
                        final AlertDialog.Builder  builder = new AlertDialog.Builder(Settings_all_on_rooms.this);
                        LayoutInflater inflater = getLayoutInflater();
                        final View myView = inflater.inflate(R.layout.room_expansion_alertdialog, null);

                        // cur_rooms is captured as final so the OK listener below can compare the
                        // old count with the one picked. Integer.decode also accepts forms such as
                        // "0x3", but this class only ever writes plain decimal.
                        String current_rooms = pref.getString(PREFS_STATUS, null);
                        Log.i("log_tag", "curr rooms str: " + current_rooms);

                        final int cur_rooms = Integer.decode(current_rooms);
                        Log.i("log_tag", "curr rooms int: " + cur_rooms);


                        RadioButton rooms_1 = (RadioButton) myView.findViewById(R.id.rd_1);
                        RadioButton rooms_2 = (RadioButton) myView.findViewById(R.id.rd_2);
                        RadioButton rooms_3 = (RadioButton) myView.findViewById(R.id.rd_3);
                        RadioButton rooms_4 = (RadioButton) myView.findViewById(R.id.rd_4);
                        RadioButton rooms_5 = (RadioButton) myView.findViewById(R.id.rd_5);


                        // Preselects the button for the stored count. A count outside 1 to 5
                        // matches no branch, and the buttons keep whatever state the layout gives
                        // them.
                        if (cur_rooms == 1) {
                            rooms_1.setChecked(true);
                            rooms_2.setChecked(false);
                            rooms_3.setChecked(false);
                            rooms_4.setChecked(false);
                            rooms_5.setChecked(false);
                        } else if (cur_rooms == 2) {
                            rooms_2.setChecked(true);
                            rooms_1.setChecked(false);
                            rooms_3.setChecked(false);
                            rooms_4.setChecked(false);
                            rooms_5.setChecked(false);
                        } else if (cur_rooms == 3) {
                            rooms_3.setChecked(true);
                            rooms_2.setChecked(false);
                            rooms_1.setChecked(false);
                            rooms_4.setChecked(false);
                            rooms_5.setChecked(false);
                        } else if (cur_rooms == 4) {
                            rooms_4.setChecked(true);
                            rooms_2.setChecked(false);
                            rooms_1.setChecked(false);
                            rooms_3.setChecked(false);
                            rooms_5.setChecked(false);
                        } else if (cur_rooms == 5) {
                            rooms_5.setChecked(true);
                            rooms_2.setChecked(false);
                            rooms_1.setChecked(false);
                            rooms_3.setChecked(false);
                            rooms_4.setChecked(false);
                        }

                        String room_expansion_title = getString(R.string.room_expansion_title);
                        String room_expansion_message = getString(R.string.room_expansion_message);

                        // Cancelable, so back or an outside tap dismisses the dialog without
                        // saving anything; only OK saves.
                        builder.setTitle(room_expansion_title)
                                .setMessage(room_expansion_message)
                                .setCancelable(true);

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {

                                // Starts from the current count, so if no radio button is checked,
                                // the count is saved unchanged and no data is cleared.
                                int room_number;
                                room_number = cur_rooms;

                                // The buttons are looked up again from myView, the same inflated
                                // view the dialog shows, so these read what the user selected.
                                RadioButton rooms_1 = (RadioButton) myView.findViewById(R.id.rd_1);
                                RadioButton rooms_2 = (RadioButton) myView.findViewById(R.id.rd_2);
                                RadioButton rooms_3 = (RadioButton) myView.findViewById(R.id.rd_3);
                                RadioButton rooms_4 = (RadioButton) myView.findViewById(R.id.rd_4);
                                RadioButton rooms_5 = (RadioButton) myView.findViewById(R.id.rd_5);


                                // The first checked button wins, tested in order 1 to 5.
                                if (rooms_1.isChecked()) {
                                    room_number = 1;

                                } else if (rooms_2.isChecked()) {
                                    room_number = 2;

                                } else if (rooms_3.isChecked()) {
                                    room_number = 3;

                                } else if (rooms_4.isChecked()) {
                                    room_number = 4;

                                } else if (rooms_5.isChecked()) {
                                    room_number = 5;

                                }
                                final int new_room_number_int = room_number;

                                try {

                                    // Only a strict reduction asks for confirmation and clears
                                    // data; an equal or larger count is saved directly. For
                                    // example, going from 4 to 2 opens the warning, while going
                                    // from 2 to 4 or from 3 to 3 saves at once.
                                    if (cur_rooms > new_room_number_int) {

                                        // Not cancelable, so only Yes or No closes it. No leaves
                                        // all prefs as they were, and this activity stays open.
                                        new AlertDialog.Builder(Settings_all_on_rooms.this)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setCancelable(false)
                                                .setTitle(R.string.room_reduction_title)
                                                .setMessage(R.string.room_redaction_popup)
                                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        SharedPreferences.Editor editor_name = pref.edit();

                                                        // Room 1 always survives a reduction, since the
                                                        // smallest count offered is 1, so its IP becomes the
                                                        // active one.
                                                        final String ip_1 = pref.getString(PREFS_IP1, null);
                                                        editor_name.putString(PREFS_IP_CURRENT, ip_1);

                                                        String new_room_number = Integer.toString(new_room_number_int);
                                                        editor_name.putString(PREFS_STATUS, new_room_number);

                                                        // Clears name, IP and MAC for every slot above the
                                                        // new count. For example, a new count of 3 clears
                                                        // slots 4 and 5. A new count of 5 never reaches
                                                        // here, because it cannot be strictly smaller than a
                                                        // count of at most 5.
                                                        if (new_room_number_int == 1) {
                                                            editor_name.putString(PREFS_NM2, null);
                                                            editor_name.putString(PREFS_IP2, null);
                                                            editor_name.putString(PREFS_MAC2, null);
                                                            editor_name.putString(PREFS_NM3, null);
                                                            editor_name.putString(PREFS_IP3, null);
                                                            editor_name.putString(PREFS_MAC3, null);
                                                            editor_name.putString(PREFS_NM4, null);
                                                            editor_name.putString(PREFS_IP4, null);
                                                            editor_name.putString(PREFS_MAC4, null);
                                                            editor_name.putString(PREFS_NM5, null);
                                                            editor_name.putString(PREFS_IP5, null);
                                                            editor_name.putString(PREFS_MAC5, null);
                                                        } else if (new_room_number_int == 2) {
                                                            editor_name.putString(PREFS_NM3, null);
                                                            editor_name.putString(PREFS_IP3, null);
                                                            editor_name.putString(PREFS_MAC3, null);
                                                            editor_name.putString(PREFS_NM4, null);
                                                            editor_name.putString(PREFS_IP4, null);
                                                            editor_name.putString(PREFS_MAC4, null);
                                                            editor_name.putString(PREFS_NM5, null);
                                                            editor_name.putString(PREFS_IP5, null);
                                                            editor_name.putString(PREFS_MAC5, null);

                                                        } else if (new_room_number_int == 3) {
                                                            editor_name.putString(PREFS_NM4, null);
                                                            editor_name.putString(PREFS_IP4, null);
                                                            editor_name.putString(PREFS_MAC4, null);
                                                            editor_name.putString(PREFS_NM5, null);
                                                            editor_name.putString(PREFS_IP5, null);
                                                            editor_name.putString(PREFS_MAC5, null);
                                                        } else if (new_room_number_int == 4) {
                                                            editor_name.putString(PREFS_NM5, null);
                                                            editor_name.putString(PREFS_IP5, null);
                                                            editor_name.putString(PREFS_MAC5, null);
                                                        }


                                                        // commit writes synchronously and returns before the
                                                        // broadcast and the new Start_activity run, so both
                                                        // see the reduced set of rooms.
                                                        editor_name.commit();
                                                        dialog.cancel();
                                                        final Intent intent1 = new Intent(Settings_all_on_rooms.this, Start_activity.class);
                                                        // Custom broadcast action announcing the change to
                                                        // any receiver registered for it. The reset path
                                                        // uses the app-widget update action instead.
                                                        Intent initialUpdateIntent = new Intent("com.galtatra.soundhome.SETTING_UPDATE_1");
                                                        sendBroadcast(initialUpdateIntent);
                                                        // NEW_TASK together with CLEAR_TASK drops the whole
                                                        // back stack, so back cannot return to screens built
                                                        // for the old room count; finish then ends this
                                                        // activity as well.
                                                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        Settings_all_on_rooms.this.startActivity(intent1);
                                                        Settings_all_on_rooms.this.finish();
                                                    }
                                                })
                                                .setNegativeButton(R.string.no, null).show();

                                    } else {

                                        // Growing the count, or keeping it, rewrites only
                                        // PREFS_STATUS. The added slots start with no stored name,
                                        // IP or MAC.
                                        SharedPreferences.Editor editor_name = pref.edit();
                                        String new_room_number = Integer.toString(new_room_number_int);
                                        editor_name.putString(PREFS_STATUS, new_room_number);
                                        editor_name.commit();

                                        dialog.cancel();
                                        final Intent intent1 = new Intent(Settings_all_on_rooms.this, Start_activity.class);
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        Settings_all_on_rooms.this.startActivity(intent1);
                                        Settings_all_on_rooms.this.finish();

                                    }
                                }
                                catch (NumberFormatException e) {
                                    // On a NumberFormatException the dialog is dismissed and a
                                    // short toast near the bottom edge reports the error, and no
                                    // prefs are written.
                                    dialog.cancel();
                                    String edit_room_expand_error = getString(R.string.edit_room_expansion_error);
                                    Toast toast_err = Toast.makeText(Settings_all_on_rooms.this, edit_room_expand_error, Toast.LENGTH_SHORT);
                                    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                                    toast_err.setDuration(Toast.LENGTH_SHORT);
                                    toast_err.show();
                                    builder.setView(myView);
                                    AlertDialog alert = builder.create();
                                    alert.setIcon(R.drawable.ic_expansion);
                                }

                            }
                        });
                        // The view is set before create so the radio buttons appear inside the
                        // dialog, and the OK listener reads from that same myView.
                        builder.setView(myView);
                        AlertDialog alert = builder.create();
                        alert.setIcon(R.drawable.ic_expansion);
                        alert.show();

                        break;
                    case 1:


                        // The reset confirmation is not cancelable, so only Yes or No closes it,
                        // and No changes nothing.
                        new AlertDialog.Builder(Settings_all_on_rooms.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setCancelable(false)
                                .setTitle(R.string.quit_title)
                                .setMessage(R.string.really_quit)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Each per-room key and image key is set to null on this
                                        // editor, and the room-1 remove flag to false.
                                        SharedPreferences.Editor editor_name = pref.edit();
                                        editor_name.putString(PREFS_NM1, null);
                                        editor_name.putString(PREFS_IP1, null);
                                        editor_name.putString(PREFS_MAC1, null);
                                        editor_name.putString(PREFS_NM2, null);
                                        editor_name.putString(PREFS_IP2, null);
                                        editor_name.putString(PREFS_MAC2, null);
                                        editor_name.putString(PREFS_NM3, null);
                                        editor_name.putString(PREFS_IP3, null);
                                        editor_name.putString(PREFS_MAC3, null);
                                        editor_name.putString(PREFS_NM4, null);
                                        editor_name.putString(PREFS_IP4, null);
                                        editor_name.putString(PREFS_MAC4, null);
                                        editor_name.putString(PREFS_NM5, null);
                                        editor_name.putString(PREFS_IP5, null);
                                        editor_name.putString(PREFS_MAC5, null);
                                        editor_name.putString(PREFS_IMAGE1, null);
                                        editor_name.putString(PREFS_IMAGE1_L, null);
                                        editor_name.putString(PREFS_IMAGE2, null);
                                        editor_name.putString(PREFS_IMAGE2_L, null);
                                        editor_name.putString(PREFS_IMAGE3, null);
                                        editor_name.putString(PREFS_IMAGE3_L, null);
                                        editor_name.putString(PREFS_IMAGE4, null);
                                        editor_name.putString(PREFS_IMAGE4_L, null);
                                        editor_name.putString(PREFS_IMAGE5, null);
                                        editor_name.putString(PREFS_IMAGE5_L, null);

                                        editor_name.putBoolean(PREFS_ROOM1_REMOVE, false);

                                        final Intent intent = new Intent(Settings_all_on_rooms.this, Start_activity.class);
                                        // A separate editor clears every key in the file,
                                        // including the room count and the current room, and
                                        // commits at once. Start_activity therefore starts with no
                                        // stored rooms at all.
                                        pref.edit().clear().commit();
                                        // Sends the standard app-widget update action so
                                        // home-screen widgets can redraw after the reset.
                                        Intent initialUpdateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                                        sendBroadcast(initialUpdateIntent);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        Settings_all_on_rooms.this.startActivity(intent);
                                        Settings_all_on_rooms.this.finish();
                                    }

                                })
                                .setNegativeButton(R.string.no, null).show();

                        break;
                    case 2:
                        // About is opened on top of this screen, which stays in the back stack, so
                        // back returns here.
                        Intent in = new Intent(Settings_all_on_rooms.this, About.class);
                        Settings_all_on_rooms.this.startActivity(in);
                        break;


                    default:
                }
            }
        });

        // Delegates to onLongListItemClick. Returning true marks the long press as handled, so no
        // ordinary click follows it.
        mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
                return onLongListItemClick(v, pos, id);
            }
        });
    }

    /**
     * The current room is read again on each resume, so a room chosen elsewhere while this screen
     * was paused decides which host the socket connects to.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getActionBar().setTitle("Settings");
        room_curr = pref.getString(PREFS_CURRENT, null);

        // Without Wi-Fi, no socket is opened and only a toast is shown; ip_str keeps its earlier
        // value.
        if (netCheckin()) {
            if (room_curr != null) {
                if (room_curr.compareTo("1") == 0) {
                    ip_str = pref.getString(PREFS_IP1, null);
                } else if (room_curr.compareTo("2") == 0) {
                    ip_str = pref.getString(PREFS_IP2, null);
                    if (ip_str == null && pref.getString(PREFS_IP1, null) != null)
                        ip_str = pref.getString(PREFS_IP1, null);
                } else if (room_curr.compareTo("3") == 0) {
                    ip_str = pref.getString(PREFS_IP3, null);
                    if (ip_str == null && pref.getString(PREFS_IP1, null) != null)
                        ip_str = pref.getString(PREFS_IP1, null);
                } else if (room_curr.compareTo("4") == 0) {
                    ip_str = pref.getString(PREFS_IP4, null);
                    if (ip_str == null && pref.getString(PREFS_IP1, null) != null)
                        ip_str = pref.getString(PREFS_IP1, null);
                } else if (room_curr.compareTo("5") == 0) {
                    ip_str = pref.getString(PREFS_IP5, null);
                    if (ip_str == null && pref.getString(PREFS_IP1, null) != null)
                        ip_str = pref.getString(PREFS_IP1, null);
                }
                // Any earlier socket object is closed before msocket is replaced, so this activity
                // holds at most one connection.
                if (!socket_connected) {
                    if (msocket != null)
                        msocket.Close_volumio_ms();
                    String server_url = "http://" + ip_str + ":3000";
                    msocket = new Volumio_ms(server_url);
                    // socket.io callbacks arrive off the UI thread, which is why the error toast
                    // further down is posted with runOnUiThread.
                    msocket.mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            socket_connected = true;
                            // The state request goes out first, then the pushState listener is
                            // attached. Attaching happens on every connect event of this socket
                            // object.
                            check_volume();
                            msocket.mSocket.on("pushState", new Emitter.Listener() {
                                @Override
                                public void call(final Object... args) {
                                    dontclick = false;
                                    // The first event argument is cast to JSONObject, and "volume"
                                    // is read as a string and parsed. For example, a reply holding
                                    // volume "35" sets volume_ok to 35, while a null or empty
                                    // field leaves it unchanged.
                                    JSONObject reply = (JSONObject) args[0];
                                    try {
                                        String volume_str;
                                        if (!reply.isNull("volume")) {
                                            volume_str = reply.getString("volume");
                                            if (volume_str != null && volume_str.compareTo("") != 0)
                                                volume_ok = Integer.parseInt(volume_str);
                                        }
                                    } catch (JSONException e) {
                                        // A JSON error is reported to the user as a short
                                        // "unreachable" toast.
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast toast_err = Toast.makeText(Settings_all_on_rooms.this, R.string.no_reach_off, Toast.LENGTH_SHORT);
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
            } else {
                // No room is selected, so there is no host to connect to and no socket is opened.
                ip_str = null;
            }
        } else {

            Toast toast_err = Toast.makeText(this, getString(R.string.no_conn_msg), Toast.LENGTH_SHORT);
            toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
            toast_err.setDuration(Toast.LENGTH_SHORT);
            toast_err.show();
        }
    }

    /**
     * Protected so a subclass can override it. Here every long press is consumed and nothing else
     * happens.
     */
    protected boolean onLongListItemClick(View v, int pos, long id) {
        boolean ret = true;
        return ret;
    }

    /**
     * Returns true when the Wi-Fi NetworkInfo reports connected, or when the supplicant state maps
     * to OBTAINING_IPADDR, meaning the device is associated but still waiting for an address. Any
     * exception thrown while querying ConnectivityManager yields false. The WifiManager lookup
     * sits outside the try block.
     */
    private boolean netCheckin() {
        boolean connected = false;

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        SupplicantState supplicantState = wifiManager.getConnectionInfo().getSupplicantState();
        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(supplicantState);

        try {
            ConnectivityManager connMgr = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (mWifi.isConnected() || (state == NetworkInfo.DetailedState.OBTAINING_IPADDR))
                connected = true;
        } catch (Exception e) {
            connected = false;
        }

        return connected;
    }

    /**
     * Emits "getState" through the wrapper's attemptSend. It is called only from msocket's own
     * connect listener, so msocket is set by the time it runs.
     */
    public void check_volume() {

        msocket.attemptSend("getState");
    }

    @Override
    protected void onDestroy() {
        // Closing here and resetting the flag means a new instance of this screen starts with a
        // fresh connection.
        if (msocket != null) {
            msocket.Close_volumio_ms();
            socket_connected = false;
        }
        Log.i("log_tag", "Setting_all_new OnDestroy - Closed and Socket Destroyed!");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // The socket is closed once the screen is no longer visible. Because the flag goes false,
        // the next onResume builds a new socket to the host of whichever room is current then.
        if (msocket != null) {
            msocket.Close_volumio_ms();
            socket_connected = false;
        }
        Log.i("log_tag", "[Settings all] onStop - App stopped - Socket Destroyed");
        super.onStop();
    }


}
