/*
 * Pairs a name with an SDK object of type T, which getSDKInstance returns.
 */
package com.pi.plugin.interfaces.base;

public interface ISdkInstance<T> {

    String getName();

    T getSDKInstance();
}
