package com.elnerio.orderserv;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navigate();

    }

    private void navigate() {
        // Waits one second off the main thread so the splash stays up. The finally block opens
        // MainActivity and closes the splash even if the sleep is interrupted, unless the splash
        // was recreated for a configuration change: the new splash's own thread does it then.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    Thread.sleep(1000);

                } catch (Exception e) {

                    e.printStackTrace();

                }finally {

                    if (!isChangingConfigurations()) {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }

                }

            }
        });

        thread.start();

    }

}
