package math;

/** Arithmetic of SecureMessagingBase's string decoder. */
public final class ModularMath {
    public static int reduce(int value, int modulus, int step, int bound) {
        return (value + step) % modulus;
    }
}
