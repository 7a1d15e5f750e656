package dk.oblarel.venue.models.venueapi;

import java.util.Date;

/**
 * A message to the customer. The app keeps a message by its sent time, which is also its created
 * time: the inbox finds, reads and deletes messages by that time.
 */
public class Message
{
    private int id;
    private String title;
    private String body;
    private Date sentTime;
    private boolean read;
    private boolean deleted;

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getBody()
    {
        return body;
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    public Date getSentTime()
    {
        return sentTime;
    }

    public void setSentTime(Date sentTime)
    {
        this.sentTime = sentTime;
    }

    public long getCreatedTime()
    {
        // Milliseconds of sentTime. Throws NullPointerException when sentTime is null, and
        // changing sentTime changes the key the inbox uses.
        return sentTime.getTime();
    }

    public boolean isRead()
    {
        return read;
    }

    public void setRead(boolean read)
    {
        this.read = read;
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }
}
