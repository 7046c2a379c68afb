/*
 * Opens the main screen, checks the driver name, code and toolbar title it shows, then clicks the
 * route card, the adhoc card and the call icon. After each click the test reads the next started
 * activity. Robolectric's getNextStartedActivity removes that intent from the queue, so each
 * assertion sees only the intent from the click just before it.
 */
package com.selsarel.delivery;

import android.content.Intent;

import com.selsarel.delivery.Activities.AdhocActivity;
import com.selsarel.delivery.Activities.MainActivity;
import com.selsarel.delivery.Activities.RouteActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the Main screen. */
public class MainTest extends AppTest {

    @Test
    public void showsDriverAndOpensRoutesAdhocAndHelpline() throws Exception {
        MainActivity main = toMain();
        assertEquals("ravi", text(main, R.id.tv_driver_name));
        assertEquals("Code: DB101", text(main, R.id.tv_code));
        assertEquals("FOL -Andheri East", text(main, R.id.toolbar_title));

        click(main, R.id.card_select_route);
        assertEquals(RouteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.card_adhoc);
        assertEquals(AdhocActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.iv_call);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent dials the helpline_number resource, so the expected URI is built from
        // that same resource rather than from a literal number.
        assertEquals("tel:" + app.getString(R.string.helpline_number), call.getDataString());
    }
}
