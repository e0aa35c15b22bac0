/*
 * Hosts one level's logos as swipeable pages, with one GameFragment per company, and is the
 * GameCallback those games report to. onCreate reads the current level and start page through
 * QuizUtils, builds the pager and keeps the header title matched to the selected page. Solve, hint
 * and wrong-guess events become achievement steps, submitted scores and preference counters.
 * Checkpoint, bonus and rate-us dialogs go through the HintsRateUsManager. A Facebook ShareDialog
 * is created once per instance, and running out of companies finishes with result 1000 for the
 * caller.
 */
package fensavio.quiz.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.tushu.ads.sdk.R;
import com.tushu.ads.sdk.TSAdProxy;
import com.tushu.ads.sdk.Utils.OtherUtil;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import fensavio.quiz.Achievement;
import fensavio.quiz.AchievementTracker;
import fensavio.quiz.CheckpointType;
import fensavio.quiz.GameData;
import fensavio.quiz.GamePrefs;
import fensavio.quiz.HintsRateUsManager;
import fensavio.quiz.PrefKey;
import fensavio.quiz.Prefs;
import fensavio.quiz.QuizUtils;
import fensavio.quiz.ShareState;
import fensavio.quiz.callbacks.GameCallback;
import fensavio.quiz.model.category.Category;

public class GameWrapperActivity extends FragmentActivity implements
        GameCallback, LevelProvider {

    /**
     * Pixel width taken from GameData in onCreate; every page's argument Bundle copies it.
     */
    private int screenWidth;

    private AchievementTracker achievements;

    /**
     * Activity-wide GamePrefs holding points, streak records, counters and dialog flags; per-level
     * flags in onLevelSolved use a separate GamePrefs bound to the level.
     */
    private GamePrefs prefs;

    private fensavio.quiz.model.level.Level levelModel;

    private ViewPager pager;

    private PagerAdapter pagerAdapter;

    private TextView titleView;

    private HintsRateUsManager dialogs;

    private ShareState shareState = new ShareState();

    public static Context ctx;

    private ShareDialog shareDialog;

    /**
     * Each page is a new GameFragment whose only input is its argument Bundle: the level number,
     * the company index equal to the page position, and the screen width.
     */
    private class GameFragmentAdapter extends FragmentStatePagerAdapter {
        private fensavio.quiz.model.level.Level level;

        public GameFragmentAdapter(
                FragmentManager fm, fensavio.quiz.model.level.Level level) {
            super(fm);
            this.level = level;
        }

        @Override
        public Fragment getItem(int position) {
            GameFragment fragment = new GameFragment();
            Bundle args = new Bundle();
            args.putInt("level", level.getNumber());
            args.putInt("company", position);
            args.putInt("screenWidth", screenWidth);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count equals the company count, so page p shows getCompanies().get(p).
            return level.getCompanies().size();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuizUtils.onActivityEvent(this);
        prefs = new GamePrefs(this);

        setContentView(com.facebook.R.color.background_material_dark);
        // Static field. Each new instance overwrites it with itself, and onDestroy clears it.
        ctx = this;

        TSAdProxy.getInstance().showAD(this);
        shareDialog = new ShareDialog(this);
        // The callback receives this activity twice: as the owner whose strings it reads, and as
        // the Context for its error dialog.
        shareDialog.registerCallback(new ShareCallback(this, this));

        OtherUtil.setInnerContext(this);
        GameData gameData = QuizUtils.initGameState(this);
        titleView = (TextView) findViewById(com.fifoqu.brand.logo.quiz.R.id.globalHeader__title);

        gameData.initHeader(this, "");
        // screenWidth must be set before setAdapter below, because getItem reads it when the first
        // pages are built.
        screenWidth = gameData.getScreenWidth();
        // levelModel must be set before updateTitle on the next lines, which reads its company
        // count.
        levelModel = QuizUtils.getCurrentLevel(this);
        int startPage = QuizUtils.getCompanyFromIntent(this);
        // The title for the start page is set here directly; later page changes reach it through
        // onPageSelected.
        updateTitle(startPage);
        pager = (ViewPager) findViewById(com.fifoqu.brand.logo.quiz.R.id.pager);
        pager.setOffscreenPageLimit(0);
        pagerAdapter = new GameFragmentAdapter(getSupportFragmentManager(), levelModel);
        pager.setAdapter(pagerAdapter);
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        pager.setOnPageChangeListener(pageListener);
        // The listener is attached first, so if this jump changes the page, onPageSelected also
        // refreshes the title.
        pager.setCurrentItem(startPage);

        achievements = new AchievementTracker(this);
        dialogs = new HintsRateUsManager(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops references to views and models; ctx is cleared only while it still points to this
        // instance, so a newer instance that replaced it keeps its value.
        pagerAdapter = null;
        pager = null;
        levelModel = null;
        titleView = null;
        prefs = null;
        achievements = null;
        shareState = null;
        if (ctx == this) {
            ctx = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        OtherUtil.activityPause(this);
    }

    @Override
    protected void onResume() {
        // The ad helper gets this activity as its context before super.onResume runs.
        OtherUtil.setInnerContext(this);
        OtherUtil.activityResume(this);
        super.onResume();
        // Listeners are registered with the shared GameData on every resume, and the daily bonus
        // check may then open a dialog through dialogs.
        GameData.getInstance().registerListeners(this);
        QuizUtils.checkDailyBonus(this, GameData.getInstance(), dialogs);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Shows "<label> <logo number> / <total>", padding one-digit numbers
    private void updateTitle(int position) {
        // Pages are 0-based and the shown number is 1-based. For a 20-logo level, position 4
        // becomes 5, padded to "  5", giving "<label>   5 / 20"; position 11 gives "<label> 12 /
        // 20".
        ++position;
        String prefix = position > 9 ? String.valueOf(position) : "  " + position;
        StringBuilder title = new StringBuilder(getString(R.id.splash_icon))
                .append(" ").append(prefix).append(" / ")
                .append(levelModel.getCompanies().size());
        titleView.setText(title.toString());
    }

    @Override
    public HintsRateUsManager getDialogs() {
        return dialogs;
    }

    @Override
    public void onAchievement(Achievement achievement, int times) {
        achievements.updateSteps(achievement, times);
        // The every-hint step is added only when times is exactly 1 and the hint-type counter is
        // exactly 6; that counter is read, and so counted, only on each hint type's first use.
        // The ten-hints progress is passed the running total, which each call counts.
        if (times == 1
                && Prefs.getCounter(prefs, PrefKey.HINT_TYPES_USED) == 6) {
            achievements
                    .incrementSteps(Achievement.USE_EVERY_HINT_IN_A_BOOK, 1);
        }
        int hintTotal = Prefs.getCounter(prefs, PrefKey.TOTAL_HINTS_USED);
        achievements.updateSteps(Achievement.USE_10_HINTS,
                hintTotal);
    }

    @Override
    public void shareLevel(fensavio.quiz.model.level.Company company) {
        // The share button is hidden and the loader shown while the share is prepared; in this
        // method, only the exception path below swaps them back.
        final View shareLoader = findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__facebookShareLoader);
        final View shareButton = findViewById(com.fifoqu.brand.logo.quiz.R.id.gameActivity__facebookShare);
        shareButton.setVisibility(View.GONE);
        shareLoader.setVisibility(View.VISIBLE);

        try {
            // The image URL ends with the company's image file name, and the content URL is a Play
            // Store search.
            ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(
                    getString(R.id.native_ad_fb_mediaview)).setContentDescription(getString(R.id.native_ad_fb_icon))
                    .setImageUrl(Uri.parse("http://quizmaker.example/logogame/"
                            + QuizUtils.getImageFileName(company)))
                    .setContentUrl(Uri.parse("https://play.google.com/store/search?q=quizmaker.quiz"))
                    .build();

            // An analytics event naming the company is sent before the dialog opens; ShareCallback
            // logs the outcome afterwards.
            QuizUtils.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("facebook").setAction("share clicked")
                    .setLabel("Clicked on " + company.getName()).build());

            shareDialog.show(content);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // On either checked exception, the controls are restored and an error dialog appears
            // instead of the share dialog.
            shareButton.setVisibility(View.VISIBLE);
            shareLoader.setVisibility(View.GONE);
            QuizUtils.showHtmlDialog("Facebook "
                    + getString(com.facebook.R.id.select_dialog_listview), "", this);
        }

    }

    /**
     * Level-completion achievements run only when the whole level is completed, while category and
     * total-logo progress run on every solve. NOT_A_PERFECT_LEVEL is written near the end, so the
     * completion check still reads the flag as left by earlier logos.
     */
    @Override
    public void onLevelSolved(
            fensavio.quiz.model.level.Level level, fensavio.quiz.model.level.Company solved,
            int numOfCurrentLevel, int wrongGuesses, boolean finishedPoorMan,
            int perfectInRow, int perfectInLevels) {
        GameData gameModel = GameData.getInstance();
        // This GamePrefs is bound to the solved level and holds USED_HINTS_IN_LEVEL and
        // NOT_A_PERFECT_LEVEL; points and the streak record use the activity's prefs.
        GamePrefs pref = new GamePrefs(level, this);

        if (level.isCompleted()) {
            // COMPLETED_1_LEVELS gets one step per completed level, while the larger tiers are set
            // to the total. For example, 7 completed levels gives 7 toward each tier.
            int levelsSolved = gameModel.getCompletedLevelsCount();
            achievements.incrementSteps(
                    Achievement.COMPLETED_1_LEVELS, 1);

            achievements.updateSteps(
                    Achievement.COMPLETED_5_LEVELS, levelsSolved);
            achievements
                    .updateSteps(Achievement.COMPLETED_10_LEVELS,
                            levelsSolved);
            achievements
                    .updateSteps(Achievement.COMPLETED_15_LEVELS,
                            levelsSolved);
            achievements
                    .updateSteps(Achievement.COMPLETED_20_LEVELS,
                            levelsSolved);
            achievements
                    .updateSteps(Achievement.COMPLETED_25_LEVELS,
                            levelsSolved);

            // A step is added only when no hint use was recorded for this level.
            if (!Prefs.getBoolean(pref,
                    PrefKey.USED_HINTS_IN_LEVEL, false)) {
                achievements
                        .incrementSteps(Achievement.COMPLETE_LEVEL_WITHOUT_USING_HINTS,
                                1);
            }
            // NOT_A_PERFECT_LEVEL is written for this solve further down, so this solve's own hint
            // and wrong guesses are checked here beside the earlier logos of the level.
            if (!Prefs.getBoolean(pref,
                    PrefKey.NOT_A_PERFECT_LEVEL, false) && !solved.isHintsUsed() && wrongGuesses == 0) {
                achievements
                        .incrementSteps(Achievement.COMPLETE_LEVEL_PERFECTLY, 1);
            }

        }
        if (finishedPoorMan) {
            achievements
                    .incrementSteps(Achievement.UNLOCK_LEVEL_25, 1);
        }
        // Each call compares solved with one category, so at most one of these six calls updates
        // progress; the others reset their in-row counters.
        updateCategoryAchievement(
                solved, Category.CARS,
                Achievement.SOLVE_50_CAR_LOGOS, gameModel,
                PrefKey.CAR_LOGOS_IN_ROW,
                Achievement.SOLVE_5_CAR_LOGOS_IN_ROW);

        updateCategoryAchievement(
                solved, Category.FINANCE,
                Achievement.SOLVE_50_FINANCE_LOGOS, gameModel,
                PrefKey.FINANCE_LOGOS_IN_ROW,
                Achievement.SOLVE_5_FINANCE_LOGOS_IN_ROW);

        updateCategoryAchievement(
                solved, Category.FASHIONBEAUTY,
                Achievement.SOLVE_50_FASHION_LOGOS, gameModel,
                PrefKey.FASHION_LOGOS_IN_ROW,
                Achievement.SOLVE_5_FASHION_LOGOS_IN_ROW);

        updateCategoryAchievement(
                solved, Category.ELECTRONICS,
                Achievement.SOLVE_50_ELECTRONICS_LOGOS, gameModel,
                PrefKey.ELECTRONICS_LOGOS_IN_ROW,
                Achievement.SOLVE_5_ELECTRONICS_LOGOS_IN_ROW);

        updateCategoryAchievement(
                solved, Category.GAMES,
                Achievement.SOLVE_50_VIDEO_GAMES_LOGOS, gameModel,
                PrefKey.VIDEO_GAMES_LOGOS_IN_ROW,
                Achievement.SOLVE_5_VIDEO_GAMES_LOGOS_IN_ROW);

        updateCategoryAchievement(
                solved, Category.TV,
                Achievement.SOLVE_50_TELEVISION_LOGOS, gameModel,
                PrefKey.TELEVISION_LOGOS_IN_ROW,
                Achievement.SOLVE_5_TELEVISION_LOGOS_IN_ROW);

        // Every total-logo tier is set to numOfCurrentLevel.
        achievements.updateSteps(Achievement.SOLVE_10_LOGOS,
                numOfCurrentLevel);
        achievements.updateSteps(Achievement.SOLVE_50_LOGOS,
                numOfCurrentLevel);
        achievements.updateSteps(Achievement.SOLVE_200_LOGOS,
                numOfCurrentLevel);
        achievements.updateSteps(Achievement.SOLVE_500_LOGOS,
                numOfCurrentLevel);
        achievements.updateSteps(Achievement.SOLVE_750_LOGOS,
                numOfCurrentLevel);
        achievements.updateSteps(Achievement.SOLVE_1000_LOGOS,
                numOfCurrentLevel);

        // A hint or any wrong guess on this logo marks the whole level as not perfect; a clean
        // solve instead sets the perfect-total tiers to perfectInLevels.
        if (solved.isHintsUsed() || wrongGuesses != 0) {
            Prefs.putBoolean(pref,
                    PrefKey.NOT_A_PERFECT_LEVEL, true);

        } else {

            achievements.updateSteps(Achievement.PERFECT_50,
                    perfectInLevels);
            achievements
                    .updateSteps(Achievement.PERFECT_100, perfectInLevels);
            achievements
                    .updateSteps(Achievement.PERFECT_250, perfectInLevels);
            achievements
                    .updateSteps(Achievement.PERFECT_500, perfectInLevels);
            // In-row steps are set to the current streak, perfectInRow.
            achievements.updateSteps(
                    Achievement.PERFECT_10_IN_A_ROW, perfectInRow);
            achievements.updateSteps(
                    Achievement.PERFECT_25_IN_A_ROW, perfectInRow);
            achievements.updateSteps(
                    Achievement.PERFECT_50_IN_A_ROW, perfectInRow);
            achievements.updateSteps(
                    Achievement.PERFECT_100_IN_A_ROW, perfectInRow);
        }
        // The current point total from the activity-wide prefs is submitted after every solve.
        achievements.submitScore(Prefs.getInt(prefs,
                PrefKey.POINTS));

        // The stored record changes only when beaten. With 7 stored and perfectInRow 8, 8 is
        // stored and submitted; a streak of 7 changes nothing.
        if (perfectInRow > Prefs.getInt(prefs, PrefKey.MAX_PERFECT_IN_ROW)) {
            Prefs.putInt(prefs, PrefKey.MAX_PERFECT_IN_ROW, perfectInRow);
            this.achievements.submitPerfectStreak(perfectInRow);
        }
    }

    @Override
    public void showCheckpointDialog(int checkpoint) {
        // The current point total from GameData decides whether the rate-us popup appears.
        dialogs.checkRateUsPopup(GameData.getInstance().getPoints());
    }

    @Override
    public boolean isSharing() {
        // Sharing status lives in shareState, which callers query and reset through these two
        // methods.
        return shareState.isSharing();
    }

    @Override
    public void resetShare() {
        shareState.reset();
    }

    public void moveLeft(View v) {
        int current = pager.getCurrentItem();
        // The pager index goes down by one and stops at the first page.
        if (current > 0) {
            pager.setCurrentItem(--current);
        }
    }

    public void moveRight(View v) {
        int current = pager.getCurrentItem();
        if (current < levelModel.getCompanies().size()) {
            pager.setCurrentItem(++current);
        }
    }

    public void moveToNext(View v) {
        // The company on the current page is passed on, so openNextCompany moves to the one after
        // it.
        fensavio.quiz.model.level.Company next = levelModel
                .getCompanies().get(pager.getCurrentItem());
        openNextCompany(next);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On a match of the category, progress of its count achievement comes from the solved count,
     * and the in-row achievement gets one step per solve while the in-row counter is at least 5.
     * Reading the counter through Prefs.getCounter counts this solve in it; on any other category
     * that counter is reset to 0.
     */
    private void updateCategoryAchievement(
            fensavio.quiz.model.level.Company solved,
            Category category, Achievement countAchievement,
            GameData gameModel, PrefKey inRowKey, Achievement inRowAchievement) {

        if (solved.getCategory().equals(category)) {
            int number = gameModel.getSolvedCount(category);
            achievements.updateSteps(countAchievement, number);
            if (Prefs.getCounter(prefs, inRowKey) >= 5) {
                achievements
                        .incrementSteps(inRowAchievement, 1);
            }
        } else {
            // Because of this reset, the in-row counter grows only across consecutive solves of
            // the same category.
            Prefs.putInt(prefs, inRowKey,
                    0);
        }

    }

    @Override
    public void onBackPressed() {
        int num = pager.getCurrentItem();
        // The current page index is stored before the default back handling closes the activity.
        Prefs.putInt(this.prefs,
                PrefKey.LOGO_NUMBER_ON_BACK_PRESSED, num);
        super.onBackPressed();
    }

    @Override
    public void openNextCompany(fensavio.quiz.model.level.Company company) {
        fensavio.quiz.model.level.Company next = levelModel.getNext(company);
        // When getNext finds no further company, result 1000 is set; LevelActivity reacts to it by
        // finishing as well.
        if (next == null) {
            setResult(1000);
            finish();

        } else {
            // Otherwise the pager jumps to the next company's index within the level.
            int position = levelModel.indexOf(next);
            pager.setCurrentItem(position);
        }
    }

    @Override
    public void showFirstCheckpoint(int checkpoint) {
        String title = null;
        String text = null;
        // Checkpoint 50 gets its own title and a text ending in ":  50"; any other value shares
        // one title and text.
        if (checkpoint == 50) {
            title = getString(com.facebook.R.id.normal);
            text = getString(com.fifoqu.brand.logo.quiz.R.string.stats__logos_solved)
                    + ":  50";
        } else {
            title = getString(com.aiming.mdt.R.id.never);
            text = getString(com.facebook.R.id.search_close_btn);
        }

        Dialog dialog = QuizUtils.buildLevelDialog(
                R.color.cdts_gray_mirnor,title, text, 100, this,
                new LinearLayout(this));
        dialogs.attachCancelHandler(dialog,
                CheckpointType.FIRST_CHECKPOINT, 100, true);

        // The flag is stored before the dialog is shown, so it is set however the dialog is later
        // closed.
        Prefs.putBoolean(prefs, PrefKey.FIRST_CHECKPOINT, true);
        dialog.show();

    }

    @Override
    public void registerListeners() {
        GameData.getInstance().registerListeners(this);

    }

    @Override
    public void showPoorMansBonus(int level) {
        String title = getString(com.aiming.mdt.R.id.never);
        String text = getString(com.facebook.R.id.search_close_btn);
        Dialog dialog = QuizUtils.createLevelDialog(title, text, 100, this);
        dialogs.attachCancelHandler(dialog, CheckpointType.POOR_MANS_BONUS,
                100, true);
        // The level number is recorded as the last giveaway before the dialog appears.
        Prefs.putInt(prefs, PrefKey.POOR_MANS_LAST_GIVEAWAY, level);
        dialog.show();

    }

    @Override
    public void onWrongGuess(int number) {
        // Each report of 50 or more wrong guesses adds one step; lower counts add nothing.
        if (number >= 50) {
            this.achievements.incrementSteps(Achievement.WRONG_GUESS_50, 1);
        }

    }

    @Override
    public void onLevelsLoaded() {

    }

    /**
     * A static class that reaches the activity only through its own field; each outcome sends one
     * analytics event in the "facebook" category.
     */
    private static class ShareCallback implements FacebookCallback<Sharer.Result> {

        final GameWrapperActivity activity;
        final Context context;

        ShareCallback(final GameWrapperActivity activity, final Context context) {
            this.activity = activity;
            this.context = context;
        }

        @Override
        public void onSuccess(final Sharer.Result result) {
            QuizUtils.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("facebook").setAction("share completed")
                    .setLabel("").build());
        }

        @Override
        public void onCancel() {
            QuizUtils.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("facebook").setAction("share canceled")
                    .setLabel("").build());
        }

        @Override
        public void onError(final FacebookException error) {
            QuizUtils.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("facebook").setAction("share error")
                    .setLabel("").build());
            // Only the error outcome also shows a dialog, reading its string from the activity and
            // showing it on the stored context.
            QuizUtils.showHtmlDialog("Facebook "
                    + activity.getString(com.facebook.R.id.select_dialog_listview), "", context);
        }
    }
}
