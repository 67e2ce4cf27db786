/*
 * Plain holder for a file's name, path, id and size, filled through its setters. The fields are
 * package-private, so classes in this package can also read and write them directly without the
 * accessors.
 */
package com.velreria.hongdou.entity;

public class FileInfo {
    String fileName;
    String filePath;
    String id;
    int size;

    public FileInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String pId) {
        id = pId;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int pSize) {
        size = pSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String pFileName) {
        fileName = pFileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String pFilePath) {
        filePath = pFilePath;
    }

    /**
     * Quotes every field, size included, so a size of 42 prints as size='42'.
     */
    @Override
    public String toString() {
        return "FileInfo{" +
                "fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", id='" + id + '\'' +
                ", size='" + size + '\'' +
                '}';
    }
}
