/*
 * Holds one capsule's fixed data for display: id, intensity, names and texts, header and
 * description pairs, its types, an image name and a map of similar entries. The class is
 * Serializable because it travels in intent extras, and CoffeeActivity reads it back with
 * getSerializable. Apart from id, name and range it is set only through the constructor.
 */
package telvalix.coffeecapsules;

import java.io.Serializable;
import java.util.Map;

//------------------- Coffee Cards Constructor ---------------------------

public class CoffeeCard implements Serializable {
    /**
     * The id also serves as the remote like-counter key and as a recipe match value in
     * CoffeeActivity.
     */
    private int id, intensity;
    private String name, type, coffee_range, amazon_url, caffeine, special, aromatic, header1,
            description1, special_aromatic,
            description2, description3,
            header2, header3, header4,
            description4, size, mode, image;
    /**
     * Held as given by the constructor, keyed by Integer.
     */
    private Map<Integer, String> similar;
    /**
     * Stored as the array passed in, not a copy.
     */
    private Type[] types;

    /**
     * All the text values are positional Strings, and the parameter order differs from the field
     * order. Aromatic and special_aromatic come before name, and descriptions come before headers,
     * so callers must follow this signature exactly.
     */
    CoffeeCard(int id, int intensity, String aromatic, String special_aromatic, String name, String type, String size, String mode,
               String coffee_range, String amazon_url, String caffeine, String special,
               String description1, String description2, String description3, String description4,
               String header1, String header2, String header3, String header4,
               Type[] types, String image, Map<Integer, String> similar) {

        this.id = id;                        //------------------ ID ----------------------- //
        this.intensity = intensity;         //------------------ Intensity ----------------- //
        this.aromatic = aromatic;           //------------------ Aroma -------------------- //
        this.special_aromatic = special_aromatic; //------------ Special Aroma ------------ //
        this.name = name;                   //------------------ Name --------------------- //
        this.type = type;                   //------------------ Type --------------------- //
        this.size = size;                   // ------------------ Size --------------------- //
        this.amazon_url = amazon_url;       //------------------ Amazon URL --------------- //
        this.mode = mode;                   //------------------ Mode --------------------- //
        this.coffee_range = coffee_range;   //------------------ Coffee Range ------------- //
        this.caffeine = caffeine;           //------------------ Caffeine Level ----------- //
        this.special = special;             //------------------ Special ------------------ //

        //------------------ Descriptions ------------------------- //
        this.description1 = description1;
        this.description2 = description2;
        this.description3 = description3;
        this.description4 = description4;

        //------------------ Headers ------------------------------ //
        this.header1 = header1;
        this.header2 = header2;
        this.header3 = header3;
        this.header4 = header4;

        // Kept by reference, so changes to the caller's array show through getTypes.
        this.types = types;                 //------------------ Types -------------------- //
        this.image = image;
        this.similar = similar;
    }

    //------------------ Getters ---------------

    int getIntensity() {
        return intensity;
    }

    String getAromatic() {
        return aromatic;
    }

    String getSpecialAromatic() {
        return special_aromatic;
    }

    String getSize() {
        return size;
    }

    String getCoffeeRange() {
        return coffee_range;
    }

    String getAmazonUrl() {
        return amazon_url;
    }

    String getCaffeine() {
        return caffeine;
    }

    public int getId() {
        return id;
    }

    public String getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    String getSpecial() {
        return special;
    }

    //---------------------------- Descriptions and Headers ---------------------------

    String getHeader1() {
        return header1;
    }

    String getHeader2() {
        return header2;
    }

    String getHeader3() {
        return header3;
    }

    String getHeader4() {
        return header4;
    }

    String getDescription1() {
        return description1;
    }

    String getDescription2() {
        return description2;
    }

    String getDescription3() {
        return description3;
    }

    String getDescription4() {
        return description4;
    }

    /**
     * Returns the stored array itself; changes made by a caller change this card.
     */
    Type[] getTypes() {
        return types;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    Map<Integer, String> getSimilar() {
        return similar;
    }

    /**
     * Changing the id also changes the key that CoffeeActivity uses for likes and for recipe
     * matching.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the field that getCoffeeRange returns; the method name differs from the getter's.
     */
    public void setRange(String coffee_range) {
        this.coffee_range = coffee_range;
    }
}
