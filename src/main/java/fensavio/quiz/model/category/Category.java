/*
 * Fixed set of company fields, each turned into a label string by name.
 */
package fensavio.quiz.model.category;

/**
 * The field a company belongs to. The name is also the suffix of its label string, category_NAME.
 */
public enum Category {
    CARS, FINANCE, FASHIONBEAUTY, ELECTRONICS, GAMES, TV
}
