/*
 * Callback pair for the outcome of an answer whose slots are all filled.
 */
package fensavio.quiz.logic.guess;

/**
 * Told by GuessController when every answer slot is filled: whether the answer is the company's
 * name.
 */
public interface GuessListener {
    void onCorrect();

    void onWrong();
}
