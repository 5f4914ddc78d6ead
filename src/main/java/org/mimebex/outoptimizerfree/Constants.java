/*
 * Holds app-wide settings and the small data types shared by Commons. The enum labels are the
 * exact text written to and matched in the remembered-inputs file, SkillLevel is one parsed row of
 * a percentage asset, and the result classes are plain holders. Interface fields are implicitly
 * public, static and final, so the ones declared without final cannot be reassigned either.
 */
package org.mimebex.outoptimizerfree;

public interface Constants {
   static boolean         isFreeVersion                        = true;
   static int             maxInitialRemainingPointsForFreeVersion = 70;

   static String          REMEMBERED_INPUTS_FILE               = "inputs.txt";
   static String          SCORES_FILE_NAME                     = "scores.inp";
   static String          DOUBLES_FILE_NAME                    = "doubles.inp";
   static final int       MAX_ROUNDS                           = 25;
   /**
    * Equals three darts per round times MAX_ROUNDS (3 × 25 = 75).
    */
   static final int       MAX_DARTS                            = 75;
   static final int       MAX_SCORE_PER_DART                   = 60;
   static final double    SMALL                                = .00001;
   static final double    NANOSEC_PER_SEC                      = 1.e9;

   /**
    * Interface fields are final, so this is always null.
    */
   static BoardType       fixedBoardType                       = null;

   class SkillLevelResults {
      int                dartsPerGame                         = 0;
      int                pointsPerRound                       = 0;
      int                dartsPerGame2                        = 0;
      int                pointsPerRound2                      = 0;
   }

   /**
    * Fields stay -1 (skillLevel), zero or null when inputs.txt is absent or its line has too few
    * columns.
    */
   class RememberedInputsResults {
      int                skillLevel                           = -1;
      int                initialRemainingPoints               = 0;
      int                initialDartsInHand                   = 0;
      BoardType          boardType                            = null;
      BullType           bullType                             = null;
      OutType            outType                              = null;
      BullType           softTipBullType                      = null;
      OutType            softTipOutType                       = null;
   }

   /**
    * Fields keep the parsed values of asset columns 2 to 7 in constructor order, with no range
    * check.
    */
   class SkillLevel {
      double             dbullPct;
      double             bullPct;
      double             triplePct;
      double             doublePct;
      double             ptsPerRound;
      double             dartsPerGame;

      public SkillLevel(double db, double b, double t, double d, double p, double g) {
         dbullPct = db;
         bullPct = b;
         triplePct = t;
         doublePct = d;
         ptsPerRound = p;
         dartsPerGame = g;
      }
   }

   /**
    * Saved files store this label and readRememberedInputs compares it with equals. Renaming a
    * label makes older saves read as SOFTTIP. The declaration order of values() also sets the loop
    * order in readPctsBySkillLevel.
    */
   public static enum BoardType {
                                STEELTIP("SteelTip"),
                                SOFTTIP("SoftTip");

      public String label;

      BoardType(String label) {
         this.label = label;
      }

      public String getLabel() {
         return label;
      }
   }

   /**
    * Saved text that does not equal the FATBULL label is read back as SPLITBULL.
    */
   public static enum BullType {
                               SPLITBULL("SplitBull"),
                               FATBULL("FatBull");

      public String label;

      BullType(String label) {
         this.label = label;
      }

      public String getLabel() {
         return label;
      }
   }

   /**
    * Saved text that matches neither the DOUBLE nor the MASTER label is read back as OPEN.
    */
   public static enum OutType {
                              DOUBLE("Double"),
                              MASTER("Master"),
                              OPEN("Open");

      public String label;

      OutType(String label) {
         this.label = label;
      }

      public String getLabel() {
         return label;
      }
   }
}
