package arith;

/** Arithmetic of an in-code string decoder; not available (signature only). */
public final class ModularMath {
    public static int addMod(int value, int base, int step, int modulus) {
        return 0;
    }
}
