/*
 * Checks the members tree screen using rows from the server's members file. In that file 1001 has
 * 1002 and 1003, 1002 has 1004, 1004 has 1005, 1003 has 1006 and 1007, and 1005 has none. Variable
 * names only mark row positions. Each expansion is its own request, answered later, so every click
 * is followed by until.
 */
package com.lanlanex.kig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MembersTest extends AppTest {

    /**
     * open waits only for the list view, not for its rows.
     */
    private MainActivity viewMembers(String id) {
        storeLogin(id);
        MainActivity activity = start();
        open(activity, R.id.viewMembers, R.id.addNeoView);
        return activity;
    }

    @Test
    public void memberWithNoChildrenGetsTheServersMessage() {
        MainActivity activity = viewMembers("1005");
        until(activity, () -> "No member found!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.addNeoView)).getChildCount());
    }

    @Test
    public void rowsExpandToAnyDepthAndCollapse() {
        MainActivity activity = viewMembers("1001");
        RecyclerView list = activity.findViewById(R.id.addNeoView);
        until(activity, () -> list.getChildCount() == 2);
        View bob = list.getChildAt(0);
        bob.findViewById(R.id.addBtn).performClick();
        // Expanding fetches that row's children into its own nested list and hides its expand
        // button.
        until(activity, () -> nested(bob).getChildCount() == 1);
        assertEquals(Collections.singletonList("1004"), ids(nested(bob)));
        assertEquals(View.GONE, bob.findViewById(R.id.addBtn).getVisibility());

        View dave = nested(bob).getChildAt(0);
        dave.findViewById(R.id.addBtn).performClick();
        until(activity, () -> nested(dave).getChildCount() == 1);
        assertEquals(Collections.singletonList("1005"), ids(nested(dave)));

        // Third level down: 1005 has no children, so only a toast appears.
        nested(dave).getChildAt(0).findViewById(R.id.addBtn).performClick();
        until(activity, () -> "No child found!".equals(ShadowToast.getTextOfLatestToast()));

        // Collapsing needs no request, so it is checked at once without until.
        bob.findViewById(R.id.addBtnUp).performClick();
        assertEquals(View.GONE, nested(bob).getVisibility());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.addBtn).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.addBtnUp).getVisibility());
    }

    @Test
    public void expandedSiblingsKeepTheirOwnChildren() {
        MainActivity activity = viewMembers("1001");
        RecyclerView list = activity.findViewById(R.id.addNeoView);
        until(activity, () -> list.getChildCount() == 2);
        View bob = list.getChildAt(0), carol = list.getChildAt(1);
        bob.findViewById(R.id.addBtn).performClick();
        until(activity, () -> nested(bob).getChildCount() == 1);
        carol.findViewById(R.id.addBtn).performClick();
        until(activity, () -> nested(carol).getChildCount() == 2);
        assertEquals(Collections.singletonList("1004"), ids(nested(bob)));
        // Counting the adapter as well as the laid-out rows shows that Bob's list was not given
        // Carol's data.
        assertEquals(1, nested(bob).getAdapter().getItemCount());
        assertEquals(Arrays.asList("1006", "1007"), ids(nested(carol)));

        bob.findViewById(R.id.addBtnUp).performClick();
        // A condition that holds at once gives one looper run and one layout pass.
        until(activity, () -> true);
        assertEquals(Arrays.asList("1006", "1007"), ids(nested(carol)));
        assertEquals(2, nested(carol).getAdapter().getItemCount());

        // Carol's expanded row, recycled for Bob, shows him collapsed.
        ((LowerAdapter) list.getAdapter()).bindViewHolder((LowerAdapter.RecyclerViewHolder) list.getChildViewHolder(carol), 0);
        assertEquals("1002", ((TextView) carol.findViewById(R.id.addId)).getText().toString());
        assertEquals(View.GONE, nested(carol).getVisibility());
        assertEquals(View.VISIBLE, carol.findViewById(R.id.addBtn).getVisibility());
    }

    @Test
    public void aReplyWithoutJsonOrAfterLeavingTheScreenCrashesNothing() {
        MainActivity activity = viewMembers("1001");
        RecyclerView list = activity.findViewById(R.id.addNeoView);
        until(activity, () -> list.getChildCount() == 2);
        plainReply = "Service Unavailable";
        // With plainReply set, the expansion's reply has no JSON.
        list.getChildAt(0).findViewById(R.id.addBtn).performClick();
        until(activity, () -> !ShadowDialog.getLatestDialog().isShowing());
        // A fresh members screen, also fed plain text, must still hide its progress view.
        open(activity, R.id.viewMembers, R.id.progressD);
        until(activity, () -> activity.findViewById(R.id.progressD).getVisibility() == View.GONE);

        plainReply = null;
        // The next screen loads the members of 1005, whose answer is "No member found!".
        storeLogin("1005");
        activity.findViewById(R.id.viewMembers).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // executePendingTransactions attaches the new fragment so its request goes out. Popping at
        // once detaches it before the reply arrives, and that reply must still end in the toast
        // without a crash.
        activity.getSupportFragmentManager().popBackStackImmediate();
        until(activity, () -> "No member found!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backOpensTheMainScreen() {
        MainActivity activity = viewMembers("1001");
        activity.findViewById(R.id.back).performClick();
        // Back starts a new MainActivity with page=main instead of popping the stack.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("page"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // onCreate reads no extras; the main screen shows because viewMembers stored a login.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainScreen).getVisibility());
    }
}
