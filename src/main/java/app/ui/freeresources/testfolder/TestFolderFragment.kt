/*
 * Shows the tests and test folders inside one folder as a paged list, with search, sorting,
 * sharing, editing and deletion. onCreateView inflates the binding, obtains the TestViewModel and
 * subscribes to its LiveData streams; setupUi then reads the folder id and filter flag that
 * newInstance put into the arguments. Success results either append rows through showTestFolders
 * or call refreshList, which clears the adapter, resets the view model's page and loads again for
 * the current role. Row actions come back through TestFolderAdapter.ItemActionListener, and a
 * RESULT_OK from any of the four child-screen launchers reloads the list.
 */
package app.ui.freeresources.testfolder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.april2019.ead.R
import co.classplus.app.data.model.base.TestBaseModel
import co.classplus.app.data.model.freeresources.ResponseData
import co.classplus.app.data.model.freeresources.TestFolderListItem
import co.classplus.app.ui.common.freeresources.freetest.addtests.ImportFreeTestActivity
import co.classplus.app.ui.common.freeresources.freetest.addtests.ImportTestTimelineActivity
import co.classplus.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity
import co.classplus.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.databinding.FragmentTestFolderBinding
import app.databinding.ItemTestFolderBinding
import app.base.ApiResource
import app.base.BaseFragment
import app.base.ResourceStatus
import app.ui.common.hide
import app.ui.common.isLong
import app.ui.common.isNotNullOrEmpty
import app.ui.common.isNull
import app.ui.common.orFalse
import app.ui.common.show
import app.ui.common.toVisibility
import app.ui.common.dialog.ConfirmDialog
import app.ui.common.dialog.ConfirmDialog.ConfirmDialogListener
import app.utils.AppConstants
import app.utils.ClipboardHelper
import app.utils.DateFormatter
import app.utils.DeeplinkHandler
import app.ui.freeresources.testfolder.daterange.TestDateRangeDialog

class TestFolderFragment : BaseFragment(), TestFolderAdapter.ItemActionListener {

    /**
     * Created lazily once per fragment instance and kept when the view is recreated. It starts
     * empty and gains rows only through addItems in showTestFolders, and loses them only in
     * refreshList.
     */
    private val adapter: TestFolderAdapter by lazy {
        TestFolderAdapter(arrayListOf(),this)
    }
    /**
     * Set in onAttach only when the host implements ContentListener; while it is null, the
     * onContentReady call in setupUi is skipped.
     */
    private var listener: ContentListener? = null
    /**
     * Non-null only from onCreateView until onDestroyView, so getBinding() throws if it is called
     * outside that window.
     */
    private var binding: FragmentTestFolderBinding? = null
    /**
     * Stays null until setupSortMenu runs; before that, onSortButtonClick does nothing.
     */
    private var sortMenu: PopupMenu? = null
    /**
     * Defaults to true and is replaced from the arguments in setupUi. It is passed on unchanged to
     * nested folder screens and to the new-folder screen.
     */
    private var filterVisible = true

    /**
     * Assigned in setupViewModel during onCreateView; loadNextPage checks isInitialized because it
     * can be reached through the base class.
     */
    private lateinit var viewModel: TestViewModel

    /**
     * Every launcher is registered in a property initializer because the Activity Result API
     * requires registration before the fragment is created.
     */
    private val cmsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onCmsResult)

    private val importFreeTestLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ::onImportFreeTestResult
        )

    private val newFolderLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ::onNewFolderResult
        )

    private val importTimelineLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ::onTimelineResult
        )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before observers run, and the view model must exist before
        // observeViewModel subscribes to it, so this order is required.
        binding = FragmentTestFolderBinding.inflate(inflater, container, false)
        setupViewModel()
        observeViewModel()
        return getBinding().root
    }

    /**
     * setFolderId runs before any load, so every later page request is made for this folder.
     * Filter and sort start hidden; sort reappears in showTestFolders once the adapter holds rows.
     */
    override fun setupUi(view: View?) {
        setupRecyclerView()
        val folderId = arguments?.getString(PARAM_ID).orEmpty()
        viewModel.setFolderId(folderId)
        filterVisible = arguments?.getBoolean(PARAM_IS_FILTER_VISIBLE, true) ?: true
        getBinding().layoutHeader.layoutIcon.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_document_type_color)
        getBinding().layoutHeader.ivIcon.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_test_new
            )
        )

        getBinding().layoutHeader.tvDescription.text = getString(R.string.test_header_description)
        getBinding().layoutSection.llFilter.visibility = View.GONE
        getBinding().layoutSection.llSort.visibility = View.GONE

        // For a parent user, the empty-state panel shows a child-account message, and the banner
        // and search are hidden from the start.
        if(viewModel.isParent()){
            getBinding().llNoResources.show()
            getBinding().layoutSection.banner.hide()
            getBinding().llCommonSearchView.layoutSearchContainer.hide()
            getBinding().tvNoResults.setText(R.string.this_will_only_accessible_by_your_childs_account)
        }

        // The header shows only for owners with edit permission, here and on each response.
        if (viewModel.isOwnerUser()) {
            if (viewModel.hasEditPermission()) {
                getBinding().layoutHeader.llItemAnnouncementsHeader.show()
            } else {
                getBinding().layoutHeader.llItemAnnouncementsHeader.hide()
            }
        } else {
            getBinding().layoutHeader.llItemAnnouncementsHeader.hide()
        }

        // Fires after the header and role-dependent views are set, but before click, search and
        // sort handlers are attached.
        listener?.onContentReady()

        setupClickListeners()
        setupSearchView()
        setupSortMenu()
    }

    private fun setupRecyclerView() {
        getBinding().recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(getFragmentContext())
            adapter = this@TestFolderFragment.adapter
        }
    }

    /**
     * Fails with a NullPointerException after onDestroyView, so only view callbacks may call it.
     */
    private fun getBinding() = binding!!

    private fun setupViewModel() {
        getActivityComponent().inject(this)
        // Scoping to this fragment keeps one TestViewModel across configuration changes, so its
        // page, sort and search state survive a rotation.
        viewModel = ViewModelProvider(this, viewModelFactory)[TestViewModel::class.java]
    }

    private fun setupClickListeners() {
        with(getBinding()) {
            layoutHeader.btnAdd.setOnClickListener(::onImportFreeTestClick)
            swipeRefresh.setOnRefreshListener(::onSwipeRefresh)
            llCommonSearchView.llSearch.setOnClickListener(::onSearchBoxClick)
            // Fires on every scroll change; onScrolledToEnd decides whether a page is actually
            // due.
            scrollView.setOnScrollChangeListener { _: NestedScrollView, _: Int, _: Int, _: Int, _: Int -> onScrolledToEnd() }
            layoutSection.llSort.setOnClickListener(::onSortButtonClick)
        }
    }

    private fun setupSearchView() {
        // The inner search plate gets a white background so that the default underline does not
        // show.
        getBinding().llCommonSearchView.searchView.findViewById<View>(com.draw.vj.R.id.search_plate)
            .setBackgroundColor(resources.getColor(R.color.white))
        getBinding().llCommonSearchView.searchView.setOnCloseListener(::onSearchClose)
        getBinding().llCommonSearchView.searchView.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit to the SearchView's default handling; filtering is
                // driven only by text changes.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Each keystroke goes to the view model's search subject; nothing is reloaded here
                // directly.
                viewModel.getSearchSubject().onNext(newText)
                return true
            }
        })
        getBinding().llCommonSearchView.searchView.setOnSearchClickListener(::onSearchIconClick)
        getBinding().llCommonSearchView.searchView.setOnQueryTextFocusChangeListener(::onSearchFocusChange)
    }

    private fun setupSortMenu() {
        // Anchored to the sort label, so the popup opens below it.
        sortMenu = PopupMenu(context, getBinding().layoutSection.tvSortBy).apply {
            inflate(R.menu.menu_sort)
            setOnMenuItemClickListener(::onSortMenuItemClick)
        }
    }

    private fun observeViewModel() {
        // The folder and test-list streams both append rows. The refresh-status, list-status and
        // refresh-flag streams each trigger a full reload, and the share stream opens the returned
        // page.
        viewModel.getFolderResponse().observe(viewLifecycleOwner, ::onFolderResponseChanged)
        viewModel.getTestListResponse().observe(viewLifecycleOwner, ::onTestListResponseChanged)
        viewModel.getRefreshStatus().observe(viewLifecycleOwner, ::onRefreshStatusChanged)
        viewModel.getRefreshFlag().observe(viewLifecycleOwner, ::onRefreshFlagChanged)
        viewModel.getListStatus().observe(viewLifecycleOwner, ::onListStatusChanged)
        viewModel.getShareTestResponse().observe(viewLifecycleOwner, ::onCmsStatusChanged)
    }

    override fun getSearchQuery(): String {
        return viewModel.getSearchText()
    }

    private fun onCmsStatusChanged(resource: ApiResource<Any>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                hideLoading()
                // The data is cast to a nullable String and launched even when it is null; an
                // empty intent extra is then passed to the web screen.
                openCmsPage(resource.data as String?)
            }

            ResourceStatus.ERROR -> hideLoading()
            else ->{}
        }
    }

    private fun onFolderResponseChanged(resource: ApiResource<Any>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                hideLoading()
                // The payload is treated as ResponseData; a null payload hides the spinner but
                // leaves the list and empty state as they were.
                val data = resource.data as ResponseData?
                data?.let {
                    showTestFolders(data)
                }

            }

            ResourceStatus.ERROR -> hideLoading()
            else ->{}
        }
    }


    /**
     * This is handled the same way as the folder stream. Because both append, pages accumulate
     * until refreshList clears the adapter.
     */
    private fun onTestListResponseChanged(resource: ApiResource<Any>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                hideLoading()
                val data = resource.data as ResponseData?
                data?.let {
                    showTestFolders(data)
                }

            }

            ResourceStatus.ERROR -> hideLoading()
            else ->{}
        }
    }


    private fun onRefreshStatusChanged(resource: ApiResource<Any>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                hideLoading()
                // A successful refresh status discards the current rows and starts again from the
                // first page.
                refreshList()
            }

            ResourceStatus.ERROR -> hideLoading()
            else ->{}
        }
    }

    private fun onListStatusChanged(resource: ApiResource<Any>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.SUCCESS -> {
                hideLoading()
                // This is the same full reload as onRefreshStatusChanged, for the list-status
                // stream.
                refreshList()
            }

            ResourceStatus.ERROR -> hideLoading()
            else ->{}
        }
    }


    private fun onRefreshFlagChanged(refresh: Boolean) {
        // The Boolean value is ignored; any emission, true or false, reloads the list.
        refreshList()
    }

    // Loads the next page once the list is scrolled to its bottom
    private fun onScrolledToEnd() {
        // This triggers only at exact equality. For example, with a bottom of 2400, a height of
        // 1600 and scrollY of 800, the difference is 0 and a page may load; with scrollY of 799 it
        // is 1 and nothing happens. A load in progress or no further pages also stops it.
        if (getBinding().recyclerView.bottom - (getBinding().scrollView.height + getBinding().scrollView.scrollY) == 0) {
            if (!viewModel.isLoading()) {
                if (viewModel.hasMoreItems()) {
                    loadNextPage()
                }
            }
        }
    }

    override fun loadNextPage() {
        // Nothing to load until the view model is set up
        if (this::viewModel.isInitialized) {
            // Owners and members use different loaders. A user who is neither, such as a parent,
            // requests nothing, yet setLoaded(true) is still called.
            if(viewModel.isOwnerUser()){
               viewModel.loadOwnerTests()
            }else if(viewModel.isMemberUser()){
                viewModel.loadMemberTests()
            }
            setLoaded(true)
        }
    }

    private fun refreshList() {
        // The rows are cleared before the page is reset, so the first page is not appended to
        // stale rows.
        adapter.clearItems()
        viewModel.resetPage()
        loadNextPage()
    }

    private fun showTestFolders(data: ResponseData) {
        // A null or empty page adds nothing, but the visibility updates below still run. For
        // example, an empty second page with 20 rows already present keeps the list shown and
        // refreshes the total.
        data.testFolderList?.let {
            if (it.isNotEmpty()) {
                adapter.addItems(it)
            }
        }
        getBinding().layoutSection.banner.show()
        // Sort is offered only when there is at least one row.
        getBinding().layoutSection.llSort.visibility = (adapter.itemCount > 0).toVisibility()
        // This repeats the header rule from setupUi on every response.
        getBinding().layoutHeader.llItemAnnouncementsHeader.visibility = (viewModel.isOwnerUser() && viewModel.hasEditPermission()).toVisibility()
        if (adapter.itemCount < 1) {
            getBinding().ivEmpty.setImageDrawable(
                ClipboardHelper.getDrawable(
                    R.drawable.ic_empty_free_test,
                    requireActivity()
                )
            )

            if(viewModel.isMemberUser()){
                getBinding().tvEmpty.text = getText(R.string.free_tests_which_have_not_started_yet_will_appear_here)
            }

            // With an active query, the search bar stays visible so the user can change it, and
            // the message reads as no results; without one, search is hidden as well.
            if (viewModel.getSearchText().isNotNullOrEmpty()) {
                getBinding().llCommonSearchView.layoutSearchContainer.show()
                getBinding().tvNoResults.setText(R.string.no_results_found)
            } else {
                getBinding().llCommonSearchView.layoutSearchContainer.hide()
                getBinding().tvNoResults.setText(R.string.no_tests_found)
            }
            getBinding().layoutSection.banner.hide()
            getBinding().llNoResources.show()
        } else {
            getBinding().llNoResources.hide()
            // The total comes from the response rather than the adapter, so it can exceed the
            // number of rows loaded so far.
            getBinding().layoutSection.tvTotal.text = (getString(R.string.total_x, data.total))
        }
    }

    private fun showDeleteFolderDialog(item: TestFolderListItem) {
        // Confirming is handled by DeleteFolderCallback, which deletes only when the item has an
        // id.
        ConfirmDialog(
            requireContext(),
            4,
            R.drawable.ic_delete_dialog, getString(R.string.delete_folder),
            getString(R.string.sure_to_delete_folder),
            getString(R.string.yes_delete), DeleteFolderCallback(item, this),
            true,
            getString(R.string.cancel_caps),
            true
        ).show()
    }

    private fun showDeleteTestDialog(item: TestFolderListItem) {
        // The dialog has an empty message line, and the trailing string is shown as extra
        // information. Confirming passes item.id to deleteTest as it stands, and cancelling does
        // nothing.
        ConfirmDialog(
            requireContext(),
            4,
            R.drawable.ic_delete_dialog,
            getString(R.string.sure_you_want_to_delete_test),
            "",
            getString(R.string.yes_comma_remove),
            object : ConfirmDialogListener {
                override fun onConfirm(which: Int) {
                    viewModel.deleteTest(item.id)
                }

                override fun onCancel(which: Int) {
                }
            },
            true,
            getString(R.string.cancel_caps),
            true,
            false,
            getString(R.string.test_removed_async_info)
        ).show()
    }

    private fun onSwipeRefresh() {
        // The swipe spinner is stopped at once; progress is then shown by the status observers
        // through showLoading.
        getBinding().swipeRefresh.isRefreshing = false
        refreshList()
    }

    /**
     * Each option stores its sort key and reloads from page one, returning true as handled. Any
     * other menu id returns false so the menu can handle it.
     */
    private fun onSortMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.sort_option_recently_added -> {
                viewModel.setSortBy(AppConstants.SortOrder.CREATED_AT.value)
                refreshList()
                return true
            }

            R.id.sort_option_name -> {
                viewModel.setSortBy(AppConstants.SortOrder.NAME.value)
                refreshList()
                return true
            }
        }
        return false
    }

    private fun onSearchBoxClick(view: View) {
        // Expands the search only while it is collapsed, and hides the placeholder label that sits
        // over it.
        if (getBinding().llCommonSearchView.searchView.isIconified) {
            getBinding().llCommonSearchView.tvSearch.hide()
            getBinding().llCommonSearchView.searchView.isIconified = false
        }
    }


    private fun onSearchFocusChange(view: View, hasFocus: Boolean) {
        // Collapses only when focus is lost and the query is empty, so a typed query stays visible
        // after focus moves.
        if (!hasFocus && getBinding().llCommonSearchView.searchView.query.isEmpty()) {
            getBinding().llCommonSearchView.searchView.onActionViewCollapsed()
            getBinding().llCommonSearchView.tvSearch.show()
        }
    }

    private fun onSearchIconClick(view: View) {
        getBinding().llCommonSearchView.tvSearch.hide()
    }

    private fun onSearchClose(): Boolean {
        getBinding().llCommonSearchView.tvSearch.show()
        return false
    }

    private fun onSortButtonClick(view: View) {
        sortMenu?.show()
    }

    /**
     * Owners open the preview deeplink. For members, a test whose category matches UpComing,
     * ignoring case, shows its date range instead, and any other test opens its stats deeplink. A
     * missing deeplink or another role does nothing.
     */
    override fun onTestPreviewClick(item: TestFolderListItem) {
        if(viewModel.isOwnerUser()){
            item.testPreview?.deeplink?.let {
                DeeplinkHandler.handleDeeplink(requireContext(),it,null)
            }
        }else if(viewModel.isMemberUser()){
            if(item.testCategory.equals(TestBaseModel.TestDateType.UpComing.name,true)){
                TestDateRangeDialog(item.epochStartTime,item.epochEndTime)
                    .show(childFragmentManager, TestDateRangeDialog::class.simpleName)
            } else {
                item.testStats?.deeplink?.let {
                    DeeplinkHandler.handleDeeplink(requireContext(), it, null)
                }
            }
        }
    }

    /**
     * The logged-in user's type is passed to the handler here. A toast replaces navigation when
     * there is no stats deeplink.
     */
    override fun onTestStatsClick(item: TestFolderListItem) {
        item.testStats?.deeplink?.let {
            DeeplinkHandler.handleDeeplink(requireContext(),it,viewModel.getLoggedInUser().type)
        } ?: run {
            showToast(getString(R.string.stats_not_available))
        }
    }


    override fun onDeleteFolderClick(item: TestFolderListItem) {
        showDeleteFolderDialog(item)
    }

    @SuppressLint("SetTextI18n")
    override fun showShareDialog(item: TestFolderListItem) {
        val sheetDialog = BottomSheetDialog(requireContext())
        val itemShareBinding = ItemTestFolderBinding.inflate(layoutInflater)

        itemShareBinding.llWhatsappShare.setOnClickListener {
            item.whatsappShare?.deeplink?.let {
                DeeplinkHandler.handleDeeplink(requireContext(), it, viewModel.getLoggedInUser().type)
            }
        }

        itemShareBinding.btnClose.setOnClickListener {
            sheetDialog.dismiss()
        }

        itemShareBinding.tvUrl.text = item.testURL
        itemShareBinding.llCopyLink.setOnClickListener {
            ClipboardHelper.copyToClipboard(requireContext(), item.testURL)
            showToast(getString(R.string.copied_to_clipboard))
        }
        itemShareBinding.tvName.text = item.name
        if (item.noOfAttempts.isNull() || item.noOfAttempts == -1) {
            itemShareBinding.tvAttempts.text = getString(R.string.unlimited)
        } else {
            itemShareBinding.tvAttempts.text = item.noOfAttempts.toString()
        }

        // When both times pass isLong, "anytime" is shown. Otherwise, a start with an end shows
        // "start - end", a start alone shows "anytime", an end alone shows "anytime - end", and
        // with neither the text is left as inflated.
        if (item.epochStartTime.isLong() && item.epochEndTime.isLong()) {
            itemShareBinding.tvTime.text = getString(R.string.anytime)
        } else {
            if (item.epochStartTime != null) {
                item.epochStartTime?.let { epochStart ->
                    val end = item.epochEndTime?.let {
                        val startDate = DateFormatter.formatDate(epochStart)
                        val endDate = DateFormatter.formatDate(it)
                        itemShareBinding.tvTime.text = "$startDate - $endDate"
                    }

                    if (end == null) {
                        itemShareBinding.tvTime.text = (getString(R.string.anytime))
                    }
                }
            } else {
                val anyTime = getString(R.string.anytime)
                item.epochEndTime?.let { epochEnd ->
                    val endDate = DateFormatter.formatDate(epochEnd)
                    itemShareBinding.tvTime.text = "$anyTime - $endDate"
                }
            }
        }

        itemShareBinding.ivIcon.setImageResource(
            if (item.type?.equals(
                    "folder",
                    true
                ).orFalse()
            ) R.drawable.ic_folder_new else R.drawable.ic_test_new
        )

        sheetDialog.setContentView(itemShareBinding.root)
        sheetDialog.show()
    }


    override fun onEditTest(item: TestFolderListItem) {
        // The edit flag tells the timeline screen to edit this item; RESULT_OK comes back through
        // onTimelineResult and reloads the list.
        importTimelineLauncher.launch(
            Intent(
                requireContext(),
                ImportTestTimelineActivity::class.java
            ).putExtra("param_test_folder_list_item", item)
                .putExtra("param_test_edit_type", true)
        )
    }


    override fun onFolderClick(item: TestFolderListItem) {
        // This class's simple name is passed as the source, along with filterVisible. The slide
        // animation is applied right after the start call so that it covers this transition.
        MultilevelFolderDetailsActivity.start(
            requireActivity(),
            item.name,
            item.id,
            TestFolderFragment::class.simpleName,
            null,
            filterVisible
        )

        requireActivity().overridePendingTransition(
            R.anim.anim_enter_from_right,
            R.anim.anim_exit_to_left
        )
    }

    override fun onDeleteTest(item: TestFolderListItem) {
        showDeleteTestDialog(item)
    }

    override fun onShareTest(item: TestFolderListItem) {
        // Nothing happens without a shared test id. The response arrives on the share stream and
        // ends in openCmsPage.
        item.sharedTestid?.let {
            viewModel.shareTest(it)
        }
    }

    override fun openNewFolder(item: TestFolderListItem) {
        // The clicked item becomes the folder being edited, and the view model's parentFolderId is
        // passed alongside it.
        newFolderLauncher.launch(
            Intent(
                requireContext(), NewFolderActivity::class.java
            ).putExtra(
                "PARAM_TYPE",
                8
            )
            .putExtra(
                "PARAM_TEST_FOLDER_ID",
                item.id
            )
            .putExtra(
                "PARAM_NAME",
                item.name
            )
            .putExtra(
                "PARAM_FILTER_VISIBLE",
                filterVisible
            )
            .putExtra("PARAM_TEST_PARENT_FOLDER_ID", viewModel.parentFolderId)
        )
    }

    /**
     * These three answer the adapter's listener queries directly from the view model's role and
     * permission state.
     */
    override fun isOwner() = viewModel.isOwnerUser()

    override fun isMember() = viewModel.isMemberUser()

    override fun canPerformAction(): Boolean {
        return viewModel.hasEditPermission()
    }

    private fun onTimelineResult(result: ActivityResult) {
        // Only RESULT_OK reloads; a cancelled edit leaves the current rows.
        if (result.resultCode == Activity.RESULT_OK) {
            refreshList()
        }
    }

    private fun onImportFreeTestClick(view: View) {
        // The new test goes into the folder given by the view model's parentFolderId; a successful
        // import reloads through onImportFreeTestResult.
        importFreeTestLauncher.launch(
            Intent(
                activity,
                ImportFreeTestActivity::class.java
            ).putExtra("PARAM_TEST_PARENT_FOLDER_ID", viewModel.parentFolderId)
        )

    }

    private fun onNewFolderResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            refreshList()
        }
    }

    private fun onImportFreeTestResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            refreshList()
        }
    }

    private fun openCmsPage(url: String?) {
        cmsLauncher.launch(
            Intent(
                activity,
                CMSWebviewActivity::class.java
            ).putExtra("PARAM_CMS_URL", url)
        )
    }

    private fun onCmsResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            refreshList()
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host activity that implements ContentListener receives onContentReady; other hosts
        // are ignored.
        if (context is ContentListener) listener = context
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the binding is dropped. The adapter, launchers and view model stay for the
        // fragment's lifetime.
        binding = null
    }


    /**
     * This is a nested, not inner, class, so it holds the fragment explicitly. Kotlin lets it read
     * the private viewModel because it is declared inside the class.
     */
    class DeleteFolderCallback(private val item: TestFolderListItem, private val fragment: TestFolderFragment) :
        ConfirmDialogListener {
        override fun onConfirm(which: Int) {
            item.id?.let { fragment.viewModel.deleteFolder(it) }
        }

        override fun onCancel(which: Int) {
        }
    }

    companion object Factory {
        private const val PARAM_ID = "PARAM_ID"
        private const val PARAM_IS_FILTER_VISIBLE = "PARAM_IS_FILTER_VISIBLE"

        /**
         * The arguments survive recreation of the fragment. A null id is stored as is and read
         * back as an empty string by setupUi.
         */
        fun newInstance(id: String?, isFilterVisible : Boolean): TestFolderFragment {
            return TestFolderFragment().apply {
                arguments = Bundle().apply {
                    putString(PARAM_ID, id)
                    putBoolean(PARAM_IS_FILTER_VISIBLE, isFilterVisible)
                }
            }
        }
    }

    /**
     * It has one callback, called from each setupUi after the header and role views are ready.
     */
    interface ContentListener {
        fun onContentReady()
    }
}
