package tw.lannebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.media3.ui.PlayerView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MovieTest extends AppTestBase {

    /**
     * Draining the main looper after setSelection lets the spinner's selection listener run, so
     * the new list request starts.
     */
    private void pick(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Uses List.equals, so the shown names must match exactly and in order, not merely contain the
     * expected ones.
     */
    private void waitForList(String... names) {
        waitFor(() -> listNames().equals(Arrays.asList(names)));
    }

    private void search(String word) {
        EditText box = activity.findViewById(R.id.sel_movie);
        box.setText(word);
        // Fires the box's editor action as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openMovie(int position) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.list);
        // Clicks a row by child index among the rows the RecyclerView has laid out; the wait ends
        // once the detail view's title is filled.
        list.getChildAt(position).performClick();
        waitFor(() -> activity.findViewById(R.id.tv_mv_SPName) != null && !text(R.id.tv_mv_SPName).isEmpty());
    }

    /**
     * Presses the positive button of the latest AlertDialog, which is the confirm step for adding
     * and for removing a favourite.
     */
    private void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Class 2 shows two names, and tag 2 on top of it shows three. A search then replaces the
     * list, and the two-word search finds a movie whose title holds neither word.
     */
    @Test
    public void listsByClassTagAndSearch() {
        startApp();
        pick(R.id.sel_movie_class, 2);
        waitForList("欢乐一家人", "笑到最后");
        pick(R.id.sel_movie_tag, 2);
        waitForList("欢乐一家人", "城市边缘", "笑到最后");
        search("深海");
        waitForList("深海之光");
        search("旁白 林青");
        waitForList("草原四季");
    }

    /**
     * The first list reports two pages; choosing index 1, the second page, loads its names while
     * the spinner keeps two entries and the new choice.
     */
    @Test
    public void pagesFollowThePageCount() {
        startApp();
        Spinner pages = activity.findViewById(R.id.sel_movie_page);
        assertEquals(2, pages.getCount());
        pick(R.id.sel_movie_page, 1);
        waitForList("草原四季", "疾风少年");
        assertEquals(2, pages.getCount());
        assertEquals(1, pages.getSelectedItemPosition());
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() {
        startApp();
        search("nothing-like-this");
        waitFor(() -> toast().equals("没有找到影片"));
        assertEquals(Collections.emptyList(), listNames());
    }

    /**
     * Opens the first movie and checks its details and ad. The first movie has no previous button,
     * the next link moves to the second movie, and the movie home closes the view back to the
     * list.
     */
    @Test
    public void movieViewShowsTheDetailsAndMovesToTheNext() {
        startApp();
        openMovie(0);
        assertEquals("山海行动", text(R.id.tv_mv_SPName));
        assertEquals("LBX001", text(R.id.t_SPCode));
        assertEquals("热门，高清", text(R.id.t_Tag));
        assertEquals("动作", text(R.id.t_classname));
        assertAdLoaded(activity.findViewById(R.id.wv_mv_ad), "mv_ad");
        assertEquals(View.GONE, activity.findViewById(R.id.btn_pre_mov).getVisibility());
        click(R.id.txt_next_mov);
        waitFor(() -> text(R.id.tv_mv_SPName).equals("午夜快递"));
        click(R.id.movie_home);
        assertNull(activity.findViewById(R.id.tv_mv_SPName));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.movie_list_content).getVisibility());
    }

    @Test
    public void aMovieThatCannotBeReadSaysSoAndClosesTheView() throws Exception {
        startApp();
        server.stop();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.list);
        list.getChildAt(2).performClick();
        waitFor(() -> toast().equals("影片资料读取失败,请稍后再试"));
        assertNull(activity.findViewById(R.id.tv_mv_SPName));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.movie_list_content).getVisibility());
    }

    /**
     * Adding the second movie as a favourite and confirming marks its button. The favourites list
     * then shows only that movie, and cancelling it with a confirmation empties the list.
     */
    @Test
    public void favouritesAreAddedFromTheViewAndRemovedFromTheList() throws Exception {
        startApp();
        addMember("amy01", "secret1", "amy@example.com");
        login("amy01", "secret1");
        click(R.id.movie_home);
        openMovie(1);
        click(R.id.btn_add_fav);
        confirm();
        waitFor(() -> text(R.id.btn_add_fav).equals("已收藏"));
        click(R.id.menu_love_mov);
        waitForList("午夜快递");
        click(R.id.t_cancel_fav);
        confirm();
        waitFor(() -> toast().equals("没有找到影片"));
        assertEquals(Collections.emptyList(), listNames());
        assertNoUrlHolds("secret1");
    }

    /**
     * Logged out, adding a favourite only toasts, while the buy button and the favourites menu
     * each lead to the login page.
     */
    @Test
    public void favouritesAndBuyingAskALoggedOutUserToLogIn() {
        startApp();
        openMovie(0);
        click(R.id.btn_add_fav);
        assertEquals(activity.getString(R.string.msg_login_first), toast());
        click(R.id.mv_btn_buypoint);
        assertTrue(activity.findViewById(R.id.btn_Login).isShown());
        click(R.id.movie_home);
        click(R.id.menu_love_mov);
        assertTrue(activity.findViewById(R.id.btn_Login).isShown());
    }

    /**
     * Play refuses a member without VIP, and the VIP button opens the amounts page. After set_vip
     * and a reload of the member, the movie plays the stream manifest on the chosen video line.
     */
    @Test
    public void playingNeedsVipAndThenPlaysTheManifestOfTheChosenLine() throws Exception {
        startApp();
        addMember("amy01", "secret1", "amy@example.com");
        login("amy01", "secret1");
        click(R.id.movie_home);
        openMovie(0);
        click(R.id.btn_play);
        assertEquals("請先購買VIP", toast());
        click(R.id.mv_btn_buyvip);
        assertTrue(activity.findViewById(R.id.l_bp).isShown());
        server.set_vip("amy01", true);
        click(R.id.member_home);
        click(R.id.btn_reload);
        click(R.id.movie_home);
        openMovie(0);
        int other = 1;
        pick(R.id.sel_video_line, other);
        assertEquals(other, activity.rnd_ip_sn);
        waitFor(() -> activity.findViewById(R.id.tv_mv_SPName) != null && !text(R.id.tv_mv_SPName).isEmpty());
        click(R.id.btn_play);
        FrameLayout video = activity.findViewById(R.id.video_flayout);
        PlayerView player = (PlayerView) video.getChildAt(0);
        String host = activity.base_url.contains("127.0.0.1") ? activity.base_url.replace("127.0.0.1", "localhost")
                : activity.base_url.replace("localhost", "127.0.0.1");
        assertEquals(host + "/stream/LBX001/manifest.mpd",
                player.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    }
}
