package co.classplus.app.data.model.notices.history

/** A file attached to an item: where it can be read online. */
class Attachment(var url: String? = null)
