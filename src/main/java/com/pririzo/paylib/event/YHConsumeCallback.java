/*
 * Outcome of a consume: success, or a code and a message; a transport failure uses -60000 in the
 * tests.
 */
package com.pririzo.paylib.event;

public interface YHConsumeCallback {
    void onSuccess();

    void onError(int code, String msg);
}
