package co.classplus.app

import android.app.Application
import android.content.Context
import app.di.AppComponent

class ClassplusApplication : Application() {
    lateinit var component: AppComponent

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
