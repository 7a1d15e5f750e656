package at.privatra.sdk.ui.business.models

import android.os.Parcel
import android.os.Parcelable

/**
 * An data model class which contains all data for the [at.privatra.sdk.ui.presentation.BCUiDialogFragment].
 * @property iconRes The icon of the dialog if needed, which is used as a constant reference from the [android.content.res.Resources]
 * @property iconTintColorRes The color resource id which will be used as a tint for the icon
 * @property limitIconSize Sets whether or not the size of the icon is explicitly defined
 * @property title The title string of the dialog
 * @property message The message string of the dialog, if needed
 * @property actions The actions of the dialog
 *
 */
data class BCUiDialogModel(
    val iconRes: Int?,
    val iconTintColorRes: Int? = null,
    val limitIconSize: Boolean = true,
    val title: String?,
    val message: String?,
    val actions: List<ActionModel>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable field is preceded by a flag int, 1 when present and 0 when null.
     * createFromParcel reads the flag before the value, so write and read order must stay in step.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (this.iconRes != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.iconRes)
        } else {
            parcel.writeInt(0)
        }
        if (this.iconTintColorRes != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.iconTintColorRes)
        } else {
            parcel.writeInt(0)
        }
        // Stored as 1 or 0. Reading treats any non-zero value as true.
        parcel.writeInt(if (this.limitIconSize) 1 else 0)
        parcel.writeString(this.title)
        parcel.writeString(this.message)
        // Actions are written as flag, count, then each action. For example, two actions give 1,
        // 2, then two title and type pairs. An empty list writes 1, 0 and reads back as an empty
        // list, not null.
        if (this.actions != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.actions.size)
            this.actions.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<BCUiDialogModel> {
        override fun createFromParcel(parcel: Parcel): BCUiDialogModel {
            val iconRes: Int? = if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            }
            val iconTintColorRes: Int? = if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            }
            val limitIconSize = parcel.readInt() != 0
            val title: String? = parcel.readString()
            val message: String? = parcel.readString()
            val actions = if (parcel.readInt() != 0) {
                val listSize = parcel.readInt()
                // Reads exactly listSize actions, in the order they were written.
                MutableList<ActionModel>(listSize) {
                    ActionModel.createFromParcel(parcel)
                }
            } else {
                null
            }
            return BCUiDialogModel(iconRes, iconTintColorRes, limitIconSize, title, message, actions)
        }

        override fun newArray(size: Int): Array<BCUiDialogModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The data class for an action item of the dialog
     * A [BCUiDialogModel] can have multiple different types of actions.
     * @property title The text of the action
     * @property type The type of the action
     * @property action A lambda that can be invoked for this action. It is not part of the parcelled data.
    *
     */
    data class ActionModel(val title: String?, val type: Type) : Parcelable {
        /**
         * Declared outside the constructor, so it is left out of equals, hashCode and copy and is
         * not parcelled. It is null after unparcelling.
         */
        var action: (() -> Unit)? = null
        /**
         * Defines the type of action.
         */
        enum class Type {
            /**
             * A primary action is the main action.
             */
            PRIMARY,
            /**
             * An error action is meant to quit or retry an erroneous state.
             */
            ERROR,
            /**
             * A cancel action is meant to be pressed when the user wants to go back or not use the dialog
             */
            CANCEL
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(this.title)
            // The type is stored by its enum name. Renaming a constant makes Type.valueOf throw
            // IllegalArgumentException when reading parcels written under the old name.
            parcel.writeString(this.type.name)
        }

        companion object CREATOR : Parcelable.Creator<ActionModel> {
            override fun createFromParcel(parcel: Parcel): ActionModel {
                // The !! throws NullPointerException if the type string is missing.
                return ActionModel(parcel.readString(), Type.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<ActionModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
