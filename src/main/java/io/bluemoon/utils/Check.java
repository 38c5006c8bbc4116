package io.bluemoon.utils;

import io.bluemoon.db.dao.DBHandler;
import io.bluemoon.db.dto.CategoryDTO;

/**
 * Once-a-day marks, kept as dates in the Info table.
 */
public class Check {

    public static boolean isUpdatedToday(String key) {
        return DateUtil.getToday().equals(DBHandler.getInstance().getLastUpdate(key));
    }

    public static boolean isUpdatedToday(CategoryDTO categoryDTO) {
        return DateUtil.getToday().equals(DBHandler.getInstance().getLastUpdate(categoryDTO));
    }

    public static void setUpdatedToday(String key) {
        DBHandler.getInstance().insertUpdateDay(key);
    }

    /**
     * Marks the first run of key as done.
     */
    public static void setFirstRun(String key) {
        // Writes the same record as setUpdatedToday, so a key marked this way also reads as
        // updated today.
        DBHandler.getInstance().insertUpdateDay(key);
    }
}
