/*
 * Shows a swipeable pager of ticket or season-card pages with previous and next buttons, and a
 * toolbar icon that lends a card, reclaims a lent one or adds the game to the calendar. navigate
 * starts the screen for a result with request code 8000, and onCreate sets up the toolbar and
 * sizes the pager. Everything that depends on the tickets happens once onTicketsLoaded delivers
 * them. It then stores the list, has the presenter fill the pager, picks the season-card or ticket
 * texts from the first ticket's product type, and attaches a page listener that refreshes the
 * title, the buttons and, for season cards, the menu. Lend and reclaim go to the presenter, and
 * onReturnLendSeasonCard and onReturnReclaimSeasonCard finish with result codes 8001 and 8002 and
 * a success flag.
 */
package dk.oblarel.venue.mvp.views.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.datamodels.ActivityTransitionViewModel;
import dk.oblarel.venue.models.datamodels.TicketElement;
import dk.oblarel.venue.models.venueapi.CustomerViewer;
import dk.oblarel.venue.models.venueapi.SeasonCard;
import dk.oblarel.venue.mvp.contracts.GameProductContract;
import dk.oblarel.venue.mvp.presenters.GameProductPresenter;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;
import dk.oblarel.venue.mvp.views.dialogs.LendSeasonCardClicklistener;
import dk.oblarel.venue.mvp.views.dialogs.LendSeasonCardDialog;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueSingleLineTextView;
import dk.oblarel.venue.widget.VenueTextView;
import dk.oblarel.venue.widget.VenueViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class GameProductActivity extends BaseActivity<GameProductContract.PresenterOps>
        implements GameProductContract.RequiredViewOps {

    // Get data from presenter
    private VenueViewPager mViewPager;
    /**
     * Null until onTicketsLoaded stores the list; the page listener and the calendar menu that
     * read it are only attached there, after it is set.
     */
    private List<TicketElement> mTickets;

    private Toolbar mToolbar;
    private VenueTextView mToolbarTitle;
    /**
     * Toolbar action icon; its visibility and click action switch between lend, reclaim and the
     * calendar choice depending on the tickets.
     */
    private VenueImageView mToolbarMenu;

    private VenueSingleLineTextView mTitleText;

    private VenueTextView mShowNextButton;
    private VenueTextView mShowPrevButton;

    // Open activity from activity
    public static void navigate(AppCompatActivity activity, View transitionImage, ActivityTransitionViewModel activityTransitionViewModel, Bundle extras) {
        // Create new intent
        Intent intent = new Intent(activity, GameProductActivity.class);
        // Only the given extras are put in the intent; the launch uses request code 8000 and
        // passes no options bundle.
        intent.putExtras(extras);

        // Launch
        ActivityCompat
                .startActivityForResult(activity, intent, 8000, null);
    }

    @Override
    protected void initializePresenter() {
        mPresenter = new GameProductPresenter(this, this);
    }

    @Override
    protected void reinitializePresenter() {
    }

    @Override
    protected void defineParentLayout() {
        mLayoutView = findViewById(R.id.main_content);
    }

    @Override
    protected void sendToGoogleAnalytics() {
        // not used in this activity
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.openOptionsMenu();

        setContentView(R.layout.activity_gameproduct);

        // Find toolbar
        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = findViewById(R.id.toolbarTitle);
        mToolbarMenu = findViewById(R.id.toolbarMenu);

        // Setup toolbar
        setSupportActionBar(mToolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null)
        {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }

        mViewPager = findViewById(R.id.viewpager);
        mTitleText = findViewById(R.id.ticketAmountText);
        mShowNextButton = findViewById(R.id.button_next);
        mShowPrevButton = findViewById(R.id.button_prev);
        // The pager height is three fifths of getScreenMetrics(), dividing first: for 1922 that is
        // 384 * 3 = 1152, so up to four pixels are lost to integer division.
        mViewPager.getLayoutParams().height = (getScreenMetrics() / 5) * 3;
        // Needed because changing the LayoutParams height directly does not by itself start a new
        // layout pass.
        mViewPager.requestLayout();

    }

    private void initToolbarLend(final SeasonCard seasonCard) {
        mToolbarMenu.setVisibility(View.VISIBLE);
        // Clicking opens the lend dialog, whose confirm callback carries the email the user
        // entered.
        mToolbarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open alert
                LendSeasonCardClicklistener mLendSeasonCardClicklistener = new LendSeasonCardClicklistener() {
                    @Override
                    public void confirmLend(String email) {
                        // The entered email and this card's id are sent to the presenter.
                        mPresenter.lendSeasonCard(seasonCard.getId(), email);
                    }
                };
                LendSeasonCardDialog newFragment = new LendSeasonCardDialog(mLendSeasonCardClicklistener);
                newFragment.show(getSupportFragmentManager(), "");
            }
        });
    }

    private void initToolbarReclaim(final SeasonCard seasonCard) {
        // The first entry of viewableBy is the viewer whose email fills the dialog message and
        // whose id is sent on reclaim.
        final CustomerViewer hero = (CustomerViewer) seasonCard.getViewableBy().get(0);

        mToolbarMenu.setVisibility(View.VISIBLE);
        mToolbarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu spawn
                new AlertDialog.Builder(GameProductActivity.this)
                        .setTitle(R.string.reclaim_season_card_title)
                        .setMessage(getString(R.string.reclaim_season_card_message, hero.getEmail()))
                        .setPositiveButton(R.string.reclaim_season_card_button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Confirming sends the card id and that viewer's id to the
                                // presenter.
                                mPresenter.cancelLendSeasonCard(seasonCard.getId(), hero.getId());
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            // No action; pressing the button closes the dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            }
        });
    }

    // Define how the toolbar should look
    private void initToolbarMenu(TicketElement ticketElement) {

        // Only product type 1 shows the menu by default
        if (ticketElement.getProductType() == 1) {
            mToolbarMenu.setVisibility(View.VISIBLE);
        } else {
            mToolbarMenu.setVisibility(View.INVISIBLE);
        }

        // Any source object that is not a SeasonCard throws here and is caught below. The menu
        // is then hidden. A null source object, an empty
        // viewableBy list, or a first viewer that is not a CustomerViewer in initToolbarReclaim
        // also ends up in this catch.
        try {
            SeasonCard seasonCard = (SeasonCard) ticketElement.getSourceObject();
            // Lend is offered only for a card that can be lent and has neither viewableFrom nor
            // viewableBy; any card with viewableBy set gets reclaim, and every other card hides
            // the menu. For example, canBeLent true with viewableFrom set hides the menu.
            if (seasonCard.getCanBeLent() && seasonCard.getViewableFrom() == null && seasonCard.getViewableBy() == null) {
                initToolbarLend(seasonCard);
            } else if (seasonCard.getViewableBy() != null) {
                initToolbarReclaim(seasonCard);
            } else {
                mToolbarMenu.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            Timber.d("Probably not a season pass");
            Timber.d(e);
            mToolbarMenu.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTicketsLoaded(List<TicketElement> ticketElements) {
        mTickets = ticketElements;

        // The presenter builds the pages from the same list stored above.
        mPresenter.onPopulateViewPager(getSupportFragmentManager(), mViewPager, ticketElements);

        // With no tickets, no title, button texts, bottom bar visibility or page listener are set
        // up.
        if (mTickets.size() > 0) {
            // Only the first ticket's product type chooses between the season-card and ticket
            // texts, so a mixed list is labelled by its first element.
            if (mTickets.get(0).getProductType() == 1) {
                mToolbarTitle.setText(R.string.activity_title_tickets_season);

                initialiseBottomBar(true);

            } else {
                initialiseBottomBar(false);

                // For non-season tickets the toolbar icon opens the calendar choice instead of
                // lend or reclaim.
                mToolbarMenu.setVisibility(View.VISIBLE);
                mToolbarMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSingleChoiceList();
                    }
                });
            }

            // The bottom bar shows only with two or more tickets; with one there is no other page
            // to move to.
            findViewById(R.id.bottomBarLayout).setVisibility(mTickets.size() > 1 ? View.VISIBLE : View.GONE);

            // What to react to when a item shows
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // onPageScrolled fires repeatedly while a page is dragged, with i as the leftmost
                // visible page. Title, season-card menu and buttons are therefore refreshed on every scroll
                // step, not just once per selected page.
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                    // set title
                    setAmountTitle(i + 1);

                    // Button trace for three tickets: i = 0 shows only next, i = 2 shows only
                    // previous, i = 1 shows both; with a single ticket i = 0 hides both.
                    TicketElement element = mTickets.get(i);

                    // Init visible
                    if (mTickets.get(0).getProductType() == 1) initToolbarMenu(element);

                    // Set button to match
                    if (i == 0) {
                        // #1 is selected
                        mShowNextButton.setVisibility(mTickets.size() > 1 ? View.VISIBLE : View.GONE);
                        mShowPrevButton.setVisibility(View.GONE);
                    } else if (i == mTickets.size() - 1) {
                        // last is selected
                        mShowNextButton.setVisibility(View.GONE);
                        mShowPrevButton.setVisibility(View.VISIBLE);
                    } else if (i > 0 && i < mTickets.size() - 1) {
                        // other than #1 and last is selected
                        mShowNextButton.setVisibility(View.VISIBLE);
                        mShowPrevButton.setVisibility(View.VISIBLE);
                    } else {
                        mShowNextButton.setVisibility(View.GONE);
                        mShowPrevButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }

    }

    @Override
    public void onReturnLendSeasonCard(boolean success) {
        // Return information to home activity
        Intent i = new Intent();
        i.putExtra("GAMEPRODUCT_EXTRAS_RESULT", success);
        // The lend result goes back with result code 8001 and the success flag under
        // GAMEPRODUCT_EXTRAS_RESULT; reclaim below uses 8002 with the same key.
        setResult(8001, i);

        finish();
    }

    @Override
    public void onReturnReclaimSeasonCard(boolean success) {
        // Return information to home activity
        Intent i = new Intent();
        i.putExtra("GAMEPRODUCT_EXTRAS_RESULT", success);
        setResult(8002, i);

        finish();
    }

    /**
     * Toolbar offer to add calendar
     */
    private void openSingleChoiceList() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getString(R.string.choice_title));
        // The list has one entry, so which can only be 0, and case 0 is the calendar action.
        String[] types = {getString(R.string.choice_calendar)};
        b.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        try {
                            // Get first object
                            TicketElement element = mTickets.get(0);
                            // Always uses the first ticket, not the page on screen. The start time
                            // is read with the Danish month abbreviations that TicketElement
                            // writes. A mismatch throws ParseException, which is only logged, and
                            // no calendar screen opens.
                            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("da", "DK"));
                            Date startDate = formatter.parse(element.getStartTime());

                            // ACTION_INSERT with the calendar event item type opens a new-event
                            // screen prefilled with the start time in epoch milliseconds, the game
                            // name as title, the combined seat description and the address.
                            Intent intent = new Intent(Intent.ACTION_INSERT)
                                    .setType("vnd.android.cursor.item/event")
                                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime())
                                    .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
                                    .putExtra(CalendarContract.Events.TITLE, element.getGameName())
                                    .putExtra(CalendarContract.Events.DESCRIPTION, combineDescription(element))
                                    .putExtra(CalendarContract.Events.EVENT_LOCATION, element.getAddress());
                            startActivity(intent);
                        } catch (ParseException e) {
                            Timber.e(e);
                        }
                        break;
                }
            }
        });

        AlertDialog d = b.create();
        d.show();
    }

    private void initialiseBottomBar(Boolean SeasonCard) {
        // Setup scroll on the navigation buttons
        mShowPrevButton.setText(getString(SeasonCard ? R.string.button_prev_seasoncard : R.string.button_prev_ticket));
        mShowPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurrentItem clamps an index below zero or past the last page, so tapping at
                // either end leaves the page unchanged.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });

        mShowNextButton.setText(getString(SeasonCard ? R.string.button_next_seasoncard : R.string.button_next_ticket));
        mShowNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });
    }

    private void setAmountTitle(int currentPos) {
        // The plural form is picked by the ticket count, and the two format arguments are the
        // position and the count; for example, page index 1 of 3 tickets is formatted with 2 and
        // 3.
        String title = String.format(getResources().getQuantityString(R.plurals.title_ticket_view_amount_with_parms, mTickets.size()), currentPos, mTickets.size());
        mTitleText.setText(title);
    }

    private String combineDescription(TicketElement ticketElement) {
        // Starts from the stadium name and adds one line for each non-empty field, in the order
        // entrance, section, row, seat, each written as label, space, value. For example, with
        // only entrance A and seat 12 it gives the stadium, then an entrance line, then a seat
        // line.
        String description = ticketElement.getStadiumName();

        // Null and empty strings are both skipped.
        if (ticketElement.getEntrance() != null && !ticketElement.getEntrance().equals("")) {
            description = description.concat("\n" + getString(R.string.label_ticket_entrance) + " " + ticketElement.getEntrance());
        }

        if (ticketElement.getTribune() != null && !ticketElement.getTribune().equals("")) {
            description = description.concat("\n" + getString(R.string.label_ticket_section) + " " + ticketElement.getTribune());
        }

        if (ticketElement.getRow() != null && !ticketElement.getRow().equals("")) {
            description = description.concat("\n" + getString(R.string.label_ticket_row) + " " + ticketElement.getRow());
        }

        if (ticketElement.getSeat() != null && !ticketElement.getSeat().equals("")) {
            description = description.concat("\n" + getString(R.string.label_ticket_seat) + " " + ticketElement.getSeat());
        }

        return description;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items; the toolbar's own icon carries the actions
        // instead.
        return true;
    }

}
