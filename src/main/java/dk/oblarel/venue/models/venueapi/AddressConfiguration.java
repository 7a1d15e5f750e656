package dk.oblarel.venue.models.venueapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AddressConfiguration implements Parcelable {
    public static final Creator<AddressConfiguration> CREATOR = new Creator<AddressConfiguration>() {
        @Override
        public AddressConfiguration createFromParcel(Parcel in) {
            return new AddressConfiguration(in);
        }

        @Override
        public AddressConfiguration[] newArray(int size) {
            return new AddressConfiguration[size];
        }
    };
    @SerializedName("field")
    @Expose
    private String field;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("required")
    @Expose
    private Boolean required;
    @SerializedName("values")
    @Expose
    private List<AddressConfigurationValue> values = null;

    public AddressConfiguration() {
    }

    /**
     * @return The field
     * Name of the field in an address object.
     *
     * Example: street, phone, zipCode, name
     */
    public String getField() {
        return field;
    }

    /**
     * @param field The field
     *              Name of the field in an address object.
     *
     *              Example: street, phone, zipCode, name
     */
    public void setField(String field) {
        this.field = field;
    }

    public String getType() {
        return type;
    }

    /**
     * @param type The type
     *             Input type of the field.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The required
     * Indicates if the field is required.
     */
    public Boolean getRequired() {
        return required;
    }

    /**
     * @param required The required
     *                 Indicates if the field is required.
     */
    public void setRequired(Boolean required) {
        this.required = required;
    }

    /**
     * @return The values
     * Possible address values
     */
    public List<AddressConfigurationValue> getValues() {
        return values;
    }

    /**
     * @param values The values
     *               Possible address values
     */
    public void setValues(List<AddressConfigurationValue> values) {
        this.values = values;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Reads must follow the exact order writeToParcel writes: four strings, the required byte,
     * then the list flag and the list. Changing one side without the other shifts every later
     * read.
     */
    protected AddressConfiguration(Parcel in) {
        field = in.readString();
        type = in.readString();
        name = in.readString();
        url = in.readString();
        // 2 marks a null value, otherwise 0/1 for false/true
        byte tmpRequired = in.readByte();
        required = tmpRequired == 2 ? null : tmpRequired != 0;
        // A 0x01 flag means a list follows. A 0x00 flag restores null.
        if (in.readByte() == 0x01) {
            values = new ArrayList<AddressConfigurationValue>();
            in.readList(values, AddressConfigurationValue.class.getClassLoader());
        } else {
            values = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(field);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(url);
        // required is tri-state, so null is written as 2 rather than collapsed into false.
        if (required == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (required ? 1 : 0));
        }
        if (values == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(values);
        }
    }
}
