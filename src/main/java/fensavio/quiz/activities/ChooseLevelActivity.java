/*
 * Shows the quiz levels in a list, building each row from the level's lock state, solved count and
 * stored score. Unlocked rows open LevelActivity with the level number, while locked rows show a
 * locked message instead of a score. onCreate sets the content view and prepares game data before
 * building the list and the HintsRateUsManager, which getDialogs hands out. onPause records the
 * scroll position, and onResume reloads game data, rebuilds the adapter so progress is current,
 * restores the scroll position and checks the daily bonus.
 */
package fensavio.quiz.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.R;
import com.tushu.ads.sdk.Utils.OtherUtil;

import java.util.List;

import fensavio.quiz.BitmapLoader;
import fensavio.quiz.DimenUtils;
import fensavio.quiz.GameData;
import fensavio.quiz.GamePrefs;
import fensavio.quiz.HintsRateUsManager;
import fensavio.quiz.PrefKey;
import fensavio.quiz.Prefs;
import fensavio.quiz.QuizUtils;
import fensavio.quiz.model.level.Level;

public class ChooseLevelActivity extends Activity implements LevelProvider
{   
   private ListView levelListView;
   private LayoutInflater inflater;
   private LevelListAdapter adapter;
   private HintsRateUsManager rateUsHelper;
   /**
    * -1 means the activity has not been paused yet, so the first onResume skips rebuilding the
    * list.
    */
   private int savedFirstPosition = -1;
   private int savedTopOffset = 0;
      
   /**
    * Inflates a new row on every call rather than reusing convertView. The row's circle, text,
    * score and progress are all derived from the level and its per-level prefs.
    */
   private View getLevelView(int position, final Level level)
   {
      final ChooseLevelActivity activity = this;
      LinearLayout ll = new LinearLayout(this);
      inflater.inflate(R.color.cardview_dark_background, ll, true);

      boolean unlocked = level.isUnlocked();
      TextView levelCircle = (TextView)ll.findViewById(com.fifoqu.brand.logo.quiz.R.id.chooseLevel__levelCircle);  
      levelCircle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimen(DimenUtils.DimenKey.chooseLevelActivity_circleButton));
      
      // Some special levels get a smaller title text in some locales
      boolean smallLevelTextSize = false;
      if (level.getNumber() == -2 ||
         level.getNumber() == -25 ||
         level.getNumber() == -38) {
         if (QuizUtils.isRussian(this) || QuizUtils.isUkrainian(this)) {
            smallLevelTextSize = true;
         }
      } else if (level.getNumber() == -1 ||
         level.getNumber() == -11 ||
         level.getNumber() == -30 ||
         level.getNumber() == -37) {
         if (QuizUtils.isDutch(this)) {
            smallLevelTextSize = true;
         }
      }
      
      // Unlocked normal levels are coloured by solved count: under 10 is red, 10 to 29 is yellow,
      // and 30 or more is green, so 25 solved shows yellow. Special levels take their background
      // from QuizUtils by level number.
      if (unlocked) {
         if (level.isSpecial()) {
            setCircleBackground(ll, QuizUtils.getLevelAttr(level.getNumber()));
         } else {
            int solvedCount = level.getSolvedCount(); 
            if (solvedCount < 10) {
               
               setCircleBackground(ll, com.fifoqu.brand.logo.quiz.R.drawable.level_button_red_circle);
            } else if (solvedCount < 30) {
               setCircleBackground(ll, com.fifoqu.brand.logo.quiz.R.drawable.level_button_yellow_circle);
            } else {
               setCircleBackground(ll, com.fifoqu.brand.logo.quiz.R.drawable.level_button_green_circle);
            }
         }
         levelCircle.setText(level.getSolvedCount() + "/" + level.getCompanies().size());
         // The row's own click listener and the list's item listener both start LevelActivity, and
         // both pass only the level number as the "level" extra.
         ll.setOnClickListener(new View.OnClickListener() {
            @Override
               public void onClick(View v) {
               Intent i = new Intent(activity, LevelActivity.class);
               i.putExtra("level", level.getNumber());
               startActivity(i);
            }
         });
      } else {
         // Locked rows cannot be clicked, and the item listener also checks isUnlocked before
         // starting an activity.
         ll.setClickable(false);
         if (level.isSpecial()) {
            setCircleBackground(ll, QuizUtils.getLevelAttr(level));
         } else {
            if (QuizUtils.isPortuguese(this)) {
               ll.findViewById(com.fifoqu.brand.logo.quiz.R.id.chooseLevel__levelProgressLayout).setPadding(0, 0, 0, 0);
            }
            setCircleBackground(ll, com.fifoqu.brand.logo.quiz.R.drawable.level_button_locked_circle);
         }
      }
      TextView levelText = (TextView)ll.findViewById(com.fifoqu.brand.logo.quiz.R.id.chooseLevel__levelText);
      if (smallLevelTextSize) {
         levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimen(DimenUtils.DimenKey.chooseLevelActivity_LevelTextSmall));
      } else {
         levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimen(DimenUtils.DimenKey.chooseLevelActivity_LevelText));
      }
      // Special levels get a name from QuizUtils, and others get a string resource followed by the
      // number.
      if (level.isSpecial()) {
         levelText.setText(QuizUtils.getLevelName(this, level.getNumber()));
      } else {
         levelText.setText(getString(com.tushu.ads.sdk.R.id.gone) + " " + level.getNumber());
      }
      
      TextView pointsText = (TextView)ll.findViewById(com.fifoqu.brand.logo.quiz.R.id.chooseLevel__pointsText);
      pointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimen(DimenUtils.DimenKey.chooseLevelActivity_pointsText));

      // Per-level prefs hold the score, which is shown only when it is above 0.
      GamePrefs levelPrefs = new GamePrefs(level, this);
      if (unlocked) {
         int levelScore = Prefs.getInt(levelPrefs, PrefKey.LEVEL_POINTS);
         if (levelScore > 0) {
            pointsText.setText(getString(com.tushu.ads.sdk.R.id.spread) + " " + levelScore);
         } else {
            pointsText.setVisibility(View.GONE);
         }
      } else {
         pointsText.setVisibility(View.GONE);
         final View progressBar = ll.findViewById(com.fifoqu.brand.logo.quiz.R.id.chooseLevel__progressBar);
         progressBar.setVisibility(View.GONE);
         final TextView lockedText = (TextView)ll.findViewById(com.fifoqu.brand.logo.quiz.R.id.chooseLevel__lockedText);
         GameData gd = GameData.getInstance();
         // Turkish omits the leading string resource, while every other locale puts it before the
         // level title.
         if (QuizUtils.isTurkish(this)) {
            lockedText.setText(gd.getLevelTitle(level) + " " + getString(R.id.home));
         } else {
            lockedText.setText(getString(com.tushu.ads.sdk.R.id.fill_vertical) + " " + gd.getLevelTitle(level) + " " + getString(R.id.home));
         }
         if (QuizUtils.isJapanese(this)) {
            lockedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimen(DimenUtils.DimenKey.chooseLevelActivity_lockedTextSmall));
         } else {
            lockedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.getDimen(DimenUtils.DimenKey.chooseLevelActivity_lockedText));
         }
         lockedText.setVisibility(View.VISIBLE);
      }

      ProgressBar pb = (ProgressBar)ll.findViewById(com.fifoqu.brand.logo.quiz.R.id.chooseLevel__progressBar);
      // Percent solved uses integer division, so 7 of 40 companies gives 17.
      pb.setProgress(level.getSolvedCount() * 100 / level.getCompanies().size());

      return ll;
   }
   
   /**
    * The background bitmap is loaded at the circle layout's declared width and height.
    */
   private void setCircleBackground(LinearLayout ll, int id)
   {
      RelativeLayout layout = (RelativeLayout)ll.findViewById(com.fifoqu.brand.logo.quiz.R.id.chooseLevel_circleLayout);
      ViewGroup.LayoutParams lp = layout.getLayoutParams();
      BitmapLoader.setBackground(getResources(), id, lp.width, lp.height, layout);
   }
   
   /**
    * GameData is reset before its level list is taken, and the item listener indexes that same
    * list by position.
    */
   private void setupLevelList()
   {
      GameData gameData = GameData.getInstance();
      gameData.reset();
      final List<Level> levels = gameData.getLevels();
      
      levelListView = (ListView)findViewById(com.fifoqu.brand.logo.quiz.R.id.chooseLevelList);
      final ChooseLevelActivity activity = this;
      levelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Level level = levels.get(position);
            if (level.isUnlocked()) {
               Intent i = new Intent(activity, LevelActivity.class);
               i.putExtra("level", level.getNumber());
               startActivity(i);
            }
         }
      });
      adapter = new LevelListAdapter();
      levelListView.setAdapter(adapter);
   }
   
   /**
    * Keeps the list GameData returns at construction. getItem returns null and getItemId returns
    * 0, so callers work from positions.
    */
   public class LevelListAdapter extends BaseAdapter
   {
      private List<Level> levelList;
      
      public LevelListAdapter()
      {
         levelList = GameData.getInstance().getLevels();
      }
      
      @Override
          public int getCount() {
         return levelList.size();
      }
      @Override
       public Object getItem(int position) {
         return null;
      }
      @Override
      public long getItemId(int position) {
         return 0L;
      }
      @Override
          public View getView(int position, View convertView, ViewGroup parent) {
         return getLevelView(position, levelList.get(position));
      }
   };
   
   @Override
   public HintsRateUsManager getDialogs()
   {
      // Null until onCreate has created the manager.
      return rateUsHelper;
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);
      QuizUtils.onActivityEvent(this);
      setContentView(R.color.background_floating_material_dark);
      OtherUtil.setInnerContext(this);
      // Game state is initialised and prepared before setupLevelList reads the levels. The manager
      // is created after setContentView because its constructor looks up views in this layout.
      GameData gameData = QuizUtils.initGameState(this);
      inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      gameData.prepare(this, getString(R.id.forever));
      
      setupLevelList();
      this.rateUsHelper = new HintsRateUsManager(this);
   }
      
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      inflater = null;
      adapter = null;
      levelListView = null;
   }

   @Override
      protected void onPause() 
   {
      OtherUtil.activityPause(ChooseLevelActivity.this);
      super.onPause();
      // Stores the first visible position and the pixel offset of the top child, using 0 when no
      // child exists. onResume passes both to setSelectionFromTop.
      savedFirstPosition = levelListView.getFirstVisiblePosition();
      View v = levelListView.getChildAt(0);
      savedTopOffset = (v == null) ? 0 : v.getTop();
   }

   @Override
   protected void onResume() 
   {
      OtherUtil.setInnerContext(this);
      OtherUtil.activityResume(ChooseLevelActivity.this);
      super.onResume();
      GameData gameData = GameData.getInstance();
      gameData.reset();
      gameData.load(this);
      // After a pause, a fresh adapter re-reads the levels that GameData has just reloaded, so
      // solved counts and lock states are current.
      if (savedFirstPosition >= 0) {
         adapter = new LevelListAdapter();
         levelListView.setAdapter(adapter);
         levelListView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
      }
      // Game data is saved before the daily bonus check, which receives the manager for any rate
      // prompt.
      gameData.save(this);
      QuizUtils.checkDailyBonus(this, GameData.getInstance(), rateUsHelper);
   }
}
