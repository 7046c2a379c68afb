/*
 * Exercises the two tracking services that route pickup starts. The status service sends each
 * order's homebase and customer steps and their logs to the server, marks them Sent and stops
 * itself. When the server is down it puts a flag back to Pending and keeps the error. The location
 * service keeps the latest fix, writes it onto the order on cancel and posts it once logging is
 * on. Robolectric does not run a started service by itself, so startService takes the app's queued
 * intent and runs it by hand.
 */
package com.selsarel.delivery;

import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.selsarel.delivery.Activities.OrderListActivity;
import com.selsarel.delivery.Activities.TourActivity;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Models.Order_info;
import com.selsarel.delivery.Services.LocusLocationService;
import com.selsarel.delivery.Services.LocusStatusService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18 and 19: the two tracking services as Route pickup starts them. */
public class ServicesTest extends DeliveryTest {

    /** The service intent the app started, run as Robolectric runs a started service. */
    private <T extends android.app.Service> T startService(Class<T> type) {
        // Walks the queue of started service intents and discards others until one names the
        // requested class. Each read consumes an entry, so the same class cannot be found twice
        // from one start.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
                // Idling the main looper lets work posted during onCreate and onStartCommand run
                // before the instance is returned.
                shadowOf(Looper.getMainLooper()).idle();
                return service.get();
            }
        }
        fail(type.getSimpleName() + " not started");
        return null;
    }

    /** The tour answer (TourActivity, which no screen starts) switches Locus and location logging on. */
    private void loggingOn() throws Exception {
        launch(TourActivity.class);
        // The tour screen turns the two preferences on asynchronously, so this polls until both
        // read true.
        waitFor(() -> prefs().isLocusEnabled() && prefs().isLocationEnabled());
    }

    @Test
    public void statusServiceReplaysEveryStatusLogsAndStops() throws Exception {
        OrderListActivity list = toOrderList();
        loggingOn();
        // Both orders are cancelled before the service starts. The checks below expect a customer
        // CANCELLED status for tasks 7003 and 7004.
        cancel(list, 0, 1);
        cancel(list, 1, 1);
        final LocusStatusService service = startService(LocusStatusService.class);
        waitFor(() -> {
            // Each poll advances the looper clock six seconds, so the service's timed work keeps
            // running until it calls stopSelf.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            return shadowOf(service).isStoppedBySelf();
        });
        Set<String> sent = new HashSet<>();
        // Each status is reduced to a "task visit status" string in a set, so send order and
        // duplicates do not matter.
        for (JsonObject status : server.locusStatuses()) {
            sent.add(status.get("task").getAsInt() + " " + status.get("visit").getAsString() + " " + status.get("status").getAsString());
        }
        for (int task : new int[] {7003, 7004}) {
            for (String step : new String[] {"homebase STARTED", "homebase COMPLETED", "customer STARTED", "customer CANCELLED"}) {
                assertTrue(task + " " + step, sent.contains(task + " " + step));
            }
        }
        // The last log may still be on its way when the service stops.
        waitFor(() -> {
            for (Order_info order : orders()) {
                for (String flag : new String[] {order.homebase_started_flag, order.homebase_completed_flag,
                        order.customer_started_flag, order.customer_completed_flag, order.log_homebase_started,
                        order.log_homebase_completed, order.log_customer_started, order.log_customer_completed}) {
                    if (!"Sent".equals(flag)) return false;
                }
            }
            return true;
        });
        // Eight logs: four steps for each of the two orders.
        assertEquals(8, server.locusLogs().size());

        // Stopped, the service makes no further pass: a status put back to Pending stays there.
        ContentValues pending = new ContentValues();
        pending.put("cust_completed_flag", "Pending");
        new DbHandler(app).updateOrderTable(pending, String.valueOf(orders().get(0).order_id));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals("Pending", orders().get(0).customer_completed_flag);
    }

    @Test
    public void locusFailurePutsTheFlagBackToPending() throws Exception {
        toOrderList();
        // With the server stopped every call fails. Each order's first flag goes back to Pending
        // and its response keeps the error text.
        server.stop();
        startService(LocusStatusService.class);
        waitFor(() -> {
            for (Order_info order : orders()) {
                if (!"Pending".equals(order.homebase_started_flag) || !order.locus_response.contains("Error")) return false;
            }
            return true;
        });
    }

    @Test
    public void locationServiceKeepsThePositionStoresItWithTheOrderAndPostsIt() throws Exception {
        OrderListActivity list = toOrderList();
        startService(LocusLocationService.class);
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);

        // Location logging off: the position is only kept.
        shadowOf(manager).simulateLocation(fix(19.1111, 72.8111));
        shadowOf(Looper.getMainLooper()).idle();
        // mCurrentLocation is a static field, read straight off the service class.
        assertEquals(19.1111, LocusLocationService.mCurrentLocation.getLatitude(), 1e-9);
        assertTrue(server.locusLocations().isEmpty());

        loggingOn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        shadowOf(manager).simulateLocation(fix(19.1201, 72.8801));
        shadowOf(Looper.getMainLooper()).idle();
        cancel(list, 0, 1);
        assertEquals(19.1201, Double.parseDouble(orders().get(0).delivery_lat), 1e-9);
        assertEquals(72.8801, Double.parseDouble(orders().get(0).delivery_lon), 1e-9);
        // The first fix arrived while logging was off and is not posted, so exactly one posted
        // location is expected.
        waitFor(() -> server.locusLocations().size() == 1);
        JsonObject posted = server.locusLocations().get(0);
        assertEquals(19.1201, posted.getAsJsonObject("location").get("lat").getAsDouble(), 1e-9);
        assertEquals("db101", posted.get("user").getAsString());
    }

    /**
     * Builds a GPS fix with 5 m accuracy, stamped with the current wall clock and elapsed-realtime
     * clock. The shadow LocationManager delivers it to registered listeners.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
