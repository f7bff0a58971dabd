package com.dalvitro.sdk.image;

import com.dalvitro.sdk.zpl.ZplDitheredGraphics;

public final class Pixel {

    /**
     * '1' for a dark (printed) pixel, '0' for a light one: the grey of the dithering, below 128.
     */
    public static char toBitChar(int argb) {
        return ZplDitheredGraphics.convertByteToGrayscale(argb) < 0x80 ? '1' : '0';
    }
}
