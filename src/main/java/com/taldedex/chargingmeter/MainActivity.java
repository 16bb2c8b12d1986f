/*
 * Shows live battery status. A receiver for ACTION_BATTERY_CHANGED fills the level, charge mode,
 * health, voltage, temperature and technology cards, sets the WaveView fill and colour, and
 * records in isCharging whether the device is charging. A Handler runnable reads
 * BATTERY_PROPERTY_CURRENT_NOW and reposts itself every second, using isCharging to choose the
 * sign it shows. Its first run is held back 8 seconds by calculating(), which onCreate, onStart,
 * onResume and every power connect or disconnect call to restart the wait. onResume starts endless
 * wave animations and onPause cancels them together with the polling.
 */
package com.taldedex.chargingmeter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity  extends AppCompatActivity {

    private WaveView waveview;
    private View battery;
    private Handler mHandler;
    private Runnable runnable;
    private CustomCard model,android_version,health,charge_mode,level,current_now,temp,voltage, tecnology;
    private TextView percentage,chargin_state;
    private mBatInfoReceiver myBatInfoReceiver;
    private BroadcastReceiver myPowerConnectedBCReceiver;
    private AnimatorSet mAnimatorSet;
    private String model_string;
    boolean mStopHandler = false;
    private int mBorderColor = Color.parseColor("#455a64");
    private int mBorderWidth = 10;

    private int plugged=0;
    private boolean isCharging;

    /**
     * firstboot lets the receiver animate the fill from empty once after each resume; later
     * broadcasts set the fill directly.
     */
    private boolean firstboot=true,animationrunning=false;
    /**
     * Last battery level as a fraction from 0 to 1, the target of waterlevelanim.
     */
    private float waterlevelratio=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //loading ADS
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        isCharging= false;
        model_string = Build.MODEL;


        percentage = (TextView) findViewById(R.id.percentage);
        set_font("bold",percentage);
        current_now = (CustomCard) findViewById(R.id.current_now);
        charge_mode = (CustomCard) findViewById(R.id.charge_mode);
        level = (CustomCard) findViewById(R.id.level);
        health = (CustomCard) findViewById(R.id.health);
        temp = (CustomCard) findViewById(R.id.temp);
        voltage = (CustomCard) findViewById(R.id.voltage);
        tecnology = (CustomCard) findViewById(R.id.tecnology);

        chargin_state = (TextView) findViewById(R.id.chargin_state);
        set_font("light",chargin_state);
        battery = findViewById(R.id.clickable_area);

        model = (CustomCard) findViewById(R.id.model);
        android_version = (CustomCard) findViewById(R.id.android_version);

        // Tapping the battery area opens the system battery usage screen.
        battery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentBatteryUsage = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                startActivity(intentBatteryUsage);
            }
        });



        setTitle();


        // Declared final so the runnable can query it on every poll.
        final BatteryManager bm = (BatteryManager) getSystemService(BATTERY_SERVICE);

        myBatInfoReceiver = new mBatInfoReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // at once and the cards fill without waiting for a change.
        registerReceiver(myBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


        waveview = (WaveView) findViewById(R.id.wave);

        waveview.setWaveShiftRatio(.9f);
        waveview.setBorder(mBorderWidth, mBorderColor);
        waveview.setShapeType(WaveView.ShapeType.CIRCLE);
        // These colours only show until the first broadcast, which replaces them with green or red
        // depending on charging state.
        waveview.setWaveColor(
                Color.parseColor("#4460FF5E"),
                Color.parseColor("#8860FF5E"));
        waveview.setBackgroundColor(Color.TRANSPARENT);
        waveview.setShowWave(true);


        current_now.set_text_height(30);
        mHandler = new Handler();


        // Runs on the main thread through mHandler. It stops the blink started by calculating,
        // then shows the size of the current with a sign taken from isCharging.
        runnable = new Runnable() {
            @Override
            public void run() {


                current_now.blink_text(false);

                int number = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                // Integer.MIN_VALUE means the device does not report the current; it shows as 0.
                if (number == Integer.MIN_VALUE) {
                    number = 0;
                }
                int abs_number;
                if (number < 0) {
                    abs_number = number * (-1);
                }
                else {
                    abs_number = number;
                }

                // The sign comes from the last broadcast's status, not from the reading, since
                // abs_number has dropped it. For example, a reading of -1200000 shows as 1200 mA
                // while charging and -1200 mA otherwise.
                if (isCharging)
                {
                    current_now.set_title(convert_to_ma(Integer.toString(abs_number)) + " mA");
                }
                else {
                    current_now.set_title("-" + convert_to_ma(Integer.toString(abs_number)) + " mA");
                }

                if (!mStopHandler) {
                    // Reposting makes the runnable repeat every second; calculating removes the
                    // pending post and delays the next one again.
                    mHandler.postDelayed(this, 1000);
                }

            }
        };

        // Each call removes any pending run first, so calling it here and again in onStart and
        // onResume still leaves one chain of posts.
        calculating();
        init_powerconnected_listener();

    }

    /**
     * Placeholder titles stay until the first battery broadcast; model and Android version never
     * change.
     */
    private void setTitle()
    {

        current_now.set_description("Input Current");

        health.set_description("Health");
        health.set_title("--------");

        temp.set_description("Temperature");
        temp.set_title("--------");

        voltage.set_description("Voltage");
        voltage.set_title("--------");


        tecnology.set_description("Technology");
        tecnology.set_title("--------");

        charge_mode.set_description("Charge Mode");
        charge_mode.set_title("--------");

        level.set_description("Level");
        level.set_title("--------");



        model.set_title(Build.MODEL);
        model.set_description("Model");

        android_version.set_title(Build.VERSION.RELEASE);
        android_version.set_description("Android Version");


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset so the first broadcast after resuming may animate the fill again.
        firstboot=true;
        // Restarts the delayed poll that onPause removed, also when onStart did not run.
        calculating();
        // Started on every resume and cancelled in onPause, so one infinite pair runs at a time.
        List<Animator> animators = new ArrayList<>();
        // ObjectAnimator drives the view's waveShiftRatio and amplitudeRatio setters by name: the
        // shift runs 0 to 1 every 1200 ms, and the amplitude swings between 0.0005 and 0.04 over
        // 1400 ms each way.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveview, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1200);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(waveview, "amplitudeRatio", 0.0005f, 0.04f);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(1400);
        animators.add(amplitudeAnim);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }

    /**
     * Always starts from an empty fill and rises to the current level over 4 seconds.
     */
    private void waterlevelanim()
    {
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(waveview, "waterLevelRatio", 0f, waterlevelratio);
        waterLevelAnim.setDuration(4000);
        waterLevelAnim.start();
    }

   private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            inFiles.addAll(getListFiles(file));
        }
        return inFiles;
    }

    /**
     * Drops the last three digits once the string is longer than four characters, so "1200000"
     * becomes "1200". Shorter strings and null are returned unchanged.
     */
    public String convert_to_ma(String s) {
        if (s != null && s.length() > 4) {
            s = s.substring(0, s.length() - 3);
        }
        return s;
    }


/**
 * The receiver is kept in a field, so onDestroy unregisters it; each plug or unplug restarts the
 * settle delay.
 */
public void init_powerconnected_listener() {


        myPowerConnectedBCReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {

                calculating();


            }

        };

        // Both actions go to the same receiver, so plugging and unplugging are handled alike.
        IntentFilter intentPowerOnFilter = new IntentFilter();
        intentPowerOnFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentPowerOnFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(myPowerConnectedBCReceiver, intentPowerOnFilter);
}

    /**
     * Shows a blinking "Calculating ..." on the current card and schedules the next reading 8
     * seconds later. The runnable then stops the blink and polls once a second.
     */
    private void calculating()
    {
   current_now.blink_text(true);
        // Without this removal, each call would start another self-reposting chain, and the card
        // would update several times a second.
        mHandler.removeCallbacks(runnable);
        current_now.set_title("Calculating ...");
        mHandler.postDelayed(runnable, 8000);
    }


    /**
     * Loads both typefaces on every call; a type other than "light" or "bold" leaves the font
     * unchanged.
     */
    private void set_font(String type,TextView mtextview)
    {
        Typeface light = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Light.ttf");
        Typeface bold = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Bold.ttf");
        switch (type)
        {
            case "light":
                mtextview.setTypeface(light);
                break;
            case "bold":
                mtextview.setTypeface(bold);
                break;
                default:
        }
    }


    /**
     * Runs on every battery state change, and once at registration with the current sticky state.
     */
    private class mBatInfoReceiver extends BroadcastReceiver{



        @Override
        public void onReceive(Context context, Intent intent) {

        int temp_health;

            // The level is used as a percentage: it is shown with "%" and divided by 100 for the
            // fill, so 80 becomes 0.8.
            int lev = intent.getIntExtra("level", 0);

          // Stored in a field; a missing extra gives -1, which falls through to the placeholder
          // below.
          plugged = intent.getIntExtra("plugged", -1);


            if (plugged == BatteryManager.BATTERY_PLUGGED_USB)
            {
                charge_mode.set_title("USB");

            }
            else if (plugged == BatteryManager.BATTERY_PLUGGED_AC)
            {
                charge_mode.set_title("AC");
            }
            else if (plugged  == BatteryManager.BATTERY_PLUGGED_WIRELESS)
            {
                charge_mode.set_title("Wireless");
            }
            else
            {
                charge_mode.set_title("--------");
            }
          level.set_title(String.valueOf(lev) + "%");

            temp_health = intent.getIntExtra("health", 0);
            // Any value outside the BatteryManager.BATTERY_HEALTH_* constants shows the
            // placeholder.
            switch (temp_health)
            {
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    health.set_title(getString(R.string.Battery_unknown));
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    health.set_title("Good");
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    health.set_title("Overheat");
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    health.set_title("Dead");
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    health.set_title("Over Voltage");
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    health.set_title("Failure");
                    break;
                case BatteryManager.BATTERY_HEALTH_COLD:
                    health.set_title("Cold");
                    break;
                default:
                    health.set_title("--------");
            }


            // Millivolts to volts, so 4200 shows as "4.2 V".
            voltage.set_title(String.valueOf(intent.getIntExtra("voltage", 0) / 1000f) + " V");

            // Tenths of a degree to Celsius, so 312 shows as "31.2 °C".
            temp.set_title(String.valueOf(intent.getIntExtra("temperature", 0) / 10f) + " "+ "\u00b0"+"C");

            waterlevelratio=(float) lev/100;

            // The fill animates only when firstboot is set and the target is more than 0.05 above
            // the current fill. For example, fill 0 and level 80% give 0.8, so it animates and
            // clears firstboot. Otherwise the fill jumps straight to the level and firstboot stays
            // as it was.
            if ( (waterlevelratio-waveview.getWaterLevelRatio() > .05f )&& firstboot)
            { firstboot=false; waterlevelanim(); }
            else
            {
                waveview.setWaterLevelRatio(waterlevelratio);
            }
            percentage.setText(String.valueOf(lev));


            tecnology.set_title(intent.getStringExtra("technology"));
            int status = intent.getIntExtra("status", -1);

            // A full battery also counts as charging, so it gets the green wave and a positive
            // current.
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            if (isCharging) {
                 waveview.setWaveColor(
                         Color.parseColor("#44009900"),
                         Color.parseColor("#88009900"));

                chargin_state.setText("Charging...");
            } else {
                waveview.setWaveColor(
                        Color.parseColor("#44FF5E69"),
                        Color.parseColor("#88FF5E61"));


                chargin_state.setText("Discharging...");
            }



        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling and the wave animations while paused; onResume starts both again.
        mHandler.removeCallbacks(runnable);
        // Cancelling stops both endless animators; onResume builds and starts a new set.
        mAnimatorSet.cancel();

    }


    @Override
    protected void onStart() {
        super.onStart();

        calculating();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate, so they are released here at the matching
        // end of the lifecycle.
        unregisterReceiver(myBatInfoReceiver);
        unregisterReceiver(myPowerConnectedBCReceiver);
    }


    }
