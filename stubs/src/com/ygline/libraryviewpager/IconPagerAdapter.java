// Stand-in for the view-pager indicator library, which no registry serves: a pager adapter that
// names an icon per page.
package com.ygline.libraryviewpager;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
