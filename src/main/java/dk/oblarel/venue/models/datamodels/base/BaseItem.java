package dk.oblarel.venue.models.datamodels.base;

import java.io.Serializable;

/**
 * Base of the app's own items: a long id. Items are serializable, so that they can be stored and
 * passed between screens.
 */
public class BaseItem implements Serializable
{
    /**
     * There is no explicit serialVersionUID, so changing the fields can break reading items stored
     * before the change.
     */
    protected long id;

    public long getId()
    {
        return id;
    }
}
