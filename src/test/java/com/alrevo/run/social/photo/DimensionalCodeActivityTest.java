/*
 * Builds DimensionalCodeActivity with an int extra and checks which drawable resource its code
 * ImageView was made from, read through Robolectric's drawable shadow.
 */
package com.alrevo.run.social.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import com.alrevo.run.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share-a-code screen shows the code its "dimensional_code" extra names. */
@RunWith(RobolectricTestRunner.class)
public class DimensionalCodeActivityTest {
    @Test
    public void showsTheChosenCode() {
        DimensionalCodeActivity a = Robolectric.buildActivity(DimensionalCodeActivity.class,
                new Intent().putExtra("dimensional_code", 2)).setup().get();
        ImageView code = a.findViewById(R.id.share_dimensional_code);
        // The extra value 2 is expected to select ic_share_culture.
        assertEquals(R.drawable.ic_share_culture, shadowOf(code.getDrawable()).getCreatedFromResId());
    }
}
