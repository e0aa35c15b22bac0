package fensavio.quiz.logic.guess;

import android.widget.Button;

/**
 * Called when a letter or word selection hint is finished, with the answer slot the player
 * picked.
 */
public interface ButtonAction {
    void onSelectionDone(Button button);
}
