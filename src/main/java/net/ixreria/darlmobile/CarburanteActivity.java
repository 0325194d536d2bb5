/*
 * Screen that only inflates the activity_carburante layout and adds no logic of its own in
 * onCreate.
 */
package net.ixreria.darlmobile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class CarburanteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carburante);
    }
}
