/*
 * Shows the recipes of one category as rows with title, likes, reviews, a duration built from the
 * duration field, and the recipe's main image. Rows are reused through a holder kept in the view
 * tag, and the text is set directly. The image comes from a background fetch of each image object,
 * followed by a Picasso load of the one flagged isMain. Row layout and image handling match the
 * personal recipe list; only the duration text differs.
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

public class RecipeCategoryListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Row count and contents are read from this list by position at bind time.
     */
    private List<ParseObject> parseObjects;

    public RecipeCategoryListAdapter(Context context, ArrayList<ParseObject> parseObjects) {
        this.context = context;
        this.parseObjects = parseObjects;
    }

    @Override
    public Object getItem(int position) {
        return parseObjects.get(position);
    }

    @Override
    public int getCount() {
        return parseObjects.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Final so the background fetch callback below can reach this row's views.
        final MyViewHolder viewHolder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listitem_recipecategory, null);
            viewHolder = new MyViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }

        ParseObject obj = parseObjects.get(position);

        viewHolder.title.setText(obj.getString("name"));
        viewHolder.likes.setText(String.valueOf(obj.getInt("numberOfLikes")));
        viewHolder.reviews.setText(String.valueOf(obj.getInt("numberOfReviews")));
        // Integer division drops the remainder: a duration of 5400 gives 90.
        int duration = obj.getInt("duration") / 60;
        String description = duration + " Minutes";

        // The test is strictly greater, so 60 shows as "60 Minutes"; 90 gives 1 hour and 30
        // minutes, written as the hours count, the localized hours word, then "30 Minutes".
        if (duration > 60) {
            int hours = duration / 60;
            int minutes = duration % 60;

            description = hours + " " + context.getString(R.string.hours) + " " + minutes + " Minutes";

        }

        viewHolder.durationDes.setText(description);

        // A reused row first drops the image of the recipe it showed before.
        Picasso.with(context).cancelRequest(viewHolder.imageView);
        viewHolder.imageView.setImageResource(R.drawable.outdoorchef_splashicon);
        // The row's image view remembers the recipe it is bound to; a fetch that finishes after the
        // row was bound to another recipe draws nothing.
        viewHolder.imageView.setTag(obj);

        // A recipe with no images list keeps the splash icon set above.
        List<ParseObject> images = obj.getList("images");

        if (images != null) {
            for (ParseObject parseObject : images) {
                parseObject.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        // Failed fetches, images not marked isMain and fetches that finish after
                        // the row has moved to another recipe are ignored; the tag check compares
                        // object identity.
                        if (e == null && object.getBoolean("isMain") && viewHolder.imageView.getTag() == obj) {
                            ParseFile parseFile = object.getParseFile("imageData");

                            if (parseFile != null) {
                                viewHolder.imageView.setParseFile(parseFile);
                                // Cancelling before each load means that when several images are
                                // marked isMain, the last one to finish is shown.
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
