package dalravex.cardrec;

/**
 * Looks up the scan page's resources by name in the host app (see carddom.ViewUtil).
 */
class ViewUtil extends dalravex.carddom.ViewUtil {

    static int getResourseIdByName(String type, String name) {
        return getResourseIdByName(RecCardManager.getInstance().getAppContext(), null, type, name);
    }
}
