// Stand-in for the ZBar image: a camera frame handed to the scanner (format "Y800": 8-bit luminance first).
package net.sourceforge.zbar;

/**
 * A frame to scan: size, pixel format and data.
 */
public class Image {
    private final int width;
    private final int height;
    private final String format;
    private byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFormat() {
        return format;
    }

    public byte[] getData() {
        return data;
    }
}
