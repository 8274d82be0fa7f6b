/*
 * Shows a course's details inside a live-session screen, driven by a LiveSessionViewModel shared
 * with the host activity. Each emission of the view model's course-details response is first
 * stored back with setCourseDetails and then read out again to fill the title, description,
 * duration, resource and coupon views. A separate loading-state LiveData toggles the
 * trial-engagement views. Both click listeners report to the view model instead of acting on their
 * own. The view binding exists only between onCreateView and onDestroyView, which is why the
 * observers are tied to viewLifecycleOwner.
 */
package app.liveclass.coursedetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import co.april2019.ead.R
import client.android.app.databinding.FragmentCourseDetailBinding
import app.ui.common.hide
import app.ui.common.show
import client.android.app.ui.screens.live.session.viewmodel.LiveSessionViewModel

class CourseDetailFragment : Fragment() {

    companion object {
        fun newInstance() = CourseDetailFragment()
    }

    /**
     * Obtained with requireActivity() as owner in onCreate, so the same instance is shared with
     * the activity and any other fragment that scopes it the same way. onCreate must run before
     * any listener or observer reads it.
     */
    private lateinit var mLiveSessionViewModel: LiveSessionViewModel

    private var _binding: FragmentCourseDetailBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView, because the backing field is null
     * then.
     */
    val binding: FragmentCourseDetailBinding
        get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mLiveSessionViewModel = ViewModelProvider(requireActivity())[LiveSessionViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentCourseDetailBinding.inflate(inflater, container, false)
        // Listeners are attached as soon as the binding exists, before the observers are
        // registered in onViewCreated.
        setClickListeners()
        return this.binding.root
    }

    private fun setClickListeners() {
        this.binding.apply {
            this.flJoinTrialEngagement.setOnClickListener {
                onTrialCourseClicked()
            }

            this.imageContainer.setOnClickListener {
                // Posts whatever course details the view model currently holds as a click event.
                // This is null until the first details response has been observed and stored.
                mLiveSessionViewModel.getCourseDetailsClick()
                    .postValue(mLiveSessionViewModel.getCourseDetails())
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeCourseDetails()
        observeLoadingState()

    }

    private fun observeCourseDetails() {
        // Storing courseDetails.data.course first means every read below goes through the view
        // model's copy. Any null link in a nested chain simply assigns null text or loads a null
        // image source.
        mLiveSessionViewModel.getCourseDetailsResponse().observe(viewLifecycleOwner) { courseDetails ->
            this.mLiveSessionViewModel.setCourseDetails(courseDetails.data.course)
            this.binding.apply {

                txtCourseTitle.text =
                    mLiveSessionViewModel.getCourseDetails()?.details?.name
                txtInstructorDetails.text =
                    mLiveSessionViewModel.getCourseDetails()?.details?.description


                Glide.with(this@CourseDetailFragment)
                    .load(mLiveSessionViewModel.getCourseDetails()?.details?.imageUrl)
                    .placeholder(R.drawable.ic_default_placeholder_course)
                    .into(imgInstuctorProfileImage)

                Glide.with(this@CourseDetailFragment)
                    .load(mLiveSessionViewModel.getCourseDetails()?.durationText?.iconUrl)
                    .into(txtCourseDurationIcon)

                txtCourseDuration.text =
                    mLiveSessionViewModel.getCourseDetails()?.durationText?.heading

                txtDurationSubHeading.text =
                    mLiveSessionViewModel.getCourseDetails()?.durationText?.subHeading

                Glide.with(this@CourseDetailFragment)
                    .load(mLiveSessionViewModel.getCourseDetails()?.resourseDataText?.iconUrl)
                    .placeholder(R.drawable.ic_default_placeholder_course)
                    .into(txtVideoIcon)

                txtVideoCount.text =
                    mLiveSessionViewModel.getCourseDetails()?.resourseDataText?.heading

                txtVideoSubHeading.text =
                    mLiveSessionViewModel.getCourseDetails()?.resourseDataText?.subHeading

                // Without a coupon emblem the whole offer group is hidden; a response with an
                // emblem shows it with the icon and text.
                if(mLiveSessionViewModel.getCourseDetails()?.metaData?.couponEmblem == null)
                    offerGroup.hide()
                else {
                    offerGroup.show()
                    Glide.with(this@CourseDetailFragment)
                        .load(mLiveSessionViewModel.getCourseDetails()?.metaData?.couponEmblem?.iconUrl)
                        .into(imgAlphaCoupon)

                    txtAlphaCouponPercentage.text =
                        mLiveSessionViewModel.getCourseDetails()?.metaData?.couponEmblem?.text
                }

            }
        }
    }


    private fun observeLoadingState() {
        mLiveSessionViewModel.getLoadingState().observe(viewLifecycleOwner) {
            // When the engagement is hidden, nothing runs, so the views keep whatever visibility
            // they already had.
            if (isAdded && !mLiveSessionViewModel.isEngagementHidden())
                when {
                    // While loading is true, the engagement views are set to GONE and the card's
                    // drawable background is removed in favour of plain white. When loading ends,
                    // the rounded drawable is set again, which replaces that colour.
                    it -> {
                        binding.flJoinTrialEngagement.visibility = View.GONE
                        binding.llEngagementText.visibility = View.GONE

                        binding.trialEngagementContainer.visibility = View.GONE
                        this.binding.crdInstructorProofile.setBackgroundResource(0)
                        this.binding.crdInstructorProofile.setBackgroundColor(resources.getColor(R.color.white))

                    }
                    else->{
                        binding.flJoinTrialEngagement.visibility = View.VISIBLE
                        binding.llEngagementText.visibility = View.VISIBLE

                        binding.trialEngagementContainer.visibility = View.VISIBLE
                        this.binding.crdInstructorProofile.setBackgroundResource(R.drawable.less_rounded_corners)
                    }

                }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view hierarchy is not kept alive. The binding getter throws
        // from here until the next onCreateView.
        _binding = null
    }

    private fun onTrialCourseClicked() {
        // The action tag is set even when the fragment is no longer added; only the visibility
        // update is gated on isAdded.
        mLiveSessionViewModel.setActionTag("@@TrialCourseLiveClass")
        if(isAdded){
            mLiveSessionViewModel.updateCourseDetailVisibility(false)
        }
    }

}
