/*
 * Callbacks reporting OAID support with a code, and separately the OAID string.
 */
package com.solratec.listener;

public interface IZSOaidListenter {
    void onSupportOaid(boolean isSupport, int code);

    void onOnIdsAvalid(String oaid);
}
