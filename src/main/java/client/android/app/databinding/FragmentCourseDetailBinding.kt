/*
 * Holds typed references to the course-card views of fragment_course_detail, all looked up once
 * when the binding is built from the root view. inflate always inflates without attaching, then
 * adds the view to parent itself when asked, so asking to attach with a null parent throws. bind
 * only wraps a view that is already inflated. Because the fields are non-null, a view missing from
 * the layout makes construction fail.
 */
package client.android.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.classplus.app.R

/** Binding of layout/fragment_course_detail (written by hand: no view binding generator here). */
class FragmentCourseDetailBinding(val root: View) {
    val crdInstructorProofile: LinearLayout = root.findViewById(R.id.crdInstructorProofile)
    val imageContainer: FrameLayout = root.findViewById(R.id.imageContainer)
    val imgInstuctorProfileImage: ImageView = root.findViewById(R.id.imgInstuctorProfileImage)
    val txtCourseTitle: TextView = root.findViewById(R.id.txtCourseTitle)
    val txtInstructorDetails: TextView = root.findViewById(R.id.txtInstructorDetails)
    val txtCourseDurationIcon: ImageView = root.findViewById(R.id.txtCourseDurationIcon)
    val txtCourseDuration: TextView = root.findViewById(R.id.txtCourseDuration)
    val txtDurationSubHeading: TextView = root.findViewById(R.id.txtDurationSubHeading)
    val txtVideoIcon: ImageView = root.findViewById(R.id.txtVideoIcon)
    val txtVideoCount: TextView = root.findViewById(R.id.txtVideoCount)
    val txtVideoSubHeading: TextView = root.findViewById(R.id.txtVideoSubHeading)
    val offerGroup: LinearLayout = root.findViewById(R.id.offerGroup)
    val imgAlphaCoupon: ImageView = root.findViewById(R.id.imgAlphaCoupon)
    val txtAlphaCouponPercentage: TextView = root.findViewById(R.id.txtAlphaCouponPercentage)
    val trialEngagementContainer: LinearLayout = root.findViewById(R.id.trialEngagementContainer)
    val llEngagementText: LinearLayout = root.findViewById(R.id.llEngagementText)
    val flJoinTrialEngagement: FrameLayout = root.findViewById(R.id.flJoinTrialEngagement)

    companion object {
        // JvmStatic lets Java callers call FragmentCourseDetailBinding.inflate directly, without
        // going through Companion.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.fragment_course_detail, parent, false).also { if (attachToParent) parent!!.addView(it) })

        @JvmStatic
        fun bind(view: View) = FragmentCourseDetailBinding(view)
    }
}
