package telvalix.coffeecapsules;

/**
 * The kinds a capsule belongs to, as coffee.json names them in "types". type() is the text the
 * catalogue search matches, so the Original and Vertuo tabs find their line through it.
 */
enum Type {
    ORIGINAL("Original"),
    VERTUO("Vertuo"),
    MILK("For milk"),
    DECAF("Decaffeinato");

    private final String type;

    Type(String type) {
        this.type = type;
    }

    String type() {
        return type;
    }
}
