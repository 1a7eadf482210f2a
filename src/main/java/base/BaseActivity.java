package base;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixtavel.android.shoppinglist.R;

/**
 * Base of the app's screens: applies the colour theme chosen on the themes screen and puts a
 * layout's Toolbar in place of the action bar.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be in place before any view is inflated. 3 is the default theme.
        final SharedPreferences settings = getSharedPreferences("FFShoppingListSettings", MODE_PRIVATE);
        final int activeTheme = settings.getInt("active_theme", 3);
        getTheme().applyStyle(activeTheme == 1 ? R.style.AppTheme_1 : R.style.AppTheme_3, true);
        super.onCreate(savedInstanceState);
    }

    /** Makes the toolbar of the layout this activity's action bar. */
    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
