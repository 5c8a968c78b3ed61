/*
 * Builds the guide screen and checks that its pager has two pages, that both are already laid out
 * as child views, and that each is an image.
 */
package com.syberen.werow.main;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 2: the guide pager holds one image page per guide image. */
public class GuideActivityTest extends JobSupport {

    @Test
    public void pagerHoldsOnePagePerGuideImage() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // A child count of 2 means both pages were instantiated at once, not only the first.
        assertEquals(2, pager.getChildCount());
        assertTrue(pager.getChildAt(0) instanceof ImageView && pager.getChildAt(1) instanceof ImageView);
    }
}
