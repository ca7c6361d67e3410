/*
 * Robolectric tests of the main screen against the stub content server. They cover the two tabs,
 * the store list built from the catalogue, the offline toast and the loading dialog across a pause
 * and resume. They also cover the help and about screens opened from the options menu, whose back
 * buttons lead home.
 */
package com.bc.avm;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bc.avm.help.HelpActivity;
import com.bc.avm.options.AboutUsActivity;
import com.bc.avm.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts with fresh static state, fresh storage and the content server URL
        // pointing at the stub server.
        AppTestSupport.setUp();
    }

    @Test
    public void startShowsTabsAndEmptyMyContent() throws Exception {
        SeriesActivity main = AppTestSupport.startApp();

        ActionBar actionBar = main.getActionBar();
        assertEquals(2, actionBar.getTabCount());
        assertEquals("My Content", actionBar.getTabAt(0).getText());
        assertEquals("Store", actionBar.getTabAt(1).getText());
        // The app opens on the My Content tab, which has no series before anything is installed.
        assertEquals(0, actionBar.getSelectedNavigationIndex());
        TextView empty = (TextView) AppTestSupport.page(main, 0).findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, ((ListView) AppTestSupport.page(main, 0).findViewById(R.id.list_view_mycontent)).getCount());
    }

    @Test
    public void storeListsTheCatalogue() throws Exception {
        SeriesActivity main = AppTestSupport.startApp();
        // Selecting the tab through the action bar must also update the static tab index that
        // other screens read.
        main.getActionBar().setSelectedNavigationItem(1);
        assertEquals(1, com.bc.avm.utils.Constants.currenTabIndex);

        ListView list = (ListView) AppTestSupport.page(main, 1).findViewById(R.id.list_view_store);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The catalogue has five series; only the first three rows are checked in detail.
        assertEquals(5, list.getAdapter().getCount());
        String[][] expected = {{"Business English", "$1.99"}, {"Everyday English", "Free"}, {"Travel Videos", "$2.99"}};
        for (int i = 0; i < expected.length; i++) {
            // A null convertView makes the adapter inflate and fill a new row.
            final View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.series_name)).getText().toString());
            assertEquals("2 episodes", ((TextView) row.findViewById(R.id.series_count)).getText().toString());
            assertEquals(expected[i][1], ((Button) row.findViewById(R.id.episode_button)).getText().toString());
            // Only the third series, the video one, gets the video icon; the others get the audio
            // icon.
            assertEquals(i == 2 ? R.drawable.video : R.drawable.audio,
                    shadowOf(((ImageView) row.findViewById(R.id.store_media_icon)).getDrawable()).getCreatedFromResId());
            // Thumbnails load in the background, so the looper is idled until the image replaces
            // its placeholder.
            AppTestSupport.idleUntil(() -> row.findViewById(R.id.store_thumbnail).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, row.findViewById(R.id.store_thumbnail_stub).getVisibility());
        }
    }

    @Test
    public void noConnectionShowsItsToastAndNoList() throws Exception {
        ConnectivityManager connectivity = AppTestSupport.app().getSystemService(ConnectivityManager.class);
        // Both the active network and the per-type Wi-Fi and mobile infos report no connection, so
        // either kind of connectivity check in the app sees the device offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }

        SeriesActivity main = AppTestSupport.startApp();

        assertTrue(ShadowToast.showedToast("No internet connection."));
        // With no connection the catalogue is never loaded and the store list stays hidden.
        assertEquals(View.GONE, AppTestSupport.page(main, 1).findViewById(R.id.list_view_store).getVisibility());
    }

    @Test
    public void resumingWhileTheCatalogueLoadsLeavesNoLoadingDialogOpen() throws Exception {
        // A server that takes the connection and answers nothing until it is closed.
        ServerSocket slowServer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Constants.CONTENT_SERVER_URL = "http://127.0.0.1:" + slowServer.getLocalPort() + "/";
        ActivityController<SeriesActivity> main;
        try {
            // Built directly rather than from the launcher, so no splash screen runs first.
            main = Robolectric.buildActivity(SeriesActivity.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());

            // After a pause and resume, the dialog shown first must be closed and a new one shown
            // in its place, leaving one dialog open, not two.
            main.pause().resume();
            assertFalse(loading.isShowing());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            slowServer.close();
        }
        // Once the slow server closes, the pending load ends and its dialog must close; no
        // catalogue arrived, so the store page shows its empty view.
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, AppTestSupport.page(main.get(), 1).findViewById(R.id.empty).getVisibility());
    }

    /**
     * The back button of a menu screen must send the HOME action, which the manifest resolves to
     * SeriesActivity, and finish the screen itself.
     */
    private static void assertGoesHome(Activity screen) {
        Intent home = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals("com.bc.avm.HOME", home.getAction());
        assertEquals(SeriesActivity.class.getName(), AppTestSupport.app().getPackageManager()
                .resolveActivity(home, 0).activityInfo.name);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void helpOpensFromTheMenu() throws Exception {
        SeriesActivity main = AppTestSupport.startApp();
        shadowOf(main).clickMenuItem(R.id.action_help);
        HelpActivity help = AppTestSupport.next(HelpActivity.class);
        assertEquals("Help", ((TextView) help.findViewById(R.id.screenName)).getText().toString());
        assertTrue(((TextView) help.findViewById(R.id.help_body_text_list_2_text)).getText().toString().contains("Store"));

        help.findViewById(R.id.feedback_support).performClick();
        // Feedback opens a chooser whose EXTRA_INTENT holds the email intent itself.
        Intent chooser = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The message/rfc822 type limits the chooser to email clients.
        assertEquals("message/rfc822", email.getType());

        help.findViewById(R.id.leftbutton).performClick();
        assertGoesHome(help);
    }

    @Test
    public void aboutOpensFromTheMenu() throws Exception {
        SeriesActivity main = AppTestSupport.startApp();
        shadowOf(main).clickMenuItem(R.id.action_about);
        AboutUsActivity about = AppTestSupport.next(AboutUsActivity.class);
        assertEquals("About us", ((TextView) about.findViewById(R.id.screenName)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.abt_body)).getText().length() > 0);

        about.findViewById(R.id.abtPodcastRow).performClick();
        // The podcast row opens its link with ACTION_VIEW.
        Intent link = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://links.example/podcasts", link.getDataString());

        assertEquals("Home", ((TextView) about.findViewById(R.id.leftbutton)).getText().toString());
        about.findViewById(R.id.leftbutton).performClick();
        assertGoesHome(about);
    }
}
