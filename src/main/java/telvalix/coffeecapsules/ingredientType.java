package telvalix.coffeecapsules;

/**
 * The kinds an ingredient belongs to, as ingredients.json names them in "types". ingredients() is
 * the text the ingredient search matches; the ingredient filter excludes the constant's name.
 */
enum ingredientType {
    DAIRY("Dairy"),
    SWEETENER("Sweetener"),
    SPICE("Spice"),
    COLD("Cold");

    private final String ingredients;

    ingredientType(String ingredients) {
        this.ingredients = ingredients;
    }

    String ingredients() {
        return ingredients;
    }
}
