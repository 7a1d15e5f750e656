/*
 * Owned product that can be passed between components as a Parcel. writeToParcel writes four
 * values, the Parcel constructor reads them back in the same order, and CREATOR rebuilds instances
 * through that constructor. The setters let a caller build a product with a chosen id and
 * quantity.
 */
package dk.oblarel.venue.models.venueapi;

import android.os.Parcel;
import android.os.Parcelable;

import dk.oblarel.venue.models.venueapi.base.BaseItem;

/**
 * A product that the customer owns and can redeem. Parcelable, so that a chosen set of products
 * can be handed to a dialog.
 */
public class Product extends BaseItem implements Parcelable
{
    public static final Creator<Product> CREATOR = new Creator<Product>()
    {
        @Override
        public Product createFromParcel(Parcel in)
        {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size)
        {
            return new Product[size];
        }
    };

    private String productName;
    private int quantity;
    private String backgroundImage;

    public Product()
    {
    }

    /**
     * Reads id, name, quantity and image in exactly the order writeToParcel writes them;
     * reordering either side mixes up the fields.
     */
    protected Product(Parcel in)
    {
        id = in.readInt();
        productName = in.readString();
        quantity = in.readInt();
        backgroundImage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeString(productName);
        dest.writeInt(quantity);
        dest.writeString(backgroundImage);
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Needed because BaseItem offers only a getter for its protected id.
     */
    public void setId(int id)
    {
        this.id = id;
    }

    public String getProductName()
    {
        return productName;
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    public String getBackgroundImage()
    {
        return backgroundImage;
    }
}
