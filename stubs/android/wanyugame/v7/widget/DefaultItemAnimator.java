// Stand-in for the support library's DefaultItemAnimator (relocated to android.wanyugame.v7): the RecyclerView
// stand-in rebuilds its rows without animation, so there is nothing to animate.
package android.wanyugame.v7.widget;

public class DefaultItemAnimator {
}
