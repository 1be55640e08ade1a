/*
 * Lists ConnectBuffer.country_names and, on a tap, writes the tapped row's position to the
 * chosen_country slot, saves every slot to connect.dat and finishes without setting a result.
 */
package com.jallarix.worldwintergames2018;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Country picker. Tapping a country saves it and returns to the menu.
 */
public class CountriesActivity extends Activity {

    ListView listView ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.countries);

        listView = (ListView) findViewById(R.id.listViewCountries);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ConnectBuffer.country_names));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The position indexes country_names directly, so row 3 stores Norway; the adapter
                // must keep that array's order.
                ConnectBuffer.setValue(GameData.chosen_country, position);
                ConnectBuffer.SaveConnect();

                finish();
            }
        });
    }
}
