/*
 * Callback delivering an integer event code with an untyped extra payload.
 */
package com.game.fastfun.home;

public interface ItemEventListener {
    void onEvent(Object extra,int event);
}
