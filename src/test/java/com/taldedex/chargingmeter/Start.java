package com.taldedex.chargingmeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldedex.tesla_wearmodule.BatteryMain;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of both apps, not a test (it asserts nothing, and the default test run leaves it out):
 * Robolectric hosts the activity through the manifest, this plays the battery's part from -D
 * properties, lets the clock run past the 8 s settle delay and prints the text of each visible
 * TextView in screen order, page by page in the pager.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void phone() {
        show(MainActivity.class);
    }

    @Test
    public void wear() {
        show(BatteryMain.class);
    }

    private static void show(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(activity.getSystemService(BatteryManager.class)).setIntProperty(
                BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, Integer.getInteger("current", 1250000));
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("level", 73))
                .putExtra(BatteryManager.EXTRA_STATUS, Integer.getInteger("status", 2))
                .putExtra(BatteryManager.EXTRA_PLUGGED, Integer.getInteger("plugged", 1))
                .putExtra(BatteryManager.EXTRA_HEALTH, Integer.getInteger("health", 2))
                .putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.getInteger("voltage", 4200))
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.getInteger("temperature", 315))
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, System.getProperty("technology", "Li-ion")));
        // 9 s is past the 8 s settle delay, so the current shows instead of the waiting text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
            }
            // Top, then left, gives reading order. Pager pages share a top, so they sort left to
            // right, which is page order.
            children.sort(Comparator.comparingInt(View::getTop).thenComparingInt(View::getLeft));
            for (int i = 0; i < children.size(); i++) {
                // view is the parent here, so each child of a pager is one page and gets a
                // heading.
                if (view instanceof ViewPager) {
                    System.out.println("-- page " + (i + 1));
                }
                print(children.get(i));
            }
        }
    }
}
