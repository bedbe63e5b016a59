/*
 * Declares an empty final class with no fields or methods.
 */
package com.belritix.app.helpers;

public final class EmptyHelperThree {
}
