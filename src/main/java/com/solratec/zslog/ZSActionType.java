/*
 * Constants are listed in ASCII order of their names, uppercase first, so getAPKComment precedes
 * getAccessToken.
 */
package com.solratec.zslog;

/**
 * The SDK's actions. A constant's name is its dye-id key (DyeUtil), so names carry no '_'.
 */
public enum ZSActionType {
    /**
     * Adding a constant in its sorted place shifts ordinal() of every later constant, which
     * matters wherever ordinals are stored.
     */
    bindIDCard, dismissFloatView, doExit, doLogin, doLoginFaceBook, doLogout, doPay,
    doPromoteByFaceBook, doPromoteByGoogle, doPromoteByMobile, doPromoteByWX, doQueryPurchasesThird,
    doRealNameVerify, doResetPassword, doSwitchAccount, doUpdatePassword, enterPlatform, getAPKComment,
    getAccessToken, getAdvertCode, getDeviceIMEI, getDeviceIdentifier, getGoodsList, getPayWay,
    getThirdVerifiedInfo, getTicket, getUserOrigin, getVersion, initActivity, initApplication,
    isShowExitDialog, onActivityResult, onConfigurationChanged, onCreate, onDestroy, onNewIntent, onPause,
    onRequestPermissionsResult, onRestart, onResume, onStart, onStop, queryAccount, reportData,
    reportProduct, sendSms, setAntiAddictGameEnd, setAntiAddictGameStart, showBanner, showFloatView,
    showInteraction, showVideo
}
