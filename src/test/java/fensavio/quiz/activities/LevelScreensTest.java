/*
 * Drives the level list and a level's logo grid under Robolectric, both backed by the shared
 * GameData singleton. Progress is written the way the game screen stores it, as a completed flag
 * per logo in GamePrefs. The list or GameData is then made to read the flags back, either by a
 * pause and resume or by an explicit load, before anything on screen is checked. Rows and cells
 * come from calling the adapters' getView directly, so no scrolling is needed. Clicks, started
 * activities and results go through Robolectric shadows.
 */
package fensavio.quiz.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fifoqu.brand.logo.quiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import fensavio.quiz.GameData;
import fensavio.quiz.GamePrefs;
import fensavio.quiz.PrefKey;
import fensavio.quiz.Prefs;
import fensavio.quiz.model.level.Level;

/**
 * The level list and a level's logo grid, with the progress they show.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelScreensTest {

    /**
     * The view under id must be a TextView: a missing id makes findViewById return null and fails
     * with a NullPointerException, and any other view type fails the cast.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Stores the first count logos of a level as completed, as the game screen does. */
    private static void complete(ChooseLevelActivity activity, int level, int count) {
        // Logos are taken by list index from 0, so count may not exceed the level's logo count or
        // get throws IndexOutOfBoundsException.
        Level stored = GameData.getInstance().getLevel(level);
        for (int i = 0; i < count; i++) {
            // Only the stored flag is written, so callers resume the list or call GameData.load
            // before they expect the change to show.
            Prefs.putBoolean(new GamePrefs(stored.getCompanies().get(i), activity), PrefKey.COMPANY_COMPLETED, true);
        }
    }

    @Test
    public void theListShowsEveryLevelWithItsProgressAndUnlocksByCompletedLogos() {
        // setup runs create, start and resume, so the adapter is filled before the first read.
        ActivityController<ChooseLevelActivity> controller = Robolectric.buildActivity(ChooseLevelActivity.class).setup();
        ChooseLevelActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.chooseLevelList);
        // One row per level, 27 in all.
        assertEquals(27, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // Row text is completed over total: the first level has six logos and none done.
        assertEquals("0/6", text(first, R.id.chooseLevel__levelCircle));
        View second = list.getAdapter().getView(1, null, list);
        // The second row starts locked, and its locked text names the level.
        assertEquals(View.VISIBLE, second.findViewById(R.id.chooseLevel__lockedText).getVisibility());
        assertTrue(text(second, R.id.chooseLevel__lockedText).contains("Level 2"));

        // Three completed logos reach level 2's unlock count; the list reloads them on resume.
        complete(activity, 1, 3);
        controller.pause().resume();
        // Looked up again so that the checks read the list the resumed activity shows.
        list = activity.findViewById(R.id.chooseLevelList);
        assertEquals("3/6", text(list.getAdapter().getView(0, null, list), R.id.chooseLevel__levelCircle));
        second = list.getAdapter().getView(1, null, list);
        // Once unlocked, the second row shows its own progress, 0 of 4, in place of the locked
        // text.
        assertEquals("0/4", text(second, R.id.chooseLevel__levelCircle));
        assertEquals(View.GONE, second.findViewById(R.id.chooseLevel__lockedText).getVisibility());
        // Both the unlocked level and the unlocked count read 2 right after the resume that
        // unlocked it.
        assertEquals(2, GameData.getInstance().getUnlockedLevel());
        assertEquals(2, GameData.getInstance().getUnlockedCount());

        // This rewrites the first three flags too; only the fourth is new.
        complete(activity, 1, 4);
        controller.pause().resume();
        // After another resume that unlocks nothing further, getUnlockedLevel reads 0, so it does
        // not keep reporting the earlier 2.
        assertEquals(0, GameData.getInstance().getUnlockedLevel());
    }

    /** The image drawn behind a level row's progress circle. */
    private static int circle(View row) {
        // The background must be a BitmapDrawable. Robolectric's shadow bitmap records the
        // resource it was decoded from, and that id is what the colour checks compare.
        return shadowOf(((BitmapDrawable) row.findViewById(R.id.chooseLevel_circleLayout).getBackground()).getBitmap())
                .getCreatedFromResId();
    }

    @Test
    public void aLevelWithTenSolvedShowsYellowAndOneWithThirtyGreen() {
        ActivityController<ChooseLevelActivity> controller = Robolectric.buildActivity(ChooseLevelActivity.class).setup();
        ChooseLevelActivity activity = controller.get();
        complete(activity, 4, 10);
        complete(activity, 5, 30);
        // The resume makes the list read the new flags before its rows are built.
        controller.pause().resume();
        ListView list = activity.findViewById(R.id.chooseLevelList);
        assertEquals(R.drawable.level_button_red_circle, circle(list.getAdapter().getView(0, null, list)));
        assertEquals(R.drawable.level_button_yellow_circle, circle(list.getAdapter().getView(4, null, list)));
        assertEquals(R.drawable.level_button_green_circle, circle(list.getAdapter().getView(5, null, list)));
    }

    @Test
    public void completedLogosAreReadBackAfterARestart() {
        ChooseLevelActivity activity = Robolectric.buildActivity(ChooseLevelActivity.class).setup().get();
        complete(activity, 1, 2);
        GameData gameData = GameData.getInstance();
        // reset empties the in-memory progress, shown by a completed count of 0, and load rebuilds
        // it from the stored flags, which stands in for a fresh start.
        gameData.reset();
        assertEquals(0, gameData.getCompletedCount());
        gameData.load(activity);
        // Indexes start at 0, so of the two completed logos the second, index 1, is done and index
        // 2 is not.
        assertTrue(gameData.getLevel(1).getCompanies().get(1).isCompleted());
        assertFalse(gameData.getLevel(1).getCompanies().get(2).isCompleted());
    }

    @Test
    public void theGridShowsTheLevelsLogosWithGuessedOnesDimmedUnderTheBadge() {
        ChooseLevelActivity levels = Robolectric.buildActivity(ChooseLevelActivity.class).setup().get();
        complete(levels, 1, 1);
        // Loading here lets the singleton hold the flag before LevelActivity builds its grid.
        GameData.getInstance().load(levels);

        // The level extra picks the level; 1 gives the same six logos the list counted.
        LevelActivity activity = Robolectric.buildActivity(LevelActivity.class, new Intent().putExtra("level", 1)).setup().get();
        // Runs the main-thread work that is still queued, so the grid is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.companieslayout);
        assertEquals(6, grid.getAdapter().getCount());
        View guessed = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, guessed.findViewById(R.id.level__overlayImage).getVisibility());
        // A guessed logo is drawn at 0.2 alpha under its visible badge; the 0.001 allows for float
        // error.
        assertEquals(0.2f, guessed.findViewById(R.id.level__logoImage).getAlpha(), 0.001f);
        View open = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.GONE, open.findViewById(R.id.level__overlayImage).getVisibility());
        assertTrue(((ImageView) open.findViewById(R.id.level__logoImage)).getDrawable() != null);

        // Tapping a logo opens the game at it; a result of 1000 closes the grid too.
        grid.performItemClick(open, 1, 0);
        // The started intent carries the tapped grid position as the company extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("company", -1));
        shadowOf(activity).receiveResult(started, 1000, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromALogoTheGridKeepsItsScrolledRowAndOffset() {
        ActivityController<LevelActivity> controller =
                Robolectric.buildActivity(LevelActivity.class, new Intent().putExtra("level", 5)).setup();
        GridView grid = controller.get().findViewById(R.id.companieslayout);
        // Item 6 goes to the top, moved 20 px up so its row is partly hidden; idle then lays it
        // out.
        grid.setSelectionFromTop(6, -20);
        shadowOf(Looper.getMainLooper()).idle();
        // The first child is the topmost visible row, so its top is the pixel offset that must
        // come back.
        int top = grid.getChildAt(0).getTop();
        assertTrue(top < 0);

        // A pause and resume stands in for leaving to a logo and returning; both the first
        // position and the offset must match.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, grid.getFirstVisiblePosition());
        assertEquals(top, grid.getChildAt(0).getTop());
    }
}
