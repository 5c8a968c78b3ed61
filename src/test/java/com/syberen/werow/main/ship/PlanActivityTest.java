/*
 * Tests the plan form, which takes a target distance, calories and time. fill types the three
 * values and taps submit. In-range targets start StartActivity with the values as typed in extras
 * and finish the form. A target out of range toasts its own tip and starts nothing.
 */
package com.syberen.werow.main.ship;

import android.content.Intent;
import android.widget.EditText;

import com.syberen.werow.JobSupport;
import com.syberen.werow.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 26: targets in range start the session with them; each target out of range shows its own tip. */
public class PlanActivityTest extends JobSupport {

    @Test
    public void targetsInRangeStartTheSession() {
        // The calories field is left empty, which still passes, and its empty text is forwarded
        // unchanged.
        PlanActivity plan = fill("500", "", "600");
        Intent start = shadowOf(plan).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("500", start.getStringExtra("kTrainDistance"));
        assertEquals("", start.getStringExtra("kTrainHot"));
        assertEquals("600", start.getStringExtra("kTrainTime"));
        assertTrue(plan.isFinishing());
    }

    @Test
    public void eachTargetOutOfRangeShowsItsTip() {
        // Each case puts one field out of range. 99 m is too short, and so is an 11-digit
        // distance. In case 2, 100000 m passes and 10001 calories fails. In case 3, 10 calories
        // passes and 601 s fails, while 600 s passed in the test above.
        String[][] cases = {
                {"99", "", ""}, {"100000", "10001", ""}, {"", "10", "601"}, {"12345678901", "", ""},
        };
        int[] tips = {R.string.plan_one_tip, R.string.plan_two_tip, R.string.plan_three_tip, R.string.plan_one_tip};
        for (int i = 0; i < cases.length; i++) {
            PlanActivity plan = fill(cases[i][0], cases[i][1], cases[i][2]);
            assertEquals(plan.getString(tips[i]), toast());
            assertNull(shadowOf(plan).getNextStartedActivity());
        }
    }

    /**
     * Builds a fresh form each time, so no earlier case's text or started intent carries over.
     */
    private static PlanActivity fill(String distance, String calories, String secs) {
        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
        ((EditText) plan.findViewById(R.id.plan_one_et)).setText(distance);
        ((EditText) plan.findViewById(R.id.plan_two_et)).setText(calories);
        ((EditText) plan.findViewById(R.id.plan_three_et)).setText(secs);
        plan.findViewById(R.id.plan_submit_bt).performClick();
        return plan;
    }
}
