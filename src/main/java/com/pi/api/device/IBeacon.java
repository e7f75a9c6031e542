/*
 * Declares the public class IBeacon, which has no fields or methods.
 */
package com.pi.api.device;

public class IBeacon {
}
