/*
 * Shows one input row for each address configuration, choosing a layout from the configuration's
 * type, and keeps whatever the user enters in a map keyed by field, so values outlive row
 * recycling. onBindViewHolder fills a row from that map and attaches listeners that write back to
 * it. isValid checks the same map, and setDoShowValidationErrors decides whether binding marks
 * invalid rows. areAddressesValid and getAddressInput walk every configuration through the map, so
 * they also cover rows that are not on screen.
 */
package dk.oblarel.venue.mvp.views.adapters.createprofile;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.venueapi.Address;
import dk.oblarel.venue.models.venueapi.AddressConfiguration;
import dk.oblarel.venue.models.venueapi.AddressConfigurationValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The new profile's address fields, one row each of the type the venue API gives the field
 * (string, email, integer, double, boolean or enum). The values typed are kept by field, checked
 * against the field's type and whether it is required, and handed on as the profile's address.
 */
public class RecyclerProfileAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View type codes returned by getItemViewType; TYPE_STRING is the fallback for any type not
     * matched, including a null type.
     */
    private static final int TYPE_STRING = 0;
    private static final int TYPE_EMAIL = 1;
    private static final int TYPE_INTEGER = 2;
    private static final int TYPE_DOUBLE = 3;
    private static final int TYPE_BOOLEAN = 4;
    private static final int TYPE_ENUM = 5;

    private final List<AddressConfiguration> mConfigurations;
    private final Context mContext;
    /**
     * Raw entries by field: text as typed, booleans as "true" or "false", enums as the chosen
     * option's value; a field the user never touched has no entry.
     */
    private final Map<String, String> mValues = new HashMap<>();
    /**
     * The setter does not rebind rows, so errors already on screen change only when a row is bound
     * again.
     */
    private boolean mDoShowValidationErrors;

    public RecyclerProfileAddressAdapter(List<AddressConfiguration> configurations, Context context)
    {
        mConfigurations = configurations;
        mContext = context;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The comparison ignores case, so "Email" gives TYPE_EMAIL, while "date" or a null type
        // gives TYPE_STRING.
        String type = mConfigurations.get(position).getType();
        if ("email".equalsIgnoreCase(type)) return TYPE_EMAIL;
        if ("integer".equalsIgnoreCase(type)) return TYPE_INTEGER;
        if ("double".equalsIgnoreCase(type)) return TYPE_DOUBLE;
        if ("boolean".equalsIgnoreCase(type)) return TYPE_BOOLEAN;
        if ("enum".equalsIgnoreCase(type)) return TYPE_ENUM;
        return TYPE_STRING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType)
        {
            case TYPE_EMAIL:
                // Email, integer and double rows share the text layout and differ only in holder
                // class; binding treats them all like a string row.
                return new EmailViewHolder(inflater.inflate(R.layout.listitem_profile_text, parent, false));
            case TYPE_INTEGER:
                return new IntegerViewHolder(inflater.inflate(R.layout.listitem_profile_text, parent, false));
            case TYPE_DOUBLE:
                return new DoubleViewHolder(inflater.inflate(R.layout.listitem_profile_text, parent, false));
            case TYPE_BOOLEAN:
                return new BooleanViewHolder(inflater.inflate(R.layout.listitem_profile_boolean, parent, false));
            case TYPE_ENUM:
                return new EnumViewHolder(inflater.inflate(R.layout.listitem_profile_enum, parent, false));
            default:
                return new StringViewHolder(inflater.inflate(R.layout.listitem_profile_text, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        final AddressConfiguration configuration = mConfigurations.get(position);
        final String field = configuration.getField();
        // Null for an untouched field: Boolean.parseBoolean(null) leaves the box unchecked, and
        // setText(null) shows an empty field.
        String value = mValues.get(field);
        if (holder instanceof BooleanViewHolder)
        {
            BooleanViewHolder booleanHolder = (BooleanViewHolder) holder;
            booleanHolder.textView.setText(configuration.getName());
            // The listener is cleared first because the old one writes to the field this recycled
            // row showed before, and setChecked would otherwise store the new state under that old
            // field.
            booleanHolder.checkBox.setOnCheckedChangeListener(null);
            booleanHolder.checkBox.setChecked(Boolean.parseBoolean(value));
            // A value is stored only on a toggle, so an untouched box has no entry, and a required
            // boolean counts as missing even though it shows unchecked.
            booleanHolder.checkBox.setOnCheckedChangeListener((button, checked) -> mValues.put(field, String.valueOf(checked)));
            booleanHolder.textView.setError(showError(configuration) ? configuration.getName() : null);
        }
        else if (holder instanceof EnumViewHolder)
        {
            EnumViewHolder enumHolder = (EnumViewHolder) holder;
            enumHolder.header.setText(configuration.getName());
            // Buttons are rebuilt on each bind from the configuration's options; a null option
            // list leaves the group empty.
            enumHolder.radioGroup.removeAllViews();
            List<AddressConfigurationValue> values = configuration.getValues() != null ? configuration.getValues() : new ArrayList<>();
            for (final AddressConfigurationValue option : values)
            {
                RadioButton radioButton = new RadioButton(mContext);
                radioButton.setText(option.getName());
                // An option is checked only when its value equals the stored value, so with
                // nothing stored none is checked.
                radioButton.setChecked(option.getValue().equals(value));
                radioButton.setOnClickListener(v -> mValues.put(field, option.getValue()));
                enumHolder.radioGroup.addView(radioButton);
            }
            enumHolder.header.setError(showError(configuration) ? configuration.getName() : null);
        }
        else
        {
            // Looked up by id, so this one branch serves the string, email, integer and double
            // holders.
            EditText editText = holder.itemView.findViewById(R.id.textEditString);
            TextInputLayout layout = holder.itemView.findViewById(R.id.textInputString);
            layout.setHint(configuration.getName());
            // The previous watcher is kept in the tag and removed before setText. Left in place,
            // it would write the new text under the field the row showed before. Adding the new
            // watcher only after setText keeps binding from storing an empty string for an
            // untouched field.
            if (editText.getTag() instanceof TextWatcher)
                editText.removeTextChangedListener((TextWatcher) editText.getTag());
            editText.setText(value);
            // Rows are recycled, so each bind gives the row a watcher for the field now shown.
            TextWatcher watcher = new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Stored untrimmed; trimming happens in isValid and getAddressInput.
                    mValues.put(field, s.toString());
                }
            };
            editText.setTag(watcher);
            editText.addTextChangedListener(watcher);
            layout.setError(showError(configuration) ? configuration.getName() : null);
        }
    }

    private boolean showError(AddressConfiguration configuration)
    {
        return mDoShowValidationErrors && !isValid(configuration);
    }

    @Override
    public int getItemCount()
    {
        return mConfigurations.size();
    }

    /** True when every required field has a value and every value fits its field's type. */
    public boolean areAddressesValid()
    {
        // Stops at the first invalid configuration.
        for (AddressConfiguration configuration : mConfigurations)
        {
            if (!isValid(configuration))
                return false;
        }
        return true;
    }

    private boolean isValid(AddressConfiguration configuration)
    {
        String value = mValues.get(configuration.getField());
        // An entry of only spaces counts as missing. It is valid unless required is Boolean.TRUE,
        // so a null required counts as optional.
        if (value == null || value.trim().isEmpty())
            return !Boolean.TRUE.equals(configuration.getRequired());
        value = value.trim();
        String type = configuration.getType();
        try
        {
            if ("email".equalsIgnoreCase(type))
                return Patterns.EMAIL_ADDRESS.matcher(value).matches();
            // Parsed only to test the format: "12" passes for integer, but "12.5" throws and gives
            // false; "12.5" passes for double. The string, boolean and enum types fall through to
            // true.
            if ("integer".equalsIgnoreCase(type))
                Integer.parseInt(value);
            if ("double".equalsIgnoreCase(type))
                Double.parseDouble(value);
        }
        catch (NumberFormatException e)
        {
            return false;
        }
        return true;
    }

    /** The fields that have a value, as the profile's address. */
    public List<Address> getAddressInput()
    {
        // Keeps configuration order, skips blank entries and trims values, so "  Main St " becomes
        // "Main St". No validation is done here.
        List<Address> addresses = new ArrayList<>();
        for (AddressConfiguration configuration : mConfigurations)
        {
            String value = mValues.get(configuration.getField());
            if (value != null && !value.trim().isEmpty())
            {
                Address address = new Address();
                address.setField(configuration.getField());
                address.setValue(value.trim());
                addresses.add(address);
            }
        }
        return addresses;
    }

    public void setDoShowValidationErrors(boolean doShowValidationErrors)
    {
        mDoShowValidationErrors = doShowValidationErrors;
    }
}
