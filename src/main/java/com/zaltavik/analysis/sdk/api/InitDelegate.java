/*
 * Init hooks: background work given a referrer and user ID, a promotion check, and work after
 * init.
 */
package com.zaltavik.analysis.sdk.api;

public interface InitDelegate {
    void doBackgroundOnInting(String referrer, String userId);

    boolean isApkPromotion();

    void doSomethingAfterInit();
}
