/*
 * Subclass of Product with nothing added; all its state and behaviour come from Product.
 */
package dk.oblarel.venue.models.datamodels;

public class SalesProduct extends Product {

}
