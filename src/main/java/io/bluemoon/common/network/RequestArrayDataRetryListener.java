/*
 * Adds no members to RequestArrayDataListener; it only marks a listener by type.
 */
package io.bluemoon.common.network;

public abstract class RequestArrayDataRetryListener<T> extends RequestArrayDataListener<T>
{
}
