/*
 * Shows the user's owned tickets or season cards for one event in a view pager. After creation it
 * reads the cached CustomerProducts and inspects the launching Intent: a positive SEASONCARD_ID
 * selects season cards, otherwise a positive TICKET_ID selects tickets for that event. The
 * matching items become TicketElements, which go to the view; the view then asks this presenter to
 * fill the pager with one fragment per element. Lending and reclaiming a season card go through
 * the service handler, and each reports a single boolean back to the view.
 */
package dk.oblarel.venue.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import dk.oblarel.venue.generel.SeasonCardType;
import dk.oblarel.venue.handlers.StorageHandler;
import dk.oblarel.venue.models.datamodels.TicketElement;
import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.CustomerEvents;
import dk.oblarel.venue.models.venueapi.CustomerProducts;
import dk.oblarel.venue.models.venueapi.Event;
import dk.oblarel.venue.models.venueapi.LendSeasonCardDto;
import dk.oblarel.venue.models.venueapi.SeasonCard;
import dk.oblarel.venue.models.venueapi.Ticket;
import dk.oblarel.venue.mvp.contracts.GameProductContract;
import dk.oblarel.venue.mvp.presenters.base.BasePresenter;
import dk.oblarel.venue.mvp.views.adapters.FlowPagerAdapter;
import dk.oblarel.venue.mvp.views.fragments.GameProductFragment;
import dk.oblarel.venue.mvp.views.fragments.SeasonCardHelper;
import dk.oblarel.venue.widget.VenueViewPager;

import java.util.ArrayList;
import java.util.List;

public class GameProductPresenter extends BasePresenter<Context, GameProductContract.RequiredViewOps> implements GameProductContract.PresenterOps, GameProductContract.RequiredPresenterModelOps {

    /**
     * Set in onPostCreate, so it is null until the activity has finished creating.
     */
    private StorageHandler mStorageHandler;

    public GameProductPresenter(Context context, GameProductContract.RequiredViewOps requiredViewOps) {
        super(context, requiredViewOps);
    }


    @Override
    public void onPostCreate(Activity activity, Intent intent) {

        super.onPostCreate(activity, intent);

        mStorageHandler = StorageHandler.getInstance(activity);

        // Reads the customer products from local storage, not from the network.
        CustomerProducts list = mStorageHandler.readFile(CustomerProducts.class, "Cache", "CustomerProducts");

        // A season card id takes precedence; when neither extra is positive, no products are
        // loaded and the view gets nothing.
        if(intent.getLongExtra("SEASONCARD_ID", 0) > 0) {

            // -999 is used when the type extra is missing, and SeasonCardType decides what that
            // value maps to.
            int seasonCardType = intent.getIntExtra("SEASONCARD_TYPE", -999);


            // The season card id is passed on as eventId, so it is matched against event ids when
            // loading.
            onGameProductLoaded(list, true, intent.getLongExtra("SEASONCARD_ID", 0),  SeasonCardType.Companion.fromInt(seasonCardType));

        } else if(intent.getLongExtra("TICKET_ID", 0) > 0) {

            onGameProductLoaded(list, false, intent.getLongExtra("TICKET_ID", 0), null);

        }
    }

    @Override
    public VenueViewPager onPopulateViewPager(FragmentManager fragmentManager, VenueViewPager viewPager, List<TicketElement> ticketElements) {

        // One fragment per element, in the same order as the list.
        List fragmentList = new ArrayList<>();
        for (TicketElement ticket : ticketElements) {
            GameProductFragment gameProductFragment = GameProductFragment.newInstance();
            gameProductFragment.setProduct(ticket);
            fragmentList.add(gameProductFragment);
        }

        FlowPagerAdapter flowPagerAdapter = new FlowPagerAdapter<>(fragmentManager, fragmentList);
        // Keeping every page off screen alive means no fragment is recreated while paging, at the
        // cost of holding all of them in memory.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.setAdapter(flowPagerAdapter);

        return viewPager;
    }

    @Override
    public void onConfigurationChanged(GameProductContract.RequiredViewOps viewOps) {

    }

    /**
     * Builds the elements and hands them to the view in one call; an empty list is delivered when
     * nothing matches.
     */
    private void onGameProductLoaded(final CustomerProducts products, final boolean isSeasonCard, final long eventId, final SeasonCardType isLent) {

        List<TicketElement> elements = new ArrayList<>();

        if (isSeasonCard) {
            Event ticketEvent = new Event();
            // The loop never breaks, so when several events share the id the last one wins; with
            // no match a blank Event is used.
            for (Event event : products.getAllEvents()) {
                if (event.getId() == eventId) {
                    ticketEvent = event;
                }
            }

            // The lent or normal type chooses which season cards SeasonCardHelper returns, and any
            // other value throws.
            switch (isLent) {
                case LENT:
                    // Every returned season card is paired with the same event found above.
                    for (SeasonCard seasonCard : SeasonCardHelper.getSeasonCardsAllSeasons(products, true)) {
                        TicketElement element = new TicketElement(seasonCard, ticketEvent, 1);
                        elements.add(element);
                    }
                    break;
                case NORMAL:
                    for (SeasonCard seasonCard : SeasonCardHelper.getSeasonCardsAllSeasons(products, false)) {
                        TicketElement element = new TicketElement(seasonCard, ticketEvent, 1);
                        elements.add(element);
                    }
                    break;


                default:
                    throw new IllegalArgumentException("Unknown seasoncard type!");
            }
        } else {

            Event ticketEvent = new Event();
            for (Event event : products.getAllEvents()) {
                if (event.getId() == eventId) {
                    ticketEvent = event;
                }
            }

            // Tickets are kept only when their CustomerEvents id equals eventId. For example, with
            // eventId 7, only the tickets listed under event 7 become elements, and tickets of
            // other events are skipped.
            for (CustomerEvents customerEvents : products.getEvents()) {
                for (Ticket ticket : customerEvents.getTickets()) {
                    if (customerEvents.getId() == eventId) {
                        TicketElement element = new TicketElement(ticket, ticketEvent, 2);
                        elements.add(element);
                    }
                }
            }


        }

        mViewOps.get().onTicketsLoaded(elements);
    }

    @Override
    public void lendSeasonCard(int seasonCardId, String comment) {
        // The comment text is wrapped in a LendSeasonCardDto as the request body.
        mServiceHandler.lendSeasonCard(seasonCardId, new LendSeasonCardDto(comment), new OnGetResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                mViewOps.get().onReturnLendSeasonCard(result);
            }

            @Override
            public void onError(Throwable error) {
                // A failure is reported as false, so the view always gets exactly one result
                // callback.
                mViewOps.get().onReturnLendSeasonCard(false);
            }
        });
    }

    @Override
    public void cancelLendSeasonCard(int seasonCardId, int lendingId) {
        // Reclaiming needs both the season card id and the id of the lending being cancelled.
        mServiceHandler.cancelLendSeasonCard(seasonCardId, lendingId, new OnGetResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                mViewOps.get().onReturnReclaimSeasonCard(result);
            }

            @Override
            public void onError(Throwable error) {
                // Errors become false, the same way as in lendSeasonCard.
                mViewOps.get().onReturnReclaimSeasonCard(false);
            }
        });
    }
}
