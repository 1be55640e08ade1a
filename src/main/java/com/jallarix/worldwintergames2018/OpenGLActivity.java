/*
 * Hosts the full-screen OpenGL2View game view, built with the display's pixel width and height,
 * and lays a bottom-centred banner ad over it unless a stored unlock value matches. Accelerometer
 * readings are remapped, scaled to units of gravity and passed to the view through setXYZ. The
 * lifecycle methods keep the ad, the view and the sensor listener in step. onPause pauses the ad
 * and view and unregisters the listener, onResume resumes them and registers it again, and
 * onDestroy releases the ad and cancels the view's timer.
 */
package com.jallarix.worldwintergames2018;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class OpenGLActivity extends Activity {

    OpenGL2View openglView;
    Context thisContext;

    private AdView mAdView;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        thisContext = this;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the default display's full pixel size, which is passed straight to the OpenGL2View
        // constructor.
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        openglView = new OpenGL2View(this, this.getApplication(), width, height);
        setContentView(openglView);

        // The banner is built and loaded even when it is never added to the layout below.
        mAdView = new AdView(this);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mAdView.setAdSize(AdSize.SMART_BANNER);

        // A full-size RelativeLayout laid over the GL view with bottom and horizontal-centre
        // gravity, so the banner sits at the bottom middle of the screen.
        RelativeLayout rl = new RelativeLayout(this);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);

        rl.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        rl.bringToFront();

        // ads are only shown while the app is not fully unlocked
        int value = ConnectBuffer.getValue(GameData.app_unlocked_everything);
        // The ad layer is added only when the stored value differs from this constant; otherwise
        // nothing is laid over the game view.
        if ( value!=0x2B2B7B )
        {
            rl.addView(mAdView);

            this.addContentView(rl, params);
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Each callback only prints a short tag; no ad event changes game state.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                System.out.print("loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                System.out.print("ad f");

            } // onAdFailedToLoad

            @Override
            public void onAdOpened() {
                System.out.print("ad op");
            }

            @Override
            public void onAdLeftApplication() {
                System.out.print("ad left");

            }

            @Override
            public void onAdClosed() {
                System.out.print("ad close");

            }
        });

        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Starts updates at the normal rate; onResume, which also runs after onCreate, registers
        // the same listener again at the faster UI rate.
        mSensorManager.registerListener(mySensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

    } // onCreate

    // Setup SensorEventListener
    private SensorEventListener mySensorEventListener = new SensorEventListener(){

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
                // The axes are swapped, so the sensor's x feeds y and its y feeds x; the signs
                // change again in the division below.
                float y = -event.values[0];
                float x = event.values[1];
                float z = event.values[2];

                // normalize to units of gravity
                x /= -9.81f;
                y /= -9.81f;
                z /= -9.81f;

                openglView.setXYZ(x, y, z);
            }
        }
    };

    @Override
    protected void onPause() {
        // The ad and the view pause before super.onPause, and the sensor is unregistered last so
        // no readings arrive while paused.
        mAdView.pause();

        openglView.onPause();

        super.onPause();

        // Unregister the listener
        mSensorManager.unregisterListener(mySensorEventListener);
    }

    @Override
    protected void onResume(){
        super.onResume();

        openglView.onResume();

        mAdView.resume();

        // Re-register the listener
        mSensorManager.registerListener(mySensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // The ad and the view's timer are released before the activity is torn down.
        mAdView.destroy();
        openglView.timer.cancel();
        super.onDestroy();
    }
}
