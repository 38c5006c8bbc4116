package io.bluemoon.common.network;

import android.content.Context;

/**
 * Base of RequestData and RequestArrayData: holds the application context given at start-up.
 */
public class RequestDataBase
{
    /**
     * Null until init is called.
     */
    protected Context context;

    public void init(Context context)
    {
        this.context = context;
    }
}
