/*
 * An empty final class that declares no fields, methods or constructors.
 */
package com.belritix.app.activity;

public final class Placeholder {
}
