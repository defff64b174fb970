/*
 * Base type for the car animation views that PreviewPlayer hosts: load prepares frames and
 * placement, start and stop drive playback, and the listener hears when playback ends.
 */
package animation.car;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public abstract class AnimationView extends View {
    public AnimationView(Context context) {
		super(context);
	}
    
    public abstract boolean isPlaying();

    public abstract void load(ArrayList<String> tags,int top, int height);

	public abstract void start();

	public abstract void stop();

    public abstract void setListener(CloseListener listener);
}
