/*
 * Shows the info page as a full-screen layout that closes on any tap, sliding in from the top when
 * it opens and out the top when it pauses. While it is open it starts the MAIN music on resume and
 * passes window focus changes to MusicManager.
 */
package com.selnenix.qubemath.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selnenix.qubemath.R;
import com.selnenix.qubemath.manager.MusicManager;

public class ShowInfo extends Activity {
    View layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.infopage);
        layout = findViewById(R.id.infolayout);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        // Turns off the platform click sound for the layout.
        layout.setSoundEffectsEnabled(false);
        overridePendingTransition(R.anim.from_up_in_bound, R.anim.no_anim);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        MusicManager.check(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        MusicManager.start(this, MusicManager.MAIN);
        super.onResume();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.no_anim, R.anim.to_up_out);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        cleanResource();
        super.onDestroy();
    }

    /**
     * Runs from onDestroy; it drops the background drawable and the click listener before the
     * layout reference itself is dropped.
     */
    private void cleanResource() {
        layout.setBackgroundResource(0);
        layout.setOnClickListener(null);
        layout = null;
        System.gc();
    }

}
