/*
 * Single callback that hands an integer login result to its implementer.
 */
package com.belritix.app.listeners;

public interface ILogin {
    void onLoginResult(int result);
}
