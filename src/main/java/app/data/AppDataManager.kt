package app.data

import app.data.db.DbHelper
import app.data.network.ApiHelper
import app.data.prefs.PreferencesHelper

class AppDataManager(
    api: ApiHelper,
    prefs: PreferencesHelper,
    db: DbHelper
) : DataManager, ApiHelper by api, PreferencesHelper by prefs, DbHelper by db
