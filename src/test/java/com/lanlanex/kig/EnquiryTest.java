/*
 * Checks the Enquiry screen. An empty box is refused before any request, a filled one is recorded
 * once by the server, and neither a non-JSON reply nor a reply after leaving the screen causes a
 * crash.
 */
package com.lanlanex.kig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EnquiryTest extends AppTest {

    @Test
    public void enquiryReachesTheServerAndAnEmptyBoxSendsNothing() {
        storeLogin("1002");
        MainActivity activity = start();
        open(activity, R.id.enquiry, R.id.carsTextBox);
        EditText box = activity.findViewById(R.id.carsTextBox);

        activity.findViewById(R.id.profEditSub).performClick();
        assertEquals("Required field empty!", ShadowToast.getTextOfLatestToast());
        // No dialog means the request was never started.
        assertNull(ShadowDialog.getLatestDialog());

        // The server is shared by all tests, so only the enquiries added from here on are counted.
        int before = server.enquiries.size();
        box.setText("Please call me back");
        activity.findViewById(R.id.profEditSub).performClick();
        until(activity, () -> "Message sent successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", box.getText().toString());
        assertEquals(before + 1, server.enquiries.size());
        Map<String, String> enquiry = server.enquiries.get(before);
        assertEquals("1002", enquiry.get("user_id"));
        assertEquals("Enquiry", enquiry.get("subject"));
        assertEquals("Please call me back", enquiry.get("description"));
    }

    @Test
    public void aReplyWithoutJsonOrAfterLeavingTheScreenCrashesNothing() {
        storeLogin("1002");
        MainActivity activity = start();
        open(activity, R.id.enquiry, R.id.carsTextBox);
        ((EditText) activity.findViewById(R.id.carsTextBox)).setText("Please call me back");
        plainReply = "Service Unavailable";
        activity.findViewById(R.id.profEditSub).performClick();
        // Only waits for the dialog to close; the test passes by not throwing.
        until(activity, () -> !ShadowDialog.getLatestDialog().isShowing());

        plainReply = null;
        activity.findViewById(R.id.profEditSub).performClick();
        // Popping removes the fragment while its request is in flight, so the reply is handled
        // after the fragment has left the screen.
        activity.getSupportFragmentManager().popBackStackImmediate();
        until(activity, () -> "Message sent successfully!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
