// Stand-in for the support library's AppCompatActivity, which no registry serves here: a plain
// framework Activity; the framework theme gives the action bar.
package android.support.v7.app;

import android.app.Activity;

/**
 * Empty, unlike the library's class: there is no getSupportActionBar and no AppCompat theming.
 */
public class AppCompatActivity extends Activity {
}
