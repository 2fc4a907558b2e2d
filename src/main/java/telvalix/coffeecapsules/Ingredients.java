package telvalix.coffeecapsules;

/**
 * One entry of assets/ingredients.json. The second type slot is null when only one is given.
 */
class Ingredients {
    private int id;
    private String name, image, amazon_url;
    private ingredientType[] types;

    Ingredients(int id, String name, String image, String amazon_url, ingredientType[] types) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.amazon_url = amazon_url;
        this.types = types;
    }

    int getId() {
        return id;
    }

    String getName() {
        return name;
    }

    String getImage() {
        return image;
    }

    String getAmazonUrl() {
        return amazon_url;
    }

    ingredientType[] getIngredientTypes() {
        return types;
    }
}
