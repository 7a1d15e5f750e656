package dk.oblarel.venue.models.base;

import android.content.Context;

import dk.oblarel.venue.handlers.ServiceHandler;
import dk.oblarel.venue.handlers.StorageHandler;

/**
 * The BaseModel, containing StorageHandler
 * and ServiceHandler. Models extending this class
 * get access to these modules.
 *
 * @see dk.oblarel.venue.handlers.StorageHandler
 * @see dk.oblarel.venue.handlers.ServiceHandler
 *
 * @param <C> Any context
 * @param <M> Any presenter
 */
public abstract class BaseModel<C extends Context, M> {

    /**
     * mContext is of 'Generic' type, to easily use any
     * type of Context inside inherited models
     */
    protected C mContext;

    /**
     * mPresenter is of 'Generic' type. This makes the presenter
     * type freely to use in other modules
     */
    protected M mPresenter;

    /**
     * mStorageHandler used to read and write to file
     */
    protected StorageHandler mStorageHandler;

    /**
     * mServiceHandler used to initiate service calls
     */
    protected ServiceHandler mServiceHandler;


    /**
     * Constructor for BaseModel class, all inherited
     * models should call super(mContext, mPresenter) in
     * their own constructor.
     * <br>
     * Guidelines for use: <b>super(mContext, mPresenter)</b>
     *
     * @param mContext any Context that is using this Model
     * @param mPresenter the presenter using this Model
     */
    public BaseModel(C mContext, M mPresenter) {
        // The context and presenter are stored as given, without any checks.
        this.mContext = mContext;
        this.mPresenter = mPresenter;
        // Handlers are obtained through getInstance with this context, so a subclass can use them
        // as soon as super() returns.
        this.mStorageHandler = StorageHandler.getInstance(mContext);
        this.mServiceHandler = ServiceHandler.getInstance(mContext);
    }

}
