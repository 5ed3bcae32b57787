/*
 * Store tests, each of which signs in and opens the store from the drawer. A @Before binds a new
 * InAppBillingService object for the billing bind intent, so products and purchases added through
 * its static methods are what the app queries. Purchases go through the IntentSender request the
 * store launches, answered with callOnActivityResult; for verified purchases the test builds its
 * own IabHelper around a freshly generated RSA key, then checks server validation, crediting in
 * hundredths, and the receipts file. An @After turns the server's validation refusal off again.
 */
package com.milevex.imbacase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.milevex.imbacase.billing.IabHelper;
import com.milevex.imbacase.billing.PurchaseReceiver;
import com.milevex.imbacase.ui.fragments.store.ReceiptCache;
import com.milevex.imbacase.ui.fragments.store.StoreFragment;
import com.sunwell.csthimble.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store, from the app's start: coin packs and the purchase flow through the billing stand-in
 * (the app's empty key verifies no purchase), then, behind that check, with purchases the test signs.
 */
public class StoreTest extends AppTestCase {

    /**
     * The six pack SKUs in the grid's order; position i shows PACKS[i].
     */
    private static final String[] PACKS = {"first_gocases_coins_pack", "second_gocases_coins_pack",
            "third_gocases_coins_pack", "fourth_gocases_coins_pack", "fifth_gocases_coins_pack",
            "sixth_gocases_coins_pack"};
    private static final String FIRST = PACKS[0];

    @Before
    public void provideBillingService() {
        // Products and purchases are added through static methods, so the service is reset before
        // each test's binding.
        InAppBillingService.reset();
        // Robolectric answers bindService for this action and package with the given component and
        // service object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingService());
    }

    @After
    public void acceptValidation() {
        // Runs even when a test fails, so a refusal set by one test never reaches the next.
        server.setRefuseValidation(false);
    }

    @Test
    public void storeShowsSixPlaceholdersUntilTheServiceReportsThePacks() {
        GridView grid = openStore("store-packs");
        // Before the service reports any pack, the grid still has six entries, each untitled and
        // disabled.
        assertEquals(6, grid.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals("", text(item(grid, i), R.id.title));
            assertFalse(item(grid, i).isEnabled());
        }
        for (int i = 0; i < 6; i++) {
            InAppBillingService.addProduct(PACKS[i], "Pack " + i, "$" + i + ".99");
        }
        // The purchases-updated broadcast makes the store query again, and this time it finds all
        // six packs.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        waitUntil("the packs' titles", () -> "Pack 0".equals(text(item(grid, 0), R.id.title)));
        assertEquals(6, grid.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals("Pack " + i, text(item(grid, i), R.id.title));
            assertEquals("$" + i + ".99", text(item(grid, i), R.id.price));
            assertTrue(item(grid, i).isEnabled());
        }
        // Leaving the store stops its receiver
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.play, 0);
        idle();
        // Checked on the application's receiver list: no PurchaseReceiver remains once Play
        // replaces the store.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver instanceof PurchaseReceiver));
    }

    @Test
    public void tappedPackLaunchesPurchaseThatEndsUnpaid() throws Exception {
        InAppBillingService.addProduct(FIRST, "100 coins", "$0.99");
        InAppBillingService.addProduct(PACKS[1], "550 coins", "$4.99");
        GridView grid = openStore("store-unpaid");
        // The first pack becomes enabled once the store's query reports it.
        waitUntil("the known pack", () -> item(grid, 0).isEnabled());
        long balance = server.balanceOf("store-unpaid");
        ShadowActivity.IntentSenderRequest request = tap(grid, 0);
        // Only the low 16 bits of the request code are compared.
        assertEquals(9442, request.requestCode & 0xffff);
        // The launched pending intent carries the tapped pack's SKU in its sku extra.
        assertEquals(FIRST, shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent())
                .getSavedIntent().getStringExtra("sku"));
        // Play's answer for a paid purchase, signed with a key that is not the app's
        String data = InAppBillingService.purchaseData(FIRST, "unpaid-token", "p");
        // The answer goes through the activity's onActivityResult with the same request code, the
        // path a real purchase result takes.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(keys(), data)));
        idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        // The store shows its error template filled in with the verification failure.
        assertEquals(activity.getString(R.string.store_error_template, "Signature verification failed"), message(alert));
        // A cancelled purchase of another pack comes back without data and shows nothing
        request = tap(grid, 1);
        assertEquals(PACKS[1], shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent())
                .getSavedIntent().getStringExtra("sku"));
        // Cancelled with no data, the purchase adds no dialog: the latest is still the earlier
        // alert.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        idle();
        assertSame(alert, ShadowDialog.getLatestDialog());
        // Neither answer credited coins or reached server validation.
        assertEquals(balance, server.balanceOf("store-unpaid"));
        assertFalse(server.validatedTokens().contains("unpaid-token"));
    }

    @Test
    public void verifiedPurchaseIsConsumedCreditedAndItsReceiptRemoved() throws Exception {
        KeyPair keys = keys();
        String data = InAppBillingService.purchaseData(FIRST, "paid-token", "p");
        // The purchase is already owned before the store opens, signed with the test's key.
        InAppBillingService.addPurchase(FIRST, "paid-token", "p", sign(keys, data));
        openStore("store-paid");
        long balance = server.balanceOf("store-paid");
        // Opening the store alone does not validate it.
        assertFalse(server.validatedTokens().contains("paid-token"));
        IabHelper helper = helperWith(keys);
        // The test's helper queries the owned purchase, checks it with the test key and hands the
        // inventory to the store fragment as listener, which validates, credits and consumes it.
        helper.queryInventoryAsync(false, null, null, store());
        waitUntil("the purchase validated", () -> server.validatedTokens().contains("paid-token"));
        // The 100-coin pack adds 100 × 100 = 10000 hundredths.
        assertEquals(balance + 100 * 100, server.balanceOf("store-paid"));
        // The receipts file holds an empty object once no receipt is left.
        waitUntil("the receipt removed", () -> "{}".equals(receipts()));
        // The billing service reports no owned purchases, so the purchase was consumed.
        assertTrue(new InAppBillingService().getPurchases(3, "", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        // Releases the test helper's service connection.
        helper.dispose();
    }

    @Test
    public void refusedReceiptIsKeptAndResentByTheMinuteTask() throws Exception {
        KeyPair keys = keys();
        String data = InAppBillingService.purchaseData(FIRST, "refused-token", "p");
        InAppBillingService.addProduct(FIRST, "100 coins", "$0.99");
        InAppBillingService.addPurchase(FIRST, "refused-token", "p", sign(keys, data));
        openStore("store-refused");
        long balance = server.balanceOf("store-refused");
        // Refusal is turned on before the purchase, so its receipt cannot be validated at first.
        server.setRefuseValidation(true);
        IabHelper helper = helperWith(keys);
        // The purchase runs through the test helper with the store fragment as both starter and
        // listener; the result is passed straight to the helper, which checks it with the test
        // key.
        helper.launchPurchaseFlow(store(), FIRST, 9442, store(), "p");
        helper.handleActivityResult(9442, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(keys, data)));
        // The refusal is shown, and the receipt stays in the file with no coins credited.
        waitUntil("the refusal shown", () -> message(ShadowDialog.getLatestDialog())
                .startsWith("Purchase validation is unavailable"));
        assertTrue(receipts().contains("refused-token"));
        assertEquals(balance, server.balanceOf("store-refused"));
        server.setRefuseValidation(false);
        // Once validation is accepted again, one run of the cache's periodic task resends the kept
        // receipt, credits it and removes it.
        runMinuteTask();
        waitUntil("the receipt resent", () -> server.validatedTokens().contains("refused-token"));
        waitUntil("the receipt removed", () -> !receipts().contains("refused-token"));
        // Credited once: 10000 hundredths for the 100-coin pack.
        assertEquals(balance + 100 * 100, server.balanceOf("store-refused"));
        helper.dispose();
    }

    @Test
    public void earnCoinsOpensTheOfferwall() {
        openStore("store-earn");
        // The earn button stays disabled until the offerwall is ready.
        waitUntil("the offerwall ready", () -> view(R.id.earn_coins_btn).isEnabled());
        int impressions = server.impressions(false);
        click(R.id.earn_coins_btn);
        // The click first shows a platform AlertDialog; its positive button opens the offerwall,
        // which the server counts as one more impression.
        AlertDialog missedCoins = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(missedCoins.isShowing());
        missedCoins.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the offerwall's impression", () -> server.impressions(false) == impressions + 1);
    }

    /** Signs in and opens the store from the drawer; returns its grid once its first query ended. */
    private GridView openStore(String subject) {
        start();
        signInWithGoogle(subject);
        NavigationView nav = (NavigationView) view(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_ow, 0);
        // Waits for both the fragment and its Query inventory finished log line, read from
        // ShadowLog under the StoreFragment tag, so the first billing query has ended.
        waitUntil("the store's inventory", () -> current() instanceof StoreFragment
                && ShadowLog.getLogsForTag("StoreFragment").stream().anyMatch(l -> l.msg.startsWith("Query inventory finished")));
        // Opening through the drawer also checks the store's drawer item.
        assertTrue(nav.getMenu().findItem(R.id.nav_ow).isChecked());
        return (GridView) view(R.id.items_list);
    }

    private StoreFragment store() {
        return (StoreFragment) current();
    }

    private View item(GridView grid, int position) {
        // A null convertView makes the adapter build a fresh row, so each call reflects its
        // current data.
        return grid.getAdapter().getView(position, null, grid);
    }

    private String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private ShadowActivity.IntentSenderRequest tap(GridView grid, int position) {
        // Goes through the grid's item click listener with the adapter's id for that position.
        grid.performItemClick(item(grid, position), position, grid.getAdapter().getItemId(position));
        idle();
        // Returns the latest startIntentSenderForResult request the activity recorded.
        return shadowOf(activity).getLastIntentSenderRequest();
    }

    /** The test's own billing helper, set up with the test's key: the purchase check it passes is its own. */
    private IabHelper helperWith(KeyPair keys) {
        // The helper takes the public key as base64 of its X.509 encoding, the form getEncoded
        // gives for an RSA public key.
        IabHelper helper = new IabHelper(activity, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        boolean[] ready = new boolean[1];
        // ready is set only on successful setup; a failed setup leaves it false, and waitUntil
        // times out.
        helper.startSetup(result -> ready[0] = result.isSuccess());
        waitUntil("the test's billing helper", () -> ready[0]);
        return helper;
    }

    private static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A new 1024-bit RSA key pair per call; its public half goes to helperWith and its private
        // half to sign.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static String sign(KeyPair keys, String data) throws Exception {
        // SHA1withRSA over the UTF-8 bytes, base64-encoded, the form the INAPP_DATA_SIGNATURE
        // extra carries.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /** The ReceiptCache's stored receipts, as it writes them. */
    private static String receipts() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "receipts");
        try {
            // A missing file reads as empty text, so contains checks on it are false and the {}
            // check keeps waiting.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the ReceiptCache's every-minute task (its own Runnable) now, instead of waiting a minute. */
    private static void runMinuteTask() throws Exception {
        // Loads ReceiptCache's nested classes named $1, $2 and so on in turn and runs the first
        // that is a Runnable. A missing name before any Runnable makes Class.forName throw
        // ClassNotFoundException.
        for (int i = 1; ; i++) {
            Class<?> type = Class.forName(ReceiptCache.class.getName() + "$" + i, true, ReceiptCache.class.getClassLoader());
            if (Runnable.class.isAssignableFrom(type)) {
                // The constructor takes the enclosing ReceiptCache; the app's own instance from
                // the component is passed, so the task works on the cache the store uses.
                Constructor<?> constructor = type.getDeclaredConstructor(ReceiptCache.class);
                constructor.setAccessible(true);
                ((Runnable) constructor.newInstance(App.getComponent().get(ReceiptCache.class))).run();
                return;
            }
        }
    }
}
