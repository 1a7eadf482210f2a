package base;

import android.content.Intent;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.ixtavel.android.shoppinglist.R;
import com.ixtavel.android.shoppinglist.ui.activities.AboutActivity;
import com.ixtavel.android.shoppinglist.ui.activities.CategoryListActivity;
import com.ixtavel.android.shoppinglist.ui.activities.MyBarcodeListActivity;
import com.ixtavel.android.shoppinglist.ui.activities.PreferencesActivity;
import com.ixtavel.android.shoppinglist.ui.activities.ShoppingListActivity;
import com.ixtavel.android.shoppinglist.ui.activities.ThemeListActivity;
import com.ixtavel.android.shoppinglist.ui.activities.UnitTypesListActivity;
import com.ixtavel.android.shoppinglist.ui.activities.backup.BackupActivity;
import com.ixtavel.android.shoppinglist.ui.activities.products.ProductListActivity;
import com.ixtavel.android.shoppinglist.ui.activities.sync.MembersActivity;

import app.db.AppUtils;

/**
 * Opens the screen of the navigation drawer item that was tapped, then closes the drawer.
 */
public final class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {

    public final ShoppingListActivity activity;

    public NavigationItemListener(ShoppingListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The lists are the screen the drawer belongs to, so that item only closes the drawer and
        // stays marked; the other items open their screens and leave the mark where it was.
        boolean markItem = false;
        if (id == R.id.nav_lists) {
            markItem = true;
        } else if (id == R.id.nav_products) {
            open(ProductListActivity.class);
        } else if (id == R.id.nav_categories) {
            open(CategoryListActivity.class);
        } else if (id == R.id.nav_unit_types) {
            open(UnitTypesListActivity.class);
        } else if (id == R.id.nav_my_barcodes) {
            open(MyBarcodeListActivity.class);
        } else if (id == R.id.nav_devices) {
            open(MembersActivity.class);
        } else if (id == R.id.nav_backup) {
            open(BackupActivity.class);
        } else if (id == R.id.nav_themes) {
            open(ThemeListActivity.class);
        } else if (id == R.id.nav_preferences) {
            open(PreferencesActivity.class);
        } else if (id == R.id.nav_tips) {
            ShoppingListActivity.showTipDialog(activity);
        } else if (id == R.id.nav_about) {
            AppUtils.openAbout(activity);
        } else {
            return false;
        }
        if (activity.drawerLayout != null) {
            activity.drawerLayout.closeDrawer(GravityCompat.START);
        }
        return markItem;
    }

    private void open(Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
    }
}
