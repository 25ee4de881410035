// Stand-in for AndroidX AppCompat's AppCompatActivity, which is served only from a registry these
// machines can't reach. A plain Activity: Adhan only calls Activity's own members.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
