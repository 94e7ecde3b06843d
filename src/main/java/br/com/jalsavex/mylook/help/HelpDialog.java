/*
 * Shows a paged help tutorial in a dialog. The caller fills data with one HelpData per page and
 * then shows the dialog; onCreateView builds a ViewPager whose adapter makes a PlaceholderFragment
 * for each entry. A page-change listener, the Skip and Next buttons and a row of dot views all
 * follow the pager's current index. Selecting a page replays that page's frame animation, updates
 * the button labels and marks the matching dot. Next on the last page, or Skip on any page,
 * dismisses the dialog.
 */
package br.com.jalsavex.mylook.help;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import br.com.jalsavex.mylook.R;

public class HelpDialog extends DialogFragment {

    /**
     * Must be assigned before the dialog is shown, because onCreateView reads it to size the pager
     * and the dots.
     */
    public HelpData[] data;

    /**
     * Sentinel meaning "no resource" for a page slot; buildGenericPage compares its unboxed
     * Integer arguments against it.
     */
    private static final int NULL = -1;
    /**
     * Copied from data.length in onCreateView. The pager count, the last-page test and moveNext
     * all depend on it.
     */
    private int NUM_PAGES;
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private Button buttonSkip;
    private Button buttonNext;
    private ViewPager mViewPager;
    private View[] circleViews;
    private View[] contentViews;

    public HelpDialog() {
    }

    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }


    /**
     * The view argument is the page root found by its tag, so it must contain the helpAnimation
     * child.
     */
    private void restartAnimation(View view, int index){
        final ImageView img = view.findViewById(R.id.helpAnimation);
        final TextView text = view.findViewById(R.id.helpText);
        // A page with no overlay or a still image has no frame animation to restart.
        if(!(img.getDrawable() instanceof AnimationDrawable)){
            return;
        }
        final AnimationDrawable myAnimationDrawable = (AnimationDrawable) img.getDrawable();

        img.post(new Runnable() {
            public void run() {
                System.out.println("TutorialActivity.run REINICIANDO EFEITO");
                // Hiding the drawable with restart set halts the current run, so the following
                // start() plays it again instead of being ignored as already running.
                myAnimationDrawable.setVisible(false, true);
                myAnimationDrawable.start();
            }
        });

    }

    public void goToMain(){
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_tutorial, container, false);
        // The feature is requested before the dialog content is set, since requestFeature cannot
        // be called once content exists.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Without data, the bare layout is returned with no adapter, listeners or dots.
        if(data == null){
            return rootView;
        }
        NUM_PAGES = data.length;
        // Create the adapter that will return a fragment for each page.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                System.out.println("TutorialActivity.onPageSelected " + position);
                // PlaceholderFragment tags each page root with its position, so the boxed position
                // finds it. For example, with 3 pages, position 2 hides Skip and labels Next
                // "close", while positions 0 and 1 show Skip and label Next "follow".
                View view = mViewPager.findViewWithTag(position);
                if(position == NUM_PAGES - 1) {
                    restartAnimation(view, position);
                    buttonSkip.setVisibility(View.INVISIBLE);
                    buttonNext.setText(R.string.close);
                }else if(position < NUM_PAGES){
                    restartAnimation(view, position);
                    buttonSkip.setVisibility(View.VISIBLE);
                    buttonNext.setText(R.string.follow);
                }else{
                    goToMain();
                }
                updatePageViewIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // The buttons are looked up after the listener is registered; this works because the
        // listener only runs on later page changes, after these fields are set.
        buttonSkip = rootView.findViewById(R.id.buttonSkip);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });

        buttonNext = rootView.findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveNext();
            }
        });

        LinearLayout llCircle = rootView.findViewById(R.id.circlePages);
        llCircle.removeAllViews();
        // Dot i stands for page i. Each dot is 8dp square with 3dp margins; getDpInt truncates, so
        // at a density of 2.625 these become 21 px and 7 px.
        circleViews = new View[data.length];
        for(int i = 0; i < data.length; i++){
            LinearLayout.LayoutParams lp;
            View  circle = new View(getContext());
            lp = new LinearLayout.LayoutParams(getDpInt(8), getDpInt(8));
            int margins = getDpInt(3);
            lp.setMargins(margins,margins,margins,margins);
            circle.setLayoutParams(lp);
            circle.setBackgroundResource(R.drawable.circle);
            circleViews[i] = circle;
            llCircle.addView(circleViews[i]);
        }

        // With a single page no page change ever happens, so the last-page button state is set
        // directly here.
        if(data.length == 1){
            buttonNext.setText(R.string.close);
            buttonSkip.setVisibility(View.GONE);
        }

        // The listener only reacts to later selections, so the dot for the first page is marked
        // here.
        updatePageViewIndicator(0);
        return rootView;
    }

    public float getDp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public int getDpInt(float dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Dismisses on the last page instead of advancing. For example, with 3 pages, Next on item 2
     * gives 2 + 1 == 3 and closes the dialog.
     */
    private void moveNext(){
        if((mViewPager.getCurrentItem() + 1) == NUM_PAGES){
            goToMain();
        }else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Enables only the dot at currentPage and disables the rest; the circle drawable's states
     * decide how the two kinds of dot look.
     */
    private void updatePageViewIndicator(int currentPage) {
        for(int i = 0; i < circleViews.length; i++){
            if(currentPage == i) {
                circleViews[i].setEnabled(true);
            }else{
                circleViews[i].setEnabled(false);
            }
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_DATA = "data";

        public PlaceholderFragment() {
        }

        /**
         * The position and page data go into the arguments Bundle, which the fragment manager
         * keeps when it re-creates the fragment through the empty constructor.
         */
        public static PlaceholderFragment newInstance(int sectionNumber, HelpData data) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putParcelable(ARG_DATA, data);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            HelpData data = getArguments().getParcelable(ARG_DATA);

            View rootView = inflater.inflate(R.layout.root_help, container, false);

            buildGenericPage(rootView,
                    data.imageBackground,
                    data.overlayImage,
                    data.helpText);
            TextView text = rootView.findViewById(R.id.helpText);

            // onPageSelected passes this tag to findViewWithTag to reach this page's views.
            rootView.setTag(sectionNumber);
            return rootView;
        }

        /**
         * A NULL (-1) slot means absent: no background leaves the layout's default image, no text
         * hides the text view, and no icon leaves the overlay empty.
         */
        private static void buildGenericPage(View rootView, Integer imageBackground, Integer iconResource, Integer textResource){
            //BACKGROUND
            if(imageBackground != NULL){
                ImageView helpBackground = rootView.findViewById(R.id.helpBackground);
                helpBackground.setImageResource(imageBackground);
            }

            //TEXT
            final TextView helpTextView = rootView.findViewById(R.id.helpText);
            if(textResource != NULL) {
                helpTextView.setText(textResource);
            }else{
                helpTextView.setVisibility(View.GONE);
            }

            //ICON
            final ImageView imgOverlay = rootView.findViewById(R.id.helpAnimation);
            if(iconResource != NULL){
                imgOverlay.setImageResource(iconResource);
                if(imgOverlay.getDrawable() instanceof AnimationDrawable){
                    final AnimationDrawable myAnimationDrawable = (AnimationDrawable) imgOverlay.getDrawable();
                    // The start is posted to the view's queue, so it runs on the UI thread after
                    // view creation finishes.
                    imgOverlay.post(new Runnable() {
                        public void run() {
                            myAnimationDrawable.start();
                        }
                    });

                }
            }
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called only for positions the fragment manager does not already hold. The position
         * indexes data directly, so it must stay below NUM_PAGES.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return PlaceholderFragment.newInstance(position, data[position]);
        }

        @Override
        public int getCount() {
            // Reads the enclosing dialog's NUM_PAGES, and getItem reads its data, so this adapter
            // needs the outer instance.
            return NUM_PAGES;
        }
    }
}
