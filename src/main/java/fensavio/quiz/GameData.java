package fensavio.quiz;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import fensavio.quiz.model.category.Category;
import fensavio.quiz.model.level.Company;
import fensavio.quiz.model.level.Difficulty;
import fensavio.quiz.model.level.Level;

/**
 * The shared game state: the levels of the data file res/raw/levels.json with the player's
 * progress read back from storage, the screen measures that sizes are computed from, and the
 * header that shows the hint point total.
 */
public class GameData
{
   private static GameData instance;

   private Context context;
   private List<Level> levels;
   private int screenWidth;
   private int screenHeight;
   private float density;
   private String levelLabel = "";

   public static GameData getInstance()
   {
      if (instance == null) {
         instance = new GameData();
      }
      return instance;
   }

   /**
    * True until the levels are loaded for the running application.
    */
   public boolean needsLoad(Context context)
   {
      return levels == null || this.context != context.getApplicationContext();
   }

   public void init(Context context)
   {
      this.context = context.getApplicationContext();
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      screenWidth = metrics.widthPixels;
      screenHeight = metrics.heightPixels;
      density = metrics.density;
   }

   /**
    * Reads the levels from the data file, then the player's progress.
    */
   public void loadFrom(Context context)
   {
      levels = new ArrayList<>();
      try (InputStream in = context.getResources().openRawResource(com.fifoqu.brand.logo.quiz.R.raw.levels)) {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[4096];
         for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
         }
         JSONArray levelArray = new JSONArray(out.toString("UTF-8"));
         for (int i = 0; i < levelArray.length(); i++) {
            JSONObject levelJson = levelArray.getJSONObject(i);
            Level level = new Level(levelJson.getInt("number"), levelJson.getInt("unlock"));
            JSONArray companies = levelJson.getJSONArray("companies");
            for (int c = 0; c < companies.length(); c++) {
               JSONObject company = companies.getJSONObject(c);
               level.getCompanies().add(new Company(level, company.getString("name"),
                     Category.valueOf(company.getString("category")),
                     Difficulty.valueOf(company.getString("difficulty")),
                     drawable(context, company.getString("image")),
                     drawable(context, company.optString("completedImage")),
                     drawable(context, company.optString("secondImage")),
                     company.optInt("startYear"), company.optInt("endYear")));
            }
            levels.add(level);
         }
      } catch (IOException | JSONException e) {
         throw new IllegalStateException("Level data cannot be read", e);
      }
      load(context);
   }

   private static int drawable(Context context, String name)
   {
      return name.isEmpty() ? 0 : context.getResources().getIdentifier(name, "drawable", QuizUtils.packageName);
   }

   /**
    * Reads back each company's stored progress: completed, category shown and hints used. Given
    * an activity with a header, it also brings the header's hint point total up to date.
    */
   public void load(Context context)
   {
      for (Level level : levels) {
         for (Company company : level.getCompanies()) {
            GamePrefs storage = new GamePrefs(company, context);
            company.setCompleted(Prefs.getBoolean(storage, PrefKey.COMPANY_COMPLETED));
            company.setCategoryShown(Prefs.getBoolean(storage, PrefKey.CATEGORY_SHOWN));
            company.setHintsUsed(Prefs.getInt(storage, PrefKey.HINTS_USED) > 0);
         }
      }
      if (context instanceof Activity
            && ((Activity)context).findViewById(com.fifoqu.brand.logo.quiz.R.id.globalHeader__hintPoints) != null) {
         refreshProgress((Activity)context);
      }
   }

   public void save()
   {
      save(context);
   }

   /**
    * Writes each company's completed and category flags, the part of the progress load reads back
    * that is kept as flags.
    */
   public void save(Context context)
   {
      for (Level level : levels) {
         for (Company company : level.getCompanies()) {
            GamePrefs storage = new GamePrefs(company, context);
            Prefs.putBoolean(storage, PrefKey.COMPANY_COMPLETED, company.isCompleted());
            Prefs.putBoolean(storage, PrefKey.CATEGORY_SHOWN, company.isCategoryShown());
         }
      }
   }

   /**
    * Forgets the progress held in memory, so that the next load starts from what is stored.
    */
   public void reset()
   {
      for (Level level : levels) {
         for (Company company : level.getCompanies()) {
            company.setCompleted(false);
            company.setCategoryShown(false);
            company.setHintsUsed(false);
         }
      }
   }

   /**
    * Keeps the label that, with a number, makes a level's title.
    */
   public void prepare(Context context, String levelLabel)
   {
      this.levelLabel = levelLabel;
   }

   public List<Level> getLevels()
   {
      return levels;
   }

   public Level getLevel(int number)
   {
      for (Level level : levels) {
         if (level.getNumber() == number) {
            return level;
         }
      }
      throw new IllegalArgumentException("No level " + number);
   }

   public int getLevelCount()
   {
      return levels.size();
   }

   public int getUnlockedCount()
   {
      int unlocked = 0;
      for (Level level : levels) {
         if (level.isUnlocked()) {
            unlocked++;
         }
      }
      return unlocked;
   }

   /**
    * The level whose unlock count the completed logos have just reached, or 0 when none. Called
    * right after a completion, that is the level the completion unlocked.
    */
   public int getUnlockedLevel()
   {
      int completed = getCompletedCount();
      int unlocked = 0;
      for (Level level : levels) {
         if (level.getUnlockAt() > 0 && level.getUnlockAt() == completed) {
            unlocked = level.getNumber();
         }
      }
      return unlocked;
   }

   public String getLevelTitle(Level level)
   {
      return level.isSpecial() ? QuizUtils.getLevelName(context, level.getNumber())
            : levelLabel + " " + level.getNumber();
   }

   public int getCompletedCount()
   {
      int completed = 0;
      for (Level level : levels) {
         completed += level.getSolvedCount();
      }
      return completed;
   }

   public int getCompletedLevelsCount()
   {
      int completed = 0;
      for (Level level : levels) {
         if (level.isCompleted()) {
            completed++;
         }
      }
      return completed;
   }

   public int getSolvedCount(Category category)
   {
      int solved = 0;
      for (Level level : levels) {
         for (Company company : level.getCompanies()) {
            if (company.isCompleted() && company.getCategory() == category) {
               solved++;
            }
         }
      }
      return solved;
   }

   /**
    * The number of guesses the player has made.
    */
   public int getPlayedCount()
   {
      return Prefs.getInt(new GamePrefs(context), PrefKey.GUESS);
   }

   /**
    * The player's hint point total; 50 before anything is stored.
    */
   public int getPoints()
   {
      return Prefs.getInt(new GamePrefs(context), PrefKey.HINT_POINTS, 50);
   }

   public int getScreenWidth()
   {
      return screenWidth;
   }

   public int getScreenWidthDp()
   {
      return Math.round(screenWidth / density);
   }

   /**
    * The screen's width in hundredths of its height: 56 for a 16:9 screen, 60 for 5:3, 75 for
    * 4:3.
    */
   public int getScreenAspect()
   {
      return screenWidth * 100 / screenHeight;
   }

   public int getWidthPart(int parts)
   {
      return screenWidth / parts;
   }

   public int dpToPx(int dp)
   {
      return Math.round(dp * density);
   }

   public void initHeader(Activity activity, String title)
   {
      ((TextView)activity.findViewById(com.fifoqu.brand.logo.quiz.R.id.globalHeader__title)).setText(title);
      refreshProgress(activity);
   }

   /**
    * Brings the header up to date with the stored game, on each resume and whenever the game
    * screen reports new hint points.
    */
   public void registerListeners(Activity activity)
   {
      refreshProgress(activity);
   }

   public void refreshProgress(Activity activity)
   {
      TextView hintPoints = (TextView)activity.findViewById(com.fifoqu.brand.logo.quiz.R.id.globalHeader__hintPoints);
      hintPoints.setText(String.valueOf(getPoints()));
   }
}
