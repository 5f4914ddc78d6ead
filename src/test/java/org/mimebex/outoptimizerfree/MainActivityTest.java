/*
 * Drives MainActivity under Robolectric as a user would: it clicks radio buttons, moves the skill
 * seek bar, types points as key events and presses Calculate, then reads the result cells, popups
 * and dialogs. Cells are named by row then column, so result14 is row 1's percentage and result15
 * its plus cell. start builds a new activity each time; the remembered inputs survive within a
 * test, so a second start shows what the first saved. Popups are looked up as the application's
 * latest one, so each check must follow the click that opened it.
 */
package org.mimebex.outoptimizerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
   /**
    * Shown in row 1's percentage cell in place of results when the points exceed 70, on both the
    * main and the advanced screen.
    */
   static final String LIMIT = "Free version is limited to 70 remaining points.";

   /**
    * setup runs create, start and resume, so the activity has read its remembered inputs and
    * filled its views before any check.
    */
   MainActivity start() {
      return Robolectric.buildActivity(MainActivity.class).setup().get();
   }

   String text(MainActivity a, int id) {
      return ((TextView) a.findViewById(id)).getText().toString();
   }

   // types the points as a user does: each digit's key down and up reach the key listener
   void type(MainActivity a, String points) {
      EditText field = a.findViewById(R.id.txtPointsRemaining);
      field.setText("");
      for (char c : points.toCharArray()) {
         // Key codes for 0 to 9 are consecutive, so '4' gives KEYCODE_4; only digits are expected
         // in points.
         int code = KeyEvent.KEYCODE_0 + c - '0';
         field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
         field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
      }
   }

   void calculate(MainActivity a) {
      a.findViewById(R.id.btnRecommendations).performClick();
      // Idling runs what the click posted to the main thread, so the cells are filled before they
      // are read.
      shadowOf(Looper.getMainLooper()).idle();
   }

   double bestWinPct(MainActivity a) {
      // Row 1's percentage, such as "68.56%", becomes 68.56.
      return Double.parseDouble(text(a, R.id.result14).replace("%", ""));
   }

   PopupWindow popup() {
      // Null when nothing has been shown, which the empty-cell check relies on.
      return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
   }

   String popupText(int id) {
      return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
   }

   boolean checked(MainActivity a, int id) {
      return ((CompoundButton) a.findViewById(id)).isChecked();
   }

   @Test
   public void startShowsTheSkillFiguresOfLevel4() {
      MainActivity a = start();
      // On first start the test expects level 4 at 21.4 darts per game and 82.3 points per round,
      // with steel tip, three darts and under pressure chosen, and Calculate disabled while no
      // points are typed.
      assertEquals(4, ((SeekBar) a.findViewById(R.id.seekBarSkillLevel)).getProgress());
      assertEquals("21.4", text(a, R.id.dartsPerGame));
      assertEquals("82.3", text(a, R.id.pointsPerRound));
      assertTrue(checked(a, R.id.radioSteelTip) && checked(a, R.id.radio3) && checked(a, R.id.underPressure));
      assertFalse(a.findViewById(R.id.btnRecommendations).isEnabled());
   }

   @Test
   public void steelTipForcesSplitBullAndDoubleOutAndSoftTipRestoresItsChoices() {
      MainActivity a = start();
      // Steel tip disables fat bull from the start. Soft tip enables fat bull and open out and
      // selects them. The split bull and master out picked under soft tip come back after a switch
      // to steel tip, which forces split bull and double out.
      assertFalse(a.findViewById(R.id.radioFatBull).isEnabled());
      a.findViewById(R.id.radioSoftTip).performClick();
      assertTrue(a.findViewById(R.id.radioFatBull).isEnabled() && a.findViewById(R.id.radioOpenOut).isEnabled());
      assertTrue(checked(a, R.id.radioFatBull) && checked(a, R.id.radioOpenOut));
      a.findViewById(R.id.radioSplitBull).performClick();
      a.findViewById(R.id.radioMasterOut).performClick();
      a.findViewById(R.id.radioSteelTip).performClick();
      assertTrue(checked(a, R.id.radioSplitBull) && checked(a, R.id.radioDoubleOut));
      assertFalse(a.findViewById(R.id.radioSplitBull).isEnabled() || a.findViewById(R.id.radioMasterOut).isEnabled());
      a.findViewById(R.id.radioSoftTip).performClick();
      assertTrue(checked(a, R.id.radioSplitBull) && checked(a, R.id.radioMasterOut));
   }

   @Test
   public void skillFiguresFollowTheOutType() {
      MainActivity a = start();
      a.findViewById(R.id.radioSoftTip).performClick();
      // Darts per game follow the out type at level 4: open 19.3, master 20.0, double 21.4, the
      // same as steel tip's forced double out.
      assertEquals("19.3", text(a, R.id.dartsPerGame));
      a.findViewById(R.id.radioMasterOut).performClick();
      assertEquals("20.0", text(a, R.id.dartsPerGame));
      a.findViewById(R.id.radioDoubleOut).performClick();
      assertEquals("21.4", text(a, R.id.dartsPerGame));
   }

   @Test
   public void dartsInHandReachCalculateAndTheDetailPopup() {
      MainActivity a = start();
      type(a, "40");
      a.findViewById(R.id.radio1).performClick();
      calculate(a);
      a.findViewById(R.id.result15).performClick();
      // With one dart, row 1's detail total is 32.00, the same chance the optimizer gives D20
      // alone.
      assertTrue(popupText(R.id.singleOutDetail).endsWith("total 32.00"));
      // a later row's target can't finish with one dart
      a.findViewById(R.id.result25).performClick();
      assertTrue(popupText(R.id.singleOutDetail).endsWith("total  0.00"));
      // With six darts D20 stays the top target, and its chance rises above 80%.
      a.findViewById(R.id.radio6).performClick();
      calculate(a);
      assertEquals("D20", text(a, R.id.result11));
      assertTrue(bestWinPct(a) > 80);
   }

   @Test
   public void skillLevelSetsItsFiguresAndLevel0IsRemembered() {
      MainActivity a = start();
      ((SeekBar) a.findViewById(R.id.seekBarSkillLevel)).setProgress(6);
      // Level 6 gives 18.0 and 95.4.
      assertEquals("18.0", text(a, R.id.dartsPerGame));
      assertEquals("95.4", text(a, R.id.pointsPerRound));
      ((SeekBar) a.findViewById(R.id.seekBarSkillLevel)).setProgress(0);
      // After level 0 is set, a new start shows 0 and 39.2, so level 0 is saved and read back as a
      // level.
      a = start();
      assertEquals(0, ((SeekBar) a.findViewById(R.id.seekBarSkillLevel)).getProgress());
      assertEquals("39.2", text(a, R.id.dartsPerGame));
   }

   @Test
   public void pointsAbove70AreRefused() {
      MainActivity a = start();
      type(a, "1");
      // A score of 1 leaves Calculate disabled.
      assertFalse(a.findViewById(R.id.btnRecommendations).isEnabled());
      type(a, "71");
      // The limit message shows as soon as 71 is typed, before any calculate; calculating then
      // keeps it and fills no target.
      assertEquals(LIMIT, text(a, R.id.result14));
      calculate(a);
      assertEquals(LIMIT, text(a, R.id.result14));
      assertEquals("", text(a, R.id.result11));
      // the field takes three digits, so a long number is cut
      type(a, "99999999999");
      assertEquals("999", text(a, R.id.txtPointsRemaining));
      assertEquals(LIMIT, text(a, R.id.result14));
      // 70, the highest accepted score, enables Calculate and gives a percentage.
      type(a, "70");
      assertTrue(a.findViewById(R.id.btnRecommendations).isEnabled());
      calculate(a);
      assertTrue(text(a, R.id.result14).endsWith("%"));
   }

   @Test
   public void restartShowsTheRememberedSettings() {
      MainActivity a = start();
      a.findViewById(R.id.radioSoftTip).performClick();
      a.findViewById(R.id.radioSplitBull).performClick();
      a.findViewById(R.id.radioMasterOut).performClick();
      a.findViewById(R.id.radio6).performClick();
      ((SeekBar) a.findViewById(R.id.seekBarSkillLevel)).setProgress(2);
      type(a, "55");
      // Only the skill level changes after this restart, yet the next start still has the soft-tip
      // choices, darts and points, so a save made after a restart keeps them.
      a = start();
      // a change after the restart keeps the soft-tip choices for the next one
      ((SeekBar) a.findViewById(R.id.seekBarSkillLevel)).setProgress(3);
      a = start();
      assertTrue(checked(a, R.id.radioSoftTip) && checked(a, R.id.radioSplitBull) && checked(a, R.id.radioMasterOut));
      assertTrue(checked(a, R.id.radio6));
      assertEquals(3, ((SeekBar) a.findViewById(R.id.seekBarSkillLevel)).getProgress());
      assertEquals("55", text(a, R.id.txtPointsRemaining));
   }

   @Test
   public void calculateFillsTenRowsAndStopsAtTheFirstZero() {
      MainActivity a = start();
      type(a, "40");
      calculate(a);
      // Row 1 gets D20, a " + " cell and a yellow background, and row 10 also has a percentage, so
      // all ten rows fill for 40.
      assertEquals("D20", text(a, R.id.result11));
      assertEquals(" + ", text(a, R.id.result15));
      assertEquals(Color.YELLOW, ((ColorDrawable) a.findViewById(R.id.result11).getBackground()).getColor());
      assertTrue(text(a, R.id.result104).endsWith("%"));
      // The button keeps its label after a calculation.
      assertEquals("Calculate", text(a, R.id.btnRecommendations));
      // only D1 can finish 2
      type(a, "2");
      calculate(a);
      assertEquals("D1", text(a, R.id.result11));
      // Row 2's percentage is empty: the rows after the only finishing target stay blank.
      assertEquals("", text(a, R.id.result24));
      // the empty cell of row 2 opens nothing
      a.findViewById(R.id.result25).performClick();
      assertNull(popup());
   }

   @Test
   public void underPressureLowersTheWinChance() {
      MainActivity a = start();
      type(a, "40");
      calculate(a);
      // Under pressure is on at start.
      double underPressure = bestWinPct(a);
      a.findViewById(R.id.underPressure).performClick();
      // Toggling it clears row 1's target until the next calculate, and the chance then found is
      // higher.
      assertEquals("", text(a, R.id.result11));
      calculate(a);
      assertTrue(underPressure < bestWinPct(a));
   }

   @Test
   public void plusOpensTheDetailOfItsTarget() {
      MainActivity a = start();
      type(a, "40");
      calculate(a);
      a.findViewById(R.id.result15).performClick();
      assertTrue(popup().isShowing());
      // The detail popup names the path D20 -> D20; its help button opens a second popup, checked
      // by assertHelpPopup.
      assertTrue(popupText(R.id.singleOutDetail).contains("D20 -> D20"));
      popup().getContentView().findViewById(R.id.expandTargetHelp).performClick();
      assertHelpPopup(R.string.expand_target_help, R.id.dismissExpandTargetHelp);
   }

   // the latest popup shows the text and its button dismisses it
   void assertHelpPopup(int text, int button) {
      PopupWindow popup = popup();
      assertTrue(popup.isShowing());
      // The help text must be child 0 of the popup's content view for this comparison to hold.
      assertEquals(popup.getContentView().getResources().getString(text),
            ((TextView) ((ViewGroup) popup.getContentView()).getChildAt(0)).getText().toString());
      popup.getContentView().findViewById(button).performClick();
      assertFalse(popup.isShowing());
   }

   @Test
   public void allOutsListsAnOutForEveryScoreFrom70To2() {
      MainActivity a = start();
      a.findViewById(R.id.txtAllOuts).performClick();
      String[] lines = popupText(R.id.allOutsDetail).split("\n");
      // Scores 70 down to 2 are 69 lines, so the first of the 70 lines is not a score; the scores
      // are right-aligned in three characters, and none reads No Out.
      assertEquals(70, lines.length);
      assertTrue(lines[1].startsWith(" 70") && lines[69].startsWith("  2"));
      assertFalse(popupText(R.id.allOutsDetail).contains("No Out"));
      popup().getContentView().findViewById(R.id.allOutsHelp).performClick();
      assertHelpPopup(R.string.allouts_help, R.id.dismissAllOutsHelp);
   }

   @Test
   public void eachHelpOpensItsPopup() {
      MainActivity a = start();
      // Each row holds a help button, its expected text and its dismiss button. They are checked
      // one at a time because assertHelpPopup reads only the latest popup.
      int[][] helps = {
            {R.id.boardTypeHelp, R.string.board_type_help, R.id.dismissBoardTypeHelp},
            {R.id.bullTypeHelp, R.string.bull_type_help, R.id.dismissBullTypeHelp},
            {R.id.outTypeHelp, R.string.out_type_help, R.id.dismissOutTypeHelp},
            {R.id.dartsRemainingHelp, R.string.remaining_darts_help, R.id.dismissRemainingDartsHelp},
            {R.id.skillLevelHelp, R.string.skill_level_help, R.id.dismissSkillLevelHelp},
            {R.id.recommendationsHelp, R.string.recommendations_help, R.id.dismissRecommendationsHelp},
            {R.id.underPressureHelp, R.string.under_pressure_help, R.id.dismissUnderPressureHelp}};
      for (int[] help : helps) {
         a.findViewById(help[0]).performClick();
         assertHelpPopup(help[1], help[2]);
      }
   }

   @Test
   public void infoMenuOpensItsPopups() {
      MainActivity a = start();
      // A PopupMenu supplies a real Menu for onCreateOptionsMenu to fill, which must end with five
      // items.
      Menu menu = new PopupMenu(a, null).getMenu();
      a.onCreateOptionsMenu(menu);
      assertEquals(5, menu.size());
      shadowOf(a).clickMenuItem(R.id.features);
      assertHelpPopup(R.string.features_text, R.id.dismissFeatures);
      shadowOf(a).clickMenuItem(R.id.assumptions);
      assertHelpPopup(R.string.assumptions_text, R.id.dismissAssumptions);
      shadowOf(a).clickMenuItem(R.id.endorsements);
      assertHelpPopup(R.string.endorsements_text, R.id.dismissEndorsements);
   }

   @Test
   public void rateOpensTheMarketOrElseTheWebStore() {
      MainActivity a = start();
      shadowOf(a).clickMenuItem(R.id.rating);
      Intent market = shadowOf(a).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, market.getAction());
      assertEquals("market://details?id=org.mimebex.outoptimizerfree", market.getDataString());
      // no app takes market://, a browser takes the web store page
      shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
      Intent web = new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=org.mimebex.outoptimizerfree"));
      ResolveInfo browser = new ResolveInfo();
      browser.activityInfo = new ActivityInfo();
      browser.activityInfo.packageName = "browser";
      browser.activityInfo.name = "Browser";
      shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, browser);
      shadowOf(a).clickMenuItem(R.id.rating);
      assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());
   }

   @Test
   public void feedbackShowsTheFeedbackDialog() {
      MainActivity a = start();
      shadowOf(a).clickMenuItem(R.id.feedback);
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals("Feedback", shadowOf(dialog).getTitle().toString());
      // The dialog's view holds two children, the email and message fields, and its positive
      // button reads Send.
      assertEquals(2, ((ViewGroup) shadowOf(dialog).getView()).getChildCount());
      assertEquals("Send", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      // The dialog closes only after the looper runs the click's posted work.
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(dialog.isShowing());
   }

   // starts AdvancedActivity as gotoAdvanced asks for it
   AdvancedActivity advanced(MainActivity a) {
      a.findViewById(R.id.advanced).performClick();
      Intent intent = shadowOf(a).getNextStartedActivity();
      assertEquals(AdvancedActivity.class.getName(), intent.getComponent().getClassName());
      // Building from the started intent passes its extras, such as underPressure, as a real start
      // would.
      return Robolectric.buildActivity(AdvancedActivity.class, intent).setup().get();
   }

   @Test
   public void advancedRanksTheTargetsByWinChance() {
      MainActivity a = start();
      type(a, "40");
      // AdvancedActivity reads the saved inputs, not the field, so the typed 40 must already be
      // saved when the advanced click starts it.
      AdvancedActivity underPressure = advanced(a);
      TextView best = underPressure.findViewById(R.id.result14);
      assertEquals("D20", ((TextView) underPressure.findViewById(R.id.result11)).getText().toString());
      assertTrue(best.getText().toString().endsWith("%"));
      a.findViewById(R.id.underPressure).performClick();
      TextView best171 = advanced(a).findViewById(R.id.result14);
      // With under pressure off the opponent sits on 171 instead of 32, and the best percentage
      // must differ.
      assertNotEquals(best.getText().toString(), best171.getText().toString());
      type(a, "71");
      // 71 gives the same limit message on the advanced screen.
      assertEquals(LIMIT, ((TextView) advanced(a).findViewById(R.id.result14)).getText().toString());
   }
}
