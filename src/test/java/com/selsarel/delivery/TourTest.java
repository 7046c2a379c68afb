package com.selsarel.delivery;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selsarel.delivery.Activities.RouteActivity;
import com.selsarel.delivery.Activities.TourActivity;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the Tours screen (started by no screen, so launched after Main). */
public class TourTest extends AppTest {

    private TourActivity tours() throws Exception {
        toMain();
        final TourActivity tours = launch(TourActivity.class);
        waitFor(() -> ((RecyclerView) tours.findViewById(R.id.rv_tours)).getAdapter() != null);
        return tours;
    }

    private void pick(TourActivity tours, int position) {
        tapRow(tours, R.id.rv_tours, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void toursListedByCutOffAndPickedOpenRoutes() throws Exception {
        TourActivity tours = tours();
        assertTrue(prefs().isLocusEnabled());
        assertTrue(prefs().isLocationEnabled());
        assertEquals("Morning tour", ((TextView) row(tours, R.id.rv_tours, 0).findViewById(R.id.tv_tour_name)).getText().toString());
        assertEquals("Evening tour", ((TextView) row(tours, R.id.rv_tours, 1).findViewById(R.id.tv_tour_name)).getText().toString());

        pick(tours, 1);
        Intent next = waitForStarted(tours);
        assertEquals(RouteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TourActivity", next.getStringExtra("from"));
        assertEquals("5002", prefs().getLocusTourId());
    }

    @Test
    public void tourTakenByAnotherBoyIsRefused() throws Exception {
        final TourActivity tours = tours();
        // sunil (uid 8) takes the morning tour, as his app would
        XmlRpcClient client = new XmlRpcClient();
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL("http://127.0.0.1:" + server.port() + "/xmlrpc/object"));
        client.setConfig(config);
        client.execute("execute", new Object[]{"starquik", 8, "sunil123", "order.route", "set_tour_data",
                "{\"warehouse_id\":1,\"locus_tour_id\":5001}"});

        pick(tours, 0);
        final String refused = app.getString(R.string.assigned_to_other);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(tours).getNextStartedActivity());
    }
}
