/*
 * Pairs a server version string with its url, section and reInit flag, and compares entries by an
 * integer made from that version.
 */
package com.solratec.common;

/**
 * One SDK version offered by the update server (Gson target). Sorting puts the highest version first.
 */
public class ZSServerVersionInfo implements Comparable<ZSServerVersionInfo> {

    public String version;
    public String url;
    public String section;
    public boolean reInit;

    /**
     * Removing the dots turns "2.1.3" into 213; a null version or one with non-digit characters
     * throws.
     */
    public int getVersionNumber() {
        return Integer.parseInt(version.replace(".", ""));
    }

    @Override
    public int compareTo(ZSServerVersionInfo other) {
        // Comparing other to this reverses the natural order.
        return Integer.compare(other.getVersionNumber(), getVersionNumber());
    }
}
