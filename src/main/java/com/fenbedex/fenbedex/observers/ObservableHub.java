/*
 * Observable whose notifyObservers always sets changed first, so each call reaches the observers;
 * subscribeAndNotify also hands arg to the new observer at once.
 */
package com.fenbedex.fenbedex.observers;

import java.util.Observable;
import java.util.Observer;

public class ObservableHub extends Observable {

  synchronized public void subscribeAndNotify(Observer observer, Object arg) {
    addObserver(observer);
    observer.update(this, arg);
  }

  @Override
  public void notifyObservers(Object arg) {
    setChanged();
    super.notifyObservers(arg);
  }
}
