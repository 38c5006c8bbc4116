package com.brilavik.common.network.data;

/** A list of parsed items. */
public interface IDataList {

	/**
	 * Callers loop from 0 to size() - 1 with get.
	 */
	int size();

	int add(IData data);

	IData get(int i);
}
