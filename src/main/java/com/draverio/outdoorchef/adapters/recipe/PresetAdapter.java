/*
 * Feeds a sticky-header list of cooking presets: built-in ones grouped by meat type, plus user
 * presets added at the top. The constructor loads the built-in presets from six string arrays in a
 * fixed order and pairs each name with the next target temperature in defaultMeatTemp. Header ids
 * group neighbouring rows under one header. A tap passes the preset to the PresetsFragment, and a
 * long press on a user preset opens a confirm dialog that removes it from the fragment and from
 * this list. A tooltip about long-press deletion appears once, on the first user preset bound.
 */
package com.draverio.outdoorchef.adapters.recipe;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.datamodel.PresetsDataModel;
import com.draverio.outdoorchef.fragments.recipes.presets.PresetsFragment;
import com.draverio.outdoorchef.util.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PresetAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private Context context;
    private List<PresetsDataModel> presetsDataModels;
    private PresetsFragment presetsFragment;
    /**
     * Set by the first showDeleteTip call and never cleared, so the tip shows at most once per
     * adapter.
     */
    private boolean tipViewed = false;
    // Default target temperatures, indexed in the order the presets are added
    private final float defaultMeatTemp[] = {
            49.0f, 54.0f, 60.0f, 66.0f, 71.0f,
            50.0f,
            63.0f,
            63.0f, 63.0f,
            49.0f, 54.0f, 60.0f, 66.0f, 71.0f, 63.0f,
            71.0f, 75.0f, 54.0f, 60.0f, 66.0f, 71.0f
    };

    /**
     * Presets load before the fragment is stored; loading uses only the context.
     */
    public PresetAdapter(Context context, PresetsFragment presetsFragment) {
        this.context = context;
        presetsDataModels = new ArrayList<>();

        updatePresets();

        this.presetsFragment = presetsFragment;
    }

    /**
     * Inserts at index 0 so that user presets come first; it does not notify the list, so the new
     * row shows on the next redraw.
     */
    public void addPreset(PresetsDataModel preset) {
        presetsDataModels.add(0, preset);
    }

    /**
     * One shared index i walks defaultMeatTemp across all six arrays, so a name's temperature
     * depends on how many names were loaded before it: with five beef names, the first fish preset
     * gets defaultMeatTemp[5], which is 50.0. The arrays together must hold no more than 21 names,
     * the length of defaultMeatTemp.
     */
    private void updatePresets() {
        String[] names = context.getResources().getStringArray(R.array.beef);
        String headerName = context.getString(R.string.beef).toUpperCase(Locale.getDefault());
        int i = 0;

        for (String name : names) {
            // Header id 0 groups all beef rows; the later arrays use header ids 1 to 5 in load
            // order.
            presetsDataModels.add(new PresetsDataModel(0, headerName, R.drawable.presets_beef, name, defaultMeatTemp[i], 130, 180));
            i++;
        }

        names = context.getResources().getStringArray(R.array.fish);
        headerName = context.getString(R.string.fish).toUpperCase(Locale.getDefault());

        for (String name : names) {
            presetsDataModels.add(new PresetsDataModel(1, headerName, R.drawable.presets_fish, name, defaultMeatTemp[i], 130, 200));
            i++;
        }

        names = context.getResources().getStringArray(R.array.lamb);
        headerName = context.getString(R.string.lamb).toUpperCase(Locale.getDefault());

        for (String name : names) {
            presetsDataModels.add(new PresetsDataModel(2, headerName, R.drawable.presets_lamb, name, defaultMeatTemp[i], 130, 200));
            i++;
        }

        names = context.getResources().getStringArray(R.array.pork);
        headerName = context.getString(R.string.pork).toUpperCase(Locale.getDefault());

        for (String name : names) {
            presetsDataModels.add(new PresetsDataModel(3, headerName, R.drawable.presets_pork, name, defaultMeatTemp[i], 130, 200));
            i++;
        }

        names = context.getResources().getStringArray(R.array.poultry);
        headerName = context.getString(R.string.poultry).toUpperCase(Locale.getDefault());

        for (String name : names) {
            presetsDataModels.add(new PresetsDataModel(4, headerName, R.drawable.presets_poultry, name, defaultMeatTemp[i], 130, 200));
            i++;
        }

        names = context.getResources().getStringArray(R.array.vension);
        headerName = context.getString(R.string.vension).toUpperCase(Locale.getDefault());

        for (String name : names) {
            presetsDataModels.add(new PresetsDataModel(5, headerName, R.drawable.presets_vension, name, defaultMeatTemp[i], 130, 200));
            i++;
        }
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        HeaderHolder headerHolder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listitem_presetheaderitem, null);
            headerHolder = new HeaderHolder(convertView);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }

        // Built-in presets show their category image in the header; user presets show the splash
        // icon.
        if (presetsDataModels.get(position).getIsDefault()) {
            headerHolder.imageView.setImageResource(presetsDataModels.get(position).getHeaderResId());
        } else {
            headerHolder.imageView.setImageResource(R.drawable.outdoorchef_splashicon);
        }
        headerHolder.textView.setText(presetsDataModels.get(position).getHeaderName());

        return convertView;
    }

    /**
     * StickyListHeaders starts a new header where this id changes between neighbouring rows, so
     * each group must stay contiguous for its header to appear once.
     */
    @Override
    public long getHeaderId(int position) {
        return presetsDataModels.get(position).getHeaderId();
    }

    @Override
    public int getCount() {
        return presetsDataModels.size();
    }

    @Override
    public Object getItem(int position) {
        return presetsDataModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ItemHolder itemHolder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listitem_presetitem, null);
            itemHolder = new ItemHolder(convertView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        itemHolder.textView.setText(presetsDataModels.get(position).getItemName());

        // Listeners are replaced on each bind so that they refer to the row's current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissToolTip();
                presetsFragment.showPreset(presetsDataModels.get(position));
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false for built-in presets leaves the long press unhandled, so they
                // cannot be deleted.
                if (!presetsDataModels.get(position).getIsDefault()) {
                    dismissToolTip();
                    showDialogForDeletingPreset(position);
                    return true;
                }
                return false;
            }
        });

        // Runs on every bind of a user preset, but showDeleteTip acts only the first time.
        if (!presetsDataModels.get(position).getIsDefault()) {
            showDeleteTip(convertView);
        }

        return convertView;
    }

    /**
     * The position is captured when the dialog opens; on yes, the fragment gets the preset before
     * it is removed from the list at that position, and then the list redraws.
     */
    private void showDialogForDeletingPreset(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage(context.getString(R.string.areYouSureDialog));
        alertDialogBuilder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presetsFragment.removePreset(presetsDataModels.get(position));
                presetsDataModels.remove(position);
                dismissToolTip();
                notifyDataSetChanged();
            }
        });
        alertDialogBuilder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing no only closes the tooltip; the preset stays.
                dismissToolTip();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * The first own preset bound tells, once, that a long press deletes it.
     */
    private void showDeleteTip(View anchor) {
        if (!tipViewed) {
            tipViewed = true;
            Helper.showTooltip(context, context.getString(R.string.presets_deleteTip), anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Closes the tooltip shown through Helper; every tap, long-press delete and dialog choice
     * calls this first.
     */
    public void dismissToolTip() {
        Helper.dismissTooltip();
    }

    private class HeaderHolder {
        private ImageView imageView;
        private TextView textView;

        HeaderHolder(View rowView) {
            imageView = (ImageView) rowView.findViewById(R.id.presets_listItemHeaderImage);
            textView = (TextView) rowView.findViewById(R.id.presets_listItemHeaderName);
        }
    }

    private class ItemHolder {
        private TextView textView;

        ItemHolder(View rowView) {
            textView = (TextView) rowView.findViewById(R.id.preset_listItemName);
        }
    }
}
