/*
 * Lazily created singleton over one key in ZSCoreUtil's parameter store. getSdkVersion passes
 * ZSOpenCore.Version as the default, and setSdkVersion overwrites the stored value.
 */
package com.solratec.common;

import com.solratec.opencore.ZSOpenCore;
import com.solratec.util.ZSCoreUtil;

/**
 * The version of the SDK code in use, kept across starts; the built-in version until one is set.
 */
public class ZSVersions {

    private static final String sSdkVersionKey = "zs_sdk_version";
    private static ZSVersions sVersions;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ZSVersions getInstance() {
        if (sVersions == null) {
            sVersions = new ZSVersions();
        }
        return sVersions;
    }

    public String getSdkVersion() {
        return ZSCoreUtil.getParam(sSdkVersionKey, ZSOpenCore.Version);
    }

    public void setSdkVersion(String version) {
        ZSCoreUtil.saveParam(sSdkVersionKey, version);
    }
}
