/*
 * An empty class with no members or behavior.
 */
package com.garvatix.zuzuxia365.util;

public class Placeholder {
}
