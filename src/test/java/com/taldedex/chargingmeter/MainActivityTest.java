/*
 * Robolectric tests that drive MainActivity through its lifecycle with ActivityController. They
 * feed it battery broadcasts and a shadowed current reading, move the main looper's clock, and
 * check the card texts, the wave's private fields and the registered receivers. Frames are held by
 * the paused Choreographer, so animations advance only as idle moves the clock. battery, idle and
 * setCurrentNow are public and static so the wear tests reuse them.
 */
package com.taldedex.chargingmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Frames run as the test moves the clock, not on their own.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Set after setup, so the screen first reads it once its settle delay ends; 1250000 µA is
        // expected as "-1250 mA".
        setCurrentNow(1250000);
    }

    /**
     * The shadow BatteryManager answers BATTERY_PROPERTY_CURRENT_NOW with this value, in
     * microamps, until the next call.
     */
    public static void setCurrentNow(int microamps) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, microamps);
    }

    /**
     * Runs every main-looper task due within the given time; with frames paused, animation frames
     * advance by the same amount.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void send(Intent battery) {
        // A sticky broadcast also reaches receivers registered later, and the 50 ms idle lets the
        // queued delivery run on the main looper.
        activity.sendStickyBroadcast(battery);
        idle(50);
    }

    public static Intent battery(int level, int status, int plugged, int health) {
        // Voltage is in millivolts and temperature in tenths of a degree, so the screens show "4.2
        // V" and "31.5 °C".
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }

    private String title(int card) {
        // Each card is found by its own id and holds a titolo TextView for the value and a
        // descrizione TextView for the label.
        return ((TextView) activity.findViewById(card).findViewById(R.id.titolo)).getText().toString();
    }

    private String description(int card) {
        return ((TextView) activity.findViewById(card).findViewById(R.id.descrizione)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private WaveView wave() {
        return activity.findViewById(R.id.wave);
    }

    private int frontColor() {
        // frontPaint is private, so it is read by reflection; its colour shows whether the screen
        // is in its charging or discharging style.
        return ReflectionHelpers.<Paint>getField(wave(), "frontPaint").getColor();
    }

    @Test
    public void mainScreenOpensWithCardsAdAndMovingWave() {
        // Dashes stand for a value that is not known before any battery broadcast.
        assertEquals("--------", title(R.id.health));
        assertEquals("Health", description(R.id.health));
        assertEquals("Input Current", description(R.id.current_now));
        assertEquals("Temperature", description(R.id.temp));
        assertEquals(Build.MODEL, title(R.id.model));
        assertEquals("Model", description(R.id.model));
        assertEquals(Build.VERSION.RELEASE, title(R.id.android_version));
        assertEquals("Ad", text(R.id.adView));

        idle(300);
        float shift = ReflectionHelpers.getField(wave(), "waveShiftRatio");
        float amplitude = ReflectionHelpers.getField(wave(), "amplitudeRatio");
        // The bounds are loose: they prove only that 300 ms of frames moved both values off their
        // starting values.
        assertTrue(shift > 0f && shift < 0.9f);
        assertTrue(amplitude > 0.0005f && amplitude < 0.04f);

        // The wave stands still while paused and moves again on resume.
        controller.pause();
        idle(300);
        // A delta of 0 demands the exact same value, so any frame run while paused would fail the
        // test.
        assertEquals(shift, ReflectionHelpers.getField(wave(), "waveShiftRatio"), 0f);
        controller.resume();
        idle(600);
        assertTrue(shift != ReflectionHelpers.<Float>getField(wave(), "waveShiftRatio"));
    }

    @Test
    public void batteryBroadcastFillsCardsAndWave() {
        send(battery(40, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 2));
        assertEquals("USB", title(R.id.charge_mode));
        assertEquals("40%", title(R.id.level));
        assertEquals("Good", title(R.id.health));
        assertEquals("4.2 V", title(R.id.voltage));
        assertEquals("31.5 \u00b0C", title(R.id.temp));
        assertEquals("Li-ion", title(R.id.tecnology));
        assertEquals("40", text(R.id.percentage));
        assertEquals("Charging...", text(R.id.chargin_state));
        // Green while charging; the discharging update below turns it red.
        assertEquals(Color.parseColor("#88009900"), frontColor());

        // The first big jump rises from empty over 4 s; later updates are set at once.
        assertTrue(wave().getWaterLevelRatio() < 0.4f);
        idle(4500);
        assertEquals(0.4f, wave().getWaterLevelRatio(), 1e-6);
        send(battery(42, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 2));
        // No idle beyond send's 50 ms, so this second level is applied without animation.
        assertEquals(0.42f, wave().getWaterLevelRatio(), 1e-6);
        assertEquals("Discharging...", text(R.id.chargin_state));
        assertEquals(Color.parseColor("#88FF5E61"), frontColor());

        // After the full teardown no receiver is left for either action, so the activity must
        // unregister both.
        controller.pause().stop().destroy();
        for (String action : new String[] {Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_POWER_CONNECTED}) {
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).isEmpty());
        }
    }

    @Test
    public void chargeModeHealthAndStatusBranches() {
        int[] plugged = {BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_PLUGGED_WIRELESS, 0};
        // Plugged 0 means running on battery, which the card shows as dashes.
        String[] modes = {"AC", "Wireless", "--------"};
        for (int i = 0; i < plugged.length; i++) {
            send(battery(50, BatteryManager.BATTERY_STATUS_FULL, plugged[i], 2));
            assertEquals(modes[i], title(R.id.charge_mode));
        }
        // BATTERY_STATUS_FULL counts as charging in the status line.
        assertEquals("Charging...", text(R.id.chargin_state));

        // Indexed by health code: 1 to 7 are the BatteryManager health names, while 0 and 8 fall
        // outside them and show dashes.
        String[] health = {"--------", "Unknown", "Good", "Overheat", "Dead", "Over Voltage", "Failure", "Cold", "--------"};
        for (int code = 0; code < health.length; code++) {
            send(battery(50, BatteryManager.BATTERY_STATUS_FULL, 0, code));
            assertEquals(health[code], title(R.id.health));
        }

        // With no extras every field takes its default: level 0, voltage read as "0.0 V", an empty
        // technology and the discharging state.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED));
        assertEquals("--------", title(R.id.charge_mode));
        assertEquals("0%", title(R.id.level));
        assertEquals("0.0 V", title(R.id.voltage));
        assertEquals("", title(R.id.tecnology));
        assertEquals("Discharging...", text(R.id.chargin_state));
    }

    @Test
    public void currentShowsAfterSettleDelayAndRestartsOnPowerChange() {
        // The settle delay ends between 7.5 and 8.1 s after start; until then the card reads
        // "Calculating ...".
        idle(7500);
        assertEquals("Calculating ...", title(R.id.current_now));
        idle(600);
        assertEquals("-1250 mA", title(R.id.current_now));
        assertNull(activity.findViewById(R.id.current_now).findViewById(R.id.titolo).getAnimation());

        send(battery(50, BatteryManager.BATTERY_STATUS_CHARGING, 1, 2));
        setCurrentNow(-800);
        // Once settled, the reading is refreshed within a second; while charging, the negative
        // value is shown without its sign.
        idle(1000);
        assertEquals("800 mA", title(R.id.current_now));

        // Plugging in restarts the delay, along with its title animation.
        activity.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(50);
        assertEquals("Calculating ...", title(R.id.current_now));
        assertNotNull(activity.findViewById(R.id.current_now).findViewById(R.id.titolo).getAnimation());

        controller.pause();
        setCurrentNow(2000000);
        idle(9000);
        // 9 s spent paused still leave it calculating, so the delay does not run out in the
        // background; after stop, start and resume it runs in full again.
        assertEquals("Calculating ...", title(R.id.current_now));
        controller.stop().start().resume();
        idle(8100);
        assertEquals("2000 mA", title(R.id.current_now));
    }

    @Test
    public void convertToMaDropsMicroDigitsOnlyFromLongValues() {
        // Seven and five digits both lose their last three, four digits stay as they are, and null
        // passes through as null.
        assertEquals("1234", activity.convert_to_ma("1234567"));
        assertEquals("12", activity.convert_to_ma("12345"));
        assertEquals("2000", activity.convert_to_ma("2000"));
        assertNull(activity.convert_to_ma(null));
    }

    @Test
    public void tappingBatteryOpensPowerUsage() {
        // The click starts the system power-usage screen.
        activity.findViewById(R.id.clickable_area).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, started.getAction());
    }
}
