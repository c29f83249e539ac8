/*
 * Robolectric tests of what MainActivity lists at start. The first test expects a fixed list of
 * movie names in a fixed order. The second opens the activity while the server is closed and
 * expects an empty list. It then reopens the server, switches the line spinner to the other line
 * and waits for that same list.
 */
package tw.lannebex.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.VideoServer;
import tw.lannebex.video.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {
    /**
     * assertEquals compares the lists element by element, so both the names and their order must
     * match.
     */
    private static final List<String> NEWEST = Arrays.asList("山海行动", "午夜快递", "欢乐一家人", "深海之光", "城市边缘", "笑到最后");

    @Test
    public void startShowsTheNewestMovies() {
        startApp();
        assertEquals(NEWEST, listNames());
    }

    @Test
    public void startingWhileTheLineIsDownLetsTheOtherLineLoadTheMovies() throws Exception {
        server.stop();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), listNames());
        server = new VideoServer(VideoServer.PORT);
        click(R.id.member_home);
        // With two lines, index 0 gives 1 and index 1 gives 0.
        int other = 1 - activity.rand_idx_line;
        ((Spinner) activity.findViewById(R.id.sel_line)).setSelection(other);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.all_Line_url.get(other), activity.base_url);
        waitFor(() -> listNames().equals(NEWEST));
    }
}
