package tw.lannebex.video;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void startShowsTheNewestMovies() {
        startApp();
        assertEquals(Arrays.asList("山海行动", "午夜快递", "欢乐一家人", "深海之光", "城市边缘", "笑到最后"), listNames());
    }
}
