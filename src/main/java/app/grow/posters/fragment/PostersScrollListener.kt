package app.grow.posters.fragment

import androidx.recyclerview.widget.RecyclerView

/** Once the tag row settles, its parents may take gestures again (TagTouchListener held them off). */
class PostersScrollListener(private val recyclerView: RecyclerView) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) recyclerView.parent?.requestDisallowInterceptTouchEvent(false)
    }
}
