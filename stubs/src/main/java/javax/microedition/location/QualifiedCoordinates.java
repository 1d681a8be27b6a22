/*
 * Stand-in for JSR-179 (javax.microedition.location), the phone's GPS receiver, which no registry
 * serves. Only the members that 004_unnamed calls. See LocationProvider.
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {
    /**
     * Both accuracies are dropped, where JSR-179 keeps them for getHorizontalAccuracy and
     * getVerticalAccuracy.
     */
    public QualifiedCoordinates(double latitude, double longitude, float altitude,
            float horizontalAccuracy, float verticalAccuracy) {
        super(latitude, longitude, altitude);
    }
}
