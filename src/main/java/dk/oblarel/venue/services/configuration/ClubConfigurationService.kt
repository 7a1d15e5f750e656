/*
 * Keeps the club configurations in a StorageHandler file and the selected club's venueId in
 * default SharedPreferences, and combines both to pick the current club. getSelectedClub can
 * return a club only after setConfigurations has stored some.
 */
package dk.oblarel.venue.services.configuration

import android.content.Context
import android.preference.PreferenceManager
import dk.oblarel.venue.handlers.StorageHandler
import dk.oblarel.venue.models.venueapi.config.ClubConfiguration

class ClubConfigurationService {
    companion object {
        const val LOGGED_OUT_SELECTED_CLUB_VENUE_ID = "-999"
        private const val SELECTED_CLUB_KEY = "ClubConfigurationService.SELECTED_CLUB_KEY"

        fun setConfigurations(context: Context, configs: List<ClubConfiguration>) {
            StorageHandler.getInstance(context)
                    .saveFile(Array<ClubConfiguration>::class.java, configs.toTypedArray(), "FILE_CLUB_CONFIG")
        }

        fun getConfigurations(context: Context): List<ClubConfiguration> {
            return StorageHandler.getInstance(context)
                    .readFile(Array<ClubConfiguration>::class.java, "FILE_CLUB_CONFIG")?.toList() ?: ArrayList()
        }

        /**
         * With exactly one stored configuration, that one is returned whatever is selected.
         * Otherwise the first with an equal venueId is returned, or null. Example: with
         * configurations "1" and "2" and nothing selected, the default "-999" matches neither, so
         * the result is null.
         */
        fun getSelectedClub(context: Context): ClubConfiguration? {
            val selectedClubVenueId = PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_CLUB_KEY, LOGGED_OUT_SELECTED_CLUB_VENUE_ID)

            val configurations = getConfigurations(context)
            if (configurations.size == 1) {
                return configurations[0]
            }
            return getConfigurations(context).find { it.venueId == selectedClubVenueId }
        }

        fun setSelectedClub(context: Context, venueId: String) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SELECTED_CLUB_KEY, venueId).commit()
        }
    }
}
