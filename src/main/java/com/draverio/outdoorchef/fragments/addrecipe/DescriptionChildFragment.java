/*
 * Edits the recipe description and passes it to the target fragment, which must be an
 * AddRecipeFragment because of the cast on every detach. The starting text comes from the
 * "description" argument, so arguments must be supplied.
 */
package com.draverio.outdoorchef.fragments.addrecipe;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.draverio.outdoorchef.R;

public class DescriptionChildFragment extends Fragment {
    private EditText descriptionText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmentchild_addrecipedescription, container, false);
        Bundle args = getArguments();
        descriptionText = (EditText) view.findViewById(R.id.addrecipe_description_descriptionText);
        descriptionText.setText(args.getString("description"));
        view.findViewById(R.id.addrecipe_description_backbtnText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves first, then pops the back stack. Popping detaches this fragment, so
                // onDetach sends the text a second time.
                saveDescriptionAndGoBack();
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    private void saveDescriptionAndGoBack() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethod.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // An empty field sends the default description string instead of empty text.
        if (descriptionText.getText().toString().equals("")) {
            ((AddRecipeFragment) getTargetFragment()).setDescriptionText(getString(R.string.description));
        } else {
            ((AddRecipeFragment) getTargetFragment()).setDescriptionText(descriptionText.getText().toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every detach saves, including those not started by the back text.
        saveDescriptionAndGoBack();
    }
}
