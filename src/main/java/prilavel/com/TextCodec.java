package prilavel.com;

/**
 * Turns typed text into bytes for the title font.
 */
final class TextCodec {

    private TextCodec() {
    }

    /**
     * Each character of s as one byte.
     */
    static byte[] encode(String s) {
        byte[] bytes = new byte[s.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) s.charAt(i);
        }
        return bytes;
    }
}
