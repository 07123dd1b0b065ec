/*
 * A tab host fragment whose content depends on the integer "from" in its arguments. For most
 * values it builds a ViewPager2 of FRAG_LIST pages, with tab titles taken from a string array. For
 * value 4 it first fetches a module list over the network and then builds a single-page pager.
 * Arguments are read in onCreate and the pager, tabs and progress bar are wired in onCreateView;
 * the inner MyPagerAdapter reads the outer from and module fields to decide the page count and
 * which FRAG_LIST each page gets. It is registered on EventBus from onCreate to onDestroy so that
 * a friend-request count can set a badge on the second tab.
 */
package com.lorrolio.apps.igub2.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Module;
import com.lorrolio.apps.igub2.utils.LocaleHelper;
import com.lorrolio.apps.igub2.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FRAG_TAB extends Fragment {
    private static final String TAG = "FRAG_TAB";

    /**
     * Written to the saved state under "mItem" only when non-null.
     */
    private MenuItem mPreviousMenuItem = null;
    /**
     * Restored from saved state in onViewCreated, but only when the "mItem" key is present.
     */
    private int selected_menu_item_id = 0;
    private int page = 0;
    /**
     * Chooses the branch in onCreateView and the page mapping in MyPagerAdapter; it stays 0 when
     * no arguments were set, and 0 matches no case, so the layout is returned with no adapter on
     * the pager.
     */
    private int from;
    /**
     * Mirrors the progress bar: true between showLoading and hideLoading.
     */
    private boolean loading = false;
    /**
     * Set by onAttach and cleared by onDetach; createTab checks it so that a network result
     * arriving after detach does not call requireActivity or rebuild the pager.
     */
    private boolean attached = false;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private ProgressBar progressBar;
    private MyPagerAdapter pagerAdapter;
    /**
     * Null when the one-argument factory was used, because getSerializable then finds no "module"
     * key.
     */
    private Module module;

    /**
     * Fallback length, in milliseconds, of the hold-still exit animation when the parent's own
     * exit animation cannot be read.
     */
    private static final int DEFAULT_CHILD_ANIMATION_DURATION = 500;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so that no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives new-request events on the main thread and takes no action on them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessageNewFriendRequest event) {
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, so the tab can be touched whichever thread
     * posted the count. Example: a count of 3 shows "3"; a count of 0 hides the badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.MessageCountFriendRequest event) {
        // Only the friends tabs have the requests badge; none shows at 0.
        if (from == 56 && tabLayout != null) {
            BadgeDrawable bd = tabLayout.getTabAt(1).getOrCreateBadge();
            bd.setNumber(event.count);
            bd.setVisible(event.count > 0);
        }
    }

    /**
     * Builds the fragment with only "from", so module ends up null in onCreate.
     */
    @SuppressWarnings("unused")
    public static FRAG_TAB newInstance(int from) {
        FRAG_TAB f = new FRAG_TAB();
        Bundle args = new Bundle();
        args.putInt("from", from);
        f.setArguments(args);
        return f;
    }
    
    /**
     * Module is stored with putSerializable, so it is copied through the arguments Bundle and read
     * back in onCreate.
     */
    public static FRAG_TAB newInstance(int from, Module module) {
        FRAG_TAB f = new FRAG_TAB();
        Bundle args = new Bundle();
        args.putInt("from", from);
        args.putSerializable("module", module);
        f.setArguments(args);
        return f;
    }
    
    /**
     * The framework recreates fragments through this public no-argument constructor, so all setup
     * comes from the arguments rather than from constructor parameters.
     */
    public FRAG_TAB() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onCreateView means a count event can arrive before any
        // view exists; the tabLayout null check in the handler covers that case.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            from = getArguments().getInt("from");
            module = (Module) getArguments().getSerializable("module");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_all, container, false);
        
        viewPager = rootView.findViewById(R.id.container);
        tabLayout = rootView.findViewById(R.id.tabs);
        progressBar = rootView.findViewById(R.id.progressBar);
        // A from value not listed below leaves the pager without an adapter.
        switch (from) {
            case 33:
            case 34:

                // Modules are null here; the adapter picks its pages by from alone.
                pagerAdapter = new MyPagerAdapter(requireActivity(), null);
                viewPager.setAdapter(pagerAdapter);
                // Keeps up to two pages on each side of the current one alive, so switching tabs
                // does not recreate their lists.
                viewPager.setOffscreenPageLimit(2);

                // Titles are indexed by position into the same array whose length getItemCount
                // returns, so every position has a title.
                new TabLayoutMediator(tabLayout, viewPager,
                        (tab, position) -> tab.setText(getResources().getStringArray(R.array.media_module_tabs)[position])
                ).attach();

                // Replaces the layout's tab-strip params with full width and content height, so
                // the fixed, filled tabs span the screen.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
                );
                tabLayout.setLayoutParams(params);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

                // Selects page 1 and then page 0, so the pager passes through page 1 and ends on
                // the first page; ViewPager2 clamps the index, so with a single page both calls
                // land on 0.
                viewPager.setCurrentItem(1);
                viewPager.setCurrentItem(0);

                break;
            case 4:

                // Shows the spinner before the asynchronous token and module requests; each path
                // below ends with hideLoading.
                showLoading();

                // The tab strip stays hidden until createTab has built the pager and shows it
                // again.
                tabLayout.setVisibility(View.GONE);

                // Without a signed-in user nothing is fetched and an empty single-page pager is
                // built at once.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    // Forces a fresh ID token (true), then fetches the messaging token; getModules
                    // needs both. Each failure listener falls back to createTab(null).
                    FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnSuccessListener((GetTokenResult result) ->
                            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {

                        // getModules blocks, so it runs on a one-off background thread, and the
                        // Handler posts the result back to the main thread, where views may be
                        // touched.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        Handler handler = new Handler(Looper.getMainLooper());
                        executor.execute(() -> {
                            List<Module> modules = App.getXML().getModules(result.getToken(), token, LocaleHelper.getLanguage(App.getApplication()));
                            handler.post(() -> {
                                // More than one module is required; null, an empty list or a
                                // single module takes the else branch.
                                if (modules!= null && modules.size() > 1) {
                                    hideLoading();

                                    // Streams need API 24. On 24 and above, modules are kept only
                                    // when enabled == 1 and their content does not contain
                                    // "audio"; the loop below keeps every module with enabled ==
                                    // 1.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        createTab(modules.stream()
                                                .filter(module -> module.enabled == 1
                                                        && !module.content.contains("audio"))
                                                .collect(Collectors.toCollection(ArrayList::new)));
                                    } else {
                                        ArrayList<Module> modulesTmp = new ArrayList<>();
                                        for (Module module : modules) {
                                            if (module.enabled == 1)
                                                modulesTmp.add(module);
                                        }
                                        createTab(modulesTmp);
                                    }
                                } else {
                                    hideLoading();
                                    createTab(null);
                                }
                            });
                        });
                        // shutdown lets the single queued task finish and then ends the thread; it
                        // does not wait or cancel.
                        executor.shutdown();
                    }).addOnFailureListener(e -> {
                        hideLoading();
                        createTab(null);
                    })).addOnFailureListener(e -> {
                        hideLoading();
                        createTab(null);
                    });
                } else {
                    hideLoading();
                    createTab(null);
                }
                break;
            case 5:

                pagerAdapter = new MyPagerAdapter(requireActivity(), null);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOffscreenPageLimit(2);

                new TabLayoutMediator(tabLayout, viewPager,
                        (tab, position) -> tab.setText(getResources().getStringArray(R.array.tienda_tabs)[position])
                ).attach();

                params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
                );
                tabLayout.setLayoutParams(params);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

                viewPager.setCurrentItem(1);
                viewPager.setCurrentItem(0);

                break;
            case 56:
                pagerAdapter = new MyPagerAdapter(requireActivity(), null);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOffscreenPageLimit(2);

                new TabLayoutMediator(tabLayout, viewPager,
                        (tab, position) -> tab.setText(getResources().getStringArray(R.array.friends_tabs)[position])
                ).attach();

                params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
                );
                tabLayout.setLayoutParams(params);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

                viewPager.setCurrentItem(1);
                viewPager.setCurrentItem(0);

                // friends_tabs needs at least two entries. Otherwise getTabAt(1) returns null and
                // the badge call throws. The badge shows the count that the requests list posts.
                TabLayout.Tab tab = tabLayout.getTabAt(1);
                // The red badge starts hidden and is shown only when a count above 0 arrives.
                final BadgeDrawable bd = tab.getOrCreateBadge();
                bd.setBackgroundColor(Color.RED);
                bd.setVisible(false);

                break;
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both values are read only when "mItem" was saved; "page" alone is not restored.
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains("mItem")) {
                selected_menu_item_id = savedInstanceState.getInt("mItem");
                page = savedInstanceState.getInt("page");
            }
        }
    }

    /**
     * An inner, non-static class, so that it can read the outer from and module fields. The
     * modules list it stores is not consulted when pages are chosen.
     */
    public class MyPagerAdapter extends FragmentStateAdapter {
        private final ArrayList<Module> modules;

        private MyPagerAdapter(FragmentActivity fa, ArrayList<Module> modules) {
            super(fa);
            this.modules = modules;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Maps (from, position) to a list. With 33 or 34, page 0 gets from and module, and
            // later pages get 24 and module. With 5 or 56 each page gets from + position + 1: from
            // 5 gives 6, 7, …; from 56 gives 57, 58, ….
            switch (from) {
                case 33:
                case 34:
                    if (position == 0)
                        return FRAG_LIST.newInstance(from, module);
                    else
                        return FRAG_LIST.newInstance(24, module);
                case 5:
                case 56:
                    return FRAG_LIST.newInstance(from + position + 1);
                // The single page for 4 gets a module id read from an integer resource, and
                // mode_snapshots == 1 selects which resource.
                case 4:
                    if(getResources().getInteger(R.integer.mode_snapshots) == 1)
                        return FRAG_LIST.newInstance(from, getResources().getInteger(R.integer.id_module_classification_snapshots));
                    else
                        return FRAG_LIST.newInstance(from, getResources().getInteger(R.integer.id_module_classification));
                // Only reached for a from value with no case; getItemCount then reports 0, so the
                // pager asks for no page.
                default:
                    return null;
            }
        }

        @Override
        public int getItemCount() {
            // The page count equals the length of the same array the tab mediator uses for titles,
            // which keeps positions and titles in step.
            switch (from) {
                case 33:
                case 34:
                    return App.getContext().getResources().getStringArray(R.array.media_module_tabs).length;
                case 5:
                    return App.getContext().getResources().getStringArray(R.array.tienda_tabs).length;
                case 56:
                    return App.getContext().getResources().getStringArray(R.array.friends_tabs).length;
                case 4:
                    return 1;
                default:
                    return 0;
            }
        }

    }

    /**
     * Builds the single-page pager after the module fetch. Every tab gets the rank_1 title.
     * Nothing happens once the fragment is detached.
     */
    private void createTab(ArrayList<Module> modules) {
        if (attached) {
            pagerAdapter = new MyPagerAdapter(requireActivity(), modules);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(2);

            new TabLayoutMediator(tabLayout, viewPager,
                    (tab, position) -> tab.setText(getString(R.string.rank_1))
            ).attach();

            // The strip is hidden while the pager settles on page 0 and is then shown with a
            // slide-and-fade entry, so the tab appears only after the page exists.
            tabLayout.setVisibility(View.GONE);

            viewPager.setCurrentItem(1);
            viewPager.setCurrentItem(0);

            tabLayout.setVisibility(View.VISIBLE);

            Animation myFadeInAnimation = AnimationUtils.loadAnimation(App.getContext(), R.anim.enter_from_left_fade);
            tabLayout.startAnimation(myFadeInAnimation);
        }
    }

    /**
     * Must follow onCreateView, because progressBar is assigned there.
     */
    public void showLoading() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        loading = false;
    }
    
    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // "mItem" is written only when a menu item was recorded; onViewCreated uses its presence
        // to decide whether to restore anything.
        if (mPreviousMenuItem != null) {
            savedInstanceState.putInt("mItem", mPreviousMenuItem.getItemId());
        }

        // Needs viewPager, which is assigned in onCreateView.
        savedInstanceState.putInt("page", viewPager.getCurrentItem());

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Fragment parent = getParentFragment();

        // Only when this is a child fragment and the parent is being removed:
        // keep it visible for as long as the parent's exit animation runs.
        if (!enter && parent != null && parent.isRemoving()) {
            // An alpha of 1 to 1 keeps the view fully opaque; only the duration matters.
            Animation doNothingAnim = new AlphaAnimation(1, 1);
            doNothingAnim.setDuration(getNextAnimationDuration(parent, DEFAULT_CHILD_ANIMATION_DURATION));
            return doNothingAnim;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Reads the private mNextAnim resource id from the androidx Fragment class by reflection,
     * loads that animation and returns its duration. If the field is absent, cannot be read, or
     * its id names no animation resource, a warning is logged and defValue is returned. Example:
     * with no readable parent animation the child holds for 500 ms.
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
        } catch (NoSuchFieldException e) {
            Log.w(TAG, "Unable to load next animation from parent.", e);
            return defValue;
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Unable to load next animation from parent.", e);
            return defValue;
        } catch (Resources.NotFoundException e) {
            Log.w(TAG, "Unable to load next animation from parent.", e);
            return defValue;
        }
    }
}
