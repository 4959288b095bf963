package com.galmetra.utils;

import java.util.Random;

/**
 * A random check character sent at the front of encrypted parameters.
 */
public class RandomValidateCode {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random random = new Random();

    public static char randomChar() {
        return CHARS.charAt(random.nextInt(CHARS.length()));
    }

    public static String encode(String text, char seed) {
        return seed + text;
    }
}
