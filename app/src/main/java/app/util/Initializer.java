package app.util;

/**
 * Called with each register parser and register a tag sets up; none of them needs more setting up.
 */
public class Initializer {
    public static void init(Object target) {
    }
}
