/*
 * An activity that pages between two battery screens on a ViewPager, each screen being a
 * PlaceholderFragment told by its section number which layout to build. Page 1 shows the charge
 * level as a circular animated wave, green while charging and red otherwise, and polls the
 * instantaneous current once a second through a Handler. Page 2 fills text fields with plug type,
 * level, health, voltage, temperature, technology and device data. Each page registers its own
 * ACTION_BATTERY_CHANGED receiver in onCreateView, and onStop and onStart pause and resume it. On
 * page 1 the receiver and the polling Runnable share the isCharging field, both running on the
 * main thread.
 */
package com.taldedex.tesla_wearmodule;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.taldedex.chargingmeter.WaveView;

import java.util.ArrayList;
import java.util.List;

public class BatteryMain extends Activity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_main);

        // The platform FragmentManager is needed here because the v13 FragmentPagerAdapter works
        // with android.app.Fragment, not the support Fragment.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        // With only two pages and the ViewPager's default offscreen limit of one, both fragments
        // are created at once, so both pages register battery receivers while this activity is
        // shown.
        mViewPager.setAdapter(mSectionsPagerAdapter);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_battery_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here and no further action is taken.
            return true;
        }

        // Any other item, including Home/Up, goes to the platform's default handling.
        return super.onOptionsItemSelected(item);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions are zero-based while section numbers start at 1, so position 0 gets
            // section 1 (the current and wave page) and position 1 gets section 2 (the status
            // page).
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position other than 0 or 1 returns a null title; getCount keeps the pager to those
            // two.
            String s = null;
            switch (position) {
                case 0:
                    s = "SECTION 1";
                    break;
                case 1:
                    s = "SECTION 2";
                    break;
            }
            return s;
        }
    }


    private static class mBatInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        }
    }



    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Key for the section number in the fragment's arguments Bundle, which the framework keeps
         * when it recreates the fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The number travels in the arguments rather than a constructor parameter because the
            // framework rebuilds fragments through the empty constructor.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The framework needs this public no-argument constructor to re-instantiate the fragment.
         */
        public PlaceholderFragment() {
        }

        /**
         * Only page 1 sets battery_stats and only page 2 sets battery_stats_bis; the other stays
         * null, which is how onStop and onStart know which receiver belongs to this page.
         */
        private BroadcastReceiver battery_stats;
        private BroadcastReceiver battery_stats_bis;
        /**
         * Written by the page 1 receiver and read by the polling Runnable; it starts true, so
         * readings taken before the first broadcast show no minus sign.
         */
        private boolean isCharging = true;
        private WaveView waveview;
        /**
         * mHandler, runnable and mAnimatorSet are all set only on page 1, so a non-null mHandler
         * tells onStop and onStart that the other two are set as well.
         */
        private Handler mHandler;
        private Runnable runnable;
        private AnimatorSet mAnimatorSet;
        /** True between onStop and the next onStart, while the page's receivers are unregistered. */
        private boolean stopped;

        /**
         * Pauses what onCreateView set up: it stops the polling loop and the wave animations and
         * unregisters whichever receiver that page registered. The fields are kept for onStart,
         * and a repeated onStop does not unregister twice. A NullPointerException, for example
         * from getContext() returning null, is swallowed.
         */
        @Override
        public void onStop() {
            super.onStop();
            try{
                if (mHandler != null) {
                    mHandler.removeCallbacks(runnable);
                    // The wave animators repeat forever, so they must be cancelled here or they
                    // keep running while the page is not visible.
                    mAnimatorSet.cancel();
                }
                if (battery_stats != null && !stopped) {
                    getContext().unregisterReceiver(battery_stats);
                }
                if (battery_stats_bis != null && !stopped) {
                    getContext().unregisterReceiver(battery_stats_bis);
                }
                stopped = true;

            }catch (NullPointerException ignored){}
        }

        /**
         * Starts again, on the same view, what onStop stopped; the sticky battery broadcast
         * refreshes the page at once.
         */
        @Override
        public void onStart() {
            super.onStart();
            // The first onStart after onCreateView finds stopped false and does nothing, because
            // onCreateView has already registered the receiver and started the loop.
            if (stopped) {
                stopped = false;
                if (mHandler != null) {
                    mHandler.post(runnable);
                    mAnimatorSet.start();
                }
                if (battery_stats != null) {
                    getContext().registerReceiver(battery_stats, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                }
                if (battery_stats_bis != null) {
                    getContext().registerReceiver(battery_stats_bis, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                }
            }
        }


        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {


            View rootView;
            // A new view registers its own receiver below, so onStart has nothing to restart.
            stopped = false;

           // Section 1 builds the current and wave page; any other number builds the status page.
           if(getArguments().getInt(ARG_SECTION_NUMBER)==1){


                 rootView = inflater.inflate(R.layout.current_now, container, false);
                waveview = (WaveView) rootView.findViewById(R.id.wave);
                 final TextView charging_current = (TextView) rootView.findViewById(R.id.chargin_current);
                 final TextView percentage =(TextView) rootView.findViewById(R.id.percentage);

                 battery_stats = new BroadcastReceiver() {

                    public void onReceive(Context context, Intent intent) {
                        int lev  = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        // The level is divided by 100, which assumes the broadcast's scale is 100:
                        // a level of 73 fills the wave to 0.73.
                        percentage.setText(String.valueOf(lev) );

                        waveview.setWaterLevelRatio((float)lev/100);
                        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                         // A full battery counts as charging, so a full battery that is still
                         // plugged in stays green.
                         isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                        if (isCharging){
                            // This receiver runs after onCreateView returns, so these colours and
                            // this level replace the green colour and 0.5 level that animation()
                            // sets at the end of onCreateView.
                            waveview.setWaveColor(
                                    Color.parseColor("#44009900"),
                                    Color.parseColor("#88009900"));

                        }
                        else{
                            waveview.setWaveColor(
                                    Color.parseColor("#44FF5E69"),
                                    Color.parseColor("#88FF5E61"));

                        }
                    }
                };
                getContext().registerReceiver(battery_stats, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));



                 mHandler = new Handler();
                 // getIntProperty needs API 21, which is why run carries the TargetApi annotation.
                 final BatteryManager bm = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);

                 runnable = new Runnable() {
                     @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                     @Override
                     public void run() {
                         // CURRENT_NOW is read in microamperes. Its sign varies by device, so
                         // only the magnitude is kept and the sign comes from isCharging instead.
                         int number = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                         // Integer.MIN_VALUE means the device does not report the current; it
                         // shows as 0.
                         if (number == Integer.MIN_VALUE) {
                             // This replacement must happen before the sign is removed, since
                             // negating Integer.MIN_VALUE overflows back to itself.
                             number = 0;
                         }
                             int abs_number;

                             // Worked example: a reading of -1234567 gives 1234567, which
                             // convert_to_ma turns into "1234", shown as "1234 mA" while charging
                             // or "-1234 mA" otherwise.
                             if (number < 0){
                                 abs_number = -number;
                             }
                             else{
                                 abs_number = number;
                             }
                             if (isCharging) {
                                 charging_current.setText(convert_to_ma(Integer.toString(abs_number)) + " mA");
                             }else{
                                 charging_current.setText('-' + convert_to_ma(Integer.toString(abs_number)) + " mA");

                             }
                         // run again in one second
                         mHandler.postDelayed(this, 1000);
                     }
                 };
                 // The first reading is taken at once; each run then queues the next one, until
                 // onStop removes the callback.
                 mHandler.post(runnable);


                // animation() uses waveview, so it has to run after the findViewById above.
                animation();

            }else{

                rootView = inflater.inflate(R.layout.battery_status , container, false);
                 final TextView charge_mode = (TextView)  rootView.findViewById(R.id.charge_mode);
                 final TextView level =  (TextView)rootView.findViewById(R.id.level_string);
                 final TextView health =(TextView)  rootView.findViewById(R.id.health);
                 final TextView temp =(TextView)  rootView.findViewById(R.id.temperature);
                 final TextView voltage =(TextView)  rootView.findViewById(R.id.voltage);
                 final TextView technology =(TextView)  rootView.findViewById(R.id.technology);
                 final TextView model =(TextView)  rootView.findViewById(R.id.model);
                 final TextView version =(TextView)  rootView.findViewById(R.id.version);




                battery_stats_bis = new BroadcastReceiver() {
                    public void onReceive(Context context, Intent intent) {
                        int lev  = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        // A missing extra gives -1 and a battery not on external power gives 0;
                        // both fall through to "-----".
                        int charge = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                         if(charge == BatteryManager.BATTERY_PLUGGED_USB){
                             charge_mode.setText("USB");
                         }else{
                            if(charge == BatteryManager.BATTERY_PLUGGED_AC){
                                charge_mode.setText("AC");
                            }else{

                                if(charge == BatteryManager.BATTERY_PLUGGED_WIRELESS ){
                                    charge_mode.setText("Wireless");
                                }
                                else {
                                    charge_mode.setText("-----");
                                }
                            }
                        }

                        level.setText(String.valueOf(lev)+"%");

                        int temp_health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

                        switch(temp_health) {
                            case BatteryManager.BATTERY_HEALTH_COLD:
                                health.setText("Cold");
                                break;
                            case BatteryManager.BATTERY_HEALTH_DEAD:
                                health.setText("Dead");
                                break;
                            case BatteryManager.BATTERY_HEALTH_GOOD:
                                health.setText("Good");
                                break;
                            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                                health.setText("Overheat");
                                break;
                            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                                health.setText("Over Voltage");
                                break;
                            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                                health.setText("Failure");
                                break;
                            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                                health.setText("Unknown");
                                break;
                            default:
                                health.setText("-----");
                                break;
                        }

                        // Voltage arrives in millivolts and temperature in tenths of a degree:
                        // 4213 shows as 4.213 V and 312 shows as 31.2 °C.
                        voltage.setText(String.valueOf((float) intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)/1000)+" V");
                        temp.setText(String.valueOf((float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10)+" °C");
                        level.setText(String.valueOf(lev));
                        technology.setText(intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
                        // Model and OS release come from Build, not from the battery intent, and
                        // are the same on every broadcast.
                        model.setText(Build.MODEL);
                        version.setText(Build.VERSION.RELEASE);



                    }
                };
                getContext().registerReceiver(battery_stats_bis, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


            }

            return rootView;
        }

        /**
         * Divides a decimal string by 1000 by dropping its last three digits, which truncates.
         * Strings of four characters or fewer come back unchanged, so "4500" stays "4500", "12345"
         * becomes "12", and null is returned as null.
         */
        private String convert_to_ma(String s){
            if (s != null) {
                if (s.length() > 4) {
                    return (s.substring(0,s.length() -3 ));
                }
            }
            return s;
        }

        /**
         * Sets the wave's starting look and then starts two animators that run forever. The shift
         * animator goes from 0 to 1 every 1200 ms and restarts, giving a steady sideways flow. The
         * amplitude animator goes from 0.0005 to 0.04 and back, taking 1400 ms each way. Both
         * animators set their properties by name through WaveView's setters.
         */
        private void animation() {

            int mBorderColor = Color.parseColor( "#455a64");
            int mBorderWidth = 0;

            waveview.setWaveShiftRatio(0.9f);
            waveview.setBorder(mBorderWidth, mBorderColor);
            waveview.setShapeType(WaveView.ShapeType.CIRCLE);
            waveview.setWaveColor(
                    Color.parseColor("#4460FF5E"),
                    Color.parseColor("#8860FF5E"));
            waveview.setBackgroundColor(Color.TRANSPARENT);
            waveview.setShowWave(true);
            // This half-full level is only shown until the first battery broadcast sets the real
            // ratio.
            waveview.setWaterLevelRatio(0.50f);

            List<Animator> animators = new ArrayList<Animator>();

            ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveview, "waveShiftRatio", 0f, 1f);
            waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
            waveShiftAnim.setDuration(1200);
            waveShiftAnim.setInterpolator(new LinearInterpolator());
            animators.add(waveShiftAnim);

            ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(waveview, "amplitudeRatio", 0.0005f, 0.04f);
            amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
            amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
            amplitudeAnim.setDuration(1400);
            amplitudeAnim.setInterpolator(new LinearInterpolator());
            animators.add(amplitudeAnim);

            mAnimatorSet = new AnimatorSet();
            // The set is kept, so onStop cancels the infinite animators and onStart restarts them.
            mAnimatorSet.playTogether(animators);
            mAnimatorSet.start();


        }
    }
}
