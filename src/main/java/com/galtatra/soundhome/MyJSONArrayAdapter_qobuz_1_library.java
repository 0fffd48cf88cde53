/*
 * A list adapter that turns a JSONArray of library entries into rows showing a title, a subtitle,
 * a duration or service label, a cover image and an add button. Each getView call reads the
 * current room from shared preferences to pick a server address, which is used both to complete
 * relative cover art paths and to build the socket URL. Cover images go through Picasso, first
 * from the cache only and then from the network if that fails. Tapping the add button sends an
 * "addToQueue" message over a new Volumio_ms connection, which is closed when the first
 * "pushQueue" event arrives, and a toast is then shown.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJSONArrayAdapter_qobuz_1_library extends BaseAdapter {
    /**
     * Backing rows, held by reference; getView casts each element to JSONObject.
     */
    JSONArray data = null;
    private final Context context;
    /**
     * Replaced by the constructor argument and used as Picasso's target width and height.
     */
    int img_size = 60;               //bitmaps width and height in pixels
    // Global shared preferences
    SharedPreferences pref;
    /**
     * Same value as Context.MODE_PRIVATE, so the preferences file is private to the app.
     */
    private static final int MODE_PRIVATE = 0;
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Keys for the server address of rooms 1 to 5; getView picks one by the value stored under
     * PREFS_CURRENT.
     */
    public static final String PREFS_IP1 = "prefsIp1";
    public static final String PREFS_IP2 = "prefsIp2";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_IP4 = "prefsIp4";
    public static final String PREFS_IP5 = "prefsIp5";
    public static final String PREFS_CURR_SONGID = "prefssongid";
    public static final String PREFS_CURRENT = "prefsCurrent";
    public static final String PREFS_IP_ARRAY = "prefsIparray";

    /*
        Constructor : gets the data is parsed in the JSONArray form
     */
    public MyJSONArrayAdapter_qobuz_1_library(Context context_, int img_size_, JSONArray data_ ) {
        context = context_;
        data = data_;
        img_size = img_size_;

        // Shared Preferences
        pref = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int partition) {
        JSONObject obj = null;
        try {
            // org.json throws JSONException for an out-of-range index or a non-object element;
            // that is printed and null is returned instead.
            obj = data.getJSONObject(partition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public long getItemId(int partition) {
        // The position is the id, so the stable ids promised below hold only while the array is
        // not reordered.
        return partition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // return true if source array is null or empty
        return ((data==null || data.length()==0));
    }

    //---HOLDER
    private static class ViewHolder{
        public TextView  textView;             //Title
        public TextView  textView_small;       //Album - artist, or kind of item
        public TextView  textView_duration;    //Duration, or service
        public ImageView folder_song;          //Album's cover image
        public Button    add;              //"Add to queue" button
        /**
         * Shown before each cover load and hidden by every Picasso callback.
         */
        public ProgressBar myProgressBar;
        public AQuery aq;
        String type_;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int pos = position;
        final ViewHolder holder;
        String title;
        String uri;
        String service;
        String type;
        String duration;
        String artistname;               //artist
        String albumtitle;            //album
        String album_url;
        JSONObject obj = null;
        // Room "1" to "5" selects the address under PREFS_IP1 to PREFS_IP5, which is null if it
        // was never saved; any other room value gives an empty address. Final so the AsyncTask and
        // click listener can capture it.
        final String ip_str;
        final String room_curr;


        //get Current song id
        pref.getInt(PREFS_CURR_SONGID, -1);
        //get current room
        room_curr = pref.getString(PREFS_CURRENT,"");
        //get server IP_
        if(room_curr.compareTo("1")==0) ip_str = pref.getString(PREFS_IP1,null);
        else if(room_curr.compareTo("2")==0) ip_str = pref.getString(PREFS_IP2,null);
        else if(room_curr.compareTo("3")==0) ip_str = pref.getString(PREFS_IP3,null);
        else if(room_curr.compareTo("4")==0) ip_str = pref.getString(PREFS_IP4,null);
        else if(room_curr.compareTo("5")==0) ip_str = pref.getString(PREFS_IP5,null);
        else ip_str = "";

        //get object
        try { obj = (JSONObject) data.get(pos); }
        catch (JSONException jsonErr) { jsonErr.printStackTrace(); }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Open new convertView (item in the list)
        if (convertView == null) {
            // Inflated only when no recycled row is offered; recycled rows reuse the holder from
            // the tag, so every view field set below must be set again for each position.
            convertView = inflater.inflate(R.layout.list_element_playlist_test, parent, false);
            //---HOLDER
            holder = new ViewHolder();
            holder.aq = new AQuery(convertView);
            holder.textView          = (TextView)  convertView.findViewById(R.id.label);                      // Title
            holder.textView_small    = (TextView)  convertView.findViewById(R.id.small_line);                 //Small line
            holder.textView_duration = (TextView)  convertView.findViewById(R.id.duration);                  //Duration
            holder.folder_song       = (ImageView) convertView.findViewById(R.id.folder_song);               // Image
            holder.add               = (Button)    convertView.findViewById(R.id.delete_button);             // "Add" Button
            // Default icon; it is set again for each row once the service is known.
            holder.add.setBackgroundResource(R.drawable.ic_add);
            holder.myProgressBar     = (ProgressBar) convertView.findViewById(R.id.progress_song);         //ProgressBar
            //---HOLDER---
            convertView.setTag(holder);
        }
        else holder = (ViewHolder)convertView.getTag();
        // A new AQuery is made on every call, for recycled rows as well.
        holder.aq = new AQuery(convertView);
        holder.textView.setSelected(true);              //marquee effect initialization

        //get parsed data
        title         = null;
        uri           = null;
        service       = null;
        type          = null;
        artistname    = null;               //artist
        albumtitle    = null;
        duration      = null;
        album_url     = null;
        // isNull is true both for a missing key and for JSON null, so such fields stay null; a
        // JSONException from getString is only printed and leaves the later fields unset.
        try {
            if (!obj.isNull("title"))        title      = obj.getString("title");
            if (!obj.isNull("type"))         type       = obj.getString("type");
            if (!obj.isNull("uri"))          uri       = obj.getString("uri");
            if (!obj.isNull("service"))      service   = obj.getString("service");
            if (!obj.isNull("audioQuality")) obj.getString("audioQuality");
            if (!obj.isNull("album"))        albumtitle = obj.getString("album");
            if (!obj.isNull("artist"))       artistname = obj.getString("artist");
            if (!obj.isNull("duration"))     duration = obj.getString("duration");
            if (!obj.isNull("albumart") ){
                if(obj.getString("albumart").length()>4 && obj.getString("albumart").substring(0,4).compareTo("http")!=0)
                    album_url  = "http://"+ip_str+obj.getString("albumart");
                else album_url  = obj.getString("albumart");
            }
        } catch (JSONException jsonErr) {   jsonErr.printStackTrace(); }
        //duration calculation
        if(duration!=null && duration.compareTo("")!=0) duration = durationcalculation(Integer.parseInt(duration));
        else duration = "n/a";

        //small line description
        String small_line_def = "Artist n/a - Album n/a";
        String small_line_ = small_line_def;
        // The type sets the subtitle and third column: "item-no-menu" shows FOLDER and the service
        // name, "folder-with-favourites" shows PLAYLIST and the service, and "folder" blanks both;
        // other types keep the default subtitle and the formatted duration.
        if(type!=null && type.compareTo("item-no-menu")==0) {
            small_line_ = "FOLDER";
            duration = service;
        }
        else if ((type!=null && type.compareTo("folder-with-favourites")==0)) {
            small_line_ = "PLAYLIST";
            duration = service;
        }
        else if(type!=null && type.compareTo("folder")==0) {
            small_line_ = "";
            duration = "";
        }
        // Album and artist replace the type-based subtitle whenever both are present and not the
        // literal text "null", folders included; album "A" and artist "B" give "A  -  B".
        if( artistname!=null && artistname.compareTo("null")!=0 && albumtitle!=null && albumtitle.compareTo("null")!=0 )
            small_line_ = albumtitle+"  -  "+artistname;


        //---ASYNCH - to read information and display it on UI thread
        new AsyncTask<String, Void, String>() {
            // Runs on the UI thread before the load, so the spinner is tinted and shown at once.
            @Override
            protected void onPreExecute(){
                holder.myProgressBar.getIndeterminateDrawable().setColorFilter(
                        0xFF28626C,
                        PorterDuff.Mode.MULTIPLY);
                holder.myProgressBar.setVisibility(View.VISIBLE);
            }
            @Override
            protected String doInBackground(String... str_array) {

                String album_url_f = str_array[0];
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                // The URL is passed through unchanged; the image work happens in onPostExecute on
                // the UI thread.
                return album_url_f;
            }
            @Override
            protected void onPostExecute(final String str) {
                //---PICASSO library (to display images)
                Picasso.with(context).load(str)                                                         //load bitmap
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .error(R.drawable.album_example)
                        .noFade()
                        .resize(img_size, img_size).centerCrop()//resize(width, height)
                    .into(holder.folder_song, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The bitmap came from the cache, so no network request is made.
                            holder.myProgressBar.setVisibility(View.GONE);
                        }
                        @Override
                        public void onError() {
                            //not in cache - try again from the network
                            Picasso.with(context).load(str)
                                    .error(R.drawable.album_example)
                                    .noFade()
                                    .resize(img_size, img_size).centerCrop()//resize(width, height)
                                    .into(holder.folder_song, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            holder.myProgressBar.setVisibility(View.GONE);
                                        }
                                        @Override
                                        public void onError() {
                                            // The error drawable is already set as the image by
                                            // the request; it is also set as the background here
                                            // before the spinner is hidden.
                                            holder.folder_song.setBackgroundResource(R.drawable.album_example);
                                            holder.myProgressBar.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    });
            }
        }.execute(album_url);

        //Display all in list TEXTS
        holder.textView.setHorizontallyScrolling(true);
        holder.textView.setText(title );
        holder.textView_small.setText( small_line_ );
        holder.textView_duration.setText( duration );

        //"Add to queue" Button
        final String title_f = title;
        final String uri_f = uri;
        final String service_f = service;
        final String type_f = type;
        final String album_url_f = album_url;

        // Only the background changes here; the click listener below is attached to every row.
        if(service==null) holder.add.setBackgroundResource(R.drawable.invisible);
        else holder.add.setBackgroundResource(R.drawable.ic_add);

        // Each call sets a new listener, replacing the one left by the row's previous position.
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows of type "item-no-menu" are never queued, and rows with a null type are
                // ignored.
                if(type_f!=null && type_f.compareTo("item-no-menu")==0 ) return; //if this is the "folder"
                if(type_f!=null) add_queue(ip_str, uri_f, title_f, service_f, album_url_f);
            }
        });

        return convertView;
    }
    //---MSOCKET-------------------------------------

    public void add_queue(final String ip_str, final String uri_f, final String title_f, final String service_f, final String album_url_f){

        String server_url = "http://"+ip_str+":3000";
        // A new connection is made for each tap and is closed only by the pushQueue handler below.
        final Volumio_ms internal_msocket = new Volumio_ms(server_url);
        JSONObject function_addsong = null;
        try {
            function_addsong = new JSONObject();
            // String.valueOf turns a null field into the text "null" rather than leaving the key
            // out.
            function_addsong.put("uri", String.valueOf(uri_f));
            function_addsong.put("title", String.valueOf(title_f));
            function_addsong.put("albumart", String.valueOf(album_url_f));
            function_addsong.put("service", String.valueOf(service_f));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(function_addsong!=null) internal_msocket.attemptSend("addToQueue",function_addsong);
        else Log.e("log_tag","MyJSONArray datbase library - function_addsong IS NULL");

        // The first pushQueue event removes this listener, closes the connection and posts the
        // confirmation toast. runOnUiThread is used because a toast must be shown on the UI
        // thread, and the cast means the adapter must be built with an Activity.
        internal_msocket.mSocket.on("pushQueue",new Emitter.Listener() {
            @Override
            public void call( Object... args) {
                internal_msocket.mSocket.off("pushQueue");
                internal_msocket.Close_volumio_ms();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Show Toast message
                        Toast toast_err = Toast.makeText(context, R.string.add, Toast.LENGTH_SHORT);
                        // Centred horizontally, 50 pixels above the bottom edge.
                        toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();
                    }
                });

            }
        });
    }



    // formats a duration in seconds as mm:ss
    private static String durationcalculation(int Duration_val ) {
        final int duration_sec, duration_min, duration_min_ost, duration_hour ;
        String str_m, str_s;
        String duration_str ="";
        // Example: 3725 seconds gives 5 seconds and 62 whole minutes.
        duration_sec = Duration_val%60;  //sec
        duration_min = (Duration_val-duration_sec)/60; //min
        duration_min_ost = duration_min%60;  //min ost
        duration_hour = (duration_min-duration_min_ost)/60; //hours

        //preparation to display time text
        if(duration_sec<10) str_s = "0"+String.valueOf(duration_sec);
        else  str_s = String.valueOf(duration_sec);
        duration_str = String.valueOf(duration_min)+":"+str_s;
        if(duration_min<10) str_m = "0"+String.valueOf(duration_min);
        else str_m = String.valueOf(duration_min);
        // Minutes are not folded into hours, so 3725 seconds prints as "62:05"; values under 10
        // get a leading zero, so 65 seconds gives "01:05".
        duration_str = str_m+":"+str_s;

        return duration_str;

    }

}
