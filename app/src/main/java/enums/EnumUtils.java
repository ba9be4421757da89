/*
 * Returns an enum constant's zero-based position in its declaration.
 */
package enums;

public class EnumUtils {
    public static int ordinal(Enum<?> e) {
        return e.ordinal();
    }
}
