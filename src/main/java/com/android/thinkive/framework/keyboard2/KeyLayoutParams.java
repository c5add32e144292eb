package com.android.thinkive.framework.keyboard2;

import android.view.ViewGroup;

/**
 * Where a key sits in KeyContentView: its cell (x, y, cellWidth, cellHeight) and the padding
 * between the cell and the key; width and height are the key's own size.
 */
public class KeyLayoutParams extends ViewGroup.LayoutParams {
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int cellWidth;
    public int cellHeight;
    public int x;
    public int y;

    public KeyLayoutParams(int width, int height) {
        super(width, height);
    }
}
