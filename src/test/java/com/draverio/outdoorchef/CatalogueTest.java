/*
 * Drives MainActivity's recipe screens under Robolectric against a live Parse Server, seeding data
 * over REST through TestSupport's rest helper. A class-level setup signs up an author and creates
 * an ingredient, two steps, an image and one shared German recipe in category 14. Every created
 * object's path goes into a static list that the class teardown deletes. Each test launches a
 * fresh activity and navigates by clicks. Expected counts are read back from the server instead of
 * being fixed numbers, so assertions hold whatever other shared recipes the server holds, and rows
 * are scrolled into view and laid out by a short looper idle before their text is read.
 */
package com.draverio.outdoorchef;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draverio.outdoorchef.activity.MainActivity;
import com.draverio.outdoorchef.adapters.recipe.CategoriesAdapter;
import com.draverio.outdoorchef.fragments.addrecipe.AddRecipeFragment;
import com.draverio.outdoorchef.fragments.cockpit.LiveCookingFragment;
import com.draverio.outdoorchef.fragments.recipes.RecipeCategoryFragment;
import com.draverio.outdoorchef.fragments.recipes.RecipeCategoryListFragment;
import com.draverio.outdoorchef.fragments.recipes.RecipeFragment;
import com.draverio.outdoorchef.fragments.recipes.myrecipes.MyRecipesFragment;
import com.draverio.outdoorchef.fragments.rightmenu.RightMenuFragment;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import static com.draverio.outdoorchef.TestSupport.click;
import static com.draverio.outdoorchef.TestSupport.fragment;
import static com.draverio.outdoorchef.TestSupport.rest;
import static com.draverio.outdoorchef.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recipe catalogue against the project's Parse Server: a shared venison recipe in German is
 * put on the server, then found through the category counts, the language filter, the category
 * list, search and the recipe detail; my recipes lists and deletes a signed-in user's recipe.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CatalogueTest {

    /**
     * Category number stored on the seeded recipes; the tests find its tile at grid position 7 and
     * expect the list opened from it to carry the R.string.vension title.
     */
    private static final int VENISON = 14;
    /**
     * Nanosecond timestamp appended to recipe names and usernames, so repeated runs against the
     * same server create distinct users and recipes that a search can match on their own.
     */
    private static final String RUN = String.valueOf(System.nanoTime());
    private static final String NAME = "Catalogue Haunch " + RUN;
    /**
     * Relative REST paths of the objects made by create, in creation order; static so the
     * BeforeClass setup, every test and deleteAll share the same list.
     */
    private static final List<String> created = new ArrayList<>();
    /**
     * Object id of the user signed up in putSharedRecipe; it is not in created, so deleteAll
     * deletes it on its own.
     */
    private static String authorId;
    /**
     * Id of the shared seeded recipe, used to fetch it again through ParseQuery in
     * detail_closedBeforeItsAuthorAndMainImageArrive.
     */
    private static String recipeId;

    /**
     * Per-test activity controller; destroying the activity through it lets a test close the
     * screen while fetches are still running.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Creates an object with the master key and remembers it for deletion; returns its id. */
    private static String create(String className, String json) throws Exception {
        // The POST response's objectId is the new id, and the recorded path is exactly what a
        // later DELETE needs.
        String id = new JSONObject(rest("POST", "/classes/" + className, json)).getString("objectId");
        created.add("/classes/" + className + "/" + id);
        return id;
    }

    /**
     * Builds a JSON array of Parse pointer objects to the given class; with no ids the result is
     * just [].
     */
    private static String pointers(String className, String... ids) {
        StringBuilder json = new StringBuilder("[");
        // The length check adds a comma before every entry except the first, because only "[" has
        // been appended when the first id is reached.
        for (String id : ids)
            json.append(json.length() > 1 ? "," : "").append("{\"__type\":\"Pointer\",\"className\":\"")
                    .append(className).append("\",\"objectId\":\"").append(id).append("\"}");
        return json.append("]").toString();
    }

    /** Uploads a small PNG as a Parse file; returns its File JSON. */
    private static String uploadImage() throws Exception {
        // A blank 4x4 RGB image encoded as PNG gives the file endpoint a real image body to store.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Files are posted as raw bytes to /files/<name> instead of through rest, which sends
        // JSON; the two Parse headers identify the app and authenticate with its master key.
        HttpURLConnection connection = (HttpURLConnection) new URL(TestSupport.SERVER + "/files/step.png").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-Parse-Application-Id", "outdoorchef");
        connection.setRequestProperty("X-Parse-Master-Key", "outdoorchef-master");
        connection.setRequestProperty("Content-Type", "image/png");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(png.toByteArray());
        }
        // The \A delimiter makes Scanner return the whole response body as one token; the returned
        // name and url are then wrapped as a File-typed value that can be embedded in another
        // object's JSON.
        JSONObject file = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        return "{\"__type\":\"File\",\"name\":\"" + file.getString("name") + "\",\"url\":\"" + file.getString("url") + "\"}";
    }

    @BeforeClass
    public static void putSharedRecipe() throws Exception {
        // Signing up through /users with a name and photo gives the detail screen an author to
        // show as "by Test Chef".
        authorId = new JSONObject(rest("POST", "/users", "{\"username\":\"chef" + RUN
                + "\",\"password\":\"secret\",\"name\":\"Test Chef\",\"photo\":" + uploadImage() + "}")).getString("objectId");
        String salt = create("Ingredient", "{\"name\":\"salt\",\"quantity\":\"1\",\"unit\":\"tsp\",\"hasImage\":false}");
        // Sear carries an uploaded image so the directions tab has an image to tap; Rest, with
        // order 1, has none.
        String sear = create("CookingStep", "{\"order\":0,\"duration\":1200,\"stepDescription\":\"Sear\",\"hasImage\":true,\"imageData\":"
                + uploadImage() + "}");
        String rest = create("CookingStep", "{\"order\":1,\"duration\":600,\"stepDescription\":\"Rest\",\"hasImage\":false}");
        String image = create("RecipeImage", "{\"isMain\":true,\"imageData\":" + uploadImage() + "}");
        // lowercaseName lets the upper-case search find the recipe; duration 5400 s is 1 h 30 min,
        // and the likes 7, reviews 3 and servings text are what the list row and detail assert;
        // parent holds the author's id as a plain string.
        recipeId = create("PersonalRecipe", "{\"name\":\"" + NAME + "\",\"lowercaseName\":\"" + NAME.toLowerCase()
                + "\",\"isShared\":true,\"isImported\":false,\"category\":" + VENISON + ",\"language\":\"German\""
                + ",\"parent\":\"" + authorId + "\",\"duration\":5400,\"servesDescription\":\"4 SERVINGS\""
                + ",\"numberOfLikes\":7,\"numberOfReviews\":3,\"images\":" + pointers("RecipeImage", image)
                + ",\"ingredients\":" + pointers("Ingredient", salt) + ",\"steps\":" + pointers("CookingStep", sear, rest) + "}");
    }

    @AfterClass
    public static void deleteAll() throws Exception {
        // Deleting what a test already deleted fails; that is ignored.
        for (String path : created)
            try {
                rest("DELETE", path, null);
            } catch (AssertionError gone) {
                // already deleted
            }
        // The author is deleted after the loop over created.
        rest("DELETE", "/users/" + authorId, null);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        controller = TestSupport.launch(true);
        activity = controller.get();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Runs the main looper past a frame, so new views are measured and laid out. */
    private static void frame() {
        // Idling 50 ms of looper clock lets posted layout passes and short delayed tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The server's count of shared recipes in the category, in one language or all (null). */
    private static int serverCount(int category, String language) throws Exception {
        // The where clause matches shared recipes in the category and, if given, the language;
        // count=1 with limit=0 asks Parse for the count alone, with no rows. For example,
        // serverCount(14, "German") sends {"isShared":true,"category":14,"language":"German"}.
        String where = "{\"isShared\":true,\"category\":" + category
                + (language == null ? "" : ",\"language\":\"" + language + "\"") + "}";
        return new JSONObject(rest("GET", "/classes/PersonalRecipe?count=1&limit=0&where="
                + URLEncoder.encode(where, "UTF-8"), null)).getInt("count");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The laid-out row at the adapter position (scrolled to first). */
    private static View row(AdapterView<?> list, int position) {
        // setSelection brings the position on screen; after the frame, children are indexed from
        // the first visible position, so position 9 with first visible position 6 is child 3.
        list.setSelection(position);
        frame();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Matches on the name field of the adapter's ParseObject items and throws when the name is
     * absent, so a failure reports which recipe was missing.
     */
    private static int positionOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(((ParseObject) list.getAdapter().getItem(i)).getString("name")))
                return i;
        throw new AssertionError(name + " not listed");
    }

    /** Opens the recipe categories and waits for the shared recipes to be counted. */
    private View openCategories() throws Exception {
        // Tapping the recipes tile of the home screen in fragmentFrame opens the categories grid.
        click(activity.findViewById(R.id.fragmentFrame), R.id.mainfragment_recipesLayout);
        final View screen = fragment(activity, RecipeCategoryFragment.class).getView();
        final int expected = serverCount(VENISON, null);
        // Tile 7 is the venison category, and its count matching the server's count shows that the
        // asynchronous counting has finished.
        waitFor(() -> text(tile(screen, 7), R.id.categories_gridView_countText).equals(String.valueOf(expected)));
        return screen;
    }

    private static View tile(View screen, int position) {
        // Tiles are reached through row, so positions below the fold are scrolled into view before
        // they are read or clicked.
        return row((AdapterView<?>) screen.findViewById(R.id.categories_gridView), position);
    }

    private ListView openVenisonList(View categories) {
        tile(categories, 7).performClick();
        View list = fragment(activity, RecipeCategoryListFragment.class).getView();
        assertEquals(activity.getString(R.string.vension), text(list, R.id.recipecategorylist_title));
        return list.findViewById(R.id.recipecategorylist_listView);
    }

    @Test
    public void categories_countSharedRecipesInTheChosenLanguage() throws Exception {
        View screen = openCategories();
        // Before any choice is made, the language display reads All.
        assertEquals("All", text(screen, R.id.selectedLanguageDisplay));
        // Presets: the built-in preset arrays, no saved ones yet.
        int presets = 0;
        for (int array : new int[]{R.array.beef, R.array.pork, R.array.lamb, R.array.poultry, R.array.fish, R.array.vension})
            presets += activity.getResources().getStringArray(array).length;
        // Tile 2 counts presets, and its expected number is the sum of the lengths of the six
        // built-in preset arrays.
        assertEquals(String.valueOf(presets), text(tile(screen, 2), R.id.categories_gridView_countText));

        click(screen, R.id.category_rightmenu);
        // The right-menu button opens the language choice as an AlertDialog list; item 3 is picked
        // and confirmed, and the display must then read DE with the German server count on tile 7.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 3, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals("DE", text(screen, R.id.selectedLanguageDisplay));
        assertEquals(String.valueOf(serverCount(VENISON, "German")), text(tile(screen, 7), R.id.categories_gridView_countText));
        click(screen, R.id.category_rightmenu);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 is checked against the French count, and opening the list afterwards shows that
        // the filter carries over: every listed recipe must be French.
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals(String.valueOf(serverCount(VENISON, "French")), text(tile(screen, 7), R.id.categories_gridView_countText));
        ListView list = openVenisonList(screen);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            assertEquals("French", ((ParseObject) list.getAdapter().getItem(i)).getString("language"));

        // The add-recipe tile opens the editor.
        click(list.getRootView(), R.id.recipecategorylist_backbtnText);
        // With a recipe left incomplete, the add-recipe tile's view reused for another tile shows no alert.
        GridView grid = screen.findViewById(R.id.categories_gridView);
        ((CategoriesAdapter) grid.getAdapter()).setRecipeIncomplete(true);
        // Position 0 is the add-recipe tile, so with the incomplete flag set it shows the alert
        // icon; rebinding the same view to position 3 must hide it again, because GridView hands
        // recycled item views to getView.
        View reused = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.categories_gridItem_alertIcon).getVisibility());
        grid.getAdapter().getView(3, reused, grid);
        assertEquals(View.GONE, reused.findViewById(R.id.categories_gridItem_alertIcon).getVisibility());
        tile(screen, 0).performClick();
        assertNotNull(fragment(activity, AddRecipeFragment.class));
    }

    @Test
    public void search_opensMatchingSharedRecipes_shortTextOnlyToasts() throws Exception {
        View screen = openCategories();
        EditText search = screen.findViewById(R.id.categories_searchText);
        // Two characters are rejected with a toast, and no list screen is opened.
        search.setText("ha");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("At least 3 characters required", ShadowToast.getTextOfLatestToast());
        assertNull(fragment(activity, RecipeCategoryListFragment.class));

        // The upper-case text with this run's suffix matches only this run's recipe, so exactly
        // one row is expected, titled with the mixed-case NAME.
        search.setText("HAUNCH " + RUN);
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> fragment(activity, RecipeCategoryListFragment.class) != null);
        View list = fragment(activity, RecipeCategoryListFragment.class).getView();
        // Search results reuse the category list screen, titled with the categories string.
        assertEquals(activity.getString(R.string.categories), text(list, R.id.recipecategorylist_title));
        ListView listView = list.findViewById(R.id.recipecategorylist_listView);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(NAME, text(row(listView, 0), R.id.categorylist_listItem_itemTitle));
    }

    @Test
    public void listRow_opensDetailWithItsListsImageAndStart() throws Exception {
        ListView list = openVenisonList(openCategories());
        int position = positionOf(list, NAME);
        View row = row(list, position);
        // The seeded 5400 s duration is written in the row as hours and minutes, and 7 is the
        // seeded like count.
        assertEquals("1 " + activity.getString(R.string.hours) + " 30 Minutes", text(row, R.id.categorylist_listItem_duratioDescriptionText));
        assertEquals("7", text(row, R.id.categorylist_listItem_likesCountText));
        // The list's right-menu button opens RightMenuFragment, and back closes it before the row
        // is tapped.
        click(list.getRootView(), R.id.recipecategorylist_rightmenu);
        assertNotNull(fragment(activity, RightMenuFragment.class));
        activity.onBackPressed();
        list.performItemClick(row, position, position);

        // The detail opens on the durations tab before any step has arrived (no looper task
        // runs), and is laid out with only the whole-recipe row; the step rows that arrive later
        // show through the adapter's notifications.
        activity.getSupportFragmentManager().executePendingTransactions();
        final View detail = activity.getSupportFragmentManager().findFragmentByTag(RecipeFragment.class.getName()).getView();
        detail.findViewById(R.id.recipe_durationTabLayout).performClick();
        View root = detail.getRootView();
        // Measuring and laying out the root by hand at its current size makes the durations
        // ListView create its child rows without running the looper.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        final ListView durations = detail.findViewById(R.id.recipe_durationListView);
        // Only the whole-recipe row exists at first; waitFor advances frames until both step rows
        // have been added, which gives 3 children.
        assertEquals(1, durations.getChildCount());
        waitFor(() -> {
            frame();
            return durations.getChildCount() == 3;
        });
        // 5400 s is shown in the whole-recipe row as 1H 30M.
        assertEquals("DURATION 1H 30M", text(durations.getChildAt(0), R.id.recipeDuration_text2));

        assertEquals(NAME, text(detail, R.id.recipe_titleText));
        assertEquals("3", text(detail, R.id.recipe_reviewCountText));
        // The header shows the same 5400 s as hours:minutes, 01:30.
        assertEquals("01:30", text(detail, R.id.recipe_durationText));
        assertEquals("4 SERVINGS", text(detail, R.id.recipe_ingredientsServingsCountText));
        click(detail, R.id.recipe_ingredientTabLayout);
        final ListView ingredients = detail.findViewById(R.id.recipe_ingredientListView);
        // The author's name and the ingredient arrive from separate fetches, so the test waits for
        // both.
        waitFor(() -> text(detail, R.id.recipe_userName).equals("by Test Chef") && ingredients.getAdapter().getCount() == 1);
        frame();
        // The ingredient row joins quantity, unit and name: 1, tsp and salt.
        assertEquals("1 tsp salt", text(ingredients.getChildAt(0), R.id.ingredient_nameText));

        click(detail, R.id.recipe_directionsTabLayout);
        final ListView steps = detail.findViewById(R.id.recipe_directionListView);
        // Step titles are numbered from their order field plus one, and row scrolls the second
        // step into view each time the condition is checked.
        waitFor(() -> ((TextView) row(steps, 1).findViewById(R.id.steps_nameText)).getText().toString().equals("2. Rest"));
        assertEquals("1. Sear", text(steps.getChildAt(0), R.id.steps_nameText));
        // Only Sear was stored with an image, so its row shows the image view; tapping it opens
        // the full-screen image, and tapping that image closes it.
        assertEquals(View.VISIBLE, steps.getChildAt(0).findViewById(R.id.steps_imageView).getVisibility());
        steps.getChildAt(0).findViewById(R.id.steps_imageView).performClick();
        // Picasso delivers in batches after a delay on the looper clock, so the clock moves on.
        waitFor(() -> {
            frame();
            return detail.findViewById(R.id.recipe_fullImageView).getVisibility() == View.VISIBLE;
        });
        click(detail, R.id.recipe_fullImageView);
        assertEquals(View.GONE, detail.findViewById(R.id.recipe_fullImageView).getVisibility());

        // Live cooking keeps the main looper busy, so its transaction runs without idling.
        detail.findViewById(R.id.recipe_startBtn).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LiveCookingFragment.class.getName()));
    }

    @Test
    public void detail_closedBeforeItsAuthorAndMainImageArrive() throws Exception {
        View categories = openCategories();
        tile(categories, 0).performClick();
        AddRecipeFragment addRecipe = fragment(activity, AddRecipeFragment.class);
        // As in a fresh start where no image was loaded yet, a saved recipe opens its detail, and
        // the screen is closed with its activity (as on a rotation) before the author and the main
        // image arrive.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // The save-completed callback is called directly with the seeded recipe fetched from the
        // server, and it adds a RecipeFragment that the next lines find by its class-name tag.
        addRecipe.onSaveRecipeToParseCompleted(ParseQuery.getQuery("PersonalRecipe").get(recipeId));
        activity.getSupportFragmentManager().executePendingTransactions();
        RecipeFragment recipe = (RecipeFragment) activity.getSupportFragmentManager().findFragmentByTag(RecipeFragment.class.getName());
        final View detail = recipe.getView();
        // The first image pointer is taken from the fragment's arguments, so its data can still be
        // polled after the screen is gone.
        final ParseObject image = recipe.getArguments().<ParseObject>getParcelable("obj").<ParseObject>getList("images").get(0);
        // Pausing, stopping and destroying the activity detaches the fragment, which the null
        // context confirms.
        controller.pause().stop().destroy();
        assertNull(recipe.getContext());

        // Both arrive on the closed screen without a crash.
        waitFor(() -> text(detail, R.id.recipe_userName).equals("by Test Chef") && image.isDataAvailable());
        // The short sleep and the looper idle give any delivery still queued behind the awaited
        // data a chance to run before the test ends.
        Thread.sleep(200);
        TestSupport.idle();
    }

    /** Swipes the row left and taps the delete item of its menu. */
    private static void swipeAndDelete(ListView list, int position) {
        View row = row(list, position);
        // The touch starts 10 px inside the list's right edge at the row's vertical middle and
        // moves 300 px left over 100 ms; after this swipe, the code clicks the first child of the
        // row's second child as the delete item.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x - 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x - 300, y, 0));
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        // Idling runs the delete's callbacks, so the caller can assert on the toast and the
        // adapter count.
        TestSupport.idle();
    }

    /** The recipe category tiles' counts (tiles 3 on). */
    private static String sharedCounts(View categories) {
        StringBuilder counts = new StringBuilder();
        // Starting at tile 3 skips the add-recipe, my-recipes and presets tiles, whose counts are
        // not shared-recipe counts; the joined string lets the whole set be compared in one
        // assertion.
        for (int i = 3; i < ((AdapterView<?>) categories.findViewById(R.id.categories_gridView)).getCount(); i++)
            counts.append(text(tile(categories, i), R.id.categories_gridView_countText)).append(' ');
        return counts.toString();
    }

    /** Whether the row shows the placeholder rather than a recipe photo. */
    private static boolean placeholder(View row) {
        ImageView image = row.findViewById(R.id.categorylist_listItem_Image);
        // A row counts as a placeholder when its drawable was created from the splash icon
        // resource.
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.outdoorchef_splashicon;
    }

    private static boolean exists(String path) throws Exception {
        try {
            // rest fails with an AssertionError when the request fails, so a failed GET is read
            // here as an absent object.
            rest("GET", path, null);
            return true;
        } catch (AssertionError notFound) {
            return false;
        }
    }

    @Test
    public void myRecipes_listsTheUsersRecipes_deletesOwnNotShared() throws Exception {
        // A fresh user is signed up through the Parse SDK, which also makes it the current user
        // whose recipes My Recipes lists.
        ParseUser user = new ParseUser();
        user.setUsername("mine" + RUN);
        user.setPassword("secret");
        user.signUp();
        String image = create("RecipeImage", "{\"isMain\":true,\"imageData\":" + uploadImage() + "}");
        String ingredient = create("Ingredient", "{\"name\":\"pepper\",\"quantity\":\"2\",\"unit\":\"g\",\"hasImage\":false}");
        String step = create("CookingStep", "{\"order\":0,\"duration\":60,\"stepDescription\":\"Grill\",\"hasImage\":false}");
        // Own is private and has its own image, ingredient and step; Shared is shared in venison
        // with empty lists, so it has no photo to show.
        String own = create("PersonalRecipe", "{\"name\":\"Own " + RUN + "\",\"isShared\":false,\"parent\":\"" + user.getObjectId()
                + "\",\"durationDescription\":\"1 Minutes\",\"images\":" + pointers("RecipeImage", image)
                + ",\"ingredients\":" + pointers("Ingredient", ingredient) + ",\"steps\":" + pointers("CookingStep", step) + "}");
        create("PersonalRecipe", "{\"name\":\"Shared " + RUN + "\",\"isShared\":true,\"category\":" + VENISON
                + ",\"parent\":\"" + user.getObjectId() + "\",\"images\":[],\"ingredients\":[],\"steps\":[]}");

        click(activity.findViewById(R.id.fragmentFrame), R.id.mainfragment_recipesLayout);
        final View categories = fragment(activity, RecipeCategoryFragment.class).getView();
        final String venison = String.valueOf(serverCount(VENISON, null));
        // Tile 1 must count the user's two recipes; Shared also raises the venison count, which is
        // why that count is read from the server only after it was created.
        waitFor(() -> text(tile(categories, 1), R.id.categories_gridView_countText).equals("2")
                && text(tile(categories, 7), R.id.categories_gridView_countText).equals(venison));
        // Shared counts are captured before any deletion so the test can later check that deleting
        // a private recipe leaves all of them unchanged.
        String sharedCounts = sharedCounts(categories);
        tile(categories, 1).performClick();
        ListView list = fragment(activity, MyRecipesFragment.class).getView().findViewById(R.id.myRecipes_listView);
        assertEquals(2, list.getAdapter().getCount());
        // Own must be the first row.
        assertEquals(0, positionOf(list, "Own " + RUN));
        final View ownRow = row(list, 0);
        // The row shows the stored durationDescription text unchanged.
        assertEquals("1 Minutes", text(ownRow, R.id.categorylist_listItem_duratioDescriptionText));
        // The test waits until Own's photo fetch has replaced the placeholder.
        waitFor(() -> {
            frame();
            return !placeholder(ownRow);
        });
        // A fetch that finishes after its row was bound to another recipe draws nothing there: the
        // row is bound to Own, then to Shared, and a fresh row to Own shows when Own's fetch is done.
        list.getAdapter().getView(1, list.getAdapter().getView(0, ownRow, list), list);
        final View fresh = list.getAdapter().getView(0, null, list);
        waitFor(() -> {
            frame();
            return !placeholder(fresh);
        });
        // ownRow, now bound to Shared, keeps the placeholder even after Own's fetch finished for
        // the fresh row.
        assertTrue(placeholder(ownRow));
        // ownRow is bound to Own again before the swipes.
        list.getAdapter().getView(0, ownRow, list);

        // Deleting a shared recipe is refused with a toast, and the list keeps both rows.
        swipeAndDelete(list, positionOf(list, "Shared " + RUN));
        assertEquals(activity.getString(R.string.cannotDeleteRecipe), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());

        // Own, which is not shared, leaves the list at once; its removal from the server, together
        // with its image, ingredient and step, happens asynchronously and is polled by waitFor.
        swipeAndDelete(list, positionOf(list, "Own " + RUN));
        assertEquals(1, list.getAdapter().getCount());
        // The row that showed the deleted recipe's photo now shows the photo-less recipe.
        assertTrue(placeholder(row(list, 0)));
        waitFor(() -> !exists("/classes/PersonalRecipe/" + own) && !exists("/classes/RecipeImage/" + image)
                && !exists("/classes/Ingredient/" + ingredient) && !exists("/classes/CookingStep/" + step));
        // Back on the categories, tile 1 counts only the remaining recipe.
        activity.onBackPressed();
        TestSupport.idle();
        assertEquals("1", text(tile(categories, 1), R.id.categories_gridView_countText));
        // Counted again (OK in the language choice): the shared recipes are all still there.
        click(categories, R.id.category_rightmenu);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals(sharedCounts, sharedCounts(categories));

        // A row opens that recipe.
        tile(categories, 1).performClick();
        list = fragment(activity, MyRecipesFragment.class).getView().findViewById(R.id.myRecipes_listView);
        // The only remaining row is Shared, and tapping it opens its detail.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("Shared " + RUN, text(fragment(activity, RecipeFragment.class).getView(), R.id.recipe_titleText));
        // Only the user is deleted here; Shared was made through create, so deleteAll removes it
        // after the class.
        rest("DELETE", "/users/" + user.getObjectId(), null);
    }
}
