/*
 * Checks the menu screens under Robolectric against the static ConnectBuffer slots and
 * connect.dat. The buffer outlives each test's activities. Tests open later screens from the
 * intent a click started, and they check what was kept by saving to the file and loading it back.
 */
package com.jallarix.worldwintergames2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The menus: start, sport, event, help, country and slope, and the kept settings. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() {
        // The host's part: Robolectric's MediaPlayer plays only media it is told about.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // With no file, LoadConnect zeroes every slot and stops, so each test starts at 0 whatever
        // an earlier test saved.
        new File(Environment.getDataDirectory(), "data/com.jallarix.worldwintergames2018/files/connect.dat").delete();
        ConnectBuffer.LoadConnect();
    }

    private static int flagOf(HomeActivity home) {
        // Gives the drawable resource the country button's background was made from, so the shown
        // flag can be compared with an R.drawable id.
        return shadowOf(home.findViewById(R.id.buttonCountry).getBackground()).getCreatedFromResId();
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startShowsTheSavedCountrysFlagPlaysTheThemeAndBindsBilling() throws Exception {
        ConnectBuffer.setValue(GameData.chosen_country, 2);
        ConnectBuffer.SaveConnect();
        // Saving 2 and then setting memory back to 0 shows that the flag comes from the saved
        // file, not from the value left in memory; index 2 is Germany.
        ConnectBuffer.setValue(GameData.chosen_country, 0);

        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);

        assertEquals(R.drawable.flag_germany, flagOf(home));
        assertTrue(SoundWork.mediaTheme.isPlaying());
        List<ServiceConnection> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        // Polls up to 50 times 100 ms apart, running the main looper each time, because the
        // billing binding may be recorded only after queued work runs.
        for (int i = 0; i < 50 && !bound.contains(home.mServiceConn); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(bound.contains(home.mServiceConn));
    }

    @Test
    public void eachSportShowsItsEventsAndBackReturnsToTheMenuThenCloses() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        int[] events = {R.id.buttonEvent0, R.id.buttonEvent1, R.id.buttonEvent2, R.id.buttonEvent3};
        // Each row gives a sport button, the background the event panel must show, and how many of
        // the four event buttons must be visible; Ski shows all four, Skeleton only buttonEvent0.
        int[][] sports = {
                {R.id.buttonSki, R.drawable.home_ski, 4},
                {R.id.buttonSnowboard, R.drawable.home_snowboard, 2},
                {R.id.buttonSkeleton, R.drawable.home_skeleton, 1},
                {R.id.buttonBobsled, R.drawable.home_bobsled, 2},
                {R.id.buttonAerials, R.drawable.home_aerial, 1},
                {R.id.buttonLuge, R.drawable.home_luge, 2},
                {R.id.buttonLongjump, R.drawable.home_skijump, 1},
        };
        for (int[] sport : sports) {
            home.findViewById(sport[0]).performClick();

            assertEquals(sport[1], shadowOf(home.findViewById(R.id.linearLayoutEvent).getBackground()).getCreatedFromResId());
            for (int i = 0; i < events.length; i++) {
                assertEquals(i < sport[2], home.findViewById(events[i]).getVisibility() == View.VISIBLE);
            }
            // Back from the event panel must bring back the sport buttons, which is checked by
            // finding buttonSki again.
            home.onBackPressed();
            assertTrue(home.findViewById(R.id.buttonSki) != null);
        }

        // A second back from the main menu closes the activity and stops the theme.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertFalse(SoundWork.mediaTheme.isPlaying());
    }

    @Test
    public void anEventButtonStoresTheEventForTheChosenSexAndOpensTheSlopes() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.buttonSki).performClick();

        // options_male_mode is 0 after setUp, so Ski's second event stores EVENT_SKI_SUPERG_W;
        // setting it to 1 makes the same button store EVENT_SKI_SUPERG_M.
        home.findViewById(R.id.buttonEvent1).performClick();
        assertEquals(Events.EVENT_SKI_SUPERG_W.getIndex(), ConnectBuffer.getValue(GameData.chosen_event));
        assertEquals(SlopesActivity.class.getName(), started(home));

        ConnectBuffer.setValue(GameData.options_male_mode, 1);
        home.findViewById(R.id.buttonEvent1).performClick();
        assertEquals(Events.EVENT_SKI_SUPERG_M.getIndex(), ConnectBuffer.getValue(GameData.chosen_event));
    }

    @Test
    public void helpOpensTheHelp() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.buttonHelp).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        TextView text = (TextView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), text.getText().toString());
    }

    @Test
    public void aPickedCountryIsSavedAndShownOnTheMenu() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.buttonCountry).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CountriesActivity.class.getName(), intent.getComponent().getClassName());

        CountriesActivity countries = Robolectric.buildActivity(CountriesActivity.class, intent).setup().get();
        // Row 3 is Norway in country_names, so the flag must become flag_norway and the reloaded
        // slot must hold 3.
        shadowOf((ListView) countries.findViewById(R.id.listViewCountries)).performItemClick(3);
        assertTrue(countries.isFinishing());
        // Delivered as RESULT_CANCELED because CountriesActivity finishes without setting a
        // result; the menu must still refresh its flag.
        shadowOf(home).receiveResult(intent, Activity.RESULT_CANCELED, null);

        assertEquals(R.drawable.flag_norway, flagOf(home));
        ConnectBuffer.LoadConnect();
        assertEquals(3, ConnectBuffer.getValue(GameData.chosen_country));
    }

    @Test
    public void aTappedSlopeIsSavedStopsTheMenuSoundsAndStartsTheGame() {
        // The menu is opened first so its theme is playing when the slope tap is expected to stop
        // it.
        Robolectric.setupActivity(HomeActivity.class);
        SlopesActivity slopes = Robolectric.setupActivity(SlopesActivity.class);

        shadowOf((ListView) slopes.findViewById(R.id.listViewSlopes)).performItemClick(4);

        assertEquals(OpenGLActivity.class.getName(), started(slopes));
        assertFalse(SoundWork.mediaTheme.isPlaying());
        // Reloading from the file shows the slope was saved, not only set in memory.
        ConnectBuffer.LoadConnect();
        assertEquals(4, ConnectBuffer.getValue(GameData.chosen_slope));
    }

    @Test
    public void settingsSurviveARestartAndStartAtZero() {
        // Holds only because setUp's reset left every slot at 0.
        assertEquals(0, ConnectBuffer.getValue(GameData.chosen_event));

        ConnectBuffer.setValue(GameData.chosen_country, 5);
        ConnectBuffer.setValue(GameData.chosen_slope, 7);
        ConnectBuffer.setValue(GameData.chosen_event, Events.EVENT_LUGE_W.getIndex());
        ConnectBuffer.SaveConnect();
        ConnectBuffer.setValue(GameData.chosen_slope, 1);
        // Memory holds 1 after the save, so reading 7 below shows that LoadConnect replaces memory
        // with the file's value.
        ConnectBuffer.LoadConnect();

        assertEquals(5, ConnectBuffer.getValue(GameData.chosen_country));
        assertEquals(7, ConnectBuffer.getValue(GameData.chosen_slope));
        assertEquals(Events.EVENT_LUGE_W.getIndex(), ConnectBuffer.getValue(GameData.chosen_event));
    }
}
