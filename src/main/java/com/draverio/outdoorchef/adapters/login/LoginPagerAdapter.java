/*
 * Builds the two pages of a login ViewPager, sign-in and sign-up, from the layouts in
 * LoginPagerEnum and wires their buttons. Sign-in validates email and password and calls Parse
 * login, or goes through Facebook login, which for a new user fetches profile fields from the
 * Graph API before handing the response to the LoginFragment. Sign-up validates its fields, builds
 * a ParseUser and signs it up. One shared ProgressDialog covers each Parse call, and every
 * successful result is passed back to the LoginFragment.
 */
package com.draverio.outdoorchef.adapters.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.fragments.login.LoginFragment;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SignUpCallback;

import java.util.ArrayList;
import java.util.List;

public class LoginPagerAdapter extends PagerAdapter {

    /**
     * Must be an Activity, because loginWithFacebook casts it to one.
     */
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Receives every successful outcome and supplies the Activity and resources for dialogs and
     * messages.
     */
    private LoginFragment loginFragment;

    public LoginPagerAdapter(Context c, LoginFragment loginFragment) {
        this.context = c;

        this.loginFragment = loginFragment;

        // One dialog is shared by login and registration. The user cannot dismiss it, so it stays
        // until a callback dismisses it.
        this.progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        // The position is the enum ordinal: 0 is SIGNIN, 1 is SIGNOUT (the sign-up layout);
        // initializeUI relies on this same order.
        LoginPagerEnum viewPagerEnum = LoginPagerEnum.values()[position];
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with attachToRoot false and then added by hand; the layout itself is returned
        // as the page key, which isViewFromObject compares by identity.
        final ViewGroup layout = (ViewGroup) inflater.inflate(viewPagerEnum.getmLayoutResId(), collection, false);
        collection.addView(layout);

        initializeUI(layout, position);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The key returned by instantiateItem is the page view, so it can be removed directly.
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return LoginPagerEnum.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    private void initializeUI(final ViewGroup viewGroup, int position) {
        // Pages are matched by position; any other position inflates its layout but gets no
        // listeners.
        if (position == 0) {
            ((Button) viewGroup.findViewById(R.id.SignInBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateAndLogin(viewGroup);
                }
            });

            ((Button) viewGroup.findViewById(R.id.signin_facebookLoginBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginWithFacebook();
                }
            });

            ((TextView) viewGroup.findViewById(R.id.signin_forgotPassText)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetForgotPassword();
                }
            });

        } else if (position == 1) {
            ((Button) viewGroup.findViewById(R.id.signup_signupBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateAndRegister(viewGroup);
                }
            });
        }
    }

    private void loginWithFacebook() {
        List<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        permissions.add("email");
        // Throws ClassCastException if context is not an Activity.
        ParseFacebookUtils.logInWithReadPermissionsInBackground((Activity) context, permissions, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {
                // A null user is treated as a cancellation and only logged; a new user gets a
                // Graph fetch before the fragment saves it, while an existing user is logged in
                // directly.
                if (user == null) {
                    Log.e("Login", "User cancelled the login");
                } else if (user.isNew()) {
                    //if the user is new, save more details to the Parse DB
                    getUserDetailsFromFB();
                } else {
                    //Log in as existing user
                    loginFragment.loginUser();
                }
            }
        });
    }

    private void getUserDetailsFromFB() {
        Bundle parameters = new Bundle();
        // Requests only these profile fields for the current Facebook user.
        parameters.putString("fields", "email,name,picture");
// Make the API call
        new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // Runs after executeAsync completes; the raw response goes to the fragment, which
                // must read the fields itself.
                loginFragment.saveNewUser(response);
            }
        }).executeAsync();

    }

    private void validateAndLogin(ViewGroup viewGroup) {
        EditText emailText = (EditText) viewGroup.findViewById(R.id.signin_emailText);
        EditText passwordText = (EditText) viewGroup.findViewById(R.id.signin_passwordText);

        String username = emailText.getText().toString();
        String password = passwordText.getText().toString();

        if (validateEmail(username)) {
            if (password.length() > 0) {
                loginUser(username, password);
            } else {
                Toast.makeText(context, "password not valid", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "email not valid", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks in order a valid email, a non-empty password, matching confirmation and a non-empty
     * name; the first failure shows a toast and nothing is sent.
     */
    private void validateAndRegister(ViewGroup viewGroup) {

        EditText emailText = (EditText) viewGroup.findViewById(R.id.signup_emailText);
        String username = emailText.getText().toString();

        if (validateEmail(username)) {
            EditText passwordText = (EditText) viewGroup.findViewById(R.id.signup_passwordText);
            EditText confirmPasswordText = (EditText) viewGroup.findViewById(R.id.signup_confirmPasswordText);


            final String password = passwordText.getText().toString();
            String confirmPassword = confirmPasswordText.getText().toString();

            // Empty is rejected before the match check, so two empty fields cannot pass as
            // matching.
            if (!password.equals("")) {
                if (password.equals(confirmPassword)) {

                    EditText nameText = (EditText) viewGroup.findViewById(R.id.signup_nameText);
                    final String name = nameText.getText().toString();

                    if (!name.equals("")) {

                        final ParseUser user = new ParseUser();
                        // The email doubles as the username, which is why the sign-in page logs in
                        // with the email text.
                        user.setUsername(username);
                        user.setEmail(username);
                        user.setPassword(password);
                        user.put("name", name);
                        //Enable push right on registration
                        user.put("allowPush", true);

                        // Password and name travel along so the fragment can sign in right after
                        // registration.
                        registerUser(user, password, name);

                    } else {
                        Toast.makeText(context, "Username cannot be empty", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, "Password and confirm password does not match", Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(context, "Password cannot be empty", Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(context, "Please enter a valid email", Toast.LENGTH_SHORT).show();
        }
    }

    private void resetForgotPassword() {
        // Built on the fragment's Activity rather than the stored context.
        AlertDialog.Builder alert = new AlertDialog.Builder(loginFragment.getActivity());
        alert.setCancelable(true);
        LinearLayout regLayout = new LinearLayout(loginFragment.getActivity());
        regLayout.setOrientation(LinearLayout.VERTICAL);
        final EditText resetForEmail = new EditText(loginFragment.getActivity());
        resetForEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        regLayout.addView(resetForEmail);
        alert.setMessage(loginFragment.getResources().getString(R.string.insertEmail));
        alert.setTitle(loginFragment.getResources().getString(R.string.resetPassword));
        alert.setView(regLayout);
        alert.setPositiveButton(loginFragment.getResources().getString(R.string.reset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The address is checked before any request; an invalid one only shows a toast,
                // and the dialog closes either way.
                if (validateEmail(resetForEmail.getText().toString())) {
                    ParseUser.requestPasswordResetInBackground(resetForEmail.getText().toString(), new RequestPasswordResetCallback() {
                        public void done(ParseException e) {
                            // Any exception from showing the toast is caught and printed rather
                            // than escaping the callback.
                            try {
                                if (e == null) {
                                    if (loginFragment != null) {
                                        Toast.makeText(loginFragment.getActivity(), "Password reset request sent to " + resetForEmail.getText(), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (loginFragment != null) {
                                        Toast.makeText(loginFragment.getActivity(), "Password reset failed", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (NullPointerException e1) {
                                e1.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
                } else {
                    Toast.makeText(loginFragment.getActivity(), "Invalid email", Toast.LENGTH_SHORT).show();

                }
            }
        });

        alert.setNegativeButton(loginFragment.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Cancel pressed. Do nothing
            }
        });

        alert.show();
    }

    private boolean validateEmail(String email) {

        // Null becomes empty, which the pattern rejects, so the result is false.
        if (email == null) email = "";
        // The whole string must match the platform email pattern, not just a part of it.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void registerUser(final ParseUser user, final String password, final String name) {
        String progressMessage = loginFragment.getActivity().getResources().getString(R.string.registeringUser);
        // Sets a title because the dialog is shared; loginUser clears it again.
        progressDialog.setTitle(R.string.signingup);
        progressDialog.setMessage(progressMessage);
        progressDialog.show();

        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    //if user registration is successful, switch to sign in.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // getUsername returns the email set during validation, so the sign-in form
                    // receives the email.
                    loginFragment.switchToSignInAfterRegister(user.getUsername(), password, name);
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, "User registeration failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    private void loginUser(String username, String password) {
        String progressMessage = loginFragment.getActivity().getResources().getString(R.string.loggingin);
        // Clears any title left by a previous registration on the shared dialog.
        progressDialog.setTitle("");
        progressDialog.setMessage(progressMessage);
        progressDialog.show();

        ParseUser.logInInBackground(username, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                // A non-null user is the only success signal checked here.
                if (user != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    loginFragment.loginUser();
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, "login failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
