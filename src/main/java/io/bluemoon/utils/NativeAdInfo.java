package io.bluemoon.utils;

import android.support.v7.recyclerview.IViewType;

import java.util.ArrayList;
import java.util.List;

/**
 * The native ads kept for the timeline, each placed at its own position there.
 */
public class NativeAdInfo {
    /**
     * A single list for the whole process, created when the class loads.
     */
    private static final NativeAdInfo instance = new NativeAdInfo();

    private final List<IViewType> list = new ArrayList<IViewType>();

    public static NativeAdInfo getInstance() {
        return instance;
    }

    /**
     * Gives the live list, so a change made by any caller is seen by all.
     */
    public List<IViewType> getList() {
        return list;
    }
}
