/*
 * Describes a skin image file by index, asset path and name.
 */
package com.brirafen.itzy.Skin;

public class SkinImage {

    public int fileIdx;

    public String filePath;

    public String fileName;
}
