/*
 * Empty public class with no fields or methods.
 */
package com.lantania;

public final class ReservedHolder {
	
}
