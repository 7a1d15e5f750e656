package dk.oblarel.venue.mvp.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates an adapter that is used to implement swipe between fragments in the current flow.
 */
public class FlowPagerAdapter<T extends Fragment> extends FragmentStatePagerAdapter
{
    private ArrayList<T> mFragments;

    /**
     * Unsupported; always throws. Use the constructor that takes a list of fragments.
     * @param fm fragment manager of the pager
     */
    @Deprecated
    public FlowPagerAdapter(FragmentManager fm)
    {
        super(fm);
        if (mFragments == null)
        {
            throw new UnsupportedOperationException("User constructor with list");
        }
    }

    public FlowPagerAdapter(FragmentManager fm, List<T> fragments)
    {
        super(fm);
        // Copied, so changes to the caller's list do not reach the pager; use addItem and
        // removeItem instead.
        mFragments = new ArrayList<>(fragments);
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position)
    {
        return mFragments.get(position);
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position)
    {
        return null;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes the pager drop and recreate all pages on every notifyDataSetChanged,
        // which keeps pages in step after inserts and removals.
        return POSITION_NONE;
    }

    @Override
    public int getCount()
    {
        return mFragments.size();
    }


    // Add fragment to the flowPageAdapter.
    // Returns number of fragments in the list after add.
    public int addItem(T fragment)
    {
        mFragments.add(mFragments.size(), fragment);
        notifyDataSetChanged();
        return mFragments.size();
    }

    public int addItem(T fragment, int position)
    {
        // position must be from 0 to size inclusive, else ArrayList throws
        // IndexOutOfBoundsException.
        mFragments.add(position, fragment);
        notifyDataSetChanged();
        return mFragments.size();
    }

    public int removeItem(int position)
    {
        mFragments.remove(position);
        notifyDataSetChanged();
        return mFragments.size();
    }

    public int removeLastItem()
    {
        // Throws IndexOutOfBoundsException on an empty list.
        mFragments.remove(mFragments.size() -1);
        mFragments.trimToSize();
        notifyDataSetChanged();
        return mFragments.size();
    }
}
