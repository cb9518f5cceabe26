package cz.mivavel.mtkepogpsfixer;

import android.app.Application;
import android.content.Context;

/**
 * The application; hands its context to classes that have none of their own.
 */
public class App extends Application {

    private static Context context;

    public App() {
        // Set on construction: the manifest's receivers are created before onCreate, and
        // NotificationAlarm's constructor already asks for the context.
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
