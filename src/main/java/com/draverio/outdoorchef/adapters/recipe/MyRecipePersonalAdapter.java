/*
 * Binds a list of recipe objects to rows that show the title, likes, reviews, duration text and a
 * main image. getView reuses rows through a holder kept in the row's tag and writes the text
 * fields straight from the recipe. It then fetches each entry of the recipe's images list in the
 * background and loads the one flagged isMain through Picasso. The constructor stores the list
 * reference it is given, so later changes to that list show after notifyDataSetChanged.
 */
package com.draverio.outdoorchef.adapters.recipe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseImageView;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyRecipePersonalAdapter extends BaseAdapter {

    private Context context;
    /**
     * Row count and row contents are read from this list at bind time, indexed by position.
     */
    private ArrayList<ParseObject> recipes;

    public MyRecipePersonalAdapter(Context context, ArrayList<ParseObject> recipes) {
        this.context = context;
        this.recipes = recipes;
    }

    @Override
    public int getCount() {
        return recipes.size();
    }

    @Override
    public Object getItem(int position) {
        return recipes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Final so the background fetch callback below can reach this row's views.
        final MyViewHolder viewHolder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listitem_recipecategory, null);
            viewHolder = new MyViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }

        ParseObject recipe = recipes.get(position);
        viewHolder.title.setText(recipe.getString("name"));
        viewHolder.likes.setText(String.valueOf(recipe.getInt("numberOfLikes")));
        viewHolder.reviews.setText(String.valueOf(recipe.getInt("numberOfReviews")));

        String durationDescription = recipe.getString("durationDescription");
        // A recipe with no durationDescription shows "0 Minutes".
        durationDescription = durationDescription == null ? "0 Minutes" : durationDescription;

        viewHolder.durationDes.setText(durationDescription);

        // A reused row first drops the image of the recipe it showed before.
        Picasso.with(context).cancelRequest(viewHolder.imageView);
        viewHolder.imageView.setImageResource(R.drawable.outdoorchef_splashicon);
        // The row's image view remembers the recipe it is bound to; a fetch that finishes after the
        // row was bound to another recipe draws nothing.
        viewHolder.imageView.setTag(recipe);

        List<ParseObject> images = recipe.getList("images");

        // A recipe with no images list keeps the splash icon set above.
        if (images != null) {
            // Every image object is fetched, but only the ones marked isMain draw; if several are
            // marked, the last fetch to finish wins.
            for (ParseObject parseObject : images) {
                parseObject.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        // Failed fetches, non-main images and fetches for a recipe the row no
                        // longer shows leave the image view unchanged.
                        if (e == null && object.getBoolean("isMain") && viewHolder.imageView.getTag() == recipe) {
                            ParseFile parseFile = object.getParseFile("imageData");

                            if (parseFile != null) {

                                // The file is also set on the ParseImageView, and Picasso cancels
                                // any earlier request for this view before loading, so the row
                                // shows only the newest load.
                                viewHolder.imageView.setParseFile(parseFile);
                                Picasso.with(context).cancelRequest(viewHolder.imageView);
                                Picasso.with(context).load(parseFile.getUrl())
                                        .placeholder(R.drawable.outdoorchef_splashicon)
                                        .error(R.drawable.outdoorchef_splashicon)
                                        .noFade().into(viewHolder.imageView);
                            }
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Holds the row's views, found once at inflation so that rebinding skips the lookups.
     */
    private class MyViewHolder {
        private ParseImageView imageView;
        private TextView title, durationDes, likes, reviews;

        MyViewHolder(View rowView) {
            imageView = (ParseImageView) rowView.findViewById(R.id.categorylist_listItem_Image);
            title = (TextView) rowView.findViewById(R.id.categorylist_listItem_itemTitle);
            durationDes = (TextView) rowView.findViewById(R.id.categorylist_listItem_duratioDescriptionText);
            likes = (TextView) rowView.findViewById(R.id.categorylist_listItem_likesCountText);
            reviews = (TextView) rowView.findViewById(R.id.categorylist_listItem_reviewCountText);
        }
    }
}
