package com.draverio.outdoorchef;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.draverio.icblue_library.ICBlue;
import com.draverio.outdoorchef.service.PausedNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host, as a first-time user: the manifest's launcher
 * activity with the privacy policy showing, and writes what shows to target/start.png; then
 * accepts and writes the home screen to target/start-home.png.
 * Run with `mvn -B test -Dtest=StartApp` (after `bash backend/start.sh`).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part for bindService: the app's real services, built by Robolectric.
        bindable(app, PausedNotificationService.class, Robolectric.buildService(PausedNotificationService.class).create().get());
        bindable(app, ICBlue.class, Robolectric.buildService(ICBlue.class).create().get());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        TestSupport.idle();

        // The host's part for the WebView: the policy page has finished loading.
        WebView web = (WebView) activity.findViewById(R.id.privacypolicy_webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        TestSupport.idle();

        screenshot(activity, "start.png");

        // The user accepts: the home screen follows.
        activity.findViewById(R.id.privacyPolicy_continue).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        screenshot(activity, "start-home.png");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void bindable(Application app, Class<?> cls, Service service) {
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
    }
}
