/*
 * Android entry Application that hands startup to Tinker, naming SimpleAppLike as the delegate and
 * TinkerLoader as the loader, with all patch types enabled.
 */
package com.pelmetro.chinaindex.questionnaire;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class SampleApplication extends TinkerApplication{
    public SampleApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.pelmetro.chinaindex.questionnaire.SimpleAppLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
