/*
 * Launches the app's launcher screen under Robolectric and reports what it shows. Any lists named
 * in the system property are first inserted through the provider, so the screen's loaders find
 * them. The screen class is read from the package's launch intent, and the activity is taken
 * through its whole start-up before the main looper is drained. It then prints the action bar
 * title, the text of each bound row of the first RecyclerView and each drawer menu title. Last, it
 * draws the decor view into a bitmap and saves it as a PNG.
 */
package com.ixtavel.android.shoppinglist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.data.ListsContract;

import static com.ixtavel.android.shoppinglist.TestData.findFirst;

/**
 * Starts the app as a launcher would, with Robolectric as the device: launches the manifest's
 * MAIN/LAUNCHER activity, prints what its screen shows and saves a picture of it as
 * target/start-screen.png. Run it with
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}; lists named in
 * {@code -Dstart.lists=Groceries,Hardware} are first inserted through the content provider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        final android.app.Application app = RuntimeEnvironment.getApplication();
        // With the property unset, the split yields one empty string, which the trim check skips;
        // "Groceries, Hardware" inserts "Groceries" and "Hardware".
        for (String title : System.getProperty("start.lists", "").split(",")) {
            if (!title.trim().isEmpty()) {
                final ContentValues values = new ContentValues();
                values.put("SLTITLE", title.trim());
                app.getContentResolver().insert(ListsContract.CONTENT_URI, values);
            }
        }
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create and resume, then makes the window visible, so
        // the views are attached before they are read.
        final Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // Runs the main-thread messages still queued after start-up, such as loader results, so
        // the rows are there when they are read.
        ShadowLooper.idleMainLooper();

        System.out.println("Screen: " + screen.getName());
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        final RecyclerView rows = findFirst(activity.getWindow().getDecorView(), RecyclerView.class);
        // Prints only the children the RecyclerView has bound at this moment; if the screen has no
        // RecyclerView, the loop is skipped.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            System.out.println("Row " + (i + 1) + ": " + texts(rows.getChildAt(i)));
        }
        final NavigationView drawer = findFirst(activity.getWindow().getDecorView(), NavigationView.class);
        final Menu items = drawer.getMenu();
        for (int i = 0; i < items.size(); i++) {
            System.out.println("Drawer: " + items.getItem(i).getTitle());
        }

        final View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so the decor view must already have
        // a measured size.
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Joins the visible, non-empty texts under a view, depth first, each as "[text] ". A row
     * holding "Milk" and a hidden "2" gives "[Milk] ". Only a TextView's own visibility is
     * checked, not its parents'.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            return view.getVisibility() == View.VISIBLE && text.length() > 0 ? "[" + text + "] " : "";
        }
        final StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
