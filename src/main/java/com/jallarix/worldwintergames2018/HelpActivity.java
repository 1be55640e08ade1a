/*
 * Only inflates R.layout.help; it reads and writes no ConnectBuffer slot.
 */
package com.jallarix.worldwintergames2018;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows how to play.
 */
public class HelpActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }
}
