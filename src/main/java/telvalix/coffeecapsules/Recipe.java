/*
 * Holds one coffee recipe as values set once in the constructor: up to five ingredient name and
 * quantity pairs, up to five instruction steps, time, difficulty, equipment fields and a set of
 * recipe types. It implements Serializable so RecipeAdapter can put a whole Recipe into an Intent
 * Bundle for CoffeeRecipeActivity. Its lowercased name and its id act as keys into
 * SharedPreferences in RecipeAdapter's filter, sorts and favorite marker.
 */
package telvalix.coffeecapsules;

import java.io.Serializable;

class Recipe implements Serializable {
    /**
     * Its string form is the key RecipeAdapter.sortByLikes reads from the default
     * SharedPreferences.
     */
    private final int recipe_id;
    /**
     * Lowercased, it must equal an entry of the "favorite" string set in the "settings"
     * preferences for favorite filtering and the heart icon.
     */
    private final String recipe_name;

    private final String recipe_img;
    private final String sub_text;
    /**
     * The five ingredient names are checked by RecipeAdapter's my-ingredients filter, which treats
     * an empty name as an unused slot that always passes.
     */
    private final String ingredient_one_name;
    private final String ingredient_one_quantity;
    private final String ingredient_two_name;
    private final String ingredient_two_quantity;
    private final String ingredient_three_name;
    private final String ingredient_three_quantity;
    private final String ingredient_four_name;
    private final String ingredient_four_quantity;
    private final String ingredient_five_name;
    private final String ingredient_five_quantity;
    private final String instruction_one;
    private final String instruction_two;
    private final String instruction_three;
    private final String instruction_four;
    private final String instruction_five;
    private final String time;
    /**
     * Compared case-insensitively with Easy, Medium and Hard when a card is bound; other text sets
     * no label.
     */
    private final String difficulty;
    private final int frother;
    private final int temp;
    private final String container;
    private final String type;
    /**
     * Each type's recipes() text is both searched by the recipe filter and compared with
     * FullRecipeActivity.filter to exclude the recipe.
     */
    private recipeType[] recipeTypes;

    /**
     * Arguments follow the field order except that type comes right after difficulty, before
     * frother, temp and container; because most parameters are Strings, a shifted argument still
     * compiles.
     */
    Recipe(int recipe_id, String recipe_name, String recipe_img, String sub_text, String ingredient_one_name, String ingredient_one_quantity, String ingredient_two_name, String ingredient_two_quantity,
           String ingredient_three_name, String ingredient_three_quantity, String ingredient_four_name, String ingredient_four_quantity, String ingredient_five_name, String ingredient_five_quantity,
           String instruction_one, String instruction_two, String instruction_three, String instruction_four, String instruction_five, String time, String difficulty, String type,
           int frother, int temp, String container, recipeType[] recipeTypes) {

        this.recipe_id = recipe_id;
        this.recipe_name = recipe_name;
        this.recipe_img = recipe_img;
        this.sub_text = sub_text;
        this.ingredient_one_name = ingredient_one_name;
        this.ingredient_one_quantity = ingredient_one_quantity;
        this.ingredient_two_name = ingredient_two_name;
        this.ingredient_two_quantity = ingredient_two_quantity;
        this.ingredient_three_name = ingredient_three_name;
        this.ingredient_three_quantity = ingredient_three_quantity;
        this.ingredient_four_name = ingredient_four_name;
        this.ingredient_four_quantity = ingredient_four_quantity;
        this.ingredient_five_name = ingredient_five_name;
        this.ingredient_five_quantity = ingredient_five_quantity;
        this.instruction_one = instruction_one;
        this.instruction_two = instruction_two;
        this.instruction_three = instruction_three;
        this.instruction_four = instruction_four;
        this.instruction_five = instruction_five;
        this.time = time;
        this.difficulty = difficulty;
        this.type = type;
        this.frother = frother;
        this.temp = temp;
        this.container = container;
        this.recipeTypes = recipeTypes;

    }

    int getRecipeId() {
        return recipe_id;
    }

    String getRecipeName() {
        return recipe_name;
    }

    String getRecipeImg() {
        return recipe_img;
    }

    String getSubText() {
        return sub_text;
    }

    String getIngredientOneName() {
        return ingredient_one_name;
    }

    String getIngredientOneQuantity() {
        return ingredient_one_quantity;
    }

    String getIngredientTwoName() {
        return ingredient_two_name;
    }

    public String getType() {
        return type;
    }

    String getIngredientTwoQuantity() {
        return ingredient_two_quantity;
    }

    String getIngredientThreeName() {
        return ingredient_three_name;
    }

    String getIngredientThreeQuantity() {
        return ingredient_three_quantity;
    }

    String getIngredientFourName() {
        return ingredient_four_name;
    }

    String getIngredientFourQuantity() {
        return ingredient_four_quantity;
    }

    String getIngredientFiveName() {
        return ingredient_five_name;
    }

    String getIngredientFiveQuantity() {
        return ingredient_five_quantity;
    }

    String getInstructionOne() {
        return instruction_one;
    }

    String getInstructionTwo() {
        return instruction_two;
    }

    String getInstructionThree() {
        return instruction_three;
    }

    String getInstructionFour() {
        return instruction_four;
    }

    String getInstructionFive() {
        return instruction_five;
    }

    String getTime() {
        return time;
    }

    String getDifficulty() {
        return difficulty;
    }

    int getFrother() {
        return frother;
    }

    String getContainer() {
        return container;
    }

    recipeType[] getRecipeTypes() {
        return recipeTypes;
    }

}
