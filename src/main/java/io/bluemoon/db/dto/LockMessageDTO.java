package io.bluemoon.db.dto;

import java.util.ArrayList;

/**
 * A custom lock-screen balloon message shown on the given days (1 Monday .. 7 Sunday, 0 every
 * day) and weathers between startTime and endTime ("HH:mm"). "%s" in message is the user's name.
 */
public class LockMessageDTO {

    public int messageID;
    public String message;
    /**
     * Both lists start empty, never null, so days and weathers can be added straight away.
     */
    public ArrayList<Integer> day = new ArrayList<>();
    public ArrayList<Integer> weather = new ArrayList<>();
    public String startTime;
    public String endTime;
}
