/*
 * Hosts a swipeable pager of fragments, built from a list that holds one ClimaActualFragment, with
 * a circle indicator under it and a button that toggles the side menu. onCreate fills
 * mListFragment before the adapter is attached, because the adapter reads its count and its items
 * straight from that list.
 */
package com.minotix.canalclima.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.minotix.canalclima.R;
import com.minotix.canalclima.activities.base.BaseActivity;
import com.minotix.canalclima.fragments.ClimaActualFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class InicioClimazeActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mPagerFragmentsClimaze;
    private PagerAdapter mPagerAdapter;
    private List<Fragment> mListFragment;
    private CirclePageIndicator mViewPagerIndicador;
    private ImageView mImgMenuLateral;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inicio_climaze);
        mListFragment = new ArrayList<>();
        mListFragment.add(new ClimaActualFragment());
        mPagerFragmentsClimaze = (ViewPager)findViewById(R.id.pager_fragments);
        mImgMenuLateral = (ImageView)findViewById(R.id.img_menu_lateral);
        mImgMenuLateral.setOnClickListener(this);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPagerFragmentsClimaze.setAdapter(mPagerAdapter);
        mViewPagerIndicador = (CirclePageIndicator)findViewById(R.id.indicador_fragments);
        // density converts dp to pixels: with a density of 2.0, the 5 dp radius becomes 10 pixels.
        final float density = getResources().getDisplayMetrics().density;
        mViewPagerIndicador.setViewPager(mPagerFragmentsClimaze);
        mViewPagerIndicador.setRadius(5 * density);
        // White marks the pages that are not selected, and the fill color marks the current page.
        mViewPagerIndicador.setPageColor(Color.rgb(255,255,255));
        mViewPagerIndicador.setFillColor(Color.rgb(238, 194, 46));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.img_menu_lateral:
                // Calls the toggle inherited from BaseActivity.
                toggle();
                break;
        }


    }

    /**
     * Serves pages from mListFragment. getItem returns the stored instance instead of building a
     * new one, and getCount follows the list size, so a new page has to be added to the list in
     * onCreate before setAdapter.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter{

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return mListFragment.get(position);
        }

        @Override
        public int getCount() {
            return mListFragment.size();
        }
    }
}
