package cipher;

/** State holder of MIFAREPrimeAPDUHandler's string decoder. */
public final class DigraphDecryptState {
    public static final Object lock = new Object();
    public static int index;
    public static char first, second;
    public static int firstRow, firstCol, secondRow, secondCol;
}
