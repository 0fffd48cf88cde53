/*
 * Shows the swipe instruction text in the asset font fonts/instruction.ttf, with an OK label.
 * Tapping OK or pressing Back stores "one_time" under PREFS_SWIPE_INSTRUCTION_ONE_TIME. Unless the
 * volume instruction marker already holds "one_time", it then opens Volume_instruction, so the two
 * hints run in sequence. Both screens write to the same MyPrefsFile preferences as the settings
 * screen.
 */
package com.galtatra.soundhome;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class Swipe_instruction extends Activity {
    public static final String PREFS_CURRENT = "prefsCurrent";
    public static final String PREFS_VOLUME_INSTRUCTION_ONE_TIME = "prefsVolumeInstructionOneTime";
    public static final String PREFS_SWIPE_INSTRUCTION_ONE_TIME = "prefsSwipeInstructionOneTime";
    public static final String PREFS_NAME = "MyPrefsFile";

    SharedPreferences pref;
    TextView t_messaggi = null;
    TextView t_OK = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_instruction);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/instruction.ttf");
        t_messaggi = (TextView) findViewById(R.id.instruction);
        t_messaggi.setText(R.string.swipe_instruction);
        t_OK = (TextView) findViewById(R.id.OK);
       t_messaggi.setTypeface(tf);
       t_OK.setTypeface(tf);
    }

    /**
     * The OK listener is attached on each resume, and setOnClickListener replaces the previous
     * one; pref is loaded just before, so the listener can read and write it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Check of volume Instruction one time and if not go to Volume Instruction
        Log.e("log_tag", "[Player] - OnResume");
        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        t_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String instruction_cur_volume = pref.getString(PREFS_VOLUME_INSTRUCTION_ONE_TIME, null);

                if (pref != null) {
                    SharedPreferences.Editor editor_popup = pref.edit();
                    editor_popup.putString(PREFS_SWIPE_INSTRUCTION_ONE_TIME, "one_time");
                    editor_popup.commit();

                    // A missing or different marker, e.g. null on the first run, opens
                    // Volume_instruction; this screen finishes either way.
                    if (instruction_cur_volume == null || instruction_cur_volume.compareTo("one_time") != 0) {
                        Intent intent = new Intent(Swipe_instruction.this, Volume_instruction.class);

                        startActivity(intent);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Takes the same steps as the OK button, then the default Back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String ver = getString(R.string.ver);
        String instruction_cur_volume = pref.getString(PREFS_VOLUME_INSTRUCTION_ONE_TIME, null);

        if (pref != null) {
            SharedPreferences.Editor editor_popup = pref.edit();
            editor_popup.putString(PREFS_SWIPE_INSTRUCTION_ONE_TIME, "one_time");
            editor_popup.commit();

            if (instruction_cur_volume == null || instruction_cur_volume.compareTo("one_time") != 0) {
                Intent intent = new Intent(this, Volume_instruction.class);

                startActivity(intent);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
