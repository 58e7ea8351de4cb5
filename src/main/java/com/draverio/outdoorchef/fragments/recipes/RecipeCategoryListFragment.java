/*
 * Displays the recipes passed in its arguments as a scrolling list whose title comes from the
 * category id it also receives. The arguments must hold an "objects" list and an "id"; both opener
 * methods in RecipeCategoryFragment set them. Tapping a row adds a RecipeFragment for that
 * ParseObject on the back stack, the back text pops this screen, and the right menu button adds a
 * RightMenuFragment over it.
 */
package com.draverio.outdoorchef.fragments.recipes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.adapters.recipe.RecipeCategoryListAdapter;
import com.draverio.outdoorchef.fragments.rightmenu.RightMenuFragment;
import com.parse.ParseObject;

import java.util.ArrayList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class RecipeCategoryListFragment extends Fragment
{
    private RecipeCategoryListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipecategorylist, container, false);
        // Arguments are read without a null check, so this fragment must always be created with a
        // Bundle set.
        Bundle arg = getArguments();
        ArrayList<ParseObject> objects = arg.getParcelableArrayList("objects");
        // A missing id defaults to 0, which getTitle turns into the generic categories title.
        int id = arg.getInt("id",0);
        ListView listView = view.findViewById(R.id.recipecategorylist_listView);
        listView.setSmoothScrollbarEnabled(false);
        adapter = new RecipeCategoryListAdapter(getContext(),objects);
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        // Applies the overscroll library's bounce effect to the list edges.
        OverScrollDecoratorHelper.setUpOverScroll(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The clicked row's item from the adapter is opened as a recipe.
                showRecipe(adapter.getItem(position));
            }
        });

        ((TextView)view.findViewById(R.id.recipecategorylist_title)).setText(getTitle(id));
        view.findViewById(R.id.recipecategorylist_backbtnText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.recipecategorylist_rightmenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRightMenuFragment();
            }
        });
        return view;
    }

    // Maps the stored "category" value to its display title
    private String getTitle(int id)
    {
        // Ids 10 to 15 are the category values the grid screen queries; search results pass 0 and
        // fall through to the default.
        switch (id)
        {
            case 10:
                return getString(R.string.beef);
            case 11:
                return getString(R.string.pork);
            case 12:
                return getString(R.string.lamb);
            case 13:
                return getString(R.string.poultry);
            case 14:
                return getString(R.string.vension);
            case 15:
                return getString(R.string.fish);
        }
        return getString(R.string.categories);
    }

    private void showRightMenuFragment() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        RightMenuFragment rightMenuFragment = new RightMenuFragment();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        transaction.add(R.id.fragmentFrame, rightMenuFragment, rightMenuFragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showRecipe(Object obj) {
        // The cast expects every adapter item to be a ParseObject, as the list handed to the
        // adapter holds.
        ParseObject object = (ParseObject) obj;
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        Fragment fragmentForRecipe = new RecipeFragment();
        Bundle bundle = new Bundle();
        // The recipe travels to RecipeFragment as a Parcelable under the key "obj".
        bundle.putParcelable("obj",object);
        fragmentForRecipe.setArguments(bundle);
        transaction.add(R.id.fragmentFrame, fragmentForRecipe, fragmentForRecipe.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
