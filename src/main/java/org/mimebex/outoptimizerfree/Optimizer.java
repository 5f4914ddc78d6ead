package org.mimebex.outoptimizerfree;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import org.mimebex.outoptimizerfree.Constants.BoardType;
import org.mimebex.outoptimizerfree.Constants.BullType;
import org.mimebex.outoptimizerfree.Constants.OutType;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Optimizer {

	private Context context;

	// bestTargetByDartsInHandAndRemainingPoints = current optimum target for each level of darts-in-hand and
	// points-remaining
	private String[][] bestTargetByDartsInHandAndRemainingPoints;
	// problFinishGivenDartsInHandAndRemainingPoints = probabilty of finish for given
	// darts-in-hand and points-remaining
	private double[][] problFinishGivenDartsInHandAndRemainingPoints;
	// isFinishPossibleGivenDartsInHandAndRemainingPoints = whether finish is possible for
	// given darts-in-hand and points-remaining
	private boolean[][] isFinishPossibleGivenDartsInHandAndRemainingPoints;
	// problFinishGivenDartsInHandAndRemainingPointsByTarget =
	// probabilty of finish given darts-in-hand, points-remaining and target
	private ArrayList<ArrayList<HashMap<String, Double>>> problFinishGivenDartsInHandAndRemainingPointsByTarget;

	// levels of sophistication
	private Constants.BoardType boardType = Constants.BoardType.STEELTIP;
	private Constants.BullType bullType = Constants.BullType.SPLITBULL;
	private Constants.OutType outType = Constants.OutType.DOUBLE;
	private int initialDartsInHand = 3;
	private int initialRemainingPoints;
	private int skillLevel = 6;

	// variables read in based on levels of sophistication
	// scores = score per target
	private Map<String, Integer> scores = new HashMap<String, Integer>(); 
	// outcomesByTarget = possible outcomes per target 
	private Map<String, ArrayList<String>> outcomesByTarget = new HashMap<String, ArrayList<String>>();
	// problOfOutcomeGivenTarget = problability of outcome given target
	private Map<String, Map<String, Double>> problOfOutcomeGivenTarget = new HashMap<String, Map<String, Double>>();
	// targets = list of targets based on error estimates
	private Set<String> targets = outcomesByTarget.keySet();
	//doubles = list of valid last-dart targets
	private Set<String> doubles = new HashSet<String>(); 

	// constructor. Set context of activity for access to resource files.
	public Optimizer(Context current_context) {
		this.context = current_context;
	}

	// main optimizer method
	// based on input parameters optimize current throw and update strings in results ArrayList
	// based on current darts-in-hand and points-remaining
	void optimize(Constants.BoardType boardType, Constants.BullType bullType, OutType outType, 
			int dartsInHand, int remainingPoints, int skillLevel, ArrayList<Results> results) {
		this.boardType = boardType;
		this.bullType = bullType;
		this.outType = outType;
		this.skillLevel = skillLevel;
		this.initialDartsInHand = dartsInHand;
		this.initialRemainingPoints = remainingPoints;
		// read in scores, outcomes and valid DOUBLEs
		readData();
		// compute optimal outs
		calculateResults();
		// update results panel
		updateResults(results);
	}


	// main method to read data files from the assets
	// the app exits if any data file is missing 
	private void readData() {
		scores = new HashMap<String, Integer>(); 
		outcomesByTarget = new HashMap<String, ArrayList<String>>();
		problOfOutcomeGivenTarget = new HashMap<String, Map<String, Double>>();
		// Must come after outcomesByTarget is replaced above. keySet() is a live view of one map,
		// so without rebinding, targets would keep viewing the discarded map instead of the
		// targets read below.
		targets = outcomesByTarget.keySet();
		doubles = new HashSet<String>(); 
		String fname;
		try {
			// scores of the basic targets for a given board-type and bull-type
			fname = "steel/scores.inp";
			if (this.boardType.equals(BoardType.SOFTTIP)) {
				if (this.bullType.equals(BullType.SPLITBULL)) {
					fname = "soft/splitbull/scores.inp";
				} else {
					fname = "soft/fatbull/scores.inp";
				}
			}
			InputStream inputStream = context.getResources().getAssets().open(fname);
			if (inputStream != null) {
				BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));
				String text;
				while ((text = input.readLine()) != null) {
					// comment - ignore
					if (text.startsWith("#")) continue;
					// target score
					if (text.length() > 0) {
						String[] tokens = text.split("\t", -1);
						final String target = tokens[0];
						Integer score = Integer.parseInt(tokens[1]);
						scores.put(target, score);

					}
				}
				input.close();
			} else {
				throw new Exception("Error opening " + fname);
			}
		} catch (Exception e) {
			// Any read or parse error ends the process, not just this calculation.
			e.printStackTrace();
			System.exit(1);
		}

		try {
			// valid outcomes and probabilities for the basic targets, board-type and bull-type
			fname = "steel/outcomes" + Integer.toString(skillLevel + 1) + ".inp";
			if (this.boardType.equals(BoardType.SOFTTIP)) {
				if (this.bullType.equals(BullType.SPLITBULL)) {
					fname = "soft/splitbull/outcomes" + Integer.toString(skillLevel + 1) + ".inp";
				} else {
					fname = "soft/fatbull/outcomes" + Integer.toString(skillLevel + 1) + ".inp";
				}
			}
			InputStream inputStream = context.getResources().getAssets().open(fname);
			if (inputStream != null) {
				BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));
				String text;
				while ((text = input.readLine()) != null) {
					// comment - ignore
					if (text.startsWith("#")) continue;
					// target outcomes
					if (text.length() > 0) {
						String[] tokens = text.split("\t", -1);
						final String target = tokens[0];
						// A repeated target line replaces the earlier one's outcomes.
						outcomesByTarget.put(target, new ArrayList<String>());
						problOfOutcomeGivenTarget.put(target, new HashMap<String, Double>());
						// Fields after the target come in outcome/probability pairs. Five fields
						// give two pairs, and an unpaired last field is ignored.
						for (int i = 0; i < (tokens.length-1)/2; i++){
							String outcome = tokens[i*2 + 1];
							if (outcome.isEmpty())
								break;
							Double probl = Double.parseDouble(tokens[i*2 + 2]);
							outcomesByTarget.get(target).add(outcome);
							problOfOutcomeGivenTarget.get(target).put(outcome, probl);
						}
					}
				}
				input.close();
			} else {
				throw new Exception("Error opening " + fname);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		try {
			// list of valid last darts
			fname = "steel/doubles.inp";
			if (this.boardType.equals(BoardType.SOFTTIP)) {
				if (this.outType.equals(OutType.DOUBLE)) {
					if (this.bullType.equals(BullType.SPLITBULL)) {
						fname = "soft/valid_last_darts__double_splitbull.inp";
					} else {
						fname = "soft/valid_last_darts__double_fatbull.inp";
					}
				}
				else if (this.outType.equals(OutType.MASTER)) {
					if (this.bullType.equals(BullType.SPLITBULL)) {
						fname = "soft/valid_last_darts__master_splitbull.inp";
					} else {
						fname = "soft/valid_last_darts__master_fatbull.inp";
					}		
				}
				else {
					fname = "soft/valid_last_darts__open.inp";					
				}
			}
			InputStream inputStream = context.getResources().getAssets().open(fname);
			if (inputStream != null) {
				BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));
				String text;
				while ((text = input.readLine()) != null) {
					// comment - ignore
					if (text.startsWith("#")) continue;
					// valid double
					if (text.length() > 0) {
						doubles.add(text);
					}
				}				
				input.close();
			} else {
				throw new Exception("Error opening " + fname);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	// end readData

	// Recursive solution, which proceeds as follows: 
	// For every level 1...initialDartsInHand and every remaining-points 1..min(remaining-points,60*level) 
	// For each target
	// For each outcome
	// If outcome is a valid DOUBLE-OUT then prob-of-finish for this outcome is 
	// the table-lookup prob-of-outcome-given-target
	// If outcome is not a valid double-out then prob-of-finish for this outcome is prob-of-outcome-given-target
	// times prob-of-finish-from-table-lookup(level-1, remaining-points-after-outcome)
	// sum = prob-of-finish for current target
	// prob-of-finish for current level = highest value for prob-of-finish over all targets
	// Result is arrays of optimal target and prob-of-finish for every level of darts-in-hand and points-remaining
	private void calculateResults() {
		// declare two-dimensioned arrays for level x points-remaining 
		// these arrays contain statistics for each level of darts-in-hand 
		// and points-remaining
		problFinishGivenDartsInHandAndRemainingPoints = new double[initialDartsInHand + 1][((initialDartsInHand + 1) * 61)];
		bestTargetByDartsInHandAndRemainingPoints = new String[initialDartsInHand + 1][((initialDartsInHand + 1) * 61)];
		isFinishPossibleGivenDartsInHandAndRemainingPoints = new boolean[initialDartsInHand + 1][((initialDartsInHand + 1) * 61)];
		this.problFinishGivenDartsInHandAndRemainingPointsByTarget = new ArrayList<ArrayList<HashMap<String, Double>>>();
		for (int dartsInHand = 0; dartsInHand <= initialDartsInHand; dartsInHand++) {
			problFinishGivenDartsInHandAndRemainingPointsByTarget.add(new ArrayList<HashMap<String, Double>>());
			// Level d gets d * 61 + 1 maps, so points up to 60 * d can be indexed.
			for (int n = 0; n <= dartsInHand * 61; n++) {
				problFinishGivenDartsInHandAndRemainingPointsByTarget.get(dartsInHand).add(new HashMap<String, Double>());
			}
		}
		for (int dartsInHand = 1; dartsInHand <= initialDartsInHand; dartsInHand++) {
			for (int remainingPoints = 1; remainingPoints <= Math.min(initialRemainingPoints, (dartsInHand * Constants.MAX_SCORE_PER_DART)); remainingPoints++) {
				// shortcut - if finishing is near certain with one dart fewer,
				// reuse the data from the previous number of darts
				if (problFinishGivenDartsInHandAndRemainingPoints[dartsInHand - 1][remainingPoints] > (1 - 0.005)) {
					bestTargetByDartsInHandAndRemainingPoints[dartsInHand][remainingPoints] = bestTargetByDartsInHandAndRemainingPoints[dartsInHand - 1][remainingPoints];
					problFinishGivenDartsInHandAndRemainingPoints[dartsInHand][remainingPoints] = 1.0;
					isFinishPossibleGivenDartsInHandAndRemainingPoints[dartsInHand][remainingPoints] = true;
					// Stores the lower level's own map object, so both levels share one per-target
					// map.
					problFinishGivenDartsInHandAndRemainingPointsByTarget.get(dartsInHand).add(remainingPoints, problFinishGivenDartsInHandAndRemainingPointsByTarget.get(dartsInHand - 1).get(remainingPoints));
				} else {
					double bestProblFinish = 0;
					String bestTarget = null;
					for (String target : targets) {
						// with more than 170 left, only aim at triples
						if (remainingPoints > 170 && !target.substring(0, 1).equals("T")) continue;
						double problFinish = 0;
						// A target is tried only if hitting it exactly leaves at least 2 points
						// that the level below can finish, or leaves zero on a valid last dart.
						// Row 0 is all zero, so with one dart only direct finishes pass.
						if ((((remainingPoints - scores.get(target)) >= 2) && problFinishGivenDartsInHandAndRemainingPoints[dartsInHand - 1][remainingPoints - scores.get(target)] > 0)
								|| (remainingPoints - scores.get(target)) == 0 && (doubles.contains(target))) {
							for (String outcome : outcomesByTarget.get(target)) {
								// an outcome that is a valid last dart and leaves zero finishes directly;
								// otherwise continue with the remaining darts
								if (!(doubles.contains(outcome) && (remainingPoints - scores.get(outcome)) == 0)) {
									// With one dart in hand, an outcome that leaves points adds
									// nothing.
									if ((remainingPoints - scores.get(outcome)) >= 2 && dartsInHand > 1) {
										problFinish = problFinish + problOfOutcomeGivenTarget.get(target).get(outcome) * problFinishGivenDartsInHandAndRemainingPoints[dartsInHand - 1][remainingPoints - scores.get(outcome)];
									} else if ((remainingPoints - scores.get(outcome)) < 2 && dartsInHand > 3) {
										// bust: the score resets and play continues with the next full round
										int d = (int) Math.floor((dartsInHand - 1)/3);
										problFinish = problFinish + problOfOutcomeGivenTarget.get(target).get(outcome) * problFinishGivenDartsInHandAndRemainingPoints[d * 3][remainingPoints];
									}
								} else {
									problFinish = problFinish + problOfOutcomeGivenTarget.get(target).get(outcome);
								}
							}
							// Strict comparison keeps the first of equal targets, in the iteration
							// order of the target set.
							if (problFinish > bestProblFinish) {
								bestProblFinish = problFinish;
								bestTarget = target;
							}
							// Every tried target is recorded, even with probability 0. The result
							// lists depend on these entries.
							problFinishGivenDartsInHandAndRemainingPointsByTarget.get(dartsInHand).get(remainingPoints).put(target, problFinish);
						}
					}
					// With no candidate, the cell keeps null, 0 and false. Callers test the
					// boolean array before using the others.
					if (bestTarget != null) {
						bestTargetByDartsInHandAndRemainingPoints[dartsInHand][remainingPoints] = bestTarget;
						problFinishGivenDartsInHandAndRemainingPoints[dartsInHand][remainingPoints] = bestProblFinish;
						isFinishPossibleGivenDartsInHandAndRemainingPoints[dartsInHand][remainingPoints] = true;
					}
				}
			}
		}
	}
	// end calculateResults

	// updateResults
	// show up to 10 best targets with their finishing sequence and
	// probability of finish
	private void updateResults(ArrayList<Results> results) {
		// Points above 60 darts' worth are never computed there, so they show "No Out". So do
		// points past the tables' (darts + 1) * 61 columns.
		if (initialRemainingPoints < isFinishPossibleGivenDartsInHandAndRemainingPoints[initialDartsInHand].length
				&& isFinishPossibleGivenDartsInHandAndRemainingPoints[initialDartsInHand][initialRemainingPoints]) {
			Map<String, Double> problFinishByTarget = problFinishGivenDartsInHandAndRemainingPointsByTarget.get(initialDartsInHand).get(initialRemainingPoints);
			Map<String, Double> sortedProblFinishByTarget = sortMapByValues(problFinishByTarget);
			int i = 1;
			double bestProbl = 0;
			for (Map.Entry<String, Double> entry : sortedProblFinishByTarget.entrySet()) {
				String target = entry.getKey();
				double probl = entry.getValue();
				if (i == 1) bestProbl = probl;
				// Values are sorted in descending order, so the first zero ends the list.
				if (probl > 0) {
					ArrayList<String> targetList2 = getTargetList(target, initialRemainingPoints, initialDartsInHand, bestTargetByDartsInHandAndRemainingPoints);

					// results must hold at least 10 entries, because up to 10 rows are written.
					results.get(i - 1).results1.setText(targetList2.size() > 0 ? targetList2.get(0) : "");
					results.get(i - 1).results2.setText(targetList2.size() > 1 ? targetList2.get(1) : "");
					results.get(i - 1).results3.setText(targetList2.size() > 2 ? targetList2.get(2) : "");
					results.get(i - 1).results4.setText(myFormatter.format(100 * probl) + "%");
					// The " + " marker is written only when three darts or fewer are in hand.
					if (initialDartsInHand <= 3) results.get(i - 1).results5.setText(" + ");
					System.out.println("bestProbl = " + bestProbl + ", probl = " + probl);
					// Rows within 0.25 of the best, which is 25 percentage points, are
					// highlighted.
					if ((bestProbl - probl) <= 0.25) {
						results.get(i - 1).results1.setBackgroundColor(Color.YELLOW);
						results.get(i - 1).results2.setBackgroundColor(Color.YELLOW);
						results.get(i - 1).results3.setBackgroundColor(Color.YELLOW);
						results.get(i - 1).results4.setBackgroundColor(Color.YELLOW);
					}
				} else {
					break;
				}
				if (i > 9) break;
				i++;
			}
		} else {
			results.get(0).results4.setText("No Out");
		}
	}

	// advanced version of updateResults
	// show up to 10 best targets with their finishing sequence and
	// win percentage
	private void updateResultsAdvanced(ArrayList<Results> results, Map<String, Double> winPctByTarget, int myDartsInHand, int myRemainingPoints, int hisRemainingPoints, OptimizerResults myResults, OptimizerResults hisResults) {
		Map<String, Double> sortedWinPctByTarget = sortMapByValues(winPctByTarget);
		int i = 1;
		double bestProbl = 0;
		for (Map.Entry<String, Double> entry : sortedWinPctByTarget.entrySet()) {
			String target = entry.getKey();
			double probl = entry.getValue();
			if (i == 1) bestProbl = probl;
			if (probl > 0) {
				ArrayList<String> targetList2 = getBestWinPctTargetList(target, myDartsInHand, myRemainingPoints, hisRemainingPoints, myResults, hisResults);

				results.get(i - 1).results1.setText(targetList2.size() > 0 ? targetList2.get(0) : "");
				results.get(i - 1).results2.setText(targetList2.size() > 1 ? targetList2.get(1) : "");
				results.get(i - 1).results3.setText(targetList2.size() > 2 ? targetList2.get(2) : "");
				results.get(i - 1).results4.setText(myFormatter.format(100 * probl) + "%");
				results.get(i - 1).results5.setText(" + ");
				System.out.println("bestProbl = " + bestProbl + ", probl = " + probl);
				// Here the band is 0.0025, a quarter of a percentage point of win chance.
				if ((bestProbl - probl) <= 0.0025) {
					results.get(i - 1).results1.setBackgroundColor(Color.YELLOW);
					results.get(i - 1).results2.setBackgroundColor(Color.YELLOW);
					results.get(i - 1).results3.setBackgroundColor(Color.YELLOW);
					results.get(i - 1).results4.setBackgroundColor(Color.YELLOW);
				}
			} else {
				break;
			}
			if (i > 9) break;
			i++;
		}
	}

	// clear all results
	void clearResults(ArrayList<Results> results) {
		for (Results result : results) {
			result.results1.setText("");
			result.results2.setText("");
			result.results3.setText("");
			result.results4.setText("");
			result.results5.setText("");
			result.results1.setBackgroundColor(Color.TRANSPARENT);
			result.results2.setBackgroundColor(Color.TRANSPARENT);
			result.results3.setBackgroundColor(Color.TRANSPARENT);
			result.results4.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	// returns target list: first target and setup shots
	// used to show the finishing sequence
	private ArrayList<String> getTargetList(String target, int n, int remainingDarts, String[][] targetByStageAndRemainingPoints) {
		int d = 0, c = 0;
		ArrayList<String> targetList = new ArrayList<String>();
		// first target
		targetList.add(target);
		// remaining targets from DP array
		int m = n - scores.get(target);
		// The sequence assumes each earlier target was hit exactly. It is capped at three entries.
		// A null level is skipped but still uses up a dart.
		for (d = remainingDarts - 1, c = 1; d > 0 && m > 0 && c < 3; d--, c++) {
			if (targetByStageAndRemainingPoints[d][m] == null) continue;
			targetList.add(targetByStageAndRemainingPoints[d][m]);
			if (scores.get(targetByStageAndRemainingPoints[d][m]) == 0) break;
			m = m - scores.get(targetByStageAndRemainingPoints[d][m]);
		}
		return (targetList);
	}

	// returns a table of the outcomes of a target and the follow-up targets
	// with their probabilities of finishing
	String expandTarget(int initialRemainingPoints, int initialDartsInHand, String target1) {
		// Reads the tables of the last calculateResults run. The arguments shadow the fields of
		// the same name and must match that run.
		String resultString = Integer.toString(initialRemainingPoints);
		resultString = resultString + "\n" + String.format("%6s%3s%4s %6s%3s%4s %6s %5s", "tgt1", " ", "hit1",
				"tgt2", " ", "hit2", "tgt3", "%");
		boolean isFirstTarget1 = true;
		for (String outcome1 : outcomesByTarget.get(target1)) {
			boolean isFirstOutcome1 = true;
			double probl1 = problOfOutcomeGivenTarget.get(target1).get(outcome1);
			int remainingPoints1 = initialRemainingPoints - scores.get(outcome1);
			if ((doubles.contains(outcome1) && remainingPoints1 == 0)) {
				resultString = resultString
						+ "\n"
						+ String.format("%6s%3s%4s %6s%3s%4s %6s %5.2f", (isFirstTarget1 ? target1 : " "),
								(isFirstOutcome1 ? "->" : "   "), (isFirstOutcome1 ? outcome1 : " "), " ", " ", " ",
								" ", 100 * probl1);
				isFirstTarget1 = false;
			} else if (remainingPoints1 > 0
					&& isFinishPossibleGivenDartsInHandAndRemainingPoints[initialDartsInHand - 1][remainingPoints1]) {
				String target2 = bestTargetByDartsInHandAndRemainingPoints[initialDartsInHand - 1][remainingPoints1];
				boolean isFirstTarget2 = true;
				for (String outcome2 : outcomesByTarget.get(target2)) {
					boolean isFirstOutcome2 = true;
					double probl2 = probl1 * problOfOutcomeGivenTarget.get(target2).get(outcome2);
					int remainingPoints2 = remainingPoints1 - scores.get(outcome2);
					if ((doubles.contains(outcome2) && remainingPoints2 == 0)) {
						resultString = resultString
								+ "\n"
								+ String.format("%6s%3s%4s %6s%3s%4s %6s %5.2f", (isFirstTarget1 ? target1 : " "),
										(isFirstOutcome1 ? "->" : "   "), (isFirstOutcome1 ? outcome1 : " "),
										(isFirstTarget2 ? target2 : " "), (isFirstOutcome2 ? "->" : "   "),
										(isFirstOutcome2 ? outcome2 : " "), " ", 100 * probl2);
						isFirstTarget1 = false;
						isFirstOutcome1 = false;
						isFirstTarget2 = false;
					} else if (initialDartsInHand > 2 && remainingPoints2 > 0
							&& isFinishPossibleGivenDartsInHandAndRemainingPoints[initialDartsInHand - 2][remainingPoints2]) {
						String target3 = bestTargetByDartsInHandAndRemainingPoints[initialDartsInHand - 2][remainingPoints2];
						for (String outcome3 : outcomesByTarget.get(target3)) {
							double probl3 = probl2 * problOfOutcomeGivenTarget.get(target3).get(outcome3);
							int remainingPoints3 = remainingPoints2 - scores.get(outcome3);
							if ((doubles.contains(outcome3) && remainingPoints3 == 0)) {
								resultString = resultString
										+ "\n"
										+ String.format("%6s%3s%4s %6s%3s%4s %6s %5.2f",
												(isFirstTarget1 ? target1 : " "), (isFirstOutcome1 ? "->" : "   "),
												(isFirstOutcome1 ? outcome1 : " "), (isFirstTarget2 ? target2 : " "),
												(isFirstOutcome2 ? "->" : "   "), (isFirstOutcome2 ? outcome2 : " "),
												target3, 100 * probl3);
								isFirstTarget1 = false;
								isFirstOutcome1 = false;
								isFirstTarget2 = false;
								isFirstOutcome2 = false;
							} else if (initialDartsInHand > 3 && remainingPoints3 > 0
									&& isFinishPossibleGivenDartsInHandAndRemainingPoints[initialDartsInHand - 3][remainingPoints3]) {
								// finish later with the remaining darts
								double probl4 = probl3
										* problFinishGivenDartsInHandAndRemainingPoints[initialDartsInHand - 3][remainingPoints3];
								// "F->" marks paths that are not finished within three darts.
								// Their share uses the finish probability for the darts still
								// left.
								resultString = resultString
										+ "\n"
										+ String.format("%6s%3s%4s %6s%3s%4s %6s %5.2f",
												(isFirstTarget1 ? target1 : " "), (isFirstOutcome1 ? "->" : "   "),
												(isFirstOutcome1 ? outcome1 : " "), (isFirstTarget2 ? target2 : " "),
												(isFirstOutcome2 ? "F->" : "   "), (isFirstOutcome2 ? outcome2 : " "),
												target3, 100 * probl4);
								isFirstTarget1 = false;
								isFirstOutcome1 = false;
								isFirstTarget2 = false;
								isFirstOutcome2 = false;
							}
						}
					}
				}
			}
		}
		// The total comes from the tables and includes paths not listed, such as busts, so the
		// rows need not add up to it. A target the tables never tried with these darts has no
		// entry there: it can't finish with them, so its total is 0.
		Double total = problFinishGivenDartsInHandAndRemainingPointsByTarget.get(initialDartsInHand)
				.get(initialRemainingPoints).get(target1);
		resultString = resultString
				+ "\n"
				+ String
						.format("%6s%3s%4s %6s%3s%4s %6s %5.2f", "   ", "   ", "   ", "   ", "   ", "   ", "total",
								100 * (total == null ? 0 : total));
		return (resultString);
	}

	// returns a one line summary of each out
	String getAllOuts(Constants.BoardType boardType, Constants.BullType bullType, OutType outType, int dartsInHand) {
		this.boardType = boardType;
		this.bullType = bullType;
		this.outType = outType;
		// skillLevel is not set here, so the outcomes file follows the last skill level used.
		readData();
		this.initialDartsInHand = dartsInHand;
		String resultString;
		int smallestRemainingPoints;
		if (initialDartsInHand >= 3) {
			initialRemainingPoints = 170;
			smallestRemainingPoints = 2;
			resultString = "Out  Dart1  Dart2  Dart3      % Others\n";
		} else {
			initialRemainingPoints = 110;
			smallestRemainingPoints = 2;
			resultString = "Out  Dart1  Dart2      % Others\n";
		}
		initialRemainingPoints = Math.min(initialRemainingPoints, 70);
		calculateResults();
		// one line per remaining points, from highest to lowest
		for (int i = initialRemainingPoints; i >= smallestRemainingPoints; i--) {
			resultString = resultString + String.format("%3d", i);
			if (isFinishPossibleGivenDartsInHandAndRemainingPoints[initialDartsInHand][i]) {
				Map<String, Double> problFinishByTarget = problFinishGivenDartsInHandAndRemainingPointsByTarget.get(
						initialDartsInHand).get(i);
				Map<String, Double> sortedProblFinishByTarget = sortMapByValues(problFinishByTarget);
				int j = 0;
				double bestProbability = 0;
				int otherProbabilities = 0;
				for (Map.Entry<String, Double> entry : sortedProblFinishByTarget.entrySet()) {
					String target = entry.getKey();
					double probl = entry.getValue();
					if (j == 0) {
						// Only the best target gets a full sequence. Near-equal ones are only
						// counted.
						String targetString = getTargetString(target, i, initialDartsInHand,
								bestTargetByDartsInHandAndRemainingPoints);
						resultString = resultString + String.format(" %s %6.2f", targetString, 100 * probl);
						bestProbability = probl;
					} else {
						// count other targets that are almost as good
						if ((bestProbability - probl) < 0.001) {
							otherProbabilities = otherProbabilities + 1;
						} else {
							break;
						}
					}
					j++;
				}
				if (otherProbabilities > 0) {
					resultString = resultString + String.format(" %5d", otherProbabilities);
				}
			} else if (initialDartsInHand >= 3) {
				resultString = resultString + "  -------No Out-------------";
			} else {
				resultString = resultString + "  -------No Out------";
			}
			resultString = resultString + "\n";
		}
		return resultString;
	}

	// return target string
	// used for the one line summary of all outs
	private String getTargetString(String target, int n, int remainingDarts,
			String[][] targetByStageAndRemainingPoints) {
		String resultString = String.format("%6s", target);
		int m = n - scores.get(target);
		int countOfTargetsPrinted = 1;
		for (int d = remainingDarts - 1; d > 0 && m > 0; d--) {
			if (targetByStageAndRemainingPoints[d][m] == null) continue;
			if (countOfTargetsPrinted < 3) {
				resultString = resultString + " " + String.format("%6s", targetByStageAndRemainingPoints[d][m]);
				countOfTargetsPrinted = countOfTargetsPrinted + 1;
			}
			if (scores.get(targetByStageAndRemainingPoints[d][m]) == 0) break;
			m = m - scores.get(targetByStageAndRemainingPoints[d][m]);
		}
		// Pads to min(3, initialDartsInHand) columns of 7 characters, so lines with short
		// sequences still align.
		for (int i = 0; i < Math.min(3, initialDartsInHand) - countOfTargetsPrinted; i++) {
			resultString = resultString + "       ";
		}
		return resultString;
	}

	// holds the tables computed by calculateResults
	private class OptimizerResults {
		double[][] problFinishGivenDartsInHandAndRemainingPoints;
		String[][] bestTargetByDartsInHandAndRemainingPoints;
		boolean[][] isFinishPossibleGivenDartsInHandAndRemainingPoints;
		ArrayList<ArrayList<HashMap<String, Double>>> problFinishGivenDartsInHandAndRemainingPointsByTarget;

		public OptimizerResults(double[][] problFinishGivenDartsInHandAndRemainingPoints,
				String[][] bestTargetByDartsInHandAndRemainingPoints,
				boolean[][] isFinishPossibleGivenDartsInHandAndRemainingPoints,
				ArrayList<ArrayList<HashMap<String, Double>>> problFinishGivenDartsInHandAndRemainingPointsByTarget) {
			super();
			this.problFinishGivenDartsInHandAndRemainingPoints = problFinishGivenDartsInHandAndRemainingPoints;
			this.bestTargetByDartsInHandAndRemainingPoints = bestTargetByDartsInHandAndRemainingPoints;
			this.isFinishPossibleGivenDartsInHandAndRemainingPoints = isFinishPossibleGivenDartsInHandAndRemainingPoints;
			this.problFinishGivenDartsInHandAndRemainingPointsByTarget = problFinishGivenDartsInHandAndRemainingPointsByTarget;
		}

	}

	// updateWinPctByTarget
	// The tables are computed for my skill level and for his skill level.
	// For each target my win pct is the sum over the rounds of my cumulative prob of
	// finishing by that round (starting with this target) times his prob of finishing
	// in exactly that round.
	void updateWinPctByTarget(Constants.BoardType boardType, Constants.BullType bullType, OutType outType,
			int myDartsInHand, int myRemainingPoints, int mySkillLevel, int hisRemainingPoints, int hisSkillLevel,
			ArrayList<Results> results) {
		Map<String, Double> winPctByTarget;
		double startTime = System.nanoTime();
		this.boardType = boardType;
		this.bullType = bullType;
		this.outType = outType;
		// 75 darts are 25 rounds of three, matching the 25-round cap in calculateWinPctForATarget.
		// My rows reach myDartsInHand + 72 there (78 with 6 darts in hand), so the tables get
		// that many rows when it is more than 75.
		this.initialDartsInHand = Math.max(Constants.MAX_DARTS, myDartsInHand + 72);
		this.initialRemainingPoints = Math.max(myRemainingPoints, hisRemainingPoints);
		System.out.println("Calculating my results...");
		// Must be set before readData, which chooses the outcomes file by skillLevel.
		this.skillLevel = mySkillLevel;
		readData();
		calculateResults();
		// calculateResults allocates new arrays and lists on every run, so the references kept
		// here survive the second run below.
		OptimizerResults myResults = new OptimizerResults(problFinishGivenDartsInHandAndRemainingPoints,
				bestTargetByDartsInHandAndRemainingPoints, isFinishPossibleGivenDartsInHandAndRemainingPoints,
				problFinishGivenDartsInHandAndRemainingPointsByTarget);
		double myResultsTime = System.nanoTime();
		System.out.println("Elapsed RealSecs =  " + (myResultsTime - startTime) / Constants.NANOSEC_PER_SEC);

		System.out.println("Calculating his results...");
		this.skillLevel = hisSkillLevel;
		readData();
		calculateResults();
		OptimizerResults hisResults = new OptimizerResults(problFinishGivenDartsInHandAndRemainingPoints,
				bestTargetByDartsInHandAndRemainingPoints, isFinishPossibleGivenDartsInHandAndRemainingPoints,
				problFinishGivenDartsInHandAndRemainingPointsByTarget);
		double hisResultsTime = System.nanoTime();
		System.out.println("Elapsed RealSecs =  " + (hisResultsTime - myResultsTime) / Constants.NANOSEC_PER_SEC);

		System.out.println("Calculating win pct...");
		winPctByTarget = new HashMap<String, Double>();
		// scores, targets and outcomes here come from the last readData, which used his skill
		// level.
		for (String target : targets) {
			double winPct = calculateWinPctForATarget(myDartsInHand, myRemainingPoints, target, hisRemainingPoints,
					myResults, hisResults);
			winPctByTarget.put(target, winPct);
		}
		double winPctTime = System.nanoTime();
		System.out.println("Elapsed RealSecs =  " + (winPctTime - hisResultsTime) / Constants.NANOSEC_PER_SEC);
		System.out.println("Updating results...");
		updateResultsAdvanced(results, winPctByTarget, myDartsInHand, myRemainingPoints, hisRemainingPoints, myResults,
				hisResults);
		double updateTime = System.nanoTime();
		System.out.println("Elapsed RealSecs =  " + (updateTime - winPctTime) / Constants.NANOSEC_PER_SEC);
		System.out.println("Complete.");
	}

	// returns target list: first target and setup shots
	// used by advanced win-pct to show the finishing sequence
	private ArrayList<String> getBestWinPctTargetList(String target, int myDartsInHand, int myRemainingPoints,
			int hisRemainingPoints, OptimizerResults myResults, OptimizerResults hisResults) {
		int d = 0;
		ArrayList<String> targetList = new ArrayList<String>();
		// first target
		targetList.add(target);
		// remaining targets with the best win pct
		int m = myRemainingPoints - scores.get(target);
		for (d = myDartsInHand - 1; d > 0 && m > 0; d--) {
			// Every step recomputes the win chance of every target. A step with no targets would
			// add null.
			String bestWinPctTarget = getBestWinPctTarget(d, m, hisRemainingPoints, myResults, hisResults);
			targetList.add(bestWinPctTarget);
			m = m - scores.get(bestWinPctTarget);
		}
		return (targetList);
	}

	// returns target with highest winPct level given current darts-in-hand and
	// remaining-points
	private String getBestWinPctTarget(int myDartsInHand, int myRemainingPoints, int hisRemainingPoints,
			OptimizerResults myResults, OptimizerResults hisResults) {
		Map<String, Double> winPctByTarget = new HashMap<String, Double>();
		for (String target : targets) {
			double winPct = calculateWinPctForATarget(myDartsInHand, myRemainingPoints, target, hisRemainingPoints,
					myResults, hisResults);
			winPctByTarget.put(target, winPct);
		}
		Map<String, Double> sortedWinPctByTarget = sortMapByValues(winPctByTarget);
		String target = null;
		Iterator<Map.Entry<String, Double>> it = sortedWinPctByTarget.entrySet().iterator();
		if (it.hasNext()) {
			target = it.next().getKey();
		}
		return target;
	}

	// stops after 25 rounds, or from round 10 on once a round adds no more than 0.001
	private double calculateWinPctForATarget(int myDartsInHand, int myRemainingPoints, final String myTarget,
			int hisRemainingPoints, OptimizerResults myResults, OptimizerResults hisResults) {
		double myCumProbl;
		double hisCumProbl;
		double hisPrevCumProbl = 0;
		double hisProbl;
		double winPct = 0;
		double prevWinPct = 0;
		int round = 1;

		// The loop below reaches at most myDartsInHand + 24*3 darts, in round 25. A target with no
		// entry at that level scores 0. updateWinPctByTarget sizes the tables so this row exists.
		if (!myResults.problFinishGivenDartsInHandAndRemainingPointsByTarget.get(myDartsInHand + 72)
				.get(myRemainingPoints).containsKey(myTarget)) {
			return winPct;
		}
		for (round = 1; round <= Constants.MAX_ROUNDS; round++) {
			int dartsRemaining = myDartsInHand + ((round-1)*3);
			// The tables only reach initialDartsInHand * 60 points, which is 4500 with 75 darts.
			if (myRemainingPoints <= (initialDartsInHand * Constants.MAX_SCORE_PER_DART)
					&& myResults.isFinishPossibleGivenDartsInHandAndRemainingPoints[dartsRemaining][myRemainingPoints]
					&& myResults.problFinishGivenDartsInHandAndRemainingPointsByTarget.get(dartsRemaining).get(myRemainingPoints)
							.keySet().contains(myTarget)) {
				myCumProbl = myResults.problFinishGivenDartsInHandAndRemainingPointsByTarget.get(dartsRemaining).get(myRemainingPoints)
						.get(myTarget);
			} else {
				myCumProbl = 0;
			}
			// He always throws whole rounds, so his row is 3 * round.
			dartsRemaining = round*3;
			if (hisRemainingPoints <= (initialDartsInHand * Constants.MAX_SCORE_PER_DART)
					&& hisResults.isFinishPossibleGivenDartsInHandAndRemainingPoints[dartsRemaining][hisRemainingPoints]) {
				hisCumProbl = hisResults.problFinishGivenDartsInHandAndRemainingPoints[dartsRemaining][hisRemainingPoints];
			} else {
				hisCumProbl = 0;
			}
			// His chance of finishing in exactly this round. For example, cumulative values of 0.3
			// and then 0.5 give 0.2 for round 2.
			hisProbl = hisCumProbl - hisPrevCumProbl;
			winPct = (winPct + (myCumProbl * hisProbl));
			if (((winPct - prevWinPct) <= 0.001) && round >= 10) {
				break;
			}
			hisPrevCumProbl = hisCumProbl;
			prevWinPct = winPct;
		}
		return (winPct);
	}

	// sort map algorithm to sort probability by target
	// i.e. first entry is target with maximum probability
	private Map<String, Double> sortMapByValues(Map<String, Double> aMap) {
		Set<Entry<String, Double>> mapEntries = aMap.entrySet();
		List<Entry<String, Double>> aList = new LinkedList<Entry<String, Double>>(mapEntries);
		Collections.sort(aList, new Comparator<Entry<String, Double>>() {
			@Override
			public int compare(Entry<String, Double> ele1, Entry<String, Double> ele2) {
				// Values closer than 0.00001 count as equal, and a name beginning with "T" is then
				// placed before one that doesn't. Two of the same kind compare equal.
				if (Math.abs(ele1.getValue() - ele2.getValue()) < Constants.SMALL) {
					if (ele1.getKey().substring(0, 1).equals("T") && !ele2.getKey().substring(0, 1).equals("T"))
						return (-1);
					else if (ele2.getKey().substring(0, 1).equals("T") && !ele1.getKey().substring(0, 1).equals("T"))
						return (+1);
					else
						return (0);
				} else {
					return -(ele1.getValue()).compareTo(ele2.getValue());
				}
			}
		});
		// A LinkedHashMap keeps the sorted order for callers that take the first entries.
		Map<String, Double> aMapSorted = new LinkedHashMap<String, Double>();
		for (Entry<String, Double> entry : aList) {
			aMapSorted.put(entry.getKey(), entry.getValue());
		}
		return aMapSorted;
	}

	// right pad string
	public static String rightpad(String text, int length) {
		// Text already at or beyond the given length is returned unchanged.
		String returnText = text;
		for (int i = 0; i < length - text.length(); i++) {
			returnText = returnText + " ";
		}
		return returnText;
	}

	// left pad string
	public static String leftpad(String text, int length) {
		String returnText = text;
		for (int i = 0; i < length - text.length(); i++) {
			returnText = " " + returnText;
		}
		return returnText;
	}

	// join a list of strings with delimiter
	public static String join(Object... s) {
		// s[0] is the delimiter and s[1] the first element, so at least two arguments are needed.
		// Later null elements are skipped.
		String dlm = (String) s[0];
		String result = (String) s[1];
		for (int i = 2; i < s.length; i++)
			if (s[i] != null) result += dlm + s[i];
		return result;
	}

	// join a list of strings with delimiter
	public static String join(String dlm, ArrayList<String> c) {
		// An empty list throws here, because the first element is read without a check.
		String s = c.get(0);
		for (int i = 1; i < c.size(); i++)
			if (c.get(i) != null) s = s + dlm + c.get(i);
		return s;
	}

	class Results {
		TextView results1, results2, results3, results4, results5;
		
		public Results(TextView results1, TextView results2, TextView results3, TextView results4, TextView results5) {
			this.results1 = results1;
			this.results2 = results2;
			this.results3 = results3;
			this.results4 = results4;
			this.results5 = results5;
		}
	}
	
	/**
	 * Two decimal places, for example 100 * 0.4567 is shown as 45.67.
	 */
	DecimalFormat myFormatter = new DecimalFormat("###########0.00");
	DecimalFormat myFormatter1 = new DecimalFormat("###########0.0");
	DecimalFormat myIntegerFormatter = new DecimalFormat("###########0");
}
