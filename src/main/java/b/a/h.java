package b.a;

import java.util.Collections;
import java.util.List;

/**
 * Kotlin's listOf(element) under a short name.
 */
public final class h {

    private h() {
    }

    /**
     * An immutable list holding only the given element.
     */
    public static <T> List<T> a(T element) {
        return Collections.singletonList(element);
    }
}
