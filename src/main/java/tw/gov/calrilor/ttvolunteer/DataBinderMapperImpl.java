/*
 * Data-binding mapper for this module that declares no binding layouts of its own. It lists the
 * base adapters mapper as a dependency for the data-binding runtime to consult. Its own
 * getDataBinder methods return null, and getLayoutId returns 0 for tags not in IdMap. The only
 * binding variable name is "_all" for ID 0.
 */
package tw.gov.calrilor.ttvolunteer;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Empty and never written here, so get() returns 0 for every layout ID and the tag checks
     * below never throw.
     */
    private static final SparseIntArray tagRequired = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns null for any ID other than 0.
        return KeyNames.names.get(localId);
    }

    @Override
    public ViewDataBinding getDataBinder(
            DataBindingComponent bindingComponent, View view, int layoutId) {
        if (tagRequired.get(layoutId) > 0) {
            if(view.getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Null or empty view arrays return null before views[0] is read.
        if (views == null || views.length == 0) {
            return null;
        }
        if (tagRequired.get(layoutId) > 0) {
            if(views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Returns 0 for a null tag or an unknown one, since the map lookup returns null for an
        // unknown tag.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = IdMap.ids.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    public static class IdMap {

        public static final HashMap<String, Integer> ids = new HashMap<String, Integer>(0);

        private IdMap() {
        }
    }

    public static class KeyNames {

        public static final SparseArray<String> names = new SparseArray<String>(1);

        static {
            names.put(0, "_all");
        }

        private KeyNames() {
        }
    }
}
