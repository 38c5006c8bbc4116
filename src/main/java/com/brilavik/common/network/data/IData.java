package com.brilavik.common.network.data;

/** One parsed item of a server answer. */
public interface IData {
}
