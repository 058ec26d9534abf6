// Stand-in for the ERP platform: an image file on disk.
package com.zaldator.core.share.dto.ge;

public class ImageDto {
    private final String path;
    private final String fileName;

    public ImageDto(String path, String fileName) {
        this.path = path;
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }
}
