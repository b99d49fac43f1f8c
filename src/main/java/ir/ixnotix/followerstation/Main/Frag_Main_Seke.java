/*
 * Hosts three swipeable pages, for followers, likes and comments, each a child fragment that
 * AdapterPageSeke creates, under a custom tab strip. onCreateView fills the page titles for the
 * current language and shows the English or Persian heading. It then attaches the adapter and
 * calls TabChanger. TabChanger makes both colour variants of each tab jump to that tab's page, and
 * on each page change it swaps which toolbar image and which tab variant is visible.
 */
package ir.ixnotix.followerstation.Main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ir.ixnotix.followerstation.Application;
import ir.ixnotix.followerstation.Get.Frag_Main_Comment;
import ir.ixnotix.followerstation.Get.Frag_Main_Follow;
import ir.ixnotix.followerstation.Get.Frag_Main_Like;
import ir.ixnotix.followerstation.MainActivity;
import ir.ixnotix.followerstation.R;

public class Frag_Main_Seke extends Fragment {

    View rootView;
    RelativeLayout tab_1_di_red;RelativeLayout tab_1_di_blue;
    RelativeLayout tab_2_di_red;RelativeLayout tab_2_di_blue;
    RelativeLayout tab_3_di_red;RelativeLayout tab_3_di_blue;
    ViewPager pager_main;
    /**
     * Holds the page titles and sets the page count through getCount. It is filled per language in
     * onCreateView before the adapter is attached.
     */
    String[] TITLES = {"" , "" , ""};
    ImageView toolbar;ImageView toolbar2;ImageView toolbar3;
    RelativeLayout tab_1_en;RelativeLayout tab_2_en;RelativeLayout tab_3_en;
    Context context;LinearLayout title_en;
    LinearLayout title_fa;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_main_seke2_content, container, false);
        context = rootView.getContext();
        title_en = rootView.findViewById(R.id.title_en);
        title_fa = rootView.findViewById(R.id.title_fa);
        // Only one heading container is visible at a time, chosen by the same language flag as the
        // titles.
        if (Application.isEnglish()){
            title_en.setVisibility(View.VISIBLE);
            title_fa.setVisibility(View.GONE);
            TITLES[0] = "Follower";
            TITLES[1] = "Like";
            TITLES[2] = "Comment";
        }else {
            title_en.setVisibility(View.GONE);
            title_fa.setVisibility(View.VISIBLE);
            TITLES[0] = "فالوئر";
            TITLES[1] = "لایک";
            TITLES[2] = "کامنت";
        }
        pager_main = rootView.findViewById(R.id.pager_main);
        // A limit of 3 is more than the two neighbours any page can have among three pages, so all
        // three child fragments stay created while swiping.
        pager_main.setOffscreenPageLimit(3);
        // getChildFragmentManager makes the page fragments belong to this fragment rather than to
        // the activity.
        pager_main.setAdapter(new AdapterPageSeke(getChildFragmentManager()));
        TabChanger();
        return rootView;
    }
    private void TabChanger(){
        // Looks up the toolbar images and the three views of each tab. Both the click handlers and
        // the page listener below use these fields.
        toolbar = rootView.findViewById(R.id.toolbar);toolbar2 = rootView.findViewById(R.id.toolbar2);toolbar3 = rootView.findViewById(R.id.toolbar3);
        tab_1_en = rootView.findViewById(R.id.tab_1_en);
        tab_1_di_red = rootView.findViewById(R.id.tab_1_di_red);
        tab_1_di_blue = rootView.findViewById(R.id.tab_1_di_blue);
        tab_2_en = rootView.findViewById(R.id.tab_2_en);
        tab_2_di_red = rootView.findViewById(R.id.tab_2_di_red);
        tab_2_di_blue = rootView.findViewById(R.id.tab_2_di_blue);
        tab_3_en = rootView.findViewById(R.id.tab_3_en);
        tab_3_di_red = rootView.findViewById(R.id.tab_3_di_red);
        tab_3_di_blue = rootView.findViewById(R.id.tab_3_di_blue);

        // Each tab has a red and a blue variant. Both lead to the same page, so whichever variant
        // is visible responds.
        tab_1_di_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager_main.setCurrentItem(0);
            }
        });
        tab_1_di_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager_main.setCurrentItem(0);
            }
        });
        tab_2_di_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager_main.setCurrentItem(1);
            }
        });
        tab_2_di_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager_main.setCurrentItem(1);
            }
        });
        tab_3_di_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager_main.setCurrentItem(2);
            }
        });
        tab_3_di_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager_main.setCurrentItem(2);
            }
        });

        // This listener only fires when the page changes, so the look of page 0 before any swipe
        // comes from the layout's initial visibilities.
        pager_main.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // The selected page shows its own toolbar image and its _en tab. The other two
                // tabs each show one coloured variant: red on page 0, blue on page 1, and red
                // again on page 2.
                if (i == 0){
                    // onPageSelected already runs on the main thread, where runOnUiThread executes
                    // the block at once.
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.setVisibility(View.VISIBLE);
                            // INVISIBLE rather than GONE keeps the space of the hidden toolbar
                            // images reserved.
                            toolbar2.setVisibility(View.INVISIBLE);
                            toolbar3.setVisibility(View.INVISIBLE);
                            tab_1_en.setVisibility(View.VISIBLE);
                            tab_1_di_red.setVisibility(View.GONE);
                            tab_1_di_blue.setVisibility(View.GONE);
                            tab_2_en.setVisibility(View.GONE);
                            tab_2_di_red.setVisibility(View.VISIBLE);
                            tab_2_di_blue.setVisibility(View.GONE);
                            tab_3_en.setVisibility(View.GONE);
                            tab_3_di_red.setVisibility(View.VISIBLE);
                            tab_3_di_blue.setVisibility(View.GONE);
                        }
                    });
                }else if (i == 1){
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.setVisibility(View.INVISIBLE);
                            toolbar2.setVisibility(View.VISIBLE);
                            toolbar3.setVisibility(View.INVISIBLE);
                            tab_1_en.setVisibility(View.GONE);
                            tab_1_di_red.setVisibility(View.GONE);
                            tab_1_di_blue.setVisibility(View.VISIBLE);
                            tab_2_en.setVisibility(View.VISIBLE);
                            tab_2_di_red.setVisibility(View.GONE);
                            tab_2_di_blue.setVisibility(View.GONE);
                            tab_3_en.setVisibility(View.GONE);
                            tab_3_di_red.setVisibility(View.GONE);
                            tab_3_di_blue.setVisibility(View.VISIBLE);
                        }
                    });
                }else if (i == 2){
                    MainActivity.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toolbar.setVisibility(View.INVISIBLE);
                            toolbar2.setVisibility(View.INVISIBLE);
                            toolbar3.setVisibility(View.VISIBLE);
                            tab_1_en.setVisibility(View.GONE);
                            tab_1_di_red.setVisibility(View.VISIBLE);
                            tab_1_di_blue.setVisibility(View.GONE);
                            tab_2_en.setVisibility(View.GONE);
                            tab_2_di_red.setVisibility(View.VISIBLE);
                            tab_2_di_blue.setVisibility(View.GONE);
                            tab_3_en.setVisibility(View.VISIBLE);
                            tab_3_di_red.setVisibility(View.GONE);
                            tab_3_di_blue.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }
    /**
     * Positions 0 and 1 give the follow and like pages; every other position, 2 included, gives a
     * comment page. A new fragment is built on each call, and FragmentPagerAdapter calls getItem
     * only when no fragment exists yet for that position.
     */
    public class AdapterPageSeke extends FragmentPagerAdapter {
        public AdapterPageSeke(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            if (position == 0){
                return new Frag_Main_Follow();
            }else if (position == 1){
                return new Frag_Main_Like();
            }else {
                return new Frag_Main_Comment();
            }
        }
        @Override
        public int getCount() {
            // Returns 3, the length of TITLES, which limits the positions passed to getItem and
            // getPageTitle to 0 through 2.
            return TITLES.length;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the title for the current language that onCreateView stored at this index.
            return TITLES[position];
        }
    }
}
