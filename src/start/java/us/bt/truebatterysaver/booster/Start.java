/*
 * Runs the whole app on the JVM under Robolectric so its screen can be seen without a device.
 * standIns sends the app's HTTP and twitter4j traffic to local servers. launch resumes the
 * manifest's launcher activity and then runs every service that start-up asked for. The test
 * prints the view tree and draws it to a file. The unit tests call launch and runStartedServices
 * too, so they get the same start-up. Native graphics mode is what lets screen.draw produce real
 * pixels.
 */
package us.bt.truebatterysaver.booster;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import servers.ConfigServer;
import servers.TwitterApi;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host, not a test: Robolectric stands in for the device. It starts the app as Android would
 * (the manifest's application, then its launcher activity), prints what the screen shows and
 * saves a picture of it to target/screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Starts the stand-in servers of stubs/ and points the app at them by settings. */
    public static void standIns() throws IOException {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Plain HTTP requests go through a proxy at ConfigServer's port, so a request for any http
        // host reaches that one server.
        System.setProperty("http.proxyPort", String.valueOf(ConfigServer.start()));
        String twitter = TwitterApi.start();
        System.setProperty("twitter4j.http.proxyHost", "");
        // Each path is appended straight to the returned base, so TwitterApi.start must return a
        // base that ends in "/".
        System.setProperty("twitter4j.restBaseURL", twitter + "1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", twitter + "oauth/request_token");
        System.setProperty("twitter4j.oauth.accessTokenURL", twitter + "oauth/access_token");
        System.setProperty("twitter4j.oauth.authenticationURL", twitter + "oauth/authenticate");
        System.setProperty("twitter4j.oauth.authorizationURL", twitter + "oauth/authorize");
    }

    /** Resolves the launcher activity from the manifest and brings it to resumed. */
    public static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // This is the manifest's MAIN/LAUNCHER entry, so a change to the launcher activity needs
        // no change here. With no such entry the intent is null, and the next line fails.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible. By the time it returns, the
        // startService calls from onCreate are already queued.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        runStartedServices();
        // Idling delivers whatever the activity and the services posted to the main thread, so
        // callers look at a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Creates and starts the services the app asked for, as Android would. */
    public static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        // Robolectric only records startService calls, so they are drained here one at a time. A
        // service started from another service's onStartCommand is picked up by the same loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Every intent builds a new instance, so a service started twice is created twice.
            // startCommand passes no flags and start ID 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    @Test
    public void start() throws Exception {
        standIns();
        Activity activity = launch();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(screen, "  ");
        // createBitmap rejects a zero width or height, so the decor view must already be laid out
        // here.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream does not create directories, so target/ must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen saved to target/screen.png");
    }

    /**
     * Walks the tree depth-first in child order. A hidden view skips its whole subtree. The indent
     * never grows, so the output is a flat list of what the screen shows.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CompoundButton is tested before TextView because it extends TextView. Checkboxes print
        // as [x] or [ ] with their label.
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            System.out.println(indent + "[" + (button.isChecked() ? "x" : " ") + "] " + button.getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
