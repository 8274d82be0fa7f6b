package co.classplus.app

import android.app.Application
import android.content.Context
import app.di.AppComponent
import co.classplus.app.data.model.dynamiccards.safetynet.SafetyNetBaseResponseModel.SafetyNetModel

class ClassplusApplication : Application() {
    lateinit var component: AppComponent

    /** The device-integrity settings last handed out by the server (the home screen fetches them). */
    var safetyNetResponse: SafetyNetModel? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        component = AppComponent(this)
    }

    companion object {
        lateinit var instance: ClassplusApplication

        fun instance(): ClassplusApplication = instance

        val context: Context get() = instance
    }
}
