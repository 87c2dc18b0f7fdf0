/*
 * Callbacks for a reward video's completion, closing and reward.
 */
package com.solratec.listener;

public interface IZSRewardVideoListener {
    void onComplete();

    void onClose();

    void onReward();
}
