/*
 * Robolectric tests that pin the stored-value rules under the screens. They cover counters and
 * defaults through Prefs on GamePrefs and LocalPrefs, and the daily hint bonus granted when
 * ChooseLevelActivity opens. They also cover the rate-us threshold in HintsRateUsManager,
 * special-level names and icons from QuizUtils, the image key format and AchievementTracker's step
 * limits. Most tests build ChooseLevelActivity first, before reading the GameData singleton or the
 * stores.
 */
package fensavio.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.fifoqu.brand.logo.quiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import fensavio.quiz.activities.ChooseLevelActivity;
import fensavio.quiz.model.level.Company;

/**
 * The rules the screens rest on: stored counters, the daily bonus, the rate-us offer, level
 * names and icons, image keys and achievement steps.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizRulesTest {

    /**
     * Packs the current date into one yyyymmdd int as year * 10000 + month * 100 + day.
     * Calendar.MONTH is zero-based, hence the + 1.
     */
    private static int today() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void countersCountEachReadAndDefaultsApplyToMissingValues() {
        // On a fresh store the first getCounter read returns 1 and the second 2, so each read
        // increments the stored counter before returning it.
        GamePrefs store = new GamePrefs(RuntimeEnvironment.getApplication());
        assertEquals(1, Prefs.getCounter(store, PrefKey.HINT_TYPES_USED));
        assertEquals(2, Prefs.getCounter(store, PrefKey.HINT_TYPES_USED));
        // HINT_POINTS is still missing here, so subtract starts from the default 50 and stores 47.
        assertEquals(47, Prefs.subtract(store, PrefKey.HINT_POINTS, 3, 50));
        // Storing null removes the value, so the default applies again on the next read.
        Prefs.putValue(store, PrefKey.HINT_POINTS, null);
        assertEquals(50, Prefs.getIntOrDefault(store, PrefKey.HINT_POINTS, 50));
        Prefs.putValue(store, PrefKey.SHOW_RATE_US_POPUP_EVENT_TYPE, "DAILY_BONUS");
        assertEquals("DAILY_BONUS", Prefs.getString(store, PrefKey.SHOW_RATE_US_POPUP_EVENT_TYPE, null));
    }

    @Test
    public void theDailyBonusIsGrantedOncePerDayAndCanLeadToRateUs() {
        LocalPrefs local = new LocalPrefs(RuntimeEnvironment.getApplication());
        // A last-played day in the past marks a returning player, so opening the screen grants the
        // daily bonus.
        Prefs.putInt(local, PrefKey.LAST_PLAYED_DATE, 20200101);
        Activity activity = Robolectric.buildActivity(ChooseLevelActivity.class).setup().get();
        GamePrefs global = new GamePrefs(activity);
        // 50 starting hint points plus the +30 the bonus dialog shows.
        assertEquals(80, Prefs.getInt(global, PrefKey.HINT_POINTS));
        assertEquals(today(), Prefs.getInt(local, PrefKey.LAST_DAILY_BONUS_DATE));
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertEquals("+30", ((TextView) bonus.findViewById(R.id.alert__bonusValueText)).getText().toString());

        // Closing it adds nothing more, and schedules the rate-us offer 7 points later.
        bonus.findViewById(R.id.alert__okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, Prefs.getInt(global, PrefKey.HINT_POINTS));
        // Closing the dialog sets the rate-us threshold to the hint total plus 7: 80 + 7 = 87.
        assertEquals(87, Prefs.getInt(global, PrefKey.SHOW_RATE_US_POPUP_COUNT));

        // A second check on the same day finds today stored as the last bonus date, so no new
        // dialog appears and the total stays 80.
        QuizUtils.checkDailyBonus(activity, GameData.getInstance(), new HintsRateUsManager(activity));
        assertSame(bonus, ShadowDialog.getLatestDialog());
        assertEquals(80, Prefs.getInt(global, PrefKey.HINT_POINTS));
    }

    @Test
    public void aNewPlayerGetsNoDailyBonusOnTheFirstDay() {
        // A first launch only records today as the last-played date and grants nothing, leaving
        // the starting 50.
        Activity activity = Robolectric.buildActivity(ChooseLevelActivity.class).setup().get();
        assertEquals(50, GameData.getInstance().getPoints());
        assertEquals(today(), Prefs.getInt(new LocalPrefs(activity), PrefKey.LAST_PLAYED_DATE));
    }

    @Test
    public void rateUsIsOfferedOnlyFromFiftyPointsUntilTheStoreWasOpened() {
        Activity activity = Robolectric.buildActivity(ChooseLevelActivity.class).setup().get();
        HintsRateUsManager manager = new HintsRateUsManager(activity);
        // With nothing stored, the threshold is 50 hint points: 49 is below it and 50 reaches it.
        assertFalse(manager.shouldShowRateUs(49));
        assertTrue(manager.shouldShowRateUs(50));
        // A stored next count replaces that threshold, so 109 is now below 110.
        Prefs.putInt(new GamePrefs(activity), PrefKey.SHOW_RATE_US_POPUP_NEXT_COUNT, 110);
        assertFalse(manager.shouldShowRateUs(109));
        // Once the player was sent to rate at the store, no hint total brings the offer back.
        Prefs.putBoolean(new LocalPrefs(activity), PrefKey.ASKED_TO_RATE_AT_THE_STORE, true);
        assertFalse(manager.shouldShowRateUs(200));
    }

    @Test
    public void specialLevelsShareNamesAndIconsAndOthersHaveNone() {
        Activity activity = Robolectric.buildActivity(ChooseLevelActivity.class).setup().get();
        // -41 gives the name of -1 followed by " 5", and both share one icon attribute.
        assertEquals(QuizUtils.getLevelName(activity, -1) + " 5", QuizUtils.getLevelName(activity, -41));
        assertEquals(QuizUtils.getLevelAttr(-1), QuizUtils.getLevelAttr(-41));
        assertNotSame(null, activity.getResources().getDrawable(QuizUtils.getLevelAttr(GameData.getInstance().getLevel(-1))));
        // Levels that are not special have no icon attribute, so asking for one throws
        // IllegalArgumentException.
        try {
            QuizUtils.getLevelAttr(1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void imageKeysNameTheLevelTheIndexAndAHashOfTheName() throws Exception {
        Robolectric.buildActivity(ChooseLevelActivity.class).setup();
        // The company at index 1 of special level -1.
        Company oldBank = GameData.getInstance().getLevel(-1).getCompanies().get(1);
        String key = QuizUtils.getImageKey(oldBank);
        // The key joins the level number, the company index and 40 hex digits of a hash of the
        // name, and the file name is the key plus ".png".
        assertTrue(key, key.matches("m1c1n[0-9a-f]{40}"));
        assertEquals(key + ".png", QuizUtils.getImageFileName(oldBank));
    }

    @Test
    public void achievementStepsNeverFallAndStopAtTheGoal() {
        Activity activity = Robolectric.buildActivity(ChooseLevelActivity.class).setup().get();
        AchievementTracker tracker = new AchievementTracker(activity);
        GamePrefs store = new GamePrefs(activity);
        // A lower step value is ignored, so 2 after 4 leaves 4.
        tracker.updateSteps(Achievement.SOLVE_10_LOGOS, 4);
        tracker.updateSteps(Achievement.SOLVE_10_LOGOS, 2);
        assertEquals(4, store.getInt("ACHIEVEMENT_SOLVE_10_LOGOS", 0));
        // Adding 9 to 4 would give 13, but the steps stop at the goal of 10.
        tracker.incrementSteps(Achievement.SOLVE_10_LOGOS, 9);
        assertEquals(10, store.getInt("ACHIEVEMENT_SOLVE_10_LOGOS", 0));
        // The perfect streak keeps only its best value, so 2 after 3 leaves 3.
        tracker.submitPerfectStreak(3);
        tracker.submitPerfectStreak(2);
        assertEquals(3, store.getInt("BEST_PERFECT_STREAK", 0));
    }
}
