/*
 * Declares an empty public class with no fields or methods.
 */
package com.pi.util;

public class FileManager {
}
