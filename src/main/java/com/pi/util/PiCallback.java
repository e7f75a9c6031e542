/*
 * Single-method callback that hands over one PiResult with a payload of type T.
 */
package com.pi.util;

public interface PiCallback<T> {

    void on(PiResult<T> result);

}
