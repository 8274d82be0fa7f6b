/*
 * Names this card type's reply; it carries only CardResponseModel's data and newPosition.
 */
package co.classplus.app.data.model.dynamiccards.carouselFeaturedNew

import co.classplus.app.data.model.dynamiccards.cards.CardResponseModel

class CarouselCardNewResponse : CardResponseModel()
