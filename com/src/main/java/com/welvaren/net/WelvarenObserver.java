/*
 * Forwards each Observable notification's argument to Welvaren.onObserverUpdate, ignoring which
 * Observable sent it.
 */
package com.welvaren.net;

import java.util.Observable;
import java.util.Observer;

class WelvarenObserver implements Observer {
    WelvarenObserver() {
    }

    @Override
    public void update(Observable observable, Object obj) {
        Welvaren.onObserverUpdate(obj);
    }
}
