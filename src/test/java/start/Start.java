package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.TestSupport;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Starts the app as Android does, with Robolectric as the host: the stand-in server, the
 * Application, the launcher Activity, then the yc:// link given as -Dstart.url and a tap on the
 * texts given as -Dstart.tap (';' between taps), if any; prints what is on screen. Run it with:
 * mvn -B test -Dtest=Start [-Dstart.url='yc://feature/NEWS?title=News'] [-Dstart.tap='a text on that screen']
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startProviders(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        // At a first start, the home screen opens onboarding once its config has arrived.
        Intent onboarding = shadowOf(app).getNextStartedActivity();
        if (onboarding != null) {
            print(open(onboarding));
        }

        String url = System.getProperty("start.url", "");
        if (!url.isEmpty()) {
            YCUrlResolver.get().resolveUrl(new YCUrl(url), screen);
            screen = follow(app, screen, "Link " + url);
        }
        for (String tap : System.getProperty("start.tap", "").split(";")) {
            if (tap.isEmpty()) {
                continue;
            }
            View view = find(screen.getWindow().getDecorView(), tap);
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            view.performClick();
            screen = follow(app, screen, "Tap on " + tap);
        }
        print(screen);
    }

    /** The screen that opened the current one. */
    private static Activity caller;

    /**
     * The screen that a link or a tap opened, if it is the app's, else the same one. A screen that
     * finished with a result hands it to the screen that opened it, and a screen that opens
     * another at once (a sign-in that asks the vendor's) is followed.
     */
    private static Activity follow(Application app, Activity screen, String what) throws Exception {
        settle();
        if (screen.isFinishing() && shadowOf(screen).getResultIntent() != null) {
            shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            settle();
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            System.out.println(what + " acted in place");
        }
        for (; next != null; next = shadowOf(app).getNextStartedActivity()) {
            System.out.println(what + " opened " + next.getComponent().getClassName());
            if (!next.getComponent().getPackageName().equals(app.getPackageName())) {
                break;
            }
            caller = screen;
            screen = open(next);
        }
        return screen;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the screen's feeds arrive. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(Activity screen) {
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Title: " + screen.getTitle());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // Robolectric's web views load nothing, so a page never reports that it has loaded.
        if (view instanceof WebView) {
            System.out.println("  Web page: " + shadowOf((WebView) view).getLastLoadedUrl()
                    + (view.getVisibility() == View.VISIBLE ? "" : " (loading)"));
        }
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
