package prilavel.com;

/**
 * Turns typed text into bytes for the title font.
 */
final class TextCodec {

    private TextCodec() {
    }

    /**
     * Each character of s as one byte in the font's own codes, those of the keypad tables:
     * letters of either case -111 ('a') to -86, digits -85 ('0') to -76, a space -33 and a line
     * break -32; any other character as its low byte.
     */
    static byte[] encode(String s) {
        byte[] bytes = new byte[s.length()];
        for (int i = 0; i < bytes.length; i++) {
            char c = s.charAt(i);
            if (c >= 'A' && c <= 'Z') {
                c += 'a' - 'A';
            }
            if (c >= 'a' && c <= 'z') {
                bytes[i] = (byte) (c - 'a' - 111);
            } else if (c >= '0' && c <= '9') {
                bytes[i] = (byte) (c - '0' - 85);
            } else if (c == ' ') {
                bytes[i] = -33;
            } else if (c == '\n') {
                bytes[i] = -32;
            } else {
                bytes[i] = (byte) c;
            }
        }
        return bytes;
    }
}
