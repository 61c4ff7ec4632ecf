/*
 * Checks how the main shell loads and talks to its pages against the test server: which home URL
 * it loads with no account, with an account and with the server stopped, what JavaScript callbacks
 * a finished page receives, the error popup when there is no network, the login bridge call, and
 * the cache-clearing bridge call. Each test opens a fresh MainWebViewActivity through AppTest's
 * openMain and watches the WebView's growing list of loads.
 */
package com.mv.kyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.mv.kyshop.activity.MainWebViewActivity;
import com.mv.kyshop.activity.Welcome2;
import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.PreferenceUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The home page, the page callbacks, login and the cache. */
public class ShellTest extends AppTest {
    private static final String LOGIN = "https://im.kyshop.example/#/login";
    private static final String INDEX = "https://im.kyshop.example/#/index";

    /**
     * With the flag set, Robolectric rejects a receiver registered without saying whether it is
     * exported; clearing it in finally limits the check to this first openMain.
     */
    @Test
    public void homePageComesFromTheServerElseFromWhatWasStored() {
        // as on Android 14 and later, a receiver must say whether other apps may reach it
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        List<String> loads;
        try {
            loads = loads(webView(openMain()));
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // Without an account the login page is loaded, and the server's two URLs are stored under
        // the keys asserted next: LOCALINDEXURL holds the login URL and LOCALLOGINURL the index
        // URL.
        Ui.waitFor(() -> loads.contains(LOGIN));
        assertEquals(LOGIN, PreferenceUtils.getPrefString(app, ConfigUtil.LOCALINDEXURL, ""));
        assertEquals(INDEX, PreferenceUtils.getPrefString(app, ConfigUtil.LOCALLOGINURL, ""));

        storeAccount("1001", "alice", "alice-pass", "pk-alice-3f9a");
        WebView shop = webView(openMain());
        List<String> loggedIn = loads(shop);
        Ui.waitFor(() -> loggedIn.contains(INDEX));
        // The stored account goes along as the AppSmartLogin header, built from the passport id
        // and the power key, for example "PID=1001,CPK=pk-alice-3f9a".
        assertEquals("PID=1001,CPK=pk-alice-3f9a", shadowOf(shop).getLastAdditionalHttpHeaders().get("AppSmartLogin"));

        // With the server stopped, the shell must fall back to the URL stored under LOCALLOGINURL.
        server.stop();
        PreferenceUtils.setPrefString(app, ConfigUtil.LOCALLOGINURL, "https://cached.kyshop.example/#/index");
        List<String> offline = loads(webView(openMain()));
        Ui.waitFor(() -> offline.contains("https://cached.kyshop.example/#/index"));
    }

    @Test
    public void finishedPageGetsTheAppInfoAndOnceTheAccountAndAFailedOneShowsTheErrorPage() {
        storeAccount("1001", "alice", "alice-pass", "pk-alice-3f9a");
        PreferenceUtils.setPrefString(app, ConfigUtil.DEVICEUUID, "device-7");
        WebView webView = webView(openMain());
        List<String> loads = loads(webView);
        Ui.waitFor(() -> loads.contains(INDEX));
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A finished page receives the app info, made of the version name and the stored device
        // id, along with the account and the app name.
        client.onPageFinished(webView, INDEX);
        Ui.waitFor(() -> loads.contains("javascript:_getAppInfoCallJs('{\"versionNumber\":\"1.0\",\"udid\":\"device-7\"}')"));
        String account = "javascript:_getAccountMessageCallJs('{\"pid\":\"1001\",\"PassportName\":\"alice\",\"pkey\":\"pk-alice-3f9a\"}')";
        assertTrue(loads.contains(account));
        assertTrue(loads.contains("javascript:_printAppNameCallJs('Android')"));
        client.onPageFinished(webView, INDEX);
        // Waiting on a condition that is already true just runs the main looper once, so any
        // second account call would have shown up by now.
        Ui.waitFor(() -> true);
        assertEquals(1, loads.stream().filter(account::equals).count());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline, so the next started and finished load shows the
        // error popup instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        client.onPageStarted(webView, INDEX, null);
        client.onPageFinished(webView, INDEX);
        PopupWindow error = shadowOf((android.app.Application) app).getLatestPopupWindow();
        assertTrue(error.isShowing());
        // Tapping the error area hides the popup and reloads the WebView once.
        error.getContentView().findViewById(R.id.error_rl).performClick();
        assertFalse(error.isShowing());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void loginStoresTheAccountFetchesTheAuthStatesAndShowsTheGuideOnce() throws Exception {
        MainWebViewActivity main = openMain();
        // The login JSON uses the page's field names; the name, password, id and power key are
        // stored before the call returns.
        bridge(main, "sendAliasAction", "{\"PassportName\":\"bob\",\"Password\":\"bob-pass\",\"PassportID\":\"1002\","
                + "\"PowerKey\":\"pk-bob-77c1\",\"Alias\":\"bob-phone\"}");
        assertEquals("bob", PreferenceUtils.getPrefString(app, ConfigUtil.PASSPORTNAME1, ""));
        assertEquals("pk-bob-77c1", PreferenceUtils.getPrefString(app, ConfigUtil.POWERKEY, ""));
        // The three auth states are fetched from the server off the main thread, so the test waits
        // on one of them before reading the rest.
        Ui.waitFor(() -> PreferenceUtils.getPrefString(app, ConfigUtil.HANDAUTHSTATE, "").equals("1"));
        assertEquals("0", PreferenceUtils.getPrefString(app, ConfigUtil.FACEAUTHSTATE, ""));
        assertEquals("1", PreferenceUtils.getPrefString(app, ConfigUtil.PSWAUTHSTATE, ""));
        // The first login also opens the Welcome2 guide.
        assertEquals(Welcome2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The literal "undefined" counts as empty: the stored name and password become "", and the
        // "x" default shows the keys hold an empty string rather than being missing.
        bridge(main, "sendAliasAction", "{\"PassportName\":\"undefined\",\"Password\":\"undefined\",\"PassportID\":\"\","
                + "\"PowerKey\":\"\",\"Alias\":\"\"}");
        assertEquals("", PreferenceUtils.getPrefString(app, ConfigUtil.PASSPORTNAME1, "x"));
        assertEquals("", PreferenceUtils.getPrefString(app, ConfigUtil.PASSWORD, "x"));
    }

    @Test
    public void clearingTheCacheDeletesTheWebViewCacheFolder() throws Exception {
        // A page is written under the http folder inside the app's cache path; the bridge call
        // must remove the cache folder itself, not only what is in it.
        File cache = new File("/data/user/0/com.mv.kyshop/cache");
        new File(cache, "http").mkdirs();
        Files.write(new File(cache, "http/page.html").toPath(), "<html></html>".getBytes());
        bridge(openMain(), "clearWebviewCacheAction");
        assertFalse(cache.exists());
    }
}
