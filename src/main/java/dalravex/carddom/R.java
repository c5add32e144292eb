package dalravex.carddom;

public final class R {

    public static final class xml {
        public static final int file_paths=dalravex.dom.R.xml.file_paths;
    }
}
