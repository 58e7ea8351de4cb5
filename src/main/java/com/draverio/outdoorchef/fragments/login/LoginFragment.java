package com.draverio.outdoorchef.fragments.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.adapters.login.LoginPagerAdapter;
import com.facebook.GraphResponse;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import org.json.JSONObject;

/**
 * Login screen: a pager with the sign-in page (0) and the sign-up page (1). Argument "frag" true
 * means it was opened over another screen, which it returns to after login; otherwise it returns
 * to the home screen.
 */
public class LoginFragment extends Fragment {

    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.login_viewPager);
        viewPager.setAdapter(new LoginPagerAdapter(getActivity(), this));

        view.findViewById(R.id.login_signInTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        view.findViewById(R.id.login_signUpTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        return view;
    }

    /**
     * Called once a user is signed in: keeps the user's name for the home screen, then closes this
     * screen.
     */
    public void loginUser() {
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null && user.getString("name") != null) {
            keepUserName(user.getEmail(), user.getString("name"));
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (getArguments() != null && getArguments().getBoolean("frag")) {
            fragmentManager.popBackStack();
        } else {
            // Back to the home screen, which refreshes when the back stack is empty.
            int id = fragmentManager.getBackStackEntryAt(0).getId();
            fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Puts the Facebook profile's name and email (Graph /me) on the new user, saves it and logs in.
     */
    public void saveNewUser(GraphResponse response) {
        final ParseUser user = ParseUser.getCurrentUser();
        JSONObject profile = response.getJSONObject();
        if (profile != null) {
            user.put("name", profile.optString("name"));
            user.setEmail(profile.optString("email"));
        }
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (isAdded()) {
                    loginUser();
                }
            }
        });
    }

    /**
     * Shows the sign-in page filled in with the account just registered, and keeps its name.
     */
    public void switchToSignInAfterRegister(String username, String password, String name) {
        keepUserName(username, name);

        // The sign-in page is next to the sign-up page, so the pager still holds it.
        ((EditText) viewPager.findViewById(R.id.signin_emailText)).setText(username);
        ((EditText) viewPager.findViewById(R.id.signin_passwordText)).setText(password);
        viewPager.setCurrentItem(0);
    }

    /** The home screen reads the name from the "userNames" preferences, keyed by email. */
    private void keepUserName(String email, String name) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userNames", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(email, name).apply();
    }
}
