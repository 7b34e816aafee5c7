/*
 * Shows the titles from one string array resource in a list and, when a row is tapped, starts
 * LoaderActivity with five extras. The extras are the entries at the tapped position in five
 * parallel string arrays, so each array must have at least as many entries as the titles array.
 */
package com.altalor.modsbedwarsmap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The list of items. Picking one opens LoaderActivity with the item's five extras.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k7rqvzhe2n);

        // The five arrays are read as parallel columns, where index i in each describes one item.
        // Only titles feeds the list, so a shorter array would throw
        // ArrayIndexOutOfBoundsException when a later row is tapped.
        final String[] keys = getResources().getStringArray(R.array.Hq5vbnrkxe);
        final String[] titles = getResources().getStringArray(R.array.Tjw8cfyzqo2l);
        final String[] subtitles = getResources().getStringArray(R.array.nbx4gqmuti);
        final String[] descriptions = getResources().getStringArray(R.array.Pzlr7wqe3j);
        final String[] fileNames = getResources().getStringArray(R.array.dv9kmsyh2fa);

        ListView listView = findViewById(R.id.Gx4tnw0ybq);
        // The adapter shows titles in array order, so the click position indexes all five arrays
        // directly.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // MainActivity.this is needed here because plain this would be the anonymous
                // listener, not a Context.
                Intent intent = new Intent(MainActivity.this, LoaderActivity.class);
                // These extra names are the same five, in the same order, that AppTest lists in
                // KEYS and checks against the item's values.
                intent.putExtra("Y6bgdh01xsd", keys[position]);
                intent.putExtra("Mpnq2s3hqdu3ga", titles[position]);
                intent.putExtra("Pier7sq", subtitles[position]);
                intent.putExtra("adna87ds", descriptions[position]);
                intent.putExtra("R5k402o1ddw84qx", fileNames[position]);
                startActivity(intent);
            }
        });
    }
}
