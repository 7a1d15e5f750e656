/*
 * Subclass of Event with no added members or behavior.
 */
package dk.oblarel.venue.models.venueapi;

public class NextGame extends Event{
}
