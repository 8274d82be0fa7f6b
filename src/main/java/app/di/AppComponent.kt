/*
 * Builds and holds the app's shared objects by hand. dataManager is built once, on first use, from
 * preferences, a Retrofit ApiHelper on the saved base URL with the error-mapping call adapter, the
 * database helper and a Downloader. View models come from viewModelFactory through a
 * class-to-creator map, and the inject methods hand the data manager to MainActivity and the
 * factory to fragments.
 */
package app.di

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFragment
import app.data.AppDataManager
import app.data.DataManager
import app.data.db.AppDbHelper
import app.data.network.ApiHelper
import app.data.network.RxErrorCallAdapterFactory
import app.data.prefs.AppPreferencesHelper
import app.helpers.download.Downloader
import app.grow.posters.fragment.viewmodel.PostersViewModel
import app.home.MainActivity
import app.ui.freeresources.testfolder.TestViewModel
import app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/** The app's one object graph, written by hand: the data layer, schedulers and view models. */
class AppComponent(private val application: Application) {

    /** Built when first needed, so that it reads the base-URL setting as it stands then. */
    val dataManager: DataManager by lazy {
        val prefs = AppPreferencesHelper(application)
        // The base URL is read once here, so a later setBaseUrl does not change this Retrofit
        // instance.
        val api = Retrofit.Builder()
            .baseUrl(prefs.getBaseUrl())
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxErrorCallAdapterFactory())
            .build()
            .create(ApiHelper::class.java)
        val db = AppDbHelper(application)
        // Downloader gets function references rather than values, so it reads the base URL and
        // token as they stand each time it calls them. It shares the same db and prefs objects
        // with the data manager.
        AppDataManager(api, prefs, db, Downloader(File(application.filesDir, "downloads"), db, prefs::getBaseUrl, prefs::getAccessToken))
    }

    val schedulerProvider = SchedulerProvider()

    /**
     * A new container on each call, so each view model holds disposables of its own.
     */
    fun compositeDisposable() = CompositeDisposable()

    /** How each view model a screen asks for is made. */
    private val viewModels: Map<Class<out ViewModel>, () -> ViewModel> = mapOf(
        PostersViewModel::class.java to {
            // Reading dataManager inside the lambda delays the lazy build until a view model is
            // first made, at the latest.
            PostersViewModel(dataManager, schedulerProvider, compositeDisposable())
        },
        TestViewModel::class.java to {
            TestViewModel(dataManager, schedulerProvider, compositeDisposable())
        },
    )

    /**
     * Must stay below viewModels, because properties initialize in order and a factory built
     * earlier would receive null.
     */
    val viewModelFactory: ViewModelProvider.Factory = ViewModelFactory(viewModels)

    fun inject(activity: MainActivity) {
        activity.dataManager = dataManager
    }

    fun inject(fragment: BaseFragment) {
        fragment.viewModelFactory = viewModelFactory
    }
}
