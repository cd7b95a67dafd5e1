/*
 * Callback reporting a purchase result as a code and message.
 */
package com.listener;

public interface IPurchaseListener {
    void onComplete(int resultCode, String msg);
}
