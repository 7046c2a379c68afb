/*
 * Tests the tours screen, launched directly after the main screen. The helper waits for the list
 * adapter, and pick taps a row and presses OK on the dialog it opens. Opening the screen must
 * switch on both logging preferences, and tours must be ordered by cut-off. Picking a tour opens
 * routes and stores its tour id. Each row's seconds counter ticks until the screen is destroyed. A
 * tour already set for another user over XML-RPC is refused with a toast.
 */
package com.selsarel.delivery;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the Tours screen (started by no screen, so launched after Main). */
public class TourTest extends AppTest {

    private TourActivity tours() throws Exception {
        toMain();
        final TourActivity tours = launch(TourActivity.class);
        // Polls until the RecyclerView has an adapter, since before then no row exists to tap or
        // read.
        waitFor(() -> ((RecyclerView) tours.findViewById(R.id.rv_tours)).getAdapter() != null);
        return tours;
    }

    private void pick(TourActivity tours, int position) {
        tapRow(tours, R.id.rv_tours, position);
        // The dialog opened by the tap is taken as the latest one shown.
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
    public void everyShownTourCountsDownUntilTheScreenCloses() throws Exception {
        // The hour is one past the current hour and is written into both cut-off times, with .3
        // and .45 after it.
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) + 1;
        // The two cut-off times in the seed file are rewritten, and the server is restarted on
        // port 0 with the new file before the screen loads.
        String seed = new String(Files.readAllBytes(Paths.get(StandInServer.DEFAULT_SEED)), StandardCharsets.UTF_8)
                .replace("\"tour_cut_off_time\": 11.45", "\"tour_cut_off_time\": " + hour + ".3")
                .replace("\"tour_cut_off_time\": 18.15", "\"tour_cut_off_time\": " + hour + ".45");
        Path later = Files.createTempFile("seed", ".json");
        Files.write(later, seed.getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = StandInServer.start(0, later.toString());
        TourActivity tours = tours();
        TextView[] seconds = {row(tours, R.id.rv_tours, 0).findViewById(R.id.tv_time_left_sec),
                row(tours, R.id.rv_tours, 1).findViewById(R.id.tv_time_left_sec)};
        shadowOf(Looper.getMainLooper()).idle();
        String[] shown = {seconds[0].getText().toString(), seconds[1].getText().toString()};
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 2; i++) {
            // One second of looper time must change each row's seconds text.
            assertNotEquals(shown[i], seconds[i].getText().toString());
            shown[i] = seconds[i].getText().toString();
        }
        destroy(tours);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After destroy, two more seconds leave both texts unchanged, so the countdown stopped
        // with the screen.
        for (int i = 0; i < 2; i++) assertEquals(shown[i], seconds[i].getText().toString());
    }

    @Test
    public void tourTakenByAnotherBoyIsRefused() throws Exception {
        final TourActivity tours = tours();
        // sunil (uid 8) takes the morning tour, as his app would
        XmlRpcClient client = new XmlRpcClient();
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL("http://127.0.0.1:" + server.port() + "/xmlrpc/object"));
        client.setConfig(config);
        // set_tour_data is called as user id 8 to assign tour 5001 in warehouse 1 to that user
        // first.
        client.execute("execute", new Object[]{"starquik", 8, "sunil123", "order.route", "set_tour_data",
                "{\"warehouse_id\":1,\"locus_tour_id\":5001}"});

        pick(tours, 0);
        final String refused = app.getString(R.string.assigned_to_other);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // No started activity: the refused pick does not move on to routes.
        assertNull(shadowOf(tours).getNextStartedActivity());
    }
}
