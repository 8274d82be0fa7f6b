/*
 * This card type's reply, with just CardResponseModel's data and newPosition fields.
 */
package co.classplus.app.data.model.dynamiccards.coursefeedback

import co.classplus.app.data.model.dynamiccards.cards.CardResponseModel

class CourseFeedbackBaseResponseModel : CardResponseModel()
