/*
 * Shows one parking lot, looked up by the long extra parking_id, with its name as the title and
 * the name of its parking type.
 */
package com.bridania.master.parking;

import android.os.Bundle;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ParkingTypes;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;

/**
 * The parking lot of the extra parking_id: its name and parking type.
 */
public class ParkingDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parking_detail_activity);
        Parking parking = (Parking) ModelCore.getCore().requestModel(Model.ModelType.PARKING, getIntent().getLongExtra("parking_id", 0));
        // A missing extra reads as 0; if no model is found for the id, the screen closes at once.
        if (parking == null) {
            finish();
            return;
        }
        setTitle(parking.getName());
        // When no type is found, the type field gets null, which a TextView shows as empty text.
        ParkingTypes type = (ParkingTypes) ModelCore.getCore().requestModel(Model.ModelType.PARKING_TYPE, parking.getParkingTypeId());
        ((TextView) findViewById(R.id.parking_name)).setText(parking.getName());
        ((TextView) findViewById(R.id.parking_type)).setText(type != null ? type.getName() : null);
    }
}
