/*
 * Runs ScoresActivity against the in-memory high-score server, which the app reaches through the
 * JVM's HTTP proxy properties. AsyncTask work goes to a paused executor, so nothing reaches the
 * network until showScores runs it. Each showScores call opens a new ScoresActivity; calling it
 * twice posts the first score and then lists both. Every post carries country 1, Canada, and slope
 * 2.
 */
package com.jallarix.worldwintergames2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import highscores.HighscoreServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Results and world records, against the high-score server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

    private HttpServer server;
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy port.
        server = HighscoreServer.start(0);
        // The setting that points the game's server at this machine.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        ShadowPausedAsyncTask.overrideExecutor(background);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        new File(Environment.getDataDirectory(), "data/com.jallarix.worldwintergames2018/files/connect.dat").delete();
        Robolectric.setupActivity(HomeActivity.class);
        ConnectBuffer.setValue(GameData.chosen_country, 1);
        ConnectBuffer.setValue(GameData.chosen_slope, 2);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clearing the proxy keeps later tests in the same JVM from sending HTTP to a stopped
        // server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private ScoresActivity showScores(Events event, int mseconds, int distance) {
        ConnectBuffer.setValue(GameData.chosen_event, event.getIndex());
        ConnectBuffer.setValue(GameData.game_mseconds, mseconds);
        ConnectBuffer.setValue(GameData.game_jump_distance, distance);
        ScoresActivity scores = Robolectric.setupActivity(ScoresActivity.class);
        // Runs the queued network tasks and then the main looper so their results reach the views;
        // without both, the list would still show the loading row.
        background.runAll();
        ShadowLooper.idleMainLooper();
        return scores;
    }

    private static String result(ScoresActivity scores) {
        return ((TextView) scores.findViewById(R.id.textViewResults)).getText().toString();
    }

    private static List<String> rows(ScoresActivity scores) {
        ListAdapter adapter = ((ListView) scores.findViewById(R.id.listViewScores)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    @Test
    public void aTimedRunIsShownPostedAndListedFastestFirst() {
        showScores(Events.EVENT_SKI_SLALOM_M, 61500, 0);
        // The first call posts 61500 ms and the second 59250 ms; with the fastest first, 59.250s
        // is row 1 under the header in row 0.
        ScoresActivity scores = showScores(Events.EVENT_SKI_SLALOM_M, 59250, 0);

        // Milliseconds are shown as seconds with three decimals, so 59250 becomes 59.250s,
        // followed by the country on a second line.
        assertEquals("59.250s\nCanada", result(scores));
        List<String> rows = rows(scores);
        assertEquals(3, rows.size());
        assertEquals("World Records - Men's Slalom", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("1) 59.250s ") && rows.get(1).endsWith(", Canada"));
        assertTrue(rows.get(2), rows.get(2).startsWith("2) 61.500s "));
    }

    @Test
    public void aJumpShowsMetresAndListsTheLongestFirst() {
        showScores(Events.EVENT_SKI_JUMP_W, 0, 98500);
        // Distances are in thousandths of a metre with the longest first: 125500 shows as 125.50 m
        // and 98500 as 98.50 m.
        ScoresActivity scores = showScores(Events.EVENT_SKI_JUMP_W, 0, 125500);

        assertEquals("125.50 m\nCanada", result(scores));
        List<String> rows = rows(scores);
        assertEquals("World Records - Women's Ski Jump", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("1) 125.50 m "));
        assertTrue(rows.get(2), rows.get(2).startsWith("2) 98.50 m "));
    }

    @Test
    public void aRunWithNoResultPostsNothingAndStillListsTheRecords() {
        showScores(Events.EVENT_LUGE_M, 45000, 0);
        // A run with 0 ms and 0 distance posts nothing, so only the earlier 45.000s record sits
        // under the header.
        ScoresActivity scores = showScores(Events.EVENT_LUGE_M, 0, 0);

        assertEquals(2, rows(scores).size());
        assertTrue(rows(scores).get(1).startsWith("1) 45.000s "));
    }

    @Test
    public void withTheServerDownNoRecordIsListed() {
        // With the server stopped, the fetch fails and the list keeps its single loading row,
        // while the run's own result is still shown.
        server.stop(0);
        ScoresActivity scores = showScores(Events.EVENT_LUGE_M, 45000, 0);

        assertEquals("45.000s\nCanada", result(scores));
        assertEquals(List.of("  World Records loading..."), rows(scores));
    }

    @Test
    public void aTappedRowAndDoneEachCloseTheScreen() {
        ScoresActivity scores = showScores(Events.EVENT_LUGE_M, 45000, 0);
        // Row 1 is the first record; tapping it closes the screen just as Done does.
        shadowOf((ListView) scores.findViewById(R.id.listViewScores)).performItemClick(1);
        assertTrue(scores.isFinishing());

        scores = showScores(Events.EVENT_LUGE_M, 45000, 0);
        scores.findViewById(R.id.buttonDone).performClick();
        assertTrue(scores.isFinishing());
    }
}
