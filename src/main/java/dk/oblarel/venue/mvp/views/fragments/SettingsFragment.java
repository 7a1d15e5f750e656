/*
 * Shows a list of SettingViewItem rows in a VenueRecyclerView through a RecyclerViewMergeAdapter,
 * either as normal rows that report taps and value changes or as edit-mode rows that report value
 * changes only. The items and the mode come from newInstance or setSettingItem, are kept in the
 * fragment arguments, and are read back in onCreate when the fields are empty. onCreateView sets
 * up the list and its layout manager, and then onViewCreated calls loadData, which builds one row
 * per item and sends every change to the presenter through onSaveSetting.
 */
package dk.oblarel.venue.mvp.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.viewItems.SettingViewItem;
import dk.oblarel.venue.mvp.contracts.SettingsContract;
import dk.oblarel.venue.mvp.views.adapters.RecyclerViewMergeAdapter;
import dk.oblarel.venue.mvp.views.fragments.base.BaseFragment;
import dk.oblarel.venue.mvp.views.listitems.SettingsEditViewHolder;
import dk.oblarel.venue.mvp.views.listitems.SettingsViewHolder;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.widget.VenueRecyclerView;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SettingsFragment extends BaseFragment<SettingsContract.FragmentOps> implements SettingsContract.RequiredFragmentOps {
    protected RecyclerViewMergeAdapter mMergeAdapter;
    protected VenueRecyclerView mRecyclerView;

    private View mView;
    /**
     * Kept in the fragment arguments too, for a fragment that the system creates again. A
     * setSettingItem call must happen before onViewCreated, because loadData iterates the list
     * without a check.
     */
    private List<SettingViewItem> mSettingViewItems;
    private boolean mInEditMode;

    /**
     * Returns an instance of {@link SettingsFragment}
     *
     * @return {@link SettingsFragment}
     */
    public static SettingsFragment newInstance(List<SettingViewItem> settingItems) {
        // The list overload always starts in normal mode; edit mode can only be reached through
        // the single-item overload or a direct setSettingItem call.
        SettingsFragment f = new SettingsFragment();
        f.setSettingItem(settingItems, false);
        return f;
    }

    /**
     * Returns an instance of {@link SettingsFragment}
     *
     * @return {@link SettingsFragment}
     */
    public static SettingsFragment newInstance(SettingViewItem settingItem, boolean bEditMode) {
        SettingsFragment f = new SettingsFragment();
        f.setSettingItem(settingItem, bEditMode);
        return f;
    }

    /**
     * Wraps the one item in a new single-element list and passes it to the list overload, which
     * stores it and writes the arguments.
     */
    public void setSettingItem(SettingViewItem settingViewItem, boolean bEditMode) {
        mSettingViewItems = new ArrayList<>();
        mSettingViewItems.add(settingViewItem);
        mInEditMode = bEditMode;
        setSettingItem(mSettingViewItems, bEditMode);
    }

    public void setSettingItem(List<SettingViewItem> settingViewItems, boolean bEditMode) {
        mSettingViewItems = settingViewItems;
        mInEditMode = bEditMode;
        Bundle arguments = new Bundle();
        // Copying into an ArrayList gives the arguments a Serializable list whatever List type the
        // caller passed; the items in it are the same objects.
        arguments.putSerializable("settingItems", new ArrayList<>(settingViewItems));
        arguments.putBoolean("editMode", bEditMode);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields set on this instance take priority; the arguments are read only while the list is
        // still null, as on a fragment the system has recreated.
        if (mSettingViewItems == null && getArguments() != null) {
            //noinspection unchecked
            mSettingViewItems = (List<SettingViewItem>) getArguments().getSerializable("settingItems");
            mInEditMode = getArguments().getBoolean("editMode");
        }
        // The adapter is first created in onCreate. loadData replaces it with a new one and adds
        // rows to it every time a view is created.
        mMergeAdapter = new RecyclerViewMergeAdapter<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_settings, container, false);
        mRecyclerView = mView.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return mView;
    }

    private void loadData() {

        SettingsViewHolder.OnSettingChangedListener onSettingChangedListener = new SettingsViewHolder.OnSettingChangedListener() {
            @Override
            public void onStringChangedValue(SettingViewItem settingViewItem, String sValue) {
                Timber.d("onStringChangedValue " + settingViewItem.getName() + " = " + settingViewItem.getValue() + " -> " + sValue);
                // A textviewfield item keeps its old value locally but is still passed to
                // onSaveSetting; every other type stores the new string first.
                if (settingViewItem.getType() != SettingViewItem.SettingType.textviewfield) {
                    settingViewItem.setValue(sValue);
                }
                mPresenter.onSaveSetting(settingViewItem);
            }

            @Override
            public void onSwitchChangedValue(SettingViewItem settingViewItem, boolean value) {
                // The log shows the old state because isSelected is read before setSelected stores
                // the new value.
                Timber.d("onSwitchChangedValue " + settingViewItem.getName() + " = " + settingViewItem.isSelected() + " -> " + value);
                settingViewItem.setSelected(value);
                mPresenter.onSaveSetting(settingViewItem);
            }
        };

        mMergeAdapter = new RecyclerViewMergeAdapter<>();
        // Rows are added in list order, and mInEditMode picks the row kind for all of them: a list
        // of three items gives three rows of the same kind.
        for (SettingViewItem settingViewItem : mSettingViewItems) {
            if (!mInEditMode) {
                // Normal rows also report taps, which go to the presenter's onClickItem.
                SettingsViewHolder settingsViewHolder = new SettingsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_setting_element, null), settingViewItem, new BaseViewHolder.OnSelectedListener<SettingViewItem>() {
                    @Override
                    public void onSelected(SettingViewItem settingViewItem) {
                        mPresenter.onClickItem(settingViewItem);
                    }
                }, onSettingChangedListener);

                mMergeAdapter.addView(settingsViewHolder.getView());

            } else {
                SettingsEditViewHolder settingsEditViewHolder = new SettingsEditViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_setting_element_editmode, null), settingViewItem, onSettingChangedListener);
                mMergeAdapter.addView(settingsEditViewHolder.getView());
            }
        }

        mRecyclerView.setAdapter(mMergeAdapter);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadData needs mRecyclerView, which onCreateView has set by the time this runs.
        loadData();
    }
}
