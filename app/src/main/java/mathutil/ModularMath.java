package mathutil;

/** Arithmetic of MIFAREPrimeAPDUHandler's string decoder. */
public final class ModularMath {
    public static int adjust(int value, int modulus, int step, int bound) {
        return (value + step) % modulus;
    }
}
