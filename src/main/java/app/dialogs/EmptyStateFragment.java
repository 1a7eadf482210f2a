/*
 * Inflates the no_data layout and fills its title and subtitle views from fixed string resources,
 * giving a static empty-list screen.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtavel.android.shoppinglist.R;

public class EmptyStateFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, attributes on the layout's root that need a parent, such as its layout
        // sizes, are not applied.
        View view = inflater.inflate(R.layout.no_data,
                null);
        ((TextView)view.findViewById(R.id.title)).setText(R.string.mybarcode_list_no_data_title);
        ((TextView)view.findViewById(R.id.subtitle)).setText(R.string.mybarcode_list_no_data_subtitle);
        return view;
    }
}
