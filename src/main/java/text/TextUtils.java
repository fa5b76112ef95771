package text;

public final class TextUtils {
    private TextUtils() {
    }

    public static boolean isBlank(String text) {
        return text.isBlank();
    }
}
