package co.classplus.app.data.model.base

/** What the tests' models share: when a test runs relative to now. */
open class TestBaseModel {
    /** A value of the server's testCategory, matched by name ignoring case */
    enum class TestDateType { UpComing }
}
