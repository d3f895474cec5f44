/*
 * Shows the feedback layout under an action bar titled "Feedback" with an up arrow. Pressing up
 * finishes the activity, so the screen below it on the back stack returns.
 */
package com.obdetro.tempraturesensor.activities.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obdetro.tempraturesensor.R;

/**
 * The drawer's feedback entry (identifier 5). Only a titled placeholder screen.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because the action bar is null when the theme provides none.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Feedback");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
