package io.nivad.iab.Instagram;

public class UtilAPI {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    /**
     * A post's shortcode read as a base-64 number (URL-safe alphabet, first char most significant):
     * the post's media id.
     */
    public static long fromCode(String code) {
        long id = 0;
        for (int i = 0; i < code.length(); i++) {
            int digit = ALPHABET.indexOf(code.charAt(i));
            if (digit < 0) {
                throw new IllegalArgumentException("Bad shortcode: " + code);
            }
            id = id * 64 + digit;
        }
        return id;
    }
}
