package prilavel.com;

import java.io.InputStream;

public final class PageFlagReader {

    /**
     * The default is kept only when opening the resource throws before flags is replaced.
     */
    private byte[] flags = {1, 1};

    public PageFlagReader() {
        try {
            InputStream stream = this.getClass().getResourceAsStream("/mth.da/3/info");
            flags = new byte[stream.available()];
            stream.read(flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean isPageEnabled(int pageNumber) {

        System.out.println(" page Num " + pageNumber);
        // pageNumber is 1-based.
        if (flags[pageNumber - 1] == 1) {
            return true;
        }

        return false;
    }
}
