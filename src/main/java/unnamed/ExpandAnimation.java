/*
 * Grows a view from zero to its wrap-content height over the medium animation time, and makes it
 * VISIBLE on the first frame. The target height is measured once in the constructor against the
 * parent's width, so the view must already have a parent that has been laid out.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation extends Animation {

    private View view;
    private int height;


    public ExpandAnimation(View view) {
        super();

        this.view = view;
        // The full width of the parent, and the height that the content wraps to.
        this.view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        this.height = this.view.getMeasuredHeight();
        this.setDuration(this.view.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime == 0) {
            view.setVisibility(View.VISIBLE);
        }
        // Example: a height of 200 at time 0.25 gives 50, and at time 1 the view ends at exactly
        // 200.
        view.getLayoutParams().height = (int) (height * interpolatedTime);
        view.requestLayout();
    }
}
