/*
 * Two card-type replies, each with only CardResponseModel's data and newPosition fields.
 */
package co.classplus.app.data.model.dynamiccards.liveClasses

import co.classplus.app.data.model.dynamiccards.cards.CardResponseModel

class LiveClassesMainResponseModel : CardResponseModel()
class LiveClassesNewResponseModel : CardResponseModel()
