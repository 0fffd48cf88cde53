/*
 * Backs a grid of album or artist cells built from a JSON array: each cell shows the entry's title
 * twice and a cover image, and presses either open a song list or start playback. getView reads
 * the selected room from shared preferences to pick the host address and builds a cover URL from
 * the entry's albumart field. If no bitmap is cached for that position, it starts an AsyncTask
 * that loads one off the UI thread. When the entry has no albumart, the task asks a web
 * artist-info service by name and picks an image URL from its reply. Two per-position arrays, urls
 * and bitmapArray, are shared by getView, the tasks and the click handlers, and act as a cache
 * across redraws.
 */
package com.galtatra.soundhome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJSONArrayAdapter_artist_1_grid extends BaseAdapter {

    private final Context context;

    /**
     * Source entries, one per grid cell; a position in this array is also the index into urls and
     * bitmapArray.
     */
    JSONArray data = null;
    /**
     * Edge length in pixels of the square each cover is resized to before cropping; the
     * constructor overwrites this default.
     */
    int img_size = 120;
    /**
     * Per-position cache of the image URL chosen for a cell, filled by the async task and read by
     * the click handler; null means not resolved yet.
     */
    String[] urls = null;
    /**
     * Per-position cache of finished bitmaps, so redrawing a cell that already loaded skips the
     * network.
     */
    Bitmap[] bitmapArray = null;

    // Reading prefs file
    public static final String PREFS_NAME = "MyPrefsFile"; // shared prefs file
    public static final String PREFS_CURR_SONGID = "prefssongid";  // pos in list
    public static final String PREFS_CURRENT = "prefsCurrent"; // selected room
    public static final String PREFS_IP1 = "prefsIp1";  // ip_str1
    public static final String PREFS_IP2 = "prefsIp2";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_IP4 = "prefsIp4";
    public static final String PREFS_IP5 = "prefsIp5";
    public static final String PREFS_IP_ARRAY = "prefsIparray";
    /**
     * Same value as Context.MODE_PRIVATE, so the preferences file is opened private to the app.
     */
    private static final int MODE_PRIVATE = 0;
    SharedPreferences pref;

    /**
     * Both caches are sized once from data.length(), giving every position the adapter reports its
     * own slot; the preferences handle is opened here and reread on each getView call.
     */
    public MyJSONArrayAdapter_artist_1_grid(Context c, int img_size, JSONArray data){
        this.context = c;
        this.data = data;
        this.img_size = img_size;

        pref = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        this.urls = new String[data.length()];
        this.bitmapArray = new Bitmap[data.length()];
    }

    @Override
    public int getCount() {
        return this.data.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject temp = null;
        try {
            temp = this.data.getJSONObject(position);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, which is what hasStableIds relies on as long as data
        // is not reordered.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return(this.data == null || this.data.length() == 0);
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int pos, View rowView, ViewGroup parent) {
        pref.getInt(PREFS_CURR_SONGID, -1);  // pos in list
        String room_curr = pref.getString(PREFS_CURRENT, ""); // 1 2 3 4 5
        String ip_str_global = "";
        if (room_curr.compareTo("1")==0) {
            ip_str_global = pref.getString(PREFS_IP1, null);
        }
        else if (room_curr.compareTo("2")==0) {
            ip_str_global = pref.getString(PREFS_IP2, null);
        }
        else if (room_curr.compareTo("3")==0) {
            ip_str_global = pref.getString(PREFS_IP3, null);
        }
        else if (room_curr.compareTo("4")==0) {
            ip_str_global = pref.getString(PREFS_IP4, null);
        }
        else if (room_curr.compareTo("5")==0) {
            ip_str_global = pref.getString(PREFS_IP5, null);
        }



        JSONObject obj = null;
        try {
            obj = (JSONObject) this.data.get(pos);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        // row for the listview
        this.context.getResources();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Format row to show in list
        rowView = inflater.inflate(R.layout.grid_element_album, parent, false);

        // CACHE list of element in row, to put them in the view
        final ViewHolder holder = new ViewHolder();
        // setting Folder icon and playlist name
        holder.folder_song = (ImageView) rowView.findViewById(R.id.image);
        holder.albumname = (TextView) rowView.findViewById(R.id.albumname);
        holder.artistname = (TextView) rowView.findViewById(R.id.artistname);
        holder.myProgressBar = (ProgressBar) rowView.findViewById(R.id.progress_artist);
        // The holder is captured by the task and both listeners below, so their updates land on
        // this row's views.
        rowView.setTag(holder);

        holder.aq = new AQuery(rowView);

        // get main fields
        String picture_fn = null;
        String title = null, artist = null;
        try {
            if (!obj.isNull("service"))
                obj.getString("service");
            if (!obj.isNull("type"))
                obj.getString("type");
            // A missing title becomes "Album n/a"; after this if/else title is non-null, so the
            // next step copies it into artist and both text lines show the same string.
            if (!obj.isNull("title"))
                title = obj.getString("title");
            else{
                title = "Album n/a";
            }
            if (title != null)
                artist = title;
            else
                artist = "Artist n/a";

            if (!obj.isNull("albumart")) {
                if ((!obj.isNull("service") && obj.getString("service").compareTo("youtube") == 0) || obj.getString("albumart").startsWith("http"))
                    picture_fn = obj.getString("albumart");
                else
                    picture_fn = "http://" + ip_str_global	+ obj.getString("albumart");
            }
            if (!obj.isNull("uri")) {
                obj.getString("uri");
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // Setting text
        holder.albumname.setText(title);
        holder.artistname.setText(artist);

        // Final copy so the anonymous task and its callbacks can read it.
        final String picture_fn_f = picture_fn;

        // Cache hit: the stored bitmap is shown at once and no task is started for this cell.
        if (bitmapArray.length >= pos && bitmapArray[pos] != null  ) { // that means we already have this image
            holder.folder_song.setImageBitmap(bitmapArray[pos]);
        } else {

            try{
                // The task takes the artist name as its only parameter and returns the URL it
                // settled on; doInBackground runs off the UI thread, while onPreExecute and
                // onPostExecute run on it, so only those two touch views.
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        // Change colour
                        holder.myProgressBar.getIndeterminateDrawable().setColorFilter(0xff28626c, PorterDuff.Mode.MULTIPLY);
                        // The spinner stays visible until onPostExecute finds a bitmap for this
                        // position.
                        holder.myProgressBar.setVisibility(View.VISIBLE);

                    }

                    @Override
                    protected String doInBackground(String... params) {
                        String artist_url = null;
                        // No library cover: look for a remote artist image, first reusing a URL
                        // cached by an earlier task for this position.
                        if (picture_fn_f == null) { // Then there is no image in volumio library for the album
                            // Get the image for each artist
                            StrictMode.ThreadPolicy policy2AP = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy2AP);

                            // Here check if the image url already exist in the array
                            if (urls.length >= pos && urls[pos] != null) {
                                // If already in the array take it from there
                                artist_url = urls[pos];
                            } else {
                                // If not, have to go online to find the artist image
                                String artist = params[0];
                                String lastfm_artist_url_start = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&artist=";
                                String lastfm_artist_url_end = "&api_key=YOUR_LASTFM_API_KEY&format=json";
                                String lastfm_artist_url_final = null;

                                // The placeholder "Artist n/a" and the empty name are not
                                // searched; the name is URL-encoded as UTF-8 so spaces and symbols
                                // survive in the query string.
                                if (artist != null && artist.compareTo("Artist n/a")!= 0 && artist.compareTo("")!= 0 ) {
                                    String artist_encoded = null;
                                    try {
                                        artist_encoded = URLEncoder.encode(artist, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    lastfm_artist_url_final =  lastfm_artist_url_start + artist_encoded + lastfm_artist_url_end;
                                }
                                if (lastfm_artist_url_final != null) { // that means there is an artist name OK

                                    JSONObject jObj = null;
                                    JSONObject temp = null;
                                    JSONArray images_array = null;
                                    JSONObject current_image = null;

                                    StringBuilder newjson = new StringBuilder();
                                    // The whole reply is read into one string before parsing; any
                                    // failure while connecting, reading or parsing leaves jObj
                                    // null and leads to the fallback below.
                                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(lastfm_artist_url_final).openStream(), "UTF-8"))) {
                                        for (String line; (line = reader.readLine()) != null;) {
                                            newjson.append(line);
                                        }
                                        String json = newjson.toString();
                                        jObj = new JSONObject(json);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // Expected reply shape: an "artist" object holding an
                                        // "image" array of objects with "size" and "#text" keys;
                                        // any missing level leaves images_array null.
                                        if (jObj != null && !jObj.isNull("artist"))
                                            temp = jObj.getJSONObject("artist");
                                        if (temp != null && !temp.isNull("image"))
                                            images_array = temp.getJSONArray("image");
                                    } catch (JSONException e2) {
                                        e2.printStackTrace();
                                    }

                                    if (images_array != null) {
                                        // Walks from the last image to the first and takes the
                                        // first one met whose size is large, medium or small and
                                        // whose text is non-empty; for example sizes [small,
                                        // medium, large, extralarge] skip extralarge and pick
                                        // large.
                                        for (int i = images_array.length()-1; i >=0; i--) {
                                            try {
                                                current_image = images_array.getJSONObject(i);
                                            } catch (JSONException e2) {
                                                e2.printStackTrace();
                                            }

                                            if (!current_image.isNull("size")) {
                                                try {
                                                    if ((artist_url == null || artist_url.compareTo("")==0 ) && current_image.getString("size").compareTo("large") == 0)
                                                        artist_url = current_image.getString("#text");
                                                    if ((artist_url == null || artist_url.compareTo("")==0 ) && current_image.getString("size").compareTo("medium") == 0)
                                                        artist_url = current_image.getString("#text");
                                                    if ((artist_url == null || artist_url.compareTo("")==0 ) && current_image.getString("size").compareTo("small") == 0)
                                                        artist_url = current_image.getString("#text");
                                                    if (artist_url != null && artist_url.compareTo("")!=0 ) {
                                                        // Setting i to -1 ends the loop after this pass, and
                                                        // the URL is cached so later redraws of this cell
                                                        // skip the lookup.
                                                        i = -1;  // to stop the loop here
                                                        urls[pos] = artist_url; // Put in the urls array, so next time no need to search for the image
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    // With no usable image found, the URL falls back to
                                    // picture_fn_f, which is null in this branch, so urls[pos]
                                    // stays null and a later task for this position searches
                                    // again.
                                    if (artist_url == null || artist_url.compareTo("")==0 ) {
                                        artist_url = picture_fn_f;
                                        urls[pos] = artist_url;
                                    }

                                } else { // No artist name
                                    // Same fallback when there is no name to search for.
                                    artist_url = picture_fn_f;
                                    urls[pos] = artist_url;
                                }
                            }

                            try {
                                // get() loads synchronously, which is why it is called here off
                                // the UI thread; the image is resized to an img_size square,
                                // centre-cropped and passed through ImageTrans_CircleTransform
                                // before being cached, and an IOException leaves the slot null.
                                bitmapArray[pos] = Picasso.with( context ).load(artist_url)
                                        .error(R.drawable.album_example)
                                        .noFade()
                                        .resize(img_size, img_size).centerCrop()
                                        .transform(new ImageTrans_CircleTransform()).get();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else { // The image exist, take the one from the library
                            // Library cover path: the URL is cached first, then the bitmap is
                            // loaded with the same resize, crop and transform as the remote path.
                            urls[pos] = picture_fn_f; // Put it in the urls array, so next time no need to search for the image

                            try {
                                bitmapArray[pos] = Picasso.with( context ).load(picture_fn_f)
                                        .error(R.drawable.album_example)
                                        .noFade()
                                        .resize(img_size, img_size).centerCrop()
                                        .transform(new ImageTrans_CircleTransform()).get();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Returned so onPostExecute sees the URL actually used.
                            artist_url = picture_fn_f;
                        }

                        return artist_url;
                    }

                    @Override
                    protected void onPostExecute(String artist_url_rx) {
                        // An empty result is replaced by picture_fn_f and recorded, keeping
                        // urls[pos] in step with what was loaded.
                        if (artist_url_rx == null || artist_url_rx.compareTo("")==0 ) {
                            artist_url_rx = picture_fn_f;
                            urls[pos] = artist_url_rx;
                        }

                        // Only a loaded bitmap replaces the layout image and hides the spinner; if
                        // loading failed, the spinner keeps showing.
                        if (bitmapArray.length >= pos && bitmapArray[pos] != null  ) { // that means we already have an image
                            holder.folder_song.setImageBitmap(bitmapArray[pos]);
                            holder.myProgressBar.setVisibility(View.GONE);
                        }
                    }

                }.execute(artist);
            }
            catch (Exception e)
            {
                // Catches failures raised while creating or starting the task; failures inside
                // doInBackground are handled by its own catches.
                e.printStackTrace();
            }
        }

        // action when clicking on an album
        final String ip_str_global_s = ip_str_global;
        holder.folder_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject obj = null;
                String uri_to_pass = null;
                try {
                    obj = (JSONObject) data.get(pos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (!obj.isNull("uri"))
                        uri_to_pass = obj.getString("uri");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                // Opens the song list for this entry with the host, the entry's uri and the cached
                // image URL; urls[pos] can still be null if the task has not finished.
                Intent in = new Intent(context, Datbase_artist_listsong_activity_1_new.class);
                in.putExtra("ip", ip_str_global_s);
                in.putExtra("uri", uri_to_pass);
                in.putExtra("artist_url", urls[pos]);
                context.startActivity(in);
            }
        });

        holder.folder_song.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.e("log_tag", "*[MyJSONArrayAdapter_artist_1_grid] onLONGCLick ");
                JSONObject obj = null;
                String uri_to_pass = null, service_to_pass = null, title_to_pass = null;
                try {
                    obj = (JSONObject) data.get(pos);
                    if (!obj.isNull("uri"))
                        uri_to_pass = obj.getString("uri");		// for add & play
                    if (!obj.isNull("service"))
                        service_to_pass = obj.getString("service");
                    if (!obj.isNull("title"))
                        title_to_pass = obj.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // connect to socket io
                String url_ms = "http://"+ ip_str_global_s + ":3000";
                Volumio_ms volumio_ms = new Volumio_ms(url_ms);

                JSONObject function_addand_play = null;
                try {
                    function_addand_play = new JSONObject();
                    // String.valueOf turns a missing field into the text "null" rather than
                    // leaving the key out.
                    function_addand_play.put("uri", String.valueOf(uri_to_pass));
                    function_addand_play.put("title", String.valueOf(title_to_pass));
                    function_addand_play.put("service", String.valueOf(service_to_pass));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (function_addand_play!=null) {
                    // The addPlay command is sent before the player screen opens, and new_pb -1 is
                    // passed along with it.
                    volumio_ms.attemptSend("addPlay", function_addand_play);

                    Intent in = new Intent(context, Player_activity_1_new.class);
                    in.putExtra("ip", ip_str_global_s);
                    in.putExtra("new_pb", -1);
                    context.startActivity(in);  // to start player activity
                }

                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            }
        });


        return rowView;
    }

    /**
     * Holds one cell's views so the task and listeners can reach them without repeated lookups.
     */
    private static class ViewHolder {

        public ImageView folder_song;
        public TextView albumname;
        public TextView artistname;
        public ProgressBar myProgressBar;
        public AQuery aq;
    }

}
