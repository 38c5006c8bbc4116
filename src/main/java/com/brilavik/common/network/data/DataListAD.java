/*
 * Ordered list of DataAD records behind IDataList. add casts to DataAD, so another IData type
 * throws ClassCastException, and it returns the new size.
 */
package com.brilavik.common.network.data;

import java.util.ArrayList;

public class DataListAD implements IDataList {

	private ArrayList<DataAD> list = new ArrayList<DataAD>();

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public int add(IData data) {
		list.add((DataAD)data);
		return size();
	}

	@Override
	public IData get(int i) {
		// Throws IndexOutOfBoundsException for i outside 0 to size()-1.
		return list.get(i);
	}

	@Override
	public String toString() {

		StringBuilder b = new StringBuilder("DataListAD {\n");
		if(list != null) {
			for(int i = 0 ; i < size() ; ++i) {
				DataAD d = (DataAD)get(i);
				b.append(d.toString());
			}
		}
		b.append("}\n");
		return b.toString();
	}
}
