/* Stand-in for the TinkerPatch SDK's result service (not served by any registry): Tinker's default result handling. */
package com.tinkerpatch.sdk.tinker.service;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;

public class TinkerServerResultService extends DefaultTinkerResultService {
}
