/*
 * Checks how Commons.readRememberedInputs parses the remembered-inputs file. The file holds one
 * tab-separated line whose columns, in order, are skill level, remaining points, darts in hand,
 * board type, bull type and out type, then the soft-tip bull and out types. Each case writes its
 * line with read and parses it back. Missing trailing columns and unknown names must still give
 * usable values.
 */
package org.mimebex.outoptimizerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimebex.outoptimizerfree.Constants.BoardType;
import org.mimebex.outoptimizerfree.Constants.BullType;
import org.mimebex.outoptimizerfree.Constants.OutType;
import org.mimebex.outoptimizerfree.Constants.RememberedInputsResults;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonsTest {
   Context context = RuntimeEnvironment.getApplication();

   /**
    * MODE_PRIVATE replaces the earlier contents, so each call parses only the text given here,
    * written with no line end, through a fresh Commons.
    */
   RememberedInputsResults read(String line) throws Exception {
      try (FileOutputStream out = context.openFileOutput(Constants.REMEMBERED_INPUTS_FILE, Context.MODE_PRIVATE)) {
         out.write(line.getBytes());
      }
      return new Commons(context).readRememberedInputs();
   }

   @Test
   public void readRememberedInputsTakesTheColumnsThatAreThere() throws Exception {
      // Before any file is written, skill level is -1 while the other numbers are 0, which keeps
      // it apart from level 0, a real level.
      RememberedInputsResults missing = new Commons(context).readRememberedInputs();
      assertEquals(-1, missing.skillLevel);
      assertEquals(0, missing.initialRemainingPoints);
      assertNull(missing.boardType);

      // an empty file, as an interrupted write leaves it, gives the defaults too
      assertEquals(-1, read("").skillLevel);

      // A single column fills only the skill level, and the absent numeric columns stay 0.
      RememberedInputsResults one = read("5");
      assertEquals(5, one.skillLevel);
      assertEquals(0, one.initialDartsInHand);

      RememberedInputsResults three = read("0\t40\t6");
      assertEquals(0, three.skillLevel);
      assertEquals(40, three.initialRemainingPoints);
      assertEquals(6, three.initialDartsInHand);
      assertNull(three.boardType);

      // Mixed-case names such as SteelTip map to the upper-case constants; without columns seven
      // and eight the soft-tip types stay null.
      RememberedInputsResults six = read("2\t40\t3\tSteelTip\tFatBull\tMaster");
      assertEquals(BoardType.STEELTIP, six.boardType);
      assertEquals(BullType.FATBULL, six.bullType);
      assertEquals(OutType.MASTER, six.outType);
      assertNull(six.softTipBullType);

      RememberedInputsResults eight = read("2\t40\t3\tSteelTip\tSplitBull\tDouble\tFatBull\tOpen");
      assertEquals(BullType.FATBULL, eight.softTipBullType);
      assertEquals(OutType.OPEN, eight.softTipOutType);

      // Each unknown name falls back per column: board to SOFTTIP, bull to SPLITBULL, out to OPEN.
      // A known name in a later column, Double here, is still read.
      RememberedInputsResults unknown = read("2\t40\t3\tWood\tHuge\tAny\tHuge\tDouble");
      assertEquals(BoardType.SOFTTIP, unknown.boardType);
      assertEquals(BullType.SPLITBULL, unknown.bullType);
      assertEquals(OutType.OPEN, unknown.outType);
      assertEquals(BullType.SPLITBULL, unknown.softTipBullType);
      assertEquals(OutType.DOUBLE, unknown.softTipOutType);
   }
}
