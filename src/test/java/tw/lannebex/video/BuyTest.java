package tw.lannebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * Registering PostingWebView here replaces Robolectric's WebView shadow for every web view in
 * these tests, which is what lets posted() treat the extracted shadow as a PostingWebView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.PostingWebView.class)
public class BuyTest extends AppTestBase {

    // The n-th amount button ("100元") that the buy page built.
    private Button amountButton(int n) {
        // Walks the whole view tree under l_bp depth-first in child order, so n counts only
        // buttons labelled exactly "100元"; amountButton(2) is the third such button, and an index
        // past the number found throws IndexOutOfBoundsException.
        java.util.List<Button> found = new java.util.ArrayList<>();
        collect(activity.findViewById(R.id.l_bp), found);
        return found.get(n);
    }

    /**
     * A match is added before its children are visited, so the list comes out in pre-order;
     * buttons with any other label are left out.
     */
    private static void collect(View v, java.util.List<Button> found) {
        if (v instanceof Button && ((Button) v).getText().toString().equals("100元")) {
            found.add((Button) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    /**
     * Reads the last URL loaded into the web view with this id, as Robolectric's shadow records
     * it, rather than anything the page posted.
     */
    private String loadedUrl(int webview) {
        return shadowOf((WebView) activity.findViewById(webview)).getLastLoadedUrl();
    }

    /**
     * Shadow.extract yields the PostingWebView because the class Config registers it; its fields
     * stay null until the page calls postUrl.
     */
    private PostingWebView posted(int webview) {
        return Shadow.extract(activity.findViewById(webview));
    }

    /**
     * Clicks the options-menu item with this id, then drains the main looper so the page the item
     * opens is built before the test looks up its views.
     */
    private void menu(int item) {
        shadowOf(activity).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyingAPageKindShowsTheUnpaidOrder() throws Exception {
        startApp();
        addMember("amy01", "secret1", "amy@example.com");
        login("amy01", "secret1");
        click(R.id.btn_buypoint);
        // the ad is the one web view among the amounts
        ViewGroup amounts = activity.findViewById(R.id.l_bp);
        // Keeps the last WebView among the direct children of l_bp, taken to be the page's ad.
        WebView ad = null;
        for (int i = 0; i < amounts.getChildCount(); i++) {
            ad = amounts.getChildAt(i) instanceof WebView ? (WebView) amounts.getChildAt(i) : ad;
        }
        assertAdLoaded(ad, "bp_ad");
        amountButton(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bp_webview).getVisibility());
        String url = loadedUrl(R.id.bp_webview);
        // The exact query is pinned, field order included: the plain password is sent and bonus_id
        // is empty.
        assertEquals(activity.base_url + "/?op=pay_android&kind=bankpay&amount=100&bonus_id=&userid=amy01&pwd=secret1", url);
        assertTrue(activity.sendGet(activity.base_url + "/", url.substring(url.indexOf('?') + 1)).contains("订单未付款"));
        assertEquals("N", server.member("amy01").getString("is_monthly"));
    }

    @Test
    public void buyingAJsonKindShowsTheUnpaidAnswerAndAsksForTheApp() throws Exception {
        startApp();
        addMember("amy01", "secret1", "amy@example.com");
        login("amy01", "secret1");
        click(R.id.btn_buyvip);
        amountButton(1).performClick();
        waitFor(() -> toast().equals("请先安装微信"));
        // With Alipay on the device the order goes to the billing stand-in, which answers unpaid.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.eg.android.AlipayGphone", "Main"));
        // Registering both the activity and a VIEW filter on the alipays scheme in the DEFAULT
        // category lets an intent with that scheme resolve to it.
        IntentFilter alipay = new IntentFilter(Intent.ACTION_VIEW);
        alipay.addDataScheme("alipays");
        alipay.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.eg.android.AlipayGphone", "Main"), alipay);
        // Leaving for the member home and reopening the VIP page rebuilds the amounts before the
        // next tap.
        click(R.id.member_home);
        click(R.id.btn_buyvip);
        amountButton(0).performClick();
        waitFor(() -> toast().equals("订单未付款"));
        assertEquals("N", server.member("amy01").getString("is_monthly"));
    }

    /**
     * Record and help pages post the member's id and password into record_webview. The password
     * holds an '&', so the prefix checks show it was encoded as "%26" instead of splitting the
     * form.
     */
    @Test
    public void recordAndHelpPagesLoadTheMembersPages() throws Exception {
        startApp();
        addMember("amy01", "se&cret1", "amy@example.com");
        // Before login, menu item 4 gives the login-first toast.
        menu(4);
        assertEquals(activity.getString(R.string.msg_login_first), toast());
        login("amy01", "se&cret1");
        click(R.id.btn_buypoint_record);
        // The password goes in the posted form, whole, not in the URL
        PostingWebView page = posted(R.id.record_webview);
        // Only the start of the posted body is checked; whatever follows the trailing '&' is not
        // compared.
        assertEquals(activity.base_url + "/", page.posted_url);
        assertTrue(page.posted, page.posted.startsWith("op=buy_point_record_android&userid=amy01&pwd=se%26cret1&"));
        assertTrue(activity.sendPost(page.posted_url, page.posted).contains("没有记录"));
        // After login, the same menu item 4 posts the help op into that same record_webview.
        menu(4);
        assertTrue(posted(R.id.record_webview).posted.startsWith("op=help_android&userid=amy01&pwd=se%26cret1&"));
    }

    @Test
    public void bankInfoChecksThePasswordAndIsKept() throws Exception {
        startApp();
        addMember("amy01", "secret1", "amy@example.com");
        login("amy01", "secret1");
        menu(1);
        type(R.id.txt_bankowner, "Amy");
        type(R.id.txt_bankaccount, "62220001");
        type(R.id.txt_passwd, "wrong");
        click(R.id.btn_modified);
        waitFor(() -> toast().equals("密码错误"));
        type(R.id.txt_passwd, "secret1");
        click(R.id.btn_modified);
        waitFor(() -> activity.findViewById(R.id.lb_userid) != null);
        assertEquals("62220001", server.member("amy01").getString("bankaccount"));
        // No bank name is typed, so the stored name is whatever the page's bank selector already
        // showed.
        assertEquals("中国银行", server.member("amy01").getString("bankname"));
        assertEquals("62220001", activity.member.getString("bankaccount"));
        assertEquals("中国银行", activity.member.getString("bankname"));
        // Both the password and the account number must travel only in request bodies.
        assertNoUrlHolds("secret1", "62220001");
    }

    @Test
    public void leavingTheBankAndCashPagesWhileTheyAskLetsTheAnswerGo() throws Exception {
        startApp();
        addMember("amy01", "secret1", "amy@example.com");
        server.member("amy01").put("bonus_balance", "500");
        login("amy01", "secret1");
        menu(1);
        type(R.id.txt_bankaccount, "62220001");
        type(R.id.txt_passwd, "secret1");
        // optString returns "" instead of throwing while bankaccount is missing, so the condition
        // can be polled before the request lands.
        leaveWhileRequestRuns(R.id.btn_modified, () -> "62220001".equals(server.member("amy01").optString("bankaccount")));
        menu(2);
        waitFor(() -> text(R.id.txt_site_gamepoint).equals("500"));
        type(R.id.txt_change_point, "200");
        type(R.id.txt_passwd, "secret1");
        leaveWhileRequestRuns(R.id.btn_chg_to_cash, () -> "300".equals(server.member("amy01").optString("bonus_balance")));
        assertNotNull(activity.findViewById(R.id.lb_userid));
    }

    @Test
    public void pointsToCashRefuseMoreThanTheBalanceAndAreRecorded() throws Exception {
        startApp();
        addMember("amy01", "secret1", "amy@example.com");
        server.member("amy01").put("bonus_balance", "500").put("bankname", "中国银行").put("bankaccount", "62220001");
        login("amy01", "secret1");
        menu(2);
        waitFor(() -> text(R.id.txt_site_gamepoint).equals("500"));
        // With the amount field empty and focused, the computed cash field reads "0".
        type(R.id.txt_change_point, "");
        activity.findViewById(R.id.txt_change_point).requestFocus();
        assertEquals("0", text(R.id.txt_can_get_amount));
        type(R.id.txt_passwd, "secret1");
        click(R.id.btn_chg_to_cash);
        waitFor(() -> toast().equals("请输入兑换点数"));
        // 600 is more than the 500 balance, so the page refuses it with the over-balance toast.
        type(R.id.txt_change_point, "600");
        type(R.id.txt_passwd, "secret1");
        click(R.id.btn_chg_to_cash);
        waitFor(() -> toast().equals("超过可兑换余额"));
        // The password typed for the 600 try is still in its field, so only the amount changes for
        // this try.
        type(R.id.txt_change_point, "200");
        click(R.id.btn_chg_to_cash);
        waitFor(() -> activity.findViewById(R.id.lb_userid) != null);
        assertEquals("300", server.member("amy01").getString("bonus_balance"));
        assertEquals("300", activity.member.getString("bonus_balance"));
        assertNoUrlHolds("secret1");
        // Menu item 3 posts the cash record page; replaying its form shows the 200 exchange as a
        // table cell.
        menu(3);
        PostingWebView page = posted(R.id.record_webview);
        assertTrue(activity.sendPost(page.posted_url, page.posted).contains("<td>200</td>"));
    }
}
