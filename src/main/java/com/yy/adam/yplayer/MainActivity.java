/*
 * Hosts the main screen: a side drawer menu, a three-page ViewPager (two hot-list pages and the
 * playlist) with tappable indicator icons, a search button, and a bottom slot for a bar player
 * that is driven by bus events. onCreate builds the views and pager, registers with EventBus,
 * hands itself to the handler and starts loading an interstitial ad, and onDestroy undoes the
 * registration and clears the handler queue. The bar player fragment is created on the first
 * MusicChangeEvent, reused afterwards and removed on CloseEvent. onResume replays a change event
 * while music is playing.
 */
package com.yy.adam.yplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.yy.adam.yplayer.event.CloseEvent;
import com.yy.adam.yplayer.event.MusicChangeEvent;
import com.yy.adam.yplayer.handler.MainHandler;
import com.yy.adam.yplayer.player.BarPlayerFragment;
import com.yy.adam.yplayer.player.MusicPlayerManager;
import com.yy.adam.yplayer.player.SleepTimer;
import com.yy.adam.yplayer.player.floatview.FloatWindowManager;
import com.yy.adam.yplayer.playlist.PlaylistFragment;
import com.yy.adam.yplayer.search.SearchActivity;
import com.yy.adam.yplayer.util.AppHelper;
import com.yy.adam.yplayer.util.Toaster;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MainActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private ImageView drawerButton;
    private NavigationView leftDrawer;

    private ViewPager viewPager;

    private ImageView hotIndicator;
    private ImageView topIndicator;
    private ImageView listIndicator;
    private ImageView searchButton;

    private MainPagerAdapter pagerAdapter;
    /**
     * Created lazily in onMusicChange and kept for the activity's lifetime, so later events put
     * the same instance back into the bar slot instead of building a new one.
     */
    private Fragment playerFragment;
    private InterstitialAd interstitialAd;

    /**
     * Static entry point used by other screens, such as the splash, to open this activity; launch
     * does nothing when given a null activity.
     */
    public static final Launcher launcher = new Launcher();

    /**
     * onCreate gives it this activity, and onDestroy removes every queued callback and message so
     * none runs against a destroyed screen.
     */
    private final MainHandler uiHandler = new MainHandler();


    public static final class Launcher{
        private Launcher(){}

        public void launch(Activity activity){
            if (activity != null){
                Intent navToMain = new Intent(activity, MainActivity.class);
                activity.startActivity(navToMain);
            }
        }
    }


    private void initViews(){

        drawerLayout = (DrawerLayout) this.findViewById(R.id.id_drawer);
        drawerButton = (ImageView) this.findViewById(R.id.id_drawer_btn);

        leftDrawer =  (NavigationView) this.findViewById(R.id.id_left_drawer);


        viewPager = (ViewPager) this.findViewById(R.id.id_viewpager);
        // With three pages and a limit of two on each side of the current page, every page stays
        // alive, so switching tabs never recreates the list fragments.
        viewPager.setOffscreenPageLimit(2);

        hotIndicator = (ImageView) this.findViewById(R.id.id_indicator_hot);
        topIndicator = (ImageView) this.findViewById(R.id.id_indicator_top);
        listIndicator = (ImageView) this.findViewById(R.id.id_indicator_list);
        searchButton = (ImageView) this.findViewById(R.id.id_search);


        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the drawer: a tap closes it when open and opens it when closed.
                if (drawerLayout.isDrawerOpen(leftDrawer)){
                    drawerLayout.closeDrawer(leftDrawer);
                }
                else {
                    drawerLayout.openDrawer(leftDrawer);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search with an empty query.
                SearchActivity.Companion.start(MainActivity.this, "");
            }
        });

        leftDrawer.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                return handleMenuItem(menuItem);
            }
        });

        // Pager setup must come after the indicator lookups above, because it attaches click
        // listeners to those views and highlights the first one.
        initPager();
    }


    private void initPager(){

        pagerAdapter = new MainPagerAdapter(this.getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);


        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // Page order fixes the tab mapping: index 0 and 1 are hot-list fragments built with
        // arguments 2 and 1, and index 2 is the playlist. onPageSelected and the indicator click
        // handlers depend on these positions.
        fragmentList.add(HotListFragment.Companion.newInstance(2));
        fragmentList.add(HotListFragment.Companion.newInstance(1));


        PlaylistFragment playListFragment = PlaylistFragment.Companion.newInstance();


        fragmentList.add(playListFragment);

        pagerAdapter.setFragments(fragmentList);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the highlighted indicator in step when the page changes by swiping; an
                // unexpected position falls back to the first indicator.
                switch (position){
                    case 0:
                        highlightHotIndicator();
                        break;
                    case 1:
                        highlightTopIndicator();
                        break;
                    case 2:
                        highlightListIndicator();
                        break;
                    default:
                        highlightHotIndicator();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        hotIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when another page is showing. The highlight changes at once, and
                // onPageSelected sets the same highlight again when the page changes.
                if (viewPager.getCurrentItem() != 0){
                    highlightHotIndicator();
                    viewPager.setCurrentItem(0, true);
                }
            }
        });

        topIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (1 != viewPager.getCurrentItem()){
                    highlightTopIndicator();
                    viewPager.setCurrentItem(1, true);
                }
            }
        });


        listIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (2 != viewPager.getCurrentItem()){
                    highlightListIndicator();
                    viewPager.setCurrentItem(2, true);
                }
            }
        });




        // init UI to match the first page
        highlightHotIndicator();
    }


    /**
     * The active tab gets full alpha 255 and the other two get 130 out of 255, about half opacity;
     * the three highlight methods differ only in which view gets 255.
     */
    private void highlightHotIndicator(){

        hotIndicator.setAlpha(255);
        topIndicator.setAlpha(130);
        listIndicator.setAlpha(130);
    }


    private void highlightTopIndicator(){
        hotIndicator.setAlpha(130);
        topIndicator.setAlpha(255);
        listIndicator.setAlpha(130);
    }


    private void highlightListIndicator(){
        hotIndicator.setAlpha(130);
        topIndicator.setAlpha(130);
        listIndicator.setAlpha(255);
    }


    private boolean handleMenuItem(MenuItem menuItem){

        // The drawer closes for every item, including ids that match no case below.
        drawerLayout.closeDrawer(leftDrawer);

        switch (menuItem.getItemId()){
            case R.id.nav_rate:
                AppHelper.INSTANCE.openMarket(this, this.getPackageName());
                break;
            case R.id.nav_setting:
                SettingActivity.launcher.launch(this);
                break;
            case R.id.nav_sleep:

                // The sleep timer dialog is offered only during playback; otherwise a toast asks
                // the user to start playing first.
                if (MusicPlayerManager.isPlaying()) {
                    SleepTimer.INSTANCE.showSleepTimerDialog(this);
                }
                else {
                    Toaster.instance.showToastResId(R.string.please_set_timer_when_playing);
                }


                break;

            case R.id.nav_exit:
                // Exit finishes this activity and also closes the floating player window.
                this.finish();
                FloatWindowManager.getInstance().close();
                break;
        }

        // Returning true for every item tells NavigationView that the selection was handled, so it
        // shows the item as selected.
        return true;
    }



    private void initInterstitialAd(){

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstial_ad_id));

        // The ad is shown as soon as it finishes loading, which follows the request that onCreate
        // starts.
        interstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {

                MainActivity.this.showInterstitialAd();
            }
        });

        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitialAd(){

        if (null != interstitialAd){
            interstitialAd.show();
        }
    }


    /**
     * Delegates to uiHandler, which onCreate has already linked to this activity.
     */
    public void scheduleRateDialog(){
        uiHandler.scheduleCheck();
    }


    @Override
    public void onBackPressed() {
        // move the task to background instead of finishing
        this.moveTaskToBack(true);
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicChange(MusicChangeEvent musicChangeEvent){
        // The first event creates the bar player, and later events reuse that instance.
        if (null == playerFragment ){
            playerFragment = BarPlayerFragment.factory.newInstance();

        }


        // replace puts the fragment into the bar container. commitAllowingStateLoss lets this run
        // even after the activity state has been saved, for example when an event arrives while
        // the screen is in the background.
        if (null != playerFragment){
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.id_bar_player, playerFragment);
            fragmentTransaction.commitAllowingStateLoss();

            // refresh runs on every event, including events where the fragment is already showing.
            if (playerFragment instanceof BarPlayerFragment){
                ((BarPlayerFragment)playerFragment).refresh();
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClose(CloseEvent event){

        // Removes the bar only if one was ever created. The field keeps the instance, so a later
        // MusicChangeEvent adds the same fragment back.
        if (null != playerFragment){
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(playerFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        initViews();

        // Registered after setContentView and initViews, so handlers that swap the bar fragment
        // find its container in the layout.
        EventBus.getDefault().register(this);

        // set the host reference to the main handler
        uiHandler.setActivity(this);

        // init interstitial ad
        initInterstitialAd();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the bus would keep this destroyed
        // activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);

        uiHandler.removeCallbacksAndMessages(null);
    }



    @Override
    protected void onResume() {
        super.onResume();

        // This is a direct call, not a post through the bus, so the bar shows or refreshes
        // whenever the screen returns while music plays.
        if (MusicPlayerManager.isPlaying()){  // catch up the refresh event
            onMusicChange(new MusicChangeEvent());

        }
    }



    /**
     * Serves pages from a list it owns. getCount comes from that list, and FragmentPagerAdapter
     * calls getItem only for a position whose fragment is not already in the fragment manager.
     */
    public static final class MainPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<>();


        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Clears and then copies, so later changes to the caller's list do not reach the adapter;
         * notifyDataSetChanged makes the pager read the new count.
         */
        public void setFragments(ArrayList<Fragment> fragmentList){
            fragments.clear();
            fragments.addAll(fragmentList);
            this.notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
