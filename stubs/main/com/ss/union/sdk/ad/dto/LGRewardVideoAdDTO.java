// Stand-in for the Ohayoo LG SDK's reward video request: adds the user and the reward.
package com.ss.union.sdk.ad.dto;

public class LGRewardVideoAdDTO extends LGBaseConfigAdDTO {
    public String userID;
    public String rewardName;
    public int rewardAmount;
}
