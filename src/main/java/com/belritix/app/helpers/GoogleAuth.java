/*
 * Declares the class GoogleAuth, which has no fields or methods.
 */
package com.belritix.app.helpers;

public class GoogleAuth {
}
