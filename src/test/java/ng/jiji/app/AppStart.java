package ng.jiji.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;
import ng.jiji.app.common.page.base.view.BasePage;
import ng.jiji.app.net.ApiPrefs;
import ng.jiji.app.windows.BuyerOrSellerActivity;
import ng.jiji.app.windows.splash.SplashActivity;

/**
 * The start, as tests and the README's start command run it: the backend stand-in on a loopback
 * port, the app's debug host setting pointed at it, then the app's own flow from SplashActivity
 * (through BuyerOrSellerActivity on a first run) to JijiActivity.
 */
public final class AppStart {

    private AppStart() {
    }

    /** Starts the backend stand-in and points the app at it; call after the Application exists. */
    public static ApiServer backend() throws Exception {
        ApiServer server = new ApiServer();
        ApiPrefs.DEBUG_HOST = "127.0.0.1:" + server.start(0);
        ApiPrefs.IS_HTTP = true;
        return server;
    }

    /** Lets the app's network threads answer and runs what they post to the main thread. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Waits (up to the time given) until the activity starts its next one; null if it does not. */
    public static Intent nextStarted(Activity activity, long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent next;
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            idle(50);
        }
        return next;
    }

    /**
     * Splash -> (first run: BuyerOrSellerActivity, "buy and sell") -> JijiActivity, with an
     * optional deep link (jiji://content/...) handed to JijiActivity the way the app gets one.
     */
    public static JijiActivity launch(String deepLink) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash, 20000);
        if (next == null) {
            throw new AssertionError("the splash screen opened nothing");
        }
        if (BuyerOrSellerActivity.class.getName().equals(next.getComponent().getClassName())) {
            Activity choice = Robolectric.buildActivity(BuyerOrSellerActivity.class, next).setup().get();
            choice.findViewById(R.id.buy_sell).performClick();
            next = nextStarted(choice, 5000);
        }
        if (next == null || !JijiActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the start did not reach JijiActivity: " + next);
        }
        if (deepLink != null) {
            next.setAction(Intent.ACTION_VIEW);
            next.setData(Uri.parse(deepLink));
        }
        JijiActivity main = Robolectric.buildActivity(JijiActivity.class, next).setup().get();
        idle(1500);
        return main;
    }

    /** Whether the activity's loading dialog is on screen. */
    public static boolean loadingShown() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ng.jiji.views.loaders.LoadingDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The page the router shows now. */
    public static BasePage currentPage(JijiActivity activity) {
        idle(200);
        return (BasePage) activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    /** Draws the activity's window into a PNG and returns the file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
