/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalrolix.common.util;

public class EmptyHolder {
}
