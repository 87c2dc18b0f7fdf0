// Stand-in for AppLovin MAX's MaxReward: what a rewarded ad grants.
package com.applovin.mediation;

/**
 * In AppLovin MAX, MaxReward is an interface giving a label and amount.
 */
public class MaxReward {
}
