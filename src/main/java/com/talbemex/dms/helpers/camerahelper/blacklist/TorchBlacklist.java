/*
 * Reports the torch as unsupported only when the model string exactly equals one of the listed
 * names; any other model, including a partial match, counts as supported.
 */
package com.talbemex.dms.helpers.camerahelper.blacklist;

import java.util.LinkedList;
import java.util.List;

public class TorchBlacklist {
    private static final List<String> mBlackList = new LinkedList<>();

    static {
        mBlackList.add("Nexus One");
        mBlackList.add("Da Google Phone");
        mBlackList.add("Acer Liquid");
        mBlackList.add("HTC HD2");
        mBlackList.add("ADR6300");
        mBlackList.add("SPH-P100");
        mBlackList.add("Nexus One");
        mBlackList.add("Nexus One");
        mBlackList.add("Ally");
    }

    public static boolean isSupported(String model) {
        return !mBlackList.contains(model);
    }
}
