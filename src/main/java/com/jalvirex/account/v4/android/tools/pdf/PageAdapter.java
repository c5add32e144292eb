/*
 * Supplies one page view per page of an opened PDF document to a list-style view: the count comes
 * from the document, and each position is drawn by a PdfPageView that shares the parse manager and
 * is told which page to show.
 */
package com.jalvirex.account.v4.android.tools.pdf;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.vudroid.pdfdroid.codec.PdfDocument;

public class PageAdapter extends BaseAdapter {
    PdfDocument document;

    Context context;

    PdfParseManager manager;

    String pdfPath;

    public PageAdapter(Context context, PdfParseManager manager,
                       PdfDocument document, String pdfPath) {
        this.context = context;
        this.manager = manager;
        this.document = document;
        this.pdfPath = pdfPath;
    }

    @Override
    public int getCount() {
        // With no document the adapter reports zero pages rather than calling into a null
        // document.
        if (document == null) {
            return 0;
        }
        return document.getPageCount();
    }

    @Override
    public String getItem(int position) {
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The size is taken from the parent only when a view is first built, so recycled views
            // keep their original size.
            Point point = new Point(parent.getWidth(), parent.getHeight());
            Log.v("PageAdapter", "width = " + point);
            convertView = new PdfPageView(context, manager, point);
            ((PdfPageView) convertView).setPdfPath(pdfPath);
        }
        PdfPageView pdfPageView = (PdfPageView) convertView;
        // Recycled views are only repointed at the new page index, since the PDF path was set when
        // the view was built.
        pdfPageView.setCurrentPage(position);
        return convertView;
    }
}
