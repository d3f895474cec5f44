/*
 * Shows the splash layout for 3000 ms, then routes by the stored "islogin" flag. A signed-in user
 * gets BluetoothDataService started and MainActivity opened; otherwise Login opens. In both cases
 * finishAffinity() removes the splash from the task.
 */
package com.obdetro.tempraturesensor.activities.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.obdetro.tempraturesensor.R;
import com.obdetro.tempraturesensor.activities.MainActivity;
import com.obdetro.tempraturesensor.helper.SharedPreference;
import com.obdetro.tempraturesensor.utils.BluetoothDataService;

public class Splash extends AppCompatActivity {
   SharedPreference sharedPreference;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Forces the light theme for the whole app before the layout is inflated.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();
        sharedPreference= SharedPreference.getInstance(this);

        // Handler() binds to this thread's looper, so run() executes on the main thread after the
        // delay. The posted runnable is not removed anywhere in this class.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //This method will be executed once the timer is over
                if(sharedPreference.getBoolean("islogin")){

                   Intent serviceIntent= new Intent(Splash.this, BluetoothDataService.class);
                   startService(serviceIntent);
                    Intent intent = new Intent(Splash.this, MainActivity.class);
                    startActivity(intent);
                    finishAffinity();
                }
                else{
                    Intent intent = new Intent(Splash.this, Login.class);
                    startActivity(intent);
                    finishAffinity();
                }
            }
        }, 3000);

    }
}
