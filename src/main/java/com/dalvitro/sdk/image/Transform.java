package com.dalvitro.sdk.image;

public interface Transform {

    /**
     * @param source image
     * @return new or old image
     */
    public PixelImage apply(PixelImage image);

}
