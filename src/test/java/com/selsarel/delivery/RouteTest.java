/*
 * Checks the route list. For the rider's vehicle it shows the suggested route under its header,
 * and the switch shows the other available routes. A header row is inert. Picking a route stores
 * its reference and id in preferences and fills the local database with its bags, orders, items,
 * crates, payments and reasons. A second test moves the clock a day past login and expects the
 * route screen to send the user back to login and finish.
 */
package com.selsarel.delivery;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.selsarel.delivery.Activities.LoginActivity;
import com.selsarel.delivery.Activities.MainActivity;
import com.selsarel.delivery.Activities.RouteActivity;
import com.selsarel.delivery.Handlers.DbHandler;
import com.selsarel.delivery.Models.Maindatum;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the Routes screen. */
public class RouteTest extends AppTest {

    /**
     * Reads a text view from the RecyclerView row at an adapter position. Position 0 holds the
     * header, so the first route name sits at 1.
     */
    private String rowText(RouteActivity routes, int position, int id) {
        return ((TextView) row(routes, R.id.rv_routes, position).findViewById(id)).getText().toString();
    }

    @Test
    public void routesListedFilteredAndPickedAreStored() throws Exception {
        RouteActivity routes = toRoutes(toMain());
        // ravi rides a bike: the bike route, under its header
        assertEquals(app.getString(R.string.suggested_route), rowText(routes, 0, R.id.tv_header));
        assertEquals("R-ANDHERI-01", rowText(routes, 1, R.id.tv_route_name));
        // routePosition gives -1 here because the other route is not listed before the switch is
        // flipped.
        assertEquals(-1, routePosition(routes, "R-ANDHERI-02"));

        click(routes, R.id.switch_delivery);
        assertEquals(app.getString(R.string.available_route), rowText(routes, 0, R.id.tv_header));
        assertEquals("R-ANDHERI-02", rowText(routes, 1, R.id.tv_route_name));
        assertTrue(shows(routes.findViewById(R.id.tooltip), "Bike: 1\nVan: 1"));

        // A tap on the header opens nothing and asks for no reference
        tapRow(routes, R.id.rv_routes, 0);
        assertNull(shadowOf(routes).getNextStartedActivity());
        assertFalse(routes.isFinishing());

        pickRoute(routes, "R-ANDHERI-02");
        assertEquals("1001", prefs().getDeliveryRefId());
        assertEquals(302, prefs().getRouteId());
        DbHandler db = new DbHandler(app);
        Maindatum route = db.getMaindata();
        assertEquals("R-ANDHERI-02", route.route_name);
        assertEquals("car", route.vehicle_skill);
        assertEquals("BAG-403", db.getAllBags().get(0).bag);
        assertEquals(2, db.getAllOrders().size());
        assertEquals("Aashirvaad Atta 5kg", db.getNonCratableItems().get(0).product_name);
        assertEquals("TC-7003-1", db.getAllThermocolCrates().get(0).name);
        assertEquals("Wallet", db.getPaymentInfoByOrderId("9004").get(0).payment_method);
        assertEquals(3, db.getAllReasons().size());
    }

    /** The app's own System.currentTimeMillis follows the device clock only when its classes are instrumented. */
    @Test
    @Config(instrumentedPackages = "com.selsarel.delivery")
    public void loginFromAnotherDayGoesBackToLogin() throws Exception {
        MainActivity main = toMain();
        // Moving the device clock a full 24 hours past the stored login time puts the login on
        // another day.
        SystemClock.setCurrentTimeMillis(prefs().getLoginTime() + 24 * 3600 * 1000L);
        click(main, R.id.card_select_route);
        RouteActivity routes = follow(waitForStarted(main), RouteActivity.class);
        // The route screen itself starts login, so the intent is read from routes rather than from
        // main.
        assertEquals(LoginActivity.class.getName(), waitForStarted(routes).getComponent().getClassName());
        assertTrue(routes.isFinishing());
    }
}
