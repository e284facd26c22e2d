package com.welvaren.net;

/**
 * Told once init has entered the game: state 1 when the base loaded, 0 when it did not.
 */
public interface SsjjInitListener {
    void intCallBack(int state, String msg);
}
