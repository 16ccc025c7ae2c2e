/*
 * Pairs a folder name with its image paths; the list reference is kept as passed, so later changes
 * by whoever built it show through getPaths.
 */
package smc.ng.activity.photo.album;

import java.util.ArrayList;

/**
 * 相册文件夹
 */
public class PhotoFolder {
    // 为 null 时表示全部图片
    private String folderName;
    private ArrayList<String> paths;

    public PhotoFolder(final String folderName, final ArrayList<String> paths) {
        this.folderName = folderName;
        this.paths = paths;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(final String folderName) {
        this.folderName = folderName;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }
}
