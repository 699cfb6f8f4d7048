/* Stand-in for the TinkerPatch SDK's rollback callback (not served by any registry). */
package com.tinkerpatch.sdk.server.callback;

public interface RollbackCallBack {
    void onPatchRollback();
}
