package tw.lannebex.video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start command (see README): starts the server stand-in, runs MainActivity under
 * Robolectric until its first screen has loaded, and prints the texts that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws InterruptedException {
        startApp();
        // the covers load beside the list
        Thread.sleep(1000);
        System.out.println("=== " + activity.getTitle() + " ===");
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
