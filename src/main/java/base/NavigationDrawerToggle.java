package base;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixtavel.android.shoppinglist.R;

/**
 * Ties the navigation drawer to the action bar's home button: shows the drawer indicator and
 * rebuilds the options menu whenever the drawer opens or closes.
 */
public class NavigationDrawerToggle extends ActionBarDrawerToggle {

    public final Activity activity;

    public NavigationDrawerToggle(Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        this.activity = activity;
        // The action bar is in place by now, so the indicator can be shown at once.
        syncState();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        activity.invalidateOptionsMenu();
    }
}
