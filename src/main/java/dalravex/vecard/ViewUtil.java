package dalravex.vecard;

/**
 * Looks up the scan page's resources by name in the host app (see carddom.ViewUtil).
 */
class ViewUtil extends dalravex.carddom.ViewUtil {

    static int getResourseIdByName(String packageName, String type, String name) {
        return getResourseIdByName(VEManager.getInstance().getAppContext(), packageName, type, name);
    }
}
