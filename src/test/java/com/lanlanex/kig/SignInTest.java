/*
 * Covers sign-in from a start with nothing stored, since Robolectric clears preferences between
 * tests. A right password for 1003 stores the id and the tok-1003 token returned by the server,
 * then opens the main screen. An empty field, a wrong password, a plain-text reply or no network
 * leaves no auth stored. Each case ends by checking the preferences, since the stored auth is what
 * later starts rely on.
 */
package com.lanlanex.kig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    private static void signIn(MainActivity activity, String id, String password) {
        ((EditText) activity.findViewById(R.id.userId)).setText(id);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.signIn).performClick();
    }

    private static SharedPreferences login(MainActivity activity) {
        return activity.getSharedPreferences(MainActivity.login, Context.MODE_PRIVATE);
    }

    @Test
    public void signedInMemberViewsTheirMembers() {
        MainActivity activity = start();
        // Nothing is stored, so onCreate kept the form.
        assertEquals(View.GONE, activity.findViewById(R.id.mainScreen).getVisibility());
        signIn(activity, "1003", "carol-pw");
        until(activity, () -> activity.findViewById(R.id.mainScreen).getVisibility() == View.VISIBLE);
        assertEquals("1003", login(activity).getString("id", null));
        assertEquals("tok-1003", login(activity).getString("auth", null));
        assertEquals(View.GONE, activity.findViewById(R.id.signInForm).getVisibility());

        open(activity, R.id.viewMembers, R.id.addNeoView);
        TextView name = activity.findViewById(R.id.addName);
        RecyclerView list = activity.findViewById(R.id.addNeoView);
        // Both the header name and the two rows must be present before they are read.
        until(activity, () -> name.length() > 0 && list.getChildCount() == 2);
        assertEquals("1003", ((TextView) activity.findViewById(R.id.addId)).getText().toString());
        assertEquals("CAROL KING", name.getText().toString());
        // These are the children of 1003, not those of 1001.
        assertEquals(Arrays.asList("1006", "1007"), ids(list));
    }

    @Test
    public void emptyFieldOrWrongPasswordStoresNothing() {
        MainActivity activity = start();
        signIn(activity, "1003", "");
        assertEquals("Required field empty!", ShadowToast.getTextOfLatestToast());
        // No dialog shows that the empty check came before any request.
        assertNull(ShadowDialog.getLatestDialog());

        signIn(activity, "1003", "wrong");
        until(activity, () -> "Invalid user id or password!".equals(ShadowToast.getTextOfLatestToast()));
        // A false status stores nothing and leaves the form showing.
        assertFalse(login(activity).contains("auth"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signInForm).getVisibility());

        plainReply = "Service Unavailable";
        signIn(activity, "1003", "carol-pw");
        // The reply has no braces, so parsing throws; the dialog still closes and nothing is
        // stored.
        until(activity, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login(activity).contains("auth"));
    }

    @Test
    public void offlineSendsNothing() {
        MainActivity activity = start();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the mobile and wifi entries report disconnected.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        signIn(activity, "1003", "carol-pw");
        // This toast comes from NetworkConnectionCheck; MainActivity adds none for being offline.
        assertEquals("Check your Internet connectivity!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // A wifi-only device has no mobile network.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        signIn(activity, "1003", "carol-pw");
        // A second toast means this attempt was refused too. A null mobile entry must neither
        // throw nor count as connected.
        assertEquals(2, ShadowToast.shownToastCount());
        // Keeps pumping for 500 ms so that a request sent by mistake would have had time to store
        // auth.
        long end = System.currentTimeMillis() + 500;
        until(activity, () -> System.currentTimeMillis() > end);
        assertFalse(login(activity).contains("auth"));
    }
}
