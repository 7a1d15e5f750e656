/*
 * Renders one ticket or season card from a TicketElement: a barcode or QR image with its text, the
 * game name, the lent-out state, any added products and dining lounge, and then either a
 * two-column grid of season seats or the single ticket's time, stadium, entrance, section, row and
 * seat. The product comes in through setProduct, which also stores it in the arguments so that
 * onCreate can restore it. onCreateView only looks up the views, and onViewCreated fills them,
 * building the barcode before initLendStatus, which may hide it again for a lent season card.
 */
package dk.oblarel.venue.mvp.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.datamodels.TicketElement;
import dk.oblarel.venue.models.venueapi.CustomerViewer;
import dk.oblarel.venue.models.venueapi.SeasonCard;
import dk.oblarel.venue.models.venueapi.config.ClubConfiguration;
import dk.oblarel.venue.mvp.views.adapters.AcquisitionAdapter;
import dk.oblarel.venue.mvp.views.adapters.SeasonSeatAdapter;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.widget.VenueBarcodeImageView;
import dk.oblarel.venue.widget.VenueSingleLineTextView;
import dk.oblarel.venue.widget.VenueTextView;

import java.util.List;

/**
 * The fragment that handles rendering and handling a single game ticket
 */
public class GameProductFragment extends Fragment {
    /**
     * Shown as a two-column grid for a season card, meaning product type 1 with seats;
     * mLayoutTicket below is shown otherwise, and onViewCreated makes only one of the two visible.
     */
    private RecyclerView mLayoutSeasonCard;
    private ConstraintLayout mLayoutTicket;
    private VenueBarcodeImageView mQrCodeView;
    private VenueSingleLineTextView mQrCodeTextView;
    private VenueSingleLineTextView mOwnerNameText;
    private VenueSingleLineTextView mHeaderText;
    private VenueTextView mTicketName;
    private VenueTextView mStarttimeText;
    private VenueTextView mStadiumText;
    private VenueTextView mDiningText;
    private VenueTextView mEntranceText;
    private VenueTextView mTribuneText;
    private VenueTextView mRowText;
    private VenueTextView mSeatText;
    private VenueTextView mDiningHeader;
    private RecyclerView mAcquisitionRecycler;
    private SeasonSeatAdapter mAdapter;
    private AcquisitionAdapter mAcquisitionAdapter;
    /**
     * Set through setProduct, which keeps it in the fragment arguments too, so a fragment recreated
     * by the system reads it back in onCreate.
     */
    private TicketElement mProduct;
    /**
     * Takes the barcode's place for a lent season card and shows the first viewer's email.
     */
    private TextView mLentSeasonCardText;

    private View mView;

    /**
     * Returns an instance of {@link GameProductFragment}
     *
     * @return {@link GameProductFragment}
     */
    public static GameProductFragment newInstance() {
        // Returns a fragment with no product; setProduct must be called before its view is
        // created, or onViewCreated fills nothing in.
        return new GameProductFragment();
    }

    /**
     * Sets the ticket to be rendered
     *
     * @param product The ticket to be rendered
     */
    public void setProduct(TicketElement product) {
        mProduct = product;
        // A new Bundle replaces any earlier arguments, so only the latest product is restored.
        // setArguments throws if the fragment's state has already been saved, so call this before
        // the fragment is added.
        Bundle arguments = new Bundle();
        arguments.putSerializable("product", product);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A product set on this instance takes priority; the arguments are read only when the
        // field is empty, as on a fragment the system has recreated.
        if (mProduct == null && getArguments() != null) {
            mProduct = (TicketElement) getArguments().getSerializable("product");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mView = inflater.inflate(R.layout.fragment_ticketview, container, false);

        mQrCodeView = mView.findViewById(R.id.qrcodeView);
        mQrCodeTextView = mView.findViewById(R.id.qrcodeTextView);
        mLayoutTicket = mView.findViewById(R.id.layoutTicket);
        mLayoutSeasonCard = mView.findViewById(R.id.layoutSeasonCard);
        mHeaderText = mView.findViewById(R.id.headerText);
        mOwnerNameText = mView.findViewById(R.id.ownerText);
        mTicketName = mView.findViewById(R.id.ticketnameText);
        mStarttimeText = mView.findViewById(R.id.starttimeText);
        mStadiumText = mView.findViewById(R.id.stadiumText);
        mEntranceText = mView.findViewById(R.id.entranceText);
        mTribuneText = mView.findViewById(R.id.tribuneText);
        mRowText = mView.findViewById(R.id.rowText);
        mSeatText = mView.findViewById(R.id.seatText);
        mDiningHeader = mView.findViewById(R.id.acquisitionHeaderText);
        mAcquisitionRecycler = mView.findViewById(R.id.acquisitionList);
        mDiningText = mView.findViewById(R.id.acquisitionText);
        mLentSeasonCardText = mView.findViewById(R.id.lent_seasoncard_textview);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no product nothing is filled in, and every view keeps its visibility from the
        // layout.
        if (mProduct != null) {
            initQrBarcodeImage();
            mHeaderText.setText(mProduct.getGameName());

            // Only a SeasonCard source changes anything here; for any other product the cast fails
            // inside initLendStatus, and the barcode views keep their layout visibility.
            initLendStatus();

            // The acquisition list appears only for a non-null, non-empty list of added products;
            // an empty list leaves the header and list at their layout visibility.
            if ((mProduct.getAddedProducts() != null) && (mProduct.getAddedProducts().size() != 0)) {
                mDiningHeader.setVisibility(View.VISIBLE);
                mAcquisitionRecycler.setVisibility(View.VISIBLE);
                mDiningHeader.setText(getString(R.string.label_ticket_acquisition));
                mAcquisitionAdapter = new AcquisitionAdapter(getContext(), mProduct.getAddedProducts());
                mAcquisitionRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                mAcquisitionRecycler.setAdapter(mAcquisitionAdapter);
                mAcquisitionAdapter.notifyDataSetChanged();
            }
            // The dining line reads as the dining label, a space and the lounge name, and it shows
            // only when both the dining object and its lounge name are non-null.
            if ((mProduct.getDining() != null) && (mProduct.getDining().getLoungeName() != null)) {
                mDiningText.setVisibility(View.VISIBLE);
                String labelDining = getString(R.string.label_ticket_dining) + " " + mProduct.getDining().getLoungeName();
                mDiningText.setText(labelDining);
            }

            // Product type 1 with a non-null seat list takes the season card path; a type 1
            // product whose seats are null falls through to the single-ticket layout.
            if ((mProduct.getProductType() == 1) && (mProduct.getSeats() != null)) {
                mOwnerNameText.setVisibility(View.VISIBLE);
                mOwnerNameText.setText(mProduct.getOwnerName());
                mLayoutSeasonCard.setVisibility(View.VISIBLE);
                mLayoutSeasonCard.setLayoutManager(new GridLayoutManager(getContext(), 2));
                mAdapter = new SeasonSeatAdapter(getContext(), mProduct.getSeats());
                mLayoutSeasonCard.setAdapter(mAdapter);
            } else {
                mLayoutTicket.setVisibility(View.VISIBLE);
                mTicketName.setText(mProduct.getTicketName());
                mTribuneText.setVisibility(mProduct.getTicketName() != null ? View.VISIBLE : View.GONE);
                mStarttimeText.setText(mProduct.getStartTime() != null ? mProduct.getStartTime() : "");
                mStadiumText.setText(mProduct.getStadiumName());

                // Entrance, section, row and seat each follow one rule: a non-null, non-empty
                // value shows as its label, a space and the value, while null or empty hides the
                // line with GONE so it takes no space.
                if ((mProduct.getEntrance() != null) && (!mProduct.getEntrance().equals(""))) {
                    String labelTicketEntrance = getString(R.string.label_ticket_entrance) + " " + mProduct.getEntrance();
                    mEntranceText.setText(labelTicketEntrance);
                    mEntranceText.setVisibility(View.VISIBLE);
                } else {
                    mEntranceText.setVisibility(View.GONE);
                }
                if ((mProduct.getTribune() != null) && (!mProduct.getTribune().equals(""))) {
                    String labelTicketSection = getString(R.string.label_ticket_section) + " " + mProduct.getTribune();
                    mTribuneText.setText(labelTicketSection);
                    mTribuneText.setVisibility(View.VISIBLE);
                } else {
                    mTribuneText.setVisibility(View.GONE);
                }
                if ((mProduct.getRow() != null) && (!mProduct.getRow().equals(""))) {
                    String labelTicketRow = getString(R.string.label_ticket_row) + " " + mProduct.getRow();
                    mRowText.setText(labelTicketRow);
                    mRowText.setVisibility(View.VISIBLE);
                } else {
                    mRowText.setVisibility(View.GONE);
                }
                if ((mProduct.getSeat() != null) && (!mProduct.getSeat().equals(""))) {
                    String labelTicketSeat = getString(R.string.label_ticket_seat) + " " + mProduct.getSeat();
                    mSeatText.setText(labelTicketSeat);
                    mSeatText.setVisibility(View.VISIBLE);
                } else {
                    mSeatText.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initLendStatus() {
        // Set viewability status for season cards
        try {
            // The cast throws ClassCastException when the source object is not a SeasonCard, and a
            // null source reaches getViewableBy and throws NullPointerException; both are caught
            // below, leaving visibility unchanged.
            SeasonCard seasonCard = (SeasonCard) mProduct.getSourceObject();
            List<CustomerViewer> viewableBy = seasonCard.getViewableBy();

            // A null or empty viewer list means the card is not lent, so the barcode and its text
            // show. INVISIBLE rather than GONE keeps the space of each hidden view, so the layout
            // does not shift between the two states.
            if (viewableBy == null || viewableBy.isEmpty()) {
                mQrCodeView.setVisibility(View.VISIBLE);
                mQrCodeTextView.setVisibility(View.VISIBLE);

                mLentSeasonCardText.setVisibility(View.INVISIBLE);
            } else {
                mQrCodeView.setVisibility(View.INVISIBLE);
                mQrCodeTextView.setVisibility(View.INVISIBLE);

                mLentSeasonCardText.setVisibility(View.VISIBLE);
                // Only the first viewer's email is shown; a card viewable by two customers names
                // just the first one in the list.
                mLentSeasonCardText.setText(getString(R.string.lend_season_card_is_lent_out, viewableBy.get(0).getEmail()));
            }

        } catch (ClassCastException | NullPointerException ce) {
            // Ignored, as the product might be a ticket or for some other reason not
            // a season card
        }
    }

    private void initQrBarcodeImage() {
        // The selected club decides the form: when it enables barcodes, a CODE_128 barcode of
        // height 200 is drawn, and the logo branch is never reached.
        ClubConfiguration selectedClub = ClubConfigurationService.Companion.getSelectedClub(getContext());
        if (selectedClub.getEnabledBarcode()) {
            mQrCodeView.setBarcodeFormat(BarcodeFormat.CODE_128);
            mQrCodeView.setBarcodeHeight(200);
        } else if (mProduct.getAddedProducts() != null && mProduct.getAddedProducts().size() != 0 || mProduct.getDining() != null) {
            mQrCodeView.setShowLogo(true);
        }
        // The text under the image is getBarcode, while the image encodes getQrCode, so the two
        // come from separate fields of the product.
        mQrCodeTextView.setText(mProduct.getBarcode());
        mQrCodeView.setBarcodeContent(mProduct.getQrCode());
        // Called last, after the format, height, logo and content have been set on the view.
        mQrCodeView.createBarcode();
    }
}
