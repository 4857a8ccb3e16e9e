// Stand-in for DataEventBuffer of play-services-wearable 17.1.0 (served, but built on the rows that
// the Play services app sends, which is not here): the data events that the in-process data layer
// (wearable.DataLayer) delivers. Replaces the served class in the build's classes.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class DataEventBuffer extends AbstractDataBuffer<DataEvent> implements Result {
    private final List<DataEvent> events;

    public DataEventBuffer(List<DataEvent> events) {
        super(null);
        this.events = events;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public DataEvent get(int position) {
        return events.get(position);
    }

    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }
}
