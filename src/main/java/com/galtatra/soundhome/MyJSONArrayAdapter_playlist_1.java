/*
 * Renders a JSON array of play-queue entries as list rows, each with a title, an album and artist
 * line, a format and duration line, cover art and a delete button. The server address comes from
 * the selected room stored in shared preferences. It is used both to complete relative cover-art
 * paths and to reach the socket server on port 3000. getView parses one entry, fills a recycled
 * ViewHolder and loads the cover through Picasso. It also highlights the row whose position equals
 * the stored current song id. Delete sends removeFromQueue with the row position, then restarts
 * the playlist activity when the next pushQueue event arrives.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class MyJSONArrayAdapter_playlist_1 extends BaseAdapter {


    /**
     * Queue entries, one JSONObject per row; getCount calls length() on it directly, so the
     * adapter expects a non-null array, while isEmpty also answers true for null.
     */
    JSONArray data = null;
    /**
     * Edge length passed to Picasso's resize for both width and height; the constructor always
     * replaces the default 60 with its iss argument.
     */
    int img_size = 60;
    private final Context context;
    SharedPreferences pref;

    /**
     * Holds the selected room as a string; "1" to "5" each select the matching PREFS_IPn key
     * below, which stores that room's server address.
     */
    final static public String PREFS_CURRENT = "prefsCurrent";
    final static public String PREFS_IP1 = "prefsIp1";
    final static public String PREFS_IP2 = "prefsIp2";
    final static public String PREFS_IP3 = "prefsIp3";
    final static public String PREFS_IP4 = "prefsIp4";
    final static public String PREFS_IP5 = "prefsIp5";
    /**
     * Stored as an int and compared against row positions, not against any id field inside the
     * JSON entries.
     */
    final static public String PREFS_CURR_SONGID = "prefssongid";
    final static public String PREFS_NAME = "MyPrefsFile";
    /**
     * Same value as Context.MODE_PRIVATE, so the preferences file is private to the app.
     */
    private static final int MODE_PRIVATE = 0;


    public MyJSONArrayAdapter_playlist_1(Context context, int iss, JSONArray data) {
        this.context = context;
        this.data = data;
        this.img_size = iss;
        // Restore preferences
        pref = this.context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }


    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the position has no JSONObject, for example an index past the end of
        // the array.
        JSONObject jsonObject=null;
        try {
            jsonObject=data.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;

    }


    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id changes whenever an earlier entry is removed.
        return position;
    }
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty(){

        if(data==null || data.length()==0)return true;
        else return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final int pos = position;
        // The default -1 matches no position, so no row is highlighted when no current song id has
        // been stored.
        int id = pref.getInt(PREFS_CURR_SONGID, -1); // get value of Current id Song from Preferences


        JSONObject obj = null;
        final ViewHolder holder;

        // get room curr value from preference
        String room_curr = pref.getString(PREFS_CURRENT, "");
        final String ip_str_global;
        // Any room value other than "1" to "5", including the empty default, yields an empty
        // address. A room whose address key is missing yields null instead.
        if (    room_curr.compareTo("1")==0)		{ip_str_global = pref.getString(PREFS_IP1, null);}
        else if(room_curr.compareTo("2")==0)		{ip_str_global  = pref.getString(PREFS_IP2, null);}
        else if(room_curr.compareTo("3")==0)	 	{ip_str_global  = pref.getString(PREFS_IP3, null);}
        else if(room_curr.compareTo("4")==0)    	{ip_str_global  = pref.getString(PREFS_IP4, null);}
        else if(room_curr.compareTo("5")==0) 		{ip_str_global  = pref.getString(PREFS_IP5, null);}
        else 											{ip_str_global  = "";}



        try {
            // The list only asks for positions below getCount, so the index stays within the
            // array.
            obj = (JSONObject) data.get(position);


        } catch (JSONException e) {
            e.printStackTrace();
        }



        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means a fresh row: inflate it and cache its child views in a
        // ViewHolder tag. Otherwise the recycled row's holder is reused, and every field below
        // must be reset because it still shows an earlier entry.
        if (convertView == null) {


            convertView = inflater.inflate(R.layout.list_element_playlist_test, parent, false);
            holder = new ViewHolder();
            holder.aq = new AQuery(convertView);
            holder.textView = (TextView) convertView.findViewById(R.id.label);
            holder.textView_small = (TextView) convertView.findViewById(R.id.small_line);
            holder.textView_duration = (TextView) convertView.findViewById(R.id.duration);
            holder.folder_song = (ImageView) convertView.findViewById(R.id.folder_song); // List element icon
            holder.delete = (Button) convertView.findViewById(R.id.delete_button); // delete button
            holder.myProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_song); // spinner  progress bar

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // The AQuery wrapper is rebuilt on each bind around the current row view, even when the
        // holder was recycled.
        holder.aq = new AQuery(convertView);


        String titolo = null;
        String albumtitle = null;
        String duration = null;
        String artistname = null;
        String samplerate = null;
        String bitdepth = null;
        String channels = null;
        String trackType = null;
        String album_url = null;

        try {
            if(!obj.isNull("name"))			{titolo = obj.getString("name");}
            if(!obj.isNull("album")) albumtitle = obj.getString("album");
            if(!obj.isNull("artist")) artistname = obj.getString("artist");
            if(!obj.isNull("albumart")) 	{
                if(!obj.isNull("service"))	{
                    if(obj.getString("service").compareTo("youtube")==0 || obj.getString("albumart").substring(0, 4).compareTo("http")==0 ) {
                        album_url = obj.getString("albumart");

                    } else {
                        album_url = "http://" +ip_str_global+obj.getString("albumart");
                    }

                } else if(obj.getString("albumart").startsWith("http")) album_url = obj.getString("albumart");
                else album_url = "http://"+ip_str_global+obj.getString("albumart");

            }
            if(!obj.isNull("duration")) duration = obj.getString("duration");
            if(!obj.isNull("trackType")) trackType = obj.getString("trackType");
            if(!obj.isNull("samplerate")) samplerate = obj.getString("samplerate");
            if(!obj.isNull("bitdepth")) bitdepth = obj.getString("bitdepth");
            if(!obj.isNull("channels")) channels = obj.getString("channels");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Duration is whole seconds as text. "245" goes through durationcalculation to "04:05",
        // and text that is not an integer makes parseInt throw NumberFormatException.
        if(duration != null && duration.compareTo("")!=0)duration = durationcalculation( Integer.parseInt(duration) );
        else duration = "n/a";

        if(samplerate == null || samplerate.compareTo("")==0)samplerate = "n/a KHz";
        if(bitdepth == null || bitdepth.compareTo("")==0)bitdepth = "n/a bit";
        if(channels == null || channels.compareTo("")==0)channels = "n/a";

        // Example: flac, "44.1 KHz", "16 bit", "2" and 245 seconds give "flac (44.1 KHz - 16 bit -
        // 2 ch) - 04:05". A missing trackType is concatenated as the text "null".
        trackType = trackType+" ("+samplerate+" - "+bitdepth+" - "+channels+" ch) - "+duration;

        String small_line;
        small_line = "Artist n/a - Album n/a";
        // Album and artist appear only when both are non-null and neither is the literal text
        // "null"; otherwise the placeholder stays.
        if(artistname != null && artistname.compareTo("null")!=0)if(albumtitle != null && albumtitle.compareTo("null")!=0) small_line = albumtitle+"  -  "+artistname;

        Boolean isRadio = false;
        // Any service other than "mpd" counts as radio, and an entry without a service is never
        // treated as radio.
        if(!obj.isNull("service")) {

            try {
                if(obj.getString("service").compareTo("mpd")==0)isRadio = false;
                else isRadio = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



        holder.textView.setSelected(true);


        // Radio entries with no art get the radio icon immediately and skip the spinner and image
        // loading.
        if(isRadio && album_url==null) {
            holder.aq.id(holder.folder_song).image(R.drawable.album_radio);

        } else {

            // doInBackground only relaxes StrictMode on its worker thread and hands the URL back
            // unchanged. The actual image load happens through Picasso in onPostExecute, on the UI
            // thread, which owns the holder's views.
            new AsyncTask<String, Void, String>() {

                @Override
                protected void onPreExecute() {

                    // Tints the spinner with the same colour used below to highlight the playing
                    // row.
                    holder.myProgressBar.getIndeterminateDrawable().setColorFilter(0xFF28626C, PorterDuff.Mode.MULTIPLY);
                    holder.myProgressBar.setVisibility(View.VISIBLE);
                };


                @Override
                    protected String doInBackground(String... urls) {

                    final String album_url = urls[0];
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);



                    return album_url;
                }
                @Override
                protected void onPostExecute(final String album_url) {

                    // Without a URL, the placeholder cover is set and the spinner hidden, because
                    // no Picasso callback will run to hide it.
                    if(album_url == null) {
                        holder.folder_song.setImageResource(R.drawable.album_example);
                        holder.myProgressBar.setVisibility(View.GONE);
                        return;
                    }
                    // try the offline cache first, then fall back to the network
                    Picasso.with(context)
                            .load(album_url)
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .error(R.drawable.album_example)
                            .noFade()
                            .resize(img_size,img_size)
                            .centerCrop()
                            .into(holder.folder_song, new Callback() {

                                @Override
                                public void onSuccess() {

                                    holder.myProgressBar.setVisibility(View.GONE);

                                }

                                @Override
                                public void onError() {


                                    // Second attempt with Picasso's default network policy, so the
                                    // image is fetched from the server when the offline cache
                                    // missed.
                                    Picasso.with(context)
                                            .load(album_url)
                                            .error(R.drawable.album_example)
                                            .noFade()
                                            .resize(img_size,img_size)
                                            .centerCrop()
                                            .into(holder.folder_song, new Callback() {

                                                @Override
                                                public void onSuccess() {
                                                    holder.myProgressBar.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {


                                                    Log.v("log_tag","[MyJSONArrayAdapter_playlist_1] Could not fetch image");
                                                    // Both loads failed; the spinner must still be
                                                    // hidden here or it would keep spinning on this row.
                                                    holder.folder_song.setBackgroundResource(R.drawable.album_example);
                                                    holder.myProgressBar.setVisibility(View.GONE);
                                                }
                                            });

                                }

                            });


                }
            }.execute(album_url);



        }






        holder.textView.setHorizontallyScrolling(true);
        holder.textView.setText(titolo);  //Song Title
        holder.textView_small.setText(small_line);  //Album and artist
        holder.textView_duration.setText(trackType);  //Track format and duration
        final String server_ip = ip_str_global;
        holder.delete.setOnClickListener(new View.OnClickListener() {

            // Read once when the listener is created at bind time, not when the button is clicked.
            int songid = pref.getInt(PREFS_CURR_SONGID, -1); // get value of Current id Song from Preferences

            @Override
            public void onClick(View view) {


                // The socket server listens on port 3000 of the selected room's address.
                String server_url = "http://" + server_ip + ":3000";

                final Volumio_ms msocket = new Volumio_ms(server_url);

                JSONObject function_delete_song = null;
                try {
                    // Payload is {"value": pos}, the row's position in the queue, which is what
                    // removeFromQueue receives.
                    function_delete_song = new JSONObject("{\"value\":"+pos+"}");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }

                if (function_delete_song != null) {
                    msocket.attemptSend("removeFromQueue", function_delete_song);

                }else
                {Log.e("log_tag", "JSON function to function_delete_song is null!");
                }



                // The next pushQueue broadcast is taken as confirmation that the queue changed.
                msocket.mSocket.on("pushQueue", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {

                        // Unregistering first makes this handler run once, so a later pushQueue
                        // cannot finish and restart the activity again.
                        msocket.mSocket.off("pushQueue");
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast toast_err = Toast.makeText(context, R.string.rm_playlist , Toast.LENGTH_SHORT);
                                toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,50);
                                toast_err.show();

                            }
                        });


                        // restart the playlist activity with the updated current song id
                        songid = (pos < songid)? (songid-1):songid;
                        // The line above shifts the current song id down only when the deleted row
                        // came before it. With songid 5, deleting position 2 gives 4, while
                        // deleting position 5 or 7 leaves 5.
                        Intent intent = new Intent(context, Playlist_first_activity_1_new.class);
                        intent.putExtra("ip", server_ip);
                        intent.putExtra("songid",songid );
                        if (intent != null) {
                            ((Activity) context).finish();
                            context.startActivity(intent);
                        }



                    }
                });


            }
        });


        // highlight the song currently playing
        if(pos == id){
            // Marks the row whose position equals the current song id; every other row is reset to
            // the default selector because recycled rows may still carry the highlight.
            convertView.setBackgroundColor(Color.parseColor("#28626c"));

        }  else {

            //Default background color
            convertView.setBackgroundResource( android.R.drawable.list_selector_background);
        }


        return convertView;
    }



    //** convert seconds to mm:ss
    private static String durationcalculation(int time){

        // The result uses total minutes, zero-padded below 10. For example, 65 s becomes "01:05"
        // and 4500 s becomes "75:00", since hours are never shown.
        int seconds = time % 60;
        int totalMinutes = time / 60;
        int minutes = totalMinutes % 60;
        int hours = totalMinutes / 60;
        String return_time;

        if (seconds < 10) return_time = String.valueOf(totalMinutes) + ":0" + String.valueOf(seconds);
        else return_time = String.valueOf(totalMinutes) + ":" + String.valueOf(seconds);
        if (totalMinutes < 10) {
            return_time = "0" + return_time;
        }


        return return_time;

    }

    /**
     * Cached per row through the view tag, so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {

        public AQuery aq;
        public TextView textView;
        public TextView textView_small;
        public TextView textView_duration;
        public ImageView folder_song;
        public Button delete;
        public ProgressBar myProgressBar;

    }

}
