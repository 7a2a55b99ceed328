/*
 * Sends an in-app broadcast that carries only an event's name; IPCEventReceiver receives it and
 * runs the matching handler.
 */
package jalrira.com.imworking.services.IPC;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jalrira.com.imworking.SharedApp;
import jalrira.com.imworking.util.IEvent;

public class IPCBroadcastPublisher {
   private static IPCBroadcastPublisher instance;

   public static synchronized IPCBroadcastPublisher getInstance() {
      if (instance == null) {
         instance = new IPCBroadcastPublisher();
      }
      return instance;
   }

   public void publish(IEvent event) {
      Context ctx = SharedApp.getInstance().getApplicationContext();
      // The explicit receiver class together with setPackage keeps delivery inside this app's
      // package.
      Intent intent = new Intent(ctx, IPCEventReceiver.class);
      intent.setPackage("jalrira.com.imworking");
      intent.setAction("PUNCHY_INTERNAL_BROADCAST");
      // Only the name crosses the broadcast, so any other data the event holds is lost.
      intent.putExtra("EVENT_NAME", event.getEventName());
      Log.i("IIPCBroadcastPublisher", "Firing IPC event: " + event.getEventName());
      ctx.sendBroadcast(intent);
   }
}
