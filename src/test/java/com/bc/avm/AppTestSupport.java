package com.bc.avm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bc.avm.series.SeriesDetailActivity;
import com.bc.avm.series.episodes.EpisodeActivity;
import com.bc.avm.series.episodes.EpisodeFragmentAdapter;
import com.bc.avm.stubs.ContentServer;
import com.bc.avm.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does for the app in tests and in StartApp: the content server on 127.0.0.1,
 * one folder for both external-storage roots, the app's statics reset, and a start from the
 * launcher.
 */
public final class AppTestSupport {

    public static ContentServer server;
    public static File storage;

    private AppTestSupport() {
    }

    public static void setUp() throws IOException {
        // One server for the whole test run; only its failure switch is reset per test.
        if (server == null) {
            server = new ContentServer(new File("stubs/content"));
        }
        server.setFailDownloads(false);
        // Points the app at the stub server, and must be set before any activity starts.
        Constants.CONTENT_SERVER_URL = server.getUrl();
        // A fresh folder per call, so episodes installed by one test are not seen by the next.
        storage = Files.createTempDirectory("avm-storage").toFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());

        // Statics outlive a test in the same process, so each goes back to its startup value.
        SplashActivity.cloneSearchResultList = new ArrayList<>();
        Constants.currenTabIndex = 0;
        Constants.dataMap.clear();
        Constants.downloadIds.clear();
        Constants.OnclickCount = 0;
        Constants.seriesDownloadInProgress = null;
        Constants.isEpisodePlayed = false;
        Constants.twitterDialogFirstLaunch = true;
        MyContentFragmentAdapter.isSeriesEdit = false;
        EpisodeFragmentAdapter.isEdit = false;
        SeriesDetailActivity.isFromMedia = false;
        EpisodeActivity.seriesId = null;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The view of a pager's page (a tab's fragment) of the activity. */
    public static View page(FragmentActivity activity, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". This
        // throws if that page has not been created yet.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** Idles the main looper until the condition holds, for up to ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Background threads run in real time, so the sleep gives them room between idles.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Runs whatever the condition's last change posted.
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the next activity the app starts and runs it. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call sees the next one.
        idleUntil(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        if (!started[0].getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Starts the app from the manifest's launcher activity and returns the main screen. */
    public static SeriesActivity startApp() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Starts whatever the manifest declares as launcher, and that screen then has to start
        // SeriesActivity.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup();
        return next(SeriesActivity.class);
    }
}
