// Stand-in for the ByteDance openadsdk's TTAdConstant: the orientation values of an ad slot.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int VERTICAL = 1;
    int HORIZONTAL = 2;
}
