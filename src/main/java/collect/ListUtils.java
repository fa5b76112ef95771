package collect;

import java.util.Arrays;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    @SafeVarargs
    public static <T> List<T> fixedList(T... items) {
        return Arrays.asList(items);
    }
}
