/*
 * Tests of the lesson screen: its tabs, the picture viewer, printing and sharing, audio playback
 * and links inside the HTML. JUnit runs AppTest's setup first, then deviceParts, which reports the
 * printing feature and installs a print service that only records the adapters it receives.
 * openLesson goes from Home through tile 2 and the first catalog to its first lesson, and tab()
 * switches tabs and returns the view now in tab_fragment. Print jobs are checked by laying them
 * out through pages(), and shares by reading the chooser intent the activity starts.
 */
package com.mitebex.den.denschulstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.print.ILayoutResultCallback;
import android.print.IPrintDocumentAdapter;
import android.print.IPrintManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mitebex.den.denschulstart.activity.ImageActivity;
import com.mitebex.den.denschulstart.activity.PdfActivity;
import com.mitebex.den.denschulstart.fragments.LessonFragment;
import com.mitebex.den.denschulstart.fragments.NavigationFragment;
import com.mitebex.den.denschulstart.fragments.PagerFragment;
import com.mitebex.den.denschulstart.fragments.lesson.CatalogLessonsFragment;
import com.mitebex.den.denschulstart.services.MusicService;
import com.mitebex.den.denschulstart.views.CustomWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class LessonMediaTest extends AppTest {
    /**
     * The folder under App's patch path that holds the lesson files, used for media info and file
     * checks.
     */
    private final String upload = App.getInstance().patch + "/lessons/upload/";
    /**
     * Filled by the print service below, with one adapter for each print call.
     */
    private final List<IPrintDocumentAdapter> printJobs = new ArrayList<>();

    @Before
    public void deviceParts() {
        // Set for this class's tests and cleared after each one, so the property does not carry
        // over to other tests in the same JVM.
        System.setProperty("robolectric.createActivityContexts", "true");
        Context app = RuntimeEnvironment.getApplication();
        // Reports printing as supported, so a check for the feature passes.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PRINTING, true);
        // Replaces the print service binder. print() only records the adapter and returns null, so
        // the tests can inspect the jobs.
        ShadowServiceManager.addBinderService(Context.PRINT_SERVICE, IPrintManager.class, new IPrintManager.Default() {
            @Override
            public Bundle print(String name, IPrintDocumentAdapter adapter, PrintAttributes a, String pkg, int appId, int user) {
                printJobs.add(adapter);
                return null;
            }
        });
    }

    @After
    public void plainContexts() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    private LessonFragment openLesson() {
        start();
        // Tile 2, then row 0 twice: the first click opens the first catalog and the second opens
        // that catalog's first lesson.
        content().getView().findViewById(R.id.item_2).performClick();
        idle();
        click(content().getView().findViewById(R.id.recycler_view), 0);
        click(content().getView().findViewById(R.id.recycler_view), 0);
        return (LessonFragment) content();
    }

    private static void click(RecyclerView list, int i) {
        list.getChildAt(i).performClick();
        idle();
    }

    /**
     * Clicks tab i and returns the view of the fragment now in tab_fragment. If the click changes
     * nothing, this is still the previous tab's view.
     */
    private View tab(LessonFragment lesson, int i) {
        ((ViewGroup) lesson.getView().findViewById(R.id.layout_tab)).getChildAt(i).performClick();
        idle();
        return shownTab().getView();
    }

    private Fragment shownTab() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.tab_fragment);
    }

    /**
     * instantiateItem returns the page fragment for position i from the adapter, and the method
     * returns that page's image view.
     */
    private static View page(ViewPager pager, int i) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView().findViewById(R.id.item_image);
    }

    /**
     * The latest dialog must be showing, and button_right confirms it.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_right).performClick();
    }

    /**
     * Removes the next started activity from the queue, requires it to be a chooser and returns
     * the stream URIs of the intent it wraps.
     */
    private static List<Uri> shared(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    /**
     * Runs the adapter's layout with default attributes and a callback that stores the document
     * info. It idles so a posted result arrives, then reads the page count.
     */
    private static int pages(IPrintDocumentAdapter job) throws Exception {
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        job.layout(null, new PrintAttributes.Builder().build(), new ILayoutResultCallback.Default() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo i, boolean changed, int sequence) {
                info[0] = i;
            }
        }, null, 0);
        idle();
        return info[0].getPageCount();
    }

    @Test
    public void tabsShowTheGameOrThePicturesAndEmptyTabsAreGrey() {
        LessonFragment lesson = openLesson();
        CustomWebView web = shownTab().getView().findViewById(R.id.web_view);
        // The game tab loads its HTML asynchronously. The HTML must hold the lesson's text and
        // link the lessons stylesheet by a file path under patch.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Blätter zählen") && html.contains("href=\"file://" + App.getInstance().patch + "/lessons/lessons.css\""));

        // Tabs 1 to 3 hold 3, 1 and 1 pages; tab 0 is the game tab.
        int[] counts = {3, 1, 1};
        for (int i = 1; i <= 3; i++) {
            assertEquals(counts[i - 1], ((ViewPager) tab(lesson, i).findViewById(R.id.view_pager)).getAdapter().getCount());
        }
        // the pages belong to their tab and go with it
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof PagerFragment);
        }
        // The tab shown last (tab 3) has one page, so its child manager holds one fragment.
        assertEquals(1, shownTab().getChildFragmentManager().getFragments().size());
        View pictures = tab(lesson, 1);
        // Tapping thumbnail 2 turns the pager to page 2.
        click(pictures.findViewById(R.id.recycler_view), 2);
        assertEquals(2, ((ViewPager) pictures.findViewById(R.id.view_pager)).getCurrentItem());

        lesson.itemForvard.performClick();
        idle();
        lesson = (LessonFragment) content();
        assertEquals("2", lesson.lesson_id);
        View poster = ((ViewGroup) lesson.getView().findViewById(R.id.layout_tab)).getChildAt(2);
        // Lesson "2" has no posters, so that tab is grey.
        assertEquals(activity.getColor(R.color.colorGrayLight), ((TextView) poster.findViewById(R.id.item_title)).getCurrentTextColor());
        Fragment shown = shownTab();
        // performClick returns false when the view has no click listener, and the shown tab
        // fragment stays the same.
        assertFalse(poster.performClick());
        idle();
        assertSame(shown, shownTab());
    }

    @Test
    public void pictureTapOpensTheViewerThatPrintsSharesAndCloses() {
        View pictures = tab(openLesson(), 1);
        ViewPager pager = pictures.findViewById(R.id.view_pager);
        // Thumbnail 1 is selected first, so tapping page 1 opens the viewer at that picture.
        click(pictures.findViewById(R.id.recycler_view), 1);
        page(pager, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());

        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        ViewPager images = image.findViewById(R.id.view_pager);
        // The viewer gets all 3 pictures, starts at index 1 and shows that picture's name as its
        // title.
        assertEquals(3, images.getAdapter().getCount());
        assertEquals(1, images.getCurrentItem());
        assertEquals("Blatt", image.getSupportActionBar().getTitle());

        // Printing from the button and from the menu each asks for confirmation, which gives two
        // jobs.
        image.findViewById(R.id.item_print).performClick();
        confirm();
        shadowOf(image).clickMenuItem(R.id.action_print);
        confirm();
        assertEquals(2, printJobs.size());
        // Sharing from the viewer also asks first and sends a single file.
        image.findViewById(R.id.item_share).performClick();
        confirm();
        assertEquals(Uri.parse("content://com.mitebex.den.denschulstart.grundschule/content/lessons/upload/bild1.png"), shared(image).get(0));
        shadowOf(image).clickMenuItem(R.id.action_share);
        confirm();
        assertEquals(1, shared(image).size());

        View picture = page(images, 1);
        // A touch down alone leaves the viewer open; the matching up finishes it, so a plain tap
        // closes it.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        assertFalse(image.isFinishing());
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertTrue(image.isFinishing());
    }

    @Test
    public void printAndShareAskFirstRememberTheBoxAndLeaveOutMissingFiles() throws Exception {
        View pictures = tab(openLesson(), 1);
        // With bild3.png removed, sharing and printing skip it, so 3 pictures give 2 URIs and 2
        // pages.
        new File(upload + "bild3.png").delete();

        pictures.findViewById(R.id.item_share).performClick();
        // The box is ticked before confirming. The second share then shows no new dialog: the
        // latest dialog is still the dismissed first one, so isShowing is false, and the files are
        // shared straight away.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_check).performClick();
        confirm();
        List<Uri> uris = shared(activity);
        assertEquals(2, uris.size());
        // Files are shared through the app's content provider authority, not as file paths.
        assertEquals("com.mitebex.den.denschulstart.grundschule", uris.get(0).getAuthority());
        pictures.findViewById(R.id.item_share).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, shared(activity).size());

        pictures.findViewById(R.id.item_print).performClick();
        // Printing still asks even though the share box was ticked. button_left cancels, so no job
        // reaches the print service.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        assertTrue(printJobs.isEmpty());
        pictures.findViewById(R.id.item_print).performClick();
        confirm();
        assertEquals(2, pages(printJobs.get(0)));
    }

    @Test
    public void audioTabPlaysSeeksRepeatsShowsTheTextAndStopsOnLeaving() {
        // ShadowMediaPlayer needs media info for a data source before it can play it. The file is
        // given a 10000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(upload + "herbstlied.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        LessonFragment lesson = openLesson();
        // Tab 4 is the audio tab.
        View audio = tab(lesson, 4);
        MusicService service = lesson.getMusicService();
        MediaPlayer player = service.getMediaPlayer();
        TextView time = audio.findViewById(R.id.item_time);
        // Times are shown as mm:ss of position and duration, so 10000 ms gives "00:10".
        assertEquals("00:00 / 00:10", time.getText().toString());

        audio.findViewById(R.id.item_pause).performClick();
        assertTrue(player.isPlaying());
        // Advances the main looper clock by 2 s, which runs the posted time updates: "00:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("00:02 / 00:10", time.getText().toString());
        audio.findViewById(R.id.item_pause).performClick();
        assertFalse(player.isPlaying());
        SeekBar seek = audio.findViewById(R.id.progressBar);
        // Calls the listener directly with fromUser true, as a drag to 5000 ms would.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 5000, true);
        idle();
        assertEquals(5000, player.getCurrentPosition());
        // Next jumps 3000 ms ahead (5000 → 8000) and prev jumps 3000 ms back (8000 → 5000).
        audio.findViewById(R.id.item_next).performClick();
        idle();
        assertEquals(8000, player.getCurrentPosition());
        audio.findViewById(R.id.item_prev).performClick();
        idle();
        assertEquals(5000, player.getCurrentPosition());

        // Each tap toggles the service's repeat flag.
        audio.findViewById(R.id.item_repeat).performClick();
        assertTrue(service.isRepeat());
        audio.findViewById(R.id.item_repeat).performClick();
        assertFalse(service.isRepeat());

        // The text button opens a dialog with the song text.
        audio.findViewById(R.id.item_text).performClick();
        AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) text.findViewById(R.id.item_text)).getText().toString().startsWith("Herbstlied"));

        // Leaving the lesson releases the player, clears it from the service and unbinds every
        // ServiceConnection class nested in LessonFragment.
        activity.onBackPressed();
        idle();
        assertNull(service.getMediaPlayer());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            assertFalse(connection.getClass().getName().startsWith(LessonFragment.class.getName()));
        }
    }

    @Test
    public void destroyedMusicServiceReleasesItsPlayer() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(upload + "herbstlied.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Runs the service on its own, without a lesson screen.
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        MusicService service = controller.get();
        service.setData(upload + "herbstlied.mp3", 0);
        service.onStart();
        MediaPlayer player = service.getMediaPlayer();

        // Destroying the service must release and clear its player.
        controller.destroy();
        assertNull(service.getMediaPlayer());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void linksOpenLessonsCatalogsImagesAndOtherApps() {
        openLesson();
        CustomWebView web = shownTab().getView().findViewById(R.id.web_view);

        // An external web link is handled and handed to another app as an ACTION_VIEW intent.
        assertTrue(follow(web, "https://www.example.org/"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.org/", view.getDataString());

        // An "open:" link with a file name opens the viewer for that one file under the upload
        // folder, titled with the file name.
        follow(web, "open:bild1.png");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(upload + "bild1.png", intent.getStringExtra("path"));
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) image.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("bild1.png", image.getSupportActionBar().getTitle());

        // An "opencatalog:" link opens the navigation screen with catalog 6 as the last crumb.
        follow(web, "opencatalog:6:0");
        assertTrue(content() instanceof NavigationFragment);
        assertEquals("Thema 6: Tiere", lastCrumb());

        // A lesson link under the app's base URL opens lesson "2". Its crumb label keeps the
        // "<br>" tag as stored.
        follow(web, "http://app/open_lesson:2:0");
        assertEquals("2", ((CatalogLessonsFragment) content()).lesson_id);
        assertEquals("Anlaute<br>hören", lastCrumb());
    }

    /**
     * Calls the client's shouldOverrideUrlLoading directly, because Robolectric's WebView does not
     * navigate. It idles so started activities and fragment changes are in place, and returns
     * whether the link was handled.
     */
    private boolean follow(CustomWebView web, String url) {
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
        return handled;
    }

    private String lastCrumb() {
        // Reads the item_navigation text of the last view in the trail.
        ViewGroup crumbs = activity.getNavigationLayout();
        return ((TextView) crumbs.getChildAt(crumbs.getChildCount() - 1).findViewById(R.id.item_navigation)).getText().toString();
    }

    @Test
    public void pdfLinkOfTheRightPaneStartsThePdfScreenWithTheFile() {
        LessonFragment lesson = openLesson();
        // Lesson "2" is the one whose right pane holds the PDF link.
        lesson.itemForvard.performClick();
        idle();
        CustomWebView web = activity.getSupportFragmentManager().findFragmentById(R.id.content_right).getView().findViewById(R.id.item_web);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("open:arbeitsblatt.pdf"));

        // Following the link starts PdfActivity with the path of a file that exists and with the
        // file's name.
        follow(web, "open:arbeitsblatt.pdf");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(new File(intent.getStringExtra("path")).isFile());
        assertEquals("arbeitsblatt.pdf", intent.getStringExtra("name"));
    }
}
