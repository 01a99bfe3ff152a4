/*
 * Checks that AnimalListAdapter.pickImageResource picks a sound's picture from the keyword array
 * in resources. The keywords are tried in their array order, not in the order the words appear in
 * the name.
 */
package com.norriren.animalsoundslite;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimalListAdapterTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();
    private final String[] keywords = res.getStringArray(R.array.imageBlocks);

    private int picture(String name) {
        return AnimalListAdapter.pickImageResource(name, keywords);
    }

    @Test
    public void pictureComesFromTheFirstKeywordInCheckOrder() {
        assertEquals(R.drawable.grizzly_bear, picture("Grizzly Bear"));
        assertEquals(R.drawable.duck_drake, picture("Mallard Drake Duck"));
        assertEquals(R.drawable.guinea_pig, picture("Guinea Pig"));
        // "Pig Frog" gets the frog picture although "Pig" comes first in the name. "Unknown"
        // matches nothing and still gets a picture, here the coyote one.
        assertEquals(R.drawable.frog, picture("Pig Frog"));
        assertEquals(R.drawable.cat, picture("Wild cat"));
        assertEquals(R.drawable.sunset_birds, picture("Flock of birds at dusk"));
        assertEquals(R.drawable.coyote, picture("Coyote Elephant"));
        assertEquals(R.drawable.coyote, picture("Unknown"));
    }
}
