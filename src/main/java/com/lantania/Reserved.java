/*
 * Declares an empty final class with no members or behavior.
 */
package com.lantania;

public final class Reserved {
}
