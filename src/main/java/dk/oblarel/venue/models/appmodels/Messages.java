/*
 * Keeps an in-memory list of Message objects mirrored to files in one storage subfolder. The
 * constructor loads every stored message, and changes to the read or deleted flags, additions and
 * removals are written back through the StorageHandler. Each file is named after the message's
 * sent time. Lookups go through findMessageAndIndex, which hands the match or a miss to a callback
 * while holding this instance's lock, so those callbacks run inside that lock. getMessages and
 * sortMessages reorder the backing list in place, which shifts the positions later passed to
 * removeFromMessages(int).
 */
package dk.oblarel.venue.models.appmodels;

import android.content.Context;

import dk.oblarel.venue.handlers.StorageHandler;
import dk.oblarel.venue.models.venueapi.Message;
import dk.oblarel.venue.utils.DateUtil;
import dk.oblarel.venue.utils.MessageSentTimeComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Class that contains all messages
 * from offlineMessage cache
 */
public class Messages {
    /**
     * Package-private base, so each public listener below also receives onNotFound when no message
     * matches.
     */
    interface OnMessageNotFoundListener {
        void onNotFound();
    }

    public interface OnMessageListener extends OnMessageNotFoundListener {
        /**
         * Callback if the Message is found
         * @param message is the message
         * @param position is the location in the List
         */
        void onFound(Message message, int position);
    }

    public interface OnMessageUpdatedListener extends OnMessageNotFoundListener {
        void onUpdated(Message message);
    }

    public interface OnMessageRemovedListener extends OnMessageNotFoundListener {
        void onRemoved(Message message);
    }


    /**
     * A list of messages
     */
    private List<Message> messagesList = new ArrayList<>();

    /**
     * Bound to the folder given to the constructor; every save, read and delete in this class goes
     * through it.
     */
    private StorageHandler mStorageHandler;

    /**
     * Constructor for the Messages class
     * Take mContext to use for Storage
     *
     * @param folder is the subFolder messages should be saved
     */
    public Messages(Context mContext, String folder) {
        mStorageHandler = new StorageHandler(mContext, folder);
        // Replaces the empty starting list with whatever message files the folder already holds.
        List<Message> oldGameMessages = mStorageHandler.readFiles(Message.class);
        this.messagesList = oldGameMessages;

        Timber.d("Done loading");
    }

    /**
     * Gets the filename to be used for saving the Message
     * @param message is thet Message object
     * @return the Filename as {@link String} value
     */
    public static String getFilename(Message message) {
        // The name depends only on the sent time, so two messages sent at the same moment map to
        // the same file name.
        return DateUtil.getLongFormattedDateTimeNoSpaces(message.getSentTime());
    }

    /**
     * Set message as read
     * @param message
     */
    public void setIsRead(final Message message) {
        // Marks and saves the message held in the list, not the argument; a miss is ignored
        // silently.
        findMessageAndIndex(message.getCreatedTime(), new OnMessageListener() {
            @Override
            public void onFound(Message foundMessage, int index) {
                Timber.d("Found " + message.getTitle());
                foundMessage.setRead(true);
                saveMessage(foundMessage);
            }

            @Override
            public void onNotFound() {
            }
        });
    }

    /**
     * Deleted messages stay in the list and in storage with the flag set; getMessages filters them
     * out.
     */
    public void setIsDeleted(final Message message) {
        findMessageAndIndex(message.getCreatedTime(), new OnMessageListener() {
            @Override
            public void onFound(Message foundMessage, int index) {
                Timber.d("Found " + message.getTitle());
                foundMessage.setDeleted(true);
                saveMessage(foundMessage);
            }

            @Override
            public void onNotFound() {
            }
        });
    }

    /**
     * Get all messages from cache, sorted by sent time
     * @return messages
     */
    public List<Message> getMessages() {
        // The returned list is a new copy holding only non-deleted messages, but the sort before
        // the loop reorders the backing list itself.
        List<Message> messages = new ArrayList<>();

        //Sort Messages
        Collections.sort(messagesList, new MessageSentTimeComparator());

        // exclude deleted messages
        for(Message message : messagesList) {
            if (!message.isDeleted()) {
                messages.add(message);
            }
        }

        return messages;
    }

    /**
     * Adds a message only if no stored one matches and its sent time is strictly after the date
     * stored as "FirstLogin" in the "Cache" folder. For example, with a first login at 10:00, a
     * message sent at 09:30 or exactly at 10:00 is dropped. A missing first-login date or sent
     * time also drops it.
     */
    public synchronized void addToMessages(final Message newMessage, final Context context) {
        findMessageAndIndex(newMessage.getCreatedTime(), new OnMessageListener() {
            @Override
            public void onFound(Message message, int index) {
                Timber.d("Found %s", newMessage.getTitle());

            }

            @Override
            public void onNotFound() {
                StorageHandler storageHandler = StorageHandler.getInstance(context);
                Date max = storageHandler.readFile(Date.class, "Cache", "FirstLogin");
                if(max != null && newMessage.getSentTime() != null && max.before(newMessage.getSentTime())) {
                    messagesList.add(newMessage);
                    saveMessage(newMessage);
                }
            }

        });
    }

    public void removeFromMessages(Message messageToRemove,
                                              final OnMessageRemovedListener callback) {
        removeFromMessages(messageToRemove.getCreatedTime(), callback);
    }

    public void removeFromMessages(Date date, final OnMessageRemovedListener callback) {
        // Converts the date to epoch milliseconds, the same kind of value findMessageAndIndex
        // compares.
        removeFromMessages(date.getTime(), callback);
    }

    public void removeFromMessages(long messageCreatedTime, final OnMessageRemovedListener callback) {
        findMessageAndIndex(messageCreatedTime, new OnMessageListener() {
            @Override
            public void onFound(Message message, int index) {
                removeMessage(message, index, callback);
            }

            @Override
            public void onNotFound() {
                callback.onNotFound();
            }
        });
    }

    /**
     * The int is used as a position in the backing list.
     */
    public void removeFromMessages(int index, final OnMessageRemovedListener callback) {
        // The bounds check and the removal happen under the lock; for an out-of-range index such
        // as -1 or the list size, the not-found callback runs after the lock is released.
        synchronized (this) {
            if (index >= 0 && index < messagesList.size()) {
                removeMessage(messagesList.get(index), index, callback);
                return;
            }
        }
        callback.onNotFound();
    }

    private void removeMessage(Message messageToRemove, int index, OnMessageRemovedListener callback) {
        // The file is deleted first. Only when the storage handler reports success is the entry
        // dropped from the list and onRemoved called; otherwise the caller gets onNotFound and the
        // list is unchanged.
        boolean status = mStorageHandler.deleteFile(Message.class, getFilename(messageToRemove));
        if(status) {
            messagesList.remove(index);
            callback.onRemoved(messageToRemove);
        } else {
            callback.onNotFound();
        }

    }

    public void sortMessages() {
        //Sort Messages
        Collections.sort(messagesList, new MessageSentTimeComparator());
    }

    /**
     * Scans from the start and stops at the first message whose sent time in milliseconds equals
     * the given value, so among duplicates the lowest index wins.
     */
    public synchronized void findMessageAndIndex(long createdTimeStamp, OnMessageListener listener) {

        boolean found = false;
        int foundIndex = 0;
        Message foundMessage = null;
        for(int index = 0; !found && index < messagesList.size(); index++) {
            Message message = messagesList.get(index);
            if (message.getSentTime().getTime() == createdTimeStamp) {
                foundMessage = message;
                foundIndex = index;
                found = true;
            }
        }
        if (found && foundMessage != null) {
            listener.onFound(foundMessage, foundIndex);
            return;
        }
        listener.onNotFound();
    }

    public void saveMessage(Message message) {
        // Writes to the file named by getFilename, so saving again after a flag change targets the
        // same file as long as the sent time is unchanged.
        mStorageHandler.saveFile(Message.class, message, getFilename(message));
    }

    public Message readMessage(String message) {
        // The argument is handed to the storage handler as the name of the file to read.
        return mStorageHandler.readFile(Message.class, message);
    }
}
