package dalravex.dom;

/**
 * 证件第几页，表示正面还是反面
 */
public enum EXIDCardPage {
    /**
     * 证件第一页
     */
    EXIDCARDFACE,
    /**
     * 证件第二页
     */
    EXIDCARDBACK
}
