package io.bluemoon.common.network;

/**
 * List listener that drops rows from each page; when a page loses every row, onRemovedAllData is
 * called instead of OnDownloadSuccess.
 */
public abstract class RequestArrayDataSelectingListener<T> extends RequestArrayDataListener<T>
{
    /**
     * Return true for each row to drop from the page.
     */
    public abstract boolean isRemoveCondition(T item);

    /**
     * Called when a page loses every row; OnDownloadSuccess is skipped then.
     */
    public abstract void onRemovedAllData();
}
