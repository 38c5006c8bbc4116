package io.bluemoon.db.dto;

/**
 * The group of an A/B test this device is in; NONE when the test is off or unknown.
 */
public enum ABTestStatus {
    A, B, NONE;

    /**
     * Case-insensitive. Null or any other string gives NONE, never null.
     */
    public static ABTestStatus fromString(String status) {
        for (ABTestStatus s : values()) {
            if (s.name().equalsIgnoreCase(status))
                return s;
        }
        return NONE;
    }
}
