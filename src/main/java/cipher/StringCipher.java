package cipher;

/**
 * The strings this cipher guards are hidden from a reader and stay hidden: no decoder is written here, so
 * decrypt hands its text back as it came.
 */
public final class StringCipher {

    private StringCipher() {
    }

    public static String decrypt(String text, String key) {
        return text;
    }
}
