/*
 * Exercises startup against the AppServer. It covers a first start that loads two categories and
 * unpacks lessons, the settings menu that reloads content and restarts MainActivity, and offline
 * and server-down starts with their error dialogs and retry. It also covers update calls with an
 * unknown token, a content zip with no folder entries, missing storage permissions and a database
 * whose version is ahead. Assertions read the shown fragments, dialog titles, toasts and
 * Robolectric's queue of started activities: peek is used to wait, and getNextStartedActivity
 * takes an intent off the queue.
 */
package com.mitebex.den.denschulstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mitebex.den.denschulstart.classes.UpdateHelper;
import com.mitebex.den.denschulstart.client.ZipHelper;
import com.mitebex.den.denschulstart.database.CategoryHelper;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.database.TextHelper;
import com.mitebex.den.denschulstart.fragments.HomeFragment;
import com.mitebex.den.denschulstart.fragments.SplashFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.AppServer;

public class StartTest extends AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A file from the content archive; the tests use its presence to tell whether unpacking
     * happened.
     */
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
        // A fresh install's banner must mention 30, which LicenceTest goes one day past. Two
        // categories are expected, the entries AppServer serves from categories.json.
        assertTrue(banner.getText().toString(), banner.getText().toString().contains("30"));
        assertEquals(0, activity.getNavigationsCount());
        assertNotNull(new TextHelper(new DbHelper(activity).getDataBase()).getTime().token);
        assertEquals(2, new CategoryHelper(new DbHelper(activity).getDataBase()).getCategoryes().size());
        assertTrue(picture.exists());
    }

    @Test
    public void menuUpdateLoadsTheContentAgain() {
        start();
        // The picture is deleted first, so only the menu update can bring it back.
        picture.delete();

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_splash).isHidden());
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The update ends by starting an intent; the test builds a new MainActivity from that
        // intent and waits for home.
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitUntil(() -> content() instanceof HomeFragment);
        assertTrue(picture.exists());
    }

    @Test
    public void offlineStartReportsTheErrorAndShowsHome() {
        online(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        // With no network, the start must show the connection error dialog and still land on home,
        // with the tiles disabled.
        assertEquals("Internetverbindungsfehler", title(ShadowDialog.getLatestDialog()));
        assertTrue(content() instanceof HomeFragment);
        assertFalse(((LinearLayout) content().getView().findViewById(R.id.item_1)).getChildAt(0).isEnabled());
    }

    @Test
    public void failedCallsOfferARetryAndServerErrorsShow() throws Exception {
        // The port is cut from the URL by deleting everything through the last colon, so a URL
        // ending in :54321 gives 54321 and the restarted server can take the same port.
        int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
        server.stop();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Fehler", title(retry));

        // The retry click must reach the restarted server and go on to start an activity.
        server = AppServer.start(port, "stubs/server/store");
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        SplashFragment splash = (SplashFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_splash);
        // "unbekannt" is not a token AppServer issued, so the server answers success false with
        // "Ungültiges Token". That text must appear as a toast, and the splash progress must be
        // hidden.
        new UpdateHelper(activity, splash).updateText("unbekannt");
        waitUntil(() -> "Ungültiges Token".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, splash.getProgress().getVisibility());
    }

    @Test
    public void failedUpdateStepsKeepTheStoredCategoriesAndCatalogs() {
        start();
        SplashFragment splash = (SplashFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_splash);
        UpdateHelper update = new UpdateHelper(activity, splash);
        int toasts = ShadowToast.shownToastCount();
        // The private update steps are called by reflection with the unknown token. Each failed
        // reply gives one toast, three in all, and the tables filled by the first start must keep
        // their rows.
        ReflectionHelpers.callInstanceMethod(update, "updateCategory", ClassParameter.from(String.class, "unbekannt"));
        ReflectionHelpers.callInstanceMethod(update, "updateCategoryLessons", ClassParameter.from(String.class, "unbekannt"));
        ReflectionHelpers.callInstanceMethod(update, "updateCatalog", ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "unbekannt"));
        waitUntil(() -> ShadowToast.shownToastCount() == toasts + 3);

        SQLiteDatabase db = new DbHelper(activity).getDataBase();
        for (String table : new String[]{DbHelper.TABLE_CATEGORY, DbHelper.TABLE_CATEGORY_LESSONS, DbHelper.TABLE_CATALOG}) {
            assertTrue(table, DatabaseUtils.queryNumEntries(db, table) > 0);
        }
    }

    @Test
    public void contentZipWithoutFolderEntriesUnpacks() throws Exception {
        start();
        // The archive lies one folder deeper, under update_zip_path_name, than the URL handed to
        // ZipHelper. It holds a single file entry and no directory entries, unlike AppServer's
        // archive, which adds an entry for each folder.
        File zip = new File(folder.getRoot(), "zip/" + activity.getString(R.string.update_zip_path_name) + "/content.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("lessons/neu/bild.png"));
            out.write(new byte[]{1, 2, 3});
        }
        new ZipHelper(activity, folder.getRoot().toURI() + "zip/content.zip", new TextView(activity)).getZip();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Three bytes are written, so three bytes must be on disk.
        assertEquals(3, new File(App.getInstance().patch + "/lessons/neu/bild.png").length());
    }

    @Test
    public void menuUpdateRunsWithoutTheStoragePermission() {
        start();
        // Storage permissions are denied after the first start, and a new MainActivity is then
        // built without them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> content() instanceof HomeFragment);
        // The intent started on reaching home is taken off the queue, so the peek below waits for
        // the one the menu update starts.
        shadowOf(activity).getNextStartedActivity();

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_splash).isHidden());
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Even without the permissions, the update must finish by starting MainActivity again.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void databaseOfANewerVersionIsRebuiltOnStart() {
        SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication()).getDataBase();
        // Raising the stored version by one leaves a database newer than the one DbHelper created,
        // and the start must still end with the two categories.
        db.setVersion(db.getVersion() + 1);
        db.close();
        start();
        assertEquals(2, new CategoryHelper(new DbHelper(activity).getDataBase()).getCategoryes().size());
    }

    /**
     * The dialog must be an androidx AlertDialog with a title; otherwise findViewById gives null
     * and the cast or getText fails.
     */
    private static String title(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }
}
