/*
 * Shows poster categories as a horizontal strip of tags above a two-column grid of posters, both
 * fed by LiveData from a PostersViewModel that is shared with the hosting activity. When the view
 * is ready, the fragment fetches that view model, observes it and sets up the lists. After filter
 * tags load successfully, one tag is chosen from the category id in the arguments, marked selected
 * and used for a hard poster reload. Tapping a tag, pulling to refresh and scrolling to the last
 * poster all call loadPosters with the selected tag's id: the first two as hard refreshes, paging
 * as a soft one. Loading and error states drive the swipe-refresh spinner and swap the lists for
 * an empty view.
 */
package app.grow.posters.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.classplus.app.R
import co.classplus.app.data.model.grow.common.MarketingFilterTag
import co.classplus.app.data.model.grow.common.PosterFilterTagsResponseModel
import co.classplus.app.data.model.grow.posters.PostersModel
import app.databinding.PostersBinding
import app.base.ApiError
import app.base.ApiResource
import app.base.BaseFragment
import app.base.ResourceStatus
import app.ui.common.isEqual
import app.ui.common.toVisibility
import app.grow.posters.fragment.adapter.TagAdapter
import app.grow.posters.fragment.viewmodel.PostersViewModel
import app.grow.posters.adapter.PosterAdapter

class PostersFragment : BaseFragment() {

    private var binding: PostersBinding? = null
    /**
     * binding exists only between onCreateView and onDestroyView, so getBinding throws a
     * NullPointerException outside that window.
     */
    private val getBinding get() = binding!!

    private lateinit var viewModel: PostersViewModel

    /**
     * Created with the fragment rather than the view, so it keeps its posters across view
     * recreation and is attached again in setupPosterList.
     */
    private val posterAdapter = PosterAdapter()
    private val touchListener = TagTouchListener()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PostersBinding.inflate(layoutInflater, container, false)
        return getBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewModel is lateinit and assigned in setupViewModel, so this call needs onViewReady to
        // have run first.
        viewModel.loadFilterTags()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the reference so the fragment does not keep the destroyed view hierarchy alive.
        binding = null
    }

    override fun onViewReady(view: View) {
        // Must run first, because observeViewModel, the scroll listener and onRefresh all use
        // viewModel.
        setupViewModel()
        observeViewModel()
        setupPosterList()
        setupRefresh()
    }

    private fun setupViewModel() {
        component().inject(this)
        // Scoped to the activity, so every fragment in the same activity gets this same instance
        // and its loaded state.
        viewModel = ViewModelProvider(requireActivity(), viewModelFactory)[PostersViewModel::class.java]
    }

    private fun observeViewModel() {
        viewModel.filterState.observe(viewLifecycleOwner, ::observeFilterState)
        viewModel.posters.observe(viewLifecycleOwner, ::observePosters)
    }

    private fun observeFilterState(resource: ApiResource<PosterFilterTagsResponseModel>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                hideLoading()
                // position stays 0 unless the argument's id matched a tag further along the list.
                val (initialTag, position) = findInitialTag(resource.data)
                if (initialTag != null) {
                    viewModel.setSelectedTag(initialTag)
                    // Set on the same tag object that setupTagList passes to TagAdapter just
                    // below.
                    initialTag.isSelected = true
                    viewModel.loadPosters(initialTag.id, isHardRefresh = true)
                }
                resource.data?.marketingFilterTags?.let { setupTagList(it) }
                // The safe call covers a strip that has no layout manager yet, which happens when
                // the response had no tags and setupTagList was skipped.
                getBinding.tagsRecyclerView.layoutManager?.scrollToPosition(position)
                updateVisibility(false, "SOURCE_FILTER_API")
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                showError((resource.error as? ApiError)?.retrofitException?.errorMessage)
                updateVisibility(true, "SOURCE_FILTER_API")
            }
        }
    }

    private fun observePosters(resource: ApiResource<PostersModel>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                updateVisibility(false, "SOURCE_POSTERS_API")
                hideLoading()
                resource.data?.let { posterAdapter.update(it.data, it.toClear) }
            }
            ResourceStatus.ERROR -> {
                hideLoading()
                // Shows the empty view only when the grid has no posters, so a failed next-page
                // load keeps the posters already on screen.
                if (posterAdapter.itemCount.isEqual(0)) updateVisibility(true, "SOURCE_POSTERS_API")
                showError((resource.error as? ApiError)?.retrofitException?.errorMessage)
            }
        }
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so -1 only arises when there are no arguments.
     * For id 7 at index 3 this gives (tag, 3). An unmatched id falls back to (first tag, 0), and
     * null data or no tags gives (null, 0).
     */
    private fun findInitialTag(resourceData: PosterFilterTagsResponseModel?): Pair<MarketingFilterTag?, Int> {
        resourceData?.marketingFilterTags?.let { tags ->
            val initialCategoryId = arguments?.getInt("PARAM_INITIAL_CATEGORY_ID") ?: -1
            if (initialCategoryId == -1) return Pair(tags.firstOrNull(), 0)
            tags.forEachIndexed { index, tag ->
                if (tag.id == initialCategoryId) return Pair(tag, index)
            }
        }
        return Pair(resourceData?.marketingFilterTags?.firstOrNull(), 0)
    }

    /**
     * The empty view and the poster grid always take opposite visibility. The tag strip changes
     * only for filter results, so a posters error never hides the tags.
     */
    private fun updateVisibility(showEmptyView: Boolean, sourceType: String) {
        getBinding.emptyLayout.root.visibility = showEmptyView.toVisibility()
        getBinding.postersRecyclerView.visibility = showEmptyView.not().toVisibility()
        if (sourceType == "SOURCE_FILTER_API")
            getBinding.tagsRecyclerView.visibility = showEmptyView.not().toVisibility()
    }

    private fun setupTagList(items: List<MarketingFilterTag>) {
        getBinding.tagsRecyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = TagAdapter(items as? ArrayList<MarketingFilterTag>, resources.getColor(co.april2019.ead.R.color.colorPrimary), object : TagAdapter.TagSelectListener {
                override fun onTagSelected(selectedTag: MarketingFilterTag, position: Int) {
                    // Hard-reloads the grid for the tapped tag and stores it, so paging and
                    // pull-to-refresh then use its id.
                    viewModel.loadPosters(selectedTag.id, true)
                    viewModel.setSelectedTag(selectedTag)
                    (getBinding.tagsRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 20)
                }
            })
            addOnScrollListener(PostersScrollListener(this))
            addOnItemTouchListener(touchListener)
        }
    }

    private fun setupPosterList() {
        // Created with one span and then switched to two, which gives a two-column grid.
        val gridLayoutManager = GridLayoutManager(requireContext(), 1).also {
            it.spanCount = 2
        }
        getBinding.postersRecyclerView.apply {
            layoutManager = gridLayoutManager
            adapter = posterAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    recyclerView.layoutManager?.takeIf {
                        val layoutManager = it as GridLayoutManager
                        val lastItemPosition = layoutManager.findLastVisibleItemPosition()
                        val listAdapter = recyclerView.adapter
                        // True only when the adapter's final item is visible; for example, with 20
                        // posters the last visible position must be 19.
                        listAdapter != null && lastItemPosition + 1 == listAdapter.itemCount
                    }?.let {
                        // isLoading stops repeated requests while the list keeps scrolling at the
                        // end, and canLoadMore stops paging once the view model reports nothing
                        // more; the next page is a soft load (false).
                        if (viewModel.isLoading().not() && viewModel.canLoadMore()) {
                            viewModel.selectedTag()?.let { clickedTag -> viewModel.loadPosters(clickedTag.id, false) }
                        }
                    }
                }
            })
        }
    }

    private fun setupRefresh() {
        getBinding.root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            onRefresh()
        }
    }

    private fun onRefresh() {
        // A user swipe has already turned the spinner on, so this goes on only while it is
        // refreshing and once viewModel has been assigned, and then hard-reloads the selected tag.
        if (isNotRefreshing().not() && ::viewModel.isInitialized) viewModel.selectedTag()?.let { viewModel.loadPosters(it.id, true) }
    }

    /**
     * Along with hideLoading and showLoading, routes the base class's loading hooks to the
     * pull-to-refresh spinner, which serves as this screen's loading indicator.
     */
    override fun isNotRefreshing(): Boolean {
        return !getBinding.root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing
    }

    override fun hideLoading() {
        getBinding.root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }

    override fun showLoading() {
        getBinding.root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
    }

    companion object {
        /**
         * Stores the category id whose tag should start selected once the filter tags load.
         */
        fun newInstance(id: Int) = PostersFragment().apply {
            arguments = Bundle().apply {
                putInt("PARAM_INITIAL_CATEGORY_ID", id)
            }
        }
    }

}
