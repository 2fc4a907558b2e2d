/*
 * Feeds a RecyclerView of coffee capsule cards and adds text search, favorite and shopping list
 * filters, several sort orders and a long-press action menu on top of one catalogue list. Three
 * list fields share state: savedCoffeeList keeps the full catalogue, originalList is the pool that
 * text search draws from, and coffeeCardList is what is displayed. So filterFavorites or
 * filterShopping narrows the pool that the search filter later works within, and resetList
 * restores the full catalogue. Binding reads display options, stock counts and the favorite and
 * shopping sets from SharedPreferences. The long-press menu writes those same stores and then
 * calls notifyDataSetChanged so bound cards are redrawn with the new state, and adding a favorite
 * also bumps a shared like counter in Firebase Realtime Database.
 */
package telvalix.coffeecapsules;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Adapter that owns the card lists and binds each CoffeeCard to a card_coffee view, reading
 * per-card state from the "settings", "stock" and default preference files by lowercased name or
 * by id.
 */
class CoffeeCardAdapter extends RecyclerView.Adapter<CoffeeCardAdapter.CoffeeCardViewHolder> {
    /**
     * All three start as the same list object, so until a filter assigns a new list, sorting
     * coffeeCardList also reorders savedCoffeeList and originalList.
     */
    private List<CoffeeCard> coffeeCardList, originalList, savedCoffeeList;
    private String to_amazon = "See on Amazon.com";
    /**
     * Menu labels recomputed on every long press from the current favorite and shopping sets, so
     * they always match what the chosen option will do.
     */
    private String to_fav, to_shop;
    private String to_inventory = "Change My Stock";
    /**
     * Bottom padding for snackbars, refreshed from the "snackBarFix" preference on every bind; the
     * menu uses whatever value the latest bind stored.
     */
    private int navBarDimen;


    /**
     * The caller's list is kept by reference, not copied, and becomes the full catalogue that
     * resetList returns to.
     */
    CoffeeCardAdapter(List<CoffeeCard> coffeeCardList) {
        this.coffeeCardList = coffeeCardList;
        originalList = coffeeCardList;
        savedCoffeeList = coffeeCardList;
    }


    /**
     * Increments the like counter at likes/<key> with one read followed by one write. A missing
     * node is created with 1, an existing Long value is replaced by value + 1 (for example 7
     * becomes 8), and onCancelled does nothing, so a failed read leaves the count as it was.
     */
    private void updateDB(final String key) {
        final DatabaseReference likesRef = FirebaseDatabase.getInstance().getReference("likes");

        // Single-value listener: it fires once with the current value and is then removed, so it
        // does not keep reacting to later changes of the counter.
        likesRef.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Long likeCount = (Long) dataSnapshot.getValue();

                    // A node that exists but holds null is skipped, so no write happens in that
                    // case.
                    if (likeCount != null) {
                        dataSnapshot.getRef().setValue(likeCount + 1);
                    }

                } else {
                    likesRef.child(key).setValue(1);
                }

                // Runs in the Firebase callback after the write has been issued, not after it is
                // confirmed, and redraws the list.
                CoffeeCardAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    //Custom filter to search by type, name, profile, range, special flags, or intensity level
    Filter createFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread, so
        // the search result is built off the UI thread and only swapped into coffeeCardList on the
        // UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<CoffeeCard> tempList = new ArrayList<>();

                // Searching uses originalList, which after filterFavorites or filterShopping holds
                // only those matches, so a search stays inside the active list filter.
                if (originalList == null)
                    originalList = coffeeCardList;


                // A null query is treated as empty; splitting "" gives one empty word, and every
                // string contains "", so every card passes the text test and only the
                // disabled-profile check below can drop it.
                if (constraint == null)
                    constraint = "";
                assert originalList != null;
                if (originalList.size() > 0) {
                    String text = constraint.toString();
                    // The query is lowercased, trimmed and split on runs of whitespace, commas,
                    // semicolons, periods or question marks; for example "Ristretto, 10" becomes
                    // the words "ristretto" and "10".
                    String[] words = text.toLowerCase().trim().split("[\\s,;.?]+");

                    //Check all cards for matching words
                    for (CoffeeCard coffeeCard : originalList) {
                        // contains starts true and is ANDed once per word, so a card is kept only
                        // if every word matches at least one of its fields.
                        boolean contains = true;
                        boolean match1, match2;

                        for (String s : words) {
                            // The second type slot may be null and is then treated as no match;
                            // the first slot is read without a check, so each card needs a
                            // non-null first type.
                            if (coffeeCard.getTypes()[1] != null)
                                match1 = coffeeCard.getTypes()[1].type().toLowerCase().contains(s);
                            else
                                match1 = false;

                            match2 = coffeeCard.getTypes()[0].type().toLowerCase().contains(s);

                            // Every field test is a substring test, so the word "1" matches
                            // intensity 1, 10 or 11, and "rist" matches a name containing
                            // "ristretto".
                            contains = contains && (
                                    match1 ||
                                            match2 ||
                                            coffeeCard.getName().toLowerCase().contains(s) ||
                                            coffeeCard.getAromatic().toLowerCase().contains(s) ||
                                            coffeeCard.getCoffeeRange().toLowerCase().contains(s) ||
                                            coffeeCard.getSpecial().toLowerCase().contains(s) ||
                                            Integer.toString(coffeeCard.getIntensity()).contains(s)
                            );
                        }

                        // A card is added first and then removed again if any of its type,
                        // aromatic, range or mode values is listed in MainActivity.filter.
                        if (contains) {
                            tempList.add(coffeeCard);

                            //Do not show disabled profiles
                            for (String str : Arrays.asList(coffeeCard.getType(), coffeeCard.getAromatic(),
                                    coffeeCard.getCoffeeRange(), coffeeCard.getMode())) {
                                // Each value is lowercased, trimmed and has each whitespace
                                // character replaced by an underscore before the lookup, so
                                // "Master Origin" is looked up as "master_origin".
                                if (MainActivity.filter.contains(str.toLowerCase().trim().replaceAll("\\s", "_"))) {
                                    tempList.remove(coffeeCard);
                                    break;
                                }
                            }
                        }
                    }
                }

                // An empty originalList produces an empty result list, which publishResults then
                // reports through the empty-search view.
                filterResults.values = tempList;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                assert coffeeCardList != null;
                // The result replaces coffeeCardList with a new list, so later sorts reorder only
                // the search result and leave originalList and savedCoffeeList untouched.
                coffeeCardList = (ArrayList<CoffeeCard>) results.values;

                // Shows MainActivity's empty-search view when nothing matched and hides it
                // otherwise, so the view tracks the latest search.
                if (coffeeCardList.isEmpty())
                    MainActivity.searchEmpty.setVisibility(LinearLayout.VISIBLE);
                else
                    MainActivity.searchEmpty.setVisibility(LinearLayout.GONE);

                notifyDataSetChanged();
            }
        };
    }


    //Filter by Favorite list items
    boolean filterFavorites(Context context) {
        //Reset current list
        resetList();

        SharedPreferences settingsPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The default empty set is used when no favorites were ever saved, which leads to an empty
        // result and a false return.
        Set<String> favorite = settingsPrefs.getStringSet("favorite", new HashSet<String>());

        List<CoffeeCard> tempList = new ArrayList<>();

        if (originalList == null)
            originalList = coffeeCardList;
        assert originalList != null;
        if (originalList.size() > 0) {
            // Matching walks savedCoffeeList, the full catalogue, and compares names
            // case-insensitively; the inner break stops a card from being added twice when two
            // saved names differ only in case.
            for (CoffeeCard coffeeCard : savedCoffeeList) {
                for (String s : favorite) {
                    if (Objects.equals(coffeeCard.getName().toLowerCase(), s.toLowerCase())) {
                        tempList.add(coffeeCard);
                        break;
                    }
                }
            }

            //Refill the list from a copy of the matches
            List<CoffeeCard> newList = new ArrayList<>(tempList);
            tempList.clear();
            tempList.addAll(newList);
        }

        // Both the displayed list and the search pool become the favorites, so a text search made
        // afterwards only searches among favorites until resetList runs.
        coffeeCardList = tempList;
        originalList = tempList;
        notifyDataSetChanged();

        // Returns true when at least one card matched, so the caller can tell an empty favorites
        // list apart from a filled one.
        return (originalList.size() > 0);
    }


    //Reset list to original (no filtering)
    void resetList() {
        // Restores both lists without calling notifyDataSetChanged; the list filters in this class
        // notify after they refill, and any other caller must notify itself.
        coffeeCardList = savedCoffeeList;
        originalList = savedCoffeeList;
    }


    //Filter by Shopping list items
    boolean filterShopping(Context context) {
        //Reset current list
        resetList();

        SharedPreferences settingsPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Same steps as filterFavorites but against the "shopping" set: it resets, matches names
        // case-insensitively over the full catalogue, narrows both the displayed list and the
        // search pool to the matches, and returns whether any matched.
        Set<String> shopping = settingsPrefs.getStringSet("shopping", new HashSet<String>());

        List<CoffeeCard> tempList = new ArrayList<>();

        if (originalList == null)
            originalList = coffeeCardList;
        assert originalList != null;
        if (originalList.size() > 0) {
            for (CoffeeCard coffeeCard : savedCoffeeList) {
                for (String s : shopping) {
                    if (Objects.equals(coffeeCard.getName().toLowerCase(), s.toLowerCase())) {
                        tempList.add(coffeeCard);
                        break;
                    }
                }
            }

            //Refill the list from a copy of the matches
            List<CoffeeCard> newList = new ArrayList<>(tempList);
            tempList.clear();
            tempList.addAll(newList);
        }

        coffeeCardList = tempList;
        originalList = tempList;
        notifyDataSetChanged();

        return (originalList.size() > 0);
    }


    //Sort by name
    void sortByName() {
        // Sorts the displayed list in place, ignoring case; Collections.sort is stable, so cards
        // with equal names keep their current relative order.
        Collections.sort(coffeeCardList, new Comparator<CoffeeCard>() {
            @Override
            public int compare(CoffeeCard o1, CoffeeCard o2) {
                return (o1.getName().compareToIgnoreCase(o2.getName()));
            }
        });

        notifyDataSetChanged();
    }


    //Sort by the stored order value, highest first
    void sortByOrder(Context context) {
        // Order values are read from the "order" preferences by lowercased, trimmed name, with 0
        // for cards that have none.
        final SharedPreferences orderPrefs = context.getSharedPreferences("order", Context.MODE_PRIVATE);

        Collections.sort(coffeeCardList, new Comparator<CoffeeCard>() {
            @Override
            public int compare(CoffeeCard o1, CoffeeCard o2) {
                int order1 = orderPrefs.getInt(o1.getName().toLowerCase().trim(), 0);
                int order2 = orderPrefs.getInt(o2.getName().toLowerCase().trim(), 0);
                // Reversed subtraction sorts highest first: order 3 for o1 and 1 for o2 gives 1 -
                // 3 = -2, so o1 comes first; equal values keep their existing order.
                return order2 - order1;
            }
        });

        notifyDataSetChanged();
    }


    //Sort by intensity
    void sortByIntensity() {
        Collections.sort(coffeeCardList, new Comparator<CoffeeCard>() {
            @Override
            public int compare(CoffeeCard o1, CoffeeCard o2) {
                int intensity1 = o1.getIntensity();
                int intensity2 = o2.getIntensity();
                // Highest intensity first, for example intensity 12 before 8; a card without
                // intensity, shown as "-", sorts after any card with a positive intensity.
                return intensity2 - intensity1;
            }
        });

        notifyDataSetChanged();
    }


    //Sort by stock amount in inventory
    void sortByStock(Context context) {
        final SharedPreferences stockPrefs = context.getSharedPreferences("stock", Context.MODE_PRIVATE);

        Collections.sort(coffeeCardList, new Comparator<CoffeeCard>() {
            @Override
            public int compare(CoffeeCard o1, CoffeeCard o2) {
                // Stock is keyed by lowercased name without trimming, the same key that
                // onBindViewHolder and the stock dialog use, so sorting sees the counts the dialog
                // saved; unknown names count as 0 and go last.
                int stock1 = stockPrefs.getInt(o1.getName().toLowerCase(), 0);
                int stock2 = stockPrefs.getInt(o2.getName().toLowerCase(), 0);
                return stock2 - stock1;
            }
        });

        notifyDataSetChanged();
    }


    //Sort by like count stored per coffee id
    void sortByLikes(Context context) {
        final SharedPreferences likesPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        Collections.sort(coffeeCardList, new Comparator<CoffeeCard>() {
            @Override
            public int compare(CoffeeCard o1, CoffeeCard o2) {
                // Like counts are read from the default preferences under the card id as a string,
                // the same key onBindViewHolder reads for the like badge; missing ids count as 0.
                int likes1 = likesPrefs.getInt(String.valueOf(o1.getId()), 0);
                int likes2 = likesPrefs.getInt(String.valueOf(o2.getId()), 0);
                return likes2 - likes1;
            }
        });

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Counts the displayed list, so cards hidden by the discontinued setting still take up
        // positions, just with a view set to GONE.
        return coffeeCardList.size();
    }


    /**
     * Sets every conditional view to an explicit state on each bind, because RecyclerView reuses
     * holders and a view left alone would keep the state of the card bound before.
     */
    @Override
    public void onBindViewHolder(@NonNull final CoffeeCardViewHolder holder, int position) {
        final int id = coffeeCardList.get(position).getId();
        final String name = coffeeCardList.get(position).getName();
        final String amazonUrl = coffeeCardList.get(position).getAmazonUrl();
        final String aromatic = coffeeCardList.get(position).getAromatic();
        final String specialAromatic = coffeeCardList.get(position).getSpecialAromatic();
        final String header1 = coffeeCardList.get(position).getHeader1();
        final String special = coffeeCardList.get(position).getSpecial();
        final int intensity = coffeeCardList.get(position).getIntensity();

        // Capitalizes only the first character and keeps the rest as stored; substring(0, 1) needs
        // a non-empty name.
        holder.coffeeName.setText(String.format("%s%s", name.substring(0, 1).toUpperCase(), name.substring(1)));

        Context context = holder.image.getContext();
        final SharedPreferences homePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hasLimitedIndicator = homePrefs.getBoolean("indicator_discontinued_new_limited", true);
        boolean hasFavoriteIndicator = homePrefs.getBoolean("indicator_favorite_shopping", true);
        boolean showDiscontinued = homePrefs.getBoolean("show_discontinued", true);
        final boolean showLinks = homePrefs.getBoolean("show_links", true);
        boolean showLikes = homePrefs.getBoolean("like_count", true);
        final int likeCount = homePrefs.getInt(String.valueOf(id), 0);
        // Cached in a field so the menu's snackbars, created later inside listeners, can pad
        // themselves by the same amount.
        navBarDimen = homePrefs.getInt("snackBarFix", 0);


        // The discontinued check ignores case here, while the badge check below needs the exact
        // word "Discontinued".
        if(!showDiscontinued && Objects.equals(special.toLowerCase(), "discontinued"))
            holder.cardView.setVisibility(View.GONE);
        else
            holder.cardView.setVisibility(View.VISIBLE);

        // The like badge needs more than 10 likes and the like_count setting on: 11 likes shows
        // the badge, 10 hides it.
        if (likeCount > 10 && showLikes) {
            holder.likesContainer.setVisibility(View.VISIBLE);
            holder.likesText.setText(String.valueOf(likeCount));
        } else
            holder.likesContainer.setVisibility(View.GONE);

        // header1 wins over specialAromatic; when both are missing or empty the subtext line is
        // hidden.
        if(header1 != null && !header1.isEmpty() && !Objects.equals(header1, "")) {
            holder.coffeeSubText.setVisibility(View.VISIBLE);
            holder.coffeeSubText.setText(header1);
        } else if (specialAromatic != null && !specialAromatic.isEmpty() && !Objects.equals(specialAromatic, "")) {
            holder.coffeeSubText.setVisibility(View.VISIBLE);
            holder.coffeeSubText.setText(specialAromatic);
        } else
            holder.coffeeSubText.setVisibility(View.GONE);

        if (aromatic != null && !aromatic.isEmpty() && !Objects.equals(aromatic, "")) {
            holder.profileContainer.setVisibility(View.VISIBLE);
            holder.profile.setText(aromatic);
        } else
            holder.profileContainer.setVisibility(View.GONE);

        // Only the exact, case-sensitive values "Limited", "New" and "Discontinued" get a badge,
        // and only when the indicator setting is on.
        if (Objects.equals(special, "Limited") || Objects.equals(special, "New") || Objects.equals(special, "Discontinued")) {
            if (hasLimitedIndicator) {
                holder.special.setVisibility(View.VISIBLE);
                holder.special.setText(special);
            }
            else
                holder.special.setVisibility(View.GONE);
        }
        else
            holder.special.setVisibility(View.GONE);

        // Intensity 0 or below is shown as "-" instead of a number.
        if (intensity > 0)
            holder.intensity.setText(String.valueOf(intensity));
        else
            holder.intensity.setText("-");

        //Get item's specific data
        final SharedPreferences stockPrefs = context.getSharedPreferences("stock", Context.MODE_PRIVATE);
        SharedPreferences settingsPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);

        final Set<String> favorite = settingsPrefs.getStringSet("favorite", new HashSet<String>());
        final Set<String> shopping = settingsPrefs.getStringSet("shopping", new HashSet<String>());

        // Stock is keyed by lowercased name and defaults to 0, which means no stock badge.
        final Integer stockNumber = stockPrefs.getInt(name.toLowerCase(), 0);


        // Picks the right-side icon on the name: both_icon when in both lists, heart_icon for
        // favorite only, shopping_icon for shopping only, and none when neither or when the
        // indicator setting is off.
        if ((favorite.contains(name.toLowerCase()) || shopping.contains(name.toLowerCase())) && hasFavoriteIndicator) {

            if (favorite.contains(name.toLowerCase()) && shopping.contains(name.toLowerCase())) {
                holder.coffeeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.both_icon, 0);
            }
            else if (favorite.contains(name.toLowerCase())) {
                holder.coffeeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.heart_icon, 0);
            }
            else if (shopping.contains(name.toLowerCase())) {
                holder.coffeeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shopping_icon, 0);
            }

        }
        else {
            holder.coffeeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }


        // A stored count above 0 shows the stock badge and hides the profile box, overriding the
        // profile visibility set earlier in this bind.
        if (stockNumber != 0) {
            holder.stockContainer.setVisibility(View.VISIBLE);
            // The stock dialog hides the number itself when it saves 0, so it is shown again here.
            holder.alertText.setVisibility(View.VISIBLE);
            holder.profileContainer.setVisibility(View.GONE);
            holder.alertText.setText(String.valueOf(stockNumber));
            // The normal background is set first so a recycled holder does not keep the low-stock
            // look; counts from 1 to 5 then switch to the low background, for example 5 is low and
            // 6 is normal.
            holder.alertText.setBackgroundResource(R.drawable.alert_rounded_corner);
            if (stockNumber <= 5) {
                holder.alertText.setBackgroundResource(R.drawable.alert_rounded_corner_low);
            }
        } else
            holder.stockContainer.setVisibility(View.GONE);


        // The image URL comes from the id_url string resource formatted with the card id;
        // failed_capsule is shown when loading fails.
        Picasso.get()
                .load(String.format(context.getString(R.string.id_url), id))
                .error(R.drawable.failed_capsule)
                .into(holder.image);


        //Launch CoffeeActivity
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // The position is read when the click happens, not when the card was bound, so a
                // sort or filter made since then still opens the card that was tapped.
                CoffeeCard coffeeCard = coffeeCardList.get(holder.getAdapterPosition());

                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // The whole CoffeeCard is passed as a Serializable extra under the key
                // "coffeeName", which CoffeeActivity has to read back under that same key.
                bundle.putSerializable("coffeeName", coffeeCard);
                intent.putExtras(bundle);
                intent.setClass(context, CoffeeActivity.class);
                context.startActivity(intent);
            }
        });


        //Show dialog menu
        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                final Context context = v.getContext();

                SharedPreferences settingsPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                Set<String> favorite = settingsPrefs.getStringSet("favorite", new HashSet<String>());
                Set<String> shopping = settingsPrefs.getStringSet("shopping", new HashSet<String>());
                context.getSharedPreferences("notes", Context.MODE_PRIVATE).getString(name.toLowerCase(), "");

                // The favorite and shopping labels read "Add" or "Remove" depending on whether the
                // lowercased name is in the set at this moment.
                if (favorite.contains(name.toLowerCase()))
                    to_fav = "Remove from Favorites";
                else
                    to_fav = "Add to Favorites";

                if (shopping.contains(name.toLowerCase()))
                    to_shop = "Remove from Shopping List";
                else
                    to_shop = "Add to Shopping List";

                final String[] adapterString;

                //Refresh the list indicator; the Amazon link is only offered
                //for cards in the favorite/shopping list
                if (favorite.contains(name.toLowerCase()) || shopping.contains(name.toLowerCase())) {
                    // Redraws the name icon from the latest sets and builds the menu: the Amazon
                    // entry is added as the fourth item only when the card is in a list, its URL
                    // is not blank and show_links is on.
                    if (favorite.contains(name.toLowerCase()) && shopping.contains(name.toLowerCase())) {
                        holder.coffeeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.both_icon, 0);
                        adapterString = (!amazonUrl.trim().isEmpty() && showLinks) ?
                                new String[]{to_inventory, to_fav, to_shop, to_amazon} :
                                new String[]{to_inventory, to_fav, to_shop};
                    } else if (favorite.contains(name.toLowerCase())) {
                        holder.coffeeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.heart_icon, 0);
                        adapterString = (!amazonUrl.trim().isEmpty() && showLinks) ?
                                new String[]{to_inventory, to_fav, to_shop, to_amazon} :
                                new String[]{to_inventory, to_fav, to_shop};
                    } else if (shopping.contains(name.toLowerCase())) {
                        holder.coffeeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shopping_icon, 0);
                        adapterString = (!amazonUrl.trim().isEmpty() && showLinks) ?
                                new String[]{to_inventory, to_fav, to_shop, to_amazon} :
                                new String[]{to_inventory, to_fav, to_shop};
                    } else adapterString = (!amazonUrl.trim().isEmpty() && showLinks) ?
                            new String[]{to_inventory, to_fav, to_shop, to_amazon} :
                            new String[]{to_inventory, to_fav, to_shop};
                } else {
                    holder.coffeeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // Cards in neither list get the three basic entries and no Amazon entry,
                    // whatever their URL.
                    adapterString = new String[]{to_inventory, to_fav, to_shop};
                }

                // Menu positions map to the switch below: 0 stock, 1 favorites, 2 shopping, 3
                // Amazon, so reordering adapterString means updating the case numbers too.
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<>(context, android.R.layout.select_dialog_item, adapterString);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            //Open stock dialog
                            case 0:
                                final SharedPreferences prefs = context.getSharedPreferences("stock", Context.MODE_PRIVATE);
                                // The picker starts at the saved stock for this name, within its
                                // range of 0 to 100.
                                Integer value = prefs.getInt(name.toLowerCase(), 0);

                                final NumberPicker numberPicker = new NumberPicker(context);
                                numberPicker.setMinValue(0);
                                numberPicker.setMaxValue(100);
                                numberPicker.setValue(value);
                                numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                                    @Override
                                    public void onValueChange(NumberPicker picker, int i, int i1) {

                                    }
                                });

                                AlertDialog.Builder stockDialog = new AlertDialog.Builder(context);
                                stockDialog.setMessage("Set number of capsules in stock:");
                                // OK saves the picker value, then shows or hides the stock badge
                                // of this holder straight away before notifyDataSetChanged rebinds
                                // it from the saved value.
                                stockDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Integer value = numberPicker.getValue();
                                        SharedPreferences.Editor mEditor = prefs.edit();
                                        mEditor.putInt(name.toLowerCase(), value);
                                        mEditor.apply();
                                        
                                        // Saving 0 hides the stock badge and its number; the next
                                        // bind with a non-zero count makes the number visible
                                        // again.
                                        if (value != 0) {
                                            holder.stockContainer.setVisibility(View.VISIBLE);
                                            holder.alertText.setText(String.valueOf(value));
                                        } else {
                                            holder.stockContainer.setVisibility(View.GONE);
                                            holder.alertText.setVisibility(View.GONE);
                                        }

                                        Toast.makeText(context, name + " stock changed to: " + value, Toast.LENGTH_SHORT).show();
                                        notifyDataSetChanged();
                                    }
                                });
                                stockDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                // The -1 button saves the picker's current value minus one, not
                                // the stored value minus one: picker 4 saves 3 even if 6 was
                                // stored, and picker 0 writes nothing.
                                stockDialog.setNeutralButton("-1", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Integer value = numberPicker.getValue();

                                        SharedPreferences.Editor mEditor = prefs.edit();

                                        if (value > 0) {
                                            mEditor.putInt(name.toLowerCase(), value - 1);
                                        }

                                        mEditor.apply();
                                        notifyDataSetChanged();
                                    }
                                });

                                stockDialog.setView(numberPicker);
                                stockDialog.create().show();
                                break;

                            //Add/Remove from favorites
                            case 1:
                                SharedPreferences prefs1 = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                                Set<String> favCheck = prefs1.getStringSet("favorite", new HashSet<String>());

                                // Toggles membership: a name already in the favorite set is
                                // removed, otherwise it is added. In both cases the key is removed
                                // and applied, then the changed set is put back and applied.
                                if (favCheck.contains(name.toLowerCase())) {
                                    SharedPreferences.Editor editor = prefs1.edit();
                                    Set<String> removeFav = prefs1.getStringSet("favorite", new HashSet<String>());
                                    removeFav.remove(name.toLowerCase());
                                    editor.remove("favorite");
                                    editor.apply();
                                    editor.putStringSet("favorite", removeFav);
                                    editor.apply();

                                    //Snackbar with custom bottom padding and white text;
                                    //notifyDataSetChanged() below updates shopping/favorite indicators
                                    Snackbar snackbar = Snackbar.make(v,
                                            name + " removed from your favorites!", Snackbar.LENGTH_LONG);
                                    View sbView = snackbar.getView();
                                    // The bottom padding set from navBarDimen moves the snackbar
                                    // text up by that many pixels; the text is then made white.
                                    sbView.setPadding(0, 0, 0, navBarDimen);
                                    TextView tv = sbView.findViewById(android.support.design.R.id.snackbar_text);
                                    tv.setTextColor(Color.WHITE);
                                    snackbar.show();

                                }
                                else {
                                    SharedPreferences.Editor editor = prefs1.edit();
                                    Set<String> addFav = prefs1.getStringSet("favorite", new HashSet<String>());
                                    addFav.add(name.toLowerCase());
                                    editor.remove("favorite");
                                    editor.apply();
                                    editor.putStringSet("favorite", addFav);
                                    editor.apply();

                                    Snackbar snackbar = Snackbar.make(v,
                                            name + " added to your favorites!", Snackbar.LENGTH_LONG);
                                    View sbView = snackbar.getView();
                                    sbView.setPadding(0, 0, 0, navBarDimen);
                                    TextView tv = sbView.findViewById(android.support.design.R.id.snackbar_text);
                                    tv.setTextColor(Color.WHITE);
                                    snackbar.show();

                                    // Only adding a favorite touches the remote counter; removing
                                    // a favorite leaves it unchanged.
                                    updateDB(String.valueOf(id));

                                }
                                break;

                            //Add/Remove from shopping list
                            case 2:
                                SharedPreferences prefs2 = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                                Set<String> checkPref = prefs2.getStringSet("shopping", new HashSet<String>());

                                // Same toggle steps as favorites, but on the "shopping" set and
                                // without a remote like update.
                                if (checkPref.contains(name.toLowerCase())) {
                                    SharedPreferences.Editor editor = prefs2.edit();
                                    Set<String> removeShopping = prefs2.getStringSet("shopping", new HashSet<String>());
                                    removeShopping.remove(name.toLowerCase());
                                    editor.remove("shopping");
                                    editor.apply();
                                    editor.putStringSet("shopping", removeShopping);
                                    editor.apply();
                                    Snackbar snackbar = Snackbar.make(v,
                                            name + " removed from your shopping list!", Snackbar.LENGTH_LONG);
                                    View sbView = snackbar.getView();
                                    sbView.setPadding(0, 0, 0, navBarDimen);
                                    TextView tv = sbView.findViewById(android.support.design.R.id.snackbar_text);
                                    tv.setTextColor(Color.WHITE);
                                    snackbar.show();
                                }
                                else {
                                    SharedPreferences.Editor editor = prefs2.edit();
                                    Set<String> addShopping = prefs2.getStringSet("shopping", new HashSet<String>());
                                    addShopping.add(name.toLowerCase());
                                    editor.remove("shopping");
                                    editor.apply();
                                    editor.putStringSet("shopping", addShopping);
                                    editor.apply();
                                    Snackbar snackbar = Snackbar.make(v,
                                            name + " added to your shopping list!", Snackbar.LENGTH_LONG);
                                    View sbView = snackbar.getView();
                                    sbView.setPadding(0, 0, 0, navBarDimen);
                                    TextView tv = sbView.findViewById(android.support.design.R.id.snackbar_text);
                                    tv.setTextColor(Color.WHITE);
                                    snackbar.show();
                                }
                                break;

                            //Open Amazon URL with default browser/app
                            case 3:
                                SharedPreferences settingsPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                                Set<String> shoppingSet = settingsPrefs.getStringSet("shopping", new HashSet<String>());
                                Set<String> favoriteSet = settingsPrefs.getStringSet("favorite", new HashSet<String>());
                                // Membership and a non-empty URL are checked again before the link
                                // opens, because the sets may have changed since the menu was
                                // built; ACTION_VIEW lets the system pick a browser or app.
                                if ((shoppingSet.contains(name.toLowerCase()) || favoriteSet.contains(name.toLowerCase())) &&
                                        !amazonUrl.isEmpty() && !Objects.equals(amazonUrl, "")) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(amazonUrl));
                                    context.startActivity(browserIntent);
                                }
                                break;
                        }
                        // Runs after every choice so icons and badges are redrawn; for the stock
                        // item this happens when the dialog opens, before any value is saved.
                        notifyDataSetChanged();
                    }
                });
                builder.create().show();

                return true;
            }
        });
    }


    @NonNull
    @Override
    public CoffeeCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the card view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_coffee, parent, false);
        return new CoffeeCardViewHolder(view);
    }


    //View objects
    static class CoffeeCardViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView coffeeName, likesText, intensity, coffeeSubText, profile, range, profileTitle, special, alertText;
        ImageView image;
        LinearLayout stockContainer, profileContainer, likesContainer;


        /**
         * Looks up every child view once per holder so that each bind only sets values; the ids
         * must exist in card_coffee.
         */
        CoffeeCardViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.coffee_card);
            coffeeName = itemView.findViewById(R.id.coffee_name);
            likesText = itemView.findViewById(R.id.likes_text);
            image = itemView.findViewById(R.id.image);
            intensity = itemView.findViewById(R.id.intensity);
            coffeeSubText = itemView.findViewById(R.id.coffee_sub_text);
            profile = itemView.findViewById(R.id.profile);
            range = itemView.findViewById(R.id.range);
            profileTitle = itemView.findViewById(R.id.profile_title);
            special = itemView.findViewById(R.id.special);
            stockContainer = itemView.findViewById(R.id.stock_container);
            profileContainer = itemView.findViewById(R.id.profile_container);
            likesContainer = itemView.findViewById(R.id.likes_container);
            alertText = itemView.findViewById(R.id.alert_text);
        }
    }
}
