package com.dalvitro.sdk.zpl;

import com.dalvitro.sdk.image.PixelImage;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An image as a ZPL ^GFA graphic field, inside a format or standing alone.
 */
public abstract class ZplGraphics {

    protected final PixelImage pixels;

    public ZplGraphics(PixelImage pixels) {
        this.pixels = pixels;
    }

    /**
     * ^GFA,total,total,widthBytes, opened with ^XA when the graphic stands alone.
     */
    public String getBodyHeader(boolean insideFormat, int widthBytes, int total) {
        return (insideFormat ? "" : "^XA") + "^GFA," + total + "," + total + "," + widthBytes + ",";
    }

    public abstract String getZplCode(boolean insideFormat) throws IOException;

    public void writeTo(OutputStream out, boolean insideFormat) throws IOException {
        out.write(getZplCode(insideFormat).getBytes());
    }
}
