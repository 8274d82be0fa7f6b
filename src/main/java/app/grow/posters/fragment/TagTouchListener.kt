package app.grow.posters.fragment

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/** A touch on the tag row keeps the parents (the pull-to-refresh) from taking the gesture, so the row scrolls sideways. */
class TagTouchListener : RecyclerView.SimpleOnItemTouchListener() {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) rv.parent?.requestDisallowInterceptTouchEvent(true)
        return false
    }
}
