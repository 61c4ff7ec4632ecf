package com.mv.kyshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.mv.kyshop.activity.AppStart;
import com.mv.kyshop.activity.MainWebViewActivity;
import com.mv.kyshop.activity.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: plays the host's part. Launches AppStart from the launcher intent as a first run and
 * again as a later run, follows each screen that it opens, and prints the screens and the address
 * that MainWebViewActivity's WebView loads. The server stand-in is the one at the setting
 * kyshop.server (README). Not a test: the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        System.out.println("server setting: " + System.getProperty("kyshop.server", "(default)"));
        run("first run");
        run("later run");
    }

    private void run(String title) {
        StringBuilder screens = new StringBuilder(title + ": AppStart");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity current = Robolectric.buildActivity(AppStart.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(current).getNextStartedActivity();
        while (next != null) {
            String name = next.getComponent().getClassName();
            screens.append(" -> ").append(name.substring(name.lastIndexOf('.') + 1));
            if (name.equals(Welcome.class.getName())) {
                current = Robolectric.buildActivity(Welcome.class, next).setup().get();
                ((ViewPager) current.findViewById(R.id.login_vp)).setCurrentItem(2);
                current.findViewById(R.id.main_login_btn).performClick();
                next = shadowOf(current).getNextStartedActivity();
            } else if (name.equals(MainWebViewActivity.class.getName())) {
                final MainWebViewActivity main = Robolectric.buildActivity(MainWebViewActivity.class, next).setup().get();
                final WebView webView = main.findViewById(R.id.webview_im);
                Ui.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
                System.out.println(screens);
                System.out.println("  MainWebViewActivity loaded: " + shadowOf(webView).getLastLoadedUrl());
                return;
            } else {
                break;
            }
        }
        System.out.println(screens);
    }
}
