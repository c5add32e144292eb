package dalravex.carddom;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Looks up the SDK's resources by name in the host app, so the SDK carries no R of its own.
 */
public class ViewUtil {

    /** 0 when there is no context or no such resource; a null package means the app's own. */
    protected static int getResourseIdByName(Context context, String packageName, String type, String name) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, packageName != null ? packageName : context.getPackageName());
    }

    static int getResourseIdByName(String packageName, String type, String name) {
        return getResourseIdByName(DomCardManager.getInstance().getAppContext(), packageName, type, name);
    }

    public static Rect rectGivenCenter(Point center, float width, float height) {
        int l = (int) (center.x - width / 2), t = (int) (center.y - height / 2);
        return new Rect(l, t, l + (int) width, t + (int) height);
    }
}
