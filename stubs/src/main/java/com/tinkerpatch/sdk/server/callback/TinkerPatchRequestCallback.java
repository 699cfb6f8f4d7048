/* Stand-in for the TinkerPatch SDK's patch-request callback (not served by any registry); no patch is requested here. */
package com.tinkerpatch.sdk.server.callback;

public class TinkerPatchRequestCallback {
}
