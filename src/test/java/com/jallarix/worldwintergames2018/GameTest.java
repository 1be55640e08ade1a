/*
 * Drives the app under Robolectric from the menu to a finished run. It builds each next activity
 * from the intent the previous one started and calls the renderer's callbacks by hand in place of
 * a GL thread. The second test checks that a game activity's Timer threads end once it is
 * destroyed. Robolectric's MediaPlayer is told to treat every source as 1000 ms long so the sounds
 * can play.
 */
package com.jallarix.worldwintergames2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Playing an event. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Test
    public void aTimedRunEndsTheGameAndOpensTheResults() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        home.findViewById(R.id.buttonSki).performClick();
        home.findViewById(R.id.buttonEvent0).performClick();
        // Each earlier screen is paused before the next one opens, as on a device; the later
        // resume calls are where the finished game has to close the slopes screen and lead the
        // menu to ScoresActivity.
        homeController.pause();
        ActivityController<SlopesActivity> slopesController =
                Robolectric.buildActivity(SlopesActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        SlopesActivity slopes = slopesController.get();
        shadowOf((ListView) slopes.findViewById(R.id.listViewSlopes)).performItemClick(0);
        slopesController.pause();
        OpenGLActivity game = Robolectric.buildActivity(OpenGLActivity.class, shadowOf(slopes).getNextStartedActivity())
                .setup().get();
        // The game view and, the game not being unlocked, the ad banner over it.
        assertEquals(2, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());

        // What Android's GL thread does once the surface is there.
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        // Reflection is needed because GLSurfaceView keeps the renderer in the private mRenderer
        // field with no getter.
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(game.openglView);
        renderer.onSurfaceChanged(null, 480, 800);
        // Loads the first texture name and id reported by OpenGL2Lib; 0 would mean the asset could
        // not be opened.
        assertNotEquals(0, new GLTexture(game).loadOneTexture(OpenGL2Lib.nativeGetValues()[0], OpenGL2Lib.nativeGetTexIds()[0]));

        game.openglView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        Thread.sleep(300);
        renderer.onDrawFrame(null);
        assertTrue(SoundWork.mediaSkiing.isPlaying());
        game.openglView.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 100, 100, 0));
        // Polls up to 50 times 20 ms apart, about one second, for task_back_to_menu to become
        // nonzero; the frame drawn after that is what must finish the game activity.
        for (int i = 0; i < 50 && ConnectBuffer.getValue(GameData.task_back_to_menu) == 0; i++) {
            Thread.sleep(20);
        }
        renderer.onDrawFrame(null);

        assertTrue(game.isFinishing());
        slopesController.resume();
        assertTrue(slopes.isFinishing());
        homeController.resume();
        assertEquals(ScoresActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ConnectBuffer.getValue(GameData.game_mseconds) > 0);
    }

    /**
     * Finds java.util.Timer threads by their default "Timer-" name prefix; a Timer given its own
     * thread name would be missed.
     */
    private static Set<Thread> timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-"))
                .collect(Collectors.toSet());
    }

    @Test
    public void aClosedGameLeavesNoTimerRunning() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.setupActivity(HomeActivity.class);
        // Threads already alive before the game opens are removed from the set, so only timers
        // started by the game activity are checked.
        Set<Thread> before = timerThreads();
        ActivityController<OpenGLActivity> controller = Robolectric.buildActivity(OpenGLActivity.class).setup();
        Set<Thread> gameTimers = timerThreads();
        gameTimers.removeAll(before);
        assertFalse(gameTimers.isEmpty());
        controller.pause().stop().destroy();
        for (Thread thread : gameTimers) {
            // Waits up to a second for each thread, since a cancelled Timer's thread ends only
            // after it sees the cancel.
            thread.join(1000);
            assertFalse(thread.isAlive());
        }
    }
}
