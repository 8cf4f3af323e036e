/*
 * Shows the events the user scheduled as a list split by day and then by time. Each resume asks
 * ModelCore for the data set named MySchedule with this fragment as its loader; load builds it
 * from the database and onReady binds it, showing the empty view when there are no events. The
 * progress bar shows from view creation until data first arrives.
 */
package com.bridania.master.lineup.schedule;

import android.os.Bundle;
import android.view.View;

import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.whenwhere.BaseWhenWhereFragment;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The events the user put on their schedule, by day and time, read anew on every resume; a tap
 * opens the event.
 */
public class MyScheduleFragment extends BaseWhenWhereFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requested on every resume, so events scheduled on other screens appear on return; the
        // base class's reload calls load again rather than keeping the previous set.
        ModelCore.getCore().requestDataSet(getDataSetName(), this);
    }

    @Override
    public String getDataSetName() {
        return "MySchedule";
    }

    @Override
    public DataSet load() {
        EventsDataSet dataSet = new EventsDataSet();
        Database database = DatabaseFactory.getAppDatabase();
        // The scheduled event ids are turned into one string by a utility before the cell-data
        // query reads them.
        dataSet.eventCellData = ModelQueries.createEventCellDataFromEventIds(database,
                Utils.convertLongArrayListToString(ModelQueries.getScheduledEvents(database)));
        return dataSet;
    }

    @Override
    public void onReady(DataSet dataSet) {
        // The data can arrive after the fragment has left its activity; the separator factories
        // need the activity, so nothing is bound then.
        if (getActivity() == null) {
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        EventsDataSet events = (EventsDataSet) dataSet;
        mEmptyLayout.setVisibility(events.eventCellData.isEmpty() ? View.VISIBLE : View.GONE);
        List<SeparatorAdapter.SeparatorFactory<EventCellData>> separators = new ArrayList<>();
        // Day separators are listed before time separators, so the SeparatorAdapter gets them in
        // that order.
        separators.add(new EventDaySeparatorFactory(getActivity()));
        separators.add(new EventTimeSeparatorFactory(getActivity()));
        setListAdapter(new SeparatorAdapter<EventCellData>(new EventsAdapter(events), separators));
    }
}
