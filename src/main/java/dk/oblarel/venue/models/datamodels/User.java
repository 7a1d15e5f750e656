/*
 * User profile that can travel between Android components as a Parcelable. Besides plain
 * accessors, it derives a display name from the name fields, picks a login id as a token and
 * builds a space-separated summary string. Parceling writes and reads the inherited id and all
 * nine strings in one fixed order.
 */
package dk.oblarel.venue.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import dk.oblarel.venue.models.datamodels.base.BaseItem;

public class User extends BaseItem implements Parcelable {

    private String avatar;
    private String email;
    private String displayname;
    private String name;
    private String firstname;
    private String lastname;
    private String username;
    private String googleId;
    private String facebookdId;

    public User() {
    }

    public User(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Prefers the stored name, else the first name plus the last name when present, else an empty
     * string. For example, first name "A" and last name "B" give "A B".
     */
    public String getName() {
        if(name != null) return name;
        else if(firstname != null) return firstname + (lastname != null ? " " + lastname:"");
        return "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public String getFacebookdId() {
        return facebookdId;
    }

    public void setFacebookdId(String facebookdId) {
        this.facebookdId = facebookdId;
    }

    /**
     * The Facebook id wins over the Google id when both are set; when neither is set, the result
     * is null.
     */
    public String getToken() {
        String token = null;
        if(facebookdId != null) {
            token = facebookdId;
        }else if (googleId != null) {
            token = googleId;
        }
        return token;
    }

    /**
     * Must read in exactly the order writeToParcel writes, id first; a field added to one must go
     * in the same place in the other.
     */
    protected User(Parcel in) {
        this.id = in.readLong();
        this.avatar = in.readString();
        this.email = in.readString();
        this.displayname = in.readString();
        this.name = in.readString();
        this.firstname = in.readString();
        this.lastname = in.readString();
        this.username = in.readString();
        this.googleId = in.readString();
        this.facebookdId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.avatar);
        dest.writeString(this.email);
        dest.writeString(this.displayname);
        dest.writeString(this.name);
        dest.writeString(this.firstname);
        dest.writeString(this.lastname);
        dest.writeString(this.username);
        dest.writeString(this.googleId);
        dest.writeString(this.facebookdId);
    }

    @Override
    public int describeContents() {
        // Zero, because nothing written holds a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static field to rebuild User objects from a parcel and to make typed
     * arrays.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public String toString() {
        // Joins the non-null display name, first name, last name and email, each followed by a
        // space, then the avatar. With only a display name "d" and an email "e", the result is "d
        // e ", and with all of them null it is empty.
        return (displayname != null ? displayname + " ":"") +
                (firstname != null ? firstname + " ":"") +
                (lastname != null ? lastname + " ":"") +
                (email != null ? email + " ":"") +
                (avatar != null ? avatar:"");
    }
}
