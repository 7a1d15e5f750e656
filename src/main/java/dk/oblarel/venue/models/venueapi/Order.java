package dk.oblarel.venue.models.venueapi;

import java.util.ArrayList;
import java.util.List;

/**
 * An order: the lines of the basket.
 */
public class Order
{
    /**
     * Starts empty, so lines can be added without setup. They keep the order they were added in.
     */
    private List<OrderLine> orderLines = new ArrayList<>();

    public void addOrderLine(OrderLine orderLine)
    {
        orderLines.add(orderLine);
    }
}
