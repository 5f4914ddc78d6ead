package org.mimebex.outoptimizerfree;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimebex.outoptimizerfree.Constants.BoardType;
import org.mimebex.outoptimizerfree.Constants.BullType;
import org.mimebex.outoptimizerfree.Constants.OutType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptimizerTest {

   // optimize, on the results rows of a new main screen, steel tip; gives rows 1 and 2 as text
   String[] optimize(int dartsInHand, int remainingPoints, int skillLevel) {
      MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
      a.optimizer.optimize(BoardType.STEELTIP, BullType.SPLITBULL, OutType.DOUBLE, dartsInHand, remainingPoints,
            skillLevel, a.results);
      String[] rows = new String[2];
      for (int i = 0; i < 2; i++) {
         Optimizer.Results r = a.results.get(i);
         rows[i] = join(r.results1, r.results2, r.results3, r.results4);
      }
      return rows;
   }

   String join(TextView... views) {
      String s = "";
      for (TextView v : views) s = s + v.getText() + "|";
      return s;
   }

   @Test
   public void optimizeGivesTheTargetsAndTheirChanceToFinish() {
      String[] oneDart = optimize(1, 40, 4);
      assertEquals("D20|||32.00%|", oneDart[0]);
      assertEquals("||||", oneDart[1]);
      assertEquals("D20|||68.56%|", optimize(3, 40, 4)[0]);
   }

   @Test
   public void optimizeRules() {
      // with one dart only a direct finish counts
      assertEquals("|||No Out|", optimize(1, 41, 4)[0]);
      // more than 60 a dart can't be finished
      assertEquals("|||No Out|", optimize(1, 61, 4)[0]);
      assertEquals("|||No Out|", optimize(2, 121, 4)[0]);
      assertEquals("|||No Out|", optimize(3, 244, 4)[0]);
      // T3, S3 and S19 all leave one double to 21 with two darts: of equal chances the treble comes first
      assertEquals("T3|D6||8.00%|", optimize(2, 21, 0)[0]);
      // T1 and T3 have equal chances to 11: equal trebles keep their order in the table
      String[] trebles = optimize(2, 11, 0);
      assertEquals("T1|D4||6.48%|", trebles[0]);
      assertEquals("T3|D1||6.48%|", trebles[1]);
   }
}
