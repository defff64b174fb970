package base;

import android.app.Application;

/** Common base of the app's Application classes. */
public abstract class BaseApplication extends Application {
}
