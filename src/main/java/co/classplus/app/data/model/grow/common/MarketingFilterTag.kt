package co.classplus.app.data.model.grow.common

/** A filter tag of the marketing posters. */
class MarketingFilterTag(val id: Int, val name: String?) {
    var isSelected: Boolean = false
}
