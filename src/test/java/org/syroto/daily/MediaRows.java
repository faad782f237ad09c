package org.syroto.daily;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;
import java.util.concurrent.Callable;

/** Waits for what the started app shows and finds its feed rows. */
final class MediaRows {
    private MediaRows() {
    }

    /** Lets the app run until probe gives a value other than null or false, at most five seconds. */
    static <T> T await(Callable<T> probe) throws Exception {
        T value = null;
        for (int i = 0; i < 100 && (value == null || Boolean.FALSE.equals(value)); i++) {
            Screen.settle(50);
            value = probe.call();
        }
        return value;
    }

    /** The first feed fragment of the type (depth first: the cast tab's first category), once shown. */
    static RecyclerView feed(MainActivity activity, Class<? extends Fragment> type) throws Exception {
        Fragment page = await(() -> find(activity.getSupportFragmentManager().getFragments(), type));
        return page.getView().findViewById(R.id.recyclerView);
    }

    private static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment fragment : fragments) {
            Fragment found = type.isInstance(fragment) ? fragment
                    : fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The feed's first row, once loaded. */
    static View firstRow(RecyclerView feed) throws Exception {
        return await(() -> feed.findViewHolderForAdapterPosition(0) == null ? null
                : feed.findViewHolderForAdapterPosition(0).itemView);
    }
}
