/*
 * Ordered list of DataSection records behind IDataList. add casts each item and returns the new
 * size, and toString joins each record's own text.
 */
package com.brilavik.common.network.data;

import java.util.ArrayList;

public class DataListSection implements IDataList {

	private ArrayList<DataSection> list = new ArrayList<DataSection>();

	/**
	 * Once cleared, the inner list is null: toString still works, but size, add and get throw
	 * NullPointerException.
	 */
	public void clear() {
		if(list != null) {
			list.clear();
			list = null;
		}
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public int add(IData data) {
		list.add((DataSection)data);
		return size();
	}

	@Override
	public IData get(int i) {
		return list.get(i);
	}

	@Override
	public String toString() {

		StringBuilder b = new StringBuilder("DataListSection {\n");
		if(list != null) {
			for(int i = 0 ; i < size() ; ++i) {
				DataSection d = (DataSection)get(i);
				b.append(d.toString());
			}
		}
		b.append("}\n");
		return b.toString();
	}
}
