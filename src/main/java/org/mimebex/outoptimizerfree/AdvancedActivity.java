package org.mimebex.outoptimizerfree;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Advanced screen. It ranks the targets by win percentage for the inputs that MainActivity saved,
 * against an opponent on 32 when the underPressure extra is true and on 171 otherwise.
 */
public class AdvancedActivity extends AppCompatActivity {

ArrayList<Optimizer.Results> results = new ArrayList<Optimizer.Results>();

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_advanced);

	// Read the inputs that gotoAdvanced saved
	Constants.RememberedInputsResults rir = new Commons(AdvancedActivity.this).readRememberedInputs();

	// set up the arraylist of results, one per row of the results table
	Optimizer optimizer = new Optimizer(AdvancedActivity.this);
	TableLayout table = findViewById(R.id.results);
	for (int i = 0; i < table.getChildCount(); i++) {
		TableRow row = (TableRow) table.getChildAt(i);
		results.add(optimizer.new Results((TextView) row.getChildAt(0), (TextView) row.getChildAt(1),
				(TextView) row.getChildAt(2), (TextView) row.getChildAt(3), (TextView) row.getChildAt(4)));
	}

	// Free version is NOT allowed to exceed 70 initial remaining points
	if (rir.initialRemainingPoints > 70) {
		results.get(0).results4.setText("Free version is limited to 70 remaining points.");
	} else {
		// The skill level is passed twice, as on the main screen.
		int hisRemainingPoints = getIntent().getBooleanExtra("underPressure", true) ? 32 : 171;
		optimizer.updateWinPctByTarget(rir.boardType, rir.bullType, rir.outType, rir.initialDartsInHand,
				rir.initialRemainingPoints, rir.skillLevel, hisRemainingPoints, rir.skillLevel, results);
	}
}
}
