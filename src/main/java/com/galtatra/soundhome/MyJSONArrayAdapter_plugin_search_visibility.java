/*
 * Backs a list of plugin entries held in a JSON array, showing each one as a row with a name, a
 * description block and an install or uninstall button. Each button drives that plugin's install
 * or uninstall over a socket to the server of the currently selected room. getView reads the
 * room's server address from shared preferences, fills the row from the entry's fields and
 * attaches a click listener. That listener connects to port 3000 on that address and picks the
 * install or uninstall path from the button's current label. Each path sends a request event, then
 * listens for status events that update a per-row progress dialog and finally flip the button
 * label, which the next click reads.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list recycles row views together with their ViewHolders, so per-row state, meaning the
 * progress dialog and the button label, lives in the holder and the view rather than in the
 * adapter.
 */
public class MyJSONArrayAdapter_plugin_search_visibility extends BaseAdapter {
    /**
     * Each element is read as a JSONObject whose keys prettyName, description, details, author,
     * version, updated, installed, name and url are all optional and read behind isNull checks.
     */
    JSONArray data = null;
    /**
     * The constructor's foldersize argument replaces the default of 60, and each new holder gets a
     * copy of it.
     */
    int img_size = 60;
    SharedPreferences pref;
    private final Context context;
    /**
     * Same value as Context.MODE_PRIVATE, so the preferences file is opened private to this app.
     */
    private static final int MODE_PRIVATE = 0;
    public static final String PREFS_CURR_SONGID = "prefssongid";
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * PREFS_CURRENT holds the selected room as a string, and getView uses it to pick which
     * PREFS_IPn key supplies the server address.
     */
    public static final String PREFS_IP1 = "prefsIp1", PREFS_IP2 = "prefsIp2", PREFS_IP3 = "prefsIp3", PREFS_IP4 = "prefsIp4", PREFS_IP5 = "prefsIp5", PREFS_CURRENT = "prefsCurrent";
    public static final String PREFS_EQ1 = "prefsEq1", PREFS_EQ2 = "prefsEq2", PREFS_EQ3 = "prefsEq3", PREFS_EQ4 = "prefsEq4", PREFS_EQ5 = "prefsEq5";
    public static final String PREFS_EQ6 = "prefsEq6", PREFS_EQ7 = "prefsEq7", PREFS_EQ8 = "prefsEq8", PREFS_EQ9 = "prefsEq9", PREFS_EQ10 = "prefsEq10";
    public static final String PREFS_EQ11 = "prefsEq11", PREFS_EQ12 = "prefsEq12", PREFS_EQ13 = "prefsEq13", PREFS_EQ14 = "prefsEq14", PREFS_EQ15 = "prefsEq15";

    /**
     * getView and its listeners cast the context to Activity for runOnUiThread and getWindow, so
     * the context passed in must be an Activity.
     */
    public MyJSONArrayAdapter_plugin_search_visibility(Context context, int foldersize, JSONArray data) {
    	this.context = context;
        this.data = data;
    	img_size = foldersize;
        pref = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }
    public int getCount() { return data.length(); }
    /**
     * Returns null instead of throwing when the element is missing or is not an object, for
     * example when position 2 holds a plain string.
     */
    public Object getItem(int position) {
        JSONObject obj_iten_ln = null;
        try {
            obj_iten_ln = data.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj_iten_ln;
    }
    /**
     * The row id is just the position, so an id only identifies a row within the current array.
     */
    public long getItemId(int position) { return position; }
    public boolean hasStableIds() { return true; }
    /**
     * Unlike getCount, this tolerates a null array and reports it as empty.
     */
    public boolean isEmpty() { return (data == null || data.length() == 0); }

    public View getView(final int pos, View convertView, ViewGroup parent) {
        final int currsong = pref.getInt(PREFS_CURR_SONGID, -1);
        String room_curr = pref.getString(PREFS_CURRENT, null);
        // With no room saved yet, room 1 is assumed.
        if (room_curr == null) { room_curr = "1"; }
        // A room value outside 1 to 5 leaves the address as this empty string; for example room 3
        // reads prefsIp3, while room 7 matches no branch.
        String ip_str_global = "";
        if (room_curr.compareTo("1") == 0){ ip_str_global = pref.getString(PREFS_IP1, null); }
        else if (room_curr.compareTo("2") == 0){ ip_str_global = pref.getString(PREFS_IP2, null); }
        else if (room_curr.compareTo("3") == 0){ ip_str_global = pref.getString(PREFS_IP3, null); }
        else if (room_curr.compareTo("4") == 0){ ip_str_global = pref.getString(PREFS_IP4, null); }
        else if (room_curr.compareTo("5") == 0){ ip_str_global = pref.getString(PREFS_IP5, null); }
        try {
            final JSONObject obj = (JSONObject) data.get(pos);
            ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated and its child views are looked up once; a recycled row takes
            // the cached holder back from the view's tag instead of repeating findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_element_search_plugin, parent, false);
                holder = new ViewHolder();
                holder.aq = new AQuery(convertView);
                holder.label_01 = (TextView) convertView.findViewById(R.id.label_01);
                holder.small_line_1 = (TextView) convertView.findViewById(R.id.small_line_1);
                holder.button_01 = (Button) convertView.findViewById(R.id.button_01);
                holder.foldersize = img_size;
                holder.myProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_song);
                // This dialog only fills the slot until the first click, which replaces it with a
                // new ProgressDialog before use.
                holder.progressDialog = new ProgressDialog(context);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // The AQuery wrapper is rebuilt on every call, recycled rows included, so it always
            // wraps the view that getView returns.
            holder.aq = new AQuery(convertView);

            // Fields that are absent or JSON null stay null, and installed stays false.
            String prettyName = null, description = null, details = null, author = null, version = null, updated = null ;
            String whole_description;
            boolean installed = false;
            try {
                if (!obj.isNull("prettyName")) { prettyName = obj.getString("prettyName"); }
                if (!obj.isNull("description")) { description = obj.getString("description"); }
                if (!obj.isNull("details")) { details = obj.getString("details"); }
                if (!obj.isNull("author")) { author = obj.getString("author"); }
                if (!obj.isNull("version")) { version = obj.getString("version"); }
                if (!obj.isNull("updated")) { updated = obj.getString("updated"); }
                if (!obj.isNull("installed")) { installed = obj.getBoolean("installed"); }

                final String prettyName_ = prettyName;
                // Non-greedy tag stripping replaces each markup tag with a space, so '<b>Fast</b>
                // player' becomes ' Fast  player'.
                if (details != null) details = details.replaceAll("<.*?>"," ");
                // Fields that are still null show up as the word null through string
                // concatenation; the extra blank line separates the author line from the details.
                whole_description = description + "\n" + details + "\n"+"\nAuthor: " + author + " - version: " +  version + " - updated: " + updated + "\n" ;
                final boolean installed_ = installed;

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // getView runs on the UI thread, where runOnUiThread executes the runnable
                        // at once, so the row text is set before getView returns.
                        if (prettyName_ != null) holder.label_01.setText(prettyName_);
                        if (whole_description != null) holder.small_line_1.setText(whole_description);
                        // The label set here is what the click listener later compares against
                        // R.string.install to choose between installing and uninstalling.
                        if (installed_){
                            holder.button_01.setText( context.getResources().getString(R.string.uninstall) );
                            holder.button_01.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_remove, 0, 0, 0);
                        }else{
                            holder.button_01.setText( context.getResources().getString(R.string.install) );
                            holder.button_01.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_save, 0, 0, 0);
                        }
                    }
                });
            } catch (JSONException e) {
                // A field of the wrong type, such as an installed value that is not a boolean,
                // lands here; the row keeps whatever text it had before and a toast is shown.
                Log.e("log_tag", "Error on sending \"getMyMusicPlugins\" command: " + e);
                e.printStackTrace();
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast_err = Toast.makeText(context, R.string.no_reach_off, Toast.LENGTH_SHORT);
                        toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
                        toast_err.show();
                    }
                });
            }

            // Selecting the label lets it scroll when its layout uses marquee ellipsizing, since
            // marquee text only moves on selected views.
            holder.label_01.setSelected(true);
            final String ip_str = ip_str_global;
            final ViewHolder holder1 = holder;
            holder.button_01.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Each click builds a new connection object for the selected room's server,
                    // and the listeners below stay attached to that object.
                    String url_server = "http://" + ip_str + ":3000";
                    final Volumio_ms msocket = new Volumio_ms(url_server);
                    boolean installed_button = false;
                    String url=null, name=null;
                    try {
                        if (!obj.isNull("installed")) { installed_button = obj.getBoolean("installed"); }
                        // name and url are read again from the entry at click time; name is later
                        // sent through String.valueOf, so a missing name goes out as the text
                        // null.
                        if (!obj.isNull("name")) { name = obj.getString("name"); }
                        if (!obj.isNull("url")) { url = obj.getString("url"); }
                    } catch (JSONException e) {
                        Log.e("log_tag", "Error on sending \"getMyMusicPlugins\" command: " + e);
                        e.printStackTrace();
                    }
                    // The category is the path segment that follows the fixed-length repository URL prefix
                    String category = url.substring(49);
                    // The category ends at the first slash after the prefix; for example a
                    // remainder of 'cat/plugin/file.zip' gives 'cat'. The URL must be longer than
                    // the prefix and must contain a slash after it for both substring calls to
                    // succeed.
                    category = category.substring(0,category.indexOf("/"));

                    final String name_ = name;
                    final String category_ = category;
                    // The button's current label chooses the path, not the entry's installed flag:
                    // any label other than the install string is treated as an uninstall.
                    String check = holder1.button_01.getText().toString();
                    // A new dialog on every click means the status listeners, which read
                    // holder1.progressDialog only when they run, update the dialog made by the
                    // latest click on this holder.
                    holder1.progressDialog = new ProgressDialog(context);

                    if (check.compareTo(context.getResources().getString(R.string.install)) != 0) {
                        JSONObject function_uninstall = null;
                        try {
                            // The uninstall request carries only name and category; the server
                            // replies with an openModal event that describes the confirmation to
                            // show.
                            function_uninstall = new JSONObject().put("name", String.valueOf(name_)).put("category", category_);
                        } catch (JSONException e) { e.printStackTrace(); }
                        if (function_uninstall!=null){ msocket.attemptSend("preUninstallPlugin",function_uninstall); }else { Log.e("log_tag", "JSON function to function to UN-install plugin is null!"); }

                        msocket.mSocket.on("openModal", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) { // Show the uninstall confirmation and send its payload when confirmed.
                                // Unsubscribing first makes this a one-shot handler, so a later
                                // openModal on the same socket does not open a second dialog.
                                msocket.mSocket.off("openModal");
                                final JSONObject reply = (JSONObject) args[0];
                                JSONObject payload;
                                final JSONObject reply_ = reply;
                                final SpannableString message_span;
                                try {
                                    String message = null, title = null; payload = null;
                                    if (!reply_.isNull("message")) { message = reply_.getString("message"); }
                                    if (!reply_.isNull("title")) { title = reply_.getString("title"); }
                                    if (!reply_.isNull("buttons")) {
                                        JSONArray buttons = reply_.getJSONArray("buttons");
                                        // When several buttons carry a payload, the last one wins;
                                        // buttons without a payload are skipped, and if none has
                                        // one the payload stays null.
                                        for (int i = 0; i < buttons.length(); i++) {
                                            if (!buttons.getJSONObject(i).isNull("payload")) {
                                                payload = buttons.getJSONObject(i).getJSONObject("payload");
                                            }
                                        }
                                    }
                                    message_span = new SpannableString(message);
                                    // RelativeSizeSpan 0.8 draws the whole message at 80 percent
                                    // of the dialog's normal text size.
                                    message_span.setSpan(new RelativeSizeSpan(0.8f), 0, message_span.length(), 0);
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    final String title_ = title;
                                    final JSONObject payload_ = payload;

                                    // Only a positive uninstall button is offered; dismissing the
                                    // cancelable dialog sends nothing further, and the button
                                    // label stays unchanged.
                                    builder .setTitle(title).setMessage(message_span).setCancelable(true)
                                            .setPositiveButton(context.getResources().getString(R.string.uninstall),
                                                new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            // The payload taken from the server's buttons is
                                                            // sent back unchanged as the uninstall command.
                                                            msocket.attemptSend("unInstallPlugin", payload_);
                                                            String starting_text = "Starting...";
                                                            SpannableString starting_span = new SpannableString(starting_text);
                                                            starting_span.setSpan(new RelativeSizeSpan(0.90f), 0, starting_span.length(), 0);
                                                            holder1.progressDialog.setTitle(title_);
                                                            holder1.progressDialog.setIcon(R.drawable.ic_expansion);
                                                            holder1.progressDialog.setMessage(starting_span);
                                                            holder1.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                            holder1.progressDialog.setMax(100);
                                                            holder1.progressDialog.setCancelable(false);
                                                            // Being non-cancelable, the dialog stays up until a
                                                            // status with progress 100 dismisses it, and the
                                                            // window keeps the screen on in the meantime.
                                                            holder1.progressDialog.show();
                                                            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                                                            // Uninstall progress arrives on the same
                                                            // installPluginStatus event used for installs; title
                                                            // and message default to empty and progress to 0
                                                            // when a key is missing.
                                                            msocket.mSocket.on("installPluginStatus", new Emitter.Listener() {
                                                                @Override
                                                                public void call(Object... args) {
                                                                    JSONObject reply = (JSONObject) args[0];
                                                                    SpannableString status_span;
                                                                    try {
                                                                        String message = "", title = "";
                                                                        int progress = 0;
                                                                        if (!reply.isNull("message")) { message = reply.getString("message"); }
                                                                        if (!reply.isNull("title")) { title = reply.getString("title"); }
                                                                        if (!reply.isNull("progress")) { progress = reply.getInt("progress"); }
                                                                        final String title_ = title;
                                                                        final int progress_ = progress;
                                                                        final String status_text = message;
                                                                        status_span = new SpannableString(status_text);
                                                                        status_span.setSpan(new RelativeSizeSpan(0.9f), 0, status_span.length(), 0);

                                                                        ((Activity) context).runOnUiThread(new Runnable() {
                                                                            public void run() {
                                                                                holder1.progressDialog.setTitle(title_);
                                                                                holder1.progressDialog.setProgress(progress_);
                                                                                holder1.progressDialog.setMessage(status_span);
                                                                                // Only exactly 100 ends the uninstall. The listener
                                                                                // is then removed, the keep-screen-on flag is
                                                                                // cleared, the button goes back to install, and the
                                                                                // final message is toasted; a status of 99 only
                                                                                // moves the bar.
                                                                                if (progress_ == 100) {
                                                                                    msocket.mSocket.off("installPluginStatus");
                                                                                    ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                                                                    holder1.button_01.setText( context.getResources().getString(R.string.install) );
                                                                                    holder1.button_01.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_save, 0, 0, 0);
                                                                                    holder1.progressDialog.dismiss();
                                                                                    Toast toast_err = Toast.makeText(context, status_span, Toast.LENGTH_LONG);
                                                                                    toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
                                                                                    toast_err.show();
                                                                                }
                                                                            }
                                                                        });
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }});

                                                        }
                                                });

                                    ((Activity) context).runOnUiThread(new Runnable() { public void run() {
                                        // The dialog is created and shown through runOnUiThread
                                        // because this socket handler is not running on the UI
                                        // thread.
                                        AlertDialog alert = builder.create();
                                        alert.setIcon(R.drawable.ic_expansion);
                                        alert.show();
                                    } });

                                } catch (JSONException e) {
                                    // A malformed modal reply is only logged, so no dialog appears
                                    // and the button keeps its uninstall label.
                                    Log.e("log_tag", "00 - Error : " + e);
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        JSONObject function_install = null;
                        try {
                            // Unlike the uninstall request, the install request also sends the
                            // full URL along with name and category.
                            function_install = new JSONObject().put("url", url).put("name", String.valueOf(name_)).put("category", category_);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (function_install!=null){
                            // The click handler runs on the UI thread, so this runnable executes
                            // at once and the dialog is already showing when the status listener
                            // below is attached.
                            msocket.attemptSend("installPlugin", function_install);
                            ((Activity) context).runOnUiThread(new Runnable() { public void run() {
                                String starting_text = "Starting...";
                                SpannableString starting_span = new SpannableString(starting_text);
                                starting_span.setSpan(new RelativeSizeSpan(0.90f), 0, starting_span.length(), 0);
                                holder1.progressDialog.setTitle("Installing Plugin");
                                holder1.progressDialog.setIcon(R.drawable.ic_expansion);
                                holder1.progressDialog.setMessage(starting_span);
                                holder1.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                holder1.progressDialog.setMax(100);

                                final String name__ = name_;
                                final String category__ = category_;

                                // The negative button is relabelled as the enable action, so the
                                // user can enable the plugin from the same dialog once
                                // installation finishes.
                                holder1.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.enable_now), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        JSONObject function_enable = null;
                                        try {
                                            // The enable command goes to pluginManager with action
                                            // enable and the same name and category used for the
                                            // install.
                                            function_enable = new JSONObject().put("name", String.valueOf(name__)).put("category", category__).put("action", "enable");
                                            Log.i("log_tag", "Trying send info selected - function_enable: " + function_enable);
                                        } catch (JSONException e) { e.printStackTrace(); }
                                        if (function_enable != null) {
                                            msocket.attemptSend("pluginManager", function_enable);
                                        } else { Log.e("log_tag", "JSON function to function to enable plugin is null!"); }
                                        // Dismissing the dialog and setting the button to
                                        // uninstall match the completion state, and clearing the
                                        // keep-screen-on flag balances the one set when the dialog
                                        // opened.
                                        if (holder1.progressDialog != null) holder1.progressDialog.dismiss();
                                        holder1.button_01.setText( context.getResources().getString(R.string.uninstall) );
                                        holder1.button_01.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_remove, 0, 0, 0);
                                        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    }
                                });

                                holder1.progressDialog.setCancelable(false);
                                holder1.progressDialog.show();
                                // getButton only returns the button once show() has built the
                                // dialog, so hiding it must come after show; INVISIBLE keeps its
                                // space so the layout does not shift when it reappears.
                                holder1.progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
                                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            } });
                        }else { Log.e("log_tag", "JSON function to function to install plugin is null!"); }

                        // Install status events drive the dialog until a completion or failure
                        // condition removes this listener.
                        msocket.mSocket.on("installPluginStatus", new Emitter.Listener() {
                            @Override
                            public void call(Object... args) {
                                JSONObject reply = (JSONObject) args[0];
                                SpannableString status_span;
                                try {
                                    String message = "", title = "";
                                    int progress = 0;
                                    if (!reply.isNull("message")) { message = reply.getString("message"); }
                                    if (!reply.isNull("title")) { title = reply.getString("title"); }
                                    if (!reply.isNull("progress")) { progress = reply.getInt("progress"); }
                                    final String title_ = title;
                                    final int progress_ = progress;
                                    final String status_text = message;
                                    status_span = new SpannableString(status_text);
                                    status_span.setSpan(new RelativeSizeSpan(0.9f), 0, status_span.length(), 0);

                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        public void run() {
                                            holder1.progressDialog.setTitle(title_);
                                            holder1.progressDialog.setProgress(progress_);
                                            holder1.progressDialog.setMessage(status_span);
                                            // Completion means progress 100 or a message with a
                                            // question mark after its first character. In that
                                            // case the bar is forced to 100, the enable button is
                                            // revealed and the label becomes uninstall; for
                                            // example progress 80 with message 'Enable now?' ends
                                            // here.
                                            if (progress_ == 100 || status_text.indexOf("?")>0) {
                                                msocket.mSocket.off("installPluginStatus");
                                                holder1.progressDialog.setProgress(100);
                                                holder1.progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                                                holder1.button_01.setText( context.getResources().getString(R.string.uninstall) );
                                                holder1.button_01.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_remove, 0, 0, 0);
                                            } else if (progress_==0 || title_.indexOf("Error")>=0) {
                                                msocket.mSocket.off("installPluginStatus");
                                                holder1.button_01.setText( context.getResources().getString(R.string.install) );
                                                holder1.button_01.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_save, 0, 0, 0);
                                                holder1.progressDialog.dismiss();
                                                Toast toast_err = Toast.makeText(context, status_span, Toast.LENGTH_LONG);
                                                toast_err.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
                                                toast_err.show();
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }});
                    }
                }
            });
        } catch (JSONException e1) { e1.printStackTrace(); }
        return convertView;
    }

    /**
     * Per-row cache of the child views, plus the progress dialog used by that row's install or
     * uninstall flow; the holder travels with its view when the list recycles rows.
     */
    private static class ViewHolder {
        public AQuery aq;
        public TextView label_01;
        public TextView small_line_1;
        public Button button_01;
        public ProgressBar myProgressBar;
        public int foldersize;
        /**
         * Holds the dialog created with the row until a click replaces it with a fresh one.
         */
        ProgressDialog progressDialog = null;
    }
}
