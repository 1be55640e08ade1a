/*
 * Lists fourteen slopes; tapping one stores its zero-based position as chosen_slope, saves it,
 * stops all sounds and starts OpenGLActivity with no transition animation. The static showScores
 * flag makes this screen finish itself whenever it resumes with the value 1.
 */
package com.jallarix.worldwintergames2018;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class SlopesActivity extends Activity {

    ListView listView ;

    /**
     * The position in this array is what gets saved, so "1) Big Sky, Montana" is stored as 0.
     */
    String[] listContent = new String[] {
            "1) Big Sky, Montana",
            "2) Furano, Japan",
            "3) Mammoth, California",
            "4) Whistler, Canada",
            "5) Tignes, France",
            "6) Zermatt, Switzerland",
            "7) Val Gardena, Italy",
            "8) Stowe, Vermont",
            "9) Ruapehu, New Zealand",
            "10) Vail, Colorado",
            "11) St Anton, Austria",
            "12) Las Lenas, Argentina",
            "13) Mt McKinley, Alaska" ,
            "14) Mount Everest, Nepal"
    };

    /**
     * Static, so one value is shared by every instance of this activity; it is read only in
     * onResume.
     */
    public static int showScores = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slopes);

        listView = (ListView) findViewById(R.id.listViewSlopes);
        listView.setClickable(true);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listContent);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                ConnectBuffer.setValue(GameData.chosen_slope, position);
                ConnectBuffer.SaveConnect();

                SoundWork.StopAllSounds();

                ShowActivity();

            }
        });
    } // OnCreate

    public void ShowActivity() {

        Intent intentGame = new Intent(this, OpenGLActivity.class);
        startActivity(intentGame);

        // Passing 0 for both animations switches off the enter and exit transitions.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if ( showScores==1 )
        {
            // Resuming with showScores at 1 closes the slope list instead of showing it again.
            finish();
        }
    }
} // SlopesActivity
