/*
 * Moves a view toward a fixed limit in steps, either by changing its top padding or by changing
 * its layout height, and reports each step to an optional SlideListener. Each slide call moves a
 * running offset by slideRange, lowering it when expanded is true and raising it otherwise. Once
 * the offset passes maxSlide, the view snaps to baseSize minus or plus maxSlide and the panel is
 * marked opened. After that, further calls only notify the listener again. SlidePoller calls slide
 * on a timer until every panel returns true.
 */
package app.listener2;

import android.view.View;

public class SlidePanel {
    /**
     * Step size for each slide call, in the same units as the padding or height. It is public, so
     * callers can change it between steps.
     */
    public int slideRange = 50;
    private int maxSlide;
    /**
     * Starting top padding or layout height, captured once in the constructor. Every later
     * position is measured from it.
     */
    private int baseSize;
    private int offset = 0;
    private View target = null;
    private boolean expanded = true;
    private boolean usePadding = true;
    /**
     * Public, so a caller can set it to true to make the next slide call finish at once without
     * moving the view.
     */
    public boolean opened = false;
    private boolean animated = true;
    public SlideListener listener = null;

    /**
     * Reads the starting size once, so any padding or height set on the view after construction is
     * not taken into account.
     */
    public SlidePanel(int maxSlide, View target, boolean expanded, boolean usePadding) {
        this.maxSlide = maxSlide;
        if (usePadding) {
            this.baseSize = target.getPaddingTop();
        } else {
            this.baseSize = target.getLayoutParams().height;
        }

        this.target = target;
        this.expanded = expanded;
        this.usePadding = usePadding;
    }

    // Advances the slide by one step; returns true once the full range has been reached.
    public boolean slide() {
        // Once opened, the view no longer moves, and each call only fires onSlideOpened again.
        if (this.opened) {
            if (this.listener != null) {
                this.listener.onSlideOpened(this.target);
            }

            return true;
        } else {
            if (this.expanded) {
                this.offset -= this.slideRange;
            } else {
                this.offset += this.slideRange;
            }

            // Example with slideRange 50, maxSlide 120 and expanded true: the offset goes -50,
            // -100, -150. The third call passes 120, so the view snaps to baseSize - 120 rather
            // than baseSize - 150.
            if (Math.abs(this.offset) > this.maxSlide) {
                if (this.expanded && this.usePadding) {
                    if (this.animated) {
                        this.target.setPadding(0, this.baseSize - this.maxSlide, 0, 0);
                    } else {
                        this.target.setY((float)(this.baseSize - this.maxSlide));
                    }
                } else if (!this.expanded && this.usePadding) {
                    if (this.animated) {
                        this.target.setPadding(0, this.baseSize + this.maxSlide, 0, 0);
                    } else {
                        this.target.setY((float)(this.baseSize + this.maxSlide));
                    }
                } else if (this.expanded && !this.usePadding) {
                    this.target.getLayoutParams().height = this.baseSize - this.maxSlide;
                } else if (!this.expanded && !this.usePadding) {
                    this.target.getLayoutParams().height = this.baseSize + this.maxSlide;
                }

                // opened is set before the listeners run, so a listener that reads this public
                // field already sees the final state.
                this.opened = true;
                if (this.listener != null) {
                    this.listener.onSlideChanged(this.target);
                }

                if (this.listener != null) {
                    this.listener.onSlideOpened(this.target);
                }
            } else {
                // Within range the padding follows the offset exactly. For example, baseSize 200
                // with offset -100 gives a top padding of 100.
                if (this.usePadding) {
                    if (this.animated) {
                        this.target.setPadding(0, this.baseSize + this.offset, 0, 0);
                    } else {
                        this.target.setY((float)(this.baseSize + this.maxSlide));
                    }
                } else {
                    this.target.getLayoutParams().height = this.baseSize + this.offset;
                }

                this.opened = false;
                if (this.listener != null) {
                    this.listener.onSlideChanged(this.target);
                }
            }

            // Returns false while still in range, and SlidePoller counts that as unfinished.
            return this.opened;
        }
    }
}
