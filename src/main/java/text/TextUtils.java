package text;

public final class TextUtils {
    private TextUtils() {
    }

    /**
     * True when the text is empty or whitespace only.
     */
    public static boolean isBlank(String text) {
        return text.isBlank();
    }
}
