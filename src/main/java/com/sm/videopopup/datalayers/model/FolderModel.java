package com.sm.videopopup.datalayers.model;

import java.io.Serializable;

/**
 * One MediaStore video bucket: its id, display name and the path of one of its videos (used as
 * the thumbnail).
 */
public class FolderModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String bucketImagesId;
    public String bucketImagesName;
    public String absolutePathOfImage;

    public FolderModel(String bucketImagesId, String bucketImagesName, String absolutePathOfImage) {
        this.bucketImagesId = bucketImagesId;
        this.bucketImagesName = bucketImagesName;
        this.absolutePathOfImage = absolutePathOfImage;
    }

    public String getBucketImagesName() {
        return bucketImagesName;
    }

    public String getAbsolutePathOfImage() {
        return absolutePathOfImage;
    }
}
