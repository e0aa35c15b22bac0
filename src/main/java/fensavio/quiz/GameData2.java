package fensavio.quiz;

import android.content.Context;

import fensavio.quiz.model.level.Company;
import fensavio.quiz.model.level.Level;

/**
 * The game's store, in three scopes: global, one level, or one company of a level. Each scope has
 * its own keys, so the same PrefKey holds one value per level or company.
 */
public class GameData2 extends LocalPrefs
{
   public GameData2(Context context)
   {
      super(context, "game", "");
   }

   public GameData2(Level level, Context context)
   {
      super(context, "game", "level" + level.getNumber() + "_");
   }

   public GameData2(Company company, Context context)
   {
      super(context, "game", "level" + company.getLevel().getNumber() + "_company"
            + company.getLevel().indexOf(company) + "_");
   }
}
