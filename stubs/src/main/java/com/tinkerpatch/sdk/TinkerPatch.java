/*
 * Stand-in for the TinkerPatch patch-server client (com.tinkerpatch.sdk), which no registry serves.
 * There is no patch server here: the calls the app makes are accepted, no patch is ever fetched,
 * and a config request fails through its callback.
 */
package com.tinkerpatch.sdk;

import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.patch.AbstractPatch;
import com.tencent.tinker.lib.reporter.LoadReporter;
import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.loader.app.ApplicationLike;
import com.tinkerpatch.sdk.server.callback.ConfigRequestCallback;
import com.tinkerpatch.sdk.server.callback.RollbackCallBack;
import com.tinkerpatch.sdk.server.callback.TinkerPatchRequestCallback;
import com.tinkerpatch.sdk.tinker.callback.ResultCallBack;

public class TinkerPatch {
    private static TinkerPatch sInstance;
    private TinkerPatch() {
    }

    public static TinkerPatch init(ApplicationLike applicationLike) {
        sInstance = new TinkerPatch();
        return sInstance;
    }

    public static TinkerPatch init(TinkerPatch tinkerPatch) {
        sInstance = tinkerPatch;
        return sInstance;
    }

    public static TinkerPatch with() {
        if (sInstance == null) {
            throw new IllegalStateException("TinkerPatch is not initialized");
        }
        return sInstance;
    }

    public TinkerPatch reflectPatchLibrary() {
        return this;
    }

    /**
     * Does nothing in this stub, whereas the real client asks the patch server for a new patch.
     */
    public TinkerPatch fetchPatchUpdate(boolean immediately) {
        return this;
    }

    public TinkerPatch setFetchPatchIntervalByHours(int hours) {
        return this;
    }

    /**
     * Fails at once through the callback here, whereas the real client fetches its dynamic config
     * from the patch server.
     */
    public TinkerPatch fetchDynamicConfig(ConfigRequestCallback callback, boolean immediately) {
        if (callback != null) {
            callback.onFail(new Exception("no patch server"));
        }
        return this;
    }

    public TinkerPatch setFetchDynamicConfigIntervalByHours(int hours) {
        return this;
    }

    public TinkerPatch setAppChannel(String channel) {
        return this;
    }

    public TinkerPatch addIgnoreAppChannel(String channel) {
        return this;
    }

    public TinkerPatch setPatchCondition(String key, String value) {
        return this;
    }

    public TinkerPatch setPatchRestartOnSrceenOff(boolean restart) {
        return this;
    }

    public TinkerPatch setPatchResultCallback(ResultCallBack callBack) {
        return this;
    }

    public TinkerPatch setPatchRollbackOnScreenOff(boolean rollback) {
        return this;
    }

    public TinkerPatch setPatchRollBackCallback(RollbackCallBack callBack) {
        return this;
    }

    public static class Builder {
        public Builder(ApplicationLike applicationLike) {
        }

        public Builder listener(PatchListener listener) {
            return this;
        }

        public Builder loadReporter(LoadReporter reporter) {
            return this;
        }

        public Builder patchReporter(PatchReporter reporter) {
            return this;
        }

        public Builder resultServiceClass(Class<? extends AbstractResultService> serviceClass) {
            return this;
        }

        public Builder upgradePatch(AbstractPatch patch) {
            return this;
        }

        public Builder patchRequestCallback(TinkerPatchRequestCallback callback) {
            return this;
        }

        /**
         * Every setting given to this builder is dropped, unlike the real builder, which applies
         * them to the client it builds.
         */
        public TinkerPatch build() {
            return new TinkerPatch();
        }
    }
}
