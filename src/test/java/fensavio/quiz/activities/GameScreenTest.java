package fensavio.quiz.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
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

import java.util.Map;

import fensavio.quiz.GameData;
import fensavio.quiz.GameData2;
import fensavio.quiz.PrefKey;
import fensavio.quiz.Prefs;
import fensavio.quiz.QuizUtils;

/**
 * The game screen as a player uses it: letters, hints, Next, bonus dialogs and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    static GameWrapperActivity open(int level, int company) {
        Intent intent = new Intent().putExtra("level", level).putExtra("company", company);
        ActivityController<GameWrapperActivity> controller = Robolectric.buildActivity(GameWrapperActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static View page(GameWrapperActivity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("company") == pager.getCurrentItem()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page");
    }

    /** Taps, for each letter of the text, a shown letter button that holds it. */
    static void tap(View page, String letters) {
        ViewGroup rows = page.findViewById(R.id.gameActivity__guessingButtonsLayout);
        for (char letter : letters.toUpperCase().toCharArray()) {
            find(rows, String.valueOf(letter)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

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
        tap(page, "Velox");

        assertEquals("Velox", text(page, R.id.gameActivity_logoText));
        assertTrue(page.findViewById(R.id.gameActivity__nextButton).isShown());
        GameData2 global = new GameData2(activity);
        assertEquals(40, Prefs.getInt(global, PrefKey.POINTS));
        // A perfect solve earns the difficulty's hint reward and one bonus hint.
        assertEquals(52, Prefs.getInt(global, PrefKey.HINT_POINTS));
        assertEquals(1, activity.getSharedPreferences("game", 0).getInt("ACHIEVEMENT_SOLVE_10_LOGOS", 0));
        assertEquals(1, Prefs.getInt(global, PrefKey.CAR_LOGOS_IN_ROW));
    }

    @Test
    public void aWrongAnswerShowsItsDialogAndLowersThePoints() {
        GameWrapperActivity activity = open(1, 0);
        View page = page(activity);
        tap(page, "Velxo");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getText(com.facebook.R.id.notification_main_column_container).toString(),
                ((TextView) dialog.findViewById(R.id.alert__header)).getText().toString());
        assertEquals("38", text(page, R.id.gameActivity__pointsButton));
        assertEquals(1, Prefs.getInt(new GameData2(activity), PrefKey.WRONG_GUESS));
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
        GameData2 global = new GameData2(activity);

        useHint(page, R.id.hints__randomLetterLayout);
        assertEquals(49, Prefs.getInt(global, PrefKey.HINT_POINTS));
        assertEquals("95", text(page, R.id.gameActivity__pointsButton));

        useHint(page, R.id.hints__categoryLayout);
        assertEquals(48, Prefs.getInt(global, PrefKey.HINT_POINTS));
        assertEquals(activity.getString(R.string.category_GAMES),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hints__categoryRevealedText)).getText().toString());
        ShadowDialog.getLatestDialog().cancel();

        useHint(page, R.id.hints__removeExtraLettersLayout);
        assertEquals(45, Prefs.getInt(global, PrefKey.HINT_POINTS));
        assertTrue(Prefs.getBoolean(companyStore(activity), PrefKey.EXTRA_LETTERS_REMOVED));

        useHint(page, R.id.hints__selectedLetterLayout);
        assertEquals(43, Prefs.getInt(global, PrefKey.HINT_POINTS));
        assertEquals(View.VISIBLE, page.findViewById(R.id.gameActivity__hintsText).getVisibility());

        assertEquals("74", text(page, R.id.gameActivity__pointsButton));
        useHint(page, R.id.hints__solveLayout);
        assertEquals(34, Prefs.getInt(global, PrefKey.HINT_POINTS));
        // 40 % of 74 is 29, which stays above the floor of 25 % of 100.
        assertEquals("45", text(page, R.id.gameActivity__statsPointsButton));
        assertEquals("Pixel Quest", text(page, R.id.gameActivity_logoText));
    }

    private static GameData2 companyStore(GameWrapperActivity activity) {
        return new GameData2(QuizUtils.getCurrentLevel(activity).getCompanies().get(3), activity);
    }

    private static void storeCompleted(GameWrapperActivity activity, int level, int... companies) {
        for (int company : companies) {
            Prefs.putBoolean(new GameData2(GameData.getInstance().getLevel(level).getCompanies().get(company), activity),
                    PrefKey.COMPANY_COMPLETED, true);
        }
        GameData.getInstance().load(activity);
    }

    @Test
    public void theCompletionThatUnlocksALevelSaysSoAndThePointsPopupOpens() {
        GameWrapperActivity activity = open(1, 0);
        storeCompleted(activity, 1, 1, 2);
        tap(page(activity), "Velox");

        Dialog unlocked = ShadowDialog.getLatestDialog();
        assertTrue(unlocked.isShowing());
        assertEquals("2", ((TextView) unlocked.findViewById(R.id.unlocked_image_text)).getText().toString());
        unlocked.cancel();

        page(activity).findViewById(R.id.gameActivity__statsPointsButton).performClick();
        assertEquals("40 / 40", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.points__pointsToGetValue)).getText().toString());
    }

    @Test
    public void completingASpecialLevelGivesItsFixedReward() {
        GameWrapperActivity activity = open(-1, 1);
        storeCompleted(activity, -1, 0);
        tap(page(activity), "OldBank");

        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.complete_text).getVisibility());
        GameData2 global = new GameData2(activity);
        // 50 to start, 4 for the solve, 1 for a perfect solve and 10 for the level.
        assertEquals(65, Prefs.getInt(global, PrefKey.HINT_POINTS));
        assertEquals(300, Prefs.getInt(new GameData2(GameData.getInstance().getLevel(-1), activity), PrefKey.LEVEL_POINTS));
        assertEquals(1, activity.getSharedPreferences("game", 0).getInt("ACHIEVEMENT_COMPLETED_1_LEVELS", 0));
    }

    @Test
    public void nextMovesOnAndAfterTheLastLogoClosesTheLevel() {
        GameWrapperActivity activity = open(1, 0);
        tap(page(activity), "Velox");
        page(activity).findViewById(R.id.gameActivity__nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        page(activity).findViewById(R.id.gameActivity__arrorLeft).performClick();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        GameWrapperActivity last = open(-1, 1);
        tap(page(last), "OldBank");
        page(last).findViewById(R.id.gameActivity__nextButton).performClick();
        assertTrue(last.isFinishing());
        assertEquals(1000, shadowOf(last).getResultCode());
    }

    @Test
    public void firstCheckpointAddsItsHintsWhenClosedAndLeadsToRateUs() {
        GameWrapperActivity activity = open(1, 0);
        activity.showFirstCheckpoint(50);
        Dialog checkpoint = ShadowDialog.getLatestDialog();
        checkpoint.findViewById(R.id.alert__okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GameData2 global = new GameData2(activity);
        assertEquals(150, Prefs.getInt(global, PrefKey.HINT_POINTS));
        assertEquals(158, Prefs.getInt(global, PrefKey.SHOW_RATE_US_POPUP_COUNT));

        // A later completion without a dialog reaches the rate-us check.
        activity.showCheckpointDialog(158);
        Dialog rateUs = ShadowDialog.getLatestDialog();
        assertNotNull(rateUs.findViewById(R.id.alert__rateUsButton));
        assertEquals(-1, Prefs.getInt(global, PrefKey.SHOW_RATE_US_POPUP_COUNT));
    }

    @Test
    public void poorMansBonusAddsItsHintsWhenClosed() {
        GameWrapperActivity activity = open(1, 0);
        activity.showPoorMansBonus(210);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert__okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GameData2 global = new GameData2(activity);
        assertEquals(150, Prefs.getInt(global, PrefKey.HINT_POINTS));
        assertEquals(210, Prefs.getInt(global, PrefKey.POOR_MANS_LAST_GIVEAWAY));
    }

    @Test
    public void sharingRunsThroughTheShareDialogAndReportsItsOutcome() {
        GameWrapperActivity activity = open(1, 0);
        int sent = QuizUtils.getTracker().sent.size();
        activity.shareLevel(QuizUtils.getCurrentLevel(activity).getCompanies().get(0));

        Map<String, String> clicked = QuizUtils.getTracker().sent.get(sent);
        assertEquals("share clicked", clicked.get("action"));
        assertEquals("Clicked on Velox", clicked.get("label"));
        assertEquals("share error", QuizUtils.getTracker().sent.get(sent + 1).get("action"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
