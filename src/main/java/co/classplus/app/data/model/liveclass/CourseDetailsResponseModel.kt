package co.classplus.app.data.model.liveclass

/** The reply of a live session's course card: {data: {course: ...}}. */
class CourseDetailsResponseModel(val data: Data) {
    class Data(val course: CourseDetailsModel?)
}

/** The course card's content: the course, its duration and resources (each with an icon), its coupon emblem if any. */
class CourseDetailsModel(
    val details: Details?,
    val durationText: IconText?,
    val resourseDataText: IconText?,
    val metaData: MetaData?
) {
    class Details(val name: String?, val description: String?, val imageUrl: String?)

    class IconText(val iconUrl: String?, val heading: String?, val subHeading: String?)

    class MetaData(val couponEmblem: CouponEmblem?)

    class CouponEmblem(val iconUrl: String?, val text: String?)
}
