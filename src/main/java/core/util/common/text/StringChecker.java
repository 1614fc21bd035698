package core.util.common.text;

public class StringChecker {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
