package com.talbemex.dms.imported.camerasettings;

import java.util.List;

/**
 * The camera-settings knowledge base: its headers and rules. The first rule that matches this
 * device applies.
 */
public class CameraSettings {
    private String mDocType;
    private String mKbVersion;
    private String mPlatform;
    private List<Rules> mRules;

    public void setDocType(String docType) { mDocType = docType; }
    public void setKbVersion(String kbVersion) { mKbVersion = kbVersion; }
    public void setPlatform(String platform) { mPlatform = platform; }
    public void setRules(List<Rules> rules) { mRules = rules; }

    public String getKBVersion() { return mKbVersion; }

    /** The name of the rule that applies to this device, or null when none does. */
    public String getKBRuleName() {
        Rules rule = getDeviceRule();
        return null != rule ? rule.getRuleName() : null;
    }

    Rules getDeviceRule() {
        if (null != mRules)
            for (Rules rule : mRules)
                if (rule.matchesDevice())
                    return rule;
        return null;
    }
}
