/*
 * Generic holder for a list of results.
 */
package io.bluemoon.common.network;

import java.util.List;

public class ResultListModel<T> {

    public List<T> resultList;
}
