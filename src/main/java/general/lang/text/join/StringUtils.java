/*
 * Joins strings in order with no separator; a null part appears as the text "null".
 */
package general.lang.text.join;

public final class StringUtils {
    private StringUtils() {
    }

    /** The parts joined. */
    public static String concat(String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(part);
        }
        return joined.toString();
    }
}
