/*
 * View helpers tied to the application context: dp-to-pixel conversion, height-animated expand and
 * collapse over 250 ms, and hiding the soft keyboard. toggleExpandCollapse picks expand or
 * collapse from the current visibility. expand measures the view's natural height and grows it
 * from one pixel, while collapse shrinks it from its last measured height and finally hides it.
 */
package jalrira.com.imworking.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jalrira.com.imworking.SharedApp;

public class UiUtils {

    /**
     * Truncates rather than rounds: 3 dp at density 1.5 gives 4.5, returned as 4.
     */
    static public int fromDpToPixel(int dp) {
        float density = SharedApp.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Returns true when it started expanding and false when collapsing; only GONE counts as
     * collapsed, so an INVISIBLE view is sent to collapse.
     */
    public static boolean toggleExpandCollapse(View entriesContainer) {
        if (entriesContainer.getVisibility() == View.GONE) {
            expand(entriesContainer);
            return true;
        } else {
            collapse(entriesContainer);
            return false;
        }
    }

    public static void expand(final View v) {
        // Measures with no size limits to learn the content's full height before the view is
        // shown.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Grows linearly, so a 200 px target at 0.5 gives 100 px; on the last frame the
                // height becomes WRAP_CONTENT so later content changes can resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(250);
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // A view that is already hidden is left alone, so repeated collapses do nothing.
        if(v.getVisibility() == View.GONE) return;

        // Relies on an earlier measure, as from a layout pass, for the shrink to start from the
        // height shown on screen.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    // Shrinks linearly: 200 px at 0.25 becomes 150 px. The final frame only hides
                    // the view and leaves the last height set; expand overwrites it when the view
                    // is shown again.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(250);
        v.startAnimation(a);
    }

    /**
     * Uses the application context's input method service with the field's window token; flag 0
     * asks for no special hide behavior.
     */
    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) SharedApp.getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
