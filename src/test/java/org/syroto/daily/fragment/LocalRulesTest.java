/*
 * Checks CastTabFragment.mergeCategories on plain lists. Categories get numbered names, and after
 * the merge the names of both lists are joined into one string and compared.
 */
package org.syroto.daily.fragment;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.syroto.daily.model.Category;
import org.syroto.daily.model.CategoryBuilder;

@RunWith(RobolectricTestRunner.class)
public class LocalRulesTest {

    /** mergeCategories: online renames, removals and new ones; my ones filled up towards six from the others; a first run takes all. */
    @Test
    public void mergeCategoriesFollowsTheOnlineList() {
        List<Category> my = categories("saved", 1, 2, 3);
        List<Category> other = categories("saved", 4, 5, 8);
        new CastTabFragment().mergeCategories(my, other, categories("online", 1, 3, 4, 5, 6, 7));
        // Expected: ids 2 and 8, absent online, are dropped. 1 and 3 keep their places under
        // online names, and the new 6 and 7 follow. Then 4 and 5 move over from other to bring my
        // to six, which leaves other empty.
        assertEquals("online1 online3 online6 online7 online4 online5 /", names(my) + " /" + names(other));

        // An empty my is the first run. The three online categories go to my in online order, and
        // the saved 2 leaves other.
        my = new ArrayList<>();
        other = categories("saved", 2);
        new CastTabFragment().mergeCategories(my, other, categories("online", 1, 2, 3));
        assertEquals("online1 online2 online3 /", names(my) + " /" + names(other));
    }

    private static List<Category> categories(String name, int... ids) {
        List<Category> categories = new ArrayList<>();
        for (int id : ids) {
            categories.add(new CategoryBuilder().setId(id).setName(name + id).build());
        }
        return categories;
    }

    private static String names(List<Category> categories) {
        StringBuilder names = new StringBuilder();
        for (Category category : categories) {
            // A space goes before every name but the first, so an empty list gives "" and the
            // expected string then ends in " /".
            names.append(names.length() > 0 ? " " : "").append(category.name);
        }
        return names.toString();
    }
}
