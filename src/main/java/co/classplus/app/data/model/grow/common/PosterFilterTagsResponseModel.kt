package co.classplus.app.data.model.grow.common

/** The reply of the posters' filter tags: {data: {marketingFilterTags: [...]}}. */
class PosterFilterTagsResponseModel(private val data: Data?) {
    class Data(val marketingFilterTags: ArrayList<MarketingFilterTag>?)

    val marketingFilterTags: ArrayList<MarketingFilterTag>? get() = data?.marketingFilterTags
}
