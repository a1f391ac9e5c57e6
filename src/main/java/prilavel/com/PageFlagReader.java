package prilavel.com;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class PageFlagReader {

    /**
     * The default is kept only when opening or reading the resource throws before flags is
     * replaced.
     */
    private byte[] flags = {1, 1};

    public PageFlagReader() {
        InputStream stream = null;
        try {
            stream = this.getClass().getResourceAsStream("/mth.da/3/info");
            // Read to the end: available() and a single read may both stop short of the file.
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            int b;
            while ((b = stream.read()) != -1) {
                read.write(b);
            }
            flags = read.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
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
