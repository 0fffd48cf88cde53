/*
 * Binds each entry of a JSON array of browse results (songs, folders, playlists, radio categories
 * and stations, or top-level sections) to a recycled list row, choosing the row's text, icon and
 * add-button look from the entry's type, service and uri fields. Every bind reads the current room
 * number and that room's server IP from shared preferences. Album-art URLs that are not absolute
 * are rebuilt against that IP and loaded by Picasso, cache first and then network, behind a tag
 * check that keeps recycled rows from showing stale art. The add button's click sends the entry to
 * the server through a new Volumio_ms connection (add_queue, or enqueue_pl for playlists), which
 * closes itself after the first pushQueue reply and then shows a toast.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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

/**
 * The context passed in must be an Activity for the add buttons to work, since the socket replies
 * are posted back through a cast to Activity.
 */
public class MyJSONArrayAdapter_datbase_1_library_playlists extends BaseAdapter {

    /**
     * Opened once in the constructor and read again on every getView, so a change of room or IP
     * shows up on the next bind without rebuilding the adapter.
     */
    SharedPreferences pref;
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String PREFS_CURR_SONGID = "prefssongid";
    /**
     * Holds the selected room as a string; getView only recognises "1" through "5" and picks the
     * matching PREFS_IPn key from it.
     */
    public static final String PREFS_CURRENT = "prefsCurrent";
    public static final String PREFS_IP_ARRAY = "prefsIparray";
    public static final String PREFS_IP1 = "prefsIp1";
    public static final String PREFS_IP2 ="prefsIp2";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_IP4 ="prefsIp4";
    public static final String PREFS_IP5 = "prefsIp5";
    /**
     * Same value as Context.MODE_PRIVATE, so the preference file is private to the app.
     */
    private static final int MODE_PRIVATE = 0;

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById; aq is
     * rebuilt on every bind, the other fields only on inflate.
     */
    private static class ViewHolder {
        public TextView textView;
        public TextView textView_small;
        public TextView textView_duration;
        public AQuery aq;
        public ImageView folder_song;
        public ProgressBar myProgressBar;
        public Button add;
        /**
         * The add button's background as inflated, kept so a recycled row whose button was hidden
         * with the invisible drawable can get its original look back.
         */
        public Drawable add_bg;
    }


    private final Context context;
    JSONArray data = null;
    /**
     * Edge length in pixels for album art; built-in icons use 75 percent of it and the title text
     * size is derived from it, e.g. 60 gives 45-pixel icons and text size 6.
     */
    int img_size = 60;

    /**
     * data is kept as given, not copied, so later changes to the array appear on the next refresh;
     * the shared preferences are opened here once.
     */
    public MyJSONArrayAdapter_datbase_1_library_playlists(Context context, int img_size,
                                  JSONArray data) {
        this.context = context;
        this.data = data;
        this.img_size=img_size;
        pref = this.context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int position) {

        JSONObject jsonObject = null;
        try {
            jsonObject = data.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public long getItemId(int position) {
        // Row IDs are just positions, so an ID names a slot in the list, not a particular entry.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Unlike getCount, this also copes with a null array and reports it as empty.
        return data == null || data.length() == 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int pos = position;

        int songid = pref.getInt(PREFS_CURR_SONGID,-1);

        String ip_str_global=null;

        // Any value other than "1" to "5", including the empty default, leaves ip_str_global as
        // the empty string, so server URLs get no host.
        String room_curr = pref.getString(PREFS_CURRENT,"");

        if(room_curr.compareTo("1")==0){
            ip_str_global = pref.getString(PREFS_IP1,null);
        }else{
            if(room_curr.compareTo("2")==0){
                ip_str_global = pref.getString(PREFS_IP2,null);
            }else{
                if(room_curr.compareTo("3")==0){
                    ip_str_global = pref.getString(PREFS_IP3,null);
                }else{
                    if(room_curr.compareTo("4")==0){
                        ip_str_global = pref.getString(PREFS_IP4,null);
                    }else{
                        if(room_curr.compareTo("5")==0){
                            ip_str_global = pref.getString(PREFS_IP5,null);
                        }else{ip_str_global = "";}
                    }
                }
            }
        }

        JSONObject obj = null; //initialization of JSONObject
        try {
            obj = (JSONObject) data.get(pos);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder = null;

        // A new row is inflated only when nothing is recycled; otherwise the holder stored in the
        // tag is reused and every field must be overwritten below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_element_playlist_test_2,
                    parent, false);
            holder = new ViewHolder();
            holder.aq = new AQuery(convertView);
            holder.textView = (TextView) convertView.findViewById(R.id.label);
            holder.textView_small = (TextView) convertView.findViewById(R.id.small_line);
            holder.textView_duration = (TextView) convertView.findViewById(R.id.duration);
            holder.folder_song = (ImageView)convertView.findViewById(R.id.folder_song);
            holder.add = (Button)convertView.findViewById(R.id.add_playlist_button);
            // Captured only at inflate time, before any bind can swap the background, so it is
            // always the layout's own drawable.
            holder.add_bg = holder.add.getBackground();
            holder.myProgressBar = (ProgressBar)convertView.findViewById(R.id.progress_song);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.aq = new AQuery(convertView);

        holder.textView.setSelected(true);

        // All fields default to null, and a key that is absent or JSON null stays null, so each
        // use below must allow for that.
        String title=null,uri=null,service=null,type=null,name=null,artist=null,album=null,album_url=null;

        try {
            if(obj.isNull("title")==false){title=obj.getString("title");}
            if(obj.isNull("type")==false){type=obj.getString("type");}
            if(obj.isNull("uri")==false){uri=obj.getString("uri");}
            if(obj.isNull("service")==false){service=obj.getString("service");}
            if(obj.isNull("name")==false){name=obj.getString("name");}
            if(obj.isNull("artist")==false){artist=obj.getString("artist");}
            if(obj.isNull("album")==false){album=obj.getString("album");}
            if(obj.isNull("albumart")==false){album_url=obj.getString("albumart");
                if(album_url.length()>4){if(album_url.substring(0,4).compareTo("http")!=0){album_url="http://"+ip_str_global+album_url;}}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These resets undo what an earlier bind of a recycled row may have done: a visible
        // spinner or a button hidden with the invisible drawable.
        holder.myProgressBar.setVisibility(View.GONE);
        holder.add.setBackgroundDrawable(holder.add_bg);
        // The tag records which art URL this row is meant to show now; the async loaders below
        // compare against it before drawing.
        holder.folder_song.setTag(R.id.folder_song, album_url);

        holder.textView.setHorizontallyScrolling(true);


        // With neither artist nor album, both small lines are cleared and the title is enlarged
        // and centred vertically, e.g. img_size 60 gives integer division 60/9 = 6.
        if((album==null || album.compareTo("")==0) && (artist==null || artist.compareTo("")==0)){
            holder.textView_small.setText(null);
            holder.textView_duration.setText(null);
            holder.textView.setTextSize(img_size/9);
            holder.textView.setGravity(Gravity.CENTER_VERTICAL);
        }else{
            if(artist!=null){holder.textView_small.setText(artist);}else{holder.textView_small.setText(null);}
            if(album!=null) {holder.textView_duration.setText(album);}else{holder.textView_duration.setText(null);}
        }

        // Final copies captured by the click listener, so a click uses the values from this bind.
        final String title_f=title,uri_f=uri,service_f=service,type_f=type;

        holder.textView.setText(title);

        // Entries with a type are browse items; entries without one fall to the else branch at the
        // end and are treated as top-level sections.
        if(type!=null){
            if(type.compareTo("song")==0){
                // Songs are told apart by service: youtube and webradio get fixed icons, mpd may
                // carry album art, and other services set no icon in this branch.
                if(service.compareTo("youtube")==0){
                    Picasso.with(context).load(R.drawable.ic_tube)
                            .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_tube)
                            .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                            .into(holder.folder_song);
                }else{
                    if(service.compareTo("webradio")==0){
                        Picasso.with(context).load(R.drawable.ic_webradio)
                                .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_webradio)
                                .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                .into(holder.folder_song);
                        holder.textView_small.setText("Webradio");
                    }else {
                        if(service.compareTo("mpd")==0){
                            // For mpd songs with neither artist nor album, placeholder lines
                            // replace the blanks that were set above.
                            if((album==null || album.compareTo("")==0) && (artist==null || artist.compareTo("")==0)){
                                holder.textView_small.setText("Artist not available");
                                holder.textView_duration.setText("Album not available");
                            }
                            // No usable art URL means a fixed song icon; otherwise the art is
                            // loaded in the async chain below with a spinner shown meanwhile.
                            if (album_url==null || album_url.compareTo("")==0) {
                                Picasso.with(context).load(R.drawable.ic_song)
                                        .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_song)
                                        .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                        .into(holder.folder_song);
                            } else {
                                // The holder is copied to a final local so the anonymous task and
                                // its callbacks can reach it after getView returns.
                                final ViewHolder holder1 = holder;
                                new AsyncTask<String, Void, String>() {
                                    @Override
                                    protected void onPreExecute() {
                                        // Runs on the UI thread before the task starts, tinting
                                        // and showing the spinner that each load callback hides
                                        // again.
                                        holder1.myProgressBar.getIndeterminateDrawable()
                                                .setColorFilter(Color.parseColor("#28626C"),
                                                        PorterDuff.Mode.MULTIPLY);
                                        holder1.myProgressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    protected String doInBackground(String... params) {
                                        // The background step only applies a permit-all StrictMode
                                        // policy to its worker thread and passes the URL through
                                        // unchanged to onPostExecute.
                                        String album_url_f = params[0];
                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);
                                        return album_url_f;
                                    }

                                    @Override
                                    protected void onPostExecute(final String album_url_f) {
                                        // If the row was rebound to another entry while the task
                                        // ran, its tag holds a different URL and this stale load
                                        // is dropped, so recycled rows never show the wrong art.
                                        if(!album_url_f.equals(holder1.folder_song.getTag(R.id.folder_song))){return;}
                                        // try the offline cache first, then fall back to the network
                                        Picasso.with(context).load(album_url_f)
                                                .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_song)
                                                .noFade().resize(img_size,img_size).centerCrop()
                                                .into(holder1.folder_song, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        holder1.myProgressBar.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        // Only reached when the art is not in Picasso's
                                                        // cache; the same request is retried with the
                                                        // network allowed.
                                                        Picasso.with(context).load(album_url_f)
                                                                .error(R.drawable.ic_song)
                                                                .noFade().resize(img_size,img_size).centerCrop()
                                                                .into(holder1.folder_song, new Callback() {
                                                                    @Override
                                                                    public void onSuccess() {
                                                                        holder1.myProgressBar.setVisibility(View.GONE);
                                                                    }

                                                                    @Override
                                                                    public void onError() {
                                                                        // Both attempts failed, so the song icon is set as
                                                                        // the view's background and the spinner is hidden.
                                                                        holder1.folder_song.setBackgroundResource(R.drawable.ic_song);
                                                                        holder1.myProgressBar.setVisibility(View.GONE);
                                                                    }
                                                                });
                                                    }
                                                });
                                    }
                                }.execute(album_url);

                            }
                        }
                    }
                }

            }else{
                // Folders and removable disks first clear the image through AQuery, then choose an
                // icon by uri; a null uri leaves the image cleared.
                if(type.compareTo("folder")==0 || type.compareTo("remdisk")==0){
                    holder.aq.id(holder.folder_song).image(R.drawable.invisible);
                    if(uri!=null){
                        if(uri.compareTo("music-library/NAS")==0){
                            Picasso.with(context).load(R.drawable.ic_nas)
                                    .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_nas)
                                    .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                    .into(holder.folder_song);
                        }else{
                            if(uri.compareTo("music-library/USB")==0){
                                Picasso.with(context).load(R.drawable.ic_usb)
                                        .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_usb)
                                        .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                        .into(holder.folder_song);
                            }else{
                                Picasso.with(context).load(R.drawable.ic_folder)
                                        .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_folder)
                                        .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                        .into(holder.folder_song);
                                // Only the generic-folder case hides the spinner here; it was
                                // already hidden by the reset near the top of getView.
                                holder.myProgressBar.setVisibility(View.GONE);
                            }

                        }

                    }
                }else{
                    // Playlists get a fixed icon and keep the add button, whose click calls
                    // enqueue_pl.
                    if(type.compareTo("playlist")==0){
                        Picasso.with(context).load(R.drawable.ic_playlist_folder)
                                .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_playlist_folder)
                                .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                .into(holder.folder_song);
                    }else{
                        // Radio category and favourites rows hide the add button, and their clicks
                        // do nothing, because they are groupings rather than playable items.
                        if(type.compareTo("mywebradio-category")==0){
                            Picasso.with(context).load(R.drawable.ic_heart_line)
                                    .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_webradio)
                                    .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                    .into(holder.folder_song);
                            holder.add.setBackgroundResource(R.drawable.invisible);
                        }else{
                            if(type.compareTo("radio-favourites")==0){
                                Picasso.with(context).load(R.drawable.ic_heart)
                                        .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_webradio)
                                        .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                        .into(holder.folder_song);
                                holder.add.setBackgroundResource(R.drawable.invisible);
                            }else{
                                if(type.compareTo("radio-category")==0){
                                    // Radio categories are matched on exact uri strings, and any
                                    // uri not listed falls through to the globe icon.
                                    if(uri.compareTo("radio/byCountry")==0){
                                        Picasso.with(context).load(R.drawable.ic_dirble)
                                                .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_webradio)
                                                .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                                .into(holder.folder_song);
                                        holder.add.setBackgroundResource(R.drawable.invisible);
                                    }else{
                                        if(uri.compareTo("radio/selection")==0){
                                            Picasso.with(context).load(R.drawable.ic_volumio_radio)
                                                    .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_webradio)
                                                    .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                                    .into(holder.folder_song);
                                            holder.add.setBackgroundResource(R.drawable.invisible);
                                        }else{
                                            if(uri.compareTo("radio/tunein/local")==0){
                                                Picasso.with(context).load(R.drawable.ic_local_radio)
                                                        .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_webradio)
                                                        .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                                        .into(holder.folder_song);
                                                holder.add.setBackgroundResource(R.drawable.invisible);
                                            }else{
                                                if(uri.compareTo("radio/tunein/popular")==0){
                                                    Picasso.with(context).load(R.drawable.ic_popular_radio)
                                                            .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_webradio)
                                                            .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                                            .into(holder.folder_song);
                                                    holder.add.setBackgroundResource(R.drawable.invisible);
                                                }else{
                                                    if(uri.compareTo("radio/tunein/best")==0){
                                                        Picasso.with(context).load(R.drawable.ic_best_radio)
                                                                .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_webradio)
                                                                .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                                                .into(holder.folder_song);
                                                        holder.add.setBackgroundResource(R.drawable.invisible);
                                                    }else{
                                                        Picasso.with(context).load(R.drawable.ic_globe)
                                                                .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_webradio)
                                                                .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                                                .into(holder.folder_song);
                                                        holder.add.setBackgroundResource(R.drawable.invisible);
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }else{
                                    // Stations show "Webradio" as the second line; mywebradio
                                    // entries always get the default icon, while other stations
                                    // load their art when an art URL is present.
                                    if(type.compareTo("webradio")==0 || type.compareTo("mywebradio")==0){

                                        holder.textView_small.setText("Webradio");
                                        if (album_url==null || type.compareTo("mywebradio")==0 || album_url.compareTo("")==0) {
                                            Picasso.with(context).load(R.drawable.ic_webradio)
                                                    .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_webradio)
                                                    .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                                    .into(holder.folder_song);
                                        } else {
                                            final ViewHolder holder1 = holder;
                                            new AsyncTask<String, Void, String>() {
                                                @Override
                                                protected void onPreExecute() {
                                                    holder1.myProgressBar.getIndeterminateDrawable()
                                                            .setColorFilter(Color.parseColor("#28626C"),
                                                                    PorterDuff.Mode.MULTIPLY);
                                                    holder1.myProgressBar.setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                protected String doInBackground(String... params) {
                                                    String album_url_f = params[0];
                                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                                    StrictMode.setThreadPolicy(policy);
                                                    return album_url_f;
                                                }

                                                @Override
                                                protected void onPostExecute(final String album_url_f) {
                                                    // Same stale-row guard as for songs: art for a row
                                                    // rebound in the meantime is discarded.
                                                    if(!album_url_f.equals(holder1.folder_song.getTag(R.id.folder_song))){return;}
                                                    // try the offline cache first, then fall back to the network
                                                    Picasso.with(context).load(album_url_f)
                                                            .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_webradio)
                                                            .noFade().resize(img_size,img_size).centerCrop()
                                                            .into(holder1.folder_song, new Callback() {
                                                                @Override
                                                                public void onSuccess() {
                                                                    holder1.myProgressBar.setVisibility(View.GONE);
                                                                }

                                                                @Override
                                                                public void onError() {
                                                                    // Network retry after a cache miss; on a second
                                                                    // failure the webradio icon becomes the background
                                                                    // instead.
                                                                    Picasso.with(context).load(album_url_f)
                                                                            .error(R.drawable.ic_webradio)
                                                                            .noFade().resize(img_size,img_size).centerCrop()
                                                                            .into(holder1.folder_song, new Callback() {
                                                                                @Override
                                                                                public void onSuccess() {
                                                                                    holder1.myProgressBar.setVisibility(View.GONE);

                                                                                }

                                                                                @Override
                                                                                public void onError() {
                                                                                    holder1.folder_song.setBackgroundResource(R.drawable.ic_webradio);
                                                                                    holder1.myProgressBar.setVisibility(View.GONE);
                                                                                }
                                                                            });
                                                                }
                                                            });
                                                }
                                            }.execute(album_url);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }else{
            // Untyped entries show name in place of title and never show the add button; the icon
            // is picked from fixed section uris, and an unmatched or null uri sets no icon.
            holder.add.setBackgroundResource(R.drawable.invisible);
            if(name!=null){holder.textView.setHorizontallyScrolling(true); holder.textView.setText(name);
            }
            holder.add.setBackgroundResource(R.drawable.invisible);
            if(uri!=null){
                if(uri.compareTo("playlists")==0){
                    Picasso.with(context).load(R.drawable.ic_pl_page)
                            .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_pl_page)
                            .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                            .into(holder.folder_song);
                }else{
                    if(uri.compareTo("music-library")==0){
                        Picasso.with(context).load(R.drawable.ic_folder)
                                .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_folder)
                                .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                .into(holder.folder_song);
                    }else{
                        if(uri.compareTo("albums://")==0){
                            Picasso.with(context).load(R.drawable.ic_album)
                                    .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_album)
                                    .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                    .into(holder.folder_song);
                        }else{
                            if(uri.compareTo("artists://")==0){
                                Picasso.with(context).load(R.drawable.ic_singer)
                                        .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_singer)
                                        .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                        .into(holder.folder_song);
                            }else{
                                if(uri.compareTo("Last_100")==0){
                                    Picasso.with(context).load(R.drawable.ic_last_100)
                                            .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.ic_last_100)
                                            .noFade().resize((int)(img_size*0.75),(int)(img_size*0.75)).centerCrop()
                                            .into(holder.folder_song);
                                }
                            }
                        }
                    }
                }
            }
        }



        // Captured as final so the click handler uses the IP resolved for this bind, not one read
        // at click time.
        final String ip_str_f=ip_str_global;

        // A new listener replaces the one from the previous bind of a recycled row, so each button
        // acts for the entry it now shows.
        holder.add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(type_f!=null){
                    if(type_f.compareTo("playlist")==0){
                        enqueue_pl(ip_str_f,uri_f,title_f,service_f);
                    }else{
                        // These category types have no click action; untyped entries are already
                        // excluded by the null check above.
                        if(type_f.compareTo("mywebradio-category")==0 || type_f.compareTo("radio-favourites")==0 || type_f.compareTo("radio-category")==0){

                        }
                        else{
                            if(type_f!=null){

                                add_queue(ip_str_f,uri_f,title_f,service_f);

                            }

                        }
                    }
                }
            }
        });

        return convertView;
    }






    /**
     * Opens a fresh Volumio_ms connection to port 3000 of the given IP, sends one addToQueue
     * request and waits for the first pushQueue reply to close it again.
     */
    public void add_queue(String ip_str, String uri, String title,String service){

        final String server_url = "http://"+ip_str+":3000";

        final Volumio_ms internal_msocket = new Volumio_ms(server_url);

        JSONObject function_addsong = null;

        try {
            function_addsong = new JSONObject();
            // String.valueOf turns a null argument into the text "null", so missing fields are
            // sent as that string rather than omitted.
            function_addsong.put("uri", String.valueOf(uri));
            function_addsong.put("title", String.valueOf(title));
            function_addsong.put("service", String.valueOf(service));
        } catch (JSONException e) {
            function_addsong = null;
            e.printStackTrace();
        }
        // When the payload could not be built, nothing is sent and only a log line is written; the
        // reply listener is still registered.
        if(function_addsong!=null){
            internal_msocket.attemptSend("addToQueue", function_addsong);
        } else{
            Log.e("log_tag", "MyJSONArray datbase library - function_addsong IS NULL");}

        // The listener is registered after the send and is tied to this one connection instance,
        // so each call to add_queue waits on its own socket.
        internal_msocket.mSocket.on("pushQueue", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Removing the listener and closing the socket on the first reply makes this
                // one-shot, so later pushQueue events on the same socket are not handled.
                internal_msocket.mSocket.off("pushQueue");
                internal_msocket.Close_volumio_ms();
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast_err = Toast.makeText(context, R.string.add, Toast.LENGTH_SHORT);
                        toast_err.setGravity(Gravity.BOTTOM| Gravity.CENTER, 0, 50);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();
                    }
                });
            }
        });

    }

    /**
     * Works like add_queue but sends an enqueue request carrying only the playlist name, taken
     * from the row's title; uri and service are received but not put in the payload.
     */
    public void enqueue_pl(String ip_str, String uri, String title,String service){

        final String server_url = "http://"+ip_str+":3000";

        final Volumio_ms internal_msocket = new Volumio_ms(server_url);

        JSONObject function_addpl= null;
        try {
            function_addpl = new JSONObject();
            // A null title is sent as the text "null" by String.valueOf.
            function_addpl.put("name", String.valueOf(title));
        } catch (JSONException e) {
            function_addpl = null;
            Log.e("log_tag", "MyJSONArray datbase library - error on JSON function_add_song:" + e);
            e.printStackTrace();
        }
        if(function_addpl!=null){internal_msocket.attemptSend("enqueue", function_addpl);}
        else{Log.e("log_tag", "MyJSONArray datbase library - function_addpl IS NULL");}

        // The socket callback can run off the main thread, so the confirmation toast is posted
        // through runOnUiThread, which needs context to be an Activity.
        internal_msocket.mSocket.on("pushQueue", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                internal_msocket.mSocket.off("pushQueue");
                internal_msocket.Close_volumio_ms();
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast_err = Toast.makeText(context, R.string.add, Toast.LENGTH_SHORT);
                        toast_err.setGravity(Gravity.BOTTOM| Gravity.CENTER, 0, 50);
                        toast_err.setDuration(Toast.LENGTH_SHORT);
                        toast_err.show();
                    }
                });
            }
        });

    }


}
