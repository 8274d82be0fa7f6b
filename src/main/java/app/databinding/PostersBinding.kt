/*
 * Binds layout/posters: the tag row, the poster grid and the empty-state include. inflate passes
 * the inflated view to bind, which looks the children up by id and wraps the empty layout's root
 * in PostersEmptyBinding.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.R

/** Binding of layout/posters (written by hand: no view binding generator here). */
class PostersBinding(
    val root: View,
    val tagsRecyclerView: RecyclerView,
    val postersRecyclerView: RecyclerView,
    val emptyLayout: PostersEmptyBinding
) {
    companion object {
        /**
         * Unlike inflateTestFolderLayout, a null parent with attachToParent true throws
         * NullPointerException at the !!.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PostersBinding =
            bind(inflater.inflate(R.layout.posters, parent, false).also { if (attachToParent) parent!!.addView(it) })

        @JvmStatic
        fun bind(view: View) = PostersBinding(view, view.findViewById(R.id.tagsRecyclerView),
            view.findViewById(R.id.postersRecyclerView), PostersEmptyBinding.bind(view.findViewById(R.id.emptyLayout)))
    }
}

/** Binding of layout/posters_empty. */
class PostersEmptyBinding(val root: View) {
    companion object {
        @JvmStatic
        fun bind(view: View) = PostersEmptyBinding(view)
    }
}
