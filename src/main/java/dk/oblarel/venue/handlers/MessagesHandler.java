/*
 * Manages three persistent message stores, named Messages, MessagesApi and MessagesApp, through a
 * singleton. It shows a message list in a dialog at the top of the screen, where the user can
 * open, delete, mark read or bulk-delete messages. The current multi-selection lives in the static
 * mViewMessageMap and longPressEnabled, which the dialog buttons read and reset. Each change sends
 * a local MENU_MESSAGES_UPDATED broadcast, and dismissing the dialog calls onResume on a
 * MainActivity or SettingsActivity host. Unread counts and total sizes are summed across all three
 * stores.
 */
package dk.oblarel.venue.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.orhanobut.dialogplus.DialogPlus;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.appmodels.Messages;
import dk.oblarel.venue.models.venueapi.Message;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.mvp.views.activities.SettingsActivity;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;
import dk.oblarel.venue.mvp.views.dialogs.VenueMessageDialog;
import dk.oblarel.venue.mvp.views.listitems.MenuMessagesViewHolder;
import dk.oblarel.venue.widget.VenueImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class MessagesHandler
{
    private static MessagesHandler instance;
    /**
     * Static and set from the first context passed to getInstance; clearAll uses it to reach
     * storage.
     */
    private static Context mContext;
    private Messages mMessages;
    private Messages mMessagesApi;
    private Messages mMessagesApp;

    /**
     * Selected message rows keyed by their list view, and read by mapContains and the dialog
     * buttons. The close, mark-read and delete buttons each end by clearing it and resetting
     * longPressEnabled.
     */
    public static Map<View, Message> mViewMessageMap = new HashMap<>();
    public static Boolean longPressEnabled = false;

    private MessagesHandler(Context context)
    {
        mMessages = new Messages(context, "Messages");
        mMessagesApi = new Messages(context, "MessagesApi");
        mMessagesApp = new Messages(context, "MessagesApp");

        mContext = context;
    }

    /**
     * Returns a singleton instance of the MessagesHandler
     */
    public static MessagesHandler getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new MessagesHandler(context);
        }

        return instance;
    }


    /**
     * Deletes the three storage directories, then builds new store objects, so the in-memory
     * stores are replaced along with their files.
     */
    public void clearAll()
    {
        StorageHandler.getInstance(mContext).deleteDirectory("Messages");
        StorageHandler.getInstance(mContext).deleteDirectory("MessagesApi");
        StorageHandler.getInstance(mContext).deleteDirectory("MessagesApp");

        mMessages = new Messages(mContext, "Messages");
        mMessagesApi = new Messages(mContext, "MessagesApi");
        mMessagesApp = new Messages(mContext, "MessagesApp");
    }

    public static <T extends BaseActivity> void openMessagesView(final T appCompatActivity, final Messages messages)
    {
        // The list holder calls back for tap, delete and long press. A tap shows the message's
        // title and body in a dialog, and the lookups by sent time only log whether the message
        // was found.
        final MenuMessagesViewHolder menuMessagesViewHolder = new MenuMessagesViewHolder(LayoutInflater.from(appCompatActivity).inflate(R.layout.dialog_messages, null), messages, new MenuMessagesViewHolder.OnMessageItemListener()
        {
            @Override
            public void onClickItem(final Message message)
            {
                final VenueMessageDialog venueMessageDialog = VenueMessageDialog.newInstance(message.getTitle(), message.getBody());
                venueMessageDialog.setOnLeftClick(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        venueMessageDialog.dismiss();
                    }
                });
                venueMessageDialog.show(appCompatActivity.getFragmentManager(), "");


                messages.findMessageAndIndex(message.getSentTime().getTime(), new Messages.OnMessageListener()
                {
                    @Override
                    public void onFound(Message m, int i)
                    {
                        Timber.d("onFound(" + m + ", " + i + ")");
                    }

                    @Override
                    public void onNotFound()
                    {
                        Timber.d("onNotFound(" + message.getSentTime().getTime() + ")");
                    }
                });
            }

            @Override
            public void onDeleteItem(long timestamp)
            {
                // Deletion is by sent-time timestamp, and only a successful removal sends
                // MENU_MESSAGES_UPDATED.
                messages.removeFromMessages(timestamp, new Messages.OnMessageRemovedListener()
                {
                    @Override
                    public void onRemoved(Message message)
                    {
                        Timber.d("Removed message " + message.getSentTime());

                        // Notify the menu that the messages changed.
                        Intent localNotifyIntent = new Intent("MENU_MESSAGES_UPDATED");
                        LocalBroadcastManager.getInstance(appCompatActivity).sendBroadcast(localNotifyIntent);
                    }

                    @Override
                    public void onNotFound()
                    {

                    }
                });
            }

            @Override
            public void onLongClickItem(final Message message)
            {
                messages.findMessageAndIndex(message.getSentTime().getTime(), new Messages.OnMessageListener()
                {
                    @Override
                    public void onFound(Message m, int i)
                    {
                        Timber.d("onFound(" + m + ", " + i + ")");
                    }

                    @Override
                    public void onNotFound()
                    {
                        Timber.d("onNotFound(" + message.getSentTime().getTime() + ")");
                    }
                });
            }
        });

        // The dialog is anchored to the top of the screen.
        final DialogPlus dialogPlus = VenueDialogBuilder.create(appCompatActivity, menuMessagesViewHolder.getView(), Gravity.TOP);

        ((VenueImageView) menuMessagesViewHolder.getView().findViewById(R.id.closeButton)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing discards the selection, so the next opening of the dialog starts with
                // nothing selected.
                mViewMessageMap.clear();
                longPressEnabled = false;
                dismissDialog(appCompatActivity, dialogPlus);
            }
        });

        ((VenueImageView) menuMessagesViewHolder.getView().findViewById(R.id.readSelectedButton)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With nothing selected, a snackbar prompts the user instead of acting.
                if (mViewMessageMap.size() == 0)
                    Snackbar.make(view, appCompatActivity.getString(R.string.label_mark_for_deletion), Snackbar.LENGTH_LONG).show();
                else
                {
                    for (Map.Entry<View, Message> entry : mViewMessageMap.entrySet())
                    {
                        // Each selected message is marked read and a broadcast is sent for each
                        // one, so three selected messages cause three broadcasts.
                        messages.setIsRead(entry.getValue());
                        Intent localNotifyIntent = new Intent("MENU_MESSAGES_UPDATED");
                        LocalBroadcastManager.getInstance(appCompatActivity).sendBroadcast(localNotifyIntent);
                    }

                    mViewMessageMap.clear();
                    longPressEnabled = false;

                    // The dialog stays open, and its list is published again to show the new read
                    // state.
                    menuMessagesViewHolder.callPublishList();

                }
            }
        });

        ((VenueImageView) menuMessagesViewHolder.getView().findViewById(R.id.deleteButton)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                if (mViewMessageMap.size() == 0)
                    Snackbar.make(view, appCompatActivity.getString(R.string.label_mark_for_deletion), Snackbar.LENGTH_LONG).show();
                else
                {
                    // Iterates over a copy, so changes to the shared map during the loop do not
                    // disturb the iteration.
                    Map<View, Message> mapViewMessages = new HashMap<View, Message>(mViewMessageMap);

                    for (Map.Entry<View, Message> entry : mapViewMessages.entrySet())
                    {
                        messages.setIsDeleted(entry.getValue());
                        Intent localNotifyIntent = new Intent("MENU_MESSAGES_UPDATED");
                        LocalBroadcastManager.getInstance(appCompatActivity).sendBroadcast(localNotifyIntent);
                    }

                    mViewMessageMap.clear();
                    longPressEnabled = false;

                    mapViewMessages.clear();


                    // Both branches dismiss the dialog, so it closes after a bulk delete whatever
                    // count remains. getSizes goes through the static instance, so getInstance
                    // must have run before this point.
                    if (MessagesHandler.instance.getSizes() == 0)
                    {
                        dismissDialog(appCompatActivity, dialogPlus);
                    }
                    else
                    {
                        dismissDialog(appCompatActivity, dialogPlus);
                    }
                }
            }
        });


    }

    /**
     * Closes the dialog, then calls onResume on a MainActivity or SettingsActivity host so it
     * refreshes; other hosts are only dismissed. The context passed must be an Activity because of
     * the cast.
     */
    private static void dismissDialog(final Context appCompatActivity, final DialogPlus dialogPlus)
    {
        dialogPlus.dismiss();
        if (((Activity) appCompatActivity) instanceof MainActivity)
        {
            ((MainActivity) appCompatActivity).onResume();
        }
        else if (((Activity) appCompatActivity) instanceof SettingsActivity)
        {
            ((SettingsActivity) appCompatActivity).onResume();
        }
    }

    public Messages getMessages()
    {
        return mMessages;
    }

    public Messages getAppMessages()
    {
        return mMessagesApp;
    }

    public Messages getApiMessages()
    {
        return mMessagesApi;
    }

    /**
     * Merges the three stores and counts messages that are neither read nor deleted; for example,
     * five messages with two read and one deleted give 2.
     */
    public int getUnreadMessages()
    {
        List<Message> messageList = new ArrayList<>();

        messageList.addAll(mMessages.getMessages());
        messageList.addAll(mMessagesApp.getMessages());
        messageList.addAll(mMessagesApi.getMessages());

        int unreadMessages = 0;
        for (Message message : messageList)
        {
            if (!message.isRead() && !message.isDeleted())
            {
                unreadMessages++;
            }
        }

        return unreadMessages;
    }

    /**
     * Counts every stored message in the three stores, read and deleted ones included.
     */
    public int getSizes()
    {
        return mMessages.getMessages().size() + mMessagesApp.getMessages().size() + mMessagesApi.getMessages().size();
    }

    /**
     * True when the view is a key in the selection with a non-null message.
     */
    public Boolean mapContains(View view)
    {
        return mViewMessageMap.get(view) != null;
    }

}
