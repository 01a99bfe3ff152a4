/*
 * Builds the rows of a list of sound titles, each row showing the title, a thumbnail chosen from
 * the title's text and an info button. The constructor stores the titles in a static list shared
 * by every instance and loads the keyword array once. getView recycles row views through a
 * ViewHolder and calls pickImageResource for each row's thumbnail. A tap on the info button finds
 * the hosting SoundListFragment and calls it back, either through its index tables or directly by
 * position.
 */
package com.norriren.animalsoundslite;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class AnimalListAdapter extends BaseAdapter {
    /**
     * Static, so constructing another adapter replaces the list that every existing adapter reads
     * from.
     */
    private static List<String> items;
    private final LayoutInflater inflater;
    //keywords from R.array.imageBlocks, matched against the item names
    private final String[] keywords;
    /**
     * Must be a DetailsActivity or a MainActivity, since the info button's click handler casts it
     * to one of these.
     */
    private final Context context;

    AnimalListAdapter(Context context, List<String> items) {
        AnimalListAdapter.items = items;
        this.inflater = LayoutInflater.from(context);
        this.keywords = context.getResources().getStringArray(R.array.imageBlocks);
        this.context = context;
    }

    /**
     * Tests the keywords in a fixed order, and the first one found in the item decides the image.
     * The check is case-sensitive, so an item that contains both keywords[3] and keywords[15] gets
     * the duck image because index 3 is tested first. If no keyword matches, the coyote image is
     * returned.
     */
    static int pickImageResource(String item, String[] keywords) {
        // return resource for image (default image for unrecognised/new)
        int resID = R.drawable.coyote;
        // first check for grizzly, and then bear (because their names are similar)
        if (item.contains(keywords[45])) {
            resID = R.drawable.grizzly_bear;
        } else if (item.contains(keywords[0])) {
            resID = R.drawable.bear;
        } else if (item.contains(keywords[1])) {
            resID = R.drawable.goose;
        } else if (item.contains(keywords[2])) {
            resID = R.drawable.duck_drake;
        } else if (item.contains(keywords[3])) {
            resID = R.drawable.duck;
        } else if (item.contains(keywords[4])) {
            resID = R.drawable.chicken;
        } else if (item.contains(keywords[5])) {
            resID = R.drawable.peacock;
        } else if (item.contains(keywords[6])) {
            resID = R.drawable.turkey;
        } else if (item.contains(keywords[7])) {
            resID = R.drawable.blue_jay;
        } else if (item.contains(keywords[8])) {
            resID = R.drawable.blue_tit;
        } else if (item.contains(keywords[9])) {
            resID = R.drawable.bald_eagle;
        } else if (item.contains(keywords[10])) {
            resID = R.drawable.gold_finch;
        } else if (item.contains(keywords[11])) {
            resID = R.drawable.killdeer;
        } else if (item.contains(keywords[12])) {
            resID = R.drawable.kookaburra;
        } else if (item.contains(keywords[13])) {
            resID = R.drawable.parrot;
        } else if (item.contains(keywords[14]) ||
                item.toLowerCase().contains(keywords[14].toLowerCase() + " ")) {
            resID = R.drawable.sunset_birds;
        } else if (item.contains(keywords[15]) ||
                item.toLowerCase().contains(" " + keywords[15].toLowerCase())) {
            resID = R.drawable.cat;
        } else if (item.contains(keywords[16])) {
            resID = R.drawable.kitten;
        } else if (item.contains(keywords[17])) {
            resID = R.drawable.lion;
        } else if (item.contains(keywords[18])) {
            resID = R.drawable.dog;
        } else if (item.contains(keywords[19])) {
            resID = R.drawable.puppy;
        } else if (item.contains(keywords[20])) {
            resID = R.drawable.tyrannosaurus_rex;
        } else if (item.contains(keywords[21])) {
            resID = R.drawable.frog_hyla_meridionalis;
        } else if (item.contains(keywords[22])) {
            resID = R.drawable.cows;
        } else if (item.contains(keywords[23])) {
            resID = R.drawable.deer_red_stag;
        } else if (item.contains(keywords[24]) ||
                item.toLowerCase().contains(" " + keywords[24].toLowerCase())) {
            resID = R.drawable.elk;
        } else if (item.contains(keywords[25])) {
            resID = R.drawable.barn;
        } else if (item.contains(keywords[26])) {
            resID = R.drawable.goat;
        } else if (item.contains(keywords[27]) ||
                item.toLowerCase().contains(" " + keywords[27].toLowerCase())) {
            resID = R.drawable.horse;
        } else if (item.contains(keywords[28])) {
            resID = R.drawable.guinea_pig;
        } else if (item.contains(keywords[41])) {
            resID = R.drawable.frog;
        } else if (item.contains(keywords[29])) {
            resID = R.drawable.pig;
        } else if (item.contains(keywords[30])) {
            resID = R.drawable.sheep;
        } else if (item.contains(keywords[31])) {
            resID = R.drawable.chimpanzee;
        } else if (item.contains(keywords[32])) {
            resID = R.drawable.gibbon;
        } else if (item.contains(keywords[33])) {
            resID = R.drawable.howler_monkey;
        } else if (item.contains(keywords[34])) {
            resID = R.drawable.raccoon;
        } else if (item.contains(keywords[35])) {
            resID = R.drawable.rooster;
        } else if (item.contains(keywords[37])) {
            resID = R.drawable.cricket;
        } else if (item.contains(keywords[38])) {
            //keeps the default image
        } else if (item.contains(keywords[39])) {
            resID = R.drawable.elephant;
        } else if (item.contains(keywords[40])) {
            resID = R.drawable.anhinga;
        } else if (item.contains(keywords[42])) {
            resID = R.drawable.gull;
        } else if (item.contains(keywords[43])) {
            resID = R.drawable.bison;
        } else if (item.contains(keywords[44])) {
            resID = R.drawable.owl;
        } else if (item.contains(keywords[46])) {
            resID = R.drawable.killer_whales;
        } else if (item.contains(keywords[47])) {
            resID = R.drawable.oystercatcher;
        } else if (item.contains(keywords[48])) {
            resID = R.drawable.alligator;
        } else if (item.contains(keywords[49])) {
            resID = R.drawable.hawk;
        } else if (item.contains(keywords[50])) {
            resID = R.drawable.merlin;
        } else if (item.contains(keywords[51]) ||
                item.contains(keywords[52])) {
            resID = R.drawable.raven;
        } else if (item.contains(keywords[53])) {
            resID = R.drawable.bat;
        } else if (item.contains(keywords[54])) {
            resID = R.drawable.cobra;
        }
        return resID;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are stable only while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            //First time new view is being created
            convertView = inflater.inflate(R.layout.layout_list_item, null);
            // Setup
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.txtItem);
            holder.thumb = convertView.findViewById(R.id.imgThumb);
            holder.infoButton = convertView.findViewById(R.id.btnInfo);
            // Stores the looked-up child views on the row so that recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            // Recycling old view
            holder = (ViewHolder) convertView.getTag();
        }
        String item = items.get(position);

        // Set title
        holder.title.setText(item);

        //set thumbnail
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            holder.thumb.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        holder.thumb.setImageResource(pickImageResource(item, keywords));

        //process infoButton clicks
        holder.infoButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundListFragment fragment;
                        // Compares the exact class, so a subclass of DetailsActivity falls through
                        // to the MainActivity cast.
                        if (context.getClass().equals(DetailsActivity.class))
                            fragment = ((DetailsActivity) context).detailsFragment;
                        else
                            fragment = (SoundListFragment) ((MainActivity) context).getFragmentManager().findFragmentById(R.id.fgDetails);
                        if (fragment != null) {
                            // In category 0, the row title is mapped back to its source. Its index
                            // in originalTitles selects the matching entries in categoryIndices
                            // and soundIndices, which are passed to openDetails.
                            if (fragment.getCategory() == 0) {
                                int index = fragment.originalTitles.indexOf(fragment.soundTitles.get(position));
                                fragment.openDetails(fragment.categoryIndices.get(index), fragment.soundIndices.get(index));
                            } else {
                                // In other categories, the row position is passed directly as the
                                // sound index.
                                fragment.openSound(position);
                            }
                        }
                    }
                });

        return convertView;
    }

    /**
     * Caches one row's child views so they are looked up only when the row is first inflated.
     */
    private static class ViewHolder {
        TextView title;
        ImageView thumb;
        Button infoButton;
    }
}
