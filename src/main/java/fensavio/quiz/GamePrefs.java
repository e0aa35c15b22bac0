package fensavio.quiz;

import android.content.Context;

import fensavio.quiz.model.level.Company;
import fensavio.quiz.model.level.Level;

/**
 * The game's store, in three scopes: global, one level, or one company of a level. Each scope has
 * its own keys, so the same PrefKey holds one value per level or company.
 */
public class GamePrefs extends LocalPrefs
{
   public GamePrefs(Context context)
   {
      super(context, "game", "");
   }

   public GamePrefs(Level level, Context context)
   {
      super(context, "game", "level" + level.getNumber() + "_");
   }

   public GamePrefs(Company company, Context context)
   {
      super(context, "game", "level" + company.getLevel().getNumber() + "_company"
            + company.getLevel().indexOf(company) + "_");
   }
}
