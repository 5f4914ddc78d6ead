/*
 * Drives the main screen of a darts checkout calculator. It restores the last saved inputs through
 * Commons, shows them in radio groups, a points field and a skill slider, and hands them to an
 * Optimizer that fills ten rows of five result cells. Every input handler follows the same path:
 * it updates the matching field, saves all inputs through commons.writeRememberedInputs, clears
 * the result rows, then either shows the 70-point limit message in the top row or re-checks
 * whether the Calculate button may be enabled. Board type governs the other two groups: steel tip
 * forces split bull and double out and locks those groups, while soft tip restores the choices
 * kept in softTipBullType and softTipOutType. Help labels, the all-outs label and each row's fifth
 * cell open popups through showPopup, shown below a label of this screen.
 */
package org.mimebex.outoptimizerfree;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import io.doorbell.android.Doorbell;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps the current inputs in fields that every listener reads and writes. The Constants enums
 * describe the game, and the R ids tie these fields to the views of activity_main.
 */
public class MainActivity extends AppCompatActivity {
	
private RadioGroup radioGroupDartsInHand;
private RadioGroup radioGroupBoardType;
private RadioGroup radioGroupBullType;
private RadioGroup radioGroupOutType;
private EditText txtPointsRemaining;
private SeekBar seekBarSkillLevel;
private TextView dartsPerGame;
private TextView pointsPerRound;

private Button btnRecommendations;
private TextView advanced;

/**
 * Created first in onCreate, before anything reads or writes the stored inputs. Every handler
 * saves the full set of inputs through it, not just the value that changed.
 */
Commons commons;

/**
 * Ten rows of result cells, filled in onCreate. Index 0 is the top row, and its fourth cell also
 * shows the 70-point limit message.
 */
ArrayList<Optimizer.Results> results = new ArrayList<Optimizer.Results>();

private TextView boardTypeHelp, bullTypeHelp, outTypeHelp, dartsRemainingHelp, recommendationsHelp, expandTargetHelp;
private TextView allOutsHelp, underPressureHelp, txtAllOuts;
private TextView skillLevelHelp;

/**
 * Last checked id of each radio group. The listeners and the board-type logic keep these in step
 * with the groups.
 */
private int radioCheckedId = R.id.radio3;
private int radioCheckedIdBoardType = R.id.radioSteelTip;
private int radioCheckedIdBullType = R.id.radioSplitBull;
private int radioCheckedIdOutType = R.id.radioDoubleOut;

/**
 * Formats with one decimal place and at least one integer digit, so 7 shows as 7.0 and 0.46 as
 * 0.5.
 */
DecimalFormat myFormatter1 = new DecimalFormat("###########0.0");

/**
 * The one Optimizer that handlers use to clear, calculate and expand results. Results is an inner
 * class of Optimizer, so each row in onCreate is created through its own Optimizer instance
 * instead.
 */
Optimizer optimizer;

/**
 * Maps board, bull and out type to a list indexed by skill level. setSkillLevel reads the entry at
 * index skillLevel, so each list must cover every slider position.
 */
Map<Constants.BoardType, Map<Constants.BullType, Map<Constants.OutType, ArrayList<Constants.SkillLevel>>>> skillLevels;

/**
 * Active game settings passed to the optimizer. These defaults hold until setRememberedInputs
 * replaces them with stored values.
 */
private Constants.BoardType boardType = Constants.BoardType.STEELTIP;
private Constants.BullType bullType = Constants.BullType.SPLITBULL;
private Constants.OutType outType = Constants.OutType.DOUBLE;

/**
 * Remembered soft-tip choices, kept apart from bullType and outType. Switching to steel tip forces
 * split bull and double out, and these fields keep the soft-tip choices so a later switch back can
 * restore them.
 */
private Constants.BullType softTipBullType = Constants.BullType.FATBULL;
private Constants.OutType softTipOutType = Constants.OutType.OPEN;

/**
 * Darts in hand, set from the radio group to 1, 2, 3 or 6. onCreate raises a stored value below 2
 * to 2.
 */
private int initialDartsInHand = 3;
/**
 * Remaining points typed by the user, or 0 while nothing has been entered. The second value is set
 * only by the under-pressure checkbox and is passed to the optimizer unchanged.
 */
private int initialRemainingPoints = 0, initialRemainingPoints2 = 32;

/**
 * Slider position, used directly as an index into the skill-level lists.
 */
private int skillLevel = 4;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_main);

	commons = new Commons(MainActivity.this);

	// Read memory variables to remember last used settings
	Constants.RememberedInputsResults rir = commons.readRememberedInputs();
	// Stored inputs are applied before any view is set up, so the radio checks below show them.
	setRememberedInputs(rir);

	// A fixed board type overrides the remembered one. The bull and out types are then settled by
	// the steel-tip block further down.
	if (Constants.fixedBoardType != null) {
		if (Constants.fixedBoardType.equals(Constants.BoardType.STEELTIP)) {
			this.boardType = Constants.BoardType.STEELTIP;
		} else if (Constants.fixedBoardType.equals(Constants.BoardType.SOFTTIP)) {
			this.boardType = Constants.BoardType.SOFTTIP;
		}
	}

	// Set boardType radio buttons
	radioGroupBoardType = findViewById(R.id.radioGroupBoardType);
	if (boardType.equals(Constants.BoardType.STEELTIP)) {
		radioGroupBoardType.check(R.id.radioSteelTip);
	} else if (boardType.equals(Constants.BoardType.SOFTTIP)) {
		radioGroupBoardType.check(R.id.radioSoftTip);
	}

	// With a fixed board type, neither board option can be changed.
	if (Constants.fixedBoardType != null) {
		if (Constants.fixedBoardType.equals(Constants.BoardType.STEELTIP)){
			for (int i = 0; i < radioGroupBoardType.getChildCount(); i++) {
				radioGroupBoardType.getChildAt(i).setEnabled(false);
			}
		} else if (Constants.fixedBoardType.equals(Constants.BoardType.SOFTTIP)) {
			for (int i = 0; i < radioGroupBoardType.getChildCount(); i++) {
				radioGroupBoardType.getChildAt(i).setEnabled(false);
			}
		}
	}

	// Set bullType radio buttons
	radioGroupBullType = findViewById(R.id.radioGroupBullType);
	// These check calls run before the listeners are attached. They set the view state without
	// triggering saves or clearing results.
	if (bullType.equals(Constants.BullType.SPLITBULL)) {
		radioGroupBullType.check(R.id.radioSplitBull);
	} else if (bullType.equals(Constants.BullType.FATBULL)) {
		radioGroupBullType.check(R.id.radioFatBull);
	}

	// Set outType radio buttons
	radioGroupOutType = findViewById(R.id.radioGroupOutType);
	if (outType.equals(Constants.OutType.DOUBLE)) {
		radioGroupOutType.check(R.id.radioDoubleOut);
	} else if (outType.equals(Constants.OutType.MASTER)) {
		radioGroupOutType.check(R.id.radioMasterOut);
	} else if (outType.equals(Constants.OutType.OPEN)) {
		radioGroupOutType.check(R.id.radioOpenOut);
	}

	// Steel tip plays split bull and double out, so both groups are set to those buttons and every
	// button in them is disabled.
	if (boardType.equals(Constants.BoardType.STEELTIP)) {
		radioGroupBullType.check(R.id.radioSplitBull);
		radioCheckedIdBullType = R.id.radioSplitBull;
		for (int i = 0; i < radioGroupBullType.getChildCount(); i++) {
			radioGroupBullType.getChildAt(i).setEnabled(false);
		}
		bullType = Constants.BullType.SPLITBULL;

		radioGroupOutType.check(R.id.radioDoubleOut);
		radioCheckedIdOutType = R.id.radioDoubleOut;
		for (int i = 0; i < radioGroupOutType.getChildCount(); i++) {
			radioGroupOutType.getChildAt(i).setEnabled(false);
		}
	}

	// Set up for initial remaining points
	txtPointsRemaining = findViewById(R.id.txtPointsRemaining);
	// Only a positive stored value is shown, so on a first run the field stays empty.
	if (initialRemainingPoints > 0) {
		txtPointsRemaining.setText(Integer.toString(initialRemainingPoints), TextView.BufferType.EDITABLE);
	}
  txtPointsRemaining.requestFocus();

	// Set up for initial darts in hand radio buttons
	if (initialDartsInHand<2) {
		// A stored 0 or 1 becomes 2 here, before the matching radio button is checked. A value
		// other than 2, 3 or 6 leaves the group as the layout set it.
		initialDartsInHand = 2;
	}
	radioGroupDartsInHand = findViewById(R.id.radioGroupDartsInHand);
	if (initialDartsInHand == 1){
		radioGroupDartsInHand.check(R.id.radio1);
	} else if (initialDartsInHand == 2){
		radioGroupDartsInHand.check(R.id.radio2);
	} else if (initialDartsInHand == 3){
		radioGroupDartsInHand.check(R.id.radio3);
	} else if (initialDartsInHand == 6){
		radioGroupDartsInHand.check(R.id.radio6);
	}

	// Set up for skillLevel slider
	seekBarSkillLevel = findViewById(R.id.seekBarSkillLevel);
	// Set before the change listener is attached, so this does not save or clear anything.
	seekBarSkillLevel.setProgress(skillLevel);

	dartsPerGame = findViewById(R.id.dartsPerGame);
	pointsPerRound = findViewById(R.id.pointsPerRound);

	// set up the arraylist of results
	results.add(new Optimizer(MainActivity.this).new Results(findViewById(R.id.result11),
			findViewById(R.id.result12), findViewById(R.id.result13),
			findViewById(R.id.result14), findViewById(R.id.result15)));
	results.add(new Optimizer(MainActivity.this).new Results(findViewById(R.id.result21),
			findViewById(R.id.result22), findViewById(R.id.result23),
			findViewById(R.id.result24), findViewById(R.id.result25)));
	results.add(new Optimizer(MainActivity.this).new Results(findViewById(R.id.result31),
			findViewById(R.id.result32), findViewById(R.id.result33),
			findViewById(R.id.result34), findViewById(R.id.result35)));
	results.add(new Optimizer(MainActivity.this).new Results(findViewById(R.id.result41),
			findViewById(R.id.result42), findViewById(R.id.result43),
			findViewById(R.id.result44), findViewById(R.id.result45)));
	results.add(new Optimizer(MainActivity.this).new Results(findViewById(R.id.result51),
			findViewById(R.id.result52), findViewById(R.id.result53),
			findViewById(R.id.result54), findViewById(R.id.result55)));
	results.add(new Optimizer(MainActivity.this).new Results(findViewById(R.id.result61),
			findViewById(R.id.result62), findViewById(R.id.result63),
			findViewById(R.id.result64), findViewById(R.id.result65)));
	results.add(new Optimizer(MainActivity.this).new Results(findViewById(R.id.result71),
			findViewById(R.id.result72), findViewById(R.id.result73),
			findViewById(R.id.result74), findViewById(R.id.result75)));
	results.add(new Optimizer(MainActivity.this).new Results(findViewById(R.id.result81),
			findViewById(R.id.result82), findViewById(R.id.result83),
			findViewById(R.id.result84), findViewById(R.id.result85)));
	results.add(new Optimizer(MainActivity.this).new Results(findViewById(R.id.result91),
			findViewById(R.id.result92), findViewById(R.id.result93),
			findViewById(R.id.result94), findViewById(R.id.result95)));
	results.add(new Optimizer(MainActivity.this).new Results(findViewById(R.id.result101),
			findViewById(R.id.result102), findViewById(R.id.result103),
			findViewById(R.id.result104), findViewById(R.id.result105)));


	boardTypeHelp = findViewById(R.id.boardTypeHelp);
	bullTypeHelp = findViewById(R.id.bullTypeHelp);
	outTypeHelp = findViewById(R.id.outTypeHelp);
	dartsRemainingHelp = findViewById(R.id.dartsRemainingHelp);
	skillLevelHelp = findViewById(R.id.skillLevelHelp);
	recommendationsHelp = findViewById(R.id.recommendationsHelp);
	underPressureHelp = findViewById(R.id.underPressureHelp);
	txtAllOuts = findViewById(R.id.txtAllOuts);

	btnRecommendations = findViewById(R.id.btnRecommendations);
	// First check of the button, using the restored points. The last block of onCreate repeats it
	// after the 70-point test.
	enableRecommendationsButton();

	// Read the percentages by skill level
	skillLevels = commons.readPctsBySkillLevel();

	// Displays the values associated with the current skill level
	setSkillLevel();	// uses logic external to this SeekBar event

	// Instantiate the optimizer
	optimizer = new Optimizer(MainActivity.this);

	// Set listener for the seekBarSkillLevel gesture event
	seekBarSkillLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		// While the user tugs on the seekBarSkillLevel knob...
		@Override
		public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
			// Progress values map straight to list indices in skillLevels.
			skillLevel = progressValue;
			// write the current inputs (including skillLevel) to memory
			commons.writeRememberedInputs(skillLevel, initialRemainingPoints, initialDartsInHand,
					boardType, bullType, outType, softTipBullType, softTipOutType);
			// Runs after the save, so the shown averages use the new level. Results are then
			// cleared because they were computed for the old level.
			setSkillLevel();
			optimizer.clearResults(results);
			// Above 70 points the top row shows the limit message and the button is not
			// re-checked. At 70 or below, enableRecommendationsButton decides the button state.
			if (initialRemainingPoints > 70) {
				results.get(0).results4.setText("Free version is limited to 70 remaining points.");
			} else {
				enableRecommendationsButton();
			}
		}

		// Required by SeekBarListener
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// Required by SeekBarListener
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	});

	// Set up listener for the radioGroupDartsInHand radio buttons
	radioGroupDartsInHand.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A checked id that is none of the four buttons leaves initialDartsInHand unchanged.
			radioCheckedId = checkedId;
			if (radioCheckedId == R.id.radio1){
				initialDartsInHand = 1;
			} else if (radioCheckedId == R.id.radio2){
				initialDartsInHand = 2;
			} else if (radioCheckedId == R.id.radio3){
				initialDartsInHand = 3;
			} else if (radioCheckedId == R.id.radio6){
				initialDartsInHand = 6;
			}
			// write the current inputs (including initialDartsInHand) to memory
			commons.writeRememberedInputs(skillLevel, initialRemainingPoints, initialDartsInHand,
					boardType, bullType, outType, softTipBullType, softTipOutType);
			// Results computed for a different dart count no longer apply, so they are cleared.
			optimizer.clearResults(results);
			if (initialRemainingPoints > 70) {
				results.get(0).results4.setText("Free version is limited to 70 remaining points.");
			} else {
				enableRecommendationsButton();
			}
		}
	});

	// Set up listener for the radioGroupBoardType radio buttons
	radioGroupBoardType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Choosing a board type rewrites bullType and outType through check calls on the other
			// two groups. Those calls fire the bull and out listeners, which also save and clear.
			radioCheckedIdBoardType = checkedId;
			if (radioCheckedIdBoardType == R.id.radioSteelTip) {
				// boardType is set before the check calls. The bull and out listeners those calls
				// fire then see STEELTIP and do not copy the forced values into softTipBullType
				// and softTipOutType.
				boardType = Constants.BoardType.STEELTIP;
				radioGroupBullType.check(R.id.radioSplitBull);
				radioCheckedIdBullType = R.id.radioSplitBull;
				for (int i = 0; i < radioGroupBullType.getChildCount(); i++) {
					radioGroupBullType.getChildAt(i).setEnabled(false);
				}
				bullType = Constants.BullType.SPLITBULL;

				radioGroupOutType.check(R.id.radioDoubleOut);
				radioCheckedIdOutType = R.id.radioDoubleOut;
				for (int i = 0; i < radioGroupOutType.getChildCount(); i++) {
					radioGroupOutType.getChildAt(i).setEnabled(false);
				}
				outType = Constants.OutType.DOUBLE;
				// write the current inputs (including boardType, bull/outType) to memory
				commons.writeRememberedInputs(skillLevel, initialRemainingPoints, initialDartsInHand,
						boardType, bullType, outType, softTipBullType, softTipOutType);
			} else if (radioCheckedIdBoardType == R.id.radioSoftTip) {
				// boardType is switched first. The bull and out listeners fired by the check calls
				// below then copy the restored choices back into the soft-tip fields, which leaves
				// them unchanged.
				boardType = Constants.BoardType.SOFTTIP;

				// Set the bulltype
				if (softTipBullType.equals(Constants.BullType.FATBULL)) {
					radioGroupBullType.check(R.id.radioFatBull);
					radioCheckedIdBullType = R.id.radioFatBull;
					for (int i = 0; i < radioGroupBullType.getChildCount(); i++) {
						radioGroupBullType.getChildAt(i).setEnabled(true);
					}
					bullType = Constants.BullType.FATBULL;
				} else {
					radioGroupBullType.check(R.id.radioSplitBull);
					radioCheckedIdBullType = R.id.radioFatBull;
					for (int i = 0; i < radioGroupBullType.getChildCount(); i++) {
						radioGroupBullType.getChildAt(i).setEnabled(true);
					}
					bullType = Constants.BullType.SPLITBULL;
				}
				// Set the outtype
				if (softTipOutType.equals(Constants.OutType.OPEN)) {
					radioGroupOutType.check(R.id.radioOpenOut);
					radioCheckedIdOutType = R.id.radioOpenOut;
					for (int i = 0; i < radioGroupOutType.getChildCount(); i++) {
						radioGroupOutType.getChildAt(i).setEnabled(true);
					}
					outType = Constants.OutType.OPEN;
				} else if (softTipOutType.equals(Constants.OutType.DOUBLE)) {
					radioGroupOutType.check(R.id.radioDoubleOut);
					radioCheckedIdOutType = R.id.radioDoubleOut;
					for (int i = 0; i < radioGroupOutType.getChildCount(); i++) {
						radioGroupOutType.getChildAt(i).setEnabled(true);
					}
					outType = Constants.OutType.DOUBLE;
				} else {
					radioGroupOutType.check(R.id.radioMasterOut);
					radioCheckedIdOutType = R.id.radioMasterOut;
					for (int i = 0; i < radioGroupOutType.getChildCount(); i++) {
						radioGroupOutType.getChildAt(i).setEnabled(true);
					}
					outType = Constants.OutType.MASTER;
				}
				// write the current inputs (including boardType, bull/outType) to memory
				commons.writeRememberedInputs(skillLevel, initialRemainingPoints, initialDartsInHand,
						boardType, bullType, outType, softTipBullType, softTipOutType);
			}
			// Runs after both branches, so the darts-per-game and points-per-round figures match
			// the new combination of board, bull and out type.
			setSkillLevel();
			// write the current inputs (including boardType, bull/outType) to memory
			commons.writeRememberedInputs(skillLevel, initialRemainingPoints, initialDartsInHand,
					boardType, bullType, outType, softTipBullType, softTipOutType);
			optimizer.clearResults(results);
			if (initialRemainingPoints > 70) {
				results.get(0).results4.setText("Free version is limited to 70 remaining points.");
			} else {
				enableRecommendationsButton();
			}
		}
	});

	// Set up listener for the radioGroupBullType radio buttons
	radioGroupBullType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A checked id that is neither bull button leaves bullType as it was.
			radioCheckedIdBullType = checkedId;
			if (radioCheckedIdBullType == R.id.radioSplitBull){
				bullType = Constants.BullType.SPLITBULL;
			} else if (radioCheckedIdBullType == R.id.radioFatBull){
				bullType = Constants.BullType.FATBULL;
			}
			// Only soft-tip choices are remembered separately. On steel tip the buttons are
			// disabled, so checks there come from code such as the board listener.
			if (boardType.equals(Constants.BoardType.SOFTTIP)) {
				softTipBullType = bullType;
			}
			setSkillLevel();
			// write the current inputs (including bullType) to memory
			commons.writeRememberedInputs(skillLevel, initialRemainingPoints, initialDartsInHand,
					boardType, bullType, outType, softTipBullType, softTipOutType);
			optimizer.clearResults(results);
			if (initialRemainingPoints > 70) {
				results.get(0).results4.setText("Free version is limited to 70 remaining points.");
			} else {
				enableRecommendationsButton();
			}
		}
	});

	// Set up listener for the radioGroupOutType radio buttons
	radioGroupOutType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A checked id that is none of the three out buttons leaves outType as it was.
			radioCheckedIdOutType = checkedId;
			if (radioCheckedIdOutType == R.id.radioDoubleOut){
				outType = Constants.OutType.DOUBLE;
			} else if (radioCheckedIdOutType == R.id.radioMasterOut){
				outType = Constants.OutType.MASTER;
			} else if (radioCheckedIdOutType == R.id.radioOpenOut){
				outType = Constants.OutType.OPEN;
			}
			// Same rule as for bull type: only a soft-tip choice updates the remembered soft-tip
			// value.
			if (boardType.equals(Constants.BoardType.SOFTTIP)) {
				softTipOutType = outType;
			}
			setSkillLevel();
			// write the current inputs (including outType) to memory
			commons.writeRememberedInputs(skillLevel, initialRemainingPoints, initialDartsInHand,
					boardType, bullType, outType, softTipBullType, softTipOutType);
			optimizer.clearResults(results);
			if (initialRemainingPoints > 70) {
				results.get(0).results4.setText("Free version is limited to 70 remaining points.");
			} else {
				enableRecommendationsButton();
			}
		}
	});

	// Set up help running the popups
	boardTypeHelp.setOnClickListener(mClickListener);
	bullTypeHelp.setOnClickListener(mClickListener);
	outTypeHelp.setOnClickListener(mClickListener);
	dartsRemainingHelp.setOnClickListener(mClickListener);
	skillLevelHelp.setOnClickListener(mClickListener);
	recommendationsHelp.setOnClickListener(mClickListener);
	underPressureHelp.setOnClickListener(mClickListener);
	txtAllOuts.setOnClickListener(mClickListener);
	// Only the fifth cell of each row expands a result. The other four cells get no listener.
	for (Optimizer.Results res : results) {
		res.results5.setOnClickListener(mClickListener);
	}

	// The points field is read on each key event it receives.
	txtPointsRemaining.setOnKeyListener(mKeyListener);

	// Applies the 70-point limit to the restored value once all views and listeners exist.
	if (initialRemainingPoints > 70) {
		results.get(0).results4.setText("Free version is limited to 70 remaining points.");
	} else {
		enableRecommendationsButton();
	}
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.menu_main, menu);
	// Returning true makes the inflated menu visible.
	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// Defaults for the three ids. Each case below overwrites the ones it needs.
	int layoutId=-1, buttonId=-1, layoutTextId=-1;
	String optionalStringArgument = null;

	// Handle item selection
	switch (item.getItemId()) {
		case R.id.features:
			// With a fixed board type, the features popup describes only that board.
			if (Constants.fixedBoardType != null) {
				if (Constants.fixedBoardType.equals(Constants.BoardType.STEELTIP)) {
					layoutId = R.layout.popup_features_steel;
					buttonId = R.id.dismissFeaturesSteel;
				} else if (Constants.fixedBoardType.equals(Constants.BoardType.SOFTTIP)) {
					layoutId = R.layout.popup_features_soft;
					buttonId = R.id.dismissFeaturesSoft;
				}
			} else {
				layoutId = R.layout.popup_features;
				buttonId = R.id.dismissFeatures;
			}
			// All three menu popups are shown below the board type label.
			layoutTextId = R.id.lblBoardType;
			showPopup(layoutId, buttonId, layoutTextId, optionalStringArgument);
			return true;
		case R.id.assumptions:
			layoutId = R.layout.popup_assumptions;
			buttonId = R.id.dismissAssumptions;
			layoutTextId = R.id.lblBoardType;
			showPopup(layoutId, buttonId, layoutTextId, optionalStringArgument);
			return true;
		case R.id.endorsements:
			layoutId = R.layout.popup_endorsements;
			buttonId = R.id.dismissEndorsements;
			layoutTextId = R.id.lblBoardType;
			showPopup(layoutId, buttonId, layoutTextId, optionalStringArgument);
			return true;
		case R.id.rating:
			gotoRating();
			return true;
		case R.id.feedback:
			// Opens the feedback dialog from the Doorbell library, passing this activity together
			// with the id and key shown.
			Doorbell feedbackDialog = new Doorbell(this, 0L, "YOUR_DOORBELL_API_KEY");
			feedbackDialog.show();
			return true;
		default:
			// Other items go to the framework handler.
			return super.onOptionsItemSelected(item);
	}
}

/**
 * Enables the button only for 2 to 501 points: 0 (nothing typed) or 1 disables it, while 2 enables
 * it. Apart from the first call in onCreate, callers run this only when points are 70 or less.
 */
private void enableRecommendationsButton() {
	if (initialRemainingPoints >= 2 && initialRemainingPoints <=501) {
		btnRecommendations.setEnabled(true);
	} else {
		btnRecommendations.setEnabled(false);
	}
}

/**
 * Inflates layoutId into a popup and makes buttonId inside it dismiss the popup. It fills in the
 * detail or all-outs text when given, shows the popup below the activity view layoutTextId, then
 * wires any help link inside the popup to mClickListener, so help can open from within a popup.
 */
private void showPopup(int layoutId, int buttonId, int layoutTextId, String optionalStringArgument) {
	// Inflate the layout of the popup window
	LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	// Inflated without a parent, so the popup's size comes from its own content through
	// WRAP_CONTENT.
	final View popupView = inflater.inflate(layoutId, null);
	// Create the popup window
	int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	int height = ViewGroup.LayoutParams.WRAP_CONTENT;
 	// Width and height both wrap the content, so the popup is only as large as its layout needs.
 	final PopupWindow popupWindow = new PopupWindow(popupView, width, height);
 	// Touching outside of the popup window dismisses it
 	popupWindow.setOutsideTouchable(true);
	// Set popup window to have focus
	popupWindow.setFocusable(true);
	// Dismiss the popup window when the Button is pressed
	Button btnDismiss = popupView.findViewById(buttonId);
	btnDismiss.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
		}
	});
	// Only these two layouts take text. A null argument leaves the layout's own text in place.
	if (layoutId == R.layout.popup_detail) {
		if (optionalStringArgument != null) {
			TextView tv = popupWindow.getContentView().findViewById(R.id.singleOutDetail);
			tv.setText(optionalStringArgument);
		}
	} else if (layoutId == R.layout.popup_allouts) {
		if (optionalStringArgument != null) {
			TextView tv = popupWindow.getContentView().findViewById(R.id.allOutsDetail);
			tv.setText(optionalStringArgument);
		}
	}
	// The anchor is looked up in the activity's layout, not in the popup, so layoutTextId must be
	// a view on this screen.
	View anchor = findViewById(layoutTextId);
	popupWindow.showAsDropDown(anchor, 0, 0);

	// Set up nested dialog running the popups
	if (layoutId == R.layout.popup_allouts) {
		allOutsHelp = popupWindow.getContentView().findViewById(R.id.allOutsHelp);
		allOutsHelp.setOnClickListener(mClickListener);
	} else if (layoutId == R.layout.popup_detail) {
		expandTargetHelp = popupWindow.getContentView().findViewById(R.id.expandTargetHelp);
		expandTargetHelp.setOnClickListener(mClickListener);
	}
}

/**
 * Runs for each key event the points field receives. It clears results, re-reads the field, saves
 * the inputs and re-applies the 70-point limit.
 */
private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (v.getId()) {
			case R.id.txtPointsRemaining:

				optimizer.clearResults(results);

				// An empty field keeps the previous value, so deleting all digits does not reset
				// initialRemainingPoints to 0.
				if (!txtPointsRemaining.getText().toString().equals("")) {
					initialRemainingPoints = Integer.parseInt(txtPointsRemaining.getText().toString());
				}

				// Write the typed initialRemainingPoints to memory
				commons.writeRememberedInputs(skillLevel, initialRemainingPoints, initialDartsInHand,
						boardType, bullType, outType, softTipBullType, softTipOutType);

				// Free version is NOT allowed to exceed 70 initial remaining points
				if (initialRemainingPoints > 70) {
					results.get(0).results4.setText("Free version is limited to 70 remaining points.");
				} else {
					enableRecommendationsButton();
				}

				break;
		}
		// Returning false leaves the key for the EditText to handle, so typing still edits the
		// text.
		return false;
	}
};

/**
 * Saves the inputs first, then starts AdvancedActivity. The state of the under-pressure checkbox
 * goes along as the boolean extra "underPressure".
 */
public void gotoAdvanced(View view) {
	// write the current inputs to memory
	commons.writeRememberedInputs(skillLevel, initialRemainingPoints, initialDartsInHand,
			boardType, bullType, outType, softTipBullType, softTipOutType);
	Intent intent = new Intent(this, AdvancedActivity.class);
	CheckBox chk = findViewById(R.id.underPressure);
	intent.putExtra("underPressure", chk.isChecked());
	startActivity(intent);
}

// Sets the values associated with the current skill level
private void setSkillLevel() {
	// Looks up the entry for the active board, bull and out type at index skillLevel, then shows
	// its darts per game and points per round with one decimal. The map must hold every
	// combination and every slider position.
	dartsPerGame.setText(myFormatter1.format(skillLevels.get(boardType).get(bullType).get(outType).get(skillLevel).dartsPerGame));
	pointsPerRound.setText(myFormatter1.format(skillLevels.get(boardType).get(bullType).get(outType).get(skillLevel).ptsPerRound));
}

// Called when one of the checkboxes is clicked
public void onCheckboxClicked(View view) {
	// Is the view now checked?
	boolean checked = ((CheckBox) view).isChecked();
	// Check which checkbox was clicked
	switch(view.getId()) {
		// Checked gives 32 as the second points value passed to the optimizer, unchecked gives
		// 171. Stale results are cleared in either case.
		case R.id.underPressure:
			if (checked) {
				initialRemainingPoints2 = 32;
			} else {
				initialRemainingPoints2 = 171;
			}
			optimizer.clearResults(results);
			break;
	}
}

public void updateWinPctByTarget(View view) {
	// Above 70 points only the limit message appears, and nothing is computed.
	if (initialRemainingPoints > 70) {
		results.get(0).results4.setText("Free version is limited to 70 remaining points.");
	} else {
		// The button is disabled and relabelled before the work is queued, and old results are
		// cleared.
		btnRecommendations.setEnabled(false);
		btnRecommendations.setText("Calculating...");
		optimizer.clearResults(results);

		// Posting to the main looper moves the calculation to a later message on the same thread,
		// so this click handler returns first. The button is restored once the optimizer call
		// returns.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// skillLevel is passed in two argument positions, together with
				// initialRemainingPoints2 from the checkbox and the ten result rows to fill.
				optimizer.updateWinPctByTarget(boardType, bullType, outType, initialDartsInHand, initialRemainingPoints,
						skillLevel, initialRemainingPoints2, skillLevel, results);
				btnRecommendations.setEnabled(true);
				btnRecommendations.setText("Calculate");
			}
		});

	}
}

private boolean outIsPossible() {
	// True when the field holds a number from 2 up to 50 plus (darts in hand minus 1) times
	// Constants.MAX_SCORE_PER_DART. With 3 darts that is 50 plus twice the per-dart maximum, and
	// with 1 dart it is 50.
	if (!txtPointsRemaining.getText().toString().equals("") &&
			Integer.parseInt(txtPointsRemaining.getText().toString()) >= 2 &&
			Integer.parseInt(txtPointsRemaining.getText().toString()) <= 50 + (initialDartsInHand - 1) * Constants.MAX_SCORE_PER_DART) {
		return true;
	} else {
		return false;
	}
}

/**
 * A stored value of 0 or null counts as not stored, and the field default is kept. For the skill
 * level, where 0 is a real level, only -1 counts as not stored.
 */
private void setRememberedInputs(Constants.RememberedInputsResults rir) {
	if (rir.skillLevel >= 0) {
		skillLevel = rir.skillLevel;
	}
	if (rir.initialRemainingPoints > 0) {
		initialRemainingPoints = rir.initialRemainingPoints;
	}
	if (rir.initialDartsInHand > 0) {
		initialDartsInHand = rir.initialDartsInHand;
	}
	if (rir.boardType != null) {
		boardType = rir.boardType;
	}
	if (rir.softTipBullType != null) {
		softTipBullType = rir.softTipBullType;
	}
	if (rir.softTipOutType != null) {
		softTipOutType = rir.softTipOutType;
	}
	// On soft tip, the active bull and out types come from the soft-tip values, so they match what
	// the board listener restores. On steel tip the plain stored values are used, and onCreate
	// then checks split bull and double out on screen.
	if (boardType.equals(Constants.BoardType.SOFTTIP)) {
		if (rir.softTipBullType != null) {
			bullType = rir.softTipBullType;
		}
		if (rir.softTipOutType != null) {
			outType = rir.softTipOutType;
		}
	} else {
		if (rir.bullType != null) {
			bullType = rir.bullType;
		}
		if (rir.outType != null) {
			outType = rir.outType;
		}
	}
}


/**
 * Maps the tapped view's id to a popup layout, its dismiss button and an anchor label. For the
 * all-outs label and the result cells it also builds the text to show, then calls showPopup.
 */
private View.OnClickListener mClickListener = new View.OnClickListener(){
	public void onClick(final View v){
		int layoutId=-1, buttonId=-1, layoutTextId=-1;
		String optionalStringArgument = null;
		// An empty result cell, in a row with no target, has nothing to expand.
		if (((TextView) v).getText().length() == 0) return;

		switch (v.getId()) {
			case R.id.boardTypeHelp:
				layoutId = R.layout.popup_board_type_help;
				buttonId = R.id.dismissBoardTypeHelp;
				layoutTextId = R.id.lblPointsRemaining;	// so popup displays nicely below text box
				break;
			case R.id.bullTypeHelp:
				layoutId = R.layout.popup_bull_type_help;
				buttonId = R.id.dismissBullTypeHelp;
				layoutTextId = R.id.lblPointsRemaining;	// so popup displays nicely below text box
				break;
			case R.id.outTypeHelp:
				layoutId = R.layout.popup_out_type_help;
				buttonId = R.id.dismissOutTypeHelp;
				layoutTextId = R.id.lblPointsRemaining;	// so popup displays nicely below text box
				break;
			case R.id.dartsRemainingHelp:
				layoutId = R.layout.popup_remaining_darts_help;
				buttonId = R.id.dismissRemainingDartsHelp;
				layoutTextId = R.id.lblPointsRemaining;	// so popup displays nicely below text box
				break;
			case R.id.skillLevelHelp:
				layoutId = R.layout.popup_skill_level_help;
				buttonId = R.id.dismissSkillLevelHelp;
				layoutTextId = R.id.btnRecommendations;	// so popup displays nicely below text box
				break;
			case R.id.recommendationsHelp:
				layoutId = R.layout.popup_recommendations_help;
				buttonId = R.id.dismissRecommendationsHelp;
				layoutTextId = R.id.lblBoardType;	// so popup displays nicely below text box
				break;
			case R.id.allOutsHelp:
				layoutId = R.layout.popup_allouts_help;
				buttonId = R.id.dismissAllOutsHelp;
				layoutTextId = R.id.lblBoardType;	// so popup displays nicely below text box
				optionalStringArgument = null;
				break;
			case R.id.expandTargetHelp:
				layoutId = R.layout.popup_expand_target_help;
				buttonId = R.id.dismissExpandTargetHelp;
				layoutTextId = R.id.lblBoardType;	// so popup displays nicely below text box
				break;
			case R.id.underPressureHelp:
				layoutId = R.layout.popup_under_pressure_help;
				buttonId = R.id.dismissUnderPressureHelp;
				layoutTextId = R.id.lblBoardType;	// so popup displays nicely below text box
				break;
			case R.id.txtAllOuts:
				layoutId = R.layout.popup_allouts;
				buttonId = R.id.dismissAllOuts;
				layoutTextId = R.id.lblBoardType;	// so popup displays nicely below text box
				// The all-outs text is computed at tap time from the current settings, so it
				// follows any change made since the last calculation.
				optionalStringArgument = optimizer.getAllOuts(boardType, bullType, outType, initialDartsInHand);
				break;
			case R.id.result15:
				layoutId = R.layout.popup_detail;
				buttonId = R.id.dismissDetail;
				layoutTextId = R.id.lblBoardType;	// so popup displays nicely below text box
				// Each fifth cell expands the target text held in the first cell of the same row,
				// from results.get(0) for the top row to results.get(9) for the last. It uses the
				// current points and darts in hand.
				optionalStringArgument = optimizer.expandTarget(initialRemainingPoints, initialDartsInHand, results.get(0).results1.getText().toString());
				break;
			case R.id.result25:
				layoutId = R.layout.popup_detail;
				buttonId = R.id.dismissDetail;
				layoutTextId = R.id.lblBoardType;	// so popup displays nicely below text box
				optionalStringArgument = optimizer.expandTarget(initialRemainingPoints, initialDartsInHand, results.get(1).results1.getText().toString());
				break;
			case R.id.result35:
				layoutId = R.layout.popup_detail;
				buttonId = R.id.dismissDetail;
				layoutTextId = R.id.lblBoardType;	// so popup displays nicely below text box
				optionalStringArgument = optimizer.expandTarget(initialRemainingPoints, initialDartsInHand, results.get(2).results1.getText().toString());
				break;
			case R.id.result45:
				layoutId = R.layout.popup_detail;
				buttonId = R.id.dismissDetail;
				layoutTextId = R.id.lblBoardType;	// so popup displays nicely below text box
				optionalStringArgument = optimizer.expandTarget(initialRemainingPoints, initialDartsInHand, results.get(3).results1.getText().toString());
				break;
			case R.id.result55:
				layoutId = R.layout.popup_detail;
				buttonId = R.id.dismissDetail;
				layoutTextId = R.id.lblBoardType;	// so popup displays nicely below text box
				optionalStringArgument = optimizer.expandTarget(initialRemainingPoints, initialDartsInHand, results.get(4).results1.getText().toString());
				break;
			case R.id.result65:
				layoutId = R.layout.popup_detail;
				buttonId = R.id.dismissDetail;
				layoutTextId = R.id.lblBoardType;	// so popup displays nicely below text box
				optionalStringArgument = optimizer.expandTarget(initialRemainingPoints, initialDartsInHand, results.get(5).results1.getText().toString());
				break;
			case R.id.result75:
				layoutId = R.layout.popup_detail;
				buttonId = R.id.dismissDetail;
				layoutTextId = R.id.lblBoardType;	// so popup displays nicely below text box
				optionalStringArgument = optimizer.expandTarget(initialRemainingPoints, initialDartsInHand, results.get(6).results1.getText().toString());
				break;
			case R.id.result85:
				layoutId = R.layout.popup_detail;
				buttonId = R.id.dismissDetail;
				layoutTextId = R.id.lblBoardType;	// so popup displays nicely below text box
				optionalStringArgument = optimizer.expandTarget(initialRemainingPoints, initialDartsInHand, results.get(7).results1.getText().toString());
				break;
			case R.id.result95:
				layoutId = R.layout.popup_detail;
				buttonId = R.id.dismissDetail;
				layoutTextId = R.id.lblBoardType;	// so popup displays nicely below text box
				optionalStringArgument = optimizer.expandTarget(initialRemainingPoints, initialDartsInHand, results.get(8).results1.getText().toString());
				break;
			case R.id.result105:
				layoutId = R.layout.popup_detail;
				buttonId = R.id.dismissDetail;
				layoutTextId = R.id.lblBoardType;	// so popup displays nicely below text box
				optionalStringArgument = optimizer.expandTarget(initialRemainingPoints, initialDartsInHand, results.get(9).results1.getText().toString());
				break;
			default:
				break;
		}
		// Every case that reaches here has set the popup ids, and for detail and all-outs popups
		// also the text.
		showPopup(layoutId, buttonId, layoutTextId, optionalStringArgument);
	}
};

/**
 * Opens the app's store page through the market: scheme. If no installed app handles that scheme,
 * startActivity throws ActivityNotFoundException and the same page is opened as a web address
 * instead.
 */
void gotoRating() {
	Uri uri = Uri.parse("market://details?id=" + getPackageName());
	Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
	try {
		startActivity(goToMarket);
	} catch (ActivityNotFoundException e) {
		String linkToMarket = "https://play.google.com/store/apps/details?id=" + getPackageName();
		Intent goToMarket2 = new Intent(Intent.ACTION_VIEW, Uri.parse(linkToMarket));
		startActivity(goToMarket2);
	}
}


}
