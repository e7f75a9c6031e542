/*
 * Holds the single storage key name for the ad order JSON array.
 */
package com.pi.constant;

public interface SpKey {
    String AD_ORDER_JSON_ARRAY = "adOrderJsonArray";
}
