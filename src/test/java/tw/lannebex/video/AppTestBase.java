package tw.lannebex.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

import stub.VideoServer;
import tw.lannebex.video.activity.MainActivity;

/**
 * Starts the server stand-in for each test, and MainActivity as the app starts.
 */
public abstract class AppTestBase {
    protected VideoServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new VideoServer(VideoServer.PORT);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    protected MainActivity startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !listNames().isEmpty());
        return activity;
    }

    // Runs the main looper until the condition holds, letting the app's own threads work.
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    // A member on the stand-in, joined as the app joins one.
    protected void addMember(String userid, String pwd, String email) throws Exception {
        String body = activity.sendPost(activity.api_url, "op=join_user&reg_userid=" + userid + "&reg_passwd=" + URLEncoder.encode(pwd, "UTF-8")
                + "&reg_nick=nick_" + userid + "&reg_email=" + email + "&reg_phone=0912345678&");
        if (!body.contains("Success")) {
            throw new AssertionError(body);
        }
    }

    protected void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Opens the member page and logs in there.
    protected void login(String userid, String pwd) {
        click(R.id.member_home);
        type(R.id.txt_userid, userid);
        type(R.id.txt_passwd, pwd);
        click(R.id.btn_Login);
        waitFor(() -> activity.findViewById(R.id.lb_userid) != null);
    }

    // The ad view loaded its page, and the stand-in answers that page with its ad.
    protected void assertAdLoaded(WebView ad, String page) {
        String url = shadowOf(ad).getLastLoadedUrl();
        assertTrue(url, url.startsWith(activity.base_url + "/images/ad/" + page + ".htm?t="));
        assertTrue(activity.sendGet(url, "").contains("show_ad_android"));
    }

    // No request's URL, as the stand-in's access log keeps them, holds any of these.
    protected void assertNoUrlHolds(String... secrets) {
        synchronized (server.access_log) {
            for (String url : server.access_log) {
                for (String secret : secrets) {
                    assertFalse(url, url.contains(secret));
                }
            }
        }
    }

    // Taps the button and leaves the page for the member home while its request waits on the
    // stand-in; then lets the answer come to the page that is gone.
    protected void leaveWhileRequestRuns(int button, BooleanSupplier answered) throws InterruptedException {
        synchronized (server) {
            activity.findViewById(button).performClick();
            click(R.id.member_home);
        }
        waitFor(answered);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A WebView that keeps the form it posted, which Robolectric's own shadow drops.
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        public String posted_url;
        public String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted_url = url;
            posted = new String(postData, StandardCharsets.UTF_8);
        }
    }

    protected String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    // The movie names that the shown list holds.
    protected List<String> listNames() {
        List<String> names = new ArrayList<>();
        View list = activity.findViewById(R.id.movie_list_content);
        RecyclerView rv = list == null ? null : findRecycler(list);
        if (rv != null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 20000);
            for (int i = 0; i < rv.getChildCount(); i++) {
                names.add(((TextView) rv.getChildAt(i).findViewById(R.id.content)).getText().toString());
            }
        }
        return names;
    }

    private static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findRecycler(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    // The texts a person sees: every shown TextView's text, in layout order.
    protected static List<String> visibleTexts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(visibleTexts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
