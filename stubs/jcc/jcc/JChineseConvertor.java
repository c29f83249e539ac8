package jcc;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Stand-in for the JChineseConvertor library (outside code, not to be had here): the simplified /
 * traditional Chinese converter that MainActivity keeps. It hands on to opencc4j from the registry.
 */
public class JChineseConvertor {
    private static JChineseConvertor instance;

    private JChineseConvertor() {
    }

    public static synchronized JChineseConvertor getInstance() {
        if (instance == null) {
            instance = new JChineseConvertor();
        }
        return instance;
    }

    // Simplified to traditional
    public String s2t(String text) {
        return ZhConverterUtil.toTraditional(text);
    }

    // Traditional to simplified
    public String t2s(String text) {
        return ZhConverterUtil.toSimple(text);
    }
}
