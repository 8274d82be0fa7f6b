package co.classplus.app.data.model.grow.posters

/** One page of a tag's posters; [toClear] when it replaces the posters shown (a hard refresh). */
class PostersModel(val data: ArrayList<Poster>) {
    var toClear: Boolean = false

    class Poster(val imageUrl: String?)
}
