/*
 * Binds the views of fragment_test_folder and its three included sub-layouts into typed fields, in
 * the shape of generated view bindings. inflate goes through inflateTestFolderLayout and hands the
 * inflated root to bind. bind casts that root to LinearLayout, looks up each child by id, and
 * builds a sub-binding for each include from the include's root view. ItemTestFolderBinding reuses
 * the same inflate helper.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.classplus.app.R

/** Written by hand in the shape of a generated view binding: layout fragment_test_folder. */
class FragmentTestFolderBinding private constructor(
    val root: LinearLayout,
    val layoutHeader: LayoutTestFolderHeaderBinding,
    val llCommonSearchView: LayoutTestFolderSearchBinding,
    val layoutSection: LayoutTestFolderSectionBinding,
    val swipeRefresh: SwipeRefreshLayout,
    val scrollView: NestedScrollView,
    val llNoResources: LinearLayout,
    val ivEmpty: ImageView,
    val tvNoResults: TextView,
    val tvEmpty: TextView,
    val recyclerView: RecyclerView
) {
    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            bind(inflateTestFolderLayout(inflater, R.layout.fragment_test_folder, parent, attachToParent))

        /**
         * A root that is not a LinearLayout throws ClassCastException here. The includes are found
         * by their include ids (layout_header, ll_common_search_view, layout_section), and the
         * sub-bindings read those ids from the include tags, not from the included files.
         */
        @JvmStatic
        fun bind(view: View) = FragmentTestFolderBinding(
            view as LinearLayout,
            LayoutTestFolderHeaderBinding.bind(view.findViewById(R.id.layout_header)),
            LayoutTestFolderSearchBinding.bind(view.findViewById(R.id.ll_common_search_view)),
            LayoutTestFolderSectionBinding.bind(view.findViewById(R.id.layout_section)),
            view.findViewById(R.id.swipe_refresh),
            view.findViewById(R.id.scroll_view),
            view.findViewById(R.id.ll_no_resources),
            view.findViewById(R.id.iv_empty),
            view.findViewById(R.id.tv_no_results),
            view.findViewById(R.id.tv_empty),
            view.findViewById(R.id.recycler_view)
        )
    }
}

/** layout_test_folder_header (included as layout_header) */
class LayoutTestFolderHeaderBinding private constructor(
    val root: LinearLayout,
    val llItemAnnouncementsHeader: LinearLayout,
    val layoutIcon: FrameLayout,
    val ivIcon: ImageView,
    val tvDescription: TextView,
    val btnAdd: Button
) {
    companion object {
        /**
         * The included view is passed twice, as root and as llItemAnnouncementsHeader, so both
         * fields refer to the same LinearLayout.
         */
        @JvmStatic
        fun bind(view: View) = LayoutTestFolderHeaderBinding(
            view as LinearLayout, view, view.findViewById(R.id.layout_icon), view.findViewById(R.id.iv_icon),
            view.findViewById(R.id.tv_description), view.findViewById(R.id.btn_add)
        )
    }
}

/** layout_test_folder_search (included as ll_common_search_view) */
class LayoutTestFolderSearchBinding private constructor(
    val root: LinearLayout,
    val layoutSearchContainer: LinearLayout,
    val llSearch: LinearLayout,
    val searchView: SearchView,
    val tvSearch: TextView
) {
    companion object {
        /**
         * As in the header binding, root and layoutSearchContainer are the same view.
         */
        @JvmStatic
        fun bind(view: View) = LayoutTestFolderSearchBinding(
            view as LinearLayout, view, view.findViewById(R.id.ll_search), view.findViewById(R.id.search_view),
            view.findViewById(R.id.tv_search)
        )
    }
}

/** layout_test_folder_section (included as layout_section) */
class LayoutTestFolderSectionBinding private constructor(
    val root: LinearLayout,
    val banner: LinearLayout,
    val tvTotal: TextView,
    val llFilter: LinearLayout,
    val llSort: LinearLayout,
    val tvSortBy: TextView
) {
    companion object {
        /**
         * root and banner are the same included view.
         */
        @JvmStatic
        fun bind(view: View) = LayoutTestFolderSectionBinding(
            view as LinearLayout, view, view.findViewById(R.id.tv_total), view.findViewById(R.id.ll_filter),
            view.findViewById(R.id.ll_sort), view.findViewById(R.id.tv_sort_by)
        )
    }
}

/** Inflates [layout] and, like a generated binding, adds it to [parent] when asked. */
internal fun inflateTestFolderLayout(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attachToParent: Boolean): View {
    // Passing the parent with attach false lets the inflater build layout params from the parent
    // without adding the view yet.
    val root = inflater.inflate(layout, parent, false)
    // With a null parent the attach flag has no effect, and the view comes back unattached.
    if (attachToParent) parent?.addView(root)
    // The inflated root is returned even when it was attached, whereas
    // LayoutInflater.inflate(layout, parent, true) would return the parent.
    return root
}
