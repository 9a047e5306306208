package tw.gov.calrilor.ttvolunteer;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import b.o.j_2;
import b.o.k;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends j_2 {

    private static final SparseIntArray tagRequired = new SparseIntArray(0);

    @Override
    public List<j_2> a() {
        ArrayList<j_2> result = new ArrayList<j_2>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public String b(int localId) {
        return KeyNames.names.get(localId);
    }

    @Override
    public ViewDataBinding c(
            k bindingComponent, View view, int layoutId) {
        if (tagRequired.get(layoutId) > 0) {
            if(view.getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding d(k bindingComponent, View[] views, int layoutId) {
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
    public int e(String tag) {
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
