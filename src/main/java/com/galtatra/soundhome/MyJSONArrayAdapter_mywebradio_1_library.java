/*
 * A list adapter that shows a JSON array of browse entries as rows and sends player commands from
 * each row's buttons. Each row's title, type, uri and service come from its JSON object, and the
 * type picks the row icon and what the add button does. On every getView, the target address is
 * looked up from shared preferences through the current room key. add_queue, enqueue_pl and
 * remove_radio each open a new Volumio_ms on port 3000 of that address and emit one event. The
 * context must be an Activity, because the reply and confirmation callbacks cast it to call
 * runOnUiThread.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-row state of its own: everything a row needs is read again from data and pref each
 * time getView runs, so preference changes show on the next redraw.
 */
public class MyJSONArrayAdapter_mywebradio_1_library extends BaseAdapter {

    /**
     * Cast to Activity inside callbacks, so passing a non-Activity context would throw
     * ClassCastException when a toast is shown.
     */
    private final Context context;
    /**
     * Rows in display order; getView casts each element to JSONObject, and isEmpty treats a null
     * array as empty.
     */
    JSONArray data = null;
    /**
     * Base size for a row: text size is img_size/9 in sp with integer division, and icons are
     * resized to img_size*0.75 px; with the default 60 that gives text 6 and a 45x45 icon.
     */
    int img_size = 60;

    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String PREFS_IP_ARRAY = "prefsIparray";
    public static final String PREFS_CURR_SONGID = "prefssongid";
    public static final String PREFS_IP1 = "prefsIp1";
    public static final String PREFS_IP2 = "prefsIp2";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_IP4 = "prefsIp4";
    public static final String PREFS_IP5 = "prefsIp5";
    public static final String PREFS_CURRENT = "prefsCurrent";
    /**
     * Same value as Context.MODE_PRIVATE, so the preferences file is readable only by this app.
     */
    private static final int MODE_PRIVATE = 0;

    /**
     * Fetched once in the constructor; later writes by other code to the same file are still seen,
     * because getView reads values on each call.
     */
    SharedPreferences pref;

    public MyJSONArrayAdapter_mywebradio_1_library(Context context, int img_size, JSONArray data) {
        this.context = context;
        this.data = data;
        this.img_size = img_size;
        pref  = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return data.length();
    }

    /**
     * Returns null instead of throwing when the element at arg0 is not a JSON object, because the
     * JSONException is caught and only printed.
     */
    @Override
    public Object getItem(int arg0) {
        JSONObject jsonObject = null;
        try {
            jsonObject = data.getJSONObject(arg0);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return data == null || data.length() == 0;
    }

    /**
     * Builds or reuses a row, fills its text and icon from the entry at position, and attaches
     * click handlers that capture the current room address and the entry's fields.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int pos = position;
        int id_int = pref.getInt(PREFS_CURR_SONGID, -1);
        String room_curr = pref.getString(PREFS_CURRENT, "");
        // Stays empty when the current room is not one of "1" to "5"; a listed room whose IP key
        // was never stored yields null here.
        String ip_str_global = "";

        // pick the IP address of the currently selected room
        if( room_curr.compareTo("1") == 0)
            ip_str_global = pref.getString(PREFS_IP1, null);
        else if (room_curr.compareTo("2") == 0)
            ip_str_global = pref.getString(PREFS_IP2, null);
        else if (room_curr.compareTo("3") == 0)
            ip_str_global = pref.getString(PREFS_IP3, null);
        else if (room_curr.compareTo("4") == 0)
            ip_str_global = pref.getString(PREFS_IP4, null);
        else if (room_curr.compareTo("5") == 0)
            ip_str_global = pref.getString(PREFS_IP5, null);

        JSONObject obj = null;
        try {
            obj = (JSONObject) data.get(pos);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates and caches child views only for a fresh row; recycled rows reuse the ViewHolder
        // stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_element_webradio, parent, false);

            holder = new ViewHolder();
            holder.aq = new AQuery(convertView);

            holder.textView = (TextView) convertView.findViewById(R.id.label);
            holder.textView_small = (TextView) convertView.findViewById(R.id.small_line);
            holder.folder_song = (ImageView) convertView.findViewById(R.id.folder_song);
            holder.add = (Button) convertView.findViewById(R.id.add_playlist_button);
            holder.addBackground = holder.add.getBackground();
            holder.delete = (Button) convertView.findViewById(R.id.delete_button);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Made again on every call, so aq always wraps the row view being returned.
        holder.aq = new AQuery(convertView);
        // Restores the add button's original look before the type checks below, because category
        // rows set it invisible and a recycled row would otherwise keep that state.
        holder.add.setBackgroundDrawable(holder.addBackground);

        // A TextView must be selected for a marquee ellipsize to scroll, if the layout sets one.
        holder.textView.setSelected(true);

        String uri = null;
        String title = null;
        String service = null;
        String type = null;

        // Missing keys and JSON nulls both leave the field null; setText(null) then shows an empty
        // label, and the type checks fall through.
        try {
            if(!obj.isNull("title"))
                title = obj.getString("title");

            if(!obj.isNull("type"))
                type = obj.getString("type");

            if(!obj.isNull("uri"))
                uri = obj.getString("uri");

            if(!obj.isNull("service"))
                service = obj.getString("service");

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        holder.textView.setHorizontallyScrolling(true);
        holder.textView.setTextSize(img_size/9);
        holder.textView.setGravity(Gravity.CENTER_VERTICAL);
        holder.textView.setText(title);
        // The second line is a fixed label and does not depend on the entry.
        holder.textView_small.setText("Webradio");

        final String title_f = title;
        final String uri_f = uri;
        final String service_f = service;
        final String type_f = type;

        // The same Picasso chain is used for every type: a bundled drawable, the offline network
        // policy, the same image as the error fallback, no fade, resized to 75% of img_size and
        // center-cropped.
        if(type != null && type.compareTo("song") == 0) {
            Picasso.with(context)
                    .load(R.drawable.ic_song)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .error(R.drawable.ic_song)
                    .noFade()
                    .resize((int)(img_size*0.75),(int)(img_size*0.75))
                    .centerCrop()
                    .into(holder.folder_song);
        }

        else if(type != null && type.compareTo("folder") == 0) {
            Picasso.with(context)
                    .load(R.drawable.ic_folder)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .error(R.drawable.ic_folder)
                    .noFade()
                    .resize((int)(img_size*0.75),(int)(img_size*0.75))
                    .centerCrop()
                    .into(holder.folder_song);
        }

        else if(type != null && type.compareTo("playlist") == 0) {
            Picasso.with(context)
                    .load(R.drawable.ic_playlist_folder)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .error(R.drawable.ic_playlist_folder)
                    .noFade()
                    .resize((int)(img_size*0.75),(int)(img_size*0.75))
                    .centerCrop()
                    .into(holder.folder_song);
        }

        else if(type != null && type.compareTo("mywebradio-category") == 0) {
            Picasso.with(context)
                    .load(R.drawable.ic_heart_line)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .error(R.drawable.ic_heart_line)
                    .noFade()
                    .resize((int)(img_size*0.75),(int)(img_size*0.75))
                    .centerCrop()
                    .into(holder.folder_song);

            // Category rows have no add action, so the button is hidden to match the click
            // handler, which ignores this type.
            holder.add.setBackgroundResource(R.drawable.invisible);
        }

        else if(type != null && type.compareTo("radio-favourites") == 0) {
            Picasso.with(context)
                    .load(R.drawable.ic_heart)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .error(R.drawable.ic_heart)
                    .noFade()
                    .resize((int)(img_size*0.75),(int)(img_size*0.75))
                    .centerCrop()
                    .into(holder.folder_song);

            holder.add.setBackgroundResource(R.drawable.invisible);
        }

        else if(type != null && type.compareTo("radio-category") == 0) {

            // Among radio categories only the uri "radio/byCountry" gets its own icon; any other
            // uri, including null, gets the globe.
            if(uri != null && uri.compareTo("radio/byCountry") == 0){
                Picasso.with(context)
                        .load(R.drawable.ic_dirble)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .error(R.drawable.ic_dirble)
                        .noFade()
                        .resize((int)(img_size*0.75),(int)(img_size*0.75))
                        .centerCrop()
                        .into(holder.folder_song);

                holder.add.setBackgroundResource(R.drawable.invisible);
            }
            else {
                Picasso.with(context)
                        .load(R.drawable.ic_globe)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .error(R.drawable.ic_globe)
                        .noFade()
                        .resize((int)(img_size*0.75),(int)(img_size*0.75))
                        .centerCrop()
                        .into(holder.folder_song);

                holder.add.setBackgroundResource(R.drawable.invisible);
            }
        }

        else if(type != null && (type.compareTo("webradio") == 0 || type.compareTo("mywebradio") == 0)) {
            Picasso.with(context)
                    .load(R.drawable.ic_webradio)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .error(R.drawable.ic_webradio)
                    .noFade()
                    .resize((int)(img_size*0.75),(int)(img_size*0.75))
                    .centerCrop()
                    .into(holder.folder_song);
        }

        // Final copy so the anonymous listeners can capture the address resolved for this row.
        final String ip_str = ip_str_global;

        // Dispatch by type: "playlist" calls enqueue_pl; a null type or the three category types
        // do nothing; any other type, such as song, folder or webradio, calls add_queue.
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type_f != null && type_f.compareTo("playlist") == 0) {
                    Log.e("log_tag", "called enqueue_pl: " + type_f);
                    enqueue_pl(ip_str, uri_f, title_f, service_f);
                }
                else if (! (type_f == null || type_f.compareTo("mywebradio-category") == 0 || type_f.compareTo("radio-favourites") == 0 || type_f.compareTo("radio-category") == 0) && type_f != null )
                {
                    add_queue(ip_str, uri_f, title_f, service_f);
                }
            }
        });


        // Asks for confirmation first; only the positive button removes the radio, while the
        // negative button just closes the dialog.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setIcon(R.drawable.ic_radio)
                        .setCancelable(true)
                        .setTitle(R.string.radio_delete_myradio_title)
                        .setMessage(R.string.radio_delete_myradio_field)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // The toast below is shown right after the send, not after
                                        // any reply from the player.
                                        remove_radio(ip_str, uri_f, title_f, service_f);

                                        ((Activity)context).runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast toast_err = Toast.makeText(context, R.string.radio_delete_myradio, Toast.LENGTH_SHORT);
                                                toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                                                toast_err.setDuration(Toast.LENGTH_SHORT);
                                                toast_err.show();
                                            }});
                                    }
                                })
                        .setNegativeButton(R.string.no, null)
                        .show();}
        });

        return convertView;
    }

    /**
     * Sends an "addToQueue" event carrying uri, title and service, then waits for one "pushQueue"
     * reply to close the connection and confirm with a toast.
     */
    public void add_queue(String ip_str, String uri, String title, String service)
    {
        String server_url = "http://" + ip_str + ":3000";

        final Volumio_ms internal_msocket = new Volumio_ms(server_url);

        JSONObject function_addsong = null;

        try
        {
            function_addsong = new JSONObject();
            // String.valueOf turns a null field into the text "null", so the payload always has
            // all three keys; a null title is sent as "null".
            function_addsong.put("uri", String.valueOf(uri));
            function_addsong.put("title", String.valueOf(title));
            function_addsong.put("service", String.valueOf(service));

            Log.e("log_tag", "MyJSONArray datbase library - function_addsong: " + function_addsong);
        }
        catch(JSONException e)
        {
            Log.e("log_tag", "MyJSONArray datbase library - error on JSON function_add_song:" + e);
            e.printStackTrace();
        }

        // Nothing is sent if building the payload failed, but the reply listener below is still
        // registered.
        if (function_addsong != null) {

            Log.e("log_tag", "Send attemptSend(\"addToQueue\"," + function_addsong + "   );" );
            internal_msocket.attemptSend("addToQueue", function_addsong);
        }
        else
        {
            Log.e("log_tag", "MyJSONArray datbase library - function_addsong IS NULL");
        }

        // The listener is one-shot: the first "pushQueue" unregisters it and closes this
        // connection before the toast is posted to the UI thread.
        internal_msocket.mSocket.on("pushQueue", new Emitter.Listener() {

            @Override
            public void call(Object... args)
            {
                internal_msocket.mSocket.off("pushQueue");
                // Each call owns its own Volumio_ms, so closing it here does not affect other
                // requests.
                internal_msocket.Close_volumio_ms();

                ((Activity)context).runOnUiThread(new Runnable() {
                    public void run() {

                        Toast toast_err = Toast.makeText(context, R.string.add, Toast.LENGTH_SHORT);
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();
                    }});
            }
        });
    }

    /**
     * Removes a saved web radio by name, using the row title as the name, then opens
     * Webradio_first_activity_1_new for the same address.
     */
    public void remove_radio(String ip_str, String uri, String title, String service)
    {
        String server_url = "http://" + ip_str + ":3000";

        final Volumio_ms internal_msocket = new Volumio_ms(server_url);

        JSONObject function_removeradio = null;

        try
        {
            function_removeradio = new JSONObject();
            function_removeradio.put("name", String.valueOf(title));
        }
        catch(JSONException e)
        {
            Log.e("log_tag", "MyJSONArray MYWebradio - error on JSON function_remove_radio:" + e);
            e.printStackTrace();
        }

        if (function_removeradio != null) {

            internal_msocket.attemptSend("removeWebRadio", function_removeradio);

            // -1 is passed on when no current song id was ever stored.
            int id_int = pref.getInt(PREFS_CURR_SONGID, -1);

            // Started right after the send with no wait for a reply, so the next screen may load
            // before the removal is applied.
            Intent intent = new Intent(context, Webradio_first_activity_1_new.class);
            intent.putExtra("ip", ip_str);
            intent.putExtra("songid", id_int);
            context.startActivity(intent);
        }
        else
        {
            Log.e("log_tag", "MyJSONArray datbase library - function_removeradio IS NULL");
        }
    }

    /**
     * Queues a whole playlist with an "enqueue" event keyed by its name, which is the row title;
     * reply handling is the same as in add_queue.
     */
    public void enqueue_pl(String ip_str, String uri, String title, String service)
    {
        String server_url = "http://" + ip_str + ":3000";

        final Volumio_ms internal_msocket = new Volumio_ms(server_url);

        JSONObject function_addpl = null;

        try
        {
            function_addpl = new JSONObject();
            function_addpl.put("name", String.valueOf(title));
            Log.e("log_tag", "MyJSONArray datbase library - function_addsong: " + function_addpl);
        }
        catch(JSONException e)
        {
            Log.e("log_tag", "MyJSONArray datbase library - error on JSON function_add_song:" + e);
            e.printStackTrace();
        }

        if (function_addpl != null) {

            Log.e("log_tag", "Send attemptSend(\"enqueue\"," + function_addpl + "   );" );
            internal_msocket.attemptSend("enqueue", function_addpl);
        }
        else
        {
            Log.e("log_tag", "MyJSONArray datbase library - function_addpl IS NULL");
        }

        internal_msocket.mSocket.on("pushQueue", new Emitter.Listener() {

            @Override
            public void call(Object... args)
            {
                // Same one-shot pattern as add_queue: unregister, close this connection, then show
                // the toast on the UI thread.
                internal_msocket.mSocket.off("pushQueue");
                internal_msocket.Close_volumio_ms();

                ((Activity)context).runOnUiThread(new Runnable() {
                    public void run() {

                        Toast toast_err = Toast.makeText(context, R.string.add, Toast.LENGTH_SHORT);
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();

                    }});
            }
        });
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById; addBackground
     * holds the add button's background from inflation, used to undo the invisible state set for
     * category rows.
     */
    private static class ViewHolder {
        public AQuery aq;
        public TextView textView;
        public TextView textView_small;
        public ImageView folder_song;
        public Button add;
        public Drawable addBackground;
        public Button delete;
    }
}
