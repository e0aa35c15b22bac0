package fensavio.quiz;

import android.app.Activity;

/**
 * Keeps achievement progress in the game's store: the steps of each achievement, never past its
 * goal, so an achievement is reached when its steps equal its goal; and the best score and
 * perfect streak submitted.
 */
public class AchievementTracker
{
   private final GamePrefs store;

   public AchievementTracker(Activity activity)
   {
      store = new GamePrefs(activity);
   }

   /**
    * Sets the progress to the given total, if that is more than the steps already stored.
    */
   public void updateSteps(Achievement achievement, int steps)
   {
      int current = store.getInt("ACHIEVEMENT_" + achievement.name(), 0);
      if (steps > current) {
         store.put("ACHIEVEMENT_" + achievement.name(), Math.min(steps, achievement.getGoal()));
      }
   }

   public void incrementSteps(Achievement achievement, int steps)
   {
      updateSteps(achievement, store.getInt("ACHIEVEMENT_" + achievement.name(), 0) + steps);
   }

   public void submitScore(int score)
   {
      submitBest("BEST_SCORE", score);
   }

   public void submitPerfectStreak(int streak)
   {
      submitBest("BEST_PERFECT_STREAK", streak);
   }

   private void submitBest(String name, int value)
   {
      if (value > store.getInt(name, 0)) {
         store.put(name, value);
      }
   }
}
