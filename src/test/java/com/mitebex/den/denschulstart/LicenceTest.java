/*
 * Checks the licence paths: a trial that has expired once the install time is moved back 31 days,
 * the six-box activation code that the local server refuses, the shop link, clearing data, the
 * app's self-update, and BillingHelper's choice between trial and purchase. Each test drives
 * MainActivity through menu items and clicks. Where the outcome arrives later, it waits with
 * waitUntil on dialogs, fragments or started intents. The inherited server field is the AppServer,
 * and the tests reach into it: one reads its private firstSeen map by reflection, and another
 * changes versionint or stops the server.
 */
package com.mitebex.den.denschulstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.vending.billing.IInAppBillingService;
import com.mitebex.den.denschulstart.billing.BillingHelper;
import com.mitebex.den.denschulstart.billing.BillingListener;
import com.mitebex.den.denschulstart.billing.InAppProduct;
import com.mitebex.den.denschulstart.classes.TimeHelper;
import com.mitebex.den.denschulstart.database.DbHelper;
import com.mitebex.den.denschulstart.database.TextHelper;
import com.mitebex.den.denschulstart.fragments.ActivationFragment;
import com.mitebex.den.denschulstart.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LicenceTest extends AppTest {
    /**
     * Thirty-one days in milliseconds: 31 × 86,400,000 = 2,678,400,000. The 31L keeps the product
     * in long arithmetic, because the result is above the int maximum of 2,147,483,647 and would
     * wrap as an int.
     */
    private static final long DAYS_31 = 31L * 24 * 60 * 60 * 1000;

    /**
     * Returns the text of the latest dialog's message view, or an empty string when there is no
     * dialog or no such view. This lets waitUntil conditions call equals or startsWith on the
     * result without hitting a null while a dialog is still pending.
     */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return view == null ? "" : view.getText().toString();
    }

    /**
     * Presses the positive button of the latest dialog and lets queued work run. The cast fails if
     * that dialog is not an androidx AlertDialog, such as the ProgressDialog in the update test.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Counts the rows of one table through a newly made DbHelper, so the count reflects what the
     * app wrote.
     */
    private long rows(String table) {
        return DatabaseUtils.queryNumEntries(new DbHelper(activity).getDataBase(), table);
    }

    @Test
    public void afterTheTrialTilesAreInertAndNoContentIsUpdated() {
        start();
        // The install time goes 31 days back and the network goes off before the second start, so
        // the home screen checked below comes from that launch. StartTest finds 30 in a fresh
        // banner, so 31 is one day past it.
        TimeHelper.writeInstallTime(activity, String.valueOf(System.currentTimeMillis() - DAYS_31));
        online(false);
        start();

        View home = content().getView();
        // For each tile, the icon child must be disabled and the label grey, and a click must
        // leave HomeFragment in place.
        for (int id : new int[]{R.id.item_1, R.id.item_2, R.id.item_3}) {
            LinearLayout tile = home.findViewById(id);
            assertFalse(tile.getChildAt(0).isEnabled());
            assertEquals(activity.getColor(R.color.colorGrayLight), ((TextView) tile.getChildAt(1)).getCurrentTextColor());
            tile.performClick();
            idle();
            assertTrue(content() instanceof HomeFragment);
        }
        assertEquals(activity.getString(R.string.off_time_text), ((TextView) home.findViewById(R.id.text_off)).getText().toString());
        // Activate and buy must stay reachable from the menu once the trial is over.
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_aktiviren));
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_eincaufe));

        online(true);
        // firstSeen is AppServer's private map from systemid to first-install date. Its install
        // call uses computeIfAbsent, so rewriting every entry to a 2020 date makes it keep
        // returning that old date_create for this device.
        Map<String, String> firstSeen = ReflectionHelpers.getField(server, "firstSeen");
        firstSeen.replaceAll((id, date) -> "2020-01-01 00:00:00");
        // Categories are emptied first, so an update that brings nothing back shows up as zero
        // rows afterwards.
        new DbHelper(activity).getDataBase().delete(DbHelper.TABLE_CATEGORY, null, null);
        Fragment before = content();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Comparing with before stops the wait from ending at once on the HomeFragment that was
        // already shown.
        waitUntil(() -> content() instanceof HomeFragment && content() != before);
        // The update ran but restored no categories, and activation stays off.
        assertEquals(0, rows(DbHelper.TABLE_CATEGORY));
        assertFalse(TimeHelper.isActivation(activity));
    }

    @Test
    public void activationSendsTheCodeAndTheRefusalUnlocksNothing() {
        start();
        // Both the home tile and the menu item must open ActivationFragment, with back returning
        // to home in between.
        content().getView().findViewById(R.id.item_aktiviren).performClick();
        idle();
        assertTrue(content() instanceof ActivationFragment);
        activity.onBackPressed();
        idle();
        assertTrue(content() instanceof HomeFragment);
        shadowOf(activity).clickMenuItem(R.id.action_aktiviren);
        idle();
        assertTrue(content() instanceof ActivationFragment);

        View view = content().getView();
        View check = view.findViewById(R.id.item_check);
        int[] boxes = {R.id.item_edit_code_1, R.id.item_edit_code_2, R.id.item_edit_code_3,
                R.id.item_edit_code_4, R.id.item_edit_code_5, R.id.item_edit_code_6};
        // Typing one character must move focus to the next box, and the check button stays
        // disabled until the sixth box holds text. The last pass skips the focus check because
        // there is no seventh box.
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) view.findViewById(boxes[i])).setText("A");
            if (i < boxes.length - 1) {
                assertTrue(view.findViewById(boxes[i + 1]).isFocused());
                assertFalse(check.isEnabled());
            }
        }
        assertTrue(check.isEnabled());

        // AppServer answers every serial with status 0, which the app must report as
        // message_pay_failure. After OK, the app must still be inactive and on ActivationFragment.
        check.performClick();
        waitUntil(() -> message().equals(activity.getString(R.string.message_pay_failure)));
        ok();
        assertFalse(TimeHelper.isActive(activity));
        assertTrue(content() instanceof ActivationFragment);
    }

    @Test
    public void buyOpensTheShopOrTellsThatNoAppCanOpenIt() {
        start();
        // The menu item and the item_kaufen button must start the same ACTION_VIEW shop intent.
        shadowOf(activity).clickMenuItem(R.id.action_eincaufe);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://shop.example", shop.getDataString());
        content().getView().findViewById(R.id.item_kaufen).performClick();
        assertEquals(shop.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // no activity resolves, so this click must end in message_app_not_fount rather than a
        // crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        content().getView().findViewById(R.id.item_kaufen).performClick();
        idle();
        assertEquals(activity.getString(R.string.message_app_not_fount), message());
    }

    @Test
    public void clearDataEmptiesContentKeepsTheInstallAndEnds() {
        start();
        // The token is read before clearing and must match afterwards. Every table in
        // DbHelper.tables ends empty, yet the token survives, and the lessons folder is deleted.
        String token = new TextHelper(new DbHelper(activity).getDataBase()).getTime().token;
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        // Clearing ends by finishing the activity, so the checks wait for that.
        waitUntil(activity::isFinishing);

        for (String table : DbHelper.tables) {
            assertEquals(table, 0, rows(table));
        }
        assertNotNull(token);
        assertEquals(token, new TextHelper(new DbHelper(activity).getDataBase()).getTime().token);
        assertFalse(new File(App.getInstance().patch + "/lessons").exists());
    }

    @Test
    public void appUpdateComparesVersionsDownloadsAndOffersRetry() {
        start();
        // When the server reports versionint 1 the app says it is current; when it reports 2 the
        // app offers the download.
        server.versionint = 1;
        shadowOf(activity).clickMenuItem(R.id.action_app);
        waitUntil(() -> message().equals(activity.getString(R.string.message_new_version_is_already)));

        server.versionint = 2;
        shadowOf(activity).clickMenuItem(R.id.action_app);
        waitUntil(() -> message().startsWith("Eine neue Version"));
        ok();
        // The ProgressDialog is taken right after OK, while it is still the latest dialog. Once
        // the install intent appears, it must read 100% and be closed.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK must arrive as a content URI under the app's authority, not as a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.mitebex.den.denschulstart.grundschule", install.getData().getAuthority());
        assertTrue(shadowOf(progress).getMessage().toString().endsWith("100%"));
        assertFalse(progress.isShowing());

        // On a third try the server is stopped between the offer and OK, so the download fails and
        // the app shows its plain "Error download" text.
        shadowOf(activity).clickMenuItem(R.id.action_app);
        waitUntil(() -> message().startsWith("Eine neue Version"));
        server.stop();
        ok();
        waitUntil(() -> message().equals("Error download"));
    }

    @Test
    public void billingHelperFallsBackToItsTrialUnlessPaidAndListsProducts() throws Exception {
        // A bindService call with this action and package now connects to the given Stub, whose
        // getPurchases lists nothing.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName billing = new ComponentName("com.android.vending", "Billing");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, billing,
                new IInAppBillingService.Stub());
        List<String> events = new ArrayList<>();
        // Callbacks are recorded as strings, so their order and count can be checked in one
        // assertion.
        BillingListener listener = new BillingListener() {
            public void onShowPayment(List<InAppProduct> list) {
                events.add("payment " + list.size() + " " + list.get(0).productId);
            }

            public void onShowProgress() {
                events.add("progress");
            }

            public void onTimeSuccess() {
                events.add("success");
            }

            public void onTimeFailure() {
                events.add("failure");
            }
        };
        BillingHelper helper = new BillingHelper(RuntimeEnvironment.getApplication(), listener);
        // With nothing bought, the first helper must report success. getProductList then reports
        // progress, followed by one product named packageName plus ".APP".
        waitUntil(() -> events.size() == 1);
        assertEquals("success", events.get(0));

        helper.getProductList();
        waitUntil(() -> events.size() == 3);
        String product = RuntimeEnvironment.getApplication().getPackageName() + ".APP";
        assertEquals(List.of("success", "progress", "payment 1 " + product), events);

        // A .no_delete file in external storage holding a time 31 days back must make a new
        // helper, still with no purchases, report failure.
        try (FileWriter old = new FileWriter(new File(Environment.getExternalStorageDirectory(), ".no_delete"))) {
            old.write(String.valueOf(System.currentTimeMillis() - DAYS_31));
        }
        // events is cleared so that a size of 1 means the first callback of the new helper.
        events.clear();
        new BillingHelper(RuntimeEnvironment.getApplication(), listener);
        waitUntil(() -> events.size() == 1);
        assertEquals("failure", events.get(0));

        // Rebinding to a Stub whose getPurchases lists the product, with minimal "{}" data, must
        // turn the same old install back to success.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, billing,
                new IInAppBillingService.Stub() {
                    @Override
                    public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(List.of(product)));
                        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(List.of("{}")));
                        return bundle;
                    }
                });
        events.clear();
        new BillingHelper(RuntimeEnvironment.getApplication(), listener);
        waitUntil(() -> events.size() == 1);
        assertEquals("success", events.get(0));
    }
}
