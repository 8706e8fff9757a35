package com.example.mcsrranked.sim.util;

import java.util.UUID;

public final class UuidUtils {
    private UuidUtils() {
    }

    /** Parses a dashed or undashed (API form) UUID; null when the text is not one. */
    public static UUID parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.length() == 32) {
            s = s.substring(0, 8) + "-" + s.substring(8, 12) + "-" + s.substring(12, 16) + "-"
                    + s.substring(16, 20) + "-" + s.substring(20);
        }
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
