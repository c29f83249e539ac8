package tw.lannebex.video.utils;

/**
 * The pay request's crypt helper. The code only constructs it: it holds nothing.
 */
public class MCrypt {

    public MCrypt() {
    }
}
