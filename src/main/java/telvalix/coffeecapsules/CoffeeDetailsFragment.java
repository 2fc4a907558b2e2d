/*
 * Builds the detail screen for one coffee capsule, which arrives as a serialized CoffeeCard in the
 * fragment arguments. onCreateView fills name, range, stats, headers and descriptions from the
 * card, hiding rows whose text is empty. It mixes in per-user data from SharedPreferences: the
 * like count, favorite and shopping marks, stock count and notes, and it records a last-viewed
 * timestamp. It lays out up to eight similar coffees, loading their images by matching names
 * against MainActivity.coffeeCardList. Tapping one opens CoffeeActivity for the matched card.
 */
package telvalix.coffeecapsules;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@SuppressWarnings("ALL")
public class CoffeeDetailsFragment extends Fragment {

    CardView firstCard;
    /**
     * Set only in the discontinued branch and read later in the stock branch to decide whether the
     * divider between the two notices is shown, so the discontinued check must run before the
     * stock check.
     */
    boolean discontinued = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_coffee_details, container, false);

        // Taken once at the start and written to the "order" preferences further down as this
        // coffee's last-viewed time.
        long datetime = System.currentTimeMillis()/1000;

        // The "coffeeName" key holds the whole CoffeeCard, not just a name; requireNonNull throws
        // if the fragment was created without arguments. The similar-coffee tap handler below puts
        // a card under this same key.
        final CoffeeCard coffee = (CoffeeCard) Objects.requireNonNull(getArguments()).getSerializable("coffeeName");

        ImageView imageView = view.findViewById(R.id.coffee_image);

        assert coffee != null;
        // The image URL comes from formatting the id_url string resource with the card id. The
        // similar-coffee images further down use the same pattern.
        @SuppressLint("StringFormatInvalid")
        String imageAddress = String.format(Objects.requireNonNull(getContext()).getString(R.string.id_url), coffee.getId());

        // Picasso loads asynchronously into the view and swaps in failed_capsule if the load
        // fails.
        Picasso.get().load(imageAddress).error(R.drawable.failed_capsule).into(imageView);

        TextView coffeeName = view.findViewById(R.id.coffee_name);
        TextView coffeeRange = view.findViewById(R.id.range);
        TextView aroma = view.findViewById(R.id.aroma);
        TextView intensity = view.findViewById(R.id.intensity);
        TextView size = view.findViewById(R.id.size_coffee);
        TextView caffeine = view.findViewById(R.id.caffeine);
        TextView stockText = view.findViewById(R.id.stock);
        RelativeLayout likesContainer = view.findViewById(R.id.likes_container);
        TextView likesText = view.findViewById(R.id.likes);
        LinearLayout noticeContainer = view.findViewById(R.id.notice_container);
        LinearLayout detailsLayout = view.findViewById(R.id.detailsLayout);
        firstCard = view.findViewById(R.id.firstCard);

        // navBarDimen becomes the bottom padding of the details layout, and likes are read from a
        // key that is the coffee id as a string, defaulting to 0.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        int navBarHeight = settings.getInt("navBarDimen", -1);
        boolean show_links = settings.getBoolean("show_links", true);
        boolean like_count = settings.getBoolean("like_count", true);
        int likes = settings.getInt(String.valueOf(coffee.getId()), 0);

        detailsLayout.setPadding(0,0,0,navBarHeight);

        coffeeName.setText(coffee.getName());
        coffeeRange.setText(coffee.getCoffeeRange());
        // A zero or negative intensity is shown as "-" instead of the number.
        intensity.setText(coffee.getIntensity() > 0 ? String.valueOf(coffee.getIntensity()) : "-");

        if (Objects.equals(coffee.getAromatic(), "")) {
            aroma.setText(R.string.blank_stat);
        } else {
            aroma.setText(coffee.getAromatic());
        }

        if (Objects.equals(coffee.getSize(), "") || coffee.getSize().isEmpty()) {
            size.setText(R.string.blank_stat);
        } else {
            size.setText(coffee.getSize());
        }

        // An empty caffeine value hides the whole caffeine row, unlike aroma and size, which show
        // the blank_stat placeholder.
        if (Objects.equals(coffee.getCaffeine(), "") || coffee.getCaffeine().isEmpty()) {
            RelativeLayout caffeineLayout = view.findViewById(R.id.caffeine_container);
            caffeineLayout.setVisibility(View.GONE);
        } else {
            caffeine.setText(coffee.getCaffeine());
        }

        // The likes badge needs more than ten likes and the like_count setting on: 10 likes stays
        // hidden, 11 shows it.
        if (likes > 10 && like_count) {
            likesContainer.setVisibility(View.VISIBLE);
            likesText.setText(String.valueOf(likes));
        }

        // Exact, case-sensitive match, so "discontinued" in lower case would not show the notice.
        if (Objects.equals(coffee.getSpecial(), "Discontinued")) {
            LinearLayout specialContainer = view.findViewById(R.id.special_container);
            specialContainer.setVisibility(View.VISIBLE);
            noticeContainer.setVisibility(View.VISIBLE);
            TextView special = view.findViewById(R.id.special_text);
            special.setText(coffee.getSpecial());
            discontinued = true;
        }

        // Stock, favorites, shopping and notes are all keyed by the lower-cased name without
        // trimming, while the "order" key below is also trimmed.
        SharedPreferences stock = Objects.requireNonNull(getActivity()).getSharedPreferences("stock", Context.MODE_PRIVATE);
        SharedPreferences settingsPrefs = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);

        Set<String> favorites = settingsPrefs.getStringSet("favorite", new HashSet<>());
        Set<String> shopping = settingsPrefs.getStringSet("shopping", new HashSet<>());

        Integer stockInteger = stock.getInt(coffee.getName().toLowerCase(), 0);

        // Precedence: being in both sets shows both_icon, then favorites alone shows the heart,
        // then shopping alone shows the cart. A coffee in neither set gets no end drawable.
        if (favorites.contains(coffee.getName().toLowerCase()) && shopping.contains(coffee.getName().toLowerCase())) {
            coffeeName.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.both_icon, 0);
        } else if (favorites.contains(coffee.getName().toLowerCase())) {
            coffeeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.heart_icon, 0);
        } else if (shopping.contains(coffee.getName().toLowerCase())) {
            coffeeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.shopping_icon, 0);
        }

        // Any non-zero count, including a negative one, shows the stock notice. The divider
        // appears only when the discontinued notice is also visible, so it sits between two shown
        // notices.
        if (stockInteger != 0) {
            LinearLayout stockContainer = view.findViewById(R.id.stock_container);
            noticeContainer.setVisibility(View.VISIBLE);
            stockContainer.setVisibility(View.VISIBLE);
            stockText.setText(String.valueOf(stockInteger));
            if (discontinued) {
                View divider = view.findViewById(R.id.both_divider);
                divider.setVisibility(View.VISIBLE);
            }
        }

        SharedPreferences prefs = getActivity().getSharedPreferences("notes", Context.MODE_PRIVATE);
        String notes = prefs.getString(coffee.getName().toLowerCase(), "");

        // Remember when this coffee was last viewed (seconds since epoch)
        SharedPreferences orderPrefs = getActivity().getSharedPreferences("order", Context.MODE_PRIVATE);
        SharedPreferences.Editor orderEditor = orderPrefs.edit();
        // The old entry is removed and the new time written in one editor, and apply() commits
        // both in the background without blocking the view setup.
        orderEditor.remove(coffee.getName().toLowerCase().trim());
        orderEditor.putInt(coffee.getName().toLowerCase().trim(), (int) datetime);
        orderEditor.apply();

        // Notes are known to be non-empty here, so substring(0, 1) cannot fail. For example,
        // "smooth finish" is shown as "Smooth finish".
        if (!Objects.equals(notes, "")) {
            View inputView = view.findViewById(R.id.editTextView);
            inputView.setVisibility(View.VISIBLE);
            TextView customText = view.findViewById(R.id.custom_notes_field);
            notes = notes.substring(0, 1).toUpperCase() + notes.substring(1);
            customText.setText(notes);
        }

        Button amazonButton = view.findViewById(R.id.amazon_button);
        // The button is wired only when the card has a URL and the show_links setting (default
        // true) is on. Otherwise it is removed from the layout.
        if (!coffee.getAmazonUrl().isEmpty() && !Objects.equals(coffee.getAmazonUrl(), "") && show_links) {
            amazonButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW with the parsed URL lets the system pick an app, usually a
                    // browser, to open the link.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(coffee.getAmazonUrl()));
                    startActivity(browserIntent);
                }
            });
        } else {
            amazonButton.setVisibility(View.GONE);
        }

        // Each header slot shows upper-cased text or is hidden when empty. The description slots
        // below follow the same rule but keep their text as is.
        TextView header1 = view.findViewById(R.id.header1);
        if (coffee.getHeader1().isEmpty() || Objects.equals(coffee.getHeader1(), "")) {
            header1.setVisibility(View.GONE);
        } else {
            header1.setText(coffee.getHeader1().toUpperCase());
        }

        TextView header2 = view.findViewById(R.id.header2);
        if (coffee.getHeader2().isEmpty() || Objects.equals(coffee.getHeader2(), "")) {
            header2.setVisibility(View.GONE);
        } else {
            header2.setText(coffee.getHeader2().toUpperCase());
        }

        TextView header3 = view.findViewById(R.id.header3);
        if (coffee.getHeader3().isEmpty() || Objects.equals(coffee.getHeader3(), "")) {
            header3.setVisibility(View.GONE);
        } else {
            header3.setText(coffee.getHeader3().toUpperCase());
        }

        TextView header4 = view.findViewById(R.id.header4);
        if (coffee.getHeader4().isEmpty() || Objects.equals(coffee.getHeader4(), "")) {
            header4.setVisibility(View.GONE);
        } else {
            header4.setText(coffee.getHeader4().toUpperCase());
        }

        TextView description1 = view.findViewById(R.id.coffee_description1);
        if (coffee.getDescription1().isEmpty() || Objects.equals(coffee.getDescription1(), "")) {
            description1.setVisibility(View.GONE);
        } else {
            description1.setText(coffee.getDescription1());
        }

        TextView description2 = view.findViewById(R.id.coffee_description2);
        if (coffee.getDescription2().isEmpty() || Objects.equals(coffee.getDescription2(), "")) {
            description2.setVisibility(View.GONE);
        } else {
            description2.setText(coffee.getDescription2());
        }

        TextView description3 = view.findViewById(R.id.coffee_description3);
        if (coffee.getDescription3().isEmpty() || Objects.equals(coffee.getDescription3(), "")) {
            description3.setVisibility(View.GONE);
        } else {
            description3.setText(coffee.getDescription3());
        }

        TextView description4 = view.findViewById(R.id.coffee_description4);
        if (coffee.getDescription4().isEmpty() || Objects.equals(coffee.getDescription4(), "")) {
            description4.setVisibility(View.GONE);
        } else {
            description4.setText(coffee.getDescription4());
        }

        // Both counters rise together once per similar entry. counter picks the slot row in
        // simSet, and similarPresent decides when the second row is needed.
        int similarPresent = 0;
        int counter = 0;
        // Pairs of {name view, capsule image view} for each similar-coffee slot
        final int[][] simSet = {
                {(R.id.coffee_similar1_name),(R.id.coffee_similar1)}, {(R.id.coffee_similar2_name),(R.id.coffee_similar2)}, {(R.id.coffee_similar3_name),(R.id.coffee_similar3)},
                {(R.id.coffee_similar4_name),(R.id.coffee_similar4)}, {(R.id.coffee_similar5_name),(R.id.coffee_similar5)}, {(R.id.coffee_similar6_name),(R.id.coffee_similar6)},
                {(R.id.coffee_similar7_name),(R.id.coffee_similar7)}, {(R.id.coffee_similar8_name),(R.id.coffee_similar8)}
        };

        // Map keys are used only to fetch names. Slots fill in the order keySet iterates, and
        // simSet's eight rows limit how many entries can be placed.
        final Map<Integer, String> similar = coffee.getSimilar();

        for (Integer key : similar.keySet()) {
            TextView similarName = view.findViewById(simSet[counter][0]);
            similarName.setVisibility(View.VISIBLE);
            similarName.setText(similar.get(key));

            final ImageView similarCapsule = view.findViewById(simSet[counter][1]);
            similarCapsule.setVisibility(View.VISIBLE);

            // The image is loaded from the first card whose normalised name matches. If none
            // matches, the capsule stays visible with no image loaded, and a tap on it opens nothing.
            for (CoffeeCard coffeeCard : MainActivity.coffeeCardList) {
                // Names are compared lower-cased and trimmed on both sides, the same normalisation
                // the tap handler uses, so the image and the opened card come from the same match.
                if (Objects.equals(coffeeCard.getName().toLowerCase().trim(), similar.get(key).toLowerCase().trim())) {
                    String similarAddress = String.format(Objects.requireNonNull(getContext()).getString(R.string.id_url), coffeeCard.getId());
                    Picasso.get().load(similarAddress).error(R.drawable.failed_capsule).into(similarCapsule);
                    break;
                }
            }

            // The handler searches the list again at tap time instead of reusing the card matched
            // above, so it reads whatever MainActivity.coffeeCardList holds when tapped.
            similarCapsule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Iterator<CoffeeCard> iterator = MainActivity.coffeeCardList.iterator();
                    int i = 0;
                    // next() is called in the loop condition, so the loop stops before i++ on the
                    // matching card, and i ends as that card's index. If no name matches, i ends
                    // equal to the list size and no capsule is opened.
                    while (iterator.hasNext() && !Objects.equals(iterator.next().getName().toLowerCase().trim(),
                            similar.get(key).toLowerCase().trim())) {
                        i++;
                    }
                    if (i == MainActivity.coffeeCardList.size())
                        return;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The matched card goes under the same "coffeeName" key this fragment reads
                    // its own argument from, and CoffeeActivity is started from the tapped view's
                    // context.
                    bundle.putSerializable("coffeeName", MainActivity.coffeeCardList.get(i));
                    intent.putExtras(bundle);
                    intent.setClass(context, CoffeeActivity.class);
                    context.startActivity(intent);
                }
            });

            similarPresent++;
            counter++;

            // More than four similar coffees: show the second row
            if (similarPresent > 4) {
                // Runs again for the sixth to eighth entries, each time setting VISIBLE on a row
                // already shown. With exactly four entries the sim2 row stays hidden.
                LinearLayout simContainer = view.findViewById(R.id.sim2);
                simContainer.setVisibility(View.VISIBLE);
            }
        }
        // The view is returned with images possibly still loading, because Picasso fills them in
        // when their downloads finish.
        return view;
    }
}
