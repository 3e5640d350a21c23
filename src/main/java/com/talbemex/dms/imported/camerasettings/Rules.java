/*
 * Decides whether one knowledge-base rule applies to this device. matchesDevice requires all four
 * optional string filters to hold, along with two optional version ranges: one on the SDK's
 * Version.VERSION_STRING and one on the OS release. A null filter or bound counts as satisfied, so
 * a rule with nothing set matches every device. CameraSettings walks its rules in order and takes
 * the first that matches.
 */
package com.talbemex.dms.imported.camerasettings;

import android.os.Build;

import com.talbemex.dms.imported.Version;

import java.util.List;

/**
 * A rule of the knowledge base: the devices it applies to (filters and version ranges, each
 * optional) and the actions to take on them.
 */
public class Rules {
    private List<Actions> mActions;
    private ModelName mModelName;
    private Brand mBrand;
    private Hardware mHardware;
    private Manufacturer mManufacturer;
    private String mMinDMSDKVersion;
    private String mMaxDMSDKVersion;
    private String mMinOSVersion;
    private String mMaxOSVersion;
    private String mRuleName;

    public void setActions(List<Actions> actions) { mActions = actions; }
    public void setModelName(ModelName modelName) { mModelName = modelName; }
    public void setBrand(Brand brand) { mBrand = brand; }
    public void setHardware(Hardware hardware) { mHardware = hardware; }
    public void setManufacturer(Manufacturer manufacturer) { mManufacturer = manufacturer; }
    public void setMinDMSDKVersion(String version) { mMinDMSDKVersion = version; }
    public void setMaxDMSDKVersion(String version) { mMaxDMSDKVersion = version; }
    public void setMinOSVersion(String version) { mMinOSVersion = version; }
    public void setMaxOSVersion(String version) { mMaxOSVersion = version; }
    public void setRuleName(String ruleName) { mRuleName = ruleName; }

    List<Actions> getActions() { return mActions; }
    String getRuleName() { return mRuleName; }

    /** True when every filter and version range that the rule gives holds for this device. */
    boolean matchesDevice() {
        // Short-circuits: the first failing test ends the check, so later filters and the version
        // parsing are skipped.
        return matches(mModelName) && matches(mBrand) && matches(mHardware) && matches(mManufacturer)
                && inRange(Version.VERSION_STRING, mMinDMSDKVersion, mMaxDMSDKVersion)
                && inRange(Build.VERSION.RELEASE, mMinOSVersion, mMaxOSVersion);
    }

    private static boolean matches(MatchBase filter) {
        return null == filter || filter.matchesDevice();
    }

    /**
     * Both bounds are inclusive. With min "4.4" and max "9", release "9" passes, but "9.0.1" fails
     * because its third field, 1, is above the 0 that "9" lacks.
     */
    private static boolean inRange(String version, String min, String max) {
        return (null == min || compareVersions(version, min) >= 0)
                && (null == max || compareVersions(version, max) <= 0);
    }

    /** Compares dotted versions field by field, e.g. "2.11" is above "2.9". */
    private static int compareVersions(String a, String b) {
        String[] as = a.split("[.]");
        String[] bs = b.split("[.]");
        // Loops to the longer field count, and a missing field reads as 0, so "10" and "10.0.0"
        // compare equal.
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int d = Integer.compare(toInt(as, i), toInt(bs, i));
            if (d != 0)
                return d;
        }
        return 0;
    }

    private static int toInt(String[] fields, int i) {
        try {
            // A field that is not a plain number also reads as 0 instead of throwing, such as
            // "0-beta" or the empty middle field of "1..2".
            return i < fields.length ? Integer.parseInt(fields[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
