/*
 * Shows the participants of one event as a list with name separators, loading them through the
 * model core's data set mechanism. newInstance stores the event ID in the fragment arguments, and
 * onCreateView reads it back before requesting a data set. The model core calls load, or reload
 * with an earlier result, and then hands the result to onReady. load returns either the
 * participants in the user's selected categories or all of them, depending on a schedule-tracking
 * preference. onReady builds or refreshes the adapters and forwards item clicks to the host
 * activity's Callback.
 */
package com.bridania.master.lineup.participant;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistNameSeparatorFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsFragment extends BaseFragment implements DataSet.DataSetLoader
{
    public static String ARG_EVENT_ID = "event_id";

    public static  final String TAG = ParticipantsFragment.class.getSimpleName();

    /**
     * Stores the event ID under ARG_EVENT_ID, which onCreateView reads back from the arguments.
     */
    public static ParticipantsFragment newInstance(long eventId)
    {
        final ParticipantsFragment fragment = new ParticipantsFragment();
        final Bundle arguments = new Bundle();

        arguments.putLong(ARG_EVENT_ID, eventId);
        fragment.setArguments(arguments);
        return (fragment);
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callback
    {
        public void onClickParticipant(long id);

        public void onClickParticipant(long participantId, long eventId);
    }

    /**
     * Obtained from the host activity in onAttach, and each list item click is forwarded to it.
     */
    protected Callback mCallback;

    protected static String mUrl;

    private ListView participantsListView;

    private ParticipantsAdapter participantsAdapter = null;
    private SeparatorAdapter<Artist> separatorAdapter = null;

    private long eventId;

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        // The host activity is obtained as a Callback here, so it is expected to implement that
        // interface.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.participants_activity, null);
        final String title = getString(R.string.participants_title);

        participantsListView = view.findViewById(R.id.participants_list_view);

        // We must have the ID of the event whose participants we want to display
        eventId = BundleChecker.getExtraOrThrow(ARG_EVENT_ID, Long.class, getArguments());

        // Load any relevant data for this fragment
        ModelCore.getCore().requestDataSet(TAG + "-" + eventId, this);

        // Change our displayed title
        setTitle(title);

        return (view);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public DataSet load()
    {
        ParticipantsAdapter.ParticipantDataSet result = new ParticipantsAdapter.ParticipantDataSet();

        final Database database = DatabaseFactory.getAppDatabase();

        // Grab the participants that we care about, and build a dataset around them
        final List<Artist> participants;
        // With schedule tracking on, only participants in the categories selected in the user
        // database are returned, and the category IDs are passed to the query as one string.
        // Otherwise every participant of the event is loaded.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled())
        {
            Database userDatabase = DatabaseFactory.getUserDatabase();
            ArrayList<Long> categories = ModelQueries.getSelectedCategories(userDatabase);
            final String categoryList = Utils.convertLongArrayListToString(categories);

            participants = ModelQueries.getParticipantsCategorized(database, eventId, categoryList);
        }
        else
        {
            participants = Event.LOADER.getParticipants(database, eventId);
        }

        // The chosen participant list is copied into a new data set, which onReady receives later.
        result.artistList.addAll(participants);

        return (result);
    }

    @Override
    public DataSet reload(final DataSet loaded)
    {
        // Only load again if no participant data has been loaded yet
        if (loaded == null || ((ParticipantsAdapter.ParticipantDataSet) loaded).artistList.isEmpty())
        {
            // An empty list counts as not loaded, so an event with no participants is queried
            // again on every reload.
            return (load());
        }

        return (loaded);
    }

    @Override
    public void onReady(final DataSet generated)
    {
        final ParticipantsAdapter.ParticipantDataSet loadedData = ((ParticipantsAdapter.ParticipantDataSet) generated);

        // The first result with a list creates the participant adapter and wraps it in a
        // SeparatorAdapter with one artist name separator factory. Later results only replace the
        // existing adapter's data, so the same adapters stay in use.
        if (participantsAdapter == null && loadedData.artistList != null)
        {
            participantsAdapter = new ParticipantsAdapter(loadedData);
            participantsAdapter.onResume();

            List factoryList = new ArrayList<>();
            factoryList.add(new ArtistNameSeparatorFactory(getActivity()));
            separatorAdapter = new SeparatorAdapter<>(participantsAdapter, factoryList);
        }
        else if (loadedData.artistList != null)
        {
            participantsAdapter.setData(loadedData);
        }

        // Set up the list to respond to click events
        participantsListView.setOnItemClickListener(this::onParticipantClicked);
        // The listener and the adapter are set on every onReady, including calls that only
        // replaced the data.
        participantsListView.setAdapter(separatorAdapter);
    }

    private void onParticipantClicked(AdapterView av, View v, int index, long id)
    {
            // Passes on the row ID that the list view reports for the clicked item.
            mCallback.onClickParticipant(id);
    }

    @Override
    public boolean isAutomaticTrackingEnabled()
    {
        return false;
    }

    @Override
    public void process(DataSet completed, Object result)
    {

    }
}
