package io.bluemoon.dialog;

/**
 * What a post's more-menu reports back; each step does nothing unless overridden.
 */
public abstract class PostMoreDialogListener {

    /**
     * An abstract class rather than an interface, so a caller overrides only the steps it needs.
     */
    public void onDelete() {
    }

    public void onEditButtonClicked() {
    }

    public void onBlockuserButtonClicked() {
    }

    /**
     * @param isAlarmOff -1 when the post's push alarms are now off, 0 when on
     */
    public void onAlarmStatusChanged(int isAlarmOff) {
    }
}
