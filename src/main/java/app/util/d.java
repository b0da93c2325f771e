package app.util;

/**
 * Marks the synthetic constructors that Kotlin-style companions take; never instantiated.
 */
public final class d {

    private d() {
    }
}
