package dk.oblarel.venue.models.datamodels;

/**
 * The image and title that a screen opens with in a shared-element transition.
 */
public class ActivityTransitionViewModel
{
    private String image;
    private String title;

    /**
     * Both values are set only here; there are no setters.
     */
    public ActivityTransitionViewModel(String image, String title)
    {
        this.image = image;
        this.title = title;
    }

    public String getImage()
    {
        return image;
    }

    public String getTitle()
    {
        return title;
    }
}
