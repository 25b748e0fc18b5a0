// Stand-in for Banner (com.youth.banner): the page click listener, under the name the app uses.
package com.youth.banner.a;

public interface b {
    /** position is the index of the clicked image in the list given to the banner. */
    void a(int position);
}
