/*
 * Shows the volume instruction text in the same asset font as Swipe_instruction, with an OK label.
 * Tapping OK or pressing Back stores "one_time" under PREFS_VOLUME_INSTRUCTION_ONE_TIME and closes
 * the screen. Swipe_instruction reads that marker and does not open this screen again once it is
 * set.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class Volume_instruction extends Activity {

    public static final String PREFS_CURRENT = "prefsCurrent";
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String PREFS_VOLUME_INSTRUCTION_ONE_TIME = "prefsVolumeInstructionOneTime";

    SharedPreferences pref;
    TextView t_messaggi = null;
    TextView t_OK = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volume_instruction);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/instruction.ttf");
        t_messaggi = (TextView) findViewById(R.id.instruction);
        t_messaggi.setText(R.string.volume_instruction);
        t_OK = (TextView) findViewById(R.id.OK);
        t_messaggi.setTypeface(tf);
        t_OK.setTypeface(tf);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("log_tag", "[Player] - OnResume");
        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String ver = getString(R.string.ver);
        // Attached on each resume after pref is loaded; commit writes synchronously before finish,
        // so the marker is already stored when the screen closes.
        t_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pref != null) {
                    SharedPreferences.Editor editor_popup = pref.edit();
                    editor_popup.putString(PREFS_VOLUME_INSTRUCTION_ONE_TIME, "one_time");
                    editor_popup.commit();
                    finish();
                }
            }
        });
    }

    /**
     * Stores the same marker as the OK button, then lets the default Back handling close the
     * screen.
     */
    @Override
    public void onBackPressed() {
        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String ver = getString(R.string.ver);

        if (pref != null) {
            SharedPreferences.Editor editor_popup = pref.edit();
            editor_popup.putString(PREFS_VOLUME_INSTRUCTION_ONE_TIME, "one_time");
            editor_popup.commit();
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
