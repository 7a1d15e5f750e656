package dk.oblarel.venue.mvp.views.fragments.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;

/**
 * Provides a common base fragment for fragments
 * @param <P> Specifies that a basic presenter is required
 */
public abstract class BaseFragment<P extends IPresenter> extends Fragment implements IFragmentOps {

    /**
     * Not set in this class; it is filled from the hosting activity in onCreateView.
     */
    @SuppressWarnings("squid:S3008")
    // Used as variable
    protected P mPresenter;

    // Used as variable in every Fragment for ease-of-use
    protected View mView;

    protected Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mPresenter == null) {
            // The host must be a BaseActivity or the cast throws. The presenter is fetched only
            // once, on the first view creation.
            mPresenter = (P)((BaseActivity)getActivity()).getPresenter();
        }

        // Used for ease-of-use to get views
        mView = super.onCreateView(inflater, container, savedInstanceState);

        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Saved here because onAttach runs before onCreateView, so subclasses can use mContext
        // there.
        mContext = context;
    }

    @Override
    public void showSnackBar(String message) {
        // Without a view there is nothing to anchor the snackbar to, so the message is dropped.
        if (mView != null) {
            Snackbar.make(mView, message, Snackbar.LENGTH_SHORT).show();
        }
    }
}
