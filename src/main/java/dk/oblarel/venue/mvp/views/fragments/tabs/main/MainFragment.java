/*
 * Builds the home tab's list of cards and a floating record-video button. The fragment creates a
 * MainPresenter when its view is created, and the base class's loadData calls are passed on to it;
 * results come back through onHomeElementsLoaded. That method turns each home element into one
 * card and adds it to the shared merge adapter. Card clicks are forwarded to the activity's global
 * click listener. When any card exists, the button takes the club's primary color and is shown
 * only near the next game's start; tapping it asks for the camera permission and then opens the
 * system video recorder.
 */
package dk.oblarel.venue.mvp.views.fragments.tabs.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.azurestorage.AzureStorageHelper;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.venueapi.HomeElements;
import dk.oblarel.venue.models.venueapi.NextGame;
import dk.oblarel.venue.models.venueapi.config.ClubConfiguration;
import dk.oblarel.venue.models.venueapi.config.TabConfiguration;
import dk.oblarel.venue.models.venueapi.config.VideoRecorderConfig;
import dk.oblarel.venue.mvp.views.fragments.tabs.common.SwipeToRefreshListFragmentBase;
import dk.oblarel.venue.mvp.views.listitems.CountDownViewHolder;
import dk.oblarel.venue.mvp.views.listitems.NewsViewHolder;
import dk.oblarel.venue.mvp.views.listitems.NextGameViewHolder;
import dk.oblarel.venue.mvp.views.listitems.VoucherViewHolder;
import dk.oblarel.venue.mvp.views.listitems.base.BaseViewHolder;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.utils.DateUtil;

import java.util.List;

import timber.log.Timber;

/**
 * Fragment that takes HomeElements and adds the data providers of this
 */

public class MainFragment extends SwipeToRefreshListFragmentBase {

    /**
     * Bundle key under which newInstance stores the tab configuration as a parcelable argument.
     */
    private static final String EXTRAS_KEY_TABCONFIGURATION = "EXTRAS_KEY_TABCONFIGURATION";
    /**
     * Replaced on every onCreateView; the base class's onViewCreated runs after onCreateView and
     * calls loadData, so the presenter exists before the first load.
     */
    private MainPresenter mPresenter;

    /**
     * Android rebuilds fragments through a public no-argument constructor, so data is passed as
     * arguments through newInstance instead of constructor parameters.
     */
    public MainFragment() {

    }

    /**
     * Putting the configuration in the arguments bundle lets it survive when the system recreates
     * the fragment, unlike a field set by a constructor.
     */
    public static MainFragment newInstance(TabConfiguration tabConfiguration) {
        MainFragment mainFragment = new MainFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRAS_KEY_TABCONFIGURATION, tabConfiguration);
        mainFragment.setArguments(args);
        return mainFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is discarded; the fragment_list layout below becomes
        // the root view, and the base class looks up its list, refresh, loading and empty-text
        // views by id.
        super.onCreateView(inflater, container, savedInstanceState);
        mPresenter = new MainPresenter(getContext(), this);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    protected void loadData(boolean forceReloadDataFromServer) {
        // The base class passes false for the first load after the view is created and true when
        // the user swipes to refresh.
        mPresenter.loadData(forceReloadDataFromServer);
    }

    /**
     * Called from {@link MainPresenter} when data is cleared for usage and is ready in POJO
     * @param homeElements List of {@link HomeElements} deserialized by JSON
     */
    public void onHomeElementsLoaded(List<HomeElements> homeElements) {
        // Clearing first makes a reload replace the rows instead of adding a second copy after the
        // old ones.
        mMergeAdapter.clear();
        // Clear previous errors
        mNoElementsTextView.setVisibility(View.GONE);

        // Each element adds at most one card, checked in the order next game, countdown, news,
        // voucher. An element holding both a next game and a news item shows only the game card,
        // and an element holding none of them adds nothing.
        for (HomeElements homeElement : homeElements) {
            if (homeElement.getNextgame() != null) {
                NextGame nextgame = homeElement.getNextgame();

                View nextGameCardView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_next_game_card_view_item, null);
                NextGameViewHolder nextGameViewHolder = new NextGameViewHolder(nextGameCardView, nextgame, new BaseViewHolder.OnClickListener() {
                    @Override
                    public void onClick(Onclick onClick) {
                        // A failing click, such as an activity that is not a MainActivity failing
                        // the cast in getGlobalClickListener, is only logged as a warning, so the
                        // tap does nothing instead of crashing the app.
                        try {
                            getGlobalClickListener().onClickItem(onClick);
                        } catch (Exception ex) {
                            Timber.w(ex);
                        }
                    }
                });
                mMergeAdapter.addView(nextGameViewHolder.getView());
            } else if (homeElement.getCountDown() != null) {
                View countDownCardView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_count_down_card_view_item, null);
                CountDownViewHolder countDownViewHolder = new CountDownViewHolder(countDownCardView, homeElement.getCountDown(), new BaseViewHolder.OnClickListener() {
                    @Override
                    public void onClick(Onclick onClick) {
                        try {
                            getGlobalClickListener().onClickItem(onClick);
                        } catch (Exception ex) {
                            Timber.w(ex);
                        }
                    }
                });
                mMergeAdapter.addView(countDownViewHolder.getView());
            } else if (homeElement.getNews() != null) {
                View newsCardView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_news_view_item, null);
                NewsViewHolder newsViewHolder = new NewsViewHolder(newsCardView, homeElement.getNews(), new BaseViewHolder.OnClickListener() {
                    @Override
                    public void onClick(Onclick onClick) {
                        try {
                            getGlobalClickListener().onClickItem(onClick);
                        } catch (Exception ex) {
                            Timber.w(ex);
                        }
                    }
                });
                mMergeAdapter.addView(newsViewHolder.getView());
            } else if (homeElement.getVoucher() != null) {
                View voucherCardView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_voucher_view_item, null);
                VoucherViewHolder voucherViewHolder = new VoucherViewHolder(voucherCardView, homeElement.getVoucher(), new BaseViewHolder.OnClickListener() {
                    @Override
                    public void onClick(Onclick onClick) {
                        try {
                            getGlobalClickListener().onClickItem(onClick);
                        } catch (Exception ex) {
                            Timber.w(ex);
                        }
                    }
                });
                mMergeAdapter.addView(voucherViewHolder.getView());
            }
        }

        // Zero rows covers both an empty list and a list with no recognised element types. In that
        // case the message is shown and the button's visibility is left as it was.
        if (mMergeAdapter.getItemCount() == 0) {
            mNoElementsTextView.setText(getString(R.string.label_no_home_elements));
            mNoElementsTextView.setVisibility(View.VISIBLE);
        } else {
            FloatingActionButton fab = getView().findViewById(R.id.fragment_list_fab);
            // Color.parseColor accepts strings such as "#RRGGBB" and throws
            // IllegalArgumentException for values it cannot parse.
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(ClubConfigurationService.Companion.getSelectedClub(requireContext()).getPrimaryColor())));
            initFabClickListener(fab);

            // Only the first next-game element in list order decides whether the button shows.
            NextGame nextgame = getNextGame(homeElements);
            if (shouldShowFab(nextgame)) {
                fab.setVisibility(View.VISIBLE);
            } else {
                fab.setVisibility(View.GONE);
            }
        }

        // Called last so the adapter is attached only after every row has been added; it also
        // hides the loading panel and stops the refresh spinner.
        onLoadDone();
    }

    /**
     * Initialize {@link FloatingActionButton} click listener.
     * A click asks for the camera permission and, when granted, starts the built-in video recorder
     */
    private void initFabClickListener(FloatingActionButton fab) {
        fab.setOnClickListener(
                view ->
                        Dexter.withActivity(requireActivity())
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // Create built in action to perform
                                // Create the Intent
                                VideoRecorderConfig videoRecorderConfig = ClubConfigurationService.Companion.getSelectedClub(requireContext()).getVideoRecorder();
                                Intent recordVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                // In MediaStore, a quality value of 1 requests high quality and 0
                                // requests low. The duration limit on the next line is read by the
                                // recorder as seconds.
                                recordVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                // Time limit from the club configuration
                                recordVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoRecorderConfig.getTimeLimit());
                                recordVideoIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                                // Prepare a temporary local file as recording target
                                recordVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, AzureStorageHelper.createTempLocalFile(requireContext()));
                                // setFlags replaces all other flags and lets the recording app
                                // access the output URI. The result is delivered to the activity
                                // under request code 9000, not to this fragment, because the
                                // activity starts the recorder.
                                recordVideoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                // Start built-in video recorder
                                requireActivity().startActivityForResult(recordVideoIntent, 9000);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                // A denial only shows this message; the next button tap asks for
                                // the permission again.
                                Snackbar.make(requireView(), getString(R.string.label_permission_camera_denied), Snackbar.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continuing without showing a custom explanation lets the system
                                // permission dialog appear directly.
                                token.continuePermissionRequest();
                            }
                        }).check());
    }

    /**
     * Should display {@link FloatingActionButton} or not based upon following:
     * 1 - gets a {@link NextGame} element in {@link HomeElements}
     * 2 - is current date and time within {@link VideoRecorderConfig#displayRelativeToGamestart} minutes of {@link NextGame#startTime}?
     */
    @SuppressWarnings("squid:S3776")
    // Is considered complex, but it's still simple enough
    private boolean shouldShowFab(NextGame nextGame) {
        // Every missing piece, whether game, club configuration or recorder configuration, hides
        // the button rather than falling back to a default.
        if (nextGame == null) {
            return false;
        }

        ClubConfiguration clubConfiguration = ClubConfigurationService.Companion.getSelectedClub(requireContext());
        if (clubConfiguration == null) {
            return false;
        }

        // Use only specific club configuration
        VideoRecorderConfig videoRecorderConfig = clubConfiguration.getVideoRecorder();
        if (videoRecorderConfig == null) {
            return false;
        }

        // A missing or zero window falls back to 120 minutes.
        Integer relativeToGameStartTime = videoRecorderConfig.getDisplayRelativeToGamestart();
        // Default to two hours
        if (relativeToGameStartTime == null || relativeToGameStartTime == 0) {
            relativeToGameStartTime = 120;
        }

        // For example, 120 minutes becomes 120 × 60 × 1000 = 7,200,000 ms.
        long timeLimit = relativeToGameStartTime * 60 * 1000;    // Convert minutes to milliseconds
        // Math.abs makes the window symmetric around the start time. For a 19:00 start with a
        // 120-minute window, the button shows from 17:00 to 21:00, both ends included.
        return Math.abs(System.currentTimeMillis() - DateUtil.getDate(nextGame.getStartTime()).getTime()) <= timeLimit;
    }

    /**
     * Gets next upcoming game if any
     */
    private NextGame getNextGame(List<HomeElements> homeElements) {
        // Returns null when no element has a next game, which shouldShowFab treats as a reason to
        // hide the button.
        for (HomeElements homeElement : homeElements) {
            if (homeElement.getNextgame() != null) {
                return homeElement.getNextgame();
            }
        }

        return null;
    }
}
