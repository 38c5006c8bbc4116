/*
 * Post filter kinds, each carrying an int code from -2 up to 7.
 */
package io.bluemoon.values;

public enum POST_FILTER {
    FRIENDS(-2), ME(-1), ALL(0), STAR_SNS(1), SCORE(2), USER_PAGE_POST(3), USER_PAGE_INTEREST(4),
    COMBINE_FANDOM_COMMONTS(5), BUMP_UP(6), STREAMING(7);
    public int value;
    POST_FILTER(int value) {
        this.value = value;
    }
}
