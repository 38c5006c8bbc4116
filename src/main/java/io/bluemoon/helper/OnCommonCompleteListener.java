package io.bluemoon.helper;

/**
 * Callback of a job that hands back two results.
 */
public interface OnCommonCompleteListener<A, B> {
    /**
     * Each caller sets what the two results mean. InsertReport passes the answer's result and its
     * raw JSON.
     */
    void OnComplete(A result1, B result2);
}
