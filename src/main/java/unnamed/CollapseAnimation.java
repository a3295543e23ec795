/*
 * Shrinks a view's layout height from its wrap-content height down to zero over the medium
 * animation time, then sets it to GONE. The height is measured once in the constructor against the
 * parent's width, so the view must already have a parent that has been laid out.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CollapseAnimation extends Animation {

    private View view;
    private int height;


    public CollapseAnimation(View view) {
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
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        } else {
            // Example: a height of 200 at time 0.25 gives 200 - 50 = 150.
            view.getLayoutParams().height = height - (int) (height * interpolatedTime);
            view.requestLayout();
        }
    }
}
