/*
 * Lazily created singleton that, on the first getInstance call, listens for NEW_MESSAGE on the
 * shared socket. It posts each event to the main thread, parses the first argument as a JSONObject
 * and notifies observers; events that fail to parse are dropped. reset removes the listener and
 * the instance, so the next getInstance registers again with no observers.
 */
package com.fenbedex.fenbedex.observers;

import android.os.Handler;
import android.os.Looper;

import com.fenbedex.fenbedex.parsing.ChatMessageParser;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import io.socket.emitter.Emitter;

import java.util.Observer;

import org.json.JSONObject;

public class MessageHub extends ObservableHub {

  private static MessageHub instance;
  private static Handler mainHandler;

  private MessageHub() {
  }

  public static void removeObserver(Observer observer) {
    // Does nothing until getInstance has created the hub.
    if (instance == null) return;
    instance.deleteObserver(observer);
  }

  public static MessageHub getInstance() {
    if (instance == null) {
      instance = new MessageHub();
      mainHandler = new Handler(Looper.getMainLooper());
      WebservicesManager.getInstance().getSocket().on("NEW_MESSAGE", new Emitter.Listener() {
        @Override
        public void call(Object... args) {
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              try {
                instance.notifyObservers(ChatMessageParser.parseMessage((JSONObject) args[0]));
              } catch (Exception ignored) {
              }
            }
          });
        }
      });
    }
    return instance;
  }

  public static void reset() {
    WebservicesManager.getInstance().getSocket().off("NEW_MESSAGE");
    instance = null;
  }
}
