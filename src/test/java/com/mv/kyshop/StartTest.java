/*
 * Runs AppStart, Welcome and Welcome2 under Robolectric without the AppTest base, checking where
 * the launch screen sends the user on first run, on later runs and after a version change, how the
 * welcome pager's indicator and login button follow the page, and that a tap on the second guide
 * clears its flag. The preferences one activity writes are read back through PreferenceUtils and
 * carry over between the activities of a test.
 */
package com.mv.kyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.mv.kyshop.activity.AppStart;
import com.mv.kyshop.activity.MainWebViewActivity;
import com.mv.kyshop.activity.Welcome;
import com.mv.kyshop.activity.Welcome2;
import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The launch screen and the two guides. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Advances the main looper's clock by 3 seconds so work posted with a delay up to then runs,
     * then returns the first activity that AppStart started.
     */
    private static Intent launchNext(AppStart start) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensWelcomeThenLaterRunsOpenTheShop() {
        // On first run the launch screen opens Welcome, sets FIRSTLOGIN to false and stores a
        // non-empty device id.
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        Intent next = launchNext(start);
        assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
        assertFalse(PreferenceUtils.getPrefBoolean(start, ConfigUtil.FIRSTLOGIN, true));
        assertFalse(PreferenceUtils.getPrefString(start, ConfigUtil.DEVICEUUID, "").isEmpty());

        AppStart again = Robolectric.buildActivity(AppStart.class).setup().get();
        assertEquals(MainWebViewActivity.class.getName(), launchNext(again).getComponent().getClassName());

        // A stored version code of 0 stands for an older install, so the launch screen shows
        // Welcome again and stores 1, the code of the running app.
        PreferenceUtils.setPrefInt(start, ConfigUtil.VERSIONCODEKEY, 0);
        AppStart upgraded = Robolectric.buildActivity(AppStart.class).setup().get();
        assertEquals(Welcome.class.getName(), launchNext(upgraded).getComponent().getClassName());
        assertEquals(1, PreferenceUtils.getPrefInt(start, ConfigUtil.VERSIONCODEKEY, 0));
    }

    @Test
    public void welcomeDotsFollowThePageAndTheLastPageLogsIn() {
        // FIRSTLOGIN is set explicitly so the pager starts from a first-run state.
        PreferenceUtils.setPrefBoolean(org.robolectric.RuntimeEnvironment.getApplication(), ConfigUtil.FIRSTLOGIN, true);
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.login_vp);
        View login = welcome.findViewById(R.id.main_login_btn);
        // On the middle page the login button stays hidden; only the last page, item 2, shows it,
        // and the page1 indicator changes from page_nowx to pagex.
        pager.setCurrentItem(1);
        assertEquals(View.GONE, login.getVisibility());
        assertEquals(R.drawable.page_nowx, shadowOf(((ImageView) welcome.findViewById(R.id.page1)).getDrawable()).getCreatedFromResId());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(R.drawable.pagex, shadowOf(((ImageView) welcome.findViewById(R.id.page1)).getDrawable()).getCreatedFromResId());

        // The login button opens the shop, clears FIRSTLOGIN and finishes Welcome.
        login.performClick();
        assertEquals(MainWebViewActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceUtils.getPrefBoolean(welcome, ConfigUtil.FIRSTLOGIN, true));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void welcome2TapClearsTheGuide() {
        // Tapping the animated image clears ISSHOWGUIDE and closes the guide.
        Welcome2 guide = Robolectric.buildActivity(Welcome2.class).setup().get();
        guide.findViewById(R.id.gif_img).performClick();
        assertFalse(PreferenceUtils.getPrefBoolean(guide, ConfigUtil.ISSHOWGUIDE, true));
        assertTrue(guide.isFinishing());
    }
}
