/*
 * UI tests that walk through the four Home tiles, the right pane, the assistant and the breadcrumb
 * trail. Each test calls start(), then taps views and checks which fragment fills the content
 * frame, the row texts, the breadcrumbs in the navigation layout, and the HTML passed to the
 * WebViews. tap() and back() idle after each action, so fragment transactions and posted updates
 * have finished before the next assertion. texts() joins child texts with "|", so a whole list or
 * trail is compared as one string. Two tests change the database through DbHelper to reach edge
 * cases, and one uses ShadowCloseGuard to check that the query helpers close their cursors.
 */
package com.mitebex.den.denschulstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitebex.den.denschulstart.database.CatalogHelper;
import com.mitebex.den.denschulstart.database.CategoryHelper;
import com.mitebex.den.denschulstart.database.CategoryLessonHelper;
import com.mitebex.den.denschulstart.database.Content;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.database.LessonsHelper;
import com.mitebex.den.denschulstart.database.TextHelper;
import com.mitebex.den.denschulstart.fragments.BookLayout1;
import com.mitebex.den.denschulstart.fragments.BookLayout2;
import com.mitebex.den.denschulstart.fragments.BookLayout3;
import com.mitebex.den.denschulstart.fragments.HomeFragment;
import com.mitebex.den.denschulstart.fragments.NavigationLayout1;
import com.mitebex.den.denschulstart.fragments.NavigationLayout2;
import com.mitebex.den.denschulstart.fragments.NavigationLayout3;
import com.mitebex.den.denschulstart.fragments.TextFragment;
import com.mitebex.den.denschulstart.fragments.lesson.CatalogLessonsFragment;
import com.mitebex.den.denschulstart.fragments.lesson.CategoryLessonsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowWebView;

public class BrowseTest extends AppTest {

    @Test
    public void tile1ShowsCategoriesBookAndCategoryLessons() {
        start();
        // item_1 is the first Home tile; it opens the category list.
        tap(activity.findViewById(R.id.item_1));
        assertTrue(content() instanceof NavigationLayout1);
        assertEquals("Mathematik|Deutsch", texts(list()));
        // The count label of each category row: 14 for the first row and 3 for the second.
        assertEquals("(14)", text(list().getChildAt(0), R.id.item_count));
        assertEquals("(3)", text(list().getChildAt(1), R.id.item_count));

        tap(list().getChildAt(0));
        assertTrue(content() instanceof BookLayout1);
        // The first spread holds 5 + 9 = 14 entries. "Einheit 2: Formen" ends the right page and
        // is repeated at the top of the next spread's left page, so a unit that runs over a page
        // turn shows its heading again.
        ViewGroup left = view(R.id.layout_page_left), right = view(R.id.layout_page_right);
        assertEquals("Einheit 1: Zahlen|Zahlen bis 5|Zahlen bis 10|Mengen|Vorgänger", texts(left));
        assertEquals("Nachfolger|Zählen|Würfelbilder|Einheit 2: Formen|Kreis|Dreieck|Viereck|Muster|Symmetrie", texts(right));
        // The prev arrow is hidden on the first spread and the next arrow is hidden on the last
        // one, which here is the second.
        assertEquals(View.GONE, view(R.id.item_prev).getVisibility());
        tap(view(R.id.item_next));
        assertEquals("Einheit 2: Formen|Körper|Wiederholung", texts(left));
        assertEquals(View.GONE, view(R.id.item_next).getVisibility());
        // Going back to the first spread before pressing back checks that back returns to the
        // category list from any page, and that the trail shrinks to the root crumb.
        tap(view(R.id.item_prev));
        tap(view(R.id.item_back));
        assertTrue(content() instanceof NavigationLayout1);
        assertEquals("Themen", crumbs());

        tap(list().getChildAt(0));
        // Child 2 of the first right page is "Würfelbilder". It opens lesson "2", whose catalog
        // title is the unit it sits under.
        tap(((ViewGroup) view(R.id.layout_page_right)).getChildAt(2));
        assertTrue(content() instanceof CategoryLessonsFragment);
        assertLesson("2", "Einheit 1: Zahlen");
        // Forward goes to lesson "3" across the unit boundary, and the catalog title follows it to
        // the next unit.
        tap(view(R.id.item_forward));
        assertLesson("3", "Einheit 2: Formen");
        tap(view(R.id.item_back));
        assertLesson("2", "Einheit 1: Zahlen");
    }

    @Test
    public void tile2ShowsCatalogPagesBookAndCatalogLessons() {
        start();
        tap(activity.findViewById(R.id.item_2));
        assertTrue(content() instanceof NavigationLayout2);
        // The first catalog page holds 6 rows and the second holds only "Thema 7:", so there are 7
        // catalogs at 6 per page.
        assertEquals(6, list().getChildCount());
        assertFalse(view(R.id.item_prev).isEnabled());
        tap(view(R.id.item_next));
        assertEquals("Thema 7:", texts(list()));
        assertFalse(view(R.id.item_next).isEnabled());
        assertTrue(view(R.id.item_prev).isEnabled());
        // An enabled arrow has no color filter on its image.
        assertNull(((ImageView) view(R.id.item_prev)).getColorFilter());
        tap(view(R.id.item_prev));

        tap(list().getChildAt(0));
        assertTrue(content() instanceof BookLayout2);
        // The title breaks the name after its colon: "Thema 1: Herbst" is shown as "Thema 1:\n
        // Herbst".
        assertEquals("Thema 1:\n Herbst", text(content().getView(), R.id.item_title));
        // The catalog image loads asynchronously, so the test polls for it before reading the
        // rows.
        waitUntil(() -> ((ImageView) view(R.id.item_image)).getDrawable() != null);
        assertEquals("Blätter zählen|Buchstabe A|Igel", texts(list()));
        tap(view(R.id.item_next));
        assertEquals("Thema 2:\n Winter", text(content().getView(), R.id.item_title));
        assertEquals("Schneeflocken|Buchstabe M", texts(list()));
        // The breadcrumb keeps the name on one line; the ">" entries are separator views in the
        // trail.
        assertEquals("Katalog|>|Thema 2: Winter", crumbs());
        tap(view(R.id.item_back));
        assertTrue(content() instanceof NavigationLayout2);
        assertEquals("Katalog", crumbs());

        // Opens the first catalog, then its second lesson row.
        tap(list().getChildAt(0));
        tap(list().getChildAt(1));
        assertTrue(content() instanceof CatalogLessonsFragment);
        assertLesson("2", "Thema 1: Herbst");
        tap(view(R.id.item_forward));
        assertLesson("3", "Thema 1: Herbst");
        // Forward is hidden on lesson "3", so no later lesson follows it in this catalog order.
        assertEquals(View.GONE, view(R.id.item_forward).getVisibility());
        tap(view(R.id.item_back));
        assertLesson("2", "Thema 1: Herbst");
    }

    @Test
    public void catalogPagesShowANameEndingInAColonAndAnEmptyCatalog() {
        start();
        SQLiteDatabase db = new DbHelper(activity).getDataBase();
        ContentValues name = new ContentValues();
        name.put(Content.Catalog.name, "Thema 1:");
        // Renames the first catalog so nothing follows its colon. The title then keeps "Thema 1:"
        // and the deck text is empty, with no failure while splitting the name.
        db.update(DbHelper.TABLE_CATALOG, name, Content.Catalog.name + "=?", new String[]{"Thema 1: Herbst"});
        tap(activity.findViewById(R.id.item_2));
        assertEquals("Thema 1:", text(list().getChildAt(0), R.id.item_title));
        assertEquals("", text(list().getChildAt(0), R.id.item_deck));

        // Empties the catalog table. Going back to Home and reopening the tile rebuilds the list
        // from the table, which now gives no rows and a disabled prev arrow.
        db.delete(DbHelper.TABLE_CATALOG, null, null);
        back();
        tap(activity.findViewById(R.id.item_2));
        assertTrue(content() instanceof NavigationLayout2);
        assertEquals(0, list().getChildCount());
        assertFalse(view(R.id.item_prev).isEnabled());
    }

    @Test
    public void queriesCloseTheirCursorsWhetherTheyFindARowOrNot() {
        start();
        SQLiteDatabase db = new DbHelper(activity).getDataBase();
        CatalogHelper catalogs = new CatalogHelper(db);
        CategoryLessonHelper links = new CategoryLessonHelper(db);
        LessonsHelper lessons = new LessonsHelper(db);
        // Resetting here means only close-guard errors raised by the calls below are counted, not
        // any raised during start().
        ShadowCloseGuard.reset();
        // Each helper is called once with an id that finds rows and once with one that finds none,
        // since both paths must close the cursor.
        for (String id : new String[]{"1", "99"}) {
            catalogs.getLessonName(id);
            catalogs.getCatalogName(id);
            catalogs.isLesson(id, "1");
            catalogs.getCatalog(id, 0);
            links.getLessonName(id);
            links.getLessons(id);
            lessons.getSpiele(id);
            lessons.getAssistent(id);
            lessons.getRight(id);
            lessons.getRightCatalog(id, "0");
            lessons.getRightCategory(id);
            lessons.getRightTexten(id);
            // TextHelper takes a numeric id, so the same strings are parsed.
            new TextHelper(db).getText(Integer.parseInt(id));
        }
        new CategoryHelper(db).getCategoryes();
        // An error whose message mentions Cursor marks a cursor left open; errors about other
        // resources are ignored.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(open.getMessage(), open.getMessage().contains("Cursor"));
        }
    }

    @Test
    public void tile3ShowsGameBookWithLogoPage() {
        start();
        tap(activity.findViewById(R.id.item_3));
        assertTrue(content() instanceof NavigationLayout3);
        tap(list().getChildAt(0));
        assertTrue(content() instanceof BookLayout3);
        ViewGroup left = view(R.id.layout_page_left), right = view(R.id.layout_page_right);
        // The first spread's left page holds only a logo image, and the game names on the right
        // page carry line breaks.
        assertEquals(1, left.getChildCount());
        assertTrue(left.getChildAt(0).findViewById(R.id.item_image) instanceof ImageView);
        assertEquals("Zählen\nbis 10|Zahlen\nordnen|Plus\nrechnen|Minus\nrechnen|Würfel\nlesen", texts(right));
        tap(view(R.id.item_next));
        // The second spread holds 3 + 5 entries, and the third holds a single review entry that
        // opens lesson "4" with forward hidden.
        assertEquals(3, left.getChildCount());
        assertEquals(5, right.getChildCount());
        tap(view(R.id.item_next));
        assertEquals("Große\nWiederholung", texts(left));
        tap(left.getChildAt(0));
        assertTrue(content() instanceof CatalogLessonsFragment);
        assertEquals("4", content().getArguments().getString("lesson_id"));
        assertEquals(View.GONE, view(R.id.item_forward).getVisibility());
    }

    @Test
    public void textsOpenFromTile4WithRightPaneAndFromImpressumWithout() {
        start();
        tap(activity.findViewById(R.id.item_4));
        // Tile 4 opens TextFragment with the right pane visible.
        assertTrue(content() instanceof TextFragment);
        assertEquals("Texte", text(content().getView(), R.id.item_title));
        assertTrue(html(view(R.id.web_view)).contains("<p>Begleittexte zu den Stunden.</p>"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_right).getVisibility());
        assertTrue(rightPage().contains("Lesen Sie die Texte vor der Stunde"));

        // The Impressum menu opens the same kind of fragment with other HTML and with the right
        // pane hidden.
        shadowOf(activity).clickMenuItem(R.id.action_impressum);
        idle();
        assertEquals("Impressum", text(content().getView(), R.id.item_title));
        assertTrue(html(view(R.id.web_view)).contains("Musterstraße 1, 12345 Musterstadt"));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_right).getVisibility());
    }

    @Test
    public void rightPaneShowsHtmlWithDescriptionOrLessonList() {
        start();
        tap(activity.findViewById(R.id.item_1));
        // In the category list the right pane shows a hint page with the description button
        // hidden.
        assertTrue(rightPage().contains("Wählen Sie ein Fach"));
        assertEquals(View.GONE, right(R.id.item_desc).getVisibility());

        tap(list().getChildAt(0));
        assertTrue(rightPage().contains("Zahlen und Formen in zwei Einheiten"));
        // In the book the description button is shown. Tapping it opens the dialog layer, whose
        // assistant web view shows the category description, and item_close hides it again.
        tap(right(R.id.item_desc));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_dialog).getVisibility());
        assertEquals("<p>Für die erste Klasse.</p>", html(activity.findViewById(R.id.layout_assistent).findViewById(R.id.web_view)));
        tap(activity.findViewById(R.id.layout_assistent).findViewById(R.id.item_close));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_dialog).getVisibility());

        // Child 1 of the first left page is the lesson "Zahlen bis 5".
        tap(((ViewGroup) view(R.id.layout_page_left)).getChildAt(1));
        ViewGroup rows = right(R.id.recycler_view);
        // For this lesson the right pane swaps its web view for a list of 7 labelled rows. Row 4
        // ("Bildkarten:") lists its picture words.
        assertEquals(View.GONE, right(R.id.item_web).getVisibility());
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            labels.append(text(rows.getChildAt(i), R.id.item_title));
        }
        assertEquals("Wortschatz:Vorbereitung:Material:Aufgabe:Bildkarten:Audiotracks:Poster:", labels.toString());
        assertEquals("Apfel, Blatt, Igel", text(rows.getChildAt(4), R.id.item_text));

        // The next lesson shows HTML again and hides the list, so each lesson shows one form or
        // the other.
        tap(view(R.id.item_forward));
        assertTrue(rightPage().contains("Anlaut A hören"));
        assertEquals(View.GONE, right(R.id.recycler_view).getVisibility());
    }

    @Test
    public void assistantShowsForLessonTextsAndIsSwitchedByMenu() {
        start();
        tap(activity.findViewById(R.id.item_1));
        tap(list().getChildAt(0));
        tap(((ViewGroup) view(R.id.layout_page_left)).getChildAt(1));
        // item_small is the assistant button, shown for this lesson.
        View small = activity.findViewById(R.id.item_small);
        assertEquals(View.VISIBLE, small.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_assistent);
        assertEquals(View.GONE, small.getVisibility());
        // The default passed is the opposite of the expected value, so the assertion proves the
        // menu wrote "_assistent" rather than that the key is missing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("_assistent", true));

        tap(view(R.id.item_forward));
        // The hidden state carries over to the next lesson.
        assertEquals(View.GONE, small.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_assistent);
        assertEquals(View.VISIBLE, small.getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("_assistent", false));

        tap(small);
        ViewGroup items = activity.findViewById(R.id.inflate_layout);
        // Three assistant entries. The test checks which drawable resource each image was created
        // from, and the first and third use their "_disable" images.
        assertEquals(3, items.getChildCount());
        int[] images = {R.drawable.a_z_disable, R.drawable.tips, R.drawable.feststelllen_disable};
        for (int i = 0; i < 3; i++) {
            ImageView image = items.getChildAt(i).findViewById(R.id.item_image);
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        tap(items.getChildAt(1));
        // The middle entry opens the assistant panel with its title and HTML.
        assertEquals("Förderstunde", text(activity.findViewById(R.id.layout_assistent), R.id.item_title));
        assertTrue(html(activity.findViewById(R.id.layout_assistent).findViewById(R.id.web_view)).contains("mit dem Finger"));

        for (int i = 0; i < 3; i++) {
            tap(view(R.id.item_forward));
        }
        // After three more forwards lesson "5" is shown and the button is hidden even though the
        // preference is on, so the lesson also decides its visibility.
        assertEquals("5", content().getArguments().getString("lesson_id"));
        assertEquals(View.GONE, small.getVisibility());
    }

    @Test
    public void breadcrumbsFollowStepsAndBackGoesBack() {
        start();
        tap(activity.findViewById(R.id.item_1));
        assertEquals("Themen", crumbs());
        tap(list().getChildAt(0));
        assertEquals("Themen|>|Mathematik", crumbs());
        tap(((ViewGroup) view(R.id.layout_page_left)).getChildAt(1));
        assertEquals("Themen|>|Mathematik|>|Einheit 1: Zahlen > Zahlen bis 5", crumbs());
        // The trail has 5 views, and the last crumb, the current lesson, is disabled so it cannot
        // be tapped.
        assertFalse(activity.getNavigationLayout().getChildAt(4).isEnabled());
        // Each back press undoes one step. At Home the trail is empty, and back from Home finishes
        // the activity.
        back();
        assertTrue(content() instanceof BookLayout1);
        assertEquals("Themen|>|Mathematik", crumbs());
        back();
        assertTrue(content() instanceof NavigationLayout1);
        assertEquals("Themen", crumbs());
        back();
        assertTrue(content() instanceof HomeFragment);
        assertEquals("", crumbs());
        back();
        assertTrue(activity.isFinishing());

        // A fresh start is needed because the previous activity has finished.
        start();
        tap(activity.findViewById(R.id.item_1));
        tap(list().getChildAt(0));
        tap(((ViewGroup) view(R.id.layout_page_left)).getChildAt(1));
        // Crumbs sit at even indexes and separators at odd ones. Index 2 jumps straight back to
        // the book, and index 0 back to the category list.
        tap(activity.getNavigationLayout().getChildAt(2));
        assertTrue(content() instanceof BookLayout1);
        assertEquals("Themen|>|Mathematik", crumbs());
        tap(activity.getNavigationLayout().getChildAt(0));
        assertTrue(content() instanceof NavigationLayout1);
        assertEquals("Themen", crumbs());
    }

    /**
     * Checks the shown fragment's "lesson_id" argument and its catalog title.
     */
    private void assertLesson(String lessonId, String title) {
        assertEquals(lessonId, content().getArguments().getString("lesson_id"));
        assertEquals(title, text(content().getView(), R.id.item_catalog_title));
    }

    /**
     * Waits until the right pane's web view has been given data. It then calls onPageFinished
     * itself, because Robolectric's WebView loads no page, so whatever the client does when a page
     * finishes still runs before the HTML is returned.
     */
    private String rightPage() {
        waitUntil(() -> html(right(R.id.item_web)) != null);
        WebView wv = right(R.id.item_web);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "http://app/");
        return html(wv);
    }

    /**
     * Looks up a view in the content fragment. The generic return is an unchecked cast, so a wrong
     * type fails at the call site.
     */
    private <T extends View> T view(int id) {
        return content().getView().findViewById(id);
    }

    /**
     * Same lookup in the fragment shown in content_right.
     */
    private <T extends View> T right(int id) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_right).getView().findViewById(id);
    }

    private RecyclerView list() {
        return view(R.id.recycler_view);
    }

    /**
     * Idles after the back press, so the fragment pop has run before the next assertion.
     */
    private void back() {
        activity.onBackPressed();
        idle();
    }

    private String crumbs() {
        return texts(activity.getNavigationLayout());
    }

    /**
     * Clicks, then idles, so the transaction or update the click queued has finished.
     */
    private static void tap(View view) {
        view.performClick();
        idle();
    }

    /**
     * Returns null until something is loaded, which is what the waitUntil conditions poll for.
     */
    private static String html(View wv) {
        ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) wv).getLastLoadDataWithBaseURL();
        return load == null ? null : load.data;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * TextView children add their own text and other children add their item_title text, joined
     * with "|". For example, a trail of three views gives "Themen|>|Mathematik". An empty group
     * gives "".
     */
    private static String texts(ViewGroup group) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            b.append(i > 0 ? "|" : "").append(child instanceof TextView ? ((TextView) child).getText() : text(child, R.id.item_title));
        }
        return b.toString();
    }
}
