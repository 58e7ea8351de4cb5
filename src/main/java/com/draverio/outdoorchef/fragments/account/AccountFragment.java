/*
 * Fills the account screen from the current Parse user and handles sign-out. The photo comes from
 * the shared Constants.profileImage cache when it is set. Otherwise the user's photo file is
 * downloaded in the background, decoded and stored in that cache for later visits. Signing out
 * clears the cache and pops the whole back stack down to the home screen.
 */
package com.draverio.outdoorchef.fragments.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.util.Constants;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

/**
 * Account screen of the signed-in user: name, email and photo, and signing out.
 */
public class AccountFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        // A signed-in user is required here, because the user is dereferenced without a null
        // check.
        ParseUser user = ParseUser.getCurrentUser();
        ((TextView) view.findViewById(R.id.account_nameText)).setText(user.getString("name"));
        ((TextView) view.findViewById(R.id.account_emailText)).setText(user.getEmail());

        final ImageView photo = (ImageView) view.findViewById(R.id.account_photoImage);
        if (Constants.profileImage != null) {
            photo.setImageBitmap(Constants.profileImage);
        } else {
            // With no cached image and no photo file, the image view keeps whatever the layout
            // gives it.
            ParseFile parseFile = user.getParseFile("photo");
            if (parseFile != null) {
                parseFile.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] data, ParseException e) {
                        // A failed download returns null data and leaves both the image and the
                        // cache unchanged. On success the bitmap is cached, so the next visit
                        // skips the download.
                        if (data != null) {
                            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                            photo.setImageBitmap(bmp);
                            Constants.profileImage = bmp;
                        }
                    }
                });
            }
        }

        view.findViewById(R.id.account_signOutBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseUser.logOut();
                // The cached picture belongs to the user who signed out.
                Constants.profileImage = null;
                // Back to the home screen, which refreshes when the back stack is empty.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Popping inclusively to the first entry's id removes every fragment added above
                // home. This needs at least one back stack entry, because getBackStackEntryAt(0)
                // fails on an empty stack.
                int id = fragmentManager.getBackStackEntryAt(0).getId();
                fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        return view;
    }
}
