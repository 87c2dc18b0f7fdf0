/*
 * Callback that receives a channel code together with its bind data.
 */
package com.solratec.listener;

public interface IZSAppAdapter {
    void onData(String channelCode, String bindData);
}
