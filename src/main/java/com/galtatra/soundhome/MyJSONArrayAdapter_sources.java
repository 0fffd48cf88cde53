/*
 * A list adapter that shows collection statistics: each JSONObject's artists, albums, songs and
 * playtime values fill four labels in a row. Rows are recycled through a ViewHolder kept in the
 * view tag. The update button opens Sources_options with startActivityForResult and request code
 * 1, while the delete button is made invisible and only logs a tap. The context is cast to
 * Activity for runOnUiThread, display metrics and starting the activity, so the adapter must be
 * built with one.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJSONArrayAdapter_sources extends BaseAdapter {
    /**
     * Backing rows, held by reference; getView casts each element to JSONObject.
     */
    JSONArray data = null;
    private final Context context;
    /**
     * Copied into a holder's foldersize when its row is first inflated, then replaced by a
     * screen-derived size.
     */
    int img_size = 60;               //bitmaps width and height in pixels
    // Global shared preferences
    SharedPreferences pref;
    /**
     * Same value as Context.MODE_PRIVATE, so the preferences file is private to the app.
     */
    private static final int MODE_PRIVATE = 0;
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String PREFS_IP1 = "prefsIp1";
    public static final String PREFS_IP2 = "prefsIp2";
    public static final String PREFS_IP3 = "prefsIp3";
    public static final String PREFS_IP4 = "prefsIp4";
    public static final String PREFS_IP5 = "prefsIp5";
    public static final String PREFS_CURR_SONGID = "prefssongid";
    public static final String PREFS_CURRENT = "prefsCurrent";

    public static final String PREFS_EQ1 = "prefsEq1";
    public static final String PREFS_EQ2 = "prefsEq2";
    public static final String PREFS_EQ3 = "prefsEq3";
    public static final String PREFS_EQ4 = "prefsEq4";
    public static final String PREFS_EQ5 = "prefsEq5";
    public static final String PREFS_EQ6 = "prefsEq6";
    public static final String PREFS_EQ7 = "prefsEq7";
    public static final String PREFS_EQ8 = "prefsEq8";
    public static final String PREFS_EQ9 = "prefsEq9";
    public static final String PREFS_EQ10 = "prefsEq10";
    public static final String PREFS_EQ11 = "prefsEq11";
    public static final String PREFS_EQ12 = "prefsEq12";
    public static final String PREFS_EQ13 = "prefsEq13";
    public static final String PREFS_EQ14 = "prefsEq14";
    public static final String PREFS_EQ15 = "prefsEq15";

    /*
        Constructor : gets the data is parsed in the JSON Array form
     */
    public MyJSONArrayAdapter_sources(Context context_, int img_size_, JSONArray data_ ) {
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
        return ((data==null || data.length()==0));  // return true if source array is null or empty
    }

    //---HOLDER
    private static class ViewHolder{
        public TextView  label_01;      //Number of artists
        public TextView  label_02;      //Number of albums
        public TextView  label_03;      //Number of songs
        public TextView  label_04;      //Playtime
        public ProgressBar myProgressBar;
        public Button delete, update;
        public AQuery aq;
        public int foldersize;                  //image's size
        public String message_public = null;
        public int progress_public = 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int pos = position;
        final ViewHolder holder;
        String room_curr;
        JSONObject obj = null;

        //get Current song id
        pref.getInt(PREFS_CURR_SONGID, -1);
        //get current room
        room_curr = pref.getString(PREFS_CURRENT,null);
        // A missing room value is treated as room "1".
        if(room_curr==null) room_curr = "1";
        //get server IP_
        if (room_curr.compareTo("1") == 0) pref.getString(PREFS_IP1, null);
        else if (room_curr.compareTo("2") == 0) pref.getString(PREFS_IP2, null);
        else if (room_curr.compareTo("3") == 0) pref.getString(PREFS_IP3, null);
        else if (room_curr.compareTo("4") == 0) pref.getString(PREFS_IP4, null);
        else if (room_curr.compareTo("5") == 0) pref.getString(PREFS_IP5, null);

        //get object
        try { obj = (JSONObject) data.get(pos); }
        catch (JSONException jsonErr) { jsonErr.printStackTrace(); }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Open new convertView (item in the list)
        if (convertView == null) {
            // Inflated only when no recycled row is offered; recycled rows reuse the holder from
            // the tag.
            convertView = inflater.inflate(R.layout.list_element_sources, parent, false);
            //---HOLDER
            holder = new ViewHolder();
            holder.aq                = new AQuery(convertView);
            holder.label_01          = (TextView)  convertView.findViewById(R.id.label_01);        // Number of artists
            holder.label_02          = (TextView)  convertView.findViewById(R.id.label_02);        // Number of albums
            holder.label_03          = (TextView)  convertView.findViewById(R.id.label_03);        // Number of songs
            holder.label_04          = (TextView)  convertView.findViewById(R.id.label_04);        // Playtime
            holder.delete            = (Button)    convertView.findViewById(R.id.delete_button);
            holder.update            = (Button)    convertView.findViewById(R.id.update_button);
            holder.foldersize = img_size;
            holder.myProgressBar     = (ProgressBar) convertView.findViewById(R.id.progress_song);   //ProgressBar
            holder.message_public = "";
            holder.progress_public = 0;
            //---HOLDER---
            convertView.setTag(holder);
        }
        else holder = (ViewHolder)convertView.getTag();

        // A new AQuery is made on every call, for recycled rows as well.
        holder.aq = new AQuery(convertView);

        // A missing or JSON-null key leaves its value null, which string concatenation shows as
        // "null", e.g. "Artists:\nnull".
        String artists = null, albums = null, songs = null, playtime  = null;

        // Set again on every call so recycled rows keep the delete button hidden.
        holder.delete.setBackgroundResource(R.drawable.invisible);

        //Display all in list TEXTS
        try {
            if (!obj.isNull("artists"))   artists     = obj.getString("artists");
            if (!obj.isNull("albums"))    albums      = obj.getString("albums");
            if (!obj.isNull("songs"))     songs       = obj.getString("songs");
            if (!obj.isNull("playtime"))  playtime    = obj.getString("playtime");
            final String artists_ = "Artists:\n"+ artists               ;
            final String albums_  = "Albums:\n"+ albums                ;
            final String songs_ = "Tracks:\n"+ songs                   ;
            final String playtime_ = "PlayTime:\n"+ playtime                ;

            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    holder.label_01.setText( artists_   );
                    holder.label_02.setText( albums_  );
                    holder.label_03.setText( songs_  );
                    holder.label_04.setText( playtime_  );
                }
            });
        } catch (JSONException e) {
            // A JSONException skips the label update, so a recycled row keeps the texts of its
            // previous position while the toast is shown.
            Log.e("log_tag","Error on sending \"getMyCollectionStats\" command: "+e);
            e.printStackTrace();
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    // Show Toast message
                    Toast toast_err = Toast.makeText(context, R.string.no_reach_off, Toast.LENGTH_SHORT);
                    toast_err.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 50);
                    toast_err.show();
                }
            });
        }

        holder.label_01.setSelected(true);              //marquee effect initialization

        //images size (depends on device)
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height_ = displayMetrics.heightPixels;
        int width_ = displayMetrics.widthPixels;
        // The shorter screen side is used, so the size is the same in portrait and landscape.
        if(height_<width_) width_ = height_;
        holder.foldersize = width_/10;

        // The final size is a twelfth of the shorter side, e.g. 1080 pixels gives 90.
        holder.foldersize = width_/12;

        //Button - opens the sources options
        holder.update.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // The hosting activity receives the result in onActivityResult with
                        // request code 1.
                        Intent IntentSource_options = new Intent( context, Sources_options.class );
                        ((Activity) context).startActivityForResult(IntentSource_options,1);
                    }
                });
            }
        });


        //Delete button
        holder.delete.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Logs the tap only; the button itself is made invisible for every row.
            Log.e("log_tag","delete clicked!");
        }
        });

        return convertView;
    }
}
