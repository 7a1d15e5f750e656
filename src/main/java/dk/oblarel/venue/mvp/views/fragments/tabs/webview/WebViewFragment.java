/*
 * Shows a tab's configured web page in a VenueWebView, logged in through a one-time token.
 * newInstance stores the TabConfiguration as a Parcelable argument, and onCreateView reads it
 * back, inflates the layout, looks up the web view and then calls reload. reload asks
 * ServiceHandler for a token and, once the callback returns, loads the tab URL with that token
 * appended. Activity results are passed straight to the web view. The configuration and the web
 * view must both be set before reload runs, because its callbacks read them.
 */
package dk.oblarel.venue.mvp.views.fragments.tabs.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.ServiceHandler;
import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.OneTimeToken;
import dk.oblarel.venue.models.venueapi.config.TabConfiguration;
import dk.oblarel.venue.mvp.views.fragments.tabs.IReloadableTabFragment;
import dk.oblarel.venue.widget.webview.VenueWebView;

import timber.log.Timber;

/**
 * The type WebView fragment.
 */
public class WebViewFragment extends Fragment implements IReloadableTabFragment {
    /**
     * Bundle key under which newInstance stores the tab configuration and onCreateView reads it
     * back.
     */
    private static final String EXTRAS_KEY_TABCONFIGURATION = "EXTRAS_KEY_TABCONFIGURATION";

    private TabConfiguration mTabConfiguration;
    private WebViewPresenter mPresenter;
    private VenueWebView mWebView;

    /**
     * Create new instance of view.
     *
     * @param tabConfiguration the tab configuration
     * @return the fragment instance
     */
    public static WebViewFragment newInstance(TabConfiguration tabConfiguration) {
        // Build fragments through this factory, because onCreateView reads the configuration from
        // the arguments set here; a fragment made any other way has no arguments to read.
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRAS_KEY_TABCONFIGURATION, tabConfiguration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mTabConfiguration = getArguments().getParcelable(EXTRAS_KEY_TABCONFIGURATION);
        mPresenter = new WebViewPresenter(getContext(), this);
        View root = inflater.inflate(R.layout.fragment_web_view, container, false);

        // Must run before reload, since the token callback loads the URL into mWebView.
        findViews(root);

        reload();

        return root;
    }

    private void findViews(View root) {
        mWebView = root.findViewById(R.id.webView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded unchanged: the web view receives every result this fragment gets, with no
        // filtering by request code.
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void reload() {
        // Fetch a one-time login token and load the tab url with it
        ServiceHandler.getInstance(requireContext())
                .getOneTimeToken(new OnGetResponseCallback<OneTimeToken>() {
                    @Override
                    public void onSuccess(OneTimeToken result) {
                        // The separator depends on whether the URL already has a query. "/tab"
                        // becomes "/tab?login_by_token=T&clientName=VenueApp", while "/tab?a=1"
                        // becomes "/tab?a=1&login_by_token=T&clientName=VenueApp".
                        String url = mTabConfiguration.getUrl();
                        if(url.contains("?")){
                            url = url.concat("&login_by_token=").concat(result.getOneTimeToken());
                        }else{
                            url = url.concat("?login_by_token=").concat(result.getOneTimeToken());
                        }

                        // Always joined with "&", which works because the token step above has
                        // already started a query string.
                        url = url.concat("&clientName=VenueApp");

                        mWebView.loadUrl(url);

                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.w(e, "Error loading url: %s", mTabConfiguration.getUrl());
                        // On failure the web view is cleared to a blank page instead of keeping
                        // what it showed before.
                        mWebView.loadUrl("about:blank");
                    }
                });
    }
}
