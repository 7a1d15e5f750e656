package dk.oblarel.venue.utils;

/**
 * Assertion Utility
 */
public class DebugUtil {

    private DebugUtil() {
    }

    /** Release assertion */
    public static void assertR(boolean condition) {
        if (!condition) {
            // Unchecked, so callers need no throws clause. It fails in every build.
            throw new AssertionException();
        }
    }

    /** Debug assertion; does nothing in this build */
    public static void assertD(boolean condition) {
    }

    public static class AssertionException extends RuntimeException {
    }
}
