/*
 * Groups companies into a level and works out its state fresh on every call: unlocking from
 * GameData's game-wide completed count, and solved and completed from the companies' flags.
 * Nothing is cached, so results follow the latest GameData.load or setCompleted.
 */
package fensavio.quiz.model.level;

import java.util.ArrayList;
import java.util.List;

import fensavio.quiz.GameData;

/**
 * One level of the data file: its number (negative for the special levels), its companies in
 * order, and the number of completed logos, over all levels, that unlocks it.
 */
public class Level {
    private final int number;
    private final int unlockAt;
    /**
     * getCompanies hands out this same mutable list, and its order defines indexOf and getNext.
     */
    private final List<Company> companies = new ArrayList<>();

    public Level(int number, int unlockAt) {
        this.number = number;
        this.unlockAt = unlockAt;
    }

    public int getNumber() {
        return number;
    }

    public int getUnlockAt() {
        return unlockAt;
    }

    public List<Company> getCompanies() {
        return companies;
    }

    /**
     * Special levels have a name instead of a number, and a fixed completion reward.
     */
    public boolean isSpecial() {
        return number < 0;
    }

    /**
     * Compares against the count over all levels, not this one: unlockAt 35 with 35 completed
     * logos anywhere gives true.
     */
    public boolean isUnlocked() {
        return GameData.getInstance().getCompletedCount() >= unlockAt;
    }

    public int getSolvedCount() {
        int solved = 0;
        for (Company company : companies) {
            if (company.isCompleted()) {
                solved++;
            }
        }
        return solved;
    }

    public boolean isCompleted() {
        // An empty level counts as completed, since 0 solved equals size 0.
        return getSolvedCount() == companies.size();
    }

    public int indexOf(Company company) {
        return companies.indexOf(company);
    }

    /**
     * The company after the given one, or null after the last.
     */
    public Company getNext(Company company) {
        // A company not in the list gives indexOf -1, so next is 0 and the first company is
        // returned rather than null.
        int next = indexOf(company) + 1;
        return next < companies.size() ? companies.get(next) : null;
    }
}
