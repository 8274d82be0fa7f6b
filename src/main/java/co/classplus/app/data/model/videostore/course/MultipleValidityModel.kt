package co.classplus.app.data.model.videostore.course

/** One validity plan of a course: how long access lasts and at what price; view type 1 is the "add" placeholder. */
class MultipleValidityModel(
    var text: String?,
    var price: Float,
    var discount: Float,
    var validity: Int,
    var validityType: Int,
    var isPromoted: Int,
    var handlingFactor: Float,
    var id: Int,
    var viewType: Int
) {
    var deleteDisabled: Boolean = false
}
