/*
 * Declares an empty public class in the helpers package.
 */
package com.belritix.app.helpers;

public class ColorMixer {
}
