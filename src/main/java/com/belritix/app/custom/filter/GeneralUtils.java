/*
 * Empty final class whose private constructor blocks instantiation.
 */
package com.belritix.app.custom.filter;

public final class GeneralUtils {

    private GeneralUtils() {
    }

}
