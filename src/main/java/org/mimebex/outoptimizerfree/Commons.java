/*
 * Loads per-skill-level hit percentages from bundled asset files, and saves and restores the
 * user's last inputs as one tab-separated line in app-private storage. readPctsBySkillLevel builds
 * a nested board, bull and out map and fills every slot from the asset chosen for that
 * combination. readRememberedInputs parses the column order that writeRememberedInputs produces,
 * and both use the file named by Constants.REMEMBERED_INPUTS_FILE. A failure while loading assets
 * or parsing the saved line ends the process, but a failed write is only logged.
 */
package org.mimebex.outoptimizerfree;

import android.content.Context;

import org.mimebex.outoptimizerfree.Constants.BoardType;
import org.mimebex.outoptimizerfree.Constants.BullType;
import org.mimebex.outoptimizerfree.Constants.OutType;
import org.mimebex.outoptimizerfree.Constants.RememberedInputsResults;
import org.mimebex.outoptimizerfree.Constants.SkillLevel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Commons {
   /**
    * Every method dereferences this Context for asset access or private file I/O, so it must be
    * set through the constructor before any call.
    */
   Context context;

   public Commons(Context c) {
      context = c;
   }
   
   /**
    * Each list holds the data rows of its file in file order, so a list position matches the row
    * position in the asset.
    */
   Map<BoardType, Map<BullType, Map<OutType, ArrayList<SkillLevel>>>> readPctsBySkillLevel() {
        Map<BoardType, Map<BullType, Map<OutType, ArrayList<SkillLevel>>>> skillLevels;
        skillLevels = new HashMap<BoardType, Map<BullType, Map<OutType, ArrayList<SkillLevel>>>>();

        // Every map and list is created up front so the get chain in the parse loop never meets
        // null, and a file with no data rows leaves an empty list.
        for(BoardType boardType : BoardType.values()) {
           skillLevels.put(boardType, new HashMap<BullType, Map<OutType, ArrayList<SkillLevel>>>());
           for(BullType bullType : BullType.values()) {
              skillLevels.get(boardType).put(bullType, new HashMap<OutType, ArrayList<SkillLevel>>());
              for(OutType outType : OutType.values()) {
                 skillLevels.get(boardType).get(bullType).put(outType, new ArrayList<SkillLevel>());
              }
           }
        }

        InputStream inputStream;
        try {
           for(BoardType boardType : BoardType.values()) {
              for(BullType bullType : BullType.values()) {
                 for(OutType outType : OutType.values()) {
                   // Steel-tip boards read this one file for every bull and out type, so each of
                   // the six steel-tip combinations gets its own list parsed from the same asset.
                   // Soft-tip boards pick one of six files by out type (DOUBLE, MASTER, otherwise
                   // OPEN) and bull type (SPLITBULL, otherwise FATBULL).
                   String fname = "steel/pcts_by_skill_level.inp";
                   if (boardType.equals(BoardType.SOFTTIP)) {
                      if (outType.equals(OutType.DOUBLE)) {
                         if (bullType.equals(BullType.SPLITBULL)) {
                            fname = "soft/pcts_by_skill_level__double_splitbull.inp";
                         } else {
                            fname = "soft/pcts_by_skill_level__double_fatbull.inp";
                         }
                      } else if (outType.equals(OutType.MASTER)) {
                         if (bullType.equals(BullType.SPLITBULL)) {
                            fname = "soft/pcts_by_skill_level__master_splitbull.inp";
                         } else {
                            fname = "soft/pcts_by_skill_level__master_fatbull.inp";
                         }
                      } else {
                         if (bullType.equals(BullType.SPLITBULL)) {
                            fname = "soft/pcts_by_skill_level__open_splitbull.inp";
                         } else {
                            fname = "soft/pcts_by_skill_level__open_fatbull.inp";
                         }
                      }
                   }
                   inputStream = context.getResources().getAssets().open(fname);
                   if(inputStream == null)
                       throw new Exception("Error opening " + fname);

                   BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));
                   String text;
                   while((text = input.readLine()) != null) {
                       // Lines starting with # and empty lines are skipped. Other lines need at
                       // least eight tab-separated columns: columns 0 and 1 are ignored and
                       // columns 2 to 7 go to the constructor. For example,
                       // "a\tb\t0.1\t0.2\t0.3\t0.4\t18.5\t30" gives dbullPct 0.1 and dartsPerGame
                       // 30.
                       if(!text.startsWith("#") && text.length() > 0) {
                           String[] tokens = text.split("\t", -1);
                           skillLevels.get(boardType).get(bullType).get(outType).add(new SkillLevel(
                                 Double.parseDouble(tokens[2]),  // dbullPct
                                 Double.parseDouble(tokens[3]),  // bullPct
                                 Double.parseDouble(tokens[4]),  // triplePct
                                 Double.parseDouble(tokens[5]),  // doublePct
                                 Double.parseDouble(tokens[6]),  // ptsPerRound
                                 Double.parseDouble(tokens[7])   // dartsPerGame
                           ));
                       }
                   }

                   // Closing the reader also closes the InputStreamReader and the asset stream it
                   // wraps.
                   input.close();
                 }
              }
           }
        } catch(Exception e) {
           e.printStackTrace();
           // A missing asset or a malformed row terminates the app, so a partly filled map is
           // never returned.
           System.exit(1);
        }

        return skillLevels;
   }
   
   /**
    * Only the first line is parsed. Its columns are the skill level, remaining points, darts in
    * hand, the board, bull and out labels, and then the soft-tip bull and out labels. A shorter
    * line leaves the later fields at their defaults. For example, "4" sets only the skill level to
    * 4.
    */
   RememberedInputsResults readRememberedInputs() {
      String text;
      String[] tokens;
      RememberedInputsResults results = new RememberedInputsResults();

      try {
         String fname = Constants.REMEMBERED_INPUTS_FILE;
         FileInputStream inputStream;
         try {
            inputStream = context.openFileInput(fname);
         } catch(FileNotFoundException fnfe) {
            // A missing file leaves every field at its default: -1 for the skill level, zero or null
            // for the others.
            return results;  // return defaults
         }

         if(inputStream != null) {
            BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));
            text = input.readLine();
            // An empty file, as an interrupted write leaves it, gives the defaults like a missing one.
            if (text == null) {
               input.close();
               return results;
            }
            tokens = text.split("\t", -1);
            results.skillLevel = Integer.parseInt(tokens[0]);
            if (tokens.length > 1) {
               results.initialRemainingPoints = Integer.parseInt(tokens[1]);
               results.initialDartsInHand = Integer.parseInt(tokens[2]);
               if (tokens.length > 3) {
                  // Labels are compared exactly, and any unrecognised text falls to the last
                  // alternative (SOFTTIP, SPLITBULL or OPEN) instead of failing.
                  results.boardType = (tokens[3].equals(BoardType.STEELTIP.getLabel()) ?
                        BoardType.STEELTIP : BoardType.SOFTTIP);
                  results.bullType = (tokens[4].equals(BullType.FATBULL.getLabel()) ?
                        BullType.FATBULL : BullType.SPLITBULL);
                  results.outType = (tokens[5].equals(OutType.DOUBLE.getLabel()) ?
                        OutType.DOUBLE :
                        (tokens[5].equals(OutType.MASTER.getLabel()) ? OutType.MASTER : OutType.OPEN)
                  );
                  // A line with fewer than eight columns skips the soft-tip pair, because
                  // tokens[7] is needed.
                  if (tokens.length > 7) {
                     results.softTipBullType = (tokens[6].equals(BullType.FATBULL.getLabel()) ?
                           BullType.FATBULL : BullType.SPLITBULL);
                     results.softTipOutType = (tokens[7].equals(OutType.DOUBLE.getLabel()) ?
                           OutType.DOUBLE :
                           (tokens[7].equals(OutType.MASTER.getLabel()) ? OutType.MASTER : OutType.OPEN)
                     );
                  }
               }
            }
            input.close();
            inputStream.close();
         }
      } catch(Exception e) {
         e.printStackTrace();
         // A non-numeric skill level, points or darts column raises NumberFormatException and ends
         // the process here.
         System.exit(1);
      }

      return results;
   }
   
   /**
    * Replaces the file with a single line of eight tab-separated columns, with no trailing
    * newline, in the order readRememberedInputs parses. A null enum argument throws after the file
    * is opened but before anything is written, which leaves it empty; the reader treats an empty
    * file as a missing one.
    */
   void writeRememberedInputs(int skillLevel, int initialRemainingPoints, int initialDartsInHand,
         BoardType boardType, BullType bullType, OutType outType,
         BullType softTipBullType, OutType softTipOutType) {
      try {
         String fname = Constants.REMEMBERED_INPUTS_FILE;
         FileOutputStream outputStream = context.openFileOutput(fname, Context.MODE_PRIVATE);
         if(outputStream == null)
            throw new Exception("Error opening " + fname);
   
         BufferedWriter output = new BufferedWriter(new OutputStreamWriter(outputStream));
         output.write(Integer.toString(skillLevel) + "\t" +
            initialRemainingPoints + "\t" +
            initialDartsInHand + "\t" +
            boardType.getLabel() + "\t" +
            bullType.getLabel() + "\t" +
            outType.getLabel() + "\t" + 
            softTipBullType.getLabel() + "\t" +
            softTipOutType.getLabel());
         // Closing the BufferedWriter flushes the buffered line; without it, nothing would reach
         // the file.
         output.close();
         outputStream.close();
      } catch(Exception e) {
         // A failed save is printed and otherwise ignored, unlike the readers, so saving never
         // stops the app.
         e.printStackTrace();
      }
   }
}
