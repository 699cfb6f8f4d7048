/* Stand-in for Baidu's trace SDK client (com.baidu.trace, not served by any registry); there is no tracking server here. */
package com.baidu.trace;

import android.content.Context;

import com.baidu.trace.model.LocationMode;

public class LBSTraceClient {
    public LBSTraceClient(Context context) {
    }

    public void setLocationMode(LocationMode locationMode) {
    }
}
