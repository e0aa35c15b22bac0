/*
 * Maps each difficulty to three constants fixed in its declaration: stars, full points and the
 * hint points a solve earns.
 */
package fensavio.quiz.model.level;

/**
 * How hard a logo is: its stars in the points popup, the full points it is worth and the hint
 * points a solve earns.
 */
public enum Difficulty {
    /**
     * Stars rise from 1 to 5 in declaration order, so ordinal() + 1 equals getStars() for every
     * constant.
     */
    VERY_EASY(1, 40, 1), EASY(2, 60, 1), MEDIUM(3, 100, 2), HARD(4, 150, 3), VERY_HARD(5, 200, 4);

    private final int stars;
    private final int points;
    private final int hintReward;

    Difficulty(int stars, int points, int hintReward) {
        this.stars = stars;
        this.points = points;
        this.hintReward = hintReward;
    }

    public int getStars() {
        return stars;
    }

    public int getPoints() {
        return points;
    }

    public int getHintReward() {
        return hintReward;
    }
}
