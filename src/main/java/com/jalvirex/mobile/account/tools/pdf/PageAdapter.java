/*
 * Supplies a list of PDF pages as views: the row count is the document's page count, and each row
 * is a PdfPageView showing the page at its position. Views are reused, and a reused view is only
 * given a new page index.
 */
package com.jalvirex.mobile.account.tools.pdf;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.vudroid.pdfdroid.codec.PdfDocument;

public class PageAdapter extends BaseAdapter {

    Context context;
    PdfParseManager manager;
    PdfDocument document;
    String pdfPath;

    public PageAdapter(Context context, PdfParseManager manager, PdfDocument pdfDocument, String path) {
        this.context = context;
        this.manager = manager;
        document = pdfDocument;
        pdfPath = path;
    }

    @Override
    public int getCount() {
        // A null document yields zero rows.
        return document == null ? 0 : document.getPageCount();
    }

    @Override
    public String getItem(int position) {
        // Rows are identified by position only; no item data is exposed.
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final PdfPageView pdfPageView;
        if (view == null) {
            // A new view is sized from the parent's dimensions at creation time; reused views keep
            // that first size.
            int width = parent.getWidth();
            int height = parent.getHeight();
            Point viewSize = new Point(width, height);
            Log.v("PageAdapter", "width = "+viewSize);
            pdfPageView = new PdfPageView(context, manager, viewSize);
            pdfPageView.setPdfPath(pdfPath);
        } else {
            pdfPageView = (PdfPageView) view;
        }
        // Runs for new and reused views alike, rebinding the view to this row's page.
        pdfPageView.setCurrentPage(position);
        return pdfPageView;
    }

}
