/*
 * A fragment that pairs a ViewPager2 with a bottom navigation bar. Two integer resources set its
 * shape: tabs decides how many menu items remain and how many FRAG_LIST pages are added, and
 * dash_board adds a FRAG_DASH page first and disables item-driven paging. onCreateView trims the
 * menu before setupViewPager runs, because the page-change callback indexes menu items by page
 * position. ViewPagerAdapter holds the page fragment instances, and all of them are added before
 * the adapter is attached to the pager.
 */
package com.lorrolio.apps.igub2.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FRAG_TAB_NAV extends Fragment {
    private static final String TAG = "FRAG_TAB_NAV";
    /**
     * Created in setupViewPager once per view; it holds the ready-made page fragments.
     */
    ViewPagerAdapter adapter;

    /**
     * Set from the arguments in onCreate; it stays 0 when none were given.
     */
    private int from;
    private ViewPager2 viewPager;
    private BottomNavigationView navigation;
    /**
     * The item last checked by onPageSelected. It is null until the first page is selected, and
     * then item 0 is unchecked instead.
     */
    MenuItem prevMenuItem;

    private static final int DEFAULT_CHILD_ANIMATION_DURATION = 500;

    /** @noinspection SameParameterValue*/
    public static FRAG_TAB_NAV newInstance(int from) {
        FRAG_TAB_NAV f = new FRAG_TAB_NAV();
        Bundle args = new Bundle();
        args.putInt("from", from);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A plain carrier for a from value, for posting between components.
     */
    public static class MessageEvent {
        /** @noinspection unused*/
        public int from;

        public MessageEvent(int from) {
            this.from = from;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            from = getArguments().getInt("from");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_nav, container, false);
        
        viewPager = rootView.findViewById(R.id.viewpager);
        navigation = rootView.findViewById(R.id.navigation);

        // Trims the menu to match the page count. 1 keeps only the modules item and hides the bar,
        // 2 keeps two items, 3 keeps three, and any other value keeps the whole menu.
        int tabs = getResources().getInteger(R.integer.tabs);

        if(tabs == 1){
            navigation.getMenu().removeItem(R.id.menu_bottom_books);
            navigation.getMenu().removeItem(R.id.menu_bottom_audiobooks);
            navigation.getMenu().removeItem(R.id.menu_bottom_podcast);
            navigation.setVisibility(View.GONE);
        }
        else if(tabs == 2)
        {
            navigation.getMenu().removeItem(R.id.menu_bottom_audiobooks);
            navigation.getMenu().removeItem(R.id.menu_bottom_podcast);
        }
        else if(tabs == 3)
        {
            navigation.getMenu().removeItem(R.id.menu_bottom_podcast);
        }

        // Called after the menu is trimmed, so onPageSelected sees the final item count.
        setupViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart"); 
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume"); 
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause"); 
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop"); 
    }

    private void setupViewPager(ViewPager2 viewPager) {
        // Keeps the bottom bar in step with swiping: on each page change the previous check is
        // cleared and the item at the same index is checked.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, @Px int positionOffsetPx) {
                super.onPageScrolled(position, positionOffset, positionOffsetPx);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                }
                else
                {
                    // On the first selection nothing is recorded yet, so the default-checked first
                    // item is cleared instead.
                    navigation.getMenu().getItem(0).setChecked(false);
                }
                Log.d("page", "onPageSelected: "+position);
                // The page position indexes the menu directly; pages past the last item (the
                // dashboard's extra page, or a fifth list) check none.
                if (position < navigation.getMenu().size()) {
                    navigation.getMenu().getItem(position).setChecked(true);
                    prevMenuItem = navigation.getMenu().getItem(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // With dash_board == 1 the listener returns false, so the tapped item is not shown as
        // selected and the page does not change. Otherwise each item maps to a fixed page, 0 to 3;
        // an unknown item id returns false.
        navigation.setOnItemSelectedListener(item -> {
            if(getResources().getInteger(R.integer.dash_board) == 1)
                return false;

            if (item.getItemId() == R.id.menu_bottom_modules) {
                viewPager.setCurrentItem(0);
                return true;
            }
            if (item.getItemId() == R.id.menu_bottom_books) {
                viewPager.setCurrentItem(1);
                return true;
            }
            if (item.getItemId() == R.id.menu_bottom_audiobooks) {
                viewPager.setCurrentItem(2);
                return true;
            }
            if (item.getItemId() == R.id.menu_bottom_podcast) {
                viewPager.setCurrentItem(3);
                return true;
            }
            return false;
        });

        // Pages are owned by the child fragment manager and follow this fragment's view lifecycle.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), getViewLifecycleOwner().getLifecycle());
        // There is one FRAG_LIST per tab, numbered 51 upward, and a FRAG_DASH first when dash ==
        // 1. Example: tabs 3 and dash 1 give DASH, 51, 52, 53, four pages with offscreen limit 3.
        // Any value above 4 gets five lists, 51 to 55.
        int dash = getResources().getInteger(R.integer.dash_board);
        int tabs = getResources().getInteger(R.integer.tabs);
        if(tabs == 1){
            if(dash == 1) {
                adapter.addFragment(FRAG_DASH.newInstance());
            }
            adapter.addFragment(FRAG_LIST.newInstance(51));
            viewPager.setAdapter(adapter);
            // With a single tab there is no page 1 to pass through, so the setCurrentItem pair
            // used in the other branches is not needed.
            viewPager.setOffscreenPageLimit(tabs);
        }
        else if(tabs == 2){
            if(dash == 1) {
                adapter.addFragment(FRAG_DASH.newInstance());
            }
            adapter.addFragment(FRAG_LIST.newInstance(51));
            adapter.addFragment(FRAG_LIST.newInstance(52));
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(tabs);
            viewPager.setCurrentItem(1);
            viewPager.setCurrentItem(0);
        }
        else if(tabs == 3){
            if(dash == 1) {
                adapter.addFragment(FRAG_DASH.newInstance());
            }
            adapter.addFragment(FRAG_LIST.newInstance(51));
            adapter.addFragment(FRAG_LIST.newInstance(52));
            adapter.addFragment(FRAG_LIST.newInstance(53));
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(tabs);
            viewPager.setCurrentItem(1);
            viewPager.setCurrentItem(0);
        }
        else if(tabs == 4){
            if(dash == 1) {
                adapter.addFragment(FRAG_DASH.newInstance());
            }
            adapter.addFragment(FRAG_LIST.newInstance(51));
            adapter.addFragment(FRAG_LIST.newInstance(52));
            adapter.addFragment(FRAG_LIST.newInstance(53));
            adapter.addFragment(FRAG_LIST.newInstance(54));
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(tabs);
            viewPager.setCurrentItem(1);
            viewPager.setCurrentItem(0);
        }
        else{
            if(dash == 1) {
                adapter.addFragment(FRAG_DASH.newInstance());
            }
            adapter.addFragment(FRAG_LIST.newInstance(51));
            adapter.addFragment(FRAG_LIST.newInstance(52));
            adapter.addFragment(FRAG_LIST.newInstance(53));
            adapter.addFragment(FRAG_LIST.newInstance(54));
            adapter.addFragment(FRAG_LIST.newInstance(55));
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(tabs);
            viewPager.setCurrentItem(1);
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Returns the stored instance for each position instead of building one, and the item count is
     * the list size.
     */
    public static class ViewPagerAdapter extends FragmentStateAdapter{
        private final ArrayList<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(@NonNull FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return mFragmentList.size();
        }

        /**
         * Does not notify the pager, so pages must be added before setAdapter, as setupViewPager
         * does.
         */
        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }

    }

    /** @noinspection unused*/
    private int fetchColor(@ColorRes int color)
    {
        // Falls back to the application context when the fragment is not attached and getContext
        // returns null.
        return(ContextCompat.getColor(getContext() != null ? getContext() : App.getContext(), color));
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Fragment parent = getParentFragment();

        // Only when this is a child fragment and the parent is being removed:
        // keep it visible for as long as the parent's exit animation runs.
        if (!enter && parent != null && parent.isRemoving()) {
            // An alpha of 1 to 1 keeps the view fully opaque for the parent's exit duration.
            Animation doNothingAnim = new AlphaAnimation(1, 1);
            doNothingAnim.setDuration(getNextAnimationDuration(parent, DEFAULT_CHILD_ANIMATION_DURATION));
            return doNothingAnim;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Reads the parent's private mNextAnim resource id by reflection and returns that animation's
     * duration. A missing field, failed access or unknown resource logs a warning and yields
     * defValue, here 500 ms.
     */
    private static long getNextAnimationDuration(Fragment fragment, long defValue) {
        try {
            // Attempt to get the resource ID of the next animation that
            // will be applied to the given fragment.
            Field nextAnimField = Fragment.class.getDeclaredField("mNextAnim");
            nextAnimField.setAccessible(true);
            int nextAnimResource = nextAnimField.getInt(fragment);
            Animation nextAnim = AnimationUtils.loadAnimation(fragment.getActivity(), nextAnimResource);

            // ...and if it can be loaded, return that animation's duration
            return (nextAnim == null) ? defValue : nextAnim.getDuration();
        } catch (NoSuchFieldException | IllegalAccessException | Resources.NotFoundException e) {
            Log.w(TAG, "Unable to load next animation from parent.", e);
            return defValue;
        }
    }
}
