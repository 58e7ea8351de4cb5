/*
 * Robolectric tests that drive MainActivity's login and account fragments through real clicks,
 * then check the results both in the UI and in the ParseUser state. Each test instance builds its
 * own email from the nanosecond clock, so every test works with a fresh account. createUser
 * registers an account directly over REST before the UI is launched, which lets sign-in tests skip
 * the sign-up screens. TestSupport.setUp and tearDown wrap each test, and waitFor polls until the
 * asynchronous Parse callbacks have changed the screen or the toasts.
 */
package com.draverio.outdoorchef;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverio.outdoorchef.activity.MainActivity;
import com.draverio.outdoorchef.fragments.MainFragment;
import com.draverio.outdoorchef.fragments.account.AccountFragment;
import com.draverio.outdoorchef.fragments.login.LoginFragment;
import com.draverio.outdoorchef.util.Constants;
import com.parse.ParseFile;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static com.draverio.outdoorchef.TestSupport.click;
import static com.draverio.outdoorchef.TestSupport.fragment;
import static com.draverio.outdoorchef.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign up, sign in, password reset and sign out through the login and account screens, against the
 * project's Parse Server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The nanosecond suffix gives each test instance its own username and email, so a test never
     * meets an account left by an earlier run.
     */
    private final String email = "account" + System.nanoTime() + "@example.com";

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private void createUser(String password) throws Exception {
        // Registers the account through the REST /users endpoint, outside the app, with the fixed
        // name Ada. The email is used as both username and email.
        TestSupport.rest("POST", "/users", "{\"username\":\"" + email + "\",\"email\":\"" + email
                + "\",\"password\":\"" + password + "\",\"name\":\"Ada\"}");
    }

    private LoginFragment openLogin(MainActivity activity) {
        // Tapping the profile image while signed out opens LoginFragment. The assert makes a test
        // fail early if something else opened.
        click(activity.findViewById(R.id.fragmentFrame), R.id.mainfragment_profileImage);
        LoginFragment login = fragment(activity, LoginFragment.class);
        assertNotNull(login);
        return login;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void signUpThenSignIn_homeShowsName() throws Exception {
        final MainActivity activity = TestSupport.launch(true).get();
        final LoginFragment login = openLogin(activity);
        View view = login.getView();
        // The sign-up tab moves the pager to page 1, where the registration fields are.
        click(view, R.id.login_signUpTab);
        final ViewPager pager = view.findViewById(R.id.login_viewPager);
        assertEquals(1, pager.getCurrentItem());

        type(view, R.id.signup_nameText, "Grace");
        type(view, R.id.signup_emailText, email);
        type(view, R.id.signup_passwordText, "secret1");
        type(view, R.id.signup_confirmPasswordText, "secret1");
        click(view, R.id.signup_signupBtn);

        // Registered: back on the sign-in page with the new account filled in.
        waitFor(() -> pager.getCurrentItem() == 0);
        assertEquals(email, ((EditText) view.findViewById(R.id.signin_emailText)).getText().toString());
        assertEquals("secret1", ((EditText) view.findViewById(R.id.signin_passwordText)).getText().toString());

        // Logging out first ensures that the current user checked below comes from pressing the
        // sign-in button, not from the sign-up just done.
        ParseUser.logOut();
        click(view, R.id.SignInBtn);
        // A successful login removes LoginFragment. The home screen then shows Grace, the name
        // given at sign-up, not an account default.
        waitFor(() -> fragment(activity, LoginFragment.class) == null);

        assertEquals(email, ParseUser.getCurrentUser().getEmail());
        TextView name = activity.findViewById(R.id.mainfragment_profileName);
        assertEquals("Grace", name.getText().toString());
    }

    @Test
    public void wrongPassword_showsFailureAndStaysSignedOut() throws Exception {
        // The account exists with password right1, so wrong1 fails on the password rather than on
        // an unknown email.
        createUser("right1");
        final MainActivity activity = TestSupport.launch(true).get();
        View view = openLogin(activity).getView();

        type(view, R.id.signin_emailText, email);
        type(view, R.id.signin_passwordText, "wrong1");
        click(view, R.id.SignInBtn);

        // The null check comes first because no toast may have been shown yet while the login
        // request is still in flight.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("login failed"));
        assertNull(ParseUser.getCurrentUser());
        assertNotNull(fragment(activity, LoginFragment.class));
    }

    @Test
    public void forgotPassword_sendsResetMail() throws Exception {
        createUser("right1");
        MainActivity activity = TestSupport.launch(true).get();
        click(openLogin(activity).getView(), R.id.signin_forgotPassText);

        // The forgot-password link opens an AlertDialog whose custom view is a LinearLayout with
        // the email field as its first child.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The toast shows that the app received the reset callback; the log check below shows that
        // the request actually reached the server.
        waitFor(() -> ("Password reset request sent to " + email).equals(ShadowToast.getTextOfLatestToast()));
        // The server's mail stand-in logs the message it would send.
        waitFor(() -> new String(Files.readAllBytes(Paths.get("backend/server.log")), StandardCharsets.UTF_8)
                .contains("[mail] to: " + email));
    }

    @Test
    public void accountScreen_showsUserAndSignsOut() throws Exception {
        createUser("right1");
        // The user gets a 4×4 PNG photo before the app launches, so the home screen has a photo to
        // load and cache.
        ParseUser user = ParseUser.logIn(email, "right1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ParseFile photo = new ParseFile("photo.png", png.toByteArray());
        photo.save();
        user.put("photo", photo);
        user.save();

        final MainActivity activity = TestSupport.launch(true).get();
        // The home screen caches the photo for the account screen.
        waitFor(() -> Constants.profileImage != null);
        // When signed in, the same profile image opens AccountFragment instead of the login
        // screen.
        click(activity.findViewById(R.id.fragmentFrame), R.id.mainfragment_profileImage);
        View view = fragment(activity, AccountFragment.class).getView();
        assertEquals("Ada", ((TextView) view.findViewById(R.id.account_nameText)).getText().toString());
        assertEquals(email, ((TextView) view.findViewById(R.id.account_emailText)).getText().toString());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) view.findViewById(R.id.account_photoImage)).getDrawable();
        // assertSame requires the account screen to show the very Bitmap cached in Constants, not
        // a newly decoded copy.
        assertSame(Constants.profileImage, shown.getBitmap());

        // Sign-out is checked with no waitFor. The click itself must clear the user and the cached
        // photo and return to the home fragment.
        click(view, R.id.account_signOutBtn);

        assertNull(ParseUser.getCurrentUser());
        assertNull(Constants.profileImage);
        assertNull(fragment(activity, AccountFragment.class));
        assertTrue(fragment(activity, MainFragment.class).isVisible());
        // Once signed out, the profile label falls back to the myAccount string.
        assertEquals(activity.getString(R.string.myAccount),
                ((TextView) activity.findViewById(R.id.mainfragment_profileName)).getText().toString());
    }
}
