/*
 * Builds the about screen: it inflates the about layout, puts the app logo on the action bar,
 * applies a bundled font to three text views and makes the privacy text's links tappable. Along
 * the way it logs the screen's density class and size bucket, which affects only the log output.
 */
package com.galtatra.soundhome;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;

public class About extends Activity {

    /**
     * Reused as a scratch reference while the font is applied to each text view in turn; it ends
     * up pointing at the third one.
     */
    TextView t_messaggi = null;

    ArrayList<String> macs = new ArrayList<String>();
    ArrayList<String> ips = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindowManager().getDefaultDisplay();

        // densityDpi is dots per inch, while density is that value divided by 160, so a 320 dpi
        // screen gives a density of 2.0.
        int density = getResources().getDisplayMetrics().densityDpi;
        float density_f = getResources().getDisplayMetrics().density;
        Log.i("log_tag","screen density Dpi value: "+density);
        Log.i("log_tag","screen density_f value: "+density_f);

        setContentView(R.layout.about);
        // getActionBar returns null when the theme has no action bar, so the icon is set only if
        // one exists.
        ActionBar ActionBar = getActionBar();
        if (ActionBar != null) {
            ActionBar.setIcon(R.drawable.logo);
        }

        // A dpi between the ranges below, such as 200, matches none of them and falls through to
        // the density_f test. A 700 dpi screen exceeds every range, but 700/160 = 4.375, so it is
        // logged as XXX-HDPI.
        if(density == DisplayMetrics.DENSITY_LOW) {
            Log.i("log_tag","screen density is LOW");
        }
        else if(density==DisplayMetrics.DENSITY_MEDIUM){
            Log.i("log_tag","screen density is MEDIUM");
        }
        else if(density >= 213 && density <= 240){
            Log.i("log_tag","screen density is H-DPI");
        }
        else if(density >= 241 && density <= 320){
            Log.i("log_tag","screen density is X-HDPI");
        }
        else if(density >= 321 && density <= 480){
            Log.i("log_tag","screen density is XX-HDPI");
        }
        else if(density >= 481 && density <= 640){
            Log.i("log_tag","screen density is XXX-HIGH");
        }
        else if(density==213){
            Log.i("log_tag","screen density is TV");
        }
        else if(density_f >= 4){
            Log.i("log_tag","screen density is XXX-HDPI");
        }
        else{
            Log.i("log_tag","screen density is UNKNOWN - density is:" + density_f);
        }

        // The mask keeps only the size bits of screenLayout, so the other layout flags packed into
        // the same int do not affect the comparisons.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            // on a large screen device ...
            Log.e("log_tag", "Large screen");
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            // on a normal screen device ...
        Log.e("log_tag", "Normal sized screen");
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
            // on a small screen device ...
        Log.e("log_tag", "Small sized screen");
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            // on a xlarge screen device ...
            Log.e("log_tag", "XLarge sized screen");
        }else
        {
            // Neither xlarge, large, normal or small ..
            Log.e("log_tag", "Screen size is neither xLarge, large, normal or small");

        }

        // The font is loaded from the app's assets folder, so that path must exist in the packaged
        // assets.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica.otf");
        // These lookups need setContentView to have run first, and the layout must contain each
        // id, or the setTypeface call fails on a null view.
        t_messaggi = findViewById(R.id.text_v1);
        t_messaggi.setTypeface(tf);
        t_messaggi = findViewById(R.id.text_v2);
        t_messaggi.setTypeface(tf);
        t_messaggi = findViewById(R.id.text_v3);
        t_messaggi.setTypeface(tf);

        TextView t2 =findViewById(R.id.privacy);
        // Without a movement method, links in this text view show but do not respond to taps.
        t2.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onDestroy() {
    super.onDestroy();
    }

}
