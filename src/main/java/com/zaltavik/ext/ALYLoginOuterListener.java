package com.zaltavik.ext;

/**
 * Handed in by the game (ALYLogin.setLoginListener): the outcome of one login trace, by login type.
 */
public interface ALYLoginOuterListener {
    void onSuccess(String loginType);

    void onFail(String loginType, String msg);
}
