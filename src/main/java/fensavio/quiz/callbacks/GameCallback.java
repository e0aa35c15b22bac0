package fensavio.quiz.callbacks;

import fensavio.quiz.Achievement;
import fensavio.quiz.model.level.Company;
import fensavio.quiz.model.level.Level;

/**
 * What the game screen asks of the activity that hosts it.
 */
public interface GameCallback {
    /**
     * After each solved logo: the number of completed logos, this logo's wrong guesses, whether
     * the solve unlocked level 25, and the current and total perfect counts.
     */
    void onLevelSolved(Level level, Company solved, int numOfCurrentLevel, int wrongGuesses,
                       boolean finishedPoorMan, int perfectInRow, int perfectInLevels);

    void showFirstCheckpoint(int checkpoint);

    void showPoorMansBonus(int level);

    /**
     * Moves on from the given company to the next one of its level.
     */
    void openNextCompany(Company company);

    void onWrongGuess(int number);

    void onAchievement(Achievement achievement, int times);

    /**
     * Brings the host's header up to date.
     */
    void registerListeners();

    /**
     * After a completion that showed no dialog; checks the rate-us offer.
     */
    void showCheckpointDialog(int checkpoint);

    /**
     * Whether an interstitial can be shown now.
     */
    boolean isSharing();

    /**
     * After the interstitial was shown.
     */
    void resetShare();

    /**
     * When no interstitial is shown.
     */
    void onLevelsLoaded();

    void shareLevel(Company company);
}
