/*
 * Checks GuessController, which lays out answer slots and a pool of letter buttons for one company
 * name and reports each full answer to a GuessListener. Every test builds a one-company level for
 * Pixel Quest, whose ten letters give ten slots, and plays it by clicking buttons as a player
 * would. Counters record listener calls, and the ButtonAction records the slot handed back when a
 * selection mode ends. The board's state is kept in the company's GamePrefs, so a second
 * controller opened on the same storage must show the same board.
 */
package fensavio.quiz.logic.guess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fensavio.quiz.GamePrefs;
import fensavio.quiz.PrefKey;
import fensavio.quiz.Prefs;
import fensavio.quiz.model.category.Category;
import fensavio.quiz.model.level.Company;
import fensavio.quiz.model.level.Difficulty;
import fensavio.quiz.model.level.Level;

@RunWith(RobolectricTestRunner.class)
public class GuessControllerTest {
    private Context context;
    private Company company;
    private GamePrefs storage;
    private LinearLayout answerLayout;
    private LinearLayout lettersLayout;
    private GuessController controller;
    private int correct;
    private int wrong;
    private Button selected;

    /**
     * Counts each callback so that a test can check how many full answers were judged right or
     * wrong.
     */
    private final GuessListener listener = new GuessListener() {
        @Override
        public void onCorrect() {
            correct++;
        }

        @Override
        public void onWrong() {
            wrong++;
        }
    };

    /**
     * Keeps the slot passed back when a letter or word selection ends on a tap.
     */
    private final ButtonAction action = button -> selected = button;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Level level = new Level(1, 0);
        company = new Company(level, "Pixel Quest", Category.GAMES, Difficulty.EASY, 0, 0, 0, 0, 0);
        level.getCompanies().add(company);
        // Every controller a test opens shares this storage, which is how a reopened controller
        // sees what the first one stored.
        storage = new GamePrefs(company, context);
        controller = open();
    }

    /**
     * Each call makes fresh, empty layouts for the controller to fill, so slots and pool always
     * read the newest controller's buttons.
     */
    private GuessController open() {
        answerLayout = new LinearLayout(context);
        lettersLayout = new LinearLayout(context);
        return new GuessController(storage, answerLayout, lettersLayout, context, company, listener);
    }

    /**
     * Walks nested groups depth first, so buttons come back in child order however they are
     * grouped into rows.
     */
    private static List<Button> buttons(ViewGroup group) {
        List<Button> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                found.add((Button) child);
            } else if (child instanceof ViewGroup) {
                found.addAll(buttons((ViewGroup) child));
            }
        }
        return found;
    }

    private List<Button> slots() {
        return buttons(answerLayout);
    }

    private String answer() {
        StringBuilder text = new StringBuilder();
        for (Button slot : slots()) {
            text.append(slot.getText().length() == 0 ? "_" : slot.getText());
        }
        return text.toString();
    }

    /** The letters still offered, in button order. */
    private String pool() {
        StringBuilder text = new StringBuilder();
        for (Button letter : buttons(lettersLayout)) {
            // Only visible buttons count as offered letters.
            if (letter.getVisibility() == View.VISIBLE) {
                text.append(letter.getText());
            }
        }
        return text.toString();
    }

    /**
     * Clicks, for each character in turn, the first visible button with that text. A character
     * with no visible button is skipped without error, and break stops a second copy of the letter
     * being clicked for the same character.
     */
    private void tap(String letters) {
        for (char c : letters.toCharArray()) {
            for (Button letter : buttons(lettersLayout)) {
                if (letter.getVisibility() == View.VISIBLE && letter.getText().toString().equals("" + c)) {
                    letter.performClick();
                    break;
                }
            }
        }
    }

    @Test
    public void rightAnswerByTappingCallsOnCorrect() {
        assertEquals(10, slots().size());
        tap("PIXELQUES");
        // Nine letters leave one slot empty, so nothing is judged yet.
        assertEquals(0, correct);
        tap("T");
        assertEquals("PIXELQUEST", answer());
        assertEquals(1, correct);
        assertEquals(0, wrong);
    }

    @Test
    public void wrongFullAnswerCallsOnWrong() {
        // All ten slots are full with the right letters in the wrong order, and that counts as
        // wrong.
        tap("QUESTPIXEL");
        assertEquals(0, correct);
        assertEquals(1, wrong);
        // isDictionaryWord follows the last full answer: it is true after QUESTPIXEL and false
        // after XIPELQUEST.
        assertTrue(controller.isDictionaryWord());
        controller.clear();
        tap("XIPELQUEST");
        assertEquals(2, wrong);
        assertFalse(controller.isDictionaryWord());
    }

    @Test
    public void backClearAndSlotTapReturnLetters() {
        String fullPool = pool();
        tap("PIX");
        // back takes out the last letter placed, the X.
        controller.back();
        assertEquals("PI________", answer());
        // Tapping a filled slot sends its letter back and leaves a gap, and the next letter tapped
        // fills that first gap rather than the end.
        slots().get(0).performClick();
        assertEquals("_I________", answer());
        tap("E");
        assertEquals("EI________", answer());
        controller.clear();
        assertEquals("__________", answer());
        // After clear the pool reads exactly as at the start, so every letter returns to its own
        // button.
        assertEquals(fullPool, pool());
    }

    @Test
    public void revealRandomLetterFixesALetter() {
        // The Q typed here is taken out by the clear below, so only the revealed letter remains.
        tap("Q");
        controller.revealRandomLetter();
        controller.clear();
        String shown = answer().replace("_", "");
        assertEquals(1, shown.length());
        // The revealed letter sits at its own position in PIXELQUEST.
        assertEquals("PIXELQUEST".charAt(answer().indexOf(shown)), shown.charAt(0));
        // Nine more reveals fill the other nine slots, and completing the name this way still
        // calls onCorrect once.
        for (int i = 0; i < 9; i++) {
            controller.revealRandomLetter();
        }
        assertEquals("PIXELQUEST", answer());
        assertEquals(1, correct);
        assertEquals(0, wrong);
    }

    @Test
    public void letterSelectionRevealsTheTappedSlot() {
        tap("QUESTPIXEL");
        controller.startLetterSelection(action);
        // The mode is stored in the company's preferences.
        assertTrue(Prefs.getBoolean(storage, PrefKey.LETTER_SELECTION_MODE));
        String before = pool();
        // While the mode is on, tapping a pool letter is ignored, so the pool does not change.
        tap(before.substring(0, 1));
        assertEquals(before, pool());
        // Tapping slot 0 picks it: the slot is passed to the action and gets its right letter, P.
        slots().get(0).performClick();
        assertSame(slots().get(0), selected);
        // The P came out of the second word, where it was wrong
        assertEquals("PUEST_IXEL", answer());
        assertFalse(Prefs.getBoolean(storage, PrefKey.LETTER_SELECTION_MODE));
        // The gap means the board is no longer full, so no second wrong call is made.
        assertEquals(1, wrong);
        controller.clear();
        // Only the revealed P stays after clear.
        assertEquals("P_________", answer());
    }

    @Test
    public void wordSelectionRevealsTheTappedWord() {
        tap("T");
        controller.startWordSelection(action);
        assertTrue(Prefs.getBoolean(storage, PrefKey.WORD_SELECTION_MODE));
        // Slot 7 is in the second word (slots 5 to 9), so QUEST is filled in and slot 0, which
        // held the typed T, is emptied.
        slots().get(7).performClick();
        assertSame(slots().get(7), selected);
        assertEquals("_____QUEST", answer());
        assertFalse(Prefs.getBoolean(storage, PrefKey.WORD_SELECTION_MODE));
        // Typing the first word completes the name, which calls onCorrect.
        tap("PIXEL");
        assertEquals(1, correct);
    }

    @Test
    public void removeExtraLettersLeavesOnlyTheNamesLetters() {
        assertTrue(controller.hasExtraLetters());
        // Removing every letter of the name leaves only the extra letters.
        String extra = pool().replaceAll("[PIXELQUST]", "");
        // An extra letter is placed first, to show that removing extra letters also takes it out
        // of the slots.
        tap(extra.substring(0, 1));
        controller.removeExtraLetters();
        assertFalse(controller.hasExtraLetters());
        assertEquals("__________", answer());
        // Exactly ten letters remain, one for each slot, and all of them belong to the name.
        assertEquals(10, pool().length());
        assertEquals("", pool().replaceAll("[PIXELQUST]", ""));
        assertTrue(Prefs.getBoolean(storage, PrefKey.EXTRA_LETTERS_REMOVED));
    }

    @Test
    public void stateSurvivesReopening() {
        tap("PIX");
        controller.revealRandomLetter();
        controller.removeExtraLetters();
        String answer = answer();
        String pool = pool();
        // Lets go of this controller before a second one is built on the same storage with new
        // layouts.
        controller.release();

        controller = open();
        // The new controller rebuilds both the slots and the pool from storage alone.
        assertEquals(answer, answer());
        assertEquals(pool, pool());
        assertFalse(controller.hasExtraLetters());
        controller.back();
        // After the reopen, back still takes out the X in slot 2, the last letter typed.
        assertEquals(answer.substring(0, 2) + "_" + answer.substring(3), answer());
        controller.clear();
        // clear leaves only the revealed letter.
        assertEquals(1, answer().replace("_", "").length());
    }
}
