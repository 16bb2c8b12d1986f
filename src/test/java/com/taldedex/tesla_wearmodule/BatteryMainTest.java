/*
 * Robolectric tests for the wear activity BatteryMain, whose two screens are pages of a ViewPager;
 * they reuse the phone test's static battery, idle and setCurrentNow helpers. Unlike the phone
 * test, the current is set before setup, and frames run freely except in the last test, which
 * pauses them to watch the wave. The checks cover page layout, the first page's current poll, wave
 * and percentage, the second page's status texts, the options menu, and what stop and restart do
 * to the poll and the receivers.
 */
package com.taldedex.tesla_wearmodule;

import static com.taldedex.chargingmeter.MainActivityTest.battery;
import static com.taldedex.chargingmeter.MainActivityTest.idle;
import static com.taldedex.chargingmeter.MainActivityTest.setCurrentNow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.taldedex.chargingmeter.WaveView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BatteryMainTest {

    private ActivityController<BatteryMain> controller;
    private BatteryMain activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        // Set before setup, so the first reading already holds this value.
        setCurrentNow(1250000);
        controller = Robolectric.buildActivity(BatteryMain.class).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.container);
    }

    private void send(Intent battery) {
        activity.sendStickyBroadcast(battery);
        idle(50);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pagerShowsBothSections() {
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("SECTION 1", pager.getAdapter().getPageTitle(0));
        assertEquals("SECTION 2", pager.getAdapter().getPageTitle(1));
        // Each page's root is the parent of a view on it and must sit directly in the pager; a
        // page is in view when its left edge equals the pager's scrollX.
        View first = (View) activity.findViewById(R.id.chargin_current).getParent();
        View second = (View) activity.findViewById(R.id.charge_mode).getParent();
        assertSame(pager, first.getParent());
        assertSame(pager, second.getParent());
        assertEquals(pager.getScrollX(), first.getLeft());

        // false jumps without a smooth scroll, so a short idle is enough for layout.
        pager.setCurrentItem(1, false);
        idle(50);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(pager.getScrollX(), second.getLeft());
    }

    @Test
    public void firstPagePollsCurrentAndFollowsBattery() {
        // There is no calculating phase here: the value shows straight after setup.
        assertEquals("1250 mA", text(R.id.chargin_current));

        send(battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 2));
        assertEquals("40", text(R.id.percentage));
        WaveView wave = activity.findViewById(R.id.wave);
        // Here the level is set within send's 50 ms, with no rise from empty.
        assertEquals(0.4f, wave.getWaterLevelRatio(), 1e-6);
        assertEquals(Color.parseColor("#88FF5E61"), ReflectionHelpers.<Paint>getField(wave, "frontPaint").getColor());
        setCurrentNow(-900000);
        idle(1000);
        // Polled within a second, and the negative sign stays while discharging.
        assertEquals("-900 mA", text(R.id.chargin_current));
    }

    @Test
    public void secondPageShowsBatteryStatus() {
        send(battery(40, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 2));
        assertEquals("USB", text(R.id.charge_mode));
        // This page shows the level without a percent sign.
        assertEquals("40", text(R.id.level_string));
        assertEquals("Good", text(R.id.health));
        assertEquals("4.2 V", text(R.id.voltage));
        assertEquals("31.5 °C", text(R.id.temperature));
        assertEquals("Li-ion", text(R.id.technology));
        assertEquals(Build.MODEL, text(R.id.model));
        assertEquals(Build.VERSION.RELEASE, text(R.id.version));
    }

    @Test
    public void secondPageChargeModeAndHealthBranches() {
        int[] plugged = {BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_PLUGGED_WIRELESS, 0};
        // This screen uses five dashes where the phone uses eight.
        String[] modes = {"AC", "Wireless", "-----"};
        for (int i = 0; i < plugged.length; i++) {
            send(battery(50, BatteryManager.BATTERY_STATUS_FULL, plugged[i], 2));
            assertEquals(modes[i], text(R.id.charge_mode));
        }
        // Indexed by health code, as on the phone: 0 and 8 show dashes.
        String[] health = {"-----", "Unknown", "Good", "Overheat", "Dead", "Over Voltage", "Failure", "Cold", "-----"};
        for (int code = 0; code < health.length; code++) {
            send(battery(50, BatteryManager.BATTERY_STATUS_FULL, 0, code));
            assertEquals(health[code], text(R.id.health));
        }
    }

    @Test
    public void settingsMenuIsHandled() {
        // RoboMenu is an in-memory Menu, so the activity can inflate into it without a window.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        MenuItem settings = menu.findItem(R.id.action_settings);
        assertEquals("Settings", settings.getTitle().toString());
        // true means the item was handled.
        assertTrue(activity.onOptionsItemSelected(settings));
    }

    @Test
    public void stoppingPagesEndsPollAndReceiversUntilTheyStartAgain() {
        // From here frames run as the test moves the clock, so the wave's animations can be seen.
        ShadowChoreographer.setPaused(true);
        // Once stopped, no receiver for battery changes is registered.
        controller.pause().stop();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).isEmpty());
        setCurrentNow(2000000);
        idle(2000);
        // Two seconds after the stop the old reading stays, so the poll has ended.
        assertEquals("1250 mA", text(R.id.chargin_current));

        // restart runs onRestart and onStart before resume; 600 ms is then enough for a fresh
        // reading.
        controller.restart().resume();
        idle(600);
        assertEquals("2000 mA", text(R.id.chargin_current));
        // The battery receivers are back, and both pages take the update.
        send(battery(40, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 2));
        assertEquals("40", text(R.id.percentage));
        assertEquals("USB", text(R.id.charge_mode));

        // The wave moves again after the start, and stands still after the next stop.
        controller.pause().stop();
        float shift = ReflectionHelpers.getField(activity.findViewById(R.id.wave), "waveShiftRatio");
        // Frames ran while the activity was resumed, moving the phase off 0 but keeping it below
        // 1.
        assertTrue(shift > 0f && shift < 1f);
        idle(300);
        // Exact equality after 300 ms of frames shows that the stop halted the wave.
        assertEquals(shift, ReflectionHelpers.getField(activity.findViewById(R.id.wave), "waveShiftRatio"), 0f);
    }
}
