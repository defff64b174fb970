package app.ui.adapter;

import android.content.Context;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * Scroller that ignores the requested duration. Every scroll uses the fixed duration (default 2000
 * ms), or 0 when instantScroll is set.
 */
public class FixedSpeedScroller extends Scroller {

    private int duration = 2000;
    private boolean instantScroll = false;
    
    public FixedSpeedScroller(Context context) {
        super(context);
    }
    
    // Swaps the pager's internal scroller for this one via reflection
    public void replaceScroller(ViewPager viewPager) {
       try {
           // The private ViewPager scroller field ("mScroller", or "j" when renamed) is replaced. If
           // neither is found, the exception is printed and the pager keeps its own scroller.
           Field viewPagerField;
           try {
               viewPagerField = ViewPager.class.getDeclaredField("mScroller");
           } catch (NoSuchFieldException notFound) {
               viewPagerField = ViewPager.class.getDeclaredField("j");
           }
           viewPagerField.setAccessible(true);
           viewPagerField.set(viewPager, this);
       } catch (Exception e) {
           e.printStackTrace();
       }
   }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration argument is discarded in favour of the fixed one.
        if(instantScroll)
            super.startScroll(startX, startY, dx, dy, 0);
        else
            super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        if(instantScroll)
            super.startScroll(startX, startY, dx, dy, 0);
        else
            super.startScroll(startX, startY, dx, dy, this.duration);
    }
    
    /**
     * Affects only scrolls started after this call.
     */
    public void setDuration(int dur){
        duration = dur;
    }
}
