package dalravex.cardrec;

/**
 * Outcome of a card scan, as the DataCallBack receives it.
 */
public enum Status {
    SCAN_SUCCESS,
    SCAN_FAILED,
    SCAN_CANCEL
}
