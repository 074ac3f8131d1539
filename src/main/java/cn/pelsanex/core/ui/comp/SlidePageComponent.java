/*
 * Connects a ViewPager found in the activity to an adapter that serves views built by the caller.
 * addPage appends a page and wires its click to the listener. Titles are a separate list, which
 * may be shorter than the page list. The listener field is read when each event fires, so it can
 * be set before or after pages are added.
 */
package cn.pelsanex.core.ui.comp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of views in the activity's ViewPager of the given id, with their titles, telling the
 * listener which page is selected and which page was clicked.
 */
public class SlidePageComponent {

    public interface ISlidePageComponent {
        void onPageSelected(int position);

        void onItemLick(View view);
    }

    public ViewPager viewpager;
    private final List<View> pages = new ArrayList<>();
    private List<String> pageTitles = new ArrayList<>();
    private ISlidePageComponent listener;

    /**
     * Each page view is attached to the container when the pager asks for its position and removed
     * when that position is destroyed. The view itself is the key object, and isViewFromObject
     * compares it by identity.
     */
    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position past the end of the title list gives null, so three pages with two titles
            // leave the third page untitled.
            return position < pageTitles.size() ? pageTitles.get(position) : null;
        }
    };

    public SlidePageComponent(Activity activity, int viewPagerId) {
        viewpager = activity.findViewById(viewPagerId);
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }
        });
    }

    public void setPageTitle(List<String> titles) {
        // The given list itself is stored, so later changes to it appear after the next notify.
        pageTitles = titles;
        adapter.notifyDataSetChanged();
    }

    public void setListener(ISlidePageComponent listener) {
        this.listener = listener;
    }

    public void addPage(View page) {
        // The listener is looked up on each click, so a listener set after the page was added
        // still receives the click.
        page.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemLick(view);
            }
        });
        pages.add(page);
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the pages after their content changed.
     */
    public void refreshModuleView() {
        // The adapter does not override getItemPosition, so the default keeps every attached page
        // where it is, and notifyDataSetChanged alone does not redraw those pages. invalidate asks
        // each page to redraw.
        adapter.notifyDataSetChanged();
        for (View page : pages) {
            page.invalidate();
        }
    }
}
