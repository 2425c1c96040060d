/*
 * Drives MainActivity and Favoritos as a user would: click returns the intent an activity started,
 * and start launches that intent by hand to follow the app to its next screen. Favourites are kept
 * in settings.dat in the app's files directory, which the helpers write and read directly to seed
 * streets and to check what the screens saved. Adding or removing a favourite finishes the screen
 * and starts a new one, so each helper returns the new instance and the old one must not be used
 * again.
 */
package com.soldeno.bizizgz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The route form and the favourites screen, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Overwrites settings.dat as UTF-8 before a launch. Each street is preceded by a comma, so
     * ",Plaza España,Delicias" gives the two entries Plaza España and Delicias.
     */
    static void saveSettings(String text) throws Exception {
        try (FileOutputStream out = context().openFileOutput("settings.dat", Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    static File settingsFile() {
        return new File(context().getFilesDir(), "settings.dat");
    }

    static String settings() throws Exception {
        return new String(Files.readAllBytes(settingsFile().toPath()), "UTF-8");
    }

    /** The host's controller of the activity that start began last. */
    static ActivityController<? extends Activity> started;

    /** Starts the activity that an intent names, as the host does, and lets it lay out. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        // The intent's component names the activity class, so one helper starts whichever screen
        // the app asked for.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // The controller is kept in started so a test can later pause, stop or destroy that host;
        // each call replaces it.
        started = Robolectric.buildActivity(type, intent).setup();
        // Idling runs the work the activity posted while starting, before the caller inspects its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) started.get();
    }

    /** The launcher entry of AndroidManifest.xml. */
    static MainActivity launch() throws Exception {
        return start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    /**
     * Runs what the click posted, then takes the next intent the activity started, or null when it
     * started none; taking it removes it from the shadow's queue.
     */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static String[] items(Spinner spinner) {
        String[] items = new String[spinner.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (String) spinner.getItemAtPosition(i);
        }
        return items;
    }

    static boolean checked(Activity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    /**
     * Setting text checks no radio, so callers click the field afterwards to make the typed text
     * the source.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * A ListView creates row views only once it is measured and laid out, so this lays it out at
     * 480 by 2000 pixels. Only the rows that fit that height get a child view to read tvContact
     * from.
     */
    static String[] rows(Favoritos favoritos) {
        ListView list = favoritos.findViewById(R.id.ListView01);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        String[] rows = new String[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((TextView) list.getChildAt(i).findViewById(R.id.tvContact)).getText().toString();
        }
        return rows;
    }

    /** Clicks a row's remove button and opens the Favoritos screen that the app restarts. */
    static Favoritos remove(Favoritos favoritos, String street) throws Exception {
        ListView list = favoritos.findViewById(R.id.ListView01);
        // The row index is the street's position among the laid-out children, the same children
        // that rows read.
        int row = Arrays.asList(rows(favoritos)).indexOf(street);
        list.getChildAt(row).findViewById(R.id.btnRemove).performClick();
        assertEquals("Calle eliminada", ShadowToast.getTextOfLatestToast());
        assertTrue(favoritos.isFinishing());
        return start(shadowOf(favoritos).getNextStartedActivity());
    }

    /**
     * Each add must show the toast and finish the screen; the screen returned is the restart that
     * the click started.
     */
    static Favoritos add(Favoritos favoritos, String street) throws Exception {
        type(favoritos, R.id.editText1, street);
        Intent restart = click(favoritos, R.id.btnAdd);
        assertEquals("Calle añadida", ShadowToast.getTextOfLatestToast());
        assertTrue(favoritos.isFinishing());
        return start(restart);
    }

    @Test
    public void openingTheAppCreatesSettingsAndListsFavourites() throws Exception {
        // No settings file exists at the start of a test. The first launch creates it, and both
        // spinners start empty.
        assertFalse(settingsFile().exists());
        MainActivity main = launch();
        assertTrue(settingsFile().exists());
        assertEquals(0, ((Spinner) main.findViewById(R.id.planets_spinner)).getCount());

        saveSettings(",Plaza España,Delicias");
        main = launch();
        assertArrayEquals(new String[] {"Plaza España", "Delicias"}, items(main.findViewById(R.id.planets_spinner)));
        assertArrayEquals(new String[] {"Plaza España", "Delicias"}, items(main.findViewById(R.id.planets_spinner2)));
        ViewGroup layout = main.findViewById(R.id.mainLayoutAM0);
        // The banner view is appended as the layout's last child.
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
    }

    @Test
    public void fieldsAndSpinnersCheckTheirRadioAndGiveTheRoute() throws Exception {
        MainActivity empty = launch();
        click(empty, R.id.radio1);
        // With no streets, choosing the spinner radio and pressing the route button starts
        // nothing.
        assertNull(click(empty, R.id.button1));

        saveSettings(",Plaza España,Delicias");
        MainActivity main = launch();
        click(main, R.id.editText1);
        click(main, R.id.editText2);
        assertTrue(checked(main, R.id.radio0) && checked(main, R.id.radio20));
        assertFalse(checked(main, R.id.radio1) || checked(main, R.id.radio21));

        ((Spinner) main.findViewById(R.id.planets_spinner)).setSelection(1);
        ((Spinner) main.findViewById(R.id.planets_spinner2)).setSelection(1);
        // Selection callbacks run through the main looper, so it is idled before the radios are
        // read. Index 1 is Delicias on both spinners, and the route intent then carries it as
        // start and end.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checked(main, R.id.radio1) && checked(main, R.id.radio21));
        assertFalse(checked(main, R.id.radio0) || checked(main, R.id.radio20));
        Intent route = click(main, R.id.button1);
        assertEquals("Delicias", route.getStringExtra("start"));
        assertEquals("Delicias", route.getStringExtra("end"));

        // radio2 is in the origin group, so it replaces radio1 there, while the destination keeps
        // radio21.
        click(main, R.id.radio2);
        assertTrue(checked(main, R.id.radio2) && checked(main, R.id.radio21));
        assertFalse(checked(main, R.id.radio0) || checked(main, R.id.radio1));
    }

    @Test
    public void favouritesAreAddedAndRemovedInSettings() throws Exception {
        Favoritos favoritos = start(click(launch(), R.id.button2));
        assertEquals(0, rows(favoritos).length);
        favoritos = add(add(favoritos, "Plaza España"), "Delicias");
        assertArrayEquals(new String[] {"Plaza España", "Delicias"}, rows(favoritos));
        favoritos = remove(favoritos, "Plaza España");
        favoritos = add(add(favoritos, "Avenida Goya"), "Calle Alfonso I");
        assertArrayEquals(new String[] {"Delicias", "Avenida Goya", "Calle Alfonso I"}, rows(favoritos));
        assertEquals(",Delicias,Avenida Goya,Calle Alfonso I", settings());

        // With thirty streets, both the spinner and the list's adapter count every entry. Removing
        // the first street leaves the saved text without its leading ",Calle número 1".
        StringBuilder many = new StringBuilder();
        for (int i = 1; i <= 30; i++) {
            many.append(",Calle número ").append(i);
        }
        saveSettings(many.toString());
        MainActivity main = launch();
        assertEquals(30, ((Spinner) main.findViewById(R.id.planets_spinner)).getCount());
        favoritos = start(click(main, R.id.button2));
        assertEquals(30, ((ListView) favoritos.findViewById(R.id.ListView01)).getCount());
        remove(favoritos, "Calle número 1");
        assertEquals(many.substring(",Calle número 1".length()), settings());
    }

    @Test
    public void backFromFavouritesRestartsTheFormWithTheCurrentStreets() throws Exception {
        saveSettings(",Delicias");
        // The form gets its own controller because start, used for Favoritos next, would replace
        // the shared one. The test then pauses, stops and restarts it, as leaving the form and
        // returning to it would.
        ActivityController<MainActivity> form = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = form.get();
        Favoritos favoritos = start(click(main, R.id.button2));
        form.pause().stop();
        favoritos = remove(add(favoritos, "Avenida Goya"), "Delicias");
        favoritos.onBackPressed();
        assertTrue(favoritos.isFinishing());
        // The restarted form finishes itself and starts a new form, which reads the streets saved
        // in the meantime.
        form.restart();
        assertTrue(main.isFinishing());
        MainActivity again = start(shadowOf(main).getNextStartedActivity());
        assertArrayEquals(new String[] {"Avenida Goya"}, items(again.findViewById(R.id.planets_spinner)));
        assertArrayEquals(new String[] {"Avenida Goya"}, items(again.findViewById(R.id.planets_spinner2)));
    }

    /** Opens the about popup of a screen and closes it with its button. */
    static void checkAbout(Activity activity) {
        click(activity, R.id.imageButton5);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The about text is the first child of the popup's content view.
        TextView about = (TextView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals(activity.getString(R.string.about), about.getText().toString());
        popup.getContentView().findViewById(R.id.buttonok).performClick();
        assertFalse(popup.isShowing());
    }

    static void checkMenu(Activity activity) {
        // RoboMenu is an in-memory Menu, so the activity can inflate its options menu without an
        // action bar; the activity must return true for the menu to be shown.
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle().toString());
    }

    @Test
    public void aboutPopupAndMenuOnFormAndFavourites() throws Exception {
        MainActivity main = launch();
        checkAbout(main);
        checkMenu(main);
        Favoritos favoritos = start(click(main, R.id.button2));
        checkAbout(favoritos);
        checkMenu(favoritos);
    }
}
