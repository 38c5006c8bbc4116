package io.bluemoon.helper;

public class FandomListHelper {

    /**
     * Sort orders of the fandom list; each name is the FandomList column it sorts by.
     */
    public enum OrderBy {
        /**
         * Renaming a constant changes the column the list sorts by.
         */
        name, popularityRating
    }
}
