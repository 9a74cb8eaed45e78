// Stand-in for the support library's LinearLayoutManager (relocated to android.wanyugame.v7): the RecyclerView
// stand-in always stacks its rows vertically, so this only names that orientation.
package android.wanyugame.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }
}
