package telvalix.coffeecapsules;

/**
 * The kinds a recipe belongs to, as recipes.json names them in "types". recipes() is the text the
 * recipe search matches and the name the recipe filter excludes.
 */
enum recipeType {
    HOT("Hot"),
    ICED("Iced"),
    MILK("Milk"),
    SWEET("Sweet");

    private final String recipes;

    recipeType(String recipes) {
        this.recipes = recipes;
    }

    String recipes() {
        return recipes;
    }
}
