package lib.setup;

/**
 * Plain stand-in for the start-up library setup the application calls: it records its settings
 * and installs nothing.
 */
public class LibrarySetup {
    private int mode;
    private boolean debug;

    public static LibrarySetup builder() {
        return new LibrarySetup();
    }

    public LibrarySetup mode(int mode) {
        this.mode = mode;
        return this;
    }

    public LibrarySetup debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public void install() {
    }
}
