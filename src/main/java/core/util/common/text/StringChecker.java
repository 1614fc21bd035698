package core.util.common.text;

public class StringChecker {
    public static boolean isEmpty(CharSequence s) {
        // White space counts as content here; isBlank treats it as empty.
        return s == null || s.length() == 0;
    }

    /** True for empty text and for a JSON null, empty list or empty object. */
    public static boolean isEmptyJson(String s) {
        if (isEmpty(s)) {
            return true;
        }
        String t = s.trim();
        // Trimmed only at the ends: "[ ]" with an inner space is not empty.
        return t.equals("null") || t.equals("[]") || t.equals("{}");
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** Empty, null, or the text "null". */
    public static boolean isEmptyOrNull(String s) {
        // Only the exact text "null"; "NULL" or " null" are not matched.
        return isEmpty(s) || "null".equals(s);
    }

    /** Holds something besides white space. */
    public static boolean isNotBlank(CharSequence s) {
        return s != null && s.toString().trim().length() > 0;
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }
}
