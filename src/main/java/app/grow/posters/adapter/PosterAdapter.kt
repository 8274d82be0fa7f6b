/*
 * Feeds the posters grid: a list of posters drawn as fixed-height, center-cropped images loaded
 * with Glide. update either appends or replaces the list and then redraws every row.
 */
package app.grow.posters.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.grow.posters.PostersModel
import com.bumptech.glide.Glide

/** The posters' grid: one image each. */
class PosterAdapter : RecyclerView.Adapter<PosterAdapter.PosterViewHolder>() {
    private val items = ArrayList<PostersModel.Poster>()

    class PosterViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    /** Adds [list] after the posters shown, or in their place when [toClear]. */
    fun update(list: List<PostersModel.Poster>, toClear: Boolean) {
        // With toClear false the list only grows, so passing the same posters twice shows each one
        // twice.
        if (toClear) items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PosterViewHolder {
        // 160 dp converted to pixels, e.g. density 2.0 gives 320 px, with toInt truncating any
        // fraction.
        val size = (160 * parent.resources.displayMetrics.density).toInt()
        return PosterViewHolder(ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
            scaleType = ImageView.ScaleType.CENTER_CROP
        })
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: PosterViewHolder, position: Int) {
        // Glide cancels the previous load on a recycled image view before starting this one.
        Glide.with(holder.imageView).load(items[position].imageUrl).into(holder.imageView)
    }
}
