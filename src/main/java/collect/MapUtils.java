package collect;

import java.util.LinkedHashMap;
import java.util.Map;

import pairs.KeyValue;

public final class MapUtils {
    private MapUtils() {
    }

    /**
     * A map in the order of the given pairs; null values are kept.
     */
    public static Map<String, Object> mapOf(KeyValue... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (KeyValue pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}
