/*
 * Generic holder pairing a payload with an integer code.
 */
package io.bluemoon.common.network;

public class ResultDataModel<T> {
    public T data;
    public int code;
}
