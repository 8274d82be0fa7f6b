/*
 * A category's id and display name; the name may be null.
 */
package co.classplus.app.data.model.base

class NameId(val id: Int, val name: String?)
