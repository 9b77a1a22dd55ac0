/*
 * Launches MainActivity with the package's launcher intent and checks its toolbar title,
 * navigation layout, splash fragment and the size of its options menu.
 */
package com.mitebex.den.denschulstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.widget.Toolbar;

import com.mitebex.den.denschulstart.fragments.SplashFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

    @Test
    public void launcherStartsMainActivityWithItsLayoutAndMenu() {
        activity = Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertSame(activity.findViewById(R.id.inflate_navigation), activity.getNavigationLayout());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_splash) instanceof SplashFragment);
        // Menu.size counts every item, hidden or visible, so adding or removing any menu entry
        // changes this 7.
        assertEquals(7, shadowOf(activity).getOptionsMenu().size());
    }
}
