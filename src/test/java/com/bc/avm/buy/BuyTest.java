/*
 * Tests buying a paid series from a Store row, from the price button of the Details tab, and from
 * the Buy screen, as well as restoring owned purchases. Each test registers BillingService before
 * opening the app, except the one that checks billing is unsupported. It then opens the Store
 * through openStore, triggers a purchase, and calls BillingService.finishPurchase to deliver the
 * result. The outcome is read from toasts, from SeriesDao, and from whether the series is still in
 * the static catalogue list. A purchase is paid only when payNextPurchase was called first.
 */
package com.bc.avm.buy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.avm.AppTestSupport;
import com.bc.avm.R;
import com.bc.avm.SeriesActivity;
import com.bc.avm.SplashActivity;
import com.bc.avm.database.dao.EpisodeDao;
import com.bc.avm.database.dao.SeriesDao;
import com.bc.avm.model.Series;
import com.bc.avm.series.SeriesDetailActivity;
import com.bc.avm.series.episodes.AudioTSActivity;
import com.bc.avm.stubs.BillingService;
import com.bc.avm.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying paid series from the Store list and the Details tab, and restoring purchases, against the
 * billing stand-in (unpaid unless the test says otherwise); the Buy screen the player's buy prompt opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    /**
     * Set by openStore; storeRow, owned and restore all use it, so openStore must run before any
     * of them.
     */
    private SeriesActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    /** Starts the app and shows the Store tab with the catalogue. */
    private void openStore() throws Exception {
        main = AppTestSupport.startApp();
        // Selects the Store tab, waits until the catalogue list is filled, then idles one second.
        main.getActionBar().setSelectedNavigationItem(1);
        AppTestSupport.idleUntil(() -> SplashActivity.cloneSearchResultList.size() > 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewPager) main.findViewById(R.id.pager)).computeScroll();
    }

    /**
     * Linear search through the static catalogue list; it returns -1 when the series is absent,
     * which tests use to show that a bought series has left the Store.
     */
    private int storePosition(String seriesId) {
        for (int i = 0; i < SplashActivity.cloneSearchResultList.size(); i++) {
            if (SplashActivity.cloneSearchResultList.get(i).getSeriesId().equals(seriesId)) {
                return i;
            }
        }
        return -1;
    }

    private View storeRow(String seriesId) {
        ListView list = (ListView) main.findViewById(R.id.list_view_store);
        // Idling first lets the list lay out its children before one is read.
        shadowOf(getMainLooper()).idle();
        // getChildAt counts only laid-out rows, so the catalogue position is shifted by the first
        // visible position; the series must be on screen for a row to come back.
        return list.getChildAt(storePosition(seriesId) - list.getFirstVisiblePosition());
    }

    private boolean owned(String seriesId) throws Exception {
        // A series counts as owned once its id is saved in the series table.
        return new SeriesDao(main).getAllSeriesId().contains(seriesId);
    }

    private void restore() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_restore);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The restore dialog must show the RESTORE_MSG text before its positive button is pressed.
        assertEquals(main.getString(R.string.RESTORE_MSG), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void anUnpaidPurchaseFromTheStoreListSavesNothing() throws Exception {
        BillingService.register(AppTestSupport.app());
        openStore();

        // No payNextPurchase call comes first, so finishPurchase delivers an unpaid result and the
        // test expects a failure toast, nothing saved, and S2 still in the Store.
        storeRow("S2").findViewById(R.id.episode_button).performClick();
        BillingService.finishPurchase(main);

        assertEquals(main.getString(R.string.SERIES_PURCHASE_FAILED), ShadowToast.getTextOfLatestToast());
        assertFalse(owned("S2"));
        assertTrue(storePosition("S2") >= 0);
    }

    @Test
    public void aPaidPurchaseFromTheStoreListMovesTheSeriesToMyContent() throws Exception {
        BillingService.register(AppTestSupport.app());
        openStore();

        // Marks only the next purchase as paid, so it must be called before the click that starts
        // the purchase.
        BillingService.payNextPurchase();
        storeRow("S2").findViewById(R.id.episode_button).performClick();
        BillingService.finishPurchase(main);

        assertTrue(ShadowToast.showedToast(main.getString(R.string.SERIES_ADDED_SUCCESSFULLY)));
        assertTrue(owned("S2"));
        assertEquals(2, new EpisodeDao(main).getEpisodeListBySeriesId("S2").size());
        // After a paid purchase, S2 is gone from the Store list, saved with its two episodes, and
        // counted in the My Content list.
        assertEquals(-1, storePosition("S2"));
        assertEquals(1, ((ListView) main.findViewById(R.id.list_view_mycontent)).getAdapter().getCount());
        // The bought series opens on its Episodes tab.
        SeriesDetailActivity details = AppTestSupport.next(SeriesDetailActivity.class);
        assertEquals("S2", ((Series) details.getIntent().getSerializableExtra("searchResult")).getSeriesId());
        assertEquals(1, details.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void thePriceButtonOfTheDetailsTabBuysOnlyWhenPaid() throws Exception {
        BillingService.register(AppTestSupport.app());
        openStore();
        // Clicking the row itself, rather than its button, opens the detail screen with the price
        // on its button.
        storeRow("S3").performClick();
        SeriesDetailActivity details = AppTestSupport.next(SeriesDetailActivity.class);
        View price = details.findViewById(R.id.price_button);
        assertEquals("$2.99", ((Button) price).getText().toString());

        price.performClick();
        BillingService.finishPurchase(details);
        assertFalse(owned("S3"));
        // An unpaid purchase leaves the detail screen open, so the same button can be pressed
        // again for the paid attempt.
        assertFalse(details.isFinishing());

        BillingService.payNextPurchase();
        price.performClick();
        BillingService.finishPurchase(details);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.SERIES_ADDED_SUCCESSFULLY)));
        assertTrue(owned("S3"));
        assertEquals(-1, storePosition("S3"));
        // A paid purchase on the detail screen is expected to start SeriesActivity with the extra
        // "restore" set to "restore".
        Intent back = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("restore", back.getStringExtra("restore"));
    }

    @Test
    public void buyingAnOwnedSeriesSaysItIsAlreadyPurchased() throws Exception {
        BillingService.register(AppTestSupport.app());
        // The owned mark is given as "s3"; buying S3 is then expected to answer that it is already
        // purchased and to save nothing.
        BillingService.markOwned("s3");
        openStore();

        storeRow("S3").findViewById(R.id.episode_button).performClick();
        // No finishPurchase call is needed here; idling the looper is enough for the
        // already-purchased toast to appear.
        shadowOf(getMainLooper()).idle();

        assertEquals(main.getString(R.string.SERIES_ALREADY_PURCHASED), ShadowToast.getTextOfLatestToast());
        assertFalse(owned("S3"));
    }

    @Test
    public void restoreWithNothingOwnedSaysSo() throws Exception {
        BillingService.register(AppTestSupport.app());
        openStore();

        restore();

        AppTestSupport.idleUntil(() -> ShadowToast.showedToast(main.getString(R.string.RESTORE_NO_ORDERS_TO_RESTOE)));
        // With nothing owned, the catalogue keeps all five series.
        assertEquals(5, SplashActivity.cloneSearchResultList.size());
    }

    @Test
    public void restoreSavesEveryOwnedSeries() throws Exception {
        BillingService.register(AppTestSupport.app());
        // Two owned series are restored, so both are saved and the catalogue drops from 5 to 3.
        BillingService.markOwned("s2");
        BillingService.markOwned("s3");
        openStore();

        restore();

        AppTestSupport.idleUntil(() -> ShadowToast.showedToast(main.getString(R.string.RESTORE_SUCESS)));
        assertTrue(owned("S2"));
        assertTrue(owned("S3"));
        assertEquals(3, SplashActivity.cloneSearchResultList.size());
        // A successful restore is expected to start SeriesActivity again with a "restore" extra.
        SeriesActivity restarted = AppTestSupport.next(SeriesActivity.class);
        assertNotNull(restarted.getIntent().getStringExtra("restore"));
    }

    @Test
    public void withoutTheBillingServiceBillingIsNotSupported() throws Exception {
        // BillingService is not registered, so opening the Store is expected to show the
        // billing-not-supported toast and a purchase to fail.
        openStore();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.BILLING_NOT_SUPPORTED)));

        storeRow("S2").findViewById(R.id.episode_button).performClick();
        assertEquals(main.getString(R.string.SERIES_PURCHASE_FAILED), ShadowToast.getTextOfLatestToast());
        assertFalse(owned("S2"));
    }

    /** The Buy screen as the player's buy prompt opens it for a series of the Store. */
    private BuyActivity openBuyScreen(String seriesId) throws Exception {
        // The Store is opened first so the series can be taken from the catalogue list;
        // storePosition must find it, or get(-1) fails.
        openStore();
        Series series = SplashActivity.cloneSearchResultList.get(storePosition(seriesId));
        Intent intent = new Intent(AppTestSupport.app(), BuyActivity.class);
        intent.putExtra("searchResult", series);
        // These extras are the ones the player's buy prompt sends: the source screen, the media
        // type, and the episode and series the player came from.
        intent.putExtra("FromScreen", "Media");
        intent.putExtra("MediaType", "audio");
        intent.putExtra("episodeId", "S1E01");
        intent.putExtra("PrevSeriesId", "S1");
        // setup drives the activity through create, start and resume before it is returned.
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return buy;
    }

    @Test
    public void theBuyScreenShowsTheSeriesAndAPaidPurchaseOpensItsEpisodes() throws Exception {
        BillingService.register(AppTestSupport.app());
        BuyActivity buy = openBuyScreen("S2");
        assertEquals("Business English", ((TextView) buy.findViewById(R.id.seriesName)).getText().toString());
        // The episode list layout holds one child per episode, and S2 has two.
        assertEquals(2, ((LinearLayout) buy.findViewById(R.id.episodeListLayout)).getChildCount());

        BillingService.payNextPurchase();
        // The rightIcon view is the buy control on this screen.
        buy.findViewById(R.id.rightIcon).performClick();
        BillingService.finishPurchase(buy);

        assertTrue(ShadowToast.showedToast(buy.getString(R.string.SERIES_ADDED_SUCCESSFULLY)));
        assertTrue(owned("S2"));
        // A paid purchase also saves the series image S2.jpg under the storage root's S2 folder.
        assertTrue(new File(AppTestSupport.storage, Utils.getRootDirectoryPathFORJEllyBeanAbove() + "/S2/S2.jpg").isFile());
        assertEquals(-1, storePosition("S2"));
        // The Buy screen is expected to finish and to start SeriesActivity, followed by S2's
        // detail screen opened on its Episodes tab at index 1.
        assertTrue(buy.isFinishing());
        AppTestSupport.next(SeriesActivity.class);
        SeriesDetailActivity details = AppTestSupport.next(SeriesDetailActivity.class);
        assertEquals("S2", ((Series) details.getIntent().getSerializableExtra("searchResult")).getSeriesId());
        assertEquals(1, details.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void anUnpaidPurchaseOnTheBuyScreenFailsAndBackReturnsToThePlayer() throws Exception {
        BillingService.register(AppTestSupport.app());
        BuyActivity buy = openBuyScreen("S2");

        buy.findViewById(R.id.rightIcon).performClick();
        BillingService.finishPurchase(buy);
        assertEquals(buy.getString(R.string.SERIES_PURCHASE_FAILED), ShadowToast.getTextOfLatestToast());
        assertFalse(owned("S2"));

        // Going back after a failed purchase is expected to start AudioTSActivity again on episode
        // S1E01, taken from the intent extras.
        buy.onBackPressed();
        Intent player = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(AudioTSActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("S1E01", player.getStringExtra("episodeId"));
    }
}
