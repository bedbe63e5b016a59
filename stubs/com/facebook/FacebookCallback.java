/* Stand-in for Facebook's FacebookCallback: what a login's result reaches. */
package com.facebook;

public interface FacebookCallback<RESULT> {

    /** onSuccess */
    void a(RESULT result);

    void onCancel();

    /** onError */
    void b(FacebookException error);
}
