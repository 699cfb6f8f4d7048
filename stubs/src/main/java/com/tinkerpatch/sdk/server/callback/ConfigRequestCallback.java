/* Stand-in for the TinkerPatch SDK's dynamic-config callback (not served by any registry). */
package com.tinkerpatch.sdk.server.callback;

import java.util.HashMap;

public interface ConfigRequestCallback {
    void onSuccess(HashMap<String, String> configs);

    void onFail(Exception e);
}
