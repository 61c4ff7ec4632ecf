/*
 * Exercises the version check that MainWebViewActivity runs when it opens. seedVersion restarts
 * the test server with a chosen version record, offer reads the update popup from the
 * application's shadow once it appears, and a chosen update starts DownloadApk_Activity. That
 * download is compared byte for byte with the served APK before the installer intent is checked. A
 * record whose fourth field is false gives an offer with two buttons that closes on back or on an
 * outside tap, while true gives one button and no way out.
 */
package com.mv.kyshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.mv.kyshop.activity.DownloadApk_Activity;
import com.mv.kyshop.activity.MainWebViewActivity;
import com.mv.kyshop.util.ConfigUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The version check offers a newer version and downloads it. */
public class UpdateTest extends AppTest {

    /** Restarts the server stand-in with the latest version seeded as given. */
    private void seedVersion(String version) throws Exception {
        // The running server is stopped first, and the field is replaced by the new one below.
        server.stop();
        File dir = Files.createTempDirectory("seed").toFile();
        // In multiline mode ^ and $ match at each line, so only the whole line starting with
        // "version" and a tab is replaced by the given record.
        String seed = new String(Files.readAllBytes(new File("stubs/server/seed.txt").toPath()), StandardCharsets.UTF_8)
                .replaceAll("(?m)^version\t.*$", version);
        Files.write(new File(dir, "seed.txt").toPath(), seed.getBytes(StandardCharsets.UTF_8));
        // The APK is copied next to the seed so the new server can serve it from its own folder.
        Files.copy(new File("stubs/server/update.apk").toPath(), new File(dir, "update.apk").toPath());
        // Port 0 picks a free port; pointing SERVER_SETTING at the new address makes activities
        // opened afterwards ask this server.
        server = new StubServer(new File(dir, "seed.txt")).start(0);
        System.setProperty(ConfigUtil.SERVER_SETTING, server.address());
    }

    /**
     * Only direct Button children are collected, in layout order, so other views in the popup are
     * skipped.
     */
    private static List<String> buttons(PopupWindow popup) {
        List<String> texts = new ArrayList<>();
        ViewGroup content = (ViewGroup) popup.getContentView();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Button) {
                texts.add(((Button) content.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    private PopupWindow offer(MainWebViewActivity main) {
        // The check answers on a network thread, so this waits until any popup has been shown.
        Ui.waitFor(() -> shadowOf(main.getApplication()).getLatestPopupWindow() != null);
        return shadowOf(main.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedByteForByte() throws Exception {
        // A record with code 2 and name 2.0, marked not compulsory, is newer than the running app.
        seedVersion("version\t2\t2.0\tfalse\tupdate.apk");
        MainWebViewActivity main = openMain();
        PopupWindow popup = offer(main);
        assertEquals(List.of("立即更新", "以后再说"), buttons(popup));
        // An optional offer closes on either the back key or an outside tap.
        tryToClose(popup);
        assertFalse(popup.isShowing());
        ((ViewGroup) popup.getContentView()).getChildAt(1).performClick();

        // Intents with no component are skipped until the explicit one for the download screen.
        Intent download = shadowOf(main).getNextStartedActivity();
        while (download.getComponent() == null) {
            download = shadowOf(main).getNextStartedActivity();
        }
        String path = download.getStringExtra("filepath");
        // The target file name is built from the version name, so 2.0 gives mmvvky_2.0.apk.
        assertEquals(ConfigUtil.getApkFilePath("mmvvky_2.0.apk"), path);
        DownloadApk_Activity screen = Robolectric.buildActivity(DownloadApk_Activity.class, download).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Opening the download screen must show a ProgressDialog at once.
        assertTrue(progress instanceof ProgressDialog && ShadowDialog.getShownDialogs().contains(progress));
        byte[] served = Files.readAllBytes(new File("stubs/server/update.apk").toPath());
        // The dialog closes when the download ends, and only then is the file compared with the
        // served bytes.
        Ui.waitFor(() -> !progress.isShowing());
        assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
        Ui.waitFor(screen::isFinishing);
        // After the download the screen finishes and asks to install the file through ACTION_VIEW
        // with the APK MIME type.
        Intent installer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.fromFile(new File(path)), installer.getData());
    }

    /** The back key and a tap outside, as the popup's window gets them. */
    private static void tryToClose(PopupWindow popup) {
        // Both events go to the root view of the popup's content, so they reach the popup's own
        // key and touch handling; ACTION_OUTSIDE mimics a tap outside it.
        View window = popup.getContentView().getRootView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
    }

    @Test
    public void noOfferForTheSameVersionAndNoWayOutOfACompulsoryOne() throws Exception {
        // The same version as the running app must bring no offer.
        MainWebViewActivity same = openMain();
        Ui.waitFor(() -> loads(webView(same)).size() > 0);
        // The sleep and the extra looper pass give the version check time to answer before the
        // absence of a popup is checked.
        Thread.sleep(300);
        Ui.waitFor(() -> true);
        assertNull(shadowOf(same.getApplication()).getLatestPopupWindow());

        // Code 3 marked compulsory offers only the update button.
        seedVersion("version\t3\t3.0\ttrue\tupdate.apk");
        MainWebViewActivity main = openMain();
        PopupWindow compulsory = offer(main);
        assertEquals(List.of("立即更新"), buttons(compulsory));
        // A compulsory offer stays open after the back key and an outside tap; clicking its
        // button, child 1 of the content, closes it and opens the download screen.
        tryToClose(compulsory);
        assertTrue(compulsory.isShowing());
        ((ViewGroup) compulsory.getContentView()).getChildAt(1).performClick();
        assertFalse(compulsory.isShowing());
        assertEquals(DownloadApk_Activity.class.getName(), nextScreen(main));
    }
}
