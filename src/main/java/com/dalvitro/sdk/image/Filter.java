package com.dalvitro.sdk.image;

public interface Filter {

    /**
     * Do pixel transformation
     * @param rgb source rgb pixel
     * @return transformed pixel
     */
    public int pixel(int rgb);

}
