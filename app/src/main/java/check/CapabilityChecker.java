package check;

/** The NFC library's licence/registration gate: nothing in this app registers the library, so it refuses. */
public final class CapabilityChecker {
    private static boolean registered;

    public static boolean isAvailable() {
        return registered;
    }
}
