/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.lanvenix.midetec.domain;

public class Preference {
}
