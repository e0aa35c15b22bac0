/*
 * Holds one quiz logo: fields fixed at construction plus three progress flags that can be changed.
 * Level keeps Company objects in its list and reads isCompleted from them for its solved count and
 * its completion, so setCompleted changes what the owning level reports at once. Images are
 * drawable ids, and the has-methods test only for the zero marker.
 */
package fensavio.quiz.model.level;

import fensavio.quiz.model.category.Category;

/**
 * One logo to guess. Images are drawable ids; 0 means the company has no such image. The flags
 * are the player's progress, read back from storage by GameData.load.
 */
public class Company {
    /**
     * Link to the owning level. The constructor does not add this company to level.getCompanies(),
     * so whoever builds it must add it there too.
     */
    private final Level level;
    private final String name;
    private final Category category;
    private final Difficulty difficulty;
    private final int image;
    private final int completedImage;
    private final int secondImage;
    private final int startYear;
    private final int endYear;
    /**
     * All three progress flags start false on every new instance and change only through their
     * setters.
     */
    private boolean completed;
    private boolean hintsUsed;
    private boolean categoryShown;

    public Company(Level level, String name, Category category, Difficulty difficulty, int image,
                   int completedImage, int secondImage, int startYear, int endYear) {
        this.level = level;
        this.name = name;
        this.category = category;
        this.difficulty = difficulty;
        this.image = image;
        this.completedImage = completedImage;
        this.secondImage = secondImage;
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public Level getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public int getImage() {
        return image;
    }

    public int getCompletedImage() {
        return completedImage;
    }

    /**
     * Zero is the no-image marker, so any nonzero drawable id counts as present, valid resource or
     * not.
     */
    public boolean hasCompletedImage() {
        return completedImage != 0;
    }

    public int getSecondImage() {
        return secondImage;
    }

    /**
     * True when secondImage holds a drawable id rather than the zero marker.
     */
    public boolean hasDualImages() {
        return secondImage != 0;
    }

    public int getStartYear() {
        return startYear;
    }

    public int getEndYear() {
        return endYear;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isHintsUsed() {
        return hintsUsed;
    }

    public void setHintsUsed(boolean hintsUsed) {
        this.hintsUsed = hintsUsed;
    }

    public boolean isCategoryShown() {
        return categoryShown;
    }

    public void setCategoryShown(boolean categoryShown) {
        this.categoryShown = categoryShown;
    }
}
