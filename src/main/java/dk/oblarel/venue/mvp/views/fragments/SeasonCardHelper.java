package dk.oblarel.venue.mvp.views.fragments;

import dk.oblarel.venue.models.venueapi.CustomerProducts;
import dk.oblarel.venue.models.venueapi.CustomerSeasonCards;
import dk.oblarel.venue.models.venueapi.SeasonCard;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for easy seasoncard splitting data
 */
public class SeasonCardHelper {
    /**
     * Gets the number of SeasonCards not assigned to a customer
     *
     * @param customerSeasonCards Season cards grouped by season
     */
    public static int getNormalSeasonCardCount(List<CustomerSeasonCards> customerSeasonCards) {
        // A card counts here when it is not lent, i.e. its viewableBy list is null or empty. A
        // null argument list throws.
        int count = 0;

        for (CustomerSeasonCards season : customerSeasonCards) {
            List<SeasonCard> seasonCards = getSeasonCards(season, false);
            count += seasonCards.size();
        }
        return count;
    }

    /**
     * Checks if the provided SeasonCards contains one or more that's not assigned to a customer
     *
     * @param customerSeasonCards Season cards grouped by season
     */
    public static boolean containsNormalSeasonCards(List<CustomerSeasonCards> customerSeasonCards) {
        return getNormalSeasonCardCount(customerSeasonCards) > 0;
    }

    /**
     * Gets the number of SeasonCards assigned to a customer
     *
     * @param customerSeasonCards Season cards grouped by season
     */
    public static int getLentSeasonCardCount(List<CustomerSeasonCards> customerSeasonCards) {
        // Counts the complement of getNormalSeasonCardCount, so for the same input the two counts
        // add up to the total number of cards.
        int count = 0;

        for (CustomerSeasonCards season : customerSeasonCards) {
            List<SeasonCard> seasonCards = getSeasonCards(season, true);
            count += seasonCards.size();
        }
        return count;
    }

    /**
     * Checks if the provided SeasonCards contains one or more assigned to a customer
     *
     * @param customerSeasonCards Season cards grouped by season
     */
    public static boolean containsLentSeasonCards(List<CustomerSeasonCards> customerSeasonCards) {
        return getLentSeasonCardCount(customerSeasonCards) > 0;
    }

    /**
     * A card is lent exactly when at least one customer can view it. This is the same test
     * initLendStatus uses to hide the QR code.
     */
    private static boolean isLent(SeasonCard card) {
        return (card.getViewableBy() != null && card.getViewableBy().size() > 0);
    }

    /**
     * Gets all SeasonCards that matches the @matchLend parameter
     *
     * @param customerSeasonCard CustomerSeasonCards
     * @param matchLend          Match lent SeasonCards, otherwise non-lent cards
     */
    public static List<SeasonCard> getSeasonCards(CustomerSeasonCards customerSeasonCard, boolean matchLend) {
        // Always returns a new list, empty when nothing matches, in the order of getSeasoncards.
        // Each card lands in exactly one of the two partitions.
        List<SeasonCard> seasonCards = new ArrayList<>();
        for (SeasonCard card : customerSeasonCard.getSeasoncards()) {
            if (isLent(card) == matchLend) {
                seasonCards.add(card);
            }
        }

        return seasonCards;
    }

    /**
     * @param customerProducts -
     * @param matchLend        Match lent SeasonCards, otherwise non-lent cards
     * @return All seasons cards in all seasons matching @matchLend
     */
    public static List<SeasonCard> getSeasonCardsAllSeasons(CustomerProducts customerProducts, boolean matchLend) {
        // Results are ordered by season first, then by card within each season.
        List<SeasonCard> seasonCards = new ArrayList<>();

        for (CustomerSeasonCards customerSeasonCard : customerProducts.getSeasons()) {
            List<SeasonCard> seasonCardsInSeason = getSeasonCards(customerSeasonCard, matchLend);
            seasonCards.addAll(seasonCardsInSeason);
        }

        return seasonCards;
    }

}
