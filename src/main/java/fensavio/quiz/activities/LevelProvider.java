package fensavio.quiz.activities;

import fensavio.quiz.HintsRateUsManager;

/**
 * A screen that owns the dialogs helper for its bonus and rate-us dialogs.
 */
public interface LevelProvider {
    HintsRateUsManager getDialogs();
}
