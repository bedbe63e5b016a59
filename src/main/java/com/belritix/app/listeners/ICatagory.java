/*
 * Declares no methods, so implementing it adds only a type.
 */
package com.belritix.app.listeners;

public interface ICatagory {
}
