/*
 * Launches the app inside Robolectric with native graphics and walks it from My Content to the
 * Store tab, printing each screen's visible text and saving it as a PNG. start prepares the
 * environment through AppTestSupport, registers BillingService, then opens the app and shows the
 * screens in order. show first idles the main looper, then calls printTexts to walk the view tree,
 * and finally draws the window's decor view into a bitmap. Because screens are captured after
 * Looper idling, anything the app posts to the main thread before that point appears in the
 * output.
 */
package com.bc.avm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bc.avm.stubs.BillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn -q test -Dtest=StartApp`. Does the host's part (content server, storage,
 * billing stand-in), launches the app, prints what each screen shows and saves screenshots
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.setUp();
        System.out.println("Content server: " + AppTestSupport.server.getUrl());
        // BillingService is registered before the app starts; without it the app reports that
        // billing is not supported.
        BillingService.register(AppTestSupport.app());
        SeriesActivity main = AppTestSupport.startApp();
        show(main, "main-mycontent");

        main.getActionBar().setSelectedNavigationItem(1);
        // Idling one second of looper time lets the tab switch settle, then the wait holds until
        // the catalogue list has entries.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.idleUntil(() -> SplashActivity.cloneSearchResultList.size() > 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewPager) main.findViewById(R.id.pager)).computeScroll();
        show(main, "main-store");
    }

    private static void show(Activity activity, String name) throws Exception {
        // Icons load on the image loader's threads.
        Thread.sleep(500);
        // Runs whatever the sleeping threads posted back to the main looper, so loaded icons are
        // in place before drawing.
        shadowOf(getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name + " ==");
        printTexts(decor);
        // The bitmap takes the decor view's laid-out size, so the window must have been measured
        // and laid out before show is called.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/screens/" + name + ".png");
    }

    private static void printTexts(View view) {
        // A view that is not shown or has no visible area on screen is skipped together with all
        // its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty TextViews are skipped; the tree is walked depth first, so a parent's text prints
        // before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
