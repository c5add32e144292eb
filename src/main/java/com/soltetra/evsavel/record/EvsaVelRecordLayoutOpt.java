package com.soltetra.evsavel.record;

import java.util.List;

/**
 * Layout of a recording: its streams, the number of views and the style.
 */
public class EvsaVelRecordLayoutOpt {
    private List<EvsaVelRecordStreamOpt> streamlist;
    private int recordlayout;
    private int layoutstyle;

    public List<EvsaVelRecordStreamOpt> getStreamlist() {
        return streamlist;
    }

    public void setStreamlist(List<EvsaVelRecordStreamOpt> streamlist) {
        this.streamlist = streamlist;
    }

    public int getRecordlayout() {
        return recordlayout;
    }

    public void setRecordlayout(int recordlayout) {
        this.recordlayout = recordlayout;
    }

    public int getLayoutstyle() {
        return layoutstyle;
    }

    public void setLayoutstyle(int layoutstyle) {
        this.layoutstyle = layoutstyle;
    }

}
