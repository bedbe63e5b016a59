/*
 * Single no-argument callback that implementers run when they are notified.
 */
package com.belritix.app.listeners;

public interface IReady {
    void onReady();
}
