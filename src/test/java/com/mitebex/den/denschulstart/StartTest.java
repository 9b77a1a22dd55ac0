package com.mitebex.den.denschulstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mitebex.den.denschulstart.classes.UpdateHelper;
import com.mitebex.den.denschulstart.database.CategoryHelper;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.database.TextHelper;
import com.mitebex.den.denschulstart.fragments.HomeFragment;
import com.mitebex.den.denschulstart.fragments.SplashFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.AppServer;

public class StartTest extends AppTest {

    private final File picture = new File(App.getInstance().patch + "/lessons/upload/bild1.png");

    @Test
    public void firstStartUpdatesContentAndShowsHome() {
        start();

        View home = content().getView();
        for (int id : new int[]{R.id.item_1, R.id.item_2, R.id.item_3}) {
            assertTrue(((LinearLayout) home.findViewById(id)).getChildAt(0).isEnabled());
        }
        TextView banner = home.findViewById(R.id.text_off);
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_demo).getVisibility());
        assertTrue(banner.getText().toString(), banner.getText().toString().contains("30"));
        assertEquals(0, activity.getNavigationsCount());
        assertNotNull(new TextHelper(new DbHelper(activity).getDataBase()).getTime().token);
        assertEquals(2, new CategoryHelper(new DbHelper(activity).getDataBase()).getCategoryes().size());
        assertTrue(picture.exists());
    }

    @Test
    public void menuUpdateLoadsTheContentAgain() {
        start();
        picture.delete();

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_splash).isHidden());
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitUntil(() -> content() instanceof HomeFragment);
        assertTrue(picture.exists());
    }

    @Test
    public void offlineStartReportsTheErrorAndShowsHome() {
        online(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        assertEquals("Internetverbindungsfehler", title(ShadowDialog.getLatestDialog()));
        assertTrue(content() instanceof HomeFragment);
        assertFalse(((LinearLayout) content().getView().findViewById(R.id.item_1)).getChildAt(0).isEnabled());
    }

    @Test
    public void failedCallsOfferARetryAndServerErrorsShow() throws Exception {
        int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        server.stop();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fehler", title(retry));

        server = AppServer.start(port, "stubs/server/store");
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        SplashFragment splash = (SplashFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_splash);
        new UpdateHelper(activity, splash).updateText("unbekannt");
        waitUntil(() -> "Ungültiges Token".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String title(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }
}
