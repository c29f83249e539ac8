package tw.lannebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.lannebex.video.activity.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class MemberTest extends AppTestBase {

    /**
     * After login, the member centre shows the id, the nickname from the join and the no-VIP line
     * for a fresh member, and the password never appeared in a URL.
     */
    @Test
    public void loginShowsTheMemberCentre() throws Exception {
        startApp();
        addMember("amy01", "secret1", "amy@example.com");
        login("amy01", "secret1");
        assertEquals("amy01", text(R.id.lb_userid));
        assertEquals("nick_amy01", text(R.id.lb_nick));
        assertEquals("您尚未购买VIP", text(R.id.lb_monthly));
        assertTrue(activity.is_Login);
        assertNoUrlHolds("secret1");
    }

    @Test
    public void loginRefusesWrongPasswordUnknownIdAndEmptyFields() throws Exception {
        startApp();
        addMember("amy01", "secret1", "amy@example.com");
        click(R.id.member_home);
        // Each row holds an id, a password and the toast expected; the rows run in order on the
        // same login page, and the last sends both fields empty.
        String[][] tries = {{"amy01", "wrong", "密码错误"}, {"nobody", "secret1", "帐号不存在"}, {"", "", "请输入帐号和密码"}};
        for (String[] t : tries) {
            type(R.id.txt_userid, t[0]);
            type(R.id.txt_passwd, t[1]);
            click(R.id.btn_Login);
            // t is a fresh variable on each pass, so the lambda reads that row's toast.
            waitFor(() -> toast().equals(t[2]));
        }
        // After all three refusals, the app is still logged out and still on the login page.
        assertFalse(activity.is_Login);
        assertNotNull(activity.findViewById(R.id.btn_Login));
    }

    /**
     * Join first hits an id that is already taken, then succeeds with a new id on the same form,
     * and a successful join logs the new member straight in.
     */
    @Test
    public void joinCreatesTheMemberAndLogsIn() throws Exception {
        startApp();
        addMember("taken", "secret1", "t@example.com");
        click(R.id.member_home);
        click(R.id.btn_Join);
        type(R.id.txt_userid, "taken");
        type(R.id.txt_passwd, "pass22");
        click(R.id.btn_join_us);
        waitFor(() -> toast().equals("帐号已被使用"));
        // The password typed for the refused try stays in its field and is reused here; only the
        // id and nickname are typed again.
        type(R.id.txt_userid, "bob02");
        type(R.id.txt_nick, "Bob");
        click(R.id.btn_join_us);
        waitFor(() -> activity.findViewById(R.id.lb_userid) != null);
        assertEquals("bob02", text(R.id.lb_userid));
        assertEquals("Bob", text(R.id.lb_nick));
        assertNoUrlHolds("pass22");
    }

    @Test
    public void forgottenPasswordSendsACodeAndResets() throws Exception {
        startApp();
        addMember("amy01", "secret1", "amy@example.com");
        click(R.id.member_home);
        click(R.id.btn_forget_pwd);
        type(R.id.txt_userid, "amy01");
        type(R.id.txt_email, "other@example.com");
        click(R.id.btn_do_get_passwd);
        waitFor(() -> toast().equals("帐号或资料不符"));
        // The list cache file written at start is still on disk after a refused reset request.
        assertTrue(new File(activity.getFilesDir(), "mov_data/data/mov/mov_list/class/tm_cNew_p1.json").exists());
        type(R.id.txt_email, "amy@example.com");
        click(R.id.btn_do_get_passwd);
        waitFor(() -> activity.findViewById(R.id.ll_key).getVisibility() == View.VISIBLE);
        assertEquals("验证码已寄至电子邮箱", toast());
        String[][] tries = {{"000000x", "newpass", "newpass", "验证码错误"},
                {server.reset_code("amy01"), "newpass", "other", "两次输入的新密码不一致"}};
        for (String[] t : tries) {
            type(R.id.txt_key, t[0]);
            type(R.id.txt_new_pwd, t[1]);
            type(R.id.txt_re_new_pwd, t[2]);
            click(R.id.btn_do_reset_passwd);
            waitFor(() -> toast().equals(t[3]));
        }
        // Only the repeat field changes; the valid code and the new password from the last row
        // stay typed.
        type(R.id.txt_re_new_pwd, "newpass");
        click(R.id.btn_do_reset_passwd);
        waitFor(() -> activity.findViewById(R.id.btn_Login) != null);
        login("amy01", "newpass");
        assertEquals("amy01", text(R.id.lb_userid));
        assertNoUrlHolds("newpass");
    }

    @Test
    public void memberCentreReloadsAndLogsOut() throws Exception {
        startApp();
        addMember("amy01", "secret1", "amy@example.com");
        login("amy01", "secret1");
        assertEquals("0 点", text(R.id.lb_rpoint));
        server.member("amy01").put("apoint", 30).put("bpoint", 20);
        click(R.id.btn_reload);
        waitFor(() -> "50 点".equals(text(R.id.lb_rpoint)));
        // Logout needs no wait: right after the click drains the looper, is_Login is false and the
        // login page is up.
        click(R.id.btn_logout);
        assertFalse(activity.is_Login);
        assertNotNull(activity.findViewById(R.id.btn_Login));
    }

    @Test
    public void memberDataChecksTheOldPasswordAndStores() throws Exception {
        startApp();
        addMember("amy01", "secret1", "amy@example.com");
        login("amy01", "secret1");
        click(R.id.btn_member_data);
        type(R.id.txt_passwd, "wrong");
        type(R.id.txt_nick, "Amy");
        click(R.id.btn_modified);
        waitFor(() -> toast().equals("密码错误"));
        type(R.id.txt_passwd, "secret1");
        type(R.id.txt_new_passwd, "secret2");
        click(R.id.btn_modified);
        waitFor(() -> activity.findViewById(R.id.lb_nick) != null);
        assertEquals("Amy", text(R.id.lb_nick));
        assertEquals("secret2", server.member("amy01").getString("pwd"));
        // Neither the old nor the new password may appear in any request URL.
        assertNoUrlHolds("secret1", "secret2");
    }

    /**
     * Points api_url at a page with no JSON in it, so each page's request gets an answer it cannot
     * read. Join and member data toast the connection-failed text, the reset page keeps its key
     * row hidden, and the bank page stays open once its dialog closes.
     */
    @Test
    public void anErrorPageForAnAnswerLeavesEachPageAsItWas() throws Exception {
        startApp();
        addMember("amy01", "secret1", "amy@example.com");
        String api = activity.api_url;
        // a page with no JSON in it answers each page's requests
        String error_page = activity.base_url + "/images/ad/error.htm";
        click(R.id.member_home);
        activity.api_url = error_page;
        click(R.id.btn_Join);
        type(R.id.txt_userid, "bob02");
        type(R.id.txt_passwd, "pass22");
        click(R.id.btn_join_us);
        waitFor(() -> toast().equals("服务器连线失败，请稍后再试!"));
        click(R.id.member_home);
        activity.api_url = error_page;
        click(R.id.btn_forget_pwd);
        type(R.id.txt_userid, "amy01");
        type(R.id.txt_email, "amy@example.com");
        click(R.id.btn_do_get_passwd);
        // The key row stays GONE, so no code entry is offered after the unreadable answer.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_key).getVisibility());
        // The real API is restored for the login, then replaced by the error page again for the
        // member-data and bank requests.
        activity.api_url = api;
        login("amy01", "secret1");
        activity.api_url = error_page;
        click(R.id.btn_member_data);
        type(R.id.txt_passwd, "secret1");
        // The join try left a toast with the same text, so clearing the toasts first makes the
        // wait see only this request's toast.
        ShadowToast.reset();
        click(R.id.btn_modified);
        waitFor(() -> toast().equals("服务器连线失败，请稍后再试!"));
        // Menu item 1 opens the bank page; that request's failure shows as the latest dialog
        // closing while the bank selector is still present.
        shadowOf(activity).clickMenuItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(R.id.txt_passwd, "secret1");
        click(R.id.btn_modified);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(activity.findViewById(R.id.sel_bankname));
    }

    @Test
    public void leavingTheJoinAndMemberDataPagesWhileTheyAskLetsTheAnswerGo() throws Exception {
        startApp();
        addMember("amy01", "secret1", "amy@example.com");
        activity.settings.put("is_auto_finish_join", "N");
        click(R.id.member_home);
        click(R.id.btn_Join);
        type(R.id.txt_userid, "amy01");
        type(R.id.txt_passwd, "pass22");
        leaveWhileRequestRuns(R.id.btn_join_us, () -> true);
        login("amy01", "secret1");
        click(R.id.btn_member_data);
        type(R.id.txt_passwd, "secret1");
        type(R.id.txt_nick, "Amy");
        leaveWhileRequestRuns(R.id.btn_modified, () -> "Amy".equals(server.member("amy01").optString("nickname")));
        assertEquals("nick_amy01", text(R.id.lb_nick));
    }

    @Test
    public void aNewBannerAddressIsFetchedAnew() throws Exception {
        startApp();
        addMember("amy01", "secret1", "amy@example.com");
        click(R.id.member_home);
        waitFor(() -> ((ImageView) activity.findViewById(R.id.ad_banner)).getDrawable() != null);
        activity.settings.put("member_ad_url", "img/ad/member_ad2.png");
        click(R.id.member_home);
        waitFor(() -> server.access_log.contains("/img/ad/member_ad2.png"));
        login("amy01", "secret1");
        waitFor(() -> ((ImageView) activity.findViewById(R.id.ad_banner)).getDrawable() != null);
        activity.settings.put("member_ad_url", "img/ad/member_ad3.png");
        click(R.id.member_home);
        waitFor(() -> server.access_log.contains("/img/ad/member_ad3.png"));
    }

    /**
     * The test assumes two lines, so 1 - rand_idx_line picks the other one. Selecting it moves
     * base_url to that line and api_url to its api.php, and the list reloads to six names.
     */
    @Test
    public void pickingTheOtherLineSwitchesTheServer() {
        startApp();
        click(R.id.member_home);
        Spinner line = activity.findViewById(R.id.sel_line);
        int other = 1 - activity.rand_idx_line;
        line.setSelection(other);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.all_Line_url.get(other), activity.base_url);
        assertEquals(activity.base_url + "/api.php", activity.api_url);
        waitFor(() -> listNames().size() == 6);
    }

    /**
     * The service button starts WebActivity with the service URL as an extra. Building that
     * activity from the same intent shows a web view as the first child of its layout, loaded with
     * that URL. The Skype button starts an activity whose data is the skype: URI.
     */
    @Test
    public void servicePagesOpenInWebActivityAndSkypeIsCalled() {
        startApp();
        click(R.id.member_home);
        click(R.id.login_ibtn_service_url);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(activity.base_url + "/?op=service_android", web.getStringExtra(WebActivity.URL));
        WebActivity page = org.robolectric.Robolectric.buildActivity(WebActivity.class, web).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(R.id.layout)).getChildAt(0);
        assertEquals(activity.base_url + "/?op=service_android", shadowOf(view).getLastLoadedUrl());
        click(R.id.login_ibtn_service_skype_url);
        assertEquals("skype:lannebex.service", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Deleting the buffers removes the list cache file written at start, then toasts the cleared
     * message.
     */
    @Test
    public void deletingTheBuffersEmptiesTheCaches() {
        startApp();
        File kept = new File(activity.getFilesDir(), "mov_data/data/mov/mov_list/class/tm_cNew_p1.json");
        assertTrue(kept.exists());
        click(R.id.member_home);
        click(R.id.btn_del_all_buffer);
        assertFalse(kept.exists());
        assertEquals("缓存已清除", toast());
    }

    /**
     * Both the resource qualifier and the JVM default locale are set to Taiwan before start, so
     * isTW is true and the first list name is in traditional characters.
     */
    @Test
    @Config(qualifiers = "zh-rTW")
    public void aTaiwanDeviceShowsTraditionalChinese() {
        java.util.Locale.setDefault(java.util.Locale.TAIWAN);
        startApp();
        assertTrue(activity.isTW);
        assertEquals("山海行動", listNames().get(0));
    }
}
