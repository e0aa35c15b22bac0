/*
 * Drives GameWrapperActivity under Robolectric the way a player would. open starts it on a level
 * and company from intent extras, page finds the fragment of the pager's current item, and tap and
 * solve press letter buttons. storeFirst and storeCompleted write completion flags to GamePrefs
 * and reload GameData. Each test then checks stored points and hint totals, the dialog
 * ShadowDialog saw last, or the tracker's recorded events. The main looper is idled after clicks
 * so posted UI work is done before the assertions.
 */
package fensavio.quiz.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fifoqu.brand.logo.quiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import fensavio.quiz.GameData;
import fensavio.quiz.GamePrefs;
import fensavio.quiz.LocalPrefs;
import fensavio.quiz.PrefKey;
import fensavio.quiz.Prefs;
import fensavio.quiz.QuizUtils;
import fensavio.quiz.model.level.Company;
import fensavio.quiz.model.level.Level;

/**
 * The game screen as a player uses it: letters, hints, Next, bonus dialogs and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    static GameWrapperActivity open(int level, int company) {
        // Level numbers are negative for special levels, and company is the page index within the
        // level.
        Intent intent = new Intent().putExtra("level", level).putExtra("company", company);
        ActivityController<GameWrapperActivity> controller = Robolectric.buildActivity(GameWrapperActivity.class, intent).setup();
        // Idling lets the pager attach its fragments before page() looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static View page(GameWrapperActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Matches the fragment whose company argument equals the pager's current index, so
            // pages kept alive beside it are skipped. It throws if none matches.
            if (fragment.getArguments().getInt("company") == pager.getCurrentItem()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page");
    }

    /** Taps, for each letter of the text, a shown letter button that holds it. */
    static void tap(View page, String letters) {
        ViewGroup rows = page.findViewById(R.id.gameActivity__guessingButtonsLayout);
        // Each letter is upper-cased before the search, and every press is idled so the next
        // search sees the buttons as the last pick left them. A letter with no shown, enabled
        // button makes find return null, and the click then throws.
        for (char letter : letters.toUpperCase().toCharArray()) {
            find(rows, String.valueOf(letter)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Spells the name of the logo on the shown page. */
    static void solve(GameWrapperActivity activity) {
        int shown = ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
        // Spaces are dropped from the name, since only letters are looked up as buttons.
        tap(page(activity), QuizUtils.getCurrentLevel(activity).getCompanies().get(shown).getName().replace(" ", ""));
    }

    /** Stores the first count logos, level by level in the list's order, as completed. */
    static void storeFirst(Activity activity, int count) {
        for (Level level : GameData.getInstance().getLevels()) {
            for (Company company : level.getCompanies()) {
                // Post-decrement: with count 2 exactly the first two companies are marked, and the
                // count then stays at zero or below for the rest.
                if (count-- > 0) {
                    Prefs.putBoolean(new GamePrefs(company, activity), PrefKey.COMPANY_COMPLETED, true);
                }
            }
        }
        // The reload makes GameData count the stored flags, including the completed count that
        // unlocks levels and checkpoints.
        GameData.getInstance().load(activity);
    }

    /** Closes the latest dialog with its OK button and lets its "+N" animation run out. */
    static void closeBonus() {
        ShadowDialog.getLatestDialog().findViewById(R.id.alert__okButton).performClick();
        // Two seconds of looper time let the "+N" animation finish before totals are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Depth-first search for a leaf TextView, Buttons included, that is shown, enabled and reads
     * exactly the text. Groups are searched, not matched, and the first hit in child order wins,
     * so only letter buttons that can still be pressed match.
     */
    static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                View found = find((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            } else if (child instanceof TextView && child.isShown() && child.isEnabled()
                    && text.equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void solvingByLettersCompletesTheLogoAndRecordsProgress() {
        GameWrapperActivity activity = open(1, 0);
        View page = page(activity);
        // The correct spelling of the first logo of level 1.
        tap(page, "Velox");

        assertEquals("Velox", text(page, R.id.gameActivity_logoText));
        assertTrue(page.findViewById(R.id.gameActivity__nextButton).isShown());
        GamePrefs global = new GamePrefs(activity);
        // 40 is VERY_EASY's full points, kept whole because no hint or wrong guess was used.
        assertEquals(40, Prefs.getInt(global, PrefKey.POINTS));
        // A perfect solve earns the difficulty's hint reward and one bonus hint.
        assertEquals(52, Prefs.getInt(global, PrefKey.HINT_POINTS));
        // Achievement steps are stored in the "game" preferences under ACHIEVEMENT_ plus the
        // achievement's name.
        assertEquals(1, activity.getSharedPreferences("game", 0).getInt("ACHIEVEMENT_SOLVE_10_LOGOS", 0));
        assertEquals(1, Prefs.getInt(global, PrefKey.CAR_LOGOS_IN_ROW));
    }

    @Test
    public void aWrongAnswerShowsItsDialogAndLowersThePoints() {
        GameWrapperActivity activity = open(1, 0);
        View page = page(activity);
        // The last two letters are swapped: every slot is filled, but the answer is wrong.
        tap(page, "Velxo");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getText(com.facebook.R.id.notification_main_column_container).toString(),
                ((TextView) dialog.findViewById(R.id.alert__header)).getText().toString());
        // One wrong guess lowers the logo's value on the points button from 40 to 38.
        assertEquals("38", text(page, R.id.gameActivity__pointsButton));
        assertEquals(1, Prefs.getInt(new GamePrefs(activity), PrefKey.WRONG_GUESS));
    }

    private static void useHint(View page, int row) {
        page.findViewById(R.id.gameActivity__hintsButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachHintDoesWhatItNamesAndCostsWhatItCharges() {
        GameWrapperActivity activity = open(1, 3);   // Pixel Quest, 100 points
        View page = page(activity);
        GamePrefs global = new GamePrefs(activity);

        // The random letter costs 1 hint point (50 to 49) and takes 5 off the logo's value.
        useHint(page, R.id.hints__randomLetterLayout);
        assertEquals(49, Prefs.getInt(global, PrefKey.HINT_POINTS));
        assertEquals("95", text(page, R.id.gameActivity__pointsButton));

        // The category hint costs 1 and shows the GAMES label in its own dialog, which is
        // cancelled here before the next hint.
        useHint(page, R.id.hints__categoryLayout);
        assertEquals(48, Prefs.getInt(global, PrefKey.HINT_POINTS));
        assertEquals(activity.getString(R.string.category_GAMES),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hints__categoryRevealedText)).getText().toString());
        ShadowDialog.getLatestDialog().cancel();

        // Removing extra letters costs 3 (48 to 45) and is stored in the company's own store, not
        // the global one.
        useHint(page, R.id.hints__removeExtraLettersLayout);
        assertEquals(45, Prefs.getInt(global, PrefKey.HINT_POINTS));
        assertTrue(Prefs.getBoolean(companyStore(activity), PrefKey.EXTRA_LETTERS_REMOVED));

        // The selected-letter hint costs 2 and makes the hints text on the page visible.
        useHint(page, R.id.hints__selectedLetterLayout);
        assertEquals(43, Prefs.getInt(global, PrefKey.HINT_POINTS));
        assertEquals(View.VISIBLE, page.findViewById(R.id.gameActivity__hintsText).getVisibility());

        assertEquals("74", text(page, R.id.gameActivity__pointsButton));
        // Solving by hint costs 9 (43 to 34) and fills in the full name.
        useHint(page, R.id.hints__solveLayout);
        assertEquals(34, Prefs.getInt(global, PrefKey.HINT_POINTS));
        // 40 % of 74 is 29, which stays above the floor of 25 % of 100.
        assertEquals("45", text(page, R.id.gameActivity__statsPointsButton));
        assertEquals("Pixel Quest", text(page, R.id.gameActivity_logoText));
    }

    private static GamePrefs companyStore(GameWrapperActivity activity) {
        // The store built from the company at index 3, the logo on the page in the hints test.
        return new GamePrefs(QuizUtils.getCurrentLevel(activity).getCompanies().get(3), activity);
    }

    private static void storeCompleted(GameWrapperActivity activity, int level, int... companies) {
        for (int company : companies) {
            // Marks the given company indexes of one level completed, then reloads GameData so its
            // counts include them.
            Prefs.putBoolean(new GamePrefs(GameData.getInstance().getLevel(level).getCompanies().get(company), activity),
                    PrefKey.COMPANY_COMPLETED, true);
        }
        GameData.getInstance().load(activity);
    }

    @Test
    public void theCompletionThatUnlocksALevelSaysSoAndThePointsPopupOpens() {
        GameWrapperActivity activity = open(1, 0);
        // With companies 1 and 2 already completed, this solve brings the unlock dialog, and its
        // image text reads 2.
        storeCompleted(activity, 1, 1, 2);
        tap(page(activity), "Velox");

        Dialog unlocked = ShadowDialog.getLatestDialog();
        assertTrue(unlocked.isShowing());
        assertEquals("2", ((TextView) unlocked.findViewById(R.id.unlocked_image_text)).getText().toString());
        unlocked.cancel();

        // The stats popup shows earned over possible points: 40 of 40 for a solve with no hint and
        // no mistake.
        page(activity).findViewById(R.id.gameActivity__statsPointsButton).performClick();
        assertEquals("40 / 40", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.points__pointsToGetValue)).getText().toString());
    }

    @Test
    public void completingALevelThatAlsoUnlocksOneSaysBothAndAddsItsReward() {
        GameWrapperActivity activity = open(1, 0);
        // With companies 1 to 5 stored, only company 0 is left, so solving it completes level 1
        // and also brings an unlock, and one dialog shows both texts.
        storeCompleted(activity, 1, 1, 2, 3, 4, 5);
        solve(activity);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.unlocked_text).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.complete_text).getVisibility());
        // 50 to start, 1 for the solve, 1 for a perfect solve and round(0.5) + 10 for level 1.
        assertEquals(63, Prefs.getInt(new GamePrefs(activity), PrefKey.HINT_POINTS));
    }

    @Test
    public void completingASpecialLevelGivesItsFixedReward() {
        GameWrapperActivity activity = open(-1, 1);
        // Company 0 stored leaves company 1 as the last open logo of special level -1.
        storeCompleted(activity, -1, 0);
        tap(page(activity), "OldBank");

        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.complete_text).getVisibility());
        GamePrefs global = new GamePrefs(activity);
        // 50 to start, 4 for the solve, 1 for a perfect solve and 10 for the level.
        assertEquals(65, Prefs.getInt(global, PrefKey.HINT_POINTS));
        // Level points are read from the store built from the Level itself.
        assertEquals(300, Prefs.getInt(new GamePrefs(GameData.getInstance().getLevel(-1), activity), PrefKey.LEVEL_POINTS));
        // No hint was used, so both the completed-levels step and the perfect-level step reach 1.
        assertEquals(1, activity.getSharedPreferences("game", 0).getInt("ACHIEVEMENT_COMPLETED_1_LEVELS", 0));
        assertEquals(1, activity.getSharedPreferences("game", 0).getInt("ACHIEVEMENT_COMPLETE_LEVEL_PERFECTLY", 0));
    }

    @Test
    public void aLevelWhoseLastLogoIsSolvedByAHintIsNotCompletedPerfectly() {
        GameWrapperActivity activity = open(1, 0);
        storeCompleted(activity, 1, 1, 2, 3, 4, 5);
        // The solve hint completes the level, so the completed-levels step counts it, but the
        // perfect-level step stays 0.
        useHint(page(activity), R.id.hints__solveLayout);
        assertEquals(1, activity.getSharedPreferences("game", 0).getInt("ACHIEVEMENT_COMPLETED_1_LEVELS", 0));
        assertEquals(0, activity.getSharedPreferences("game", 0).getInt("ACHIEVEMENT_COMPLETE_LEVEL_PERFECTLY", 0));
    }

    @Test
    public void nextMovesOnAndAfterTheLastLogoClosesTheLevel() {
        GameWrapperActivity activity = open(1, 0);
        tap(page(activity), "Velox");
        page(activity).findViewById(R.id.gameActivity__nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Next moves the pager from item 0 to item 1, and the left arrow then moves it back to 0.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        page(activity).findViewById(R.id.gameActivity__arrorLeft).performClick();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // moveToNext is called directly with a null view and moves on like a press of Next.
        activity.moveToNext(null);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        // On the last logo of a level, Next finishes the activity with result code 1000 instead of
        // paging.
        GameWrapperActivity last = open(-1, 1);
        tap(page(last), "OldBank");
        page(last).findViewById(R.id.gameActivity__nextButton).performClick();
        assertTrue(last.isFinishing());
        assertEquals(1000, shadowOf(last).getResultCode());
    }

    @Test
    public void theFiftiethLogoBringsTheFirstCheckpointWhoseHintsReachTheHeader() {
        GameWrapperActivity activity = open(5, 17);
        // 49 completions are stored, so solving this logo makes the 50th and brings the first
        // checkpoint dialog.
        storeFirst(activity, 49);
        solve(activity);

        Dialog checkpoint = ShadowDialog.getLatestDialog();
        // The checkpoint text ends with the completed count, 50.
        assertTrue(text(checkpoint.getWindow().getDecorView(), R.id.alert__contentText).endsWith(" 50"));
        // Points are read before closing, after the solve has already added its own.
        int points = GameData.getInstance().getPoints();
        closeBonus();
        // Closing adds 100 hint points, and the global header shows the new total.
        assertEquals(points + 100, GameData.getInstance().getPoints());
        assertEquals(String.valueOf(points + 100), text(activity.getWindow().getDecorView(), R.id.globalHeader__hintPoints));
    }

    @Test
    public void aBonusSchedulesRateUsForTheHintTotalAndRateNowOpensTheAppsListing() {
        GameWrapperActivity activity = open(1, 0);
        // The checkpoint is shown directly with 50, without solving anything.
        activity.showFirstCheckpoint(50);
        closeBonus();
        GamePrefs global = new GamePrefs(activity);
        // After closing, the stored rate-us threshold is 158.
        assertEquals(158, Prefs.getInt(global, PrefKey.SHOW_RATE_US_POPUP_COUNT));

        // Hints earned since; a perfect solve of Velox, with no dialog, brings 2 more.
        Prefs.putInt(global, PrefKey.HINT_POINTS, 156);
        // 156 plus the solve's 2 reaches the threshold of 158 exactly, so the rate-us dialog is
        // the one that appears.
        solve(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert__rateUsButton).performClick();
        // Pressing rate now sets the stored threshold to -1.
        assertEquals(-1, Prefs.getInt(global, PrefKey.SHOW_RATE_US_POPUP_COUNT));
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The next started activity is an ACTION_VIEW intent for the app's store listing.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fifoqu.brand.logo.quiz", store.getDataString());
    }

    @Test
    public void theTwoHundredAndFirstLogoWithFewHintsBringsThePoorMansBonus() {
        GameWrapperActivity activity = open(22, 5);
        storeFirst(activity, 200);
        GamePrefs global = new GamePrefs(activity);
        // The first checkpoint is flagged, hint points are kept low at 10 and a daily bonus date
        // is stored, so the poor man's bonus is the dialog the 201st solve brings.
        Prefs.putBoolean(global, PrefKey.FIRST_CHECKPOINT, true);
        Prefs.putInt(global, PrefKey.HINT_POINTS, 10);
        Prefs.putInt(new LocalPrefs(activity), PrefKey.LAST_DAILY_BONUS_DATE, 20260101);
        solve(activity);

        // The giveaway stores the completed count it was given at, 201.
        assertEquals(201, Prefs.getInt(global, PrefKey.POOR_MANS_LAST_GIVEAWAY));
        // Read after the solve, since the solve itself already added hint points.
        int points = Prefs.getInt(global, PrefKey.HINT_POINTS);
        closeBonus();
        assertEquals(points + 100, Prefs.getInt(global, PrefKey.HINT_POINTS));
    }

    @Test
    public void aPageOpenedAtThirtyFiveCompletedLogosShowsTheFreeHintsTooltip() {
        // Stores 35 completions before the page under test opens, so the new page starts at that
        // count.
        storeFirst(open(1, 0), 35);
        GameWrapperActivity activity = open(5, 3);
        // The tooltip stores the count it was shown at as its animation starts.
        assertEquals(35, Prefs.getInt(new GamePrefs(activity), PrefKey.FREE_HINTS_REMINDER_SHOWN));
    }

    @Test
    public void fourPerfectSolvesInARowSetTheInARowStepsToFour() {
        GameWrapperActivity activity = open(1, 0);
        // Each round solves the shown logo perfectly and presses Next to reach the following one,
        // so the in-a-row steps rise by one each time.
        for (int i = 0; i < 4; i++) {
            solve(activity);
            page(activity).findViewById(R.id.gameActivity__nextButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, activity.getSharedPreferences("game", 0).getInt("ACHIEVEMENT_PERFECT_10_IN_A_ROW", 0));
    }

    @Test
    public void everyRowOfTheHintsPopupAndItsCloseButtonCanBeReachedOnTheDefaultScreen() {
        View page = page(open(1, 3));   // Pixel Quest: two words, so every row is shown
        page.findViewById(R.id.gameActivity__hintsButton).performClick();
        Dialog hints = ShadowDialog.getLatestDialog();
        int[] rows = {R.id.hints__randomLetterLayout, R.id.hints__selectedLetterLayout, R.id.hints__selectedWordLayout,
                R.id.hints__categoryLayout, R.id.hints__removeExtraLettersLayout, R.id.hints__solveLayout, R.id.alert__okButton};
        for (int row : rows) {
            View view = hints.findViewById(row);
            // Asks any enclosing scroll view to bring the whole row on screen before it is
            // measured.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()));
            shadowOf(Looper.getMainLooper()).idle();
            Rect shown = new Rect();
            assertTrue(view.getHeight() > 0 && view.getGlobalVisibleRect(shown));
            // A visible rect as tall as the row means the row is not clipped at any edge.
            assertEquals(view.getHeight(), shown.height());
        }
    }

    @Test
    public void sharingRunsThroughTheShareDialogAndReportsItsOutcome() {
        GameWrapperActivity activity = open(1, 0);
        // Starts from the current size, so events recorded before this test are skipped.
        int sent = QuizUtils.getTracker().sent.size();
        page(activity).findViewById(R.id.gameActivity__facebookShare).performClick();

        Map<String, String> clicked = QuizUtils.getTracker().sent.get(sent);
        assertEquals("share clicked", clicked.get("action"));
        // The first event of the click names the shown logo in its label.
        assertEquals("Clicked on Velox", clicked.get("label"));
        // The next event reports the share's outcome, here an error, and a dialog stays showing.
        assertEquals("share error", QuizUtils.getTracker().sent.get(sent + 1).get("action"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
