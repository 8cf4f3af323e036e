/*
 * Shows the partners sorted by their order value and, when clicking is enabled, opens a partner's
 * website in an in-app web view. onViewCreated shows a progress bar and requests the "Partners"
 * data set. The model core calls load or reload and passes the result to onReady, which hides the
 * progress bar, shows an empty layout when there are no partners, and installs a new adapter. The
 * adapter's pause and resume calls follow the fragment's lifecycle and stay balanced when the
 * adapter is replaced.
 */
package com.bridania.master.lineup.partner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Partners;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class PartnersFragment extends BaseListFragment implements View.OnClickListener, DataSet.DataSetLoader
{

    private static final String LOG_TAG = PartnersFragment.class.getSimpleName();

    /**
     * Set once onReady has run, so a view that is created again later does not show the progress
     * bar.
     */
    private Boolean dataLoaded = false;

    private PartnersAdapter partnersAdapter;

    private ProgressBar progressBar;
    private RelativeLayout emptyLayout;

    public static PartnersFragment newInstance()
    {
        return new PartnersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return (inflater.inflate(R.layout.partners_activity, container, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        emptyLayout = view.findViewById(R.id.empty_layout);
        progressBar = view.findViewById(R.id.progress_bar);

        if (!dataLoaded)
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The request runs on every view creation, and reload below returns the earlier result
        // without querying again.
        ModelCore.getCore().requestDataSet("Partners", this);
    }

    @Override
    public void onPause()
    {
        // The adapter stays null until the first onReady, so these lifecycle calls are skipped
        // before then.
        if (partnersAdapter != null)
        {
            partnersAdapter.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (partnersAdapter != null)
        {
            partnersAdapter.onResume();
            partnersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v)
    {
    }

    @Override
    public void onListItemClick(ListView list, View item, int position, long id)
    {
        // Clicks do nothing unless the global preferences enable clickable partners.
        if (PreferencesFactory.getGlobalPreferences().hasClickableLineupPartners())
        {
            final Partners partner;

            try
            {
                partner = (Partners) ModelCore.getCore().requestModel(Model.ModelType.PARTNERS, id);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }

            String url = partner.getWebsite();
            if (url != null)
            {
                // URLs without a scheme at their start (in any case) get an http prefix.
                String lowerCaseUrl = url.toLowerCase(Locale.US);
                // The lowercase copy uses Locale.US so the check does not depend on the device
                // language. The URL that is opened keeps its original casing.
                boolean hasScheme = lowerCaseUrl.startsWith("http://") || lowerCaseUrl.startsWith("https://");
                url = hasScheme ? url : "http://" + url;

                // Track the partner click
                Bundle params = new Bundle();
                // The analytics event records the partners category and the name of the clicked
                // partner.
                params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_partners));
                params.putString(getString(R.string.analytics_param_key_name), partner.getName());
                String eventName = getString(R.string.analytics_event_click);
                AnalyticsManagerVersion4.trackEvent(getContext(), eventName, params);

                // WebActivity receives the partner name as its title and the URL with its scheme
                // prefix.
                final Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("title_string", partner.getName());
                intent.putExtra("webview_url", url);
                startActivity(intent);
            }
        }
    }

    @Override
    public DataSet load()
    {
        final Database database = DatabaseFactory.getAppDatabase();
        // The partner list is sorted in place after the data set is built, so the adapter shows it
        // in that order.
        final PartnersDataSet result = PartnersDataSet.make(ModelQueries.getPartners(database), database);

        Collections.sort(result.partnerList, new Comparator<Partners>()
        {
            @Override
            public int compare(Partners partner1, Partners partner2)
            {
                // Sorts in ascending order of the order value, using the difference of two values
                // cast to int. For example, orders 3 and 1 give 2, so the partner with order 1
                // comes first.
                return (int) (partner1.getOrder() - partner2.getOrder());
            }
        });

        return (result);
    }

    @Override
    public DataSet reload(DataSet previouslyLoaded)
    {
        // No new query is made, and the earlier result is returned as it is.
        return previouslyLoaded;
    }

    @Override
    public void onReady(DataSet generated)
    {
        // Activity no longer exists, so return
        if (getActivity() == null)
        {
            return;
        }
        progressBar.setVisibility(View.GONE);
        dataLoaded = true;

        final PartnersDataSet loadedData = ((PartnersDataSet) generated);

        if (loadedData.partnerList.size() == 0)
        {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // The old adapter's onResume from an earlier onReady is matched with onPause before it is
        // replaced.
        if (partnersAdapter != null)
        {
            partnersAdapter.onPause();
        }

        partnersAdapter = new PartnersAdapter(getActivity(), loadedData);
        partnersAdapter.onResume();

        ArrayList factoryList = new ArrayList<>();

        // The partner adapter is wrapped in a SeparatorAdapter with an empty factory list.
        final SeparatorAdapter<Partners> adapter = new SeparatorAdapter<>(partnersAdapter, factoryList);
        setListAdapter(adapter);
    }

    @Override
    public void process(DataSet completed, Object result)
    {

    }
}
