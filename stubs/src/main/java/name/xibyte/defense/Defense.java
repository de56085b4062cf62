// Stand-in for name.xibyte.defense.Defense (xibyte, not served by any registry): argument checks.
package name.xibyte.defense;

public final class Defense {

    private Defense() {
    }

    /**
     * Throws IllegalArgumentException when the value is null, empty or only whitespace; the
     * message names the checked value.
     */
    public static void notBlank(String value, String name) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(name + " must not be blank");
        }
    }
}
