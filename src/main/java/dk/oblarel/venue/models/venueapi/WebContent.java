package dk.oblarel.venue.models.venueapi;

/**
 * A page of the club's web content (impressum, terms, about).
 */
public class WebContent
{
    private String title;
    /**
     * The markup as given; the terms dialog shows it unchanged.
     */
    private String html;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getHtml()
    {
        return html;
    }

    public void setHtml(String html)
    {
        this.html = html;
    }
}
