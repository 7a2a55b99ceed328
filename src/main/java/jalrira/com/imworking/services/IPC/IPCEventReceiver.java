/*
 * Reads the EVENT_NAME extra from each broadcast and runs the handler that EventHandlerProvider
 * returns for it, on the receiver's own call.
 */
package jalrira.com.imworking.services.IPC;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import jalrira.com.imworking.services.Events.EventHandlerProvider;
import jalrira.com.imworking.services.Events.IEventHandler;

public class IPCEventReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      Log.i("IPCEventReceiver", "Event received");
      Bundle extras = intent.getExtras();
      String eventName = extras.getString("EVENT_NAME");
      Log.i("IPCEventReceiver", "Event name:" + eventName);
      IEventHandler eventHandler = EventHandlerProvider.provide(eventName);
      // A name with no handler is logged and otherwise ignored, so unknown events are dropped.
      if (eventHandler != null) {
         Log.i("IPCEventReceiver", "handler found");
         eventHandler.handle();
      }
   }
}
