package com.valtavo.msdkdemo;

import static com.valtavo.msdkdemo.RoleAndPayTest.loginToBindPhone;
import static com.valtavo.msdkdemo.RoleAndPayTest.nextStarted;
import static com.valtavo.msdkdemo.RoleAndPayTest.skipBindPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.util.ParamUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

/** Jobs 21 (marquee), 22 (forced identity), 23 (heartbeat) and the identity counter. */
public class SessionJobsTest extends SdkTestBase {

    private SharedPreferences prefs() {
        return game.getSharedPreferences("kwd_info", Context.MODE_PRIVATE);
    }

    /**
     * There is one counter per account, because the key ends in the logged-in user's openid. It
     * needs the user model that login sets, so every test calls it only after loginToBindPhone.
     */
    private static String counterKey() {
        return "xp_show_identity_" + ParamUtil.getUserModel().getOpenid();
    }

    @Test
    public void marqueeRunsOnTheGameScreen() {
        // SdkServer sends this array as game_announce_config in every login answer, so it has to
        // be set before loginToBindPhone. Its content is the text searched for below.
        SERVER.setMarquee("[{\"content\":\"今晚八点开新服\",\"interval\":60,\"times\":1}]");
        loginToBindPhone(this, "watcher");
        ShadowChoreographer.setPaused(true); // frames would otherwise run the scroll to its end at once
        try {
            skipBindPhone();
            View content = game.findViewById(android.R.id.content);
            waitFor(() -> views(content, TextView.class).stream().anyMatch(v -> "今晚八点开新服".contentEquals(v.getText())));
        } finally {
            // Unpausing in finally keeps a failed wait from leaving frames stopped for later
            // tests.
            ShadowChoreographer.setPaused(false);
        }
    }

    @Test
    public void identityIsForcedAfterAnHourOfPlay() {
        loginToBindPhone(this, "idler");
        // commit writes synchronously, so 3600 seconds, the full hour, is stored before
        // skipBindPhone lets the job read it.
        prefs().edit().putInt(counterKey(), 3600).commit();
        skipBindPhone();
        Intent page = nextStarted(game, BrowserActivity.class);
        // The page must be the force_identity_url from the config the server sent, passed as the
        // url extra.
        assertEquals(ParamUtil.getConfigModel().getForce_identity_url(), page.getStringExtra("url"));
        waitFor(() -> !ParamUtil.isIsRunIdentityJob());
    }

    @Test
    public void identityCounterGrowsOncePerSecondUntilAnHour() {
        loginToBindPhone(this, "ticker");
        String key = counterKey();
        // The count starts two ticks short of 3600: 3598 becomes 3599 after one second and 3600
        // after two, and that is when the page opens.
        prefs().edit().putInt(key, 3598).commit();
        RoleAndPayTest.dropStarted(game);
        long start = System.currentTimeMillis();
        skipBindPhone();
        waitFor(() -> prefs().getInt(key, 0) >= 3599);
        Intent page = nextStarted(game, BrowserActivity.class);
        // Two ticks need about 2000 ms. The bound of 1900 leaves 100 ms of slack and still fails a
        // page opened before both ticks.
        assertTrue("opened after two one-second ticks", System.currentTimeMillis() - start >= 1900);
        // The counter stops at 3600 instead of going on ticking.
        assertEquals(3600, prefs().getInt(key, 0));
        assertEquals(ParamUtil.getConfigModel().getForce_identity_url(), page.getStringExtra("url"));
    }

    @Test
    public void heartbeatPicksUpAVerifiedIdentity() throws Exception {
        loginToBindPhone(this, "verifier");
        // A fresh account starts unverified, because SdkServer's Account.identity defaults to "0".
        assertEquals("0", ParamUtil.getIdentityStatus());
        // The verification goes straight to the server, bypassing the SDK, so only the heartbeat
        // can bring the new status in. The number's birth-date part, 19491231, is more than 18
        // years back, so bindIdentity stores status 1.
        String answer = RoleAndPayTest.httpGet("user/identity?accesstoken=" + ParamUtil.getAccessToken()
                + "&real_name=" + Uri.encode("张三") + "&identity_no=11010519491231002X");
        assertTrue(answer, answer.contains("\"errcode\":0"));
        skipBindPhone();
        waitFor(() -> "1".equals(ParamUtil.getIdentityStatus()) && !ParamUtil.isIsRunIdentityJob());
        // SdkServer logs a GET as its path followed by its URL parameters, so the poll shows up
        // under this prefix.
        assertTrue(SERVER.getLog().stream().anyMatch(l -> l.startsWith("/v1/user/identity_status?")));
    }
}
