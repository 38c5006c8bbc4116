package io.bluemoon.helper;

/**
 * How long before the star time its alarm rings; stored by name in "starTimeAlarmOffset".
 */
public enum AlarmTime {
    /**
     * The stored value is name(), e.g. "_3Min", so renaming a constant breaks saved settings.
     */
    _3Min(3);

    public final int min;

    AlarmTime(int min) {
        this.min = min;
    }
}
