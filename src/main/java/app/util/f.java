package app.util;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's null checks under a short name: each throws as Kotlin's own check does.
 */
public final class f {

    private f() {
    }

    /**
     * A parameter declared non-null.
     */
    public static void b(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    /**
     * A lateinit property read before it was set.
     */
    public static void b(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    /**
     * An expression declared non-null.
     */
    public static void a(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
