/*
 * Drives MainWebViewActivity under Robolectric through AppTest's helpers to check the shell's
 * behaviour around the page: the back key, link routing, keyboard height reporting, page-opening
 * broadcasts, opening a pushed notification, the clipboard, and the sound, AR, status bar and
 * share bridge calls. Most tests start from loggedIn, which stores an account and waits until the
 * home page has reached the WebView, so later checks only see what happens after that first load.
 * The list returned by loads keeps growing as the WebView loads more, so tests read its tail or
 * wait on it with Ui.waitFor. Ui.waitFor keeps running the main looper while network work finishes
 * on other threads.
 */
package com.mv.kyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.mv.kyshop.activity.MainWebViewActivity;
import com.mv.kyshop.minterface.MyFileUploadIF;
import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Back key, keyboard, page broadcasts, pushed message, clipboard and the rest of the bridge. */
public class ShellExtrasTest extends AppTest {
    /**
     * Home page that loggedIn waits for; the back-key test treats it as a top page, where a first
     * press only warns.
     */
    private static final String INDEX = "https://im.kyshop.example/#/index";

    /**
     * Storing the account before openMain makes the activity load the logged-in home page, and
     * waiting on the live load list means each test starts only after that load has reached the
     * WebView.
     */
    private MainWebViewActivity loggedIn() {
        storeAccount("1001", "alice", "alice-pass", "pk-alice-3f9a");
        MainWebViewActivity main = openMain();
        List<String> loads = loads(webView(main));
        Ui.waitFor(() -> loads.contains(INDEX));
        return main;
    }

    /**
     * Only an ACTION_DOWN event is sent, straight to onKeyDown and not through view dispatch; the
     * return value tells whether the activity consumed the key.
     */
    private static boolean back(MainWebViewActivity main) {
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backGoesBackOnInnerPagesAndTwiceLeavesFromATopPage() throws Exception {
        // Port 0 binds a free local port that never answers a request, so the activity opens with
        // no page loaded; try-with-resources closes the socket before the real server address is
        // restored.
        try (ServerSocket silent = new ServerSocket(0)) {
            // a server that does not answer yet: back is pressed before any page has loaded
            System.setProperty(ConfigUtil.SERVER_SETTING, "http://127.0.0.1:" + silent.getLocalPort());
            // With a null URL the back press must not throw; its result is not checked.
            MainWebViewActivity early = openMain();
            assertNull(webView(early).getUrl());
            back(early);
        }
        // Later steps need the working test server again.
        System.setProperty(ConfigUtil.SERVER_SETTING, server.address());
        MainWebViewActivity main = loggedIn();
        WebView webView = webView(main);
        webView.loadUrl("https://im.kyshop.example/#/goods/7");
        // Reporting that the WebView can go back sends the back key down the inner-page path,
        // which must call goBack once and consume the key.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(back(main));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // On the home page the first press is consumed and shows the toast text, while the goBack
        // count stays at 1.
        webView.loadUrl(INDEX);
        assertTrue(back(main));
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // A second press straight after the toast must end the app with exit status 0, as reported
        // by NoExit.status.
        assertEquals(0, NoExit.status(() -> back(main)));
    }

    @Test
    public void linksOfTheShopLoadOnceInTheShellAndOtherSitesOpenInTheBrowser() {
        // The client is taken from the shadow so its routing can be called directly, without a
        // real navigation.
        MainWebViewActivity main = loggedIn();
        WebView webView = webView(main);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        List<String> loads = loads(webView);
        // A link on the shop's host is handled by the shell and loaded exactly once; a count of 2
        // would mean the shell loaded it and also let the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://im.kyshop.example/#/goods/7"));
        assertEquals(1, loads.stream().filter("https://im.kyshop.example/#/goods/7"::equals).count());
        // A link on another host is still reported as handled, yet it must not be loaded in the
        // WebView; it leaves as an ACTION_VIEW intent that carries the same URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/offer"));
        assertFalse(loads.contains("https://elsewhere.example/offer"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example/offer", browser.getDataString());
    }

    /**
     * A keyboard is mimicked by shrinking the display by 200 px and firing a global layout pass,
     * which the activity's listener on the root view picks up.
     */
    @Test
    public void keyboardHeightGoesToThePage() {
        MainWebViewActivity main = loggedIn();
        View root = main.findViewById(R.id.activity_main);
        int full = root.getRootView().getHeight();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setHeight(full - 200);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        float density = main.getResources().getDisplayMetrics().density;
        List<String> loads = loads(webView(main));
        // The expected height is 200 px turned into dp, rounded, less 25: at density 1, 200 / 1 +
        // 0.5 = 200.5 truncates to 200, so the page gets '175'.
        assertEquals("javascript:_setBottomInputHeightCallJs('" + ((int) (200 / density + 0.5f) - 25) + "')", loads.get(loads.size() - 1));
        // Giving the display its full height back means no keyboard, so the page gets '0'.
        display.setHeight(full);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("javascript:_setBottomInputHeightCallJs('0')", loads.get(loads.size() - 1));
    }

    /**
     * Each broadcast is delivered only once the main looper runs, hence the idle call after every
     * send.
     */
    @Test
    public void pageBroadcastsOpenTheFriendAndAddPagesUnlessShown() {
        MainWebViewActivity main = loggedIn();
        WebView webView = webView(main);
        List<String> loads = loads(webView);
        main.sendBroadcast(new Intent("com.mv.openSessionPage"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://im-mobile.example/#/base/friend", loads.get(loads.size() - 1));
        // Finishing a load of the add page makes it the page on show, so the next add-page
        // broadcast must not load it again.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://im-mobile.example/#/add");
        int before = loads.size();
        main.sendBroadcast(new Intent("com.mv.openAddFriendPage"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loads.subList(before, loads.size()).contains("https://im-mobile.example/#/add"));
        // The session broadcast still loads the friend page after that, so the check on what is
        // shown applies per page.
        main.sendBroadcast(new Intent("com.mv.openSessionPage"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://im-mobile.example/#/base/friend", loads.get(loads.size() - 1));
    }

    @Test
    public void openedPushMessageShowsItsPage() {
        // The account is stored so that the shell opened by the notification counts as logged in.
        storeAccount("1001", "alice", "alice-pass", "pk-alice-3f9a");
        // setPackage limits the broadcast to this app's receivers, and the JSON extra carries the
        // page to show.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"https://im-mobile.example/#/chat/9\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts the activity from the application context, so the started intent is
        // read from the application's shadow.
        Intent opened = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainWebViewActivity.class.getName(), opened.getComponent().getClassName());
        // Building the activity with that intent must load the pushed chat page and never the home
        // page.
        MainWebViewActivity main = Robolectric.buildActivity(MainWebViewActivity.class, opened).setup().get();
        List<String> loads = loads(webView(main));
        Ui.waitFor(() -> loads.contains("https://im-mobile.example/#/chat/9"));
        assertFalse(loads.contains(INDEX));
    }

    @Test
    public void clipboardCopiesTheTextWithoutImagesAndReadsItBack() throws Exception {
        // An empty clipboard reads back as an empty string, not null.
        MainWebViewActivity main = openMain();
        assertEquals("", bridge(main, "getPasteBoardContext"));
        // Copying strips the image tag and unescapes entities: "<img src=x>a&lt;b&gt;" is stored
        // as "a<b>".
        bridge(main, "callPasteBoardAction", "<img src=x>a&lt;b&gt;");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("a<b>", bridge(main, "getPasteBoardContext"));
    }

    @Test
    public void soundArAppStatusBarAndShare() throws Exception {
        // No account is stored, because these bridge calls do not depend on login.
        MainWebViewActivity main = openMain();
        // the device's notification sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // The count is read before the call because plays from earlier tests remain in
        // Speaker.played.
        int played = Speaker.played;
        bridge(main, "callPlaySystemSound");
        assertEquals(played + 1, Speaker.played);

        // With the AR app not installed, the call asks through a dialog; its positive button opens
        // a page with ACTION_VIEW.
        bridge(main, "callARScanThing");
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(main).getNextStartedActivity();
        // Intents started earlier without data are skipped until the one carrying the page URL is
        // reached.
        while (page.getData() == null) {
            page = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Once a package with that name is installed, the same call starts the AR app's
        // UnityPlayerActivity directly.
        PackageInfo ar = new PackageInfo();
        ar.packageName = "com.mv.kyshopar";
        shadowOf(main.getPackageManager()).installPackage(ar);
        bridge(main, "callARScanThing");
        assertEquals(new ComponentName("com.mv.kyshopar", "com.mv.kyshopar.UnityPlayerActivity"),
                shadowOf(main).getNextStartedActivity().getComponent());

        // The status bar image is first uploaded to the test server with the account's id, name
        // and key.
        File picture = new File(main.getCacheDir(), "bar.jpg");
        Files.write(picture.toPath(), photo(1, true));
        String[] uploaded = new String[1];
        FileUtil.uploadMultiFile(new MyFileUploadIF() {
            @Override
            public void OnSuccess(String result) {
                // The result's URL is cut from the first "http" up to and including ".jpg"; the +
                // 4 is the length of ".jpg".
                uploaded[0] = result.substring(result.indexOf("http"), result.indexOf(".jpg") + 4);
            }

            @Override
            public void OnFailed() {
            }
        }, ConfigUtil.uploadFile("1001", "alice", "pk-alice-3f9a"), Collections.singletonList(picture.getPath()), new HashMap<>());
        // With barStyle 1 the image bar is shown at the status bar's height plus one pixel, and
        // the light status bar flag is set on the decor view.
        bridge(main, "callStatusBar", "{\"bgUrl\":\"" + uploaded[0] + "\",\"barStyle\":\"1\"}");
        ImageView bar = main.findViewById(R.id.iv_sbpic);
        // The picture loads off the main thread, so the test waits until the ImageView has a
        // drawable.
        Ui.waitFor(() -> bar.getDrawable() != null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        int statusBar = main.getResources().getDimensionPixelSize(
                main.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(statusBar + 1, bar.getLayoutParams().height);
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        // Sharing is checked only through the lines logged under the ShareSDK tag; there must be
        // at least two.
        bridge(main, "shareAction", "标题", "内容", "https://shop.example/item/7", "");
        assertTrue(ShadowLog.getLogsForTag("ShareSDK").size() >= 2);
    }
}
