package com.brilavik.common.network.data;

/** One section of a media (list element of DataListSection). */
public class DataSection implements IData {
}
