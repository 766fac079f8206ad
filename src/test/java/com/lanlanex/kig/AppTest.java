/*
 * Base for the Robolectric tests. One server, started when the class loads, serves every test, and
 * its address goes into the COMMON_URL property before any test runs. Tests store a login, start
 * MainActivity and then wait with until, which runs the main looper because Volley hands its
 * replies to the main thread. plainReply makes the server answer with plain text for one test, and
 * answerJson clears it afterwards.
 */
package com.lanlanex.kig;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MembersServer;

/**
 * Starts the program as Android would (MainActivity) against the stand-in server on a free port,
 * which Constants reaches through the COMMON_URL property.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final MembersServer server = startServer();
    /** When set, the server answers every request with this text, as a broken server might. */
    static volatile String plainReply;

    private static MembersServer startServer() {
        try {
            // Port 0 lets the OS pick a free port, which is read back through port(). The members
            // file path is relative to the working directory.
            MembersServer server = new MembersServer(0, Paths.get("stubs/members.csv")) {
                @Override
                protected String answer(String endpoint, Map<String, String> form) {
                    // Runs on the server's own threads, which is why plainReply is volatile.
                    return plainReply != null ? plainReply : super.answer(endpoint, form);
                }
            };
            System.setProperty("COMMON_URL", "http://127.0.0.1:" + server.port() + "/");
            return server;
        } catch (Exception e) {
            // A static initializer can't throw IOException, so it is wrapped; the failure then
            // surfaces as the class failing to load.
            throw new IllegalStateException(e);
        }
    }

    @After
    public void answerJson() {
        plainReply = null;
    }

    static void storeLogin(String id) {
        // commit writes at once, so the values are there when onCreate reads them in start(). The
        // token only works if the members file gives that id the same tok- value.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.login, Context.MODE_PRIVATE).edit()
                .putString("id", id).putString("auth", "tok-" + id).commit();
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a main screen button and waits until its fragment shows the given view. */
    static void open(MainActivity activity, int button, int view) {
        activity.findViewById(button).performClick();
        until(activity, () -> activity.findViewById(view) != null);
    }

    /** Runs the main looper, with a layout pass, until the condition holds; fails after 10 s. */
    static void until(Activity activity, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            // Robolectric does no layout by itself, and a RecyclerView makes its rows only in a
            // layout pass. The 6000-pixel height leaves room for every row in these lists.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 6000);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The ids that a list shows, one a row. */
    static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ids.add(((TextView) list.getChildAt(i).findViewById(R.id.addId)).getText().toString());
        }
        return ids;
    }

    /**
     * Each row holds a list with the same id as the top list.
     * activity.findViewById(R.id.addNeoView) therefore finds the top one, and this helper reaches
     * a row's own list.
     */
    static RecyclerView nested(View row) {
        return row.findViewById(R.id.addNeoView);
    }
}
