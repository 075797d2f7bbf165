/*
 * Each test builds an AspectRatioImageView from Robolectric attributes and gives it a drawable
 * with a chosen intrinsic size. It then measures the view with exact specs and checks the measured
 * size against the expected scaling.
 */
package com.weldalix.ostsinetroncintayanghilangterbaru;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: the view in a sized box, measured, printing the size it takes.
 */
@RunWith(RobolectricTestRunner.class)
public class AspectRatioImageViewTest {
    /**
     * ShapeDrawable lets the test choose the intrinsic size the view scales from.
     */
    private static Drawable drawable(int width, int height) {
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(height);
        return drawable;
    }

    /**
     * Measures the view filling a box of the given size (match_parent) and returns "widthxheight".
     */
    private static String measure(String fix, String ratio, Drawable drawable, int boxWidth,
                                  int boxHeight) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fixDimension, fix);
        FrameLayout box = new FrameLayout(RuntimeEnvironment.getApplication());
        // Only when a ratio is given does the box get the id R.id.recycler and fixed layout
        // params. The view then takes that box as its anchor, with the same width and height
        // ratio.
        if (ratio != null) {
            box.setId(R.id.recycler);
            box.setLayoutParams(new FrameLayout.LayoutParams(boxWidth, boxHeight));
            attrs.addAttribute(R.attr.anchorId, "@id/recycler")
                    .addAttribute(R.attr.widthRatio, ratio).addAttribute(R.attr.heightRatio, ratio);
        }
        AspectRatioImageView view = new AspectRatioImageView(RuntimeEnvironment.getApplication(),
                attrs.build());
        view.setImageDrawable(drawable);
        box.addView(view);
        // The view is measured directly with exact specs of the box size rather than through the
        // box's layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(boxWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(boxHeight, View.MeasureSpec.EXACTLY));
        String size = view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
        System.out.println("fix " + fix + (ratio != null ? ", anchor ratio " + ratio : "") + ": "
                + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight()
                + " drawable in a " + boxWidth + "x" + boxHeight + " box -> " + size);
        return size;
    }

    @Test
    public void fixingBothWaysTakesTheSmallerScale() {
        // 300/100 gives 3 and 400/200 gives 2, so the smaller scale, 2, turns 100x200 into
        // 200x400.
        assertEquals("200x400", measure("width|height", null, drawable(100, 200), 300, 400));
    }

    @Test
    public void fixingOneSideFollowsTheOther() {
        // With width fixed at 300, 100x50 scales by 3 to 300x150; with height fixed at 400,
        // 100x200 scales by 2 to 200x400.
        assertEquals("300x150", measure("width", null, drawable(100, 50), 300, 400));
        assertEquals("200x400", measure("height", null, drawable(100, 200), 300, 400));
    }

    @Test
    public void anAnchorRatioCapsTheBox() {
        // The expected 100x200 matches half the 300x400 box, 150x200, with the smaller scale
        // min(1.5, 1) = 1.
        assertEquals("100x200", measure("width|height", "0.5", drawable(100, 200), 300, 400));
    }

    @Test
    public void anAnchorThatIsNoAncestorInAWindowLeavesTheLimits() {
        // Set as the activity's content, the view has no ancestor with id R.id.recycler, so the
        // expected width of 200 is the same as with no anchor.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AspectRatioImageView view = new AspectRatioImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fixDimension, "width|height")
                .addAttribute(R.attr.anchorId, "@id/recycler")
                .addAttribute(R.attr.widthRatio, "0.5").build());
        view.setImageDrawable(drawable(100, 200));
        activity.setContentView(view);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertEquals(200, view.getMeasuredWidth());
    }

    @Test
    public void aDrawableWithNoSizeFallsBackToTheDefault() {
        // ColorDrawable has no intrinsic size, so the view is expected to take the whole box.
        assertEquals("300x400", measure("width|height", null, new ColorDrawable(), 300, 400));
    }
}
