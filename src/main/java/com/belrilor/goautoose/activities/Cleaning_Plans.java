/*
 * Lists the car-wash plans from a string resource in a spinner, shows the selected plan's monthly
 * amount, and on Book Now opens Cleaning_BookNow with the car type, the referrer id and the amount
 * cut out of the selected entry. The spinner's positions line up with the plans array because its
 * adapter is built from that same array, which both listeners index.
 */
package com.belrilor.goautoose.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrilor.goautoose.R;

/**
 * Car-wash plans: the user picks a car type with its monthly amount and may give a referrer id,
 * then Cleaning_BookNow opens with car_type, referrerID and subscription_amount.
 */
public class Cleaning_Plans extends AppCompatActivity {
    public Spinner carTypeSpinner;
    public EditText referrerET;
    public TextView amountTV;
    public Button bookNowBT;
    // each plan reads "<car type> - <monthly amount>", e.g. "Hatchback - 999"
    public String[] plans;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaning_plans);

        carTypeSpinner = findViewById(R.id.cleaningplans_cartypeSP);
        referrerET = findViewById(R.id.cleaningplans_referrerET);
        amountTV = findViewById(R.id.cleaningplans_amountTV);
        bookNowBT = findViewById(R.id.cleaningplans_booknowBT);

        plans = getResources().getStringArray(R.array.cleaning_plans);
        carTypeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, plans));
        carTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every entry must contain " - " or index 1 throws; "Hatchback - 999" shows the
                // rupee symbol, a space, then "999/Month".
                amountTV.setText(getResources().getString(R.string.rupee_symbol) + " " + plans[position].split(" - ")[1].trim() + "/Month");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bookNowBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the selection at click time, independently of the item listener, and
                // splits it the same way.
                String[] plan = plans[carTypeSpinner.getSelectedItemPosition()].split(" - ");
                // Cleaning_BookNow shows the id as "GoAuto" + id, so a typed code loses that prefix
                String referrerId = referrerET.getText().toString().trim().replaceFirst("^GoAuto", "");

                Intent bookNow = new Intent(Cleaning_Plans.this, Cleaning_BookNow.class);
                bookNow.putExtra("car_type", plan[0].trim());
                bookNow.putExtra("referrerID", referrerId);
                bookNow.putExtra("subscription_amount", plan[1].trim());
                startActivity(bookNow);
            }
        });
    }
}
